/*
 * Controls the player sprite: loadFrames decodes the shared frame images once from several
 * resource sheets, the constructor sets per-frame hit boxes, update advances animation, death and
 * respawn and moves the hero each tick, and paint draws the chosen frame. update computes a
 * clamped target position and passes it to moveTo, which probes the tiles below for ground,
 * falling and hiding spots, then sets the screen position (worldLeft, worldTop) and scrolls
 * GameScreen.tileMap. Much state is shared through GameScreen static fields such as level,
 * mapCleared, facing, lives and boss. loadFrames must run before a hero is built, since the
 * constructor hands heroFrames to setImages.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeroSprite extends Sprite {
   /**
    * World x of the top-left corner, kept in step with posY by moveTo; update reads it as the
    * start of each move and changes it directly during knockback and respawn.
    */
   public int posX;
   /**
    * Shared by every hero; loadFrames fills the slots and the inherited frame field indexes them.
    */
   public static Image[] heroFrames = null;
   public int posY;
   /**
    * Selects the ground animation in update: 1 cycles frames 5 to 8, 3 cycles 0 to 3, 2 fixes
    * frame 9, 4 picks the ducking frames and 6 frames 22 or 23; 0, 4 and 6 also zero the velocity
    * while standing still.
    */
   public int animState;
   /**
    * Set while a jump rises; update clears it once the hero is 32 pixels above groundY, and during
    * death states 3 and 4.
    */
   public boolean airborne;
   public int groundY;
   /**
    * Scratch value reused by each tile probe in moveTo, so afterwards it holds the last tile
    * looked up.
    */
   public int tileUnderfoot;
   /**
    * How many leading solidTiles entries count as ground, recomputed on each moveTo.
    */
   public int solidTileCount;
   /**
    * Set to 14 or 17 by moveTo at a hiding spot; paint reads it only while immune is set.
    */
   public int hidingSide;
   /**
    * True while moveTo finds no ground under a hero that is not jumping; moveTo then forces velY
    * to 5.
    */
   public boolean falling;
   /**
    * Set when ground is found right after falling, which makes update zero velY; it stays set
    * until the next fall starts.
    */
   public boolean landed;
   public boolean onGround;
   /**
    * While set, paint draws only frame 24; each death-state step in update clears it.
    */
   public boolean defusing;

   public HeroSprite() {
   }

   /**
    * Ends with moveTo so the screen position, ground flags and map scroll are valid before the
    * first update.
    */
   public HeroSprite(int x, int y, int w, int h, int movetype) {
      super(0, 1, 2, movetype, x, y, 0, 0, 1, w, h, 0, 1);
      airborne = false;
      super.setImages(heroFrames);
      posX = x;
      posY = y;

      int i;
      // Every frame starts with a hit box covering the whole sprite; the loops below narrow
      // selected frames.
      for(i = 0; i < 24; ++i) {
         this.hitOffsetX[i] = 0;
         this.hitOffsetY[i] = 0;
         this.hitWidth[i] = super.width;
         this.hitHeight[i] = super.height;
      }

      // Standing and running frames 0 to 9 use a 13 by 18 box inset 2 right and 3 down.
      for(i = 0; i <= 9; ++i) {
         this.hitOffsetX[i] = 2;
         this.hitOffsetY[i] = 3;
         this.hitWidth[i] = 13;
         this.hitHeight[i] = 18;
      }

      // ducking frames get a low, wide hit box
      this.hitOffsetX[20] = 3;
      this.hitOffsetX[10] = 3;
      this.hitOffsetY[20] = 18;
      this.hitOffsetY[10] = 18;
      this.hitWidth[20] = 24;
      this.hitWidth[10] = 24;
      this.hitHeight[20] = 8;
      this.hitHeight[10] = 8;

      // Airborne frames 12 to 15 keep the zero offsets from the first loop but shrink to 14 by 11.
      for(i = 12; i < 16; ++i) {
         this.hitWidth[i] = 14;
         this.hitHeight[i] = 11;
      }

      this.moveTo(posX, posY);
   }

   /**
    * Each sheet is read into GameScreen.mapData, cut into images together with GameScreen.tileset,
    * and mapData is nulled before the next sheet is read.
    */
   public static void loadFrames() throws IOException {
      // The array is created once. Later calls reuse it, and the heroFrames[0] check below skips
      // decoding again.
      if (heroFrames == null) {
         heroFrames = new Image[25];
      }

      // This sheet is loaded on every call, even when the frames already exist; the last line
      // drops it again.
      GameScreen.mapData = ImageLoader.loadBytes("/Herorun.d");
      if (heroFrames[0] == null) {
         for(int low = 0; low < 5; ++low) {
            // Slots 0 to 4 and 5 to 9 come from the same cells and differ only in the argument 0
            // versus 4; update picks the variants made with 4 (5 to 9, 18, 19, 20, 21, 23) when
            // GameScreen.facing is 93.
            heroFrames[low] = ImageLoader.createImage(21, 26, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, low, 0);
            heroFrames[low + 5] = ImageLoader.createImage(21, 26, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, low, 0);
         }

         GameScreen.mapData = null;
         GameScreen.mapData = ImageLoader.loadBytes("/Herodown.d");
         heroFrames[10] = ImageLoader.createImage(30, 11, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, 0, 0);
         heroFrames[11] = ImageLoader.createImage(30, 11, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, 1, 0);
         heroFrames[20] = ImageLoader.createImage(30, 11, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, 0, 0);
         heroFrames[21] = ImageLoader.createImage(30, 11, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, 1, 0);
         GameScreen.mapData = null;
         GameScreen.mapData = ImageLoader.loadBytes("/Herojump.d");

         // Only slots 12 and 14 are filled, from cells 0 and 2; 13 and 15 stay null, and update
         // only chooses 12 or 14 while in the air.
         for(int low = 12; low < 16; ++low) {
            if (low == 12 || low == 14) {
               heroFrames[low] = ImageLoader.createImage(14, 13, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, low - 12, 0);
            }
         }

         GameScreen.mapData = null;
         GameScreen.mapData = ImageLoader.loadBytes("/Knife.d");
         heroFrames[16] = ImageLoader.createImage(23, 18, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, 0, 0);
         heroFrames[17] = ImageLoader.createImage(23, 18, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, 1, 0);
         heroFrames[18] = ImageLoader.createImage(23, 18, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, 0, 0);
         heroFrames[19] = ImageLoader.createImage(23, 18, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, 1, 0);
         GameScreen.mapData = null;
         GameScreen.mapData = ImageLoader.loadBytes("/Herosup.d");
         heroFrames[22] = ImageLoader.createImage(14, 35, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, 0, 0);
         heroFrames[23] = ImageLoader.createImage(14, 35, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, 0, 0);
         // Slot 24 comes from a PNG rather than the tileset. It is drawn while defusing or immune
         // is set.
         heroFrames[24] = Image.createImage("/HHide.png");
      }

      GameScreen.mapData = null;
   }

   /**
    * Takes the new world position (i, j), updates ground, falling and hiding state from the tile
    * map, and only then stores it.
    */
   private void moveTo(int i, int j) {
      int scrollX = 0;
      int scrollY = 0;
      // screen position: the hero stays centred until the map edge is reached
      if (i >= 54 && i <= super.clipRight - 64 - 10) {
         scrollX = 54;
      } else if (i > super.clipRight - 64 - 10) {
         scrollX = 128 - (super.clipRight - i);
      } else {
         scrollX = i;
      }

      // Same rule vertically with 51 and a margin of 13; with clipBottom 200, j = 150 (above 123)
      // gives 128 - 50 = 78.
      if (j >= 51 && j <= super.clipBottom - 64 - 13) {
         scrollY = 51;
      } else if (j > super.clipBottom - 64 - 13) {
         scrollY = 128 - (super.clipBottom - j);
      } else {
         scrollY = j;
      }

      // The ground probe sits at height/2 + 2*height - 10 below j, or 12 pixels higher while a
      // death state runs.
      if (super.state > 0) {
         tileUnderfoot = GameScreen.tileMap.tileAt(i + super.width / 2, j + super.height / 2 + super.height + super.height - 22, super.width, 1);
      } else {
         tileUnderfoot = GameScreen.tileMap.tileAt(i + super.width / 2, j + super.height / 2 + super.height + super.height - 10, super.width, 1);
      }

      onGround = false;
      // On levels 2 and 4 the last two solidTiles entries are not ground while the map
      // is not cleared.
      if ((GameScreen.level == 2 || GameScreen.level == 4) && !GameScreen.mapCleared) {
         solidTileCount = GameScreen.tileMap.solidTiles.length - 2;
      } else {
         solidTileCount = GameScreen.tileMap.solidTiles.length;
      }

      int index;
      for(index = 0; index < solidTileCount; ++index) {
         if (tileUnderfoot == GameScreen.tileMap.solidTiles[index]) {
            onGround = true;
            break;
         }
      }

      // If the centre probe misses, a second probe from the left edge with the width widened by 10
      // tries again, except in death states above 6.
      if (!onGround && super.state <= 6) {
         tileUnderfoot = GameScreen.tileMap.tileAt(i, j + super.height / 2 + super.height + super.height - 10, super.width + 10, 1);

         for(index = 0; index < solidTileCount; ++index) {
            if (tileUnderfoot == GameScreen.tileMap.solidTiles[index]) {
               onGround = true;
               break;
            }
         }
      }

      if (falling && onGround) {
         landed = true;
      }

      // No ground and no jump starts a fall at a fixed 5 pixels per tick.
      if (!onGround && !airborne) {
         super.velY = 5;
         falling = true;
         landed = false;
      } else {
         falling = false;
      }

      // standing inside a solid tile with another one above: keep falling
      if (onGround && !airborne) {
         // These probes are 1 pixel above the ground probe, at centre and left edge; the head
         // probes below sit 6 pixels higher still.
         tileUnderfoot = GameScreen.tileMap.tileAt(i + super.width / 2, j + super.height / 2 + super.height + super.height - 10 - 1, super.width, 1);
         byte leftTile = GameScreen.tileMap.tileAt(i, j + super.height / 2 + super.height + super.height - 10 - 1, super.width, 1);

         for(index = 0; index < solidTileCount; ++index) {
            if (tileUnderfoot == GameScreen.tileMap.solidTiles[index] || leftTile == GameScreen.tileMap.solidTiles[index]) {
               byte headTile = GameScreen.tileMap.tileAt(i + super.width / 2, j - 4 + super.height / 2 + super.height + super.height - 10 - 3, super.width, 1);
               byte headLeftTile = GameScreen.tileMap.tileAt(i, j - 4 + super.height / 2 + super.height + super.height - 10 - 3, super.width, 1);

               for(int k = 0; k < solidTileCount; ++k) {
                  if (headTile == GameScreen.tileMap.solidTiles[k] || headLeftTile == GameScreen.tileMap.solidTiles[k]) {
                     super.velY = 5;
                     falling = true;
                     landed = false;
                     break;
                  }
               }
            }
         }
      }

      // Hiding spots are tiles 14 or 17 on level 2 and 10 or 17 on level 4. hidingSide 14 or 17
      // tells paint on which side to draw the hiding image.
      if (GameScreen.level == 2 || GameScreen.level == 4) {
         if (!GameScreen.mapCleared) {
            // This probe is 10 pixels above the ground probe. atHidingSpot only changes while the
            // map is not cleared, so afterwards it keeps its last value.
            tileUnderfoot = GameScreen.tileMap.tileAt(i + super.width / 2, j + super.height / 2 + super.height + super.height - 10 - 10, super.width, 1);
            if ((GameScreen.level == 2 && (tileUnderfoot == 14 || tileUnderfoot == 17)) || (GameScreen.level == 4 && (tileUnderfoot == 10 || tileUnderfoot == 17))) {
               GameScreen.atHidingSpot = true;
               if (GameScreen.level == 2) {
                  hidingSide = tileUnderfoot == 14 ? 14 : 17;
               } else {
                  // On level 4, tile 10 maps to side 14, so paint handles both levels with the
                  // same two values.
                  hidingSide = tileUnderfoot == 10 ? 14 : 17;
               }
            } else {
               GameScreen.atHidingSpot = false;
            }
         }
      }

      // On level 0 and once the map is cleared the vertical position is not centred, and the
      // camera follows the map bottom instead of the hero.
      if (GameScreen.mapCleared || GameScreen.level == 0) {
         scrollY = 128 - (super.clipBottom - j);
      }

      // Stored only now, because every probe above works from i and j directly.
      posX = i;
      posY = j;
      super.worldLeft = scrollX;
      super.worldTop = scrollY;
      // The camera centres on the hero's middle, or on a point 20 pixels above the map bottom on
      // level 0 or after clearing.
      if (!GameScreen.mapCleared && GameScreen.level != 0) {
         GameScreen.tileMap.scrollTo(posX + super.width / 2, posY + super.height / 2);
      } else {
         GameScreen.tileMap.scrollTo(posX + super.width / 2, super.clipBottom - 20);
      }

   }

   /**
    * Draws at the screen position set by moveTo; anchor 20 is Graphics.TOP | Graphics.LEFT. The
    * clip is reset to the full view first because the hiding branches narrow it.
    */
   public final void paint(Graphics g) {
      if (!super.hidden) {
         g.setClip(0, 0, super.clipRight, super.clipBottom);
         // Blinks while invulnerable counts down: drawn only when the value mod 6 is 0, 1 or 2, so
         // with 40 the hero is hidden at 40 and 39 and shown at 38.
         if (super.invulnerable % 6 < 3) {
            if (defusing) {
               // The clip limits frame 24 to a 12 by 28 window.
               g.setClip(super.worldLeft + 2, super.worldTop - 4, 12, 28);
               g.drawImage(heroFrames[24], super.worldLeft + 2, super.worldTop - 4, 20);
            } else if (!super.immune) {
               // Frames 10 and 20 are drawn 15 pixels lower, 22 and 23 10 pixels higher and
               // shifted by facing, 16 and 18 8 pixels lower; any other frame at the plain
               // position.
               if (super.frame != 10 && super.frame != 20) {
                  if (super.frame != 22 && super.frame != 23) {
                     if (super.frame != 16 && super.frame != 18) {
                        g.drawImage(heroFrames[super.frame], super.worldLeft, super.worldTop, 20);
                     } else {
                        g.drawImage(heroFrames[super.frame], GameScreen.facing == 93 ? super.worldLeft : super.worldLeft + 6, super.worldTop + 8, 20);
                     }
                  } else {
                     g.drawImage(heroFrames[super.frame], GameScreen.facing == 93 ? super.worldLeft + 7 : super.worldLeft + 2, super.worldTop - 10, 20);
                  }
               } else {
                  g.drawImage(heroFrames[super.frame], super.worldLeft, super.worldTop + 15, 20);
               }
            } else if (hidingSide == 14) {
               // hidingSide 14 shows the hiding image 15 pixels further right than hidingSide 17.
               g.setClip(super.worldLeft + 15, super.worldTop - 6, 12, 28);
               g.drawImage(heroFrames[24], super.worldLeft - 16 + 15, super.worldTop - 6, 20);
            } else {
               g.setClip(super.worldLeft, super.worldTop - 6, 12, 28);
               g.drawImage(heroFrames[24], super.worldLeft - 16, super.worldTop - 6, 20);
            }
         }

      }
   }

   /**
    * Runs one tick and returns 1 when health is 0 or less, doing nothing else, and 0 otherwise.
    * Frame and death state advance only when the animation counter runs out; movement, clamping,
    * moveTo and hit checks run on every call.
    */
   public final int update() {
      int oldX;
      int oldY;
      int newX;
      int newY;
      if (super.health <= 0) {
         newX = 1;
      } else {
         if (animState == 0 || animState == 4 || animState == 6) {
            if (!falling && !airborne && super.state == 0) {
               super.velX = 0;
               super.velY = 0;
            }
         }

         if (landed) {
            super.velY = 0;
         }

         // delayCounter counts down from animDelay; with animDelay 3 the frame changes on every
         // third call.
         if (super.animDelay > 0 && --super.delayCounter <= 0) {
            super.delayCounter = super.animDelay;
            if (!falling && !airborne) {
               if (GameScreen.cooldown > 0) {
                  if (GameScreen.facing == 93) {
                     super.frame = 18;
                  } else {
                     super.frame = 16;
                  }
               } else if (animState == 0) {
                  if (GameScreen.facing == 93) {
                     super.frame = 9;
                  } else {
                     super.frame = 4;
                  }
               } else if (animState == 1) {
                  ++super.frame;
                  if (super.frame > 8) {
                     super.frame = 5;
                  }
               } else if (animState == 3) {
                  ++super.frame;
                  if (super.frame > 3) {
                     super.frame = 0;
                  }
               } else if (animState == 2) {
                  super.frame = 9;
               } else if (animState == 4) {
                  if (GameScreen.facing == 93) {
                     super.frame = 20;
                  } else {
                     super.frame = 10;
                  }
               } else if (animState == 6) {
                  if (GameScreen.facing == 93) {
                     super.frame = 23;
                  } else {
                     super.frame = 22;
                  }
               }
            } else if (super.frame != 12 && super.frame != 14) {
               super.frame = 12;
            } else {
               super.frame = super.frame == 12 ? 14 : 12;
            }

            // death sequence: knock back, fall, then respawn or end the game
            if (super.state > 0) {
               // Each animation step raises state by one: steps 1 and 2 push the hero 2 pixels
               // against facing, 3 and 4 stop a jump, 5 to 9 show frame 11 or 21, and from 10 on
               // the hero respawns or the game ends.
               if (super.state <= 2) {
                  super.immune = false;
                  if (GameScreen.facing == 93) {
                     super.frame = 19;
                     posX -= 2;
                  } else {
                     super.frame = 17;
                     posX += 2;
                  }
               } else if (super.state >= 3 && super.state <= 4) {
                  airborne = false;
                  if (GameScreen.facing == 93) {
                     super.frame = 19;
                  } else {
                     super.frame = 17;
                  }
               } else if (super.state >= 5 && super.state <= 9) {
                  if (GameScreen.facing == 93) {
                     super.frame = 21;
                  } else {
                     super.frame = 11;
                  }
               } else if (GameScreen.lives >= 1) {
                  // With timeUp set, respawn waits until state reaches 30.
                  if (!GameScreen.timeUp || GameScreen.timeUp && super.state >= 30) {
                     // Respawn 30 pixels past the last respawn point below posX. If posX is past
                     // every point, nothing resets and state keeps counting.
                     for(int i = 0; i < GameScreen.respawnPoints.length; ++i) {
                        // With respawnPoints {0, 200, 400} and posX 250, i = 2 is the first point
                        // above posX, so posX becomes 200 + 30 = 230.
                        if (posX < GameScreen.respawnPoints[i]) {
                           posX = GameScreen.respawnPoints[i - 1] + 30;
                           super.state = 0;
                           super.invulnerable = 40;
                           posY = 50;
                           airborne = false;
                           super.frame = 12;
                           break;
                        }
                     }
                  }
               } else {
                  // No lives left: state and health go to 0, so the death block stops and the next
                  // update returns 1.
                  GameScreen.frameCounter = 10000;
                  GameScreen.gameOver = true;
                  super.state = 0;
                  super.health = 0;
               }

               if (super.state > 0) {
                  ++super.state;
               }

               // These resets run on every death step, including the one that respawns.
               animState = 0;
               super.velX = 0;
               super.velY = 0;
               if (defusing) {
                  defusing = false;
               }
            }
         }

         if (super.invulnerable > 0) {
            --super.invulnerable;
         }

         oldX = posX;
         oldY = posY;
         newX = oldX + super.velX;
         newY = oldY + super.velY;
         // A jump ends once the hero is 32 pixels above groundY; with groundY 100 that is at newY
         // 68 or less.
         if (airborne && newY <= groundY - 32) {
            animState = 0;
            airborne = false;
         }

         // While alive, a vertical step that leaves 0 to clipBottom is undone; the horizontal step
         // is clamped to 0 to clipRight below.
         if (super.state == 0 && (newY < 0 || newY + super.height > super.clipBottom)) {
            newY -= super.velY;
         }

         if (newX < 0) {
            newX = 0;
         } else if (newX + super.width > super.clipRight) {
            newX = super.clipRight - super.width;
         }

         // nearBomb changes only on level 0 and on level 4 after clearing, true for world x from
         // 65 to 85.
         if (GameScreen.level == 0 || GameScreen.level == 4 && GameScreen.mapCleared) {
            if (newX >= 65 && newX <= 85) {
               GameScreen.nearBomb = true;
            } else {
               GameScreen.nearBomb = false;
            }
         }

         this.moveTo(newX, newY);
         // A screen top of 82 or more counts as leaving the view: a life is lost and the death
         // sequence starts at state 1.
         if (super.worldTop >= 82 && super.state == 0) {
            --GameScreen.lives;
            super.state = 1;
            super.velX = 0;
            super.velY = 0;
            GameScreen.firing = false;
         }

         // Reaching screen column 96 on the main map ends the level.
         if (super.worldLeft >= 96) {
            if (!GameScreen.mapCleared) {
               GameScreen.pendingLevelEnd = true;
            }
         }

         if (GameScreen.level == 1 || GameScreen.level == 3 || GameScreen.level == 5) {
            if (GameScreen.mapCleared) {
               // Overlap of the screen box with boss.hitBox (x, y, w, h), counted only while
               // alive and not invulnerable.
               if (super.worldLeft < GameScreen.boss.hitBox[0] + GameScreen.boss.hitBox[2] && GameScreen.boss.hitBox[0] < super.worldLeft + super.width && super.worldTop < GameScreen.boss.hitBox[1] + GameScreen.boss.hitBox[3] && GameScreen.boss.hitBox[1] < super.worldTop + super.height && super.state == 0 && super.invulnerable == 0) {
                  --GameScreen.lives;
                  super.state = 1;
                  super.velX = 0;
                  super.velY = 0;
                  GameScreen.firing = false;
               }

               if (GameScreen.level == 5) {
                  // Level 5 also checks a second box of the same size shifted 28 pixels right.
                  if (super.worldLeft < GameScreen.boss.hitBox[0] + 28 + GameScreen.boss.hitBox[2] && GameScreen.boss.hitBox[0] + 28 < super.worldLeft + super.width && super.worldTop < GameScreen.boss.hitBox[1] + GameScreen.boss.hitBox[3] && GameScreen.boss.hitBox[1] < super.worldTop + super.height && super.state == 0 && super.invulnerable == 0) {
                     --GameScreen.lives;
                     super.state = 1;
                     super.velX = 0;
                     super.velY = 0;
                     GameScreen.firing = false;
                  }
               }
            }
         }

         // Reached only while health is above 0, so the result is 0.
         newX = 0;
      }

      return newX;
   }
}
