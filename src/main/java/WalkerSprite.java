/*
 * An enemy that walks along platforms, turns at edges, animates and fires BossBullet sprites at
 * the player. Positions are kept in world coordinates (posX, posY) and converted to screen
 * coordinates relative to the player on each move. loadFrames must have filled the static frame
 * array before a walker is built, because the constructor hands it to setImages. update is called
 * once per tick: it returns 1 once health is gone or a bomb has exploded on certain levels, and 0
 * otherwise, ending with moveTo. The first moveTo drops the walker onto solid ground.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WalkerSprite extends Sprite {

	public WalkerSprite() {
	}

	/**
	 * Counts update ticks and wraps past 5000; every 25th tick arms shouldFire.
	 */
	public int frameTimer;
	public boolean firstMove = true;
	public int posX;
	public int posY;
	public int direction;
	/**
	 * After a shot the walker stands still for 25 ticks, then resumes with the velocity saved in
	 * pauseDirection.
	 */
	public int pauseTimer;
	public int pauseDirection;
	public boolean shouldFire;
	public boolean hitTarget;
	public boolean reachedTarget;
	/**
	 * Shared by every walker. Frames 0 to 4 are used while velX is positive (direction 3) and
	 * frames 5 to 9 while it is negative (direction 1).
	 */
	public static Image[] walkerFrames;
	public boolean onGround;

	public WalkerSprite(int posX, int posY, int width, int height, int clipWidth) {
		super(0, 1, 2, clipWidth, posX, posY, 0, 0, 12, width, height, 0, 1);
		setImages(walkerFrames);
		this.posX = posX;
		this.posY = posY;
		// The parity of the global frame counter picks the starting way: even gives velX 2 and
		// direction 3, odd gives velX -2 and direction 1.
		if(GameScreen.frameCounter % 2 == 0) {
			direction = 3; 
			super.velX = 2;
		} else {
			direction = 1;
			super.velX = -2;
		}
		super.state = 0;
		frameTimer = 0;
		moveTo(this.posX, this.posY);
		// All 10 frames get a hit box covering the whole sprite.
		for( int i = 0; i < 10; i++)
		{
			super.hitOffsetX[i] = 0;
			super.hitOffsetY[i] = 0;

			super.hitWidth[i] = super.width;
			super.hitHeight[i] = super.height;
		}
	}

	public final void paint(Graphics g) {
		// Not drawn while blinking hidden, or before the first moveTo has placed it on the ground.
		if(!super.hidden && !firstMove)
		{
			g.setClip(0, 0, 128, 128);
			// Anchor 20 is Graphics.TOP | LEFT (16 | 4), so the frame's top-left corner sits at
			// the screen position.
			g.drawImage(walkerFrames[super.frame], super.worldLeft, worldTop, 20);
		}
	}

	/**
	 * Frames are built only while frame 0 is null, so later calls reuse them. The byte data is
	 * parked in GameScreen.mapData only for the duration of this call and then released.
	 */
	public static void loadFrames() throws IOException {
		if(walkerFrames == null) 
			walkerFrames = new Image[10];
		int i;
		GameScreen.mapData = ImageLoader.loadBytes("/Ewalk001.d");
		if(walkerFrames[0] == null)
		{
			for(i = 0; i < 10; i++)
			{
				if(i < 5)
					walkerFrames[i] = ImageLoader.createImage(15, 26, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, i, 0);
				else
					walkerFrames[i] = ImageLoader.createImage(15, 26, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, i - 5, 0);
			}

		}
		GameScreen.mapData = null;
	}

	private void moveTo(int x, int y) {
		int screenX;
		int screenY;
		screenX = 0;
		screenY = worldTop;
		if(firstMove) {
			// on the first move, drop the sprite until it stands on a solid tile
			byte tile = GameScreen.tileMap.tileAt(x + width / 2, y + height / 2 + height + height - 10, width, 1);
			onGround = false;
			int length;
			// On level 2 the last two solidTiles entries do not count as ground for this initial
			// drop.
			if(GameScreen.level != 2)
				length = GameScreen.tileMap.solidTiles.length;
			else
				length = GameScreen.tileMap.solidTiles.length - 2;
			for(int i = 0; i < length; i++) {
				if(tile == GameScreen.tileMap.solidTiles[i]) {
					onGround = true;
				}
			}
			while(!onGround && firstMove) {
				// Past y 200 the drop gives up and zeroes health, so the next update returns 1.
				if(++y > 200) {
					health = 0;
					break;
				}
				tile = GameScreen.tileMap.tileAt(x + width / 2, y + height / 2 + height + height - 10, width, 1);
				for(int i = 0; i < length; i++)
					if(tile == GameScreen.tileMap.solidTiles[i]) {
						onGround = true;
						break;
					}
			}
			firstMove = false;
		} else
		if(GameScreen.player.worldTop == 58) {
			if(y >= GameScreen.player.posY) 
				screenY = GameScreen.player.worldTop + (y - GameScreen.player.posY);
			else
			if(GameScreen.player.posY > y) 
				screenY = GameScreen.player.worldTop - (GameScreen.player.posY - y);
		} else 
		if(y >= GameScreen.player.posY) 
			screenY = GameScreen.player.worldTop + (y - GameScreen.player.posY);
		else 	
			screenY = GameScreen.player.worldTop - (GameScreen.player.posY - y);
		if(x >= GameScreen.player.posX) 
			screenX = GameScreen.player.worldLeft + (x - GameScreen.player.posX);
		else 
			screenX = GameScreen.player.worldLeft - (GameScreen.player.posX - x);
		// Ground is rechecked at the new position on every move.
		onGround = false;
		byte tile = GameScreen.tileMap.tileAt(x + width / 2, y + height / 2 + height + height - 10, width, 1);
		for(int i = 0; i < GameScreen.tileMap.solidTiles.length; i++)
			if(tile == GameScreen.tileMap.solidTiles[i]) {
				onGround = true;
				break;
			}

		// turn around at the edge of a platform
		if(!onGround) 
		{
			super.velX = -super.velX;
			if(direction == 1) 
				direction = 3;
			else 
				direction = 1; 
		}
		this.posX = x;
		this.posY = y;
		super.worldLeft = screenX;
		this.worldTop = screenY;
	}
	
	public final int update() {
		if(health <= 0) {

			// A kill adds 100 points; on level 0, or on level 4 after the map is cleared, it also
			// lowers the spawned-enemy count.
			if(GameScreen.level == 0 || GameScreen.level == 4 && GameScreen.mapCleared) GameScreen.enemiesSpawned--;
			GameScreen.score += 100;

			return 1;
		}
		if((GameScreen.level == 0 || GameScreen.level == 4 && GameScreen.mapCleared) && GameScreen.bomb.exploded)
			return 1;
		// When time is up on those levels, a walking walker stops and starts the dying sequence at
		// state 1.
		if((GameScreen.level == 0 || GameScreen.level == 4 && GameScreen.mapCleared) && GameScreen.timeUp && super.state == 0)
		{
			super.velX = 0;
			super.state = 1;
		}
		// While the player's cooldown runs and both are within 5 px vertically, a walker within
		// reach on the side given by GameScreen.facing starts dying, showing frame 4 or 9
		// according to its current frame set.
		if((GameScreen.cooldown > 0 && super.state == 0) && Math.abs(GameScreen.player.worldTop - worldTop) < 5 ) {
			if(GameScreen.facing == 93) {
				if(GameScreen.player.worldLeft - super.worldLeft < 15 + width && GameScreen.player.worldLeft - super.worldLeft >= 0) 
					super.state = 1;
			} else 
			if(super.worldLeft - GameScreen.player.worldLeft < 15 + GameScreen.player.width && super.worldLeft - GameScreen.player.worldLeft >= 0) 
				super.state = 1;
			if(super.state == 1) {
				super.velX = 0;
				if(super.frame <= 3) 
					super.frame = 4;
				else 
					super.frame = 9;
			}
		}
		
		if(++frameTimer > 5000) 
			frameTimer = 0;
		if(frameTimer % 25 == 0) 
			shouldFire = true;
		if(pauseTimer > 0 && super.state == 0) {
			pauseTimer--;
			super.velX = 0;
			if(pauseTimer == 0) {
				super.velX = pauseDirection;
				if(super.velX < 0) {
					super.frame = 5;
					direction = 1;
				} else 
				if(super.velX > 0) {
					super.frame = 0;
					direction = 3;
				}
			}
		}
		if(direction == 0) {
			super.velX = 0;
			super.velY = 0;
		}
		// Animation advances only once every animDelay updates.
		if(super.animDelay > 0 && --super.delayCounter <= 0) {
			super.delayCounter = super.animDelay;
			// state counts up from 1. From 6 on, the sprite toggles hidden each step, and at 15
			// health becomes 0, so the next update scores it and returns 1.
			if(super.state > 0)
			{
				// dying: blink, then remove
				if(super.state > 5)
				{
					super.hidden = !super.hidden;
					if(super.state >= 15) 
						health = 0;
				}
				super.state++;
			} else 
			if(pauseTimer == 0 && direction != 0) {
				// Walking alternates between two frames: 5 and 6 going left, 0 and 1 going right.
				// Any other frame snaps back to the first of the pair.
				if(direction == 1) {
					if(super.frame == 5 || super.frame == 6)
					{
						if(super.frame == 5) 
							super.frame = 6;
						else 
							super.frame = 5;
					} else 
					{
						super.frame = 5;
					}
				} else
				if(direction == 3) {
					if(super.frame == 0 || super.frame == 1) {
						if(super.frame == 0) 
							super.frame = 1;
						else 
							super.frame = 0;
					} else{
						super.frame = 0;
					}
				}
			}
		}
		int i;
		// Shooting is considered only while the walker moves toward the player.
		if(super.worldLeft > GameScreen.player.worldLeft && super.velX < 0 || super.worldLeft < GameScreen.player.worldLeft && super.velX > 0) {
			int targetY = 0;

			if(shouldFire && super.state == 0 && !GameScreen.player.immune && posX > 0 && posX + width < clipRight) {
				hitTarget = false;
				reachedTarget = false;
				if(GameScreen.level == 0 || GameScreen.level == 4 && GameScreen.mapCleared) {
					// Random.nextInt() can be negative, so the remainder runs from -8 to 8, and
					// the test passes for 13 of those 17 values.
					if(Math.abs(GameScreen.player.worldLeft - super.worldLeft) < 80 && GameScreen.random.nextInt() % 9 < 5) {

						// If the player is more than 30 px above or below, the bullet also moves
						// toward them vertically at speed 5 and the aiming frame (3 or 8) is shown.
						if(Math.abs(worldTop - GameScreen.player.worldTop) > 30)
							reachedTarget = true;
						// The bullet starts 4 px left of posX when moving left, or 20 px right
						// otherwise, and flies at horizontal speed 5.
						GameScreen.sprites.add(new BossBullet(super.velX <= 0 ? posX - 4 : posX + 20, posY + 2, 128, 128, super.velX <= 0 ? 0 - 5 : 5, reachedTarget ? (GameScreen.player.worldTop < worldTop ? -5 : 5) : 0, 4, false, 0, 2));
						hitTarget = true;
					}
				} else if(Math.abs(worldTop - GameScreen.player.worldTop) < 5 ) {
					if(GameScreen.level == 2 && Math.abs(GameScreen.player.worldLeft - super.worldLeft) < 80) {
						GameScreen.alert = true;
						GameScreen.alertTicks = 60;
						// Each shot on level 2 raises the alert and costs 100 points, floored at
						// 0: a score of 80 becomes 0.
						if(GameScreen.score > 100) 
							GameScreen.score -= 100;
						else 
							GameScreen.score = 0;
					}

					GameScreen.sprites.add(new BossBullet(super.velX <= 0 ? posX - 4 : posX + 20, posY + 2, 128, 128, super.velX <= 0 ? 0 - 5 : 5, targetY, 4, false, 0, 2));

					hitTarget = true;
				}
				// After a shot the walker shows its firing frame, 3 or 8 when also aiming
				// vertically, then stands for 25 ticks.
				if(hitTarget) {
					shouldFire = false;
					if(super.velX > 0) {
						if(reachedTarget)
							super.frame = 3;
						else
							super.frame = 2;
					} else
					if(reachedTarget)
						super.frame = 8;
					else
						super.frame = 7;
					pauseTimer = 25;
					pauseDirection = super.velX;
					super.velX = 0;
				}
			}
		}
		i = this.posX;
		int j = this.posY;
		i += super.velX;
		j += super.velY;
		// When not cleared and the walker is close ahead of the player (the side depends on
		// facing) and within 10 px vertically, the player's fire is blocked. This method never
		// resets the flag.
		if(!GameScreen.mapCleared && (GameScreen.facing == 93 ? GameScreen.player.posX - (i + width) < 20 && GameScreen.player.posX - i > 0 : i - GameScreen.player.posX < 35 && i - GameScreen.player.posX > 0) && Math.abs(this.posY - GameScreen.player.posY) < 10)
			GameScreen.noFire = true;
		// moveTo stores the new world position, recomputes screen coordinates and reverses at
		// platform edges.
		moveTo(i, j);
		return 0;
	}
	
}
