/*
 * Projectiles whose kind picks the image, size and, on boss levels, a scripted flight path.
 * Positions are kept in map coordinates and turned into screen coordinates relative to
 * GameScreen.player on construction and on every update. The static image table must be filled by
 * loadImages before any instance is built. update reads GameScreen.level, GameScreen.boss and
 * frameCounter to retarget bullets, and returns 1 when a bullet should be dropped.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossBullet extends Sprite {
    public static Image[] images;
    public int mapX, mapY, imageIndex, kind, tick, targetX, targetY, drawX;

    public BossBullet() {
    }

    public BossBullet(int x, int y, int clipRight, int clipBottom, int startVelX, int startVelY, int frameCount, boolean fromPlayer, int kind, int drawMode) {
        // The base delay of 2 becomes animDelay and delayCounter, so animated kinds advance every
        // second update; movementType 3 means removal on leaving the clip area on any side.
        super(0, 1, 2, frameCount, x, y, startVelX, startVelY, 4, clipRight, clipBottom, 3, 2);
        this.fromPlayer = fromPlayer;
        this.kind = kind;
        this.drawMode = drawMode;
        this.mapX = x;
        this.mapY = y;
        this.setImages(images);
        this.alignToPlayer(this.mapX, this.mapY);
        // Kinds 2 and 3 keep the width and height that setImages took from images[0]; kind 3 and
        // kinds above 10 also keep frame 0.
        if (this.kind == 0) {
            this.imageIndex = 0;
            this.frame = GameScreen.level == 1 ? 2 : 0;
            this.width = 7;
            this.height = 7;
        } else if (this.kind == 1) {
            this.imageIndex = 0;
            this.frame = 1;
            this.width = 7;
            this.height = 7;
        } else if (this.kind == 2) {
            this.frame = 5;
        } else if (this.kind >= 4 && this.kind <= 7) {
            this.imageIndex = 1;
            this.frame = 0;
            this.width = 12;
            this.height = 12;
            this.movementType = 0;
        } else if (this.kind >= 8 && this.kind <= 10) {
            this.imageIndex = 2;
            this.frame = 0;
            this.width = 10;
            this.height = 10;
            this.movementType = 0;
        }

        this.tick = 0;

        // Hitboxes are per frame: each of the first nine frames first gets a box covering the
        // width and height chosen above, then frames 0, 1 and 5 to 8 get tighter boxes.
        for (int i = 0; i < 9; ++i) {
            this.hitOffsetX[i] = 0;
            this.hitOffsetY[i] = 0;
            this.hitWidth[i] = this.width;
            this.hitHeight[i] = this.height;
        }

        this.hitOffsetY[0] = 3;
        this.hitWidth[0] = 9;
        this.hitHeight[0] = 5;
        this.hitOffsetX[1] = 2;
        this.hitOffsetY[1] = 2;
        this.hitWidth[1] = 8;
        this.hitHeight[1] = 8;

        for (int i = 5; i < 9; i++) {
            this.hitOffsetX[i] = 1;
            this.hitOffsetY[i] = 1;
            this.hitWidth[i] = 7;
            this.hitHeight[i] = 7;
        }

    }

    public static void loadImages() throws IOException {
        // Loading runs only while images[0] is null, so later calls reuse all nine images.
        if (images == null) images = new Image[9];
        if (images[0] == null) {
            images[0] = Image.createImage("/Bullet.png");
            images[1] = Image.createImage("/BossBullet1.png");
            // GameScreen.mapData serves as a scratch buffer for each data file and is set back to
            // null after use; GameScreen.tileset must already be loaded.
            GameScreen.mapData = ImageLoader.loadBytes("/Bossattack02.d");
            images[2] = ImageLoader.createImage(10, 10, 256, GameScreen.mapData, GameScreen.tileset, 0, 0, 0, 0);
            images[3] = ImageLoader.createImage(10, 10, 256, GameScreen.mapData, GameScreen.tileset, 0, 4, 0, 0);
            images[4] = ImageLoader.createImage(10, 10, 256, GameScreen.mapData, GameScreen.tileset, 0, 1, 0, 0);
            GameScreen.mapData = null;
            GameScreen.mapData = ImageLoader.loadBytes("/Bossattack03.d");

            // Images 5 to 8 take the arguments 4, 3, 2 and 1 in turn; kind 2 cycles its frame
            // through these four.
            for (int i = 0; i < 4; ++i) {
                images[i + 5] = ImageLoader.createImage(7, 7, 256, GameScreen.mapData, GameScreen.tileset, 0, 4 - i, 0, 0);
            }

            GameScreen.mapData = null;
        }
    }

    public final void paint(Graphics g) {
        if (!super.hidden) {
            // Mode 1 draws a whole image chosen by frame within the clip area; the other modes
            // clip to the bullet's own box.
            if (super.drawMode == 1) {
                g.setClip(0, 0, super.clipRight, super.clipBottom);
                g.drawImage(images[super.frame], super.worldLeft, super.worldTop, 20);
            } else if (super.frameCount == 1) {
                g.setClip(super.worldLeft, super.worldTop, super.width, super.height);
                g.drawImage(images[super.frame], super.worldLeft, super.worldTop, 20);
            } else if (super.worldLeft < 128 && super.worldTop < 128) {
                // Shifting left by frame times width puts that frame's cell under the clip: frame
                // 2, width 12 and worldLeft 50 draw from 26, so strip pixels 24 to 35 show.
                this.drawX = super.worldLeft - super.frame * super.width;
                g.setClip(super.worldLeft, super.worldTop, super.width, super.height);
                g.drawImage(images[this.imageIndex], this.drawX, super.worldTop, 20);
            }
        }
    }

    // Converts map coordinates to screen coordinates relative to the player.
    private void alignToPlayer(int x, int y) {
        int screenX = 0;
        int screenY = 0;
        if (y >= GameScreen.player.posY) screenY = GameScreen.player.worldTop + (y - GameScreen.player.posY);
        else screenY = GameScreen.player.worldTop - (GameScreen.player.posY - y);
        if (x >= GameScreen.player.posX) screenX = GameScreen.player.worldLeft + (x - GameScreen.player.posX);
        else screenX = GameScreen.player.worldLeft - (GameScreen.player.posX - x);
        this.mapX = x;
        this.mapY = y;
        this.worldLeft = screenX;
        this.worldTop = screenY;
    }

    public final int update() {
        if (this.health <= 0) return 1;
        else if (GameScreen.frameCounter > 7950) return 1;
        else {
            // The next position uses the velocity from before this update, so any velocity set
            // below first moves the bullet on the following update.
            int nextX = this.mapX + velX;
            int nextY = this.mapY + velY;
            // tick counts updates since construction and wraps to 0 after 5000; the level 1, 2 and
            // 3 scripts key off its early values.
            if (++this.tick > 5000) this.tick = 0;
            if (this.kind >= 4 && this.kind <= 10) {
                // Kinds 4 to 7 loop frame 0, 1, 2 within one strip; kinds 8 to 10 instead loop
                // imageIndex over images 2, 3 and 4.
                if (this.animDelay > 0 && --this.delayCounter <= 0) {
                    this.delayCounter = this.animDelay;
                    if (this.kind <= 7) {
                        if (++this.frame > 2) this.frame = 0;
                    } else if (++this.imageIndex > 4) this.imageIndex = 2;
                }

                if (GameScreen.level == 5) {
                    // While the boss is open, phase 60 drops the bullet, phases 30 and 32 launch
                    // kinds 4 to 7 upward in pairs, phase 35 stops them and records the player's
                    // map position, and phase 38 steers toward it.
                    if (GameScreen.boss.isOpen) {
                        if (GameScreen.boss.phase == 60) return 1;
                        if (GameScreen.boss.phase == 30) {
                            if (this.kind == 4) {
                                this.velX = -13;
                                this.velY = -10;
                            } else if (this.kind == 5) {
                                this.velX = 13;
                                this.velY = -10;
                            }
                        } else if (GameScreen.boss.phase == 32) {
                            if (this.kind == 6) {
                                this.velX = -12;
                                this.velY = -17;
                            } else if (this.kind == 7) {
                                this.velX = 12;
                                this.velY = -17;
                            }
                        } else if (GameScreen.boss.phase == 35) {
                            this.velX = 0;
                            this.velY = 0;
                            this.targetX = GameScreen.player.posX;
                            this.targetY = GameScreen.player.posY;
                        } else if (GameScreen.boss.phase == 38) {
                            // One sixth of the remaining gap, truncated: target 100 and nextX 40
                            // give velX 10, while any gap under 6 gives 0.
                            this.velX = (this.targetX - nextX) / 6;
                            this.velY = (this.targetY - nextY) / 6;
                        }
                    } else if (GameScreen.boss.attacking) {
                        if (GameScreen.boss.phase == 60) return 1;

                        // Phase 32 spreads three shots downward: kind 8 to the left, kind 9
                        // straight down, and any other kind to the right.
                        if (GameScreen.boss.phase == 32) {
                            if (this.kind == 8) {
                                this.velX = -6;
                                this.velY = 8;
                            } else if (this.kind == 9) {
                                this.velX = 0;
                                this.velY = 8;
                            } else {
                                this.velX = 6;
                                this.velY = 8;
                            }
                        }
                    }
                } else if (GameScreen.level == 3 || GameScreen.level == 1) {
                    // Tick 15 freezes the bullet and records the player's position, it hangs still
                    // through tick 24, and tick 25 aims it with a ninth of the gap, so 90 pixels
                    // away gives 10 per update.
                    if (this.tick == 15) {
                        this.velX = 0;
                        this.velY = 0;
                        this.targetX = GameScreen.player.posX;
                        this.targetY = GameScreen.player.posY;
                    } else if (this.tick == 25) {
                        this.velX = (this.targetX - nextX) / 9;
                        this.velY = (this.targetY - nextY) / 9;
                    }
                }
            } else if (this.kind == 2) {
                if (this.animDelay > 0 && --this.delayCounter <= 0) {
                    this.delayCounter = this.animDelay;
                    if (++this.frame > 8) this.frame = 5;
                }

                if (GameScreen.level == 2) {
                    // tick is already incremented, so updates with tick 1 to 4 drop the bullet 2
                    // extra pixels each, 8 in all; the velX of -5 set at tick 5 first moves it on
                    // the next update.
                    if (this.tick <= 4) {
                        nextY += 2;
                    } else if (this.tick == 5) {
                        this.velX = -5;
                    }
                }
            }

            this.alignToPlayer(nextX, nextY);
            // Type 3 drops the bullet once its box is wholly outside the clip rectangle; kinds 4
            // to 10 use type 0, which drops only below clipBottom, so leaving through the top or
            // sides keeps them in the list.
            if (super.movementType == 3) {
                if (super.worldLeft + super.width < super.clipLeft || super.worldLeft > super.clipRight || super.worldTop + super.height < super.clipTop || super.worldTop > super.clipBottom) {
                    return 1;
                }
            } else if (super.movementType == 0 && super.worldTop > super.clipBottom) {
                return 1;
            }

            return 0;
        }
    }
}
