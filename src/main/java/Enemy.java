import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An enemy standing at one of the map's enemy spawns. It settles onto the ground below its spawn
 * point, shows its sheet as a strip of frameCount frames, and fires at the hero's side on the
 * walkers' cadence while he is within their range. The hero's shots pass it by.
 */
public final class Enemy extends Sprite {
    public static Image sheet;
    public int tick;

    /**
     * type goes to movementType, which nothing reads.
     */
    public Enemy(int x, int y, int clipRight, int clipBottom, int frameCount, int type) {
        super(0, 1, 3, frameCount, x, y, 0, 0, 13, clipRight, clipBottom, type, 0);
        this.setImage(sheet);
        // Drops onto the first solid tile below, probing as the hero and the walkers do; with no
        // ground down to y 200 it stops there.
        while (y <= 200 && !this.standsAt(x, y)) {
            y++;
        }
        this.spawnX = x;
        this.spawnY = y;
        this.alignToPlayer();
    }

    public static void loadImages() throws IOException {
        if (sheet == null) sheet = Image.createImage("/Enemy.png");
    }

    private boolean standsAt(int x, int y) {
        byte tile = GameScreen.tileMap.tileAt(x + this.width / 2, y + this.height / 2 + this.height + this.height - 10, this.width, 1);
        for (int i = 0; i < GameScreen.tileMap.solidTiles.length; i++) {
            if (tile == GameScreen.tileMap.solidTiles[i]) return true;
        }
        return false;
    }

    private void alignToPlayer() {
        this.worldLeft = GameScreen.player.worldLeft + (this.spawnX - GameScreen.player.posX);
        this.worldTop = GameScreen.player.worldTop + (this.spawnY - GameScreen.player.posY);
    }

    public final int update() {
        if (this.animDelay > 0 && --this.delayCounter <= 0) {
            this.delayCounter = this.animDelay;
            if (++this.frame >= this.frameCount) this.frame = 0;
        }
        // Every 25 ticks, within 80 pixels, a shot at speed 5 toward the hero's side.
        if (++this.tick % 25 == 0 && Math.abs(GameScreen.player.posX - this.spawnX) < 80) {
            GameScreen.sprites.add(new BossBullet(this.spawnX, this.spawnY + 8, 128, 128, GameScreen.player.posX < this.spawnX ? -5 : 5, 0, 4, false, 1, 2));
        }
        this.alignToPlayer();
        return 0;
    }
}
