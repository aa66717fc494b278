import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy that settles onto the ground and periodically fires bullets.
 */
final public class Monster extends Sprite {

    public static Image[] monsterFrames;

    public boolean needsPlacement = true;

    public boolean onSolidGround;

    public int frameTick;

    public int swayOffset;

    public int bobOffset;

    public int age = 0;

    public Monster() {
    }

    /**
     * Initialize a new Monster object at the specified position.
     *
     * @param x This Monster's initial x position
     * @param y This Monster's initial y position
     * @param clipRight Passed on to the Sprite constructor
     * @param clipBottom Passed on to the Sprite constructor
     * @param frameCount Passed on to the Sprite constructor
     */
    public Monster(int x, int y, int clipRight, int clipBottom, int frameCount) {
        // The monster is snapped to the ground on construction, which uses up the needsPlacement
        // pass.
        super(0, 1, 2, frameCount, x, y, 0, 0, 13, clipRight, clipBottom, 0, 1);
        setImages(monsterFrames);
        spawnX = x;
        spawnY = y;

        snapToGround(this.spawnX, this.spawnY);

        health = 5;
        // This loop runs once, so the monster has a single hit box covering the whole sprite.
        for (int i = 0; i < 1; i++) {
            hitOffsetX[i] = 0;
            hitOffsetY[i] = 0;
            hitWidth[i] = width;
            hitHeight[i] = height;
        }
    }

    public final void paint(Graphics g) {
        if (super.hidden) {
            return;
        }

        g.setClip(0, 0, 128, 128);

        // The three layers are drawn back to front. Frame 0 follows sway and bob and drops 3 extra
        // pixels while swayOffset is not negative. Frame 1 follows bob only.
        g.drawImage(
                monsterFrames[0],
                worldLeft + 12 + swayOffset,
                (worldTop) - 3 + (bobOffset) + (((swayOffset) < 0) ? 0 : 3),
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(
                monsterFrames[2],
                worldLeft,
                (worldTop),
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(
                monsterFrames[1],
                worldLeft + 8,
                (worldTop) - 3 + (bobOffset),
                Graphics.TOP | Graphics.LEFT);
    }

    public static void loadImages() throws IOException {
        if (monsterFrames == null) {
            monsterFrames = new Image[3];
        }

        // mapData is held only while the frames are built and is cleared afterwards. The frames
        // themselves are built only on the first call.
        GameScreen.mapData = ImageLoader.loadBytes("/C003.d");

        if (monsterFrames[0] == null) {
            for (byte i = 0; i < 3; i++) {
                monsterFrames[i] = ImageLoader.createImage(31, 11, 256, GameScreen.mapData, GameScreen.tileset, 0,
                        0, i, 0);
            }
        }

        GameScreen.mapData = null;
    }

    /**
     * On the first call drops the monster until it stands on a solid tile;
     * afterwards converts its position to screen coordinates relative to the player.
     */
    private void snapToGround(int x, int y) {
        // screenY starts as worldTop, so the placement pass keeps the current vertical screen
        // position.
        int screenX, screenY = worldTop;
        if (needsPlacement) {
            {
                byte blockType;
                // The probe point is the horizontal centre at y + height/2 + 4*height - 10. For
                // example, with height 10 the probe is at y + 35.
                blockType = GameScreen.tileMap.tileAt(x + width / 2,
                        y + height / 2 + height * 4 - 10, width, 1);

                onSolidGround = false;

                // On level 2 the last two solid tile types are not checked here
                for (int i = 0; i < (GameScreen.level == 2
                        ? GameScreen.tileMap.solidTiles.length - 2 : GameScreen.tileMap.solidTiles.length); i++) {
                    if (blockType == GameScreen.tileMap.solidTiles[i]) {
                        onSolidGround = true;
                    }
                }

                while ((onSolidGround == false) && needsPlacement) {

                    y++;

                    // If no solid tile is found by y 200, the monster is killed rather than left
                    // falling.
                    if (y > 200) {
                        health = 0;
                        break;
                    }

                    blockType = GameScreen.tileMap.tileAt(x + width / 2,
                            y + height / 2 + height * 4 - 10, width, 1);

                    for (int i = 0; i < GameScreen.tileMap.solidTiles.length; i++) {
                        if (blockType == GameScreen.tileMap.solidTiles[i]) {
                            onSolidGround = true;
                            break;
                        }
                    }
                }

                needsPlacement = false;
            }
        } else {
            // The screen position is the player's screen position plus the world offset. For
            // example, a player at posX 100 and worldLeft 60 puts a monster at x 130 on screen x
            // 90.
            if (y >= GameScreen.player.posY) {
                screenY = GameScreen.player.worldTop + (y - (GameScreen.player.posY));
            } else {
                screenY = GameScreen.player.worldTop - ((GameScreen.player.posY) - y);
            }
        }

        if (x >= GameScreen.player.posX) {
            screenX = GameScreen.player.worldLeft + (x - (GameScreen.player.posX));
        } else {
            screenX = GameScreen.player.worldLeft - ((GameScreen.player.posX) - x);
        }

        spawnX = x;
        spawnY = y;
        worldLeft = screenX;
        worldTop = screenY;
    }

    public final int update() {

        // A dead monster stays for 21 more updates, then adds 150 to the score and returns 1.
        if (health <= 0) {
            if (age > 20) {
                GameScreen.score += 150;
                return 1;
            }
        }

        if (++frameTick > 5000) {
            frameTick = 0;
        }

        if (health <= 0) {
            age++;
        }

        if (animDelay > 0) {
            if (--delayCounter <= 0) {
                delayCounter = animDelay;
            }
        }

        int x = spawnX, y = spawnY;

        x += velX;
        y += velY;

        // Since frameTick resets at 150, this is a 150-tick cycle. Bob moves -5 over ticks 15–19
        // and +5 over ticks 108–112. Sway moves to -10 over ticks 25–34 and back over ticks
        // 96–105.
        if (frameTick >= 15 && frameTick <= 19) {
            bobOffset--;
        } else if (frameTick >= 25 && frameTick <= 34) {
            swayOffset--;
        } else if (frameTick >= 96 && frameTick <= 105) {
            swayOffset++;
        } else if (frameTick >= 108 && frameTick <= 112) {
            bobOffset++;
        } else if (frameTick == 150) {
            frameTick = 0;
        }

        // swayOffset is -10 only between ticks 35 and 95, so a bullet fires at ticks 40, 60 and
        // 80.
        if (frameTick % 20 == 0 && ((swayOffset) == -10)) {
            GameScreen.sprites.add(new BossBullet(x - 10, y - 12, 128, 128, -5, 0, 4, false, 1, 2));
        }

        snapToGround(x, y);

        return 0;
    }
}
