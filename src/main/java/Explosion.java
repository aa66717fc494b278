import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A burst at a map position. It plays the frames of its strip once, kept on screen relative to
 * the hero as Bomb and BossBullet place themselves, and then update returns 1.
 */
public final class Explosion extends Sprite {
    public static Image sheet;

    public Explosion(int x, int y, int clipRight, int clipBottom, int frameCount) {
        super(0, 1, 2, frameCount, x, y, 0, 0, 2, clipRight, clipBottom, 0, 2);
        this.setImage(sheet);
        this.spawnX = x;
        this.spawnY = y;
        this.alignToPlayer();
    }

    public static void loadImages() throws IOException {
        if (sheet == null) sheet = Image.createImage("/Explosion.png");
    }

    private void alignToPlayer() {
        this.worldLeft = GameScreen.player.worldLeft + (this.spawnX - GameScreen.player.posX);
        this.worldTop = GameScreen.player.worldTop + (this.spawnY - GameScreen.player.posY);
    }

    public final int update() {
        if (--this.delayCounter <= 0) {
            this.delayCounter = this.animDelay;
            if (++this.frame >= this.frameCount) return 1;
        }
        this.alignToPlayer();
        return 0;
    }
}
