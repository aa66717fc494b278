/*
 * A timed bomb that counts down from 99, costs a life when it reaches zero, and explodes for score
 * once the player fills its fuse by defusing. Its map position stays in mapX and mapY, and every
 * update recomputes its screen position from GameScreen.player, so that player must exist before a
 * bomb is built. It shares state through GameScreen statics: timeUp and timeUpTicks time the reset
 * after a lost life, and the explosion sets score, levelComplete and frameCounter.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bomb extends Sprite {
    public static Image[] images;
    public int countdown;
    public int fuse;
    public boolean exploded;
    public int mapX;
    public int mapY;

    public Bomb() {
    }

    /**
     * loadImages must have run first, since setImages reads the size of images[0]; the x and y
     * given to the base constructor are then replaced by the screen coordinates from
     * alignToPlayer.
     */
    public Bomb(int x, int y, int clipRight, int clipBottom, int frameCount) {
        super(0, 1, 1, frameCount, x, y, 0, 0, 13, clipRight, clipBottom, 0, 1);
        this.setImages(images);
        this.mapX = x;
        this.mapY = y;
        this.countdown = 99;
        this.fuse = 0;
        this.exploded = false;
        this.alignToPlayer(this.mapX, this.mapY);
    }

    public static void loadImages() throws IOException {
        if (images == null) images = new Image[1];
        if (images[0] == null) images[0] = Image.createImage("/Bigboom.png");
    }

    // Converts map coordinates to screen coordinates relative to the player.
    private void alignToPlayer(int x, int y) {
        int worldY = 0;
        int worldX = 0;
        // Both branches equal worldTop plus (y minus posY): a player at posY 100 drawn at worldTop
        // 60 and a bomb at y 90 give worldY 50.
        if (y >= GameScreen.player.posY) worldY = GameScreen.player.worldTop + (y - GameScreen.player.posY);
        else worldY = GameScreen.player.worldTop - (GameScreen.player.posY - y);
        if (x >= GameScreen.player.posX) worldX = GameScreen.player.worldLeft + (x - GameScreen.player.posX);
        else worldX = GameScreen.player.worldLeft - (GameScreen.player.posX - x);
        this.mapX = x;
        this.mapY = y;
        this.worldLeft = worldX;
        this.worldTop = worldY;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.drawImage(images[0], this.worldLeft, this.worldTop, 20);
        if (!this.exploded) {
            BitmapFont.drawString("" + this.countdown, worldLeft + 33, worldTop + 12, 2, 1);
        }

        g.setColor(0x78, 250, 0x78);
        // The bar reaches 46 pixels over the full fuse: fuse 31 gives 23, and fuse 62 or 63 gives
        // 46.
        g.fillRect(worldLeft + 10, worldTop + 3, fuse * 46 / 62, 2);
        GameScreen.drawScanLines(worldLeft + 10, worldTop + 3, 38, 2, 91);
    }

    public final int update() {
        // A result with bit 1 set makes the sprite list drop this bomb.
        if (this.health <= 0) return 1;
        else {
            // Ticks once every 12 frames. At 0 it costs one life, and setting timeUp stops that
            // from repeating until the reset below.
            if (GameScreen.frameCounter % 12 == 0 && this.countdown > 0) --this.countdown;
            else if (this.countdown == 0 && !GameScreen.timeUp) {
                GameScreen.timeUp = true;
                GameScreen.timeUpTicks = 30;
                --GameScreen.lives;
                GameScreen.player.state = 1;
                GameScreen.player.velX = 0;
                GameScreen.player.velY = 0;
                GameScreen.firing = false;
                GameScreen.explosionBurst = new int[]{this.mapX, this.mapY, 60, 90, 8};
            }

            // timeUpTicks is tested before it decrements, so starting from 30 the reset comes on
            // the 31st update.
            if (GameScreen.timeUp && GameScreen.timeUpTicks-- <= 0) {
                GameScreen.timeUp = false;
                this.countdown = 99;
                this.fuse = 0;
            }

            // Fills one step every 4 frames while player.defusing holds and can reach 63. From 62
            // up, the next update that does not fill it explodes the bomb, and only once.
            if (GameScreen.player.defusing && GameScreen.frameCounter % 4 == 0 && this.fuse <= 62) {
                ++this.fuse;
            } else if (this.fuse >= 62 && !this.exploded) {
                this.exploded = true;
                GameScreen.score += 800;
                if (GameScreen.level == 0) GameScreen.levelComplete = true;
                else GameScreen.levelComplete = false;

                // The update of each boss bullet returns 1 once frameCounter is past 7950, so this
                // clears them after the explosion.
                GameScreen.frameCounter = 7950;
            } else if (!this.exploded && this.fuse > 0 && GameScreen.frameCounter % 12 == 0) {
                --this.fuse;
            }

            // velX and velY stay 0 as constructed, so the map position holds and only the
            // on-screen position follows the player.
            this.alignToPlayer(this.mapX + this.velX, this.mapY + this.velY);
            return 0;
        }
    }
}
