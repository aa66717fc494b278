import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A ground enemy that walks, turns at platform edges, and fires at the player when facing them.
 * Frames 0–4 face right and frames 5–9 face left.
 */
public final class WalkerSprite extends Sprite {

	public WalkerSprite() {
	}

	public int frameTimer;
	public boolean firstMove = true;
	public int posX;
	public int posY;
	public int direction;
	public int pauseTimer;
	public int pauseDirection;
	public boolean shouldFire;
	public boolean hitTarget;
	public boolean reachedTarget;
	public static Image[] frames4;
	public boolean onGround;

	public WalkerSprite(int posX, int posY, int width, int height, int clipWidth) {
		super(0, 1, 2, clipWidth, posX, posY, 0, 0, 12, width, height, 0, 1);
		setImages(frames4);
		this.posX = posX;
		this.posY = posY;
		// The parity of the tick count picks the starting side. Direction 3 walks right and
		// direction 1 walks left.
		if(GameCanvas.tickCount % 2 == 0) {
			direction = 3; 
			super.velX = 2;
		} else {
			direction = 1;
			super.velX = -2;
		}
		super.state = 0;
		frameTimer = 0;
		// While firstMove is set, this drops the sprite onto the ground below its spawn point.
		moveTo(this.posX, this.posY);
		for( int i = 0; i < 10; i++)
		{
			super.hitOffsetX[i] = 0;
			super.hitOffsetY[i] = 0;

			super.hitWidth[i] = super.width;
			super.hitHeight[i] = super.height;
		}
	}

	public final void paint(Graphics g) {
		if(!super.hidden && !firstMove)
		{
			g.setClip(0, 0, 128, 128);
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(frames4[super.frame], super.worldLeft, worldTop, 20);
		}
	}

	public static void loadFrames() throws IOException {
		// The frames are shared by all walkers and built only once.
		if(frames4 == null) 
			frames4 = new Image[10];
		int i;
		GameCanvas.imageBuffer = ImageLoader.load("/Ewalk001.d");
		if(frames4[0] == null)
		{
			for(i = 0; i < 10; i++)
			{
				if(i < 5)
					frames4[i] = ImageLoader.load(15, 26, 256, GameCanvas.imageBuffer, GameCanvas.imagePalette, 0, 0, i, 0);
				else
					frames4[i] = ImageLoader.load(15, 26, 256, GameCanvas.imageBuffer, GameCanvas.imagePalette, 0, 4, i - 5, 0);
			}

		}
		GameCanvas.imageBuffer = null;
	}

	private void moveTo(int x, int y) {
		int worldLeft_cache;
		int worldTop_cache;
		worldLeft_cache = 0;
		worldTop_cache = worldTop;
		if(firstMove) {
			// on the first move, drop the sprite until it stands on a solid tile
			byte tile = GameCanvas.level.tileAt(x + width / 2, y + height / 2 + height + height - 10, width, 1);
			onGround = false;
			int length;
			if(GameCanvas.gameMode != 2)
				length = GameCanvas.level.solidTiles.length;
			else
				length = GameCanvas.level.solidTiles.length - 2;
			for(int i = 0; i < length; i++) {
				if(tile == GameCanvas.level.solidTiles[i]) {
					onGround = true;
				}
			}
			while(!onGround && firstMove) {
				// A sprite that falls past y 200 gets health 0, and update() removes it on the
				// next tick.
				if(++y > 200) {
					health = 0;
					break;
				}
				tile = GameCanvas.level.tileAt(x + width / 2, y + height / 2 + height + height - 10, width, 1);
				for(int i = 0; i < length; i++)
					if(tile == GameCanvas.level.solidTiles[i]) {
						onGround = true;
						break;
					}
			}
			firstMove = false;
		} else
		if(((Sprite)GameCanvas.player).worldTop == 58) {
			if(y >= GameCanvas.player.posY) 
				worldTop_cache = ((Sprite)GameCanvas.player).worldTop + (y - GameCanvas.player.posY);
			else
			if(GameCanvas.player.posY > y) 
				worldTop_cache = ((Sprite)GameCanvas.player).worldTop - (GameCanvas.player.posY - y);
		} else 
		if(y >= GameCanvas.player.posY) 
			worldTop_cache = ((Sprite)GameCanvas.player).worldTop + (y - GameCanvas.player.posY);
		else 	
			worldTop_cache = ((Sprite)GameCanvas.player).worldTop - (GameCanvas.player.posY - y);
		if(x >= GameCanvas.player.posX) 
			worldLeft_cache = ((Sprite)GameCanvas.player).worldLeft + (x - GameCanvas.player.posX);
		else 
			worldLeft_cache = ((Sprite)GameCanvas.player).worldLeft - (GameCanvas.player.posX - x);
		onGround = false;
		byte tile = GameCanvas.level.tileAt(x + width / 2, y + height / 2 + height + height - 10, width, 1);
		for(int i = 0; i < GameCanvas.level.solidTiles.length; i++)
			if(tile == GameCanvas.level.solidTiles[i]) {
				onGround = true;
				break;
			}

		// turn around at the edge of a platform
		if(!onGround) 
		{
			// This only reverses velX for the next tick. The current step is still applied below.
			super.velX = -super.velX;
			if(direction == 1) 
				direction = 3;
			else 
				direction = 1; 
		}
		this.posX = x;
		this.posY = y;
		super.worldLeft = worldLeft_cache;
		this.worldTop = worldTop_cache;
	}
	
	/**
	 * Returns 1 when the sprite should be removed and 0 otherwise.
	 */
	public final int update() {
		if(health <= 0) {

			// && binds tighter than ||, so this means mode 0, or mode 4 during a special stage.
			if(GameCanvas.gameMode == 0 || GameCanvas.gameMode == 4 && GameCanvas.specialStage) GameCanvas.enemiesLeft--;
			GameCanvas.score += 100;

			return 1;
		}
		// While the bomb is armed, the walker is removed without scoring.
		if((GameCanvas.gameMode == 0 || GameCanvas.gameMode == 4 && GameCanvas.specialStage) && GameCanvas.bomb.armed)
			return 1;
		if((GameCanvas.gameMode == 0 || GameCanvas.gameMode == 4 && GameCanvas.specialStage) && GameCanvas.freezeEnemies && super.state == 0)
		{
			super.velX = 0;
			super.state = 1;
		}
		if((GameCanvas.attackTimer > 0 && super.state == 0) && Math.abs(((Sprite)GameCanvas.player).worldTop - worldTop) < 5 ) {
			if(GameCanvas.playerFacing == 93) {
				if(((Sprite)GameCanvas.player).worldLeft - super.worldLeft < 15 + width) 
					super.state = 1;
			} else 
			if(super.worldLeft - ((Sprite)GameCanvas.player).worldLeft < 15 + ((Sprite)GameCanvas.player).width) 
				super.state = 1;
			// State 1 starts the dying sequence, showing hit frame 4 or 9 for the side it faces.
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
		// After a shot, the walker stands for 25 ticks and then resumes its saved velocity.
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
		if(super.animDelay > 0 && --super.delayCounter <= 0) {
			super.delayCounter = super.animDelay;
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
		// The walker fires only while moving toward the player.
		if(super.worldLeft > ((Sprite)GameCanvas.player).worldLeft && super.velX < 0 || super.worldLeft < ((Sprite)GameCanvas.player).worldLeft && super.velX > 0) {
			int targetY = 0;

			if(shouldFire && super.state == 0 && !GameCanvas.player.immune && posX > 0 && posX + width < clipRight) {
				hitTarget = false;
				reachedTarget = false;
				if(GameCanvas.gameMode == 0 || GameCanvas.gameMode == 4 && GameCanvas.specialStage) {
					// Java's % keeps the sign, so remainders run from -8 to 8. Every value below 5
					// fires, including the negative ones.
					if(Math.abs(((Sprite)GameCanvas.player).worldLeft - super.worldLeft) < 80 && GameCanvas.random.nextInt() % 9 < 5) {

						// If the player is more than 30 px above or below, the bullet also moves
						// vertically at speed 5 and the aiming frame (3 or 8) is shown.
						if(Math.abs(worldTop - ((Sprite)GameCanvas.player).worldTop) > 30)
							reachedTarget = true;
						GameCanvas.bullets.add(new BossBullet(super.velX <= 0 ? posX - 4 : posX + 20, posY + 2, 128, 128, super.velX <= 0 ? 0 - 5 : 5, reachedTarget ? 5 : 0, 4, false, 0, 2));
						hitTarget = true;
					}
				} else if(Math.abs(worldTop - ((Sprite)GameCanvas.player).worldTop) < 5 ) {
					if(GameCanvas.gameMode == 2 && Math.abs(((Sprite)GameCanvas.player).worldLeft - super.worldLeft) < 80) {
						GameCanvas.playerHit = true;
						GameCanvas.hitTimer = 60;
						// The score is never allowed to go below zero.
						if(GameCanvas.score > 100) 
							GameCanvas.score -= 100;
						else 
							GameCanvas.score = 0;
					}

					GameCanvas.bullets.add(new BossBullet(super.velX <= 0 ? posX - 4 : posX + 20, posY + 2, 128, 128, super.velX <= 0 ? 0 - 5 : 5, targetY, 4, false, 0, 2));

					hitTarget = true;
				}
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
		if(!GameCanvas.specialStage && (GameCanvas.playerFacing == 93 ? GameCanvas.player.posX - (i + width) < 20 && GameCanvas.player.posX - i > 0 : i - GameCanvas.player.posX < 35 && i - GameCanvas.player.posX > 0) && Math.abs(this.posY - GameCanvas.player.posY) < 10)
			GameCanvas.enemyNear = true;
		moveTo(i, j);
		return 0;
	}
	
}
