/*
 * Runs and draws a boss enemy built from several sprite pieces, with a script, art and hit areas
 * chosen by GameScreen.level (1, 2, 3 or 5). loadImages must fill the shared two-image array for
 * the current level before the constructor runs, because the constructor hands that array to
 * setImages. Each update advances a phase counter that drives a per-level timeline of offsets,
 * flags and BossBullet spawns added to GameScreen.sprites, then maps the stored position to
 * worldLeft/worldTop relative to the player. paint reads the same fields to place the pieces and
 * refreshes hitBox for beam or claw attacks.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Sprite {
	// Boss enemy; its behaviour and drawing depend on the current level.
	public static Image[] images;
	/**
	 * Level 5 only: -2 while closed before phase 30, then the horizontal distance to the aim
	 * point, which both the closed-state drawing and the move into attacking subtract.
	 */
	public int aimOffsetX;
	/**
	 * Level 5 vertical draw shift; kept at -45, so worldTop - liftY - 45 equals worldTop.
	 */
	public int liftY;
	/**
	 * Level 5 claw extension, set in paint from phase: it follows phase 40 to 44, holds at 45,
	 * then drops by one per frame; openCount - 40 + 1 segments are drawn.
	 */
	public int openCount;
	/**
	 * Level 2: 0 at rest, -16 from phase 20, back to 0 after phases 151..154 add 4 each.
	 */
	public int clawTopY;
	/**
	 * Both claw offsets start at 16; in each cycle each one moves to -8 in four 6-pixel steps and
	 * back.
	 */
	public int leftClawX;
	public int rightClawX;
	/**
	 * Level 3: starts at 8; the stationary form lowers it by 2 for ten phases to -12. The mouth
	 * image, glint and beam all use it for y.
	 */
	public int mouthY;
	/**
	 * Beam length in pixels: level 3 grows it to 195 (13 steps of 15), level 1 grows it in paint
	 * to 100 (5 steps of 20).
	 */
	public int barWidth;
	public boolean isOpen;
	public boolean isClosed;
	/**
	 * Level 5 closed state: true on even phases 20..28, and paint then skips the whole drawing for
	 * that frame.
	 */
	public boolean blink = false;
	public boolean attacking;
	/**
	 * showBar draws the level 3 glint before the beam; barActive switches to drawing the beam and
	 * is never cleared here.
	 */
	public boolean showBar;
	public boolean barActive;
	/**
	 * Level 1 slide-in runs only while true; it is cleared at phase 20, so the entrance plays
	 * once.
	 */
	public boolean armsActive;
	/**
	 * Level 1 piece offsets: clawOffsetX and bodyOffsetX start at 55 and slide in; the others
	 * start at 0, and each change made during the 0..180 cycle is undone later in it.
	 */
	public int clawOffsetX;
	public int bodyOffsetX;
	public int armOffsetY;
	public int armExtraX;
	public int bodyOffsetYA;
	public int bodyOffsetYB;
	public int swipeX;
	/**
	 * Updates counted after health reached zero; the payout happens once this passes 40.
	 */
	public int deadTicks = 0;
	/**
	 * x, y, width and height, in drawn coordinates, of the current beam or claw tip; all zero when
	 * there is none.
	 */
	public int[] hitBox = new int[4];
	
	public Boss() {	}
	
	/**
	 * Passes the spawn point and sizes to the Sprite constructor, then sets level-dependent start
	 * offsets, hit areas and health.
	 */
	public Boss (int x, int y, int frameW, int frameH, int imgW, int imgH, int hw4) {
		super(0, 0, 0, hw4, x, y, imgW, imgH, 3, frameW, frameH, 0, 1);
		
		setImages(images);
		
		this.spawnX = x;
		this.spawnY = y;
		
		isOpen = true;
		
		if (GameScreen.level == 2 ) { 
			clawTopY = 0;
			
			leftClawX = 16;
			rightClawX = 16;
		}
		else if (GameScreen.level == 3) { 
			offsetX = -3;
			
			offsetY = -12;
			
			mouthY = 8;
		}
		else if (GameScreen.level == 1) { 
			clawOffsetX = 55;
			bodyOffsetX = 55;
			
			armOffsetY = 0;
			armExtraX = 0;
			bodyOffsetYA = 0;
			bodyOffsetYB = 0;
			swipeX = 0;
			armsActive = true;
		}

        // Each of the seven hit-area entries starts as the full sprite size; only entry 0 is then
        // overridden per level.
        for (int i = 0; i < 7; i++) {
	       	 hitOffsetX[i] = 0;
	         hitOffsetY[i] = 0;
	         hitWidth[i] = super.width;
	         hitHeight[i] = height;
        }
        
        if (GameScreen.level == 1) { 
	         hitOffsetX[0] = -20;
	         hitOffsetY[0] = 97+12;
	         hitWidth[0] = 65;
	         hitHeight[0] = 10;
        }
        if (GameScreen.level == 2) { 
	         hitOffsetX[0] = 0;
	         hitOffsetY[0] = 10;
	         hitWidth[0] = 40;
	         hitHeight[0] = 10;
        }
        if (GameScreen.level == 3) {
	         // Level 3 entry 0 follows the body's draw offsets, so it starts at (-3, -12); update
	         // keeps it in step while the body moves.
	         hitOffsetX[0] = offsetX;
	         hitOffsetY[0] = offsetY;
	         hitWidth[0] = 75;
	         hitHeight[0] = 24;
        }
        
        // Levels without a branch here keep the health value the Sprite constructor left.
        if (GameScreen.level == 1) { health = 25; }
        else if (GameScreen.level == 2) { health = 50; }
        else if (GameScreen.level == 3) { health = 40; }
        else if (GameScreen.level == 5) { health = 30; }
        
        // Converts the spawn point to screen coordinates before the first paint.
        setPosition(this.spawnX, this.spawnY);
	}
	
	/**
	 * Allocates the array only once, then overwrites both entries for the current level.
	 * Exceptions from createImage are caught inside, so callers never see them.
	 */
	public static void loadImages() throws IOException {//Load images to memory
		try {
			if (images == null) {
				images = new Image[2];
			}
		 if (GameScreen.level == 1) {images[0]= Image.createImage("/Boss1a.png"); images[1]= Image.createImage("/Boss1b.png");	}
		 else if (GameScreen.level == 2) {images[0] = Image.createImage("/Btrd001.png"); images[1]= Image.createImage("/Btrd002.png"); }
		 else if (GameScreen.level == 3) {images[0]= Image.createImage("/Bsecond01.png"); images[1]= Image.createImage("/Bsecond02.png"); }
		 else if (GameScreen.level == 5) {images[0]= Image.createImage("/LastBoss.png"); images[1]= Image.createImage("/Claws.png"); }
		}
		catch (Exception ex) {
			
		}

	}
	
	/**
	 * Keeps the boss's offset from player.posX/posY and applies it to the player's
	 * worldLeft/worldTop; every y branch yields worldTop + (y - posY). E.g. posX 40, player
	 * worldLeft 30 and x 50 give worldLeft 40. x and y are also stored as the new spawn point, so
	 * the next update starts from them.
	 */
	private void setPosition(int x, int y) {
		//compute world position relative to player
		int newX, newY;
        if (GameScreen.player.worldTop == 58) {
        	if (y >= GameScreen.player.posY) {
        		newY = GameScreen.player.worldTop + (y - GameScreen.player.posY);
        	} else {
        		newY = GameScreen.player.worldTop - (GameScreen.player.posY - y);
        	}
        } else if (y >= GameScreen.player.posY) {
            newY = GameScreen.player.worldTop + (y - GameScreen.player.posY);
        } else {
            newY = GameScreen.player.worldTop - (GameScreen.player.posY - y);
        }

        if (x >= GameScreen.player.posX) {
            newX = GameScreen.player.worldLeft + (x - GameScreen.player.posX);
        } else {
            newX = GameScreen.player.worldLeft - (GameScreen.player.posX - x);
        }
        
        this.spawnX = x;
		this.spawnY = y;
		worldLeft = newX;
        worldTop = newY;
	}

	/**
	 * Called once per tick; returns 1 only on the tick a dead boss pays out, otherwise 0.
	 */
	public final int update() {
		
		// Once set above 0, hitTimer counts 1, 2, 3 and resets on the call that passes 3; paint
		// skips drawing on odd values, which makes the boss flicker.
		if (this.hitTimer > 0) {
			if (++this.hitTimer > 3)
				this.hitTimer = 0;
		}
		
		// phase is the clock every timeline reads; each level's branch resets it to repeat its
		// cycle.
		if (++this.phase > 5000) { this.phase = 0; }
		
		// While health is at or below zero, deadTicks climbs once per call and the timeline keeps
		// running. On the first call with deadTicks above 40, the score rises by 1000 + 400 ×
		// level, e.g. 1800 on level 2.
		if (this.health <= 0 && deadTicks > 40) {
			GameScreen.score += 1000 + 400 * GameScreen.level;
			
			if (GameScreen.level != 1) { GameScreen.levelComplete = true; }
			GameScreen.frameCounter = 8000;
			GameScreen.autoFire = false;
			GameScreen.firing = false;
			hitBox[0] = 0; hitBox[1] = 0; hitBox[2] = 0; hitBox[3] = 0;
			return 1;
		} else if (this.health <= 0){
			deadTicks++;
		}
		
		// Next position is the spawn point plus velocity; the branches below adjust newPosX, and
		// setPosition stores the result, so moves add up across ticks.
		int x = this.spawnX;
		int y = this.spawnY;
		
        int newPosX = x + this.velX;
		int newPosY = y + this.velY;

		if (GameScreen.level == 5) {
			// Cycles open -> closed -> attacking every time the phase reaches 60
			if (phase == 60) {
				// Entering attacking subtracts aimOffsetX, which moves the boss to the x aimed at
				// during the closed state.
				if (isOpen) { isOpen =false; isClosed = true; attacking = false;}
				else if (isClosed) { isOpen =false; isClosed = false; attacking = true; newPosX-=aimOffsetX;}
				else { isOpen =true; isClosed = false; attacking = false;}
				// Resetting to 20 makes each state last 40 ticks (21..60), so phases 30 and 32
				// occur once per state.
				phase = 20;
			}
			
			if (isOpen) {
				if (phase == 30) {
					// Two pairs of bullets from points 25 px apart, at phases 30 and 32.
					GameScreen.sprites.add(new BossBullet(newPosX + 12 + 6,  newPosY + 30, 128, 128, 0, 0, 3, false, 4, 2) );
					GameScreen.sprites.add(new BossBullet(newPosX + 12 + 31, newPosY + 30, 128, 128, 0, 0, 3, false, 5, 2) );
				}
				else if (phase == 32) {
					GameScreen.sprites.add(new BossBullet(newPosX + 12 + 6,  newPosY + 30, 128, 128, 0, 0, 3, false, 6, 2) );
					GameScreen.sprites.add(new BossBullet(newPosX + 12 + 31, newPosY + 30, 128, 128, 0, 0, 3, false, 7, 2) );
				}
			}
			else if (isClosed) { 
				// Even phases 20..28 set blink, giving five flashes before the aim is fixed.
				if (phase >=20 && phase <=29) {
					if (phase % 2 == 0){
						blink = true;
					} else { blink = false; }
					
				} 
				
				if(phase < 30 ) {
					aimOffsetX = -2;
					liftY = -45;
				}
				else if (phase == 30) { 
						// aimOffsetX is how far the boss must move so that its x becomes player.posX
						// - 14. The switch to attacking subtracts it. E.g. x=50 and posX=40 give
						// 24, and 50 - 24 = 26.
						aimOffsetX = (this.spawnX - (GameScreen.player.posX - 14));
				}
			}
			else if (attacking) {
				if (phase == 30) {
					// Three bullets from one point that differ only in the next-to-last argument.
					GameScreen.sprites.add(new BossBullet(newPosX + 38-9-5, newPosY + 22, 128, 128, 0, 0, 3, false, 8, 2) );
					GameScreen.sprites.add(new BossBullet(newPosX + 38-9-5, newPosY + 22, 128, 128, 0, 0, 3, false, 9, 2) );
					GameScreen.sprites.add(new BossBullet(newPosX + 38-9-5, newPosY + 22, 128, 128, 0, 0, 3, false, 10, 2) );
				}
			}
		}
		else if (GameScreen.level == 2) {
			// Level 2 loops over phases 0..269 with fixed steps, each undone later in the cycle;
			// e.g. leftClawX goes 16 to -8 over phases 21..24 and back over 86..89.
			if (phase == 20) {
				clawTopY -= 16;
			}
			else if (phase > 20 && phase <= 24 ) { // Animates claws closing
				leftClawX -= 6;
			}
			else if (phase >= 25 && phase <= 85  ) {
				// Bullets fire at phases 40, 60 and 80, and in the next window at 100, 120 and
				// 140.
				if (phase % 20 == 0) {
					GameScreen.sprites.add(new BossBullet( newPosX - 8, newPosY + 9, 128, 128, -6, 0, 2, false, 1, 2)  );
				}
			}
			else if (phase >= 86 && phase <= 89) {
				leftClawX+= 6;
				rightClawX-= 6;
			}
			else if (phase >= 90 && phase <= 150  ) {
				if (phase % 20 == 0) {
					GameScreen.sprites.add( new BossBullet(newPosX - 17, newPosY + 15, 128, 128, 0, 0, 2, false, 2, 1) );
				}
			}
			else if (phase >= 151 && phase <= 154) {
				rightClawX+= 6;
				clawTopY +=4;
			}
			else if (phase == 210) { newPosX+=2;   }
			else if (phase == 212) {   newPosX-=2;   }
            else if (phase == 214) {   newPosX+=2;   }
            else if (phase == 216) {   newPosX-=2;  }
            
            else if (phase >= 220 && phase <= 228) {
            	// Phases 210..216 shake the boss ±2; phases 220..228 move it 9 × 8 = 72 px left,
            	// and 255..263 bring it back.
            	newPosX-=8;
            }
            else if (phase >= 255 && phase <= 263) {
            	newPosX+=8;
            }
            else if (phase == 269) { phase = 0;   }
			
		}
		else if (GameScreen.level == 3) {
			
			// The moving form loops over phases 0..165.
			if (!stationary) {
				// Five bullets, at phases 15, 30, 45, 60 and 75.
				if (phase >= 15 && phase <= 75  ) {
					if (phase % 15 == 0) {
						GameScreen.sprites.add( new BossBullet(newPosX - 8, newPosY + offsetY + 18, 128, 128,  -6, 0, 2, false, 1, 2) );
					}
				}
				else if (phase >= 80 && phase <= 89) {
					// Rises 50 px over phases 80..89; phases 155..164 lower it again.
					offsetY -= 5;
				}
				
				else if (phase >= 100 && phase <= 139) {
					// Slides 80 px left over phases 100..139; the bullets at 110, 120 and 130
					// differ in one argument.
					offsetX -= 2;
					if (phase == 110) { GameScreen.sprites.add( new BossBullet(newPosX+ offsetX + 15, newPosY + offsetY + 15, 128, 128,  0, 6, 2, false, 2, 1) ); }
					else if (phase == 120) { GameScreen.sprites.add( new BossBullet(newPosX+ offsetX + 15, newPosY + offsetY + 15, 128, 128,   0, 4, 2, false, 2, 1) ); }
					else if (phase == 130) { GameScreen.sprites.add( new BossBullet(newPosX+ offsetX + 15, newPosY + offsetY + 15, 128, 128,   0, 2, 2, false, 2, 1) ); }
				}
				
				else if (phase == 140) { offsetX = 39; }
				else if (phase >= 141 && phase <= 147) { offsetX -= 6;  }
				
				else if (phase >= 155 && phase <= 164) {
					// Phase 140 sets offsetX to 39 and phases 141..147 subtract 42, ending at -3,
					// the constructor's start; this step then lowers the body by 50 px.
					offsetY += 5;
				}
				
				else if (phase == 165) { phase = 0;  }
			} else {
				// Stationary form: the mouth lowers only once, because this loop restarts at phase
				// 30.
				if (phase >= 20 && phase <= 29) {
					mouthY -= 2;
				}
				else if (phase == 55) {
					showBar = true;
				}
				else if (phase == 70) {
					barActive = true;
					showBar = false;
				} else if (phase >= 71 && phase <= 83) {
					// 13 steps of 15 give 195 px; phase 160 resets the width to 0 but leaves
					// barActive set.
					barWidth += 15;
				} else if (phase >= 90 && phase <= 100) {
					if (phase == 90) {
						// Three bullets, at phases 90, 94 and 98.
						GameScreen.sprites.add(new BossBullet(newPosX + 60-24, newPosY -10+6, 128, 128,  -3, -5, 3, false, 4, 2) );
					}
					else if (phase == 94) {
						GameScreen.sprites.add(new BossBullet(newPosX + 60-24, newPosY -10+6, 128, 128,  -2, -6, 3, false, 4, 2) );
					}
					else if (phase == 98) {
						GameScreen.sprites.add(new BossBullet(newPosX + 60-24, newPosY -10+6, 128, 128,  -1, -5, 3, false, 4, 2) );
					}
				}
				else if (phase == 160) { barWidth = 0; }
				else if (phase == 180) {
					// Restarting at 30 skips the one-time mouth drop.
					phase = 30;
				}
				
			}
			
			// The switch happens only if health equals exactly 18 on some update; nothing here
			// clears it.
			if (this.health == 18) {
                    this.stationary = true;
            }
			
			// Entry 0 follows the offsets while moving; the stationary form keeps width 75 but
			// moves to the origin with height 10.
			if (!stationary) {
				hitOffsetX[0] = offsetX;
                hitOffsetY[0] = offsetY;
                hitWidth[0] = 75;
                hitHeight[0] = 24;
			}
			else { hitOffsetX[0] = 0; hitOffsetY[0] = 0; hitHeight[0] = 10; }
		}
		else if (GameScreen.level == 1) {
			
			// Eleven steps of 5 move both offsets from 55 to 0, then the body moves 8 more, to -8.
			if (phase >= 5 && phase <= 15 && armsActive ) {
				clawOffsetX -= 5;
				bodyOffsetX -= 5;
			}
			else if (phase >= 16 && phase <= 17 && armsActive) {
				bodyOffsetX -= 4;
			}
			else if (phase == 20 || phase == 21) {
				// The arm extends 16 px and rises 12, then fires from its tip, a point computed
				// from bodyOffsetX and armOffsetY.
				armsActive = false;
				armExtraX += 8;
			}
			else if (phase >= 22 && phase <= 24 ) {
				armOffsetY -= 4;
			}
			else if (phase >= 30 && phase <= 38) {
				if (phase == 30) {
					GameScreen.sprites.add(new BossBullet(newPosX - 10 + bodyOffsetX + 37, newPosY + 100 + 6 + armOffsetY, 128, 128, -5, -6, 3, false, 4, 2) );
				}
				else if (phase == 34) {
					GameScreen.sprites.add(new BossBullet(newPosX - 10 + bodyOffsetX + 37, newPosY + 100 + 6 + armOffsetY, 128, 128, -4, -7, 3, false, 4, 2) );
				}
				else if (phase == 38) {
					GameScreen.sprites.add(new BossBullet(newPosX - 10 + bodyOffsetX + 37, newPosY + 100 + 6 + armOffsetY, 128, 128, -3, -6, 3, false, 4, 2) );
				}
			}
			else if (phase >= 70 && phase <= 72) {
				// Phases 70..75 undo the arm's rise and extension.
				armOffsetY += 4;
			}
			else if (phase == 74 || phase == 75) {
				armExtraX -= 8;
			}
			else if (phase >= 80 && phase <= 82) {
				// The two body halves split apart by 6 px each.
				bodyOffsetYA -= 2;
				bodyOffsetYB += 2;
			}
			else if (phase >= 86 && phase <= 88) {
				// swipeX goes to -21, wobbles +2 then -2, and phases 170..172 return it to 0; the
				// glint and beam in paint start from it.
				swipeX -= 7;
			}
			else if (phase >= 89 && phase <= 90) {
				swipeX += 1;
			}
			else if (phase >= 91 && phase <= 92) {
				swipeX -= 1;
			}
            else if (phase >= 170 && phase <= 172) {
            	swipeX += 7;
            }
            else if (phase >= 176 && phase <= 178) {
            	// Restores the body halves; once phase reaches 180 the cycle restarts from 0.
            	bodyOffsetYA += 2;
				bodyOffsetYB -= 2;
            }
            
            else if (phase >= 180) { phase = 0;   }
		}
		
		// Stores the new spawn point and screen coordinates.
		setPosition(newPosX, newPosY);
		
		return 0;
	}
	
	// Draws a small sparkle that shrinks over a four-phase cycle
	private void drawGlint(Graphics g, int x, int y) {
		g.setColor(0xffffff);
		// Resets the clip to the 128×128 area at the origin so a clip left by an earlier piece
		// can't cut off the dots.
		g.setClip(0, 0 , 128, 128);
		
		// Radii per frame: 8 (diagonals 6), then 5/4, then 3/2, then a four-dot cross at 1.
		if (phase % 4 == 0) {
			g.fillRect(x-8, y, 1,1);
			g.fillRect(x-6, y-6, 1,1);
			g.fillRect(x-6, y+6, 1,1);
			g.fillRect(x, y-8, 1,1);
			g.fillRect(x, y+8, 1,1);
			g.fillRect(x+6,  y-6, 1,1);
			g.fillRect(x+6, y+6, 1,1);
			g.fillRect(x+8, y, 1,1);
		} else if (phase % 4 == 1) { 
			g.fillRect(x-5, y, 1,1);
			g.fillRect(x-4, y-4, 1,1);
			g.fillRect(x-4, y+4, 1,1);
			g.fillRect(x, y-5, 1,1);
			g.fillRect(x, y+5, 1,1);
			g.fillRect(x+4,  y-4, 1,1);
			g.fillRect(x+4, y+4, 1,1);
			g.fillRect(x+5, y, 1,1);
		} else if (phase % 4 == 2) { 
			g.fillRect(x-3, y, 1,1);
			g.fillRect(x-2, y-2, 1,1);
			g.fillRect(x-2, y+2, 1,1);
			g.fillRect(x, y-3, 1,1);
			g.fillRect(x, y+3, 1,1);
			g.fillRect(x+2,  y-2, 1,1);
			g.fillRect(x+2, y+2, 1,1);
			g.fillRect(x+3, y, 1,1);
		} else {
			g.fillRect(x-1, y, 1,1);
			
			g.fillRect(x, y-1, 1,1);
			g.fillRect(x, y+1, 1,1);
			
			g.fillRect(x+1,  y, 1,1);
		}
		
	}
	
	public final void paint(Graphics g) {
		   if (super.hidden) return;
		   
		   if (GameScreen.level == 3) {
			   // hitTimer zero or even draws the piece; odd values skip it.
			   if (stationary && (this.hitTimer == 0 || this.hitTimer % 2 == 0)) {
					g.setClip(0, 0, 128, 128);
					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					g.drawImage(images[1], worldLeft +18, worldTop + mouthY, 20);
			   }
			   // A 56-px-wide clip shows the sheet region starting 60 px in, because the image is
			   // drawn from worldLeft - 60.
			   g.setClip(worldLeft, worldTop, 56, 35);
			   g.drawImage(images[0], worldLeft-60, worldTop, 20);
			   if (stationary) {
				   g.setClip(0, 0, 128, 128);
				   if (showBar) {
					   drawGlint(g, worldLeft + 18, worldTop +mouthY +4);
				   }
				   else if (barActive) {
					   // Three stacked bands with heights 11, 9 and 7, each 1 px lower than the
					   // last; their right edge stays at 83 and they grow left with barWidth.
					   g.setColor(0x0080ff);
					   g.fillRect(83-barWidth, worldTop + mouthY, barWidth, 11); 
					   g.setColor(0x00e9fe);
					   g.fillRect(83-barWidth, worldTop + mouthY+1, barWidth, 9);
					   g.setColor(0xf3f3f3);
					   g.fillRect(83-barWidth, worldTop + mouthY+2, barWidth, 7);
				   }
			   }
			   else if (!stationary && (this.hitTimer == 0 || this.hitTimer % 2 == 0)) {
				   // The moving form shows the first 60×35 of the sheet at the current offsets.
				   g.setClip(worldLeft + offsetX, 
					   		 worldTop + offsetY, 
					   		60, 35);
				   g.drawImage(images[0], worldLeft + offsetX, worldTop + offsetY, 20);
				}
			   if (stationary) {
				   // hitBox matches the outer band; it has zero width until the beam grows.
				   hitBox[0] = 83-barWidth;
				   hitBox[1] = worldTop + mouthY;
				   hitBox[2] = barWidth;
				   hitBox[3] = 11; 
			   }
			   else { hitBox[0] = 0; hitBox[1] = 0; hitBox[2] = 0; hitBox[3] = 0;  } 
		   }
		   else if ((this.hitTimer == 0 || this.hitTimer % 2 == 0)) {
			   // Every other level uses the same flicker rule.
			   if (GameScreen.level == 5) {
				   if (isClosed) {			   
					   if (!blink) {
						    g.setClip(0, 0, 128, 128); 
							// With aimOffsetX -2 and liftY -45 this lands at worldLeft, worldTop.
							// After phase 30 it sits at worldLeft - aimOffsetX - 2, e.g. 26 px
							// left of worldLeft when aimOffsetX is 24.
							g.drawImage(images[0], worldLeft-aimOffsetX-2, worldTop-liftY-45, 20); 
						    
						    // openCount follows phase 40..44, holds at 45 for phases 45..50, then
						    // drops one per frame back to 40 by phase 55.
						    if (phase >=40 && phase <= 55) {
						    	if (phase < 45) { openCount = phase; }
						    	else if (phase >=45 && phase <=50) { openCount = 45; }
						    	else {openCount--;}
						    	
						    	// One chain segment per step, 6 px apart, on both claws; openCount
						    	// 45 draws six segments.
						    	for (int i = 0; i <= openCount-40; i++) {
			 						g.setClip(worldLeft-aimOffsetX+11+5-1-6,worldTop-liftY+25+8+2+i*6-20, 5, 8);
			 						g.drawImage(images[1], worldLeft-aimOffsetX+11+5-10-1-6,worldTop-liftY+25+8+2+i*6-20, 20); //left claw

			 						g.setClip(worldLeft-aimOffsetX+48+1+5-9-6,worldTop-liftY+25+8+2+i*6-20, 5, 8);
				   				  	g.drawImage(images[1], worldLeft-aimOffsetX+48+1+5-10-9-6,worldTop-liftY+25+8+2+i*6-20, 20); //right claw
						    	}
						    	
						    	// The claw tips go just below the last segment.
						    	g.setClip(worldLeft-aimOffsetX+11+1-3-2,worldTop-liftY+25+8+2+(openCount-40)*6+5-18, 10, 12);
	 						  	g.drawImage(images[1], worldLeft-aimOffsetX+11+1-3-2,worldTop-liftY+25+8+2+(openCount-40)*6+5-18, 20); //left claw
	 						
	 						  	g.setClip(worldLeft-aimOffsetX+48+2-3-9-2,worldTop-liftY+25+8+2+(openCount-40)*6+5-18, 10, 12);
	 						    g.drawImage(images[1], worldLeft-aimOffsetX+48+2-3-9-2,worldTop-liftY+25+8+2+(openCount-40)*6+5-18, 20); //right claw
	 						
						    	
						    } else { 
						    	// Outside phases 40..55 the claws are drawn at rest.
						    	g.setClip(worldLeft-aimOffsetX+11-3,worldTop-liftY+25+8-18, 10, 12);
		 						g.drawImage(images[1], worldLeft-aimOffsetX+11-3,worldTop-liftY+25-18, 20);
		 						
		 						g.setClip(worldLeft-aimOffsetX+48+1-3-9,worldTop-liftY+25+8-18, 10, 12);
		 						g.drawImage(images[1], worldLeft-aimOffsetX+48+1-3-9,worldTop-liftY+25-18, 20);
						    }	
						    
						    // hitBox covers only the left claw tip, and only while the claws are
						    // extended.
						    if (phase >=40 && phase <= 55) { 
						    	hitBox[0] = worldLeft-aimOffsetX+11+1; 
						    	hitBox[1] = worldTop-liftY+25+8+2+(openCount-40)*8+5;
						    	hitBox[2] = 4; 
						    	hitBox[3] = 8; 
						    } else { hitBox[0] = 0; hitBox[1] = 0; hitBox[2] = 0; hitBox[3] = 0;  }
						    
					   }
				   
				   }
				   else { // Side open
					    g.setClip(0, 0, 128, 128); 
						g.drawImage(images[0], worldLeft, worldTop, 20);
						
						//left claw
						 g.setClip(worldLeft+13-3,worldTop+78-18, 10, 12);
 						g.drawImage(images[1], worldLeft +13-3,worldTop+70-18, 20);
 						
 						//right claw
						 g.setClip(worldLeft+51-3-9, worldTop+78-18, 10, 12);
			   			g.drawImage(images[1], worldLeft+51-3-9, worldTop+70-18, 20);
						
				   }
					// Glint at the mouth while attacking, before the bullets fired at phase 30.
					if (attacking && phase < 30) {
						drawGlint(g, worldLeft + 38-9, worldTop+24);
					}
				}
				else if (GameScreen.level == 2) { 
					// Draws the raised part (sheet region at 40) first, then the claws, then the
					// body last so it overlaps both.
					g.setClip(worldLeft, worldTop + clawTopY, 37, 30);
					g.drawImage(images[0], worldLeft-40, worldTop+clawTopY, 20);
					
					//left claw
					 g.setClip(worldLeft +leftClawX, worldTop +9, 12, 11);
						g.drawImage(images[1], worldLeft +leftClawX -10, worldTop+9, 20);
						
						//right claw
						 g.setClip(worldLeft+rightClawX, worldTop+15, 10, 11);
			   			g.drawImage(images[1], worldLeft+rightClawX, worldTop+15, 20);
					
					g.setClip(worldLeft, worldTop, 40, 30);
					g.drawImage(images[0], worldLeft, worldTop, 20); 
				}
				else if (GameScreen.level == 1) { 
				 
					// Each level 1 piece is drawn only when its left edge is left of clipRight;
					// some pieces also need their top above clipBottom.
					g.setClip(worldLeft-10+bodyOffsetX+swipeX, worldTop + 101+26-12, 41, 12);
					if (worldLeft-10+bodyOffsetX+swipeX < clipRight)
						g.drawImage(images[1], worldLeft-10+bodyOffsetX+swipeX, worldTop + 101+26-12, 20);
					
					// arm
					
					 g.setClip(worldLeft-10+bodyOffsetX+37-5, worldTop + 101+6+armOffsetY, 13, 11);
						if (worldLeft-10+bodyOffsetX+37-5 < clipRight && worldTop + 101+6+armOffsetY < clipBottom) {
							
							// Negative sheet offsets pick the piece: the arm at 41 and the big
							// claw at 54 in images[1]; the body halves at 0 and 51 and the lower
							// body at 99 in images[0].
							g.drawImage(images[1], worldLeft-10+bodyOffsetX+37-41-5, worldTop + 101+6+armOffsetY, 20);
						}
					//big claw
					  g.setClip(worldLeft-10+bodyOffsetX+37+armExtraX-5, worldTop + 101-2+bodyOffsetYA, 14, 8);
						if (worldLeft-10+bodyOffsetX+37+armExtraX-5 < clipRight && worldTop + 101-2+bodyOffsetYA < clipBottom) 
							g.drawImage(images[1], worldLeft-10+bodyOffsetX+37+armExtraX-54-5, worldTop + 101-2+bodyOffsetYA, 20);
					
					
					//body
					 g.setClip(worldLeft-10+bodyOffsetX, worldTop + 101+bodyOffsetYA, 51, 28);
						if (worldLeft-10+bodyOffsetX < clipRight) 
							g.drawImage(images[0], worldLeft-10+bodyOffsetX, worldTop + 101+bodyOffsetYA, 20);
					
					 g.setClip(worldLeft-10+bodyOffsetX, worldTop + 110+bodyOffsetYB, 48, 28);
						if (worldLeft-10+bodyOffsetX <  clipRight) 
							g.drawImage(images[0], worldLeft-10+bodyOffsetX-51, worldTop + 110+bodyOffsetYB, 20); 
					
					//lower body
					
					 g.setClip(worldLeft+clawOffsetX, worldTop +129, 40, 26);
						if (worldLeft+clawOffsetX < clipRight)
							g.drawImage(images[0], worldLeft+clawOffsetX-99, worldTop +129, 20);
					
					g.setClip(0, 0, 128, 128); 
					
					if (phase >= 100 && phase < 130 ) {
						// Glint at the swipe point during phases 100..129; barWidth is reset so
						// the beam regrows.
						drawGlint(g, worldLeft-10+bodyOffsetX+swipeX, worldTop + 101+26-12+6); 
						barWidth=0;
					}
					else if (phase >= 130 && phase <= 160){
						if (phase < 135) {
							// Phases 130..134 add 20 each, for 100 px; the bar extends left from
							// the swipe point.
							barWidth += 20;
						}
					    g.setColor(0x0080ff);
						g.fillRect(worldLeft-10+bodyOffsetX+swipeX - barWidth, worldTop + 101+26-12+3, barWidth, 8); 
  
						g.setColor(0x00e9fe); 
						g.fillRect(worldLeft-10+bodyOffsetX+swipeX - barWidth, worldTop + 101+26-12+3+1, barWidth, 6); 
 
						g.setColor(0xf3f3f3);
						g.fillRect(worldLeft-10+bodyOffsetX+swipeX - barWidth, worldTop + 101+26-12+3+2, barWidth, 4); 
					}
					
				    if (phase >= 130 && phase <= 160){ 
				    	// hitBox follows the beam only during phases 130..160.
				    	hitBox[0] = worldLeft-10+bodyOffsetX+swipeX - barWidth; 
				    	hitBox[1] = worldTop + 101+26-12+3+2;
				    	hitBox[2] = barWidth; 
				    	hitBox[3] = 8; } else { hitBox[0] = 0; hitBox[1] = 0; hitBox[2] = 0; hitBox[3] = 0;  }
			   }
		   }
	}
}
