/*
 * Base sprite holding screen position, velocity, clip bounds, animation state and per-frame
 * hitboxes for the game's moving objects. Subclasses override update, whose result with bit 1 set
 * makes the sprite manager drop the sprite, and usually paint. collidesWith compares each sprite's
 * hitbox at its current frame, so frame also indexes the 24-entry hitbox arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public int worldLeft;
    public int worldTop;
    public int width;
    public int height;
    public int layer;
    public int velX;
    public int velY;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public int movementType;
    public boolean fromPlayer;
    public boolean immune;
    public boolean hidden;
    public boolean stationary;
    public int health;
    public int drawMode;
    public int state;
    public Image[] frames;
    public Image image;
    public int frame;
    public int frameCount;
    public int animDelay;
    public int delayCounter;
    public int spawnX;
    public int spawnY;
    public int invulnerable;
    public int phase;
    public int offsetX;
    public int offsetY;
    public int hitTimer;
    /**
     * Indexed by frame, so a frame of 24 or more makes collision checks throw.
     */
    public int[] hitOffsetX = new int[24];
    public int[] hitOffsetY = new int[24];
    public int[] hitWidth = new int[24];
    public int[] hitHeight = new int[24];

    public Sprite() {
        this.hidden = false;
        this.stationary = false;
        this.health = 1;
        this.state = 0;
    }

    /**
     * delay seeds both animDelay and delayCounter; reserved is not stored, and the clip rectangle
     * starts at 0,0.
     */
    public Sprite(int frame, int reserved, int delay, int frameCount, int x, int y, int velX, int velY, int layer, int clipRight, int clipBottom, int movementType, int drawMode) {
        this.hidden = false;
        this.stationary = false;
        this.health = 1;
        this.state = 0;
        this.worldLeft = x;
        this.worldTop = y;
        this.velX = velX;
        this.velY = velY;
        this.frame = frame;
        this.frameCount = frameCount;
        this.delayCounter = delay;
        this.animDelay = delay;
        this.layer = layer;
        this.clipLeft = 0;
        this.clipTop = 0;
        this.clipRight = clipRight;
        this.clipBottom = clipBottom;
        this.movementType = movementType;
        this.health = 1;
        this.drawMode = drawMode;
    }

    public final void setImages(Image[] images) {
        this.frames = images;
        // Width and height come from the first image, so all frames are treated as one size; an
        // empty array throws.
        this.width = images[0].getWidth();
        this.height = images[0].getHeight();
    }

    public final void setImage(Image strip) {
        this.image = strip;
        // Cell width is the strip width divided by frameCount, so a 48 pixel strip with 4 frames
        // gives 12; a frameCount of 0 throws.
        this.width = strip.getWidth() / this.frameCount;
        this.height = strip.getHeight();
    }

    public int update() {
        return 0;
    }

    public void paint(Graphics g) {
        if (!this.hidden) {
            // drawMode 1 draws from the frames array; the other paths draw the single strip held
            // in image.
            if (this.drawMode == 1) {
                g.setClip(0, 0, this.clipRight, this.clipBottom);
                g.drawImage(this.frames[this.frame], this.worldLeft, this.worldTop, 20);
            } else if (this.frameCount == 1) {
                g.setClip(this.worldLeft, this.worldTop, this.width, this.height);
                g.drawImage(this.image, this.worldLeft, this.worldTop, 20);
            } else {
                g.setClip(this.worldLeft, this.worldTop, this.width, this.height);
                // Shifting the strip left by frame times width, with the clip set to one cell,
                // shows only the current frame.
                g.drawImage(this.image, this.worldLeft - this.frame * this.width, this.worldTop, 20);
            }
        }
    }

    public final boolean collidesWith(Sprite other) {
        // Each side uses the hitbox for its own current frame, and a sprite never collides with
        // itself.
        return other != this && this.overlaps(other.worldLeft + other.hitOffsetX[other.frame], other.worldTop + other.hitOffsetY[other.frame], other.hitWidth[other.frame], other.hitHeight[other.frame]);
    }

    private boolean overlaps(int x, int y, int w, int h) {
        // The comparisons are strict, so boxes that only touch do not overlap: a box ending at x
        // 10 and one starting at 10 give false.
        if (x < this.worldLeft + this.hitOffsetX[this.frame] + this.hitWidth[this.frame] && this.worldLeft + this.hitOffsetX[this.frame] < x + w && y < this.worldTop + this.hitOffsetY[this.frame] + this.hitHeight[this.frame] && this.worldTop + this.hitOffsetY[this.frame] < y + h) {
            return true;
        } else {
            return false;
        }
    }
}
