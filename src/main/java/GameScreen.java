/*
 * Runs a small side-scrolling action game on a single 128 × 128 Canvas. A java.util.Timer task
 * fires every 83 ms and does the work for the current integer screen id: it advances gameplay,
 * scrolls menu text, repaints loading animations or exits the app, and paint draws by the same id.
 * Screen changes go through setScreen, which shows a loading animation at once and starts a worker
 * thread that ends in enterScreen, where assets are loaded and the new id is stored. Most game
 * state is static and shared with the sprite, map and sound classes, including level, score,
 * lives, the sprite manager and frameCounter. Counter values above 6999 act as a script for the
 * level-end, bomb-defused and game-over sequences. Key presses and releases go to either the menu
 * handler or the gameplay handler, depending on the screen.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {
    // screen ids: 10=company logo, 11=title, 12=menu, 20=exit, 30/31=loading, 85=ending,
    // 90/93=gameplay, 91/92=online score requests
    public MainMidlet midlet;
    /**
     * Saved progress. It is read when the player picks Continue and written at each level end, on
     * game over and after a score upload. It is created on screen 11, so it is null before the
     * title screen loads.
     */
    public GameProgress progress;
    public Timer timer;
    /**
     * Created in initSound when screen 11 loads. Its ready flag also serves as the player's sound
     * on/off setting, which the options page and the pause menu toggle.
     */
    public static MusicPlayer sound;
    /**
     * Number of help rows shown at once. The tick's scroll limit, the down key and drawHelp's
     * arrow test all use it, so those three stay in step.
     */
    public byte helpRows = 5;
    /**
     * Story lines advanced by one select press on the mission page, in units of 10 px rows.
     */
    public byte scrollStep = 3;
    public byte storyRows = 3;
    /**
     * Shared cursor. It covers the pause menu (0 to 2, wrapped), the continue prompt (0 YES, 1 NO)
     * and the options page, where only 0 exists.
     */
    public byte selectedOption;
    /**
     * 0 means no pause UI, 1 means the pause menu is open, 2 means the plain "Pause" label set by
     * hideNotify. The soft-key handling in handleGameKey branches on it.
     */
    public byte pauseState;
    /**
     * Cursor in the main menu or the continue submenu. handleMenuKey wraps it to the length of
     * whichever list is shown.
     */
    public byte menuIndex;
    public byte speaker;
    /**
     * Main clock, one step per timer tick. It wraps from 6999 back to 49, but only on that exact
     * value, so a counter placed above 7000 keeps rising through the 7950, 8050, 8100 and 10040
     * marks the sequences test.
     */
    public static int frameCounter;
    public static int score;
    public static int pauseSlide;
    public static int scrollOffset;
    /**
     * 94 means facing right and 93 means facing left. Bullet spawn points and velocities in
     * updateFiring depend on it.
     */
    public static int facing;
    /**
     * Current mission. 1 to 5 are maps, and 0 is the bomb room that the 8050 step switches to.
     * Finishing level 0 jumps to level 2 in the 8100 step.
     */
    public static int level;
    /**
     * Graphics object of the paint in progress. The static draw helpers use it, so they may only
     * run inside paint.
     */
    public static Graphics graphics;
    public static Image mainLogo;
    public static Image titleImage;
    public static Image companyLogo;
    public static Image[] arrowImages;
    public static Image[] sceneSprites;
    public static boolean gameOver;
    public static SpriteManager sprites;
    public String[] helpText;
    public String[] mainMenuItems;
    public String[] storyLines;
    public String[] pauseItems;
    public String[] continueItems;
    /**
     * Stops most tick work. It also drives the pause banner on gameplay, where drawGameplay clears
     * it once the banner has slid fully out.
     */
    public boolean paused;
    /**
     * Direction of the pause banner slide: true slides it in, false slides it back out.
     */
    public boolean pauseRequested;
    /**
     * Current screen id, as listed at the top of the class. setScreen sets it to 30 or 31 at once,
     * and only enterScreen stores the target id.
     */
    public int screen;
    public static HeroSprite player;
    public static Boss boss;
    /**
     * Scratch buffer for raw image bytes. Each loader fills it, cuts images from it and sets it
     * back to null.
     */
    public static byte[] mapData;
    public static byte[] mapAttributes;
    /**
     * Palette bytes loaded once on the title screen. They are passed to almost every
     * ImageLoader.createImage call afterwards.
     */
    public static byte[] tileset;
    public int[] mainMenuY;
    public int[] mainMenuX;
    public int[] continueY;
    public int[] continueX;
    /**
     * Runs the menu shutter animation in drawMenuScreen. It counts on transitionTick and swaps
     * subScreen to pendingScreen halfway.
     */
    public static boolean transitioning;
    /**
     * Cleared while a transition or screen load runs, so keyPressed ignores keys. enterScreen and
     * the end of the shutter animation set it again.
     */
    public static boolean inputEnabled = true;
    public static boolean scanVisible = true;
    /**
     * Cleared when the fire key is released. Together with firing, it makes updateFiring shoot.
     */
    public static boolean autoFire;
    public static boolean firing = false;
    public int transitionTick;
    /**
     * Page shown inside menu screen 12: 12 is the main menu, 41 help, 42 about, 50 high scores, 70
     * options and 80 the mission briefing.
     */
    public static byte subScreen;
    public static Random random;
    public byte fireTimer;
    /**
     * Fire speed. updateFiring shoots when fireTimer reaches 6 - fireRate, so the value 3 set at
     * level load gives one bullet every third frame drawn.
     */
    public byte fireRate;
    /**
     * Next entry in tileMap.spawnX. drawGameplay moves it on each time a walker is placed.
     */
    public static int spawnIndex;
    public static int enemyIndex;
    /**
     * Lives left. The 8100 level-end step adds one, a continue resets it to 10, and each remaining
     * life is worth 50 points in the final score.
     */
    public static int lives;
    public static int cooldown;
    public static boolean atHidingSpot;
    /**
     * Set once the main map is cleared, while play is in the room after it (boss or bomb room).
     */
    public static boolean mapCleared;
    /**
     * Cleared at the start of each gameplay tick. If it is set when fire is pressed, the press
     * only sets cooldown and stops firing.
     */
    public static boolean noFire;
    public static boolean nearBomb;
    /**
     * Enemies built from tileMap.enemySpawns, indexed by spawn number. There are 35 slots, so the
     * map may list at most 35.
     */
    public static Enemy[] enemies;
    public static Bomb bomb;
    public static int[] respawnPoints;
    public boolean loaded = false;
    public static int[] explosionBurst = new int[5];
    public static boolean levelComplete = false;
    public static boolean pendingLevelEnd = false;
    public static boolean timeUp = false;
    public static boolean alert;
    /**
     * True while the main menu shows the Continue / New Game pair instead of the seven main items.
     */
    public static boolean continueMode;
    public static boolean continuePrompt;
    /**
     * Pixels per tick added to scrollOffset on the help and about pages. It is +4 or -4 while a
     * key is held and is reset to 0 when the key is released.
     */
    public static int scrollVelocity;
    /**
     * Walkers spawned in the bomb room. The tick's spawn cap of 4 on level 0 and 6 on level 4 is
     * tested against it.
     */
    public static int enemiesSpawned;
    public static int timeUpTicks;
    public static int alertTicks;
    public static int playTime;
    /**
     * Seconds on this level's clock. The tick adds one every 12 ticks, which is 12 × 83 = 996 ms.
     */
    public static int timeSeconds;
    /**
     * Width in pixels of the splash progress fill, 0 to 100. The bar's inner area is 102 px wide.
     */
    public static int loadProgress;
    public static int continues;
    /**
     * Page of the ending text, 1 or 2. Arrow keys pick it, and drawEnding shows the arrow that
     * points to the other page.
     */
    public int endingVariant;
    public String email = "";
    public ServerRequest scoreClient;
    /**
     * Reply table from the score server. [0][0] is "true" on success and [0][1] is the message
     * otherwise; [1][1] holds the rank saved into progress.
     */
    public String[][] highScores;
    public boolean showError = false;
    public String statusMessage = "";
    public int rowCount = 5;
    public static int randomX;
    public static int randomY;
    public static Painter tileMap;
    public Image[] tiles;
    public static DoubleBuffer camera;
    public String levelData;
    public boolean spawnPending;
    public byte[] collisionMap;
    public int bannerY = 0;
    /**
     * Pause banner offset in pixels. It moves 7 px per step over 5 steps, from 0 to 35 and back.
     */
    public int bannerSlide = 0;
    public int menuTop = 22;
    public int animFrame = 0;
    public int blinkCount = 0;
    public int scanX = 35;
    public int scanY = 170;
    /**
     * Shared by the intro, the outro and the menu shutter. As a banner position it starts at -31;
     * as the shutter height it starts from whatever the intro left, usually -1.
     */
    public short barTop = -31;
    public short curtainWidth = 24;
    public short curtainHeight = 80;
    public short curtainX = 0;
    public short sceneX = 0;
    public short titleSlide = 0;
    public short sceneY = 0;
    public short sceneRise = 0;
    public short flashWidth = 0;
    /**
     * 1 while an intro armed by setupIntro is running. transitionReady only reports completion
     * while it is set.
     */
    public short introActive = 0;
    /**
     * Counts paints, not ticks. drawBanners increments it, and updateIntro and updateOutro choose
     * each animation step from its value.
     */
    public short introTick = 0;
    /**
     * Target of the running intro (a screen id) or of the menu shutter (a subScreen id).
     */
    public int pendingScreen;
    /**
     * False while updateIntro should animate. It is set false in setupIntro and starts out true.
     */
    public boolean introOver = true;
    public String[] parsedFields;
    public String[][] parsedSave;
    /**
     * The horizontal walking speed, px per tick.
     */
    public static int walkSpeed = 4;

    /**
     * Starts the 83 ms game tick, then creates the random source, the 35-slot enemy table, the
     * arrow and tile arrays and the score client.
     */
    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        if (this.timer == null) {
            this.timer = new Timer();
            // game tick, every 83 ms
            this.timer.schedule(new TimerTask(){

                // One tick. The order is: leave the logo screen, advance the unpaused screen's
                // logic, clear leftover explosion bursts off gameplay, then finish any armed
                // intro.
                public final void run() {
                    // Only reached while screen is still 10. setScreen switches screen to 31 right
                    // away, so the title load is requested once.
                    if (GameScreen.this.screen == 10) {
                        GameScreen.this.loaded = false;
                        GameScreen.this.setScreen(11);
                    }
                    // While paused, only gameplay screen 90 keeps counting and repainting, further
                    // down, so the pause banner can animate.
                    if (!GameScreen.this.paused) {
                        GameScreen.frameCounter++;
                        if (GameScreen.frameCounter == 6999) {
                            GameScreen.frameCounter = 49;
                        }
                        // Requests a collection every 100 ticks, about every 8.3 s.
                        if (GameScreen.frameCounter % 100 == 0) {
                            System.gc();
                        }
                        // Both 90 and 93 run the game logic. The tile map updates before the
                        // scripted frameCounter checks below.
                        if (GameScreen.this.screen == 90 || GameScreen.this.screen == 93) {
                            GameScreen.tileMap.update(false);
                            // Level-end step. It runs only when the counter hits exactly 8100 with
                            // levelComplete set, and it clears levelComplete so it runs once.
                            if (GameScreen.frameCounter == 8100 && GameScreen.levelComplete) {
                                GameScreen.levelComplete = false;
                                // These values equal the state updateIntro reaches at the end of
                                // its run. For example, barTop goes -31 + 3 × 12 - 2 × 3 = -1, and
                                // flashWidth and titleSlide each reach 70. The menu therefore
                                // opens with its banners already in place.
                                GameScreen.this.flashWidth = 70;
                                GameScreen.this.barTop = -1;
                                GameScreen.this.curtainWidth = 35;
                                GameScreen.this.curtainX = 0;
                                GameScreen.this.curtainHeight = 110;
                                GameScreen.this.sceneX = 0;
                                GameScreen.this.titleSlide = 70;
                                GameScreen.this.sceneY = 0;
                                GameScreen.this.sceneRise = 0;
                                // Levels 1 to 4 go on to a briefing. Reaching here with level 5
                                // finishes the game.
                                if (GameScreen.level < 5) {
                                    if (GameScreen.level != 4 || !GameScreen.mapCleared) {
                                        // Finishing the bomb room (level 0) sets the bomb's health
                                        // to 0 and goes on to level 2. Other levels advance by
                                        // one.
                                        if (GameScreen.level == 0) {
                                            GameScreen.bomb.health = 0;
                                            GameScreen.level = 2;
                                        } else {
                                            GameScreen.level++;
                                        }
                                        // Resets the story scroll, loads the next briefing and
                                        // shows it as subScreen 80. It also restarts the counter
                                        // and awards one extra life.
                                        GameScreen.scrollOffset = 0;
                                        GameScreen.this.loadStory();
                                        GameScreen.subScreen = 80;
                                        GameScreen.frameCounter = 7;
                                        GameScreen.lives++;
                                        // playTime is the total play time in seconds: the saved
                                        // total plus this level's clock.
                                        GameScreen.playTime = GameScreen.this.progress.time + GameScreen.timeSeconds;
                                        // Stores the reached level, lives, score, total time and
                                        // continues, so Continue in the main menu resumes at the
                                        // new level.
                                        GameScreen.this.progress.save(GameScreen.this.progress.scores[1], GameScreen.level, GameScreen.lives, GameScreen.score, GameScreen.playTime, GameScreen.continues, GameScreen.this.progress.rank, GameScreen.this.progress.scoreTable);
                                        // Opens the menu screen, which shows the briefing on
                                        // subScreen 80. Pressing select at its end starts screen
                                        // 90.
                                        GameScreen.this.setScreen(12);
                                    }
                                } else {
                                    GameScreen.playTime = GameScreen.this.progress.time + GameScreen.timeSeconds;
                                    // Final score. Example: score 5000, 3 lives, level 5, playTime
                                    // 900 s, 2 continues gives 5000 + 150 + (1200 - 900) + 2000 =
                                    // 7450. Slow play makes the middle term negative, hence the
                                    // clamp at 0.
                                    GameScreen.score = GameScreen.score + GameScreen.lives * 50 + (GameScreen.level * 240 - GameScreen.playTime) + GameScreen.continues * 1000;
                                    if (GameScreen.score < 0) {
                                        GameScreen.score = 0;
                                    }
                                    // The first argument carries the run's score. The level value
                                    // -1 marks that no game can be continued, which handleMenuKey
                                    // checks before offering Continue.
                                    GameScreen.this.progress.save(GameScreen.score, -1, 0, 0, 0, 0, 0, GameScreen.this.progress.scoreTable);
                                    // The ending starts on page 1 of its two text pages.
                                    GameScreen.this.endingVariant = 1;
                                    GameScreen.this.setScreen(85);
                                }
                            } else if (GameScreen.frameCounter == 8050 && !GameScreen.levelComplete) {
                                if (GameScreen.level == 4 && GameScreen.mapCleared) {
                                    GameScreen.bomb.health = 0;
                                    GameScreen.level = 5;
                                    GameScreen.mapCleared = false;
                                    GameScreen.frameCounter = 7;
                                    // mapCleared was just reset, so enterScreen(90) runs the
                                    // full loadLevelAssets for level 5.
                                    GameScreen.this.setScreen(90);
                                } else {
                                    // Level 0 selects the bomb room layout in resumeLevel. The
                                    // switch itself is deferred to the pendingLevelEnd check later
                                    // in this tick.
                                    GameScreen.level = 0;
                                    GameScreen.pendingLevelEnd = true;
                                }
                            }
                            // Counts down to 0, one step per tick. The fire key sets it to 2 when
                            // noFire blocks a shot.
                            if (GameScreen.cooldown > 0) {
                                GameScreen.cooldown--;
                            }
                            // Cleared before sprites.updateAll runs later in this tick, so the
                            // flag only holds what was set during the previous update.
                            GameScreen.noFire = false;
                            // Walkers spawn in the bomb room (level 0, or level 4 after its map)
                            // every 60 ticks, about 5 s. They only spawn in the first 150 of every
                            // 350 ticks, capped at 4 on level 0 and 6 on level 4. Example: ticks
                            // 60 and 120 qualify, 180 does not, and 360 qualifies again (360 % 350
                            // = 10). Each appears at x 0 or 140 and y 20 or 100.
                            if ((GameScreen.level == 0 || GameScreen.level == 4 && GameScreen.mapCleared) && GameScreen.frameCounter % 60 == 0 && GameScreen.frameCounter % 350 < 150 && (GameScreen.level == 0 && GameScreen.enemiesSpawned < 4 || GameScreen.level == 4 && GameScreen.enemiesSpawned < 6)) {
                                GameScreen.sprites.add(new WalkerSprite(Math.abs(GameScreen.random.nextInt() % 2) == 0 ? 0 : 140, Math.abs(GameScreen.random.nextInt() % 2) == 0 ? 20 : 100, 160, 160, 18));
                                GameScreen.enemiesSpawned++;
                            }
                            // The pre-decrement lowers alertTicks on each tick while alert is set.
                            // The alert clears at 0 or below, so a value of 10 lasts 10 ticks.
                            if (GameScreen.alert && --GameScreen.alertTicks <= 0) {
                                GameScreen.alert = false;
                            }
                            // explosionBurst holds {x, y, width, height, count}. Every 5 ticks one
                            // Explosion lands on a random cell of a 5 × 5 grid over that box. With
                            // width 40 the x offsets are 0, 8, 16, 24 or 32. The '> 1' test stops
                            // while one is still left in the count.
                            if (GameScreen.frameCounter % 5 == 0 && GameScreen.explosionBurst[4] > 1) {
                                GameScreen.randomX = Math.abs(GameScreen.random.nextInt() % 5);
                                GameScreen.randomY = Math.abs(GameScreen.random.nextInt() % 5);
                                GameScreen.sprites.add(new Explosion(GameScreen.explosionBurst[0] + GameScreen.randomX * GameScreen.explosionBurst[2] / 5, GameScreen.explosionBurst[1] + GameScreen.randomY * GameScreen.explosionBurst[3] / 5, GameScreen.explosionBurst[2], GameScreen.explosionBurst[3], 3));
                                GameScreen.explosionBurst[4]--;
                            }
                            // Deferred from the 8050 step. mapCleared true makes enterScreen(90)
                            // call resumeLevel rather than reloading a main map.
                            if (GameScreen.pendingLevelEnd) {
                                GameScreen.pendingLevelEnd = false;
                                GameScreen.mapCleared = true;
                                GameScreen.frameCounter = 7;
                                GameScreen.this.setScreen(90);
                            }
                            // Game over waits for the counter to reach 10040. Then it either asks
                            // to continue or ends the run.
                            if (GameScreen.gameOver) {
                                if (GameScreen.frameCounter >= 10040) {
                                    // With continues left, the continue prompt appears and the
                                    // soft-key commands are removed. handleGameKey then takes the
                                    // YES/NO choice.
                                    if (GameScreen.continues > 0) {
                                        GameScreen.continuePrompt = true;
                                        GameScreen.this.clearCommands();
                                    } else {
                                        // Same final score as the ending, but without the continue
                                        // bonus. Example: score 3000, 0 lives, level 2 and 700 s
                                        // give 3000 + 0 + (480 - 700) = 2780.
                                        GameScreen.playTime = GameScreen.this.progress.time + GameScreen.timeSeconds;
                                        GameScreen.score = GameScreen.score + GameScreen.lives * 50 + (GameScreen.level * 240 - GameScreen.playTime);
                                        if (GameScreen.score < 0) {
                                            GameScreen.score = 0;
                                        }
                                        GameScreen.this.progress.save(GameScreen.score, -1, 0, 0, 0, 0, 0, GameScreen.this.progress.scoreTable);
                                        GameScreen.gameOver = false;
                                        // After game over the menu opens on the high-score page,
                                        // with the banner fields already set to their end-of-intro
                                        // values.
                                        GameScreen.subScreen = 50;
                                        GameScreen.levelComplete = false;
                                        GameScreen.this.flashWidth = 70;
                                        GameScreen.this.barTop = -1;
                                        GameScreen.this.curtainWidth = 35;
                                        GameScreen.this.curtainX = 0;
                                        GameScreen.this.curtainHeight = 110;
                                        GameScreen.this.sceneX = 0;
                                        GameScreen.this.titleSlide = 70;
                                        GameScreen.this.sceneY = 0;
                                        GameScreen.this.sceneRise = 0;
                                        GameScreen.this.setScreen(12);
                                    }
                                }
                            }
                            // Level time only runs in the normal counter range, so the clock stops
                            // during the scripted sequences above 6999.
                            if (!GameScreen.this.paused && GameScreen.frameCounter <= 6999 && GameScreen.frameCounter % 12 == 0) {
                                GameScreen.timeSeconds++;
                            }
                            // Sprites update after the spawn and script steps, then a repaint
                            // draws the result.
                            GameScreen.sprites.updateAll();
                            GameScreen.this.repaint();
                        } else if (GameScreen.this.screen == 11 || GameScreen.this.screen == 12 || GameScreen.this.screen == 50 || GameScreen.this.screen == 70) {
                            // Scrolls only inside the text. Down stops when helpRows -
                            // scrollOffset / 10 reaches the line count; with 5 rows and 37 help
                            // lines that is at offset -320, and up stops at 0. The 4 px steps can
                            // overshoot a row boundary slightly.
                            if ((GameScreen.subScreen == 41 || GameScreen.subScreen == 42) && (GameScreen.scrollVelocity < 0 && GameScreen.this.helpRows - GameScreen.scrollOffset / 10 < GameScreen.this.helpText.length || GameScreen.scrollVelocity > 0 && GameScreen.scrollOffset < 0)) {
                                GameScreen.scrollOffset += GameScreen.scrollVelocity;
                            }
                            GameScreen.this.repaint();
                        } else if (GameScreen.this.screen == 31 || GameScreen.this.screen == 30) {
                            GameScreen.this.repaint();
                        } else if (GameScreen.this.screen == 20) {
                            try {
                                Thread.sleep(2000L);
                            }
                            catch (Exception e) {}
                            GameScreen.this.midlet.destroyApp(false);
                            GameScreen.this.midlet.notifyDestroyed();
                        }
                        // A burst left over when leaving gameplay is dropped, so it does not
                        // resume on the next map.
                        if (GameScreen.this.screen != 90 && GameScreen.explosionBurst[4] > 0) {
                            GameScreen.explosionBurst[4] = 0;
                        }
                    } else if (GameScreen.this.screen == 90) {
                        GameScreen.frameCounter++;
                        if (GameScreen.frameCounter == 6999) {
                            GameScreen.frameCounter = 49;
                        }
                        GameScreen.this.repaint();
                    }
                    // Completes an intro armed by setupIntro: once introTick reaches 15,
                    // the target screen is loaded.
                    if (GameScreen.this.transitionReady() == 1) {
                        GameScreen.this.introActive = 0;
                        GameScreen.this.setScreen(GameScreen.this.pendingScreen);
                    }
                }
            }, 0, 83);
        }
        random = new Random();
        enemies = new Enemy[35];
        arrowImages = new Image[2];
        this.tiles = new Image[28];
        this.scoreClient = new ServerRequest(midlet);
        // Rows for the score reply: a status row plus rowCount + 1 rows, 7 in total.
        this.highScores = new String[this.rowCount + 2][2];
        loadProgress = 0;
    }

    /**
     * Draws the current screen into the fixed 128 × 128 area, then the intro banners, then a
     * border that flashes on alert.
     */
    public final void paint(Graphics g) {
        graphics = g;
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
        // Gameplay draws whether or not loaded is set. The other screens need loaded, or the
        // splash with its progress bar is drawn.
        if (this.screen == 90 || this.screen == 93) {
            this.drawGameplay();
        } else if (this.screen != 10 && this.loaded) {
            if (this.screen == 11 && this.loaded || this.screen == 12) {
                this.drawMenuScreen();
            } else if (this.screen == 85) {
                this.drawEnding();
            } else if (this.screen == 92) {
                this.drawStatus();
            } else if (this.screen == 31 || this.screen == 30) {
                this.updateOutro();
            } else if (this.screen == 20) {
                GameScreen.drawCredits();
            }
        } else {
            GameScreen.drawSplash();
        }
        // Intro banners draw over every screen except loading 31, gameplay 90 and exit 20. The
        // exception is pendingScreen 12, so leaving gameplay for the menu shows its intro.
        if (this.screen != 31 && this.screen != 90 && this.screen != 20 || this.pendingScreen == 12) {
            this.updateIntro();
        }
        // By precedence, alert alone is enough, while timeUp only counts with no pause menu up. The
        // 2 px border alternates black and red every 3 ticks.
        if (alert || timeUp && this.pauseState == 0) {
            if (frameCounter % 6 < 3) {
                graphics.setColor(0, 0, 0);
            } else {
                graphics.setColor(255, 0, 0);
            }
            graphics.drawRect(0, 0, 127, 127);
            graphics.drawRect(1, 1, 125, 125);
        } else {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(0, 0, 127, 127);
        }
    }

    /**
     * Called when the canvas becomes visible again.
     */
    public final void showNotify() {
        if (this.screen == 90) {
            if (sound.ready) {
                sound.playTrack(1, -1);
            }
            // On gameplay the game stays paused (hideNotify set pauseState 2), and the soft keys
            // show only Resume.
            this.clearCommands();
            this.addCommand(MainMidlet.resumeCommand);
        } else {
            this.paused = false;
        }
        this.repaint();
    }

    /**
     * Called when the canvas is hidden, for example by an incoming call. It freezes the game in
     * pause state 2, which shows "Pause" with no menu.
     */
    public final void hideNotify() {
        this.paused = true;
        this.pauseRequested = true;
        this.pauseState = 2;
        // Places the pause banner at 64, past the 5-step range, so drawGameplay's slide code
        // neither opens nor closes it while pauseState is 2.
        pauseSlide = 64;
        if (this.screen == 90) {
            sound.stopTrack(1);
        }
        this.repaint();
    }

    /**
     * Removes every soft-key command the game uses. Each screen then adds back only its own
     * commands.
     */
    public final void clearCommands() {
        this.removeCommand(MainMidlet.dismissCommand);
        this.removeCommand(MainMidlet.cancelCommand);
        this.removeCommand(MainMidlet.optionsCommand);
        this.removeCommand(MainMidlet.selectCommand);
        this.removeCommand(MainMidlet.emptyCommand);
        this.removeCommand(MainMidlet.nextCommand);
        this.removeCommand(MainMidlet.backCommand);
        this.removeCommand(MainMidlet.updateCommand);
        this.removeCommand(MainMidlet.resumeCommand);
    }

    /**
     * Ends menu scrolling when the up or down key is released. Gameplay releases go to
     * handleKeyRelease.
     */
    public final void keyReleased(int keyCode) {
        if (this.screen == 90) {
            this.handleKeyRelease(keyCode);
            return;
        }
        if (this.screen == 12) {
            // The soft keys -6 and -7 are kept away from getGameAction, so they never count as
            // directions or fire.
            int action = keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode) : 0;
            if ((subScreen == 41 || subScreen == 42) && (action == DOWN || keyCode == KEY_NUM8 || action == UP || keyCode == KEY_NUM2)) {
                scrollVelocity = 0;
            }
        }
    }

    /**
     * Routes key presses by screen. All keys are dropped while inputEnabled is false, that is,
     * during loads and menu transitions.
     */
    public final void keyPressed(int keyCode) {
        if (!inputEnabled) {
            return;
        }
        if (this.screen == 90) {
            this.handleGameKey(keyCode);
            return;
        }
        if (this.screen == 11 || this.screen == 12) {
            this.handleMenuKey(keyCode);
            return;
        }
        // On the status screen any key dismisses the message and returns to the menu.
        if (this.screen == 92) {
            this.showError = false;
            this.setScreen(12);
            return;
        }
        // Screen 50: the right soft key goes back to the menu, and the left one submits the score
        // through screen 91.
        if (this.screen == 50) {
            if (keyCode == -7) {
                this.setScreen(12);
                return;
            }
            if (keyCode == -6) {
                this.setScreen(91);
            }
        } else {
            int endAction;
            endingKeys : {
                // On the ending screen, right or down show page 2, left or up show page 1, and the
                // right soft key goes to the high-score page.
                if (this.screen != 85) break endingKeys;
                endAction = keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode) : 0;
                if (keyCode == -7) {
                    subScreen = 50;
                    this.setScreen(12);
                } else if (endAction == RIGHT || keyCode == KEY_NUM6) {
                    this.endingVariant = 2;
                } else if (endAction == DOWN || keyCode == KEY_NUM8) {
                    this.endingVariant = 2;
                } else if (endAction == LEFT || keyCode == KEY_NUM4) {
                    this.endingVariant = 1;
                } else if (endAction == UP || keyCode == KEY_NUM2) {
                    this.endingVariant = 1;
                }
                this.repaint();
                return;
            }
            // During a load, the right soft key cancels a pending score request. Any error from
            // the cancel is ignored.
            if ((this.screen == 30 || this.screen == 31) && keyCode == -7) {
                try {
                    this.scoreClient.cancel();
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * Returns 1 once introTick has reached 15 during an intro, 0 otherwise. introTick counts paints,
     * which can come faster than ticks, so a tick may see it past 15.
     */
    public final int transitionReady() {
        if (this.introActive > 0 && this.introTick >= 15) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds a level's main map. It loads sprite frames, cuts the level's tiles, decodes the level
     * string into the tile grid, creates the map, camera and player, and resets per-level state.
     */
    private void loadLevelAssets() {
        // Stops the menu track (0). The level track (1) starts near the end of this method.
        sound.stopTrack(0);
        this.pauseState = 0;
        try {
            // Frames for every sprite type are loaded for each level, since unloadImages and
            // unloadLevelSprites drop them between screens.
            HeroSprite.loadFrames();
            WalkerSprite.loadFrames();
            Monster.loadImages();
            Explosion.loadImages();
            BossBullet.loadImages();
            Enemy.loadImages();
            // Each level cuts its tiles from its own data file. Indices past a split point take
            // other arguments; for level 1, tile 9 is cut with (4, 1) instead of (0, 9).
            if (level == 1) {
                mapData = ImageLoader.loadBytes("/Level1Map.d");
                mapAttributes = ImageLoader.loadBytes("/Level1Map.p");
                for (int i = 0; i < 11; ++i) {
                    if (i < 8) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 24, mapData, mapAttributes, 0, 0, i, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 24, mapData, mapAttributes, 0, 4, i - 8, 0);
                }
            } else if (level == 2) {
                mapData = ImageLoader.loadBytes("/Level2Map.d");
                // The tile array is reallocated to the exact count for levels 2 to 5: 17 for level
                // 2 and 28 for levels 3 to 5. Level 1 reuses the existing array.
                this.tiles = new Image[17];
                for (int i = 0; i < 17; ++i) {
                    if (i < 14) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 3, 0);
                }
            } else if (level == 3) {
                mapData = ImageLoader.loadBytes("/Tile03.d");
                this.tiles = new Image[28];
                for (int i = 0; i < 28; ++i) {
                    if (i < 15) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i, 0);
                        continue;
                    }
                    if (i < 21) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 7, 0);
                        continue;
                    }
                    if (i < 25) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i - 6, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 10, 0);
                }
            } else if (level == 4 || level == 5) {
                mapData = ImageLoader.loadBytes("/Tile03.d");
                this.tiles = new Image[28];
                for (int i = 0; i < 28; ++i) {
                    if (i < 15) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i, 0);
                        continue;
                    }
                    if (i < 21) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 7, 0);
                        continue;
                    }
                    if (i < 25) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i - 6, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 10, 0);
                }
            }
            // The raw bytes are not needed once the tiles exist.
            mapData = null;
        }
        catch (Exception e) {
            // On a load error the message is printed and loading goes on, so some tiles may stay
            // null.
            System.out.println("EEEERRRR");
        }
        // A fresh manager drops every sprite from the previous map before the player is added
        // back.
        sprites = new SpriteManager();
        System.gc();
        this.paused = false;
        this.pauseRequested = false;
        // The counter restarts at 0 so the level's scripted marks are reached in order.
        frameCounter = 0;
        // Levels 1 to 3 are 200 columns × 15 rows, so 3000 cells are decoded. Levels 4 and 5 are
        // 100 × 15, so 1500. These sizes match the Painter dimensions below.
        if (level == 1) {
            this.levelData = "000000000E000000000000000E000000000000E000000000000000000E00000000000000000E000000000000000E00000000000000000E0000E000000000000E00000000000E00000000000000000000E000000000E00000000000000E00000000E000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001b0000000001b000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000390000000000000000000000000000000000000000000000000000000000000000000000000000001b0000001b00444444000000044400039000000000000000000000000000000000000000000000000000000000000000000000000000000000000003a2900000000000000000000000000000000000000000001b001b00001b0001b900000000000139444440000444005856550013b006560044400000000000190000000000000000000000000019000000000000000013900000000000000000004400000444400000000000000000000000001910000019000000004400444000440044444b90000001322a555650044565008558440044400586005560000000001322b3900000000000000000000013a2b9000000003900044444000000004400000001680001956860000000000000390000000001a2a019122ab900001358005560135800865562a90000444444566580065656004444680056600774008660000394444444444000000004400000000044444444000000004440055686001444006500440044444444444440000144440013449000000144444444444444440044440044444444008585544444008568555858500444450086666600774005560044400132a58658656859000001365900001393565585560000000168600585444445660058006500585585868556500444585600448644001444656686686668668600856500556656650044444586580056556544448008568600665685006660058600555004444455565444444400444864440044445544558400440044444004445565585600650056005685555565585005655585006856584448655855885885886865005656008685858800855865558500585658588550055565006868650058600556006850058586658565655686006856865600565568585668005600858650065685686565008500650085865658568680085856580085686658658566865000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
            this.collisionMap = GameScreen.decodeLevel(this.levelData, 3000);
        } else if (level == 2) {
            this.levelData = "1333333H33331H333333333333H333310000000002G22222E0000000000000E00000E000000000E11111111111F11111111F1111111F11100000000E000000E000000E033333333H33333333333333333H3333000000E0000003333333H3333333333H33254555545555255545554555455545520000000000088880000000000000000000000000000000000000000888800008888000088880000000000000000000000000000133331333313333133331333313333100000000000001313131313131313131310000000000000009999000009999000000000000000999900000000000000000000000000000000000000009999000099990000999900000000000000000000000000002545525455254552545525455254552000000000000024242424242424242424200000000000000099990000099990000000000000009dg90000000000000000000000000000000000000000999900009999000099990000000000000000000000000000099990999909999099990999909999000000000000000000000000009999000000000000000000009999000009999000000000000000behb0000000000000000000000000000000000000000adga0000adga0000adga00000000000000000000000000000999909999099990999909999099990000000000000000000000000099990000000000000000000099990000099990000000000000c77777f000000000000000000000000000000000000000behb0000behb0000behb00000000000000000000000000000999909999099990999909999099990000000000000000000000000099990000000000000000000099990000099990000000000000666666600000000000000000000000000000000000c77777777777777777777777777f00000000000000000000000009999099990999909999099990999900000000000000000000000000adga000000000000000000009dg900000999900000000c777f6666666000000000000000000000000000000000c76666666666666666666666666666c77f00c777f00000000000000adga0adga0adga0adga0adga0adga00000000000000000000000000behb00000c777777777f0000behb00000999900000000666660000000c7777777f0007777f000c7777f00000c76600000000000000000000000000006666006666600000000000000behb0behb0behb0behb0behb0behb00000000c77f00c7f0000000c777777777766666666666c77777777f0009dg90000c77f00000000000066666666600066666000666666000000000000000000000000000000000000000000000000c777777777f00c77777777777777777777777777777f0007f00666600666c77777766666666666000000000006666666666000behb00006666000000000000000000000c7f00000c7f000000777f000000000000000000000000000000000000000000cf666666666660066666666666666666666666666666660cf6600000000000666666600000000000000000000000000000000c777777777f0000000000000000000000000666000006660000006666c7f0000000000000000000000000000000000000cf6600000000000000000000000000000000000000000000066000000000000000000000000000000000000000000000000000066666666666000000000000000000000000000000000000000000000066677f00cf00cf00cf00cc00cc00c7777777777f66000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000006660066006600660000000000666666666666000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
            this.collisionMap = GameScreen.decodeLevel(this.levelData, 3000);
        } else if (level == 3) {
            this.levelData = "b000E0000000E0000bbbbbb00bbbbbb00000E000000E000000000b0b0b0b0b0b0b0b0000000E00000000000000000000076707770777077700000000000000000000000000E00000000E00000000E000000000E00000000E0000E000000000E00000000ib0000000000000000bbbbbb00bbbbbb0000000000000000000000b0b0b0b0b0b0b0b00000000000000000000000000000777077707760778000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ib0000000000000000bbbbbb00bbbbbb0000000000000000000000b0b0b0b0b0b0b0b00000000000000000000000000000777077707770777000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ib0000000000000000bbbbbb00bbbbbb0000000000000000000000b0b0b0b0b0b0b0b00000000000000000000000000000777077707770777000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ib0000000000000000bbbbbb00bbbbbb0000000000000000000000b0b0b0b0b0b0b0b00000000000000000000000000000444044404440444000000000000000000000000000000000000000000000010010000000000000000000000000000000000010ib001000000000000044444400444444000000000000000000000040404040404040400000000000000000000000000000mmm0mmm0mmm0mmm000000000000000000000000000000000000000000010020020001000000000000000000000000000100020jc0020010000000000mmmmmm00mmmmmm0000000000000000000000m0m0m0m0m0m0m0m00000000000000000000000000000000000000000000000005550000000000000000100000000000010010020020020002000000000000000000000001000200020kd002002001000000000000000000000000000000000000000000000000000000000000005550000000000000000000000000000000000000000000000000000000000000300000100000030030030030030003000000000000000000000003000300030kd003003003000000000000000000000000000000000000000000000000000000000000000000000000000000000005550000000000000000005550000550055005500550555000200055550055550055550055500000000005555000055555555555555le555555555555555000000000000000000000000005550055550000000000000000000055555555005500550055000000000000000000000000000000000000000000000000000300000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000055555555555555555500000000000000000000000005555555000000000000000000000005555005555005555000000000000000000000000000000055555555555555550055555005555000000555555555555555555550000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
            this.collisionMap = GameScreen.decodeLevel(this.levelData, 3000);
        } else if (level == 4) {
            this.levelData = "b0000E0000000E0000000000E0000000007777077770777700000000000000000000000000000077700777000E000000000ib00000000000000000000000000000000077770777707777000000000000000000000000000000777007770000000000000ib00000000000000000000000000000000077770777707777000000000000000000000000000000777007770000000000000ib00000000000000000000000000000000077770777707777000000000000000000000000000000777007770000000000000ib00000000000009g00000001010010100077770777707777000000000000000000000000000000777007770000000000000ib0000000000000ah55555003030030300044440444404444000000000000000000000000000000474004740000000000000jc000000055555555000000055500555000mmmm0mmmm0mmmm000000000000000000000000000000m0m00m0m0000000009g00kd0000055000000000000000000000000000000000000000000000000000001000000000000000000000000000000000ah00kd00000000000000000000000000000000000000000000000000000000000020000000000000000000000000000005555555le55555000000000000000000000000000009g0009g0009g0055005500550030000000000000000000000000000550000000000000000000000005555500555005550000ah000ah000ah00000000000005550550050050055000000000000550000000000000000550500550000000000000000000555555555555555000000000000000000000000000000555005550000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
            this.collisionMap = GameScreen.decodeLevel(this.levelData, 1500);
        } else if (level == 5) {
            this.levelData = "b00000E0000000000000E000000000000000000000000000000000000E0000000000000000000000000000000E000000000ib00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ib00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ib00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ib00000000000000000001000000005005005005005000000000000000000000000000000505005500550055000000000000ib00000000000000000002000000504004004004004000000000000010010000000000550404004400440000055000001000jc0010000000000000000300550000m00m00m00m00m005555000100030030001005500000m0m00mm00mm0000000000002000kd00200000000000000555000000000000000000000000000000300055550003000000000000000000000000000000003000kd00300000000000000000000000000000000000000000000005550000000055500000000000000000000000055555555555le55555000000005550000000000000000000000000000000000000000000000000000000000000000000000077777777777777777700000000777000000000000000000000000000000000000000000000000000000000000000000000557877677776777778775555555577755000000000055055055055055000005555555555555555555555005550055005550077777777777777777777777777777877700000000000000000000000000055777777777777777777778700787007700787007777787767777777777677787767777775555555550000000000000000557776778777767777877767770077700870077700776777777777777777777777777777777777777777ffffffffffffffff77777777777777777777777777ff777ff77ff777ff77777777777777";
            this.collisionMap = GameScreen.decodeLevel(this.levelData, 1500);
        }
        // The map width in pixels is columns × 16. For example, 200 × 16 = 3200 and 100 × 16 =
        // 1600, the widths given to the camera and the player for those levels.
        if (level == 1) {
            tileMap = new Painter(200, 15, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            tileMap.solidTiles = new byte[]{4, 7};
            camera = new DoubleBuffer(3200, 240, 128, 128, tileMap, false);
            player = new HeroSprite(0, 100, 3200, 240, 20);
        } else if (level == 2 || level == 3) {
            tileMap = new Painter(200, 15, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            if (level == 2) {
                tileMap.solidTiles = new byte[]{7, 12, 15, 14, 17};
            } else {
                tileMap.solidTiles = new byte[]{5, 14, 21};
            }
            // Levels 2 and 3 use a 176 px tall camera world, while the player is bounded at 240 px
            // as on level 1.
            camera = new DoubleBuffer(3200, 176, 128, 128, tileMap, false);
            player = new HeroSprite(0, 50, 3200, 240, 20);
        } else if (level == 4 || level == 5) {
            tileMap = new Painter(100, 15, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            if (level == 4) {
                tileMap.solidTiles = new byte[]{5, 14, 21, 10, 17};
            } else {
                tileMap.solidTiles = new byte[]{5, 14, 21};
            }
            tileMap.solidTiles = new byte[]{5, 14, 21, 10, 17};
            camera = new DoubleBuffer(1600, 240, 128, 128, tileMap, false);
            player = new HeroSprite(0, 50, 1600, 240, 20);
        }
        // World x positions, 200 to 400 px apart from 0 to 4400.
        respawnPoints = new int[]{0, 200, 400, 600, 800, 1200, 1600, 2000, 2400, 2800, 3200, 3400, 3600, 3800, 4000, 4200, 4400};
        autoFire = false;
        firing = false;
        this.fireTimer = 0;
        this.fireRate = 3;
        spawnIndex = 0;
        enemyIndex = 0;
        mapCleared = false;
        atHidingSpot = false;
        player.immune = false;
        nearBomb = false;
        player.defusing = false;
        levelComplete = false;
        // The player is added before any other sprite, so it comes first in the new manager.
        sprites.add(player);
        sound.playTrack(1, -1);
        player.animState = 0;
        timeUp = false;
        alert = false;
        gameOver = false;
        timeSeconds = 0;
        continuePrompt = false;
        // Each level starts facing right, so bullets first leave to the right.
        facing = 94;
        player.state = 0;
        // Enemies are created on the next drawGameplay, once the map's spawn list exists.
        this.spawnPending = true;
    }

    // maps '0'-'9', 'a'-'z' and 'A'-'Z' to tile indices 0..61, anything else to -1
    private static byte[] decodeLevel(String data, int size) {
        // Reads exactly size characters, one cell each, so data must be at least size characters
        // long. For example, 'c' gives 2 + 10 = 12 and 'C' gives 2 + 36 = 38.
        int pos = 0;
        byte[] out = new byte[size];
        for (int i = 0; i < size; ++i) {
            if (data.charAt(pos) >= '0' && data.charAt(pos) <= '9') {
                out[i] = (byte)(data.charAt(pos) - '0');
            } else if (data.charAt(pos) >= 'a' && data.charAt(pos) <= 'z') {
                out[i] = (byte)(data.charAt(pos) - 'a' + 10);
            } else if (data.charAt(pos) >= 'A' && data.charAt(pos) <= 'Z') {
                out[i] = (byte)(data.charAt(pos) - 'A' + 36);
            } else {
                out[i] = -1;
            }
            ++pos;
        }
        return out;
    }

    /**
     * Builds the room that follows a cleared main map: a boss room, or the bomb room for levels 0
     * and 4. It replaces the map, camera and sprites but keeps the player object.
     */
    private void resumeLevel() {
        // The main map's tiles and images are released before the room's images are loaded.
        this.unloadImages();
        mapCleared = true;
        try {
            // Boss images are loaded for every room except the bomb rooms of levels 0 and 4.
            if (level != 0 && level != 4) {
                Boss.loadImages();
            }
        }
        catch (Exception e) {}
        // Each boss-room grid holds columns × rows cells as given to its Painter below. For level
        // 1 that is 8 × 10 = 80, and for level 5 it is 16 × 10 = 160.
        if (level == 1) {
            this.collisionMap = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5};
        } else if (level == 2) {
            this.collisionMap = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 4, 4, 4, 4, 4, 4};
        } else if (level == 3) {
            this.collisionMap = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 3, 0, 3, 0, 3, 0,
                    3, 5, 5, 5, 5, 5, 5, 5, 5, 7, 8, 7, 6, 7, 7, 8, 7};
        } else if (level == 5) {
            this.collisionMap = new byte[]{11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 18, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 18, 11, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 18, 12, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0,
                    0, 0, 19, 13, 0, 1, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 1, 0, 20, 13, 0, 3, 0, 0, 3, 0, 0, 0, 0, 3, 0, 0,
                    3, 0, 20, 14, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 21, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
                    7, 7, 7};
        } else if (level == 0 || level == 4) {
            // The bomb room grid is 10 × 10, so 100 characters are decoded.
            this.levelData = "000000000000000000000000000000000000000046000000a857000000b90000000000000000000012121212123333333333";
            this.collisionMap = GameScreen.decodeLevel(this.levelData, 100);
        }
        // Tiles for the room are cut here. The bomb rooms share one file, and level 5 reuses the
        // level 3 tile set.
        try {
            if (level == 0 || level == 4) {
                mapData = ImageLoader.loadBytes("/Level1Bomb.d");
                for (int i = 0; i < 11; ++i) {
                    if (i < 7) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 4, 0);
                }
            } else if (level == 1) {
                mapData = ImageLoader.loadBytes("/Level1Map.d");
                mapAttributes = ImageLoader.loadBytes("/Level1Map.p");
                for (int i = 0; i < 11; ++i) {
                    if (i < 8) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 24, mapData, mapAttributes, 0, 0, i, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 24, mapData, mapAttributes, 0, 4, i - 5, 0);
                }
            } else if (level == 2) {
                mapData = ImageLoader.loadBytes("/Level2Map.d");
                for (int i = 0; i < 17; ++i) {
                    if (i < 14) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 3, 0);
                }
            } else if (level == 3 || level == 5) {
                mapData = ImageLoader.loadBytes("/Tile03.d");
                for (int i = 0; i < 28; ++i) {
                    if (i < 15) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i, 0);
                        continue;
                    }
                    if (i < 21) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 7, 0);
                        continue;
                    }
                    if (i < 25) {
                        this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 0, i - 6, 0);
                        continue;
                    }
                    this.tiles[i] = ImageLoader.createImage(16, 16, 256, mapData, tileset, 0, 4, i - 10, 0);
                }
            }
            mapData = null;
        }
        catch (Exception e) {}
        if (sprites != null) {
            sprites = null;
        }
        // The new manager holds only the player until the room's bomb or boss is added.
        sprites = new SpriteManager();
        sprites.add(player);
        // Bomb room: a 160 × 160 world with the player limited to it, starting at (0, 100), and a
        // bomb sprite at (47, 49).
        if (level == 0 || level == 4) {
            try {
                Bomb.loadImages();
                WalkerSprite.loadFrames();
            }
            catch (Exception e) {}
            tileMap = new Painter(10, 10, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            tileMap.solidTiles = new byte[]{1, 2, 5, 7, 9, 11};
            camera = new DoubleBuffer(160, 160, 128, 128, tileMap, false);
            player.clipRight = 160;
            player.clipBottom = 160;
            player.posX = 0;
            player.posY = 100;
            bomb = new Bomb(47, 49, 128, 128, 2);
            sprites.add(bomb);
        } else if (level == 1) {
            // Each boss room is a 128 × 160 world. Only the boss start position and the solid tile
            // list differ between levels 1 to 3.
            boss = new Boss(93, -23, 128, 128, 0, 0, 6);
            tileMap = new Painter(8, 10, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            tileMap.solidTiles = new byte[]{4, 6, 7};
            camera = new DoubleBuffer(128, 160, 128, 128, tileMap, false);
            player.clipRight = 128;
            player.clipBottom = 160;
            sprites.add(boss);
            player.posX = 0;
            player.posY = 100;
        } else if (level == 2) {
            boss = new Boss(80, 101, 128, 128, 0, 0, 6);
            tileMap = new Painter(8, 10, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            tileMap.solidTiles = new byte[]{7, 12, 15};
            camera = new DoubleBuffer(128, 160, 128, 128, tileMap, false);
            player.clipRight = 128;
            player.clipBottom = 160;
            sprites.add(boss);
            player.posX = 0;
            player.posY = 100;
        } else if (level == 3) {
            boss = new Boss(64, 98, 128, 128, 0, 0, 6);
            tileMap = new Painter(8, 10, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            tileMap.solidTiles = new byte[]{5, 14, 21};
            camera = new DoubleBuffer(128, 160, 128, 128, tileMap, false);
            player.clipRight = 128;
            player.clipBottom = 160;
            sprites.add(boss);
            player.posX = 0;
            player.posY = 100;
        } else if (level == 5) {
            tileMap = new Painter(16, 10, this.tiles, 16, 16, 0, 0, this.collisionMap, 128, 128, 10);
            tileMap.solidTiles = new byte[]{5, 14, 21};
            boss = new Boss(150, 27, 128, 128, 0, 0, 6);
            camera = new DoubleBuffer(256, 160, 128, 128, tileMap, false);
            player.clipRight = 256;
            player.clipBottom = 160;
            sprites.add(boss);
            player.posX = 0;
            player.posY = 100;
        }
        // Hiding, defusing and alert state from the main map must not carry into the room.
        atHidingSpot = false;
        player.immune = false;
        nearBomb = false;
        player.defusing = false;
        player.animState = 0;
        alert = false;
        player.state = 0;
    }

    /**
     * Loads the briefing text for the next level. The strings "1", "2" and "3" are speaker markers
     * that drawMission turns into name labels. No case covers level 5, so storyLines keeps its
     * previous content.
     */
    public final void loadStory() {
        if (level == 1) {
            this.storyLines = new String[]{"2", "Yeah, Jack Hunter.", "", "", "1", "We've received a", "bomb threat in", "the Westfall", "Nuclear Plant", "today.", "", "You need to", "find the bomb", "before it's too", "late and defuse", "it. See if you", "can find any", "leads to who's", "behind this", "shenanigan.", "2", "", "I'm on it."};
        } else if (level == 2) {
            this.storyLines = new String[]{"2", "I found a lead at", "the Plant and my", "team is working", "on it.", "", "", "1", "There's been", "another report of", "one of our", "top scientists", "being kidnapped", "last night.", "2", "Get the CIA", "on it, I", "don't handle", "kidnapping cases.", "", "", "1", "This guy is", "a bio-chemical", "scientist, top in", "his field. We", "think he was", "kidnapped to fuel", "plans for a", "new terrorist", "weapon.", "", "", "2", "I'll get on it.", ""};
        } else if (level == 3) {
            this.storyLines = new String[]{"2", "I found the", "location of the", "scientist. He's", "at the terrorist", "base we've", "just uncovered", "today.", "", "", "2", "We infiltrated", "the base and", "managed to", "discover the", "identity of the", "man behind all", "this.", "", "", "1", "Who is he?", "2", "2", "His name is", "Osam Bin Osim.", "He managed to", "escape in the", "entire ruckus", "and we haven't", "been able to", "track him down.", "1", "Well get to", "it sonny.", "2", "2", "Yes, sir."};
        } else if (level == 4) {
            this.storyLines = new String[]{"2", "We've tracked", "him down.", "", "1", "Good.", "", "", "3", "Well look who", "I'm hearing.", "If it isn't", "the president", "of the United", "States himself.", "1", "What do you", "want, Osam?", "", "3", "I will breathe", "fear and", "destruction to", "the USA.", "You will like", "the new bio-", "chemical warhead", "we're about", "to launch.", "1", "I will not", "compromise with", "any terrorist", "or those who", "harbor them.", "Jack, track", "this worm down", "and put an", "end to this.", "", "", "2", "Consider it", "done."};
        }
    }

    /**
     * Sets the text of the help (41) or about (42) page. drawHelp scrolls it helpRows lines at a
     * time.
     */
    private void loadHelp(int id) {
        if (id == 42) {
            this.helpText = new String[]{"", "Developed by:", "Quartz Games", "www.quartzgames.example"};
        } else if (id == 41) {
            this.helpText = new String[]{"Jack Hunter is an", "agent for whom", "each day is more", "absurd and", "terrifying than", "the last. In CTU,", "he had to defuse", "bomb threats to", "Nuclear Plants", "and rescue a Bio", "Chemical Scientist", "in the first two", "days of his", "mission. On the", "third and fourth", "day, Agent Jack", "Hunter must track", "down and", "neutralize massive", "Bio Chemical", "Warheads and", "arrest the", "terrorist leader", "Osam Bin Osim", "or millions of", "American lives", "will perish.", "", "Key Config", "left/4 - move left", "right/6 - move", "            right", "up/2     - face up", "down/8 - crouch", "0         - jump", "fire/5   - On/Off", "             Autofire"};
        }
    }

    /**
     * Switches in two phases: a loading screen at once, then a worker thread does the slow work
     * and calls enterScreen. Gameplay on a main map (mapCleared false, not level 5) also blocks
     * input and starts introTick at 18, so the whole outro plays. Other targets start at 37, which
     * only draws LOADING.
     */
    public final void setScreen(final int next) {
        // The loading screen is shown at once. The outro or LOADING animation then runs from the
        // introTick start chosen below.
        this.paused = true;
        this.screen = 30;
        this.paused = false;
        alert = false;
        timeUp = false;
        if (next == 90 && !mapCleared && level != 5) {
            inputEnabled = false;
            this.introTick = 18;
            this.screen = 31;
        } else if (next != 91 && next != 92) {
            this.introTick = 37;
            this.screen = 31;
        } else {
            this.screen = 30;
        }
        // loads the next screen off the UI thread; 91/92 talk to the score server first
        new Thread() {
            public int target = next;

            public final void run() {
                try {
                    // Gameplay waits 1 s while screen 31 keeps painting the outro, then loads.
                    if (this.target == 90) {
                        GameScreen.this.clearCommands();
                        Thread.sleep(1000L);
                    } else if (this.target == 91) {
                        try {
                            // Uploads the last score and fetches up to rowCount + 1 rows of the
                            // score table.
                            GameScreen.this.highScores = GameScreen.this.scoreClient.postScore(GameScreen.this.progress.scores[1], GameScreen.this.rowCount);
                            // Reply row 0 signals success with "true". Otherwise it carries the
                            // error text shown by drawWrapped.
                            if (GameScreen.this.highScores[0][0].equals("true")) {
                                GameScreen.this.showError = false;
                                // Saves the rank returned in [1][1] along with the reply data. A
                                // rank that is not a number throws and is reported as a connection
                                // error.
                                GameScreen.this.progress.save(GameScreen.this.progress.scores[1], GameScreen.this.progress.level, GameScreen.this.progress.lives, GameScreen.this.progress.score, GameScreen.this.progress.time, GameScreen.this.progress.continues, Integer.parseInt(GameScreen.this.highScores[1][1]), GameScreen.this.scoreClient.outputData);
                                // Reparses the saved table right after it is stored.
                                GameScreen.this.parseSaveData();
                            } else {
                                GameScreen.this.showError = true;
                                GameScreen.this.statusMessage = GameScreen.this.highScores[0][1];
                                GameScreen.this.highScores[1][0] = "0";
                                GameScreen.this.highScores[1][1] = "0";
                            }
                        }
                        catch (Exception e) {
                            GameScreen.this.showError = true;
                            GameScreen.this.statusMessage = "Connection error...";
                        }
                        // After a score request, the menu returns on the high-score page.
                        GameScreen.subScreen = 50;
                        this.target = 12;
                    } else if (this.target == 92) {
                        try {
                            // Sends the invite with the number and message from the MIDlet's form.
                            // The status screen then shows the reply text.
                            String[][] reply = GameScreen.this.scoreClient.sendInvite(GameScreen.this.midlet.numberText, GameScreen.this.midlet.messageText);
                            GameScreen.this.showError = GameScreen.this.scoreClient.hasError;
                            GameScreen.this.statusMessage = reply[0][1];
                        }
                        catch (Exception e) {
                            GameScreen.this.showError = true;
                            GameScreen.this.statusMessage = "Connection error...";
                        }
                    }
                    Thread.sleep(50L);
                }
                catch (Exception e) {}
                // Always reached, even after a failed request or sleep, so the screen never stays
                // on loading.
                GameScreen.this.enterScreen(this.target);
            }
        }.start();
    }

    // creates the background-sound player
    private static final void initSound() {
        sound = new MusicPlayer();
    }

    /**
     * Runs on the worker thread from setScreen. It frees images, loads what the target screen
     * needs and only then stores the new id, so ticks and paint treat the screen as loading until
     * it is ready.
     */
    public final void enterScreen(int next) {
        // Images of the previous screen are released first.
        this.unloadImages();
        if (next == 90) {
            this.clearCommands();
            // mapCleared chooses between the full main map and the room after it.
            if (!mapCleared) {
                this.loadLevelAssets();
            } else {
                this.resumeLevel();
            }
            this.addCommand(MainMidlet.optionsCommand);
        } else if (next == 10) {
            try {
                // Screen 10 shows only the company logo. A missing image prints a message and
                // leaves the splash plain white.
                companyLogo = Image.createImage("/CompanyLogo.i");
            }
            catch (Exception e) {
                System.out.println("logo image not found\n" + e);
            }
        } else if (next == 11) {
            /* start background initialization and loading sequence */
            GameScreen.initSound();
            try {
                Thread.sleep(30L);
            }
            catch (Exception e) {}
            // If creating the progress object throws, it is created once more, outside any try.
            try {
                this.progress = new GameProgress();
            }
            catch (Exception e) {
                this.progress = new GameProgress();
            }
            try {
                Thread.sleep(30L);
            }
            catch (Exception e) {}
            try {
                mainLogo = Image.createImage("/MainLogo.png");
                titleImage = Image.createImage("/Title.png");
                /* progress indicators */
                loadProgress = 10;
                // The splash bar jumps between fixed widths as loading proceeds, ending at 100.
                loadProgress = 30;
                tileset = ImageLoader.loadBytes("/Unipal.p");
                mapData = ImageLoader.loadBytes("/Combination.d");
                sceneSprites = new Image[10];
                GameScreen.sceneSprites[0] = ImageLoader.createImage(20, 16, 256, mapData, tileset, 0, 4, 0, 0);
                GameScreen.sceneSprites[1] = ImageLoader.createImage(20, 16, 256, mapData, tileset, 0, 0, 0, 0);
                GameScreen.sceneSprites[8] = ImageLoader.createImage(20, 16, 256, mapData, tileset, 0, 2, 0, 0);
                GameScreen.sceneSprites[9] = ImageLoader.createImage(20, 16, 256, mapData, tileset, 0, 6, 0, 0);
                mapData = null;
                loadProgress = 50;
                loadProgress = 60;
                loadProgress = 90;
                /* read email property from app descriptor */
                this.email = this.midlet.getAppProperty("email");
                // A missing email property becomes an empty string, so drawStatus can always draw
                // it.
                if (this.email == null) {
                    this.email = "";
                }
            }
            catch (Exception e) {
                System.out.println("Image not found\n" + loadProgress);
            }
            try {
                Thread.sleep(30L);
            }
            catch (Exception e) {}
            /* assemble pause menu and start background music */
            this.pauseItems = new String[]{"Main Menu", "Sound On", "Exit"};
            // Entering the title resets the counter, drops the logo, marks the screen loaded and
            // starts the menu track once (1).
            frameCounter = 0;
            companyLogo = null;
            this.loaded = true;
            continueMode = false;
            loadProgress = 100;
            sound.playTrack(0, 1);
        } else if (next == 12) {
            this.clearCommands();
            // Entering the menu stops the level track and frees the sprite frames of gameplay.
            sound.stopTrack(1);
            GameScreen.unloadLevelSprites();
            // On the first menu entry the title track is still playing, so the track is restarted
            // only on later entries.
            if (this.mainMenuItems != null) {
                sound.playTrack(0, 1);
            }
            /* menu item labels for main menu and continue submenu */
            this.mainMenuItems = new String[]{"Start Game", "High Scores", "Option", "Help", "About", "Invite", "Exit"};
            this.continueItems = new String[]{"Continue", "New Game"};
            /* calculate pixel positions for selectable menu items */
            this.mainMenuY = new int[this.mainMenuItems.length];
            this.mainMenuX = new int[this.mainMenuItems.length];
            for (byte i = 0; i < this.mainMenuItems.length; ++i) {
                // Centres each item: 64 - width / 2 - 2.
                this.mainMenuX[i] = 64 - BitmapFont.stringWidth(this.mainMenuItems[i], 3) / 2 - 2;
                // Rows are 14 px apart from y 102: 102, 116, … 186.
                this.mainMenuY[i] = 88 + 14 * i + 14;
            }
            /* calculate pixel positions for continue-submenu items */
            this.continueY = new int[this.continueItems.length];
            this.continueX = new int[this.continueItems.length];
            for (byte i = 0; i < this.continueItems.length; ++i) {
                this.continueX[i] = 64 - BitmapFont.stringWidth(this.continueItems[i], 3) / 2 - 2;
                // The continue items sit at y 92 and 108.
                this.continueY[i] = 78 + 16 * i + 14;
            }
            try {
                titleImage = Image.createImage("/Title.png");
                GameScreen.mapData = ImageLoader.loadBytes("/LRUD.d");
                GameScreen.arrowImages[0] = ImageLoader.createImage(7, 7, 256, mapData, tileset, 0, 1, 0, 0);
                GameScreen.arrowImages[1] = ImageLoader.createImage(7, 7, 256, mapData, tileset, 0, 3, 0, 0);
                GameScreen.mapData = null;
            }
            catch (Exception e) {}
            // Coming back to the menu also clears mapCleared, so the next gameplay start loads the
            // full main map.
            frameCounter = 0;
            inputEnabled = true;
            mapCleared = false;
            continueMode = false;
            // The high-score page carries Update and Back; the other main-menu pages only Select.
            if (subScreen != 50) {
                this.addCommand(MainMidlet.selectCommand);
            } else {
                this.clearCommands();
                this.addCommand(MainMidlet.updateCommand);
                this.addCommand(MainMidlet.backCommand);
            }
        } else if (next == 42 || next == 41 || next == 50 || next == 70) {
            // The help and about pages load their text; the high-score and options pages only
            // reset the cursor and the scroll.
            if (next != 50 && next != 70) {
                this.loadHelp(next);
            }
            this.selectedOption = 0;
            scrollOffset = 0;
            frameCounter = 0;
        } else if (next == 85) {
            // The ending loads the up and down arrows used to pick its page and offers Select and
            // Next.
            sound.stopTrack(1);
            this.clearCommands();
            GameScreen.mapData = ImageLoader.loadBytes("/LRUD.d");
            GameScreen.arrowImages[0] = ImageLoader.createImage(7, 7, 256, mapData, tileset, 0, 1, 0, 0);
            GameScreen.arrowImages[1] = ImageLoader.createImage(7, 7, 256, mapData, tileset, 0, 3, 0, 0);
            GameScreen.mapData = null;
            this.addCommand(MainMidlet.selectCommand);
            this.addCommand(MainMidlet.nextCommand);
        } else if (next == 20) {
            this.clearCommands();
            try {
                titleImage = Image.createImage("/Title.png");
                // The exit screen stops both tracks while the credits show.
                sound.stopTrack(0);
                sound.stopTrack(1);
            }
            catch (Exception e) {}
        }
        // The id changes only after the loading above has finished.
        this.screen = next;
        inputEnabled = true;
        this.repaint();
        // Forces the first paint of the new screen before the collection.
        this.serviceRepaints();
        System.gc();
    }

    /**
     * Releases the hero, explosion and boss-bullet images, which gameplay reloads through
     * loadLevelAssets.
     */
    private static void unloadLevelSprites() {
        try {
            int i;
            if (HeroSprite.heroFrames != null) {
                for (i = 0; i < 25; ++i) {
                    if (HeroSprite.heroFrames[i] == null) continue;
                    HeroSprite.heroFrames[i] = null;
                }
            }
            if (Explosion.sheet != null) {
                Explosion.sheet = null;
            }
            if (BossBullet.images != null) {
                for (i = 0; i < 9; ++i) {
                    if (BossBullet.images[i] == null) continue;
                    BossBullet.images[i] = null;
                }
            }
        }
        catch (Exception e) {}
        System.gc();
    }

    /**
     * Releases the menu and map images and the tile map and camera, leaving the static image
     * arrays for the next loader to refill.
     */
    private void unloadImages() {
        int i;
        try {
            if (mainLogo != null) {
                mainLogo = null;
            }
            if (arrowImages != null) {
                if (arrowImages[0] != null) {
                    arrowImages[0] = null;
                }
                if (arrowImages[1] != null) {
                    arrowImages[1] = null;
                }
            }
            if (this.helpText != null) {
                this.helpText = null;
            }
            if (titleImage != null) {
                titleImage = null;
            }
            if (this.tiles != null) {
                for (i = 0; i < this.tiles.length; ++i) {
                    if (this.tiles[i] == null) continue;
                    this.tiles[i] = null;
                }
            }
            if (tileMap != null) {
                tileMap = null;
            }
            if (camera != null) {
                camera = null;
            }
            if (Bomb.images != null && Bomb.images[0] != null) {
                Bomb.images[0] = null;
            }
            if (Monster.monsterFrames != null) {
                for (i = 0; i < 3; ++i) {
                    if (Monster.monsterFrames[i] == null) continue;
                    Monster.monsterFrames[i] = null;
                }
            }
            if (Boss.images != null) {
                for (i = 0; i < 2; ++i) {
                    if (Boss.images[i] == null) continue;
                    Boss.images[i] = null;
                }
            }
            if (Enemy.sheet != null) {
                Enemy.sheet = null;
            }
            if (WalkerSprite.walkerFrames != null) {
                for (i = 0; i < 10; ++i) {
                    if (WalkerSprite.walkerFrames[i] == null) continue;
                    WalkerSprite.walkerFrames[i] = null;
                }
            }
        }
        catch (Exception e) {}
        System.gc();
    }

    /**
     * Paints one gameplay frame. Drawing it also places walkers due on screen, builds the enemy
     * list once, fires bullets and draws all overlays.
     */
    private void drawGameplay() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
        // Level 1 uses a warm backdrop. Levels 2 to 5 use a grey-green one, but only on their main
        // maps.
        if (level == 1) {
            graphics.setColor(255, 178, 85);
            graphics.fillRect(0, 0, 128, 128);
        } else if ((level == 2 || level == 3 || level == 4 || level == 5) && !mapCleared) {
            graphics.setColor(149, 169, 159);
            graphics.fillRect(0, 0, 128, 128);
        }
        camera.draw(graphics);
        if (player.hidden) {
            player.hidden = false;
        }
        // An immune (hiding) player is painted before the sprite pass and marked hidden for that
        // pass. The flag is cleared right after.
        if (player.immune) {
            player.paint(graphics);
            player.hidden = true;
        }
        sprites.paintAll(graphics);
        player.hidden = false;
        graphics.setClip(0, 0, 128, 128);
        // A walker is placed when the next spawn column is at most one screen width (128 px)
        // ahead. Example: spawn x 600 and player x 480 give 120, so it spawns. Only one spawn is
        // placed per frame.
        if (spawnIndex < tileMap.spawnCount && tileMap.spawnX[spawnIndex] - player.posX <= 128) {
            sprites.add(new WalkerSprite(tileMap.spawnX[spawnIndex], 0, 3200, 240, 18));
            // Except on levels 2 and 3, a second creature appears 72 px past each walker.
            if (level != 2 && level != 3) {
                sprites.add(new Monster(tileMap.spawnX[spawnIndex] + 72, 50, 3200, 240, 18));
            }
            spawnIndex++;
        }
        // Runs once per main map, right after loadLevelAssets, to create every enemy the map
        // lists.
        if (this.spawnPending) {
            this.spawnPending = false;
            enemyIndex = 0;
            while (enemyIndex < tileMap.enemyCount) {
                if (level == 4) {
                    // On level 4, spawns 0 to 11 use type 9 and later ones cycle types 5 to 7.
                    // Example: index 13 gives 13 % 3 + 5 = 6.
                    if (enemyIndex > 11) {
                        enemies[enemyIndex] = new Enemy(tileMap.enemySpawns[enemyIndex][0], tileMap.enemySpawns[enemyIndex][1], 3200, 240, 2, enemyIndex % 3 + 5);
                    } else {
                        enemies[enemyIndex] = new Enemy(tileMap.enemySpawns[enemyIndex][0], tileMap.enemySpawns[enemyIndex][1], 3200, 240, 2, 9);
                    }
                    sprites.add(enemies[enemyIndex]);
                } else {
                    // Elsewhere, enemies left of x 1455 cycle types 2 to 4, and those further
                    // right cycle types 5 to 7. Example: index 7 gives 7 % 3 + 2 = 3.
                    if (tileMap.enemySpawns[enemyIndex][0] < 1455) {
                        enemies[enemyIndex] = new Enemy(tileMap.enemySpawns[enemyIndex][0], tileMap.enemySpawns[enemyIndex][1], 3200, 240, 2, enemyIndex % 3 + 2);
                        sprites.add(enemies[enemyIndex]);
                    } else {
                        enemies[enemyIndex] = new Enemy(tileMap.enemySpawns[enemyIndex][0], tileMap.enemySpawns[enemyIndex][1], 3200, 240, 2, enemyIndex % 3 + 5);
                        sprites.add(enemies[enemyIndex]);
                    }
                }
                ++enemyIndex;
            }
        }
        this.updateFiring();
        // A negative life count shows as 0.
        BitmapFont.drawString("Life " + (lives < 0 ? 0 : lives), 4, 5, 2, 0);
        BitmapFont.drawString("Score " + score, 124, 5, 2, 2);
        // The defuse hint blinks 6 ticks on and 6 off, and hides while the player is defusing or
        // after the bomb has gone off.
        if (nearBomb && !bomb.exploded && (frameCounter % 12 < 6 && !player.defusing)) {
            BitmapFont.drawString("Press 2 to defuse", bomb.worldLeft + 34, 44, 1, 1);
        }
        // The level summary appears line by line as the counter passes 8020, 8040 and 8060.
        // Minutes and seconds are not zero-padded, so 125 s shows as 2:5.
        if (levelComplete) {
            BitmapFont.drawString("Level Complete", 64, 30, 2, 1);
            if (frameCounter >= 8020) {
                BitmapFont.drawString("Life: " + lives, 64, 50, 2, 1);
            }
            if (frameCounter >= 8040) {
                BitmapFont.drawString("Time: " + timeSeconds / 60 + ":" + timeSeconds % 60, 64, 70, 2, 1);
            }
            if (frameCounter >= 8060) {
                BitmapFont.drawString("Score: " + score, 64, 90, 2, 1);
            }
        }
        if (alert && frameCounter % 6 < 3) {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(86, 30, 6, 6);
            BitmapFont.drawString("Alert", 93, 30, 1, 0);
        }
        // The bomb-defused message shows between counter values 7951 and 7999 in a bomb room.
        if ((level == 0 || level == 4 && mapCleared) && frameCounter > 7950 && frameCounter < 8000) {
            BitmapFont.drawString("Bomb has been", 64, 44, 2, 1);
            BitmapFont.drawString("successfully", 64, 59, 2, 1);
            BitmapFont.drawString("defused", 64, 74, 2, 1);
        }
        if (gameOver) {
            // With the continue prompt open, "Game Over" moves up to y 14 to make room.
            BitmapFont.drawString("Game Over", 64, continuePrompt ? 14 : 54, 3, 1);
        }
        if (continuePrompt) {
            BitmapFont.drawString("Do you want", 64, 34, 2, 1);
            BitmapFont.drawString("to continue (" + continues + ")?", 64, 54, 2, 1);
            // The selected answer blinks in the larger font. The other stays steady in the small
            // font, one pixel lower.
            if (selectedOption != 0 || frameCounter % 6 < 3) {
                BitmapFont.drawString("YES", 49, 64 + (selectedOption == 0 ? 12 : 13), selectedOption == 0 ? 2 : 1, 1);
            }
            if (selectedOption != 1 || frameCounter % 6 < 3) {
                BitmapFont.drawString("NO", 79, 64 + (selectedOption == 0 ? 13 : 12), selectedOption == 0 ? 1 : 2, 1);
            }
        }
        // The pause banner slides in or out by one step per frame, 5 steps in all. It does not
        // show in pause state 2.
        if (this.paused && this.pauseState != 2) {
            // Each step moves bannerSlide 7 px and bannerY 14 px, so a full slide is 35 px and 70
            // px.
            if (this.pauseRequested && pauseSlide < 5) {
                ++pauseSlide;
                this.bannerY += 14;
                this.bannerSlide += 7;
            } else if (!this.pauseRequested && pauseSlide > 0) {
                --pauseSlide;
                this.bannerY -= 14;
                this.bannerSlide -= 7;
                // The game resumes only after the banner has fully slid out.
                if (pauseSlide <= 0) {
                    this.paused = false;
                }
            }
            // The banner halves enter from the top and bottom edges and meet near the middle.
            graphics.drawImage(sceneSprites[0], 64, this.bannerSlide, 24);
            graphics.drawImage(sceneSprites[1], 64, this.bannerSlide, 20);
            graphics.drawImage(sceneSprites[8], 64, 128 - this.bannerSlide, 40);
            graphics.drawImage(sceneSprites[9], 64, 128 - this.bannerSlide, 36);
            // Once fully open, two lines frame the menu item row, with running scan bars going
            // opposite ways.
            if (pauseSlide == 5) {
                if (frameCounter % 6 < 3) {
                    graphics.setColor(68, 130, 68);
                } else {
                    graphics.setColor(36, 66, 36);
                }
                graphics.fillRect(0, 55, 128, 2);
                graphics.fillRect(0, 71, 128, 2);
                GameScreen.drawScanLines(0, 55, 128, 2, 91);
                GameScreen.drawScanLines(128, 71, -128, 2, 91);
            }
        }
        // The pause menu shows one item at a time over a black strip. Left and right in
        // handleGameKey cycle through them.
        if (this.pauseState == 1) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 57, 128, 14);
            BitmapFont.drawString(this.pauseItems[selectedOption], 64, 60, 2, 1);
        } else if (this.pauseState == 2) {
            // Shown after hideNotify; only the left soft key clears it.
            BitmapFont.drawString("Pause", 64, 64, 2, 1);
        }
    }

    /**
     * Shoots while the fire toggle or autoFire is on. The count rises once per frame drawn, and a
     * bullet fires when it reaches 6 - fireRate.
     */
    private void updateFiring() {
        if (firing || autoFire) {
            ++this.fireTimer;
            if (this.fireTimer >= 6 - this.fireRate) {
                // animState 6 (aiming up) sends the bullet straight up at 10 px per step, from
                // above the player's head.
                if (player.animState == 6) {
                    sprites.add(new BossBullet(facing == 94 ? player.posX + 8 : player.posX + 15 - 4, player.posY - 17, 128, 128, 0, -10, 4, true, 0, 2));
                } else if (player.animState == 4) {
                    // animState 4 (crouching) fires level from 19 px below the player's top, ahead
                    // of the side the player faces.
                    sprites.add(new BossBullet(facing == 94 ? player.posX + player.width + 4 : player.posX, player.posY + 19, 128, 128, facing == 94 ? 10 : -10, 0, 4, true, 0, 2));
                } else {
                    // Standing shots leave 6 px below the top, 10 px per step in the facing
                    // direction.
                    sprites.add(new BossBullet(facing == 94 ? player.posX + player.width - 8 : player.posX + 4, player.posY + 6, 128, 128, facing == 94 ? 10 : -10, 0, 4, true, 0, 2));
                }
                // A fresh interval starts after each shot.
                this.fireTimer = 0;
            }
        }
    }

    /**
     * Draws the mission briefing: a title, a speaker label box and three lines of story text from
     * the current scroll position.
     */
    private void drawMission() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
        BitmapFont.drawString("Mission " + level, 64, 20, 2, 1);
        graphics.setColor(36, 66, 36);
        graphics.drawRect(11, 40, 75, 12);
        if (frameCounter % 6 < 3) {
            graphics.setColor(68, 130, 68);
        }
        graphics.drawRect(12, 55, 104, 36);
        // Speakers 1 and 2 get a plain name label. Speaker 3's label box flashes red.
        if (this.speaker == 1) {
            BitmapFont.drawString("Jeorge Bosh", 13, 42, 1, 0);
        } else if (this.speaker == 2) {
            BitmapFont.drawString("Jack", 13, 42, 1, 0);
        } else if (this.speaker == 3) {
            if (frameCounter % 6 < 3) {
                graphics.setColor(255, 0, 0);
                graphics.fillRect(11, 40, 75, 12);
            }
            BitmapFont.drawString("Osam", 13, 42, 1, 0);
        }
        this.scrollStep = 3;
        // Last visible line + 1, that is, three lines from the top, limited to the array length.
        int i = -scrollOffset / 10 + this.scrollStep;
        if (i > this.storyLines.length) {
            i = this.storyLines.length;
        }
        int startLine = -scrollOffset / 10;
        // The speaker is read from the first visible line. Each marker seen in the window is
        // skipped instead of drawn.
        for (int line = -scrollOffset / 10; line < i; ++line) {
            // "1", "2" and "3" are speaker markers, not text
            if (this.storyLines[startLine].equals("1")) {
                this.speaker = 1;
            } else if (this.storyLines[startLine].equals("2")) {
                this.speaker = 2;
            } else if (this.storyLines[startLine].equals("3")) {
                this.speaker = 3;
            }
            if (this.storyLines[line].equals("1") || this.storyLines[line].equals("2") || this.storyLines[line].equals("3")) {
                // A marker shifts the text up by one 10 px row, so the next line takes its place,
                // unless the window already reaches the end of the array.
                if (line + (i - 1) >= this.storyLines.length) continue;
                scrollOffset -= 10;
                continue;
            }
            // Speaker 1 and the others draw at the same place and size.
            if (this.speaker == 1) {
                BitmapFont.drawString(this.storyLines[line], 15, 58 + 10 * line + scrollOffset, 1, 0);
                continue;
            }
            BitmapFont.drawString(this.storyLines[line], 15, 58 + 10 * line + scrollOffset, 1, 0);
        }
    }

    /**
     * Shows one of two pages of closing text and an arrow pointing to the other page.
     */
    private void drawEnding() {
        BitmapFont.drawString("Ending", 64, 30, 2, 1);
        if (this.endingVariant == 1) {
            BitmapFont.drawString("With the termination", 64, 45, 1, 1);
            BitmapFont.drawString("of Osam Bin Osim's", 64, 55, 1, 1);
            BitmapFont.drawString("acts of terror on", 64, 65, 1, 1);
            BitmapFont.drawString("the United States", 64, 75, 1, 1);
            BitmapFont.drawString("the nation gradually", 64, 85, 1, 1);
        } else {
            BitmapFont.drawString("settled down once", 64, 45, 1, 1);
            BitmapFont.drawString("again into their", 64, 55, 1, 1);
            BitmapFont.drawString("blanket of security.", 64, 65, 1, 1);
            BitmapFont.drawString("The CTU however,", 64, 75, 1, 1);
            BitmapFont.drawString("remains alert.", 64, 85, 1, 1);
        }
        if (this.endingVariant == 1) {
            graphics.drawImage(arrowImages[1], 60, 96, 20);
        } else {
            graphics.drawImage(arrowImages[0], 60, 96, 20);
        }
        BitmapFont.drawString("Next", 125, 117, 1, 2);
    }

    /**
     * Draws five 2 px bars in rising brightness, as a moving strip. Type 91 runs along x and type
     * 92 along y, and a negative size reverses the direction. The start offset is (frameCounter %
     * (size / 2)) × 2, so |size| must be at least 2. With width 128 at frame 10, the bars sit at x
     * + 20, 22, 24, 26 and 28.
     */
    public static final void drawScanLines(int x, int y, int width, int height, int type) {
        if (type == 91) {
            graphics.setColor(68, 130, 68);
            graphics.fillRect(x + frameCounter % (width / 2) * 2 * (width > 0 ? 1 : -1), y, 2, height);
            graphics.setColor(84, 154, 84);
            graphics.fillRect(x + (frameCounter % (width / 2) * 2 + 2) * (width > 0 ? 1 : -1), y, 2, height);
            graphics.setColor(100, 178, 84);
            graphics.fillRect(x + (frameCounter % (width / 2) * 2 + 4) * (width > 0 ? 1 : -1), y, 2, height);
            graphics.setColor(122, 249, 132);
            graphics.fillRect(x + (frameCounter % (width / 2) * 2 + 6) * (width > 0 ? 1 : -1), y, 2, height);
            graphics.setColor(111, 215, 119);
            graphics.fillRect(x + (frameCounter % (width / 2) * 2 + 8) * (width > 0 ? 1 : -1), y, 2, height);
        } else if (type == 92) {
            graphics.setColor(68, 130, 68);
            graphics.fillRect(x, y + frameCounter % (height / 2) * 2 * (height > 0 ? 1 : -1), width, 2);
            graphics.setColor(84, 154, 84);
            graphics.fillRect(x, y + (frameCounter % (height / 2) * 2 + 2) * (height > 0 ? 1 : -1), width, 2);
            graphics.setColor(100, 178, 84);
            graphics.fillRect(x, y + (frameCounter % (height / 2) * 2 + 4) * (height > 0 ? 1 : -1), width, 2);
            graphics.setColor(122, 249, 132);
            graphics.fillRect(x, y + (frameCounter % (height / 2) * 2 + 6) * (height > 0 ? 1 : -1), width, 2);
            graphics.setColor(111, 215, 119);
            graphics.fillRect(x, y + (frameCounter % (height / 2) * 2 + 8) * (height > 0 ? 1 : -1), width, 2);
        }
    }

    private void startIntro(int screen) {
        this.setupIntro(screen);
    }

    /**
     * Draws the splash: a white screen, the centred logo if loaded, and a progress bar whose fill
     * width is loadProgress.
     */
    private static void drawSplash() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 128, 128);
        if (companyLogo != null) {
            graphics.drawImage(companyLogo, 64, 64 + companyLogo.getHeight() / 2, 33);
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(10, 113, 104, 9);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(11, 114, 102, 7);
        graphics.setColor(155, 155, 155);
        graphics.fillRect(12, 115, loadProgress, 5);
    }

    /**
     * Draws the title screen (11) or the menu screen (12) with its current subScreen page, the
     * side lights, the random scan blip and the shutter transition.
     */
    private void drawMenuScreen() {
        if (this.screen == 11) {
            // While the intro into the menu runs (input disabled), the title screen stays black
            // under the banners.
            if (!inputEnabled) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 128, 128);
            } else {
                graphics.drawImage(mainLogo, 64, 128, 33);
                graphics.drawImage(titleImage, 64, 5, 17);
                // The prompt blinks with a 10-tick cycle.
                if (frameCounter % 10 < 5) {
                    BitmapFont.drawString("Press Any Key", 64, 103, 1, 1);
                }
                if (frameCounter % 1 == 0) {
                    // animFrame runs from 0 to 22 and then restarts, one step per frame drawn.
                    if (this.animFrame++ > 21) {
                        this.animFrame = 0;
                    }
                }
                // 21 lights 6 px apart on each edge. The light at animFrame and its mirror at 20 -
                // animFrame are bright, and their neighbours half-bright.
                for (byte row = 0; row <= 20; ++row) {
                    if (row == this.animFrame || row == 20 - this.animFrame) {
                        graphics.setColor(122, 249, 132);
                    } else if (row == this.animFrame - 1 || row == this.animFrame + 1 || row == 20 - this.animFrame - 1 || row == 20 - this.animFrame + 1) {
                        graphics.setColor(106, 182, 113);
                    } else {
                        graphics.setColor(68, 130, 68);
                    }
                    graphics.fillRect(2, row * 6, 5, 3);
                    graphics.fillRect(121, row * 6, 5, 3);
                }
            }
        } else {
            // The scan blip shows on every menu page except the briefing. It moves to a random
            // spot with x 8 to 74 and y 82 to 128 after each full 20-tick cycle.
            if (subScreen != 80) {
                if (!scanVisible) {
                    this.scanX = Math.abs(random.nextInt() % 67) + 8;
                    this.scanY = Math.abs(random.nextInt() % 47) + 82;
                    scanVisible = true;
                }
                if (scanVisible) {
                    // The blip's shape follows a 20-tick cycle: a narrow shape at phases 0 to 3
                    // and 16 to 19, wider at 4 to 7 and 12 to 15, and widest at 8 to 11.
                    int phase = frameCounter % 20;
                    if (phase >= 4 && phase < 16) {
                        if (phase >= 4 && phase < 8 || phase >= 12 && phase < 16) {
                            graphics.setColor(68, 130, 68);
                            graphics.fillRect(this.scanX - 5, this.scanY, 1, 1);
                            graphics.fillRect(this.scanX - 3, this.scanY, 2, 1);
                            graphics.fillRect(this.scanX + 15, this.scanY, 2, 1);
                            graphics.fillRect(this.scanX + 18, this.scanY, 1, 1);
                            graphics.setColor(84, 154, 84);
                            graphics.fillRect(this.scanX - 1, this.scanY, 2, 1);
                            graphics.fillRect(this.scanX + 13, this.scanY, 2, 1);
                            graphics.setColor(100, 178, 84);
                            graphics.fillRect(this.scanX + 1, this.scanY, 2, 1);
                            graphics.fillRect(this.scanX + 11, this.scanY, 2, 1);
                            graphics.setColor(111, 215, 119);
                            graphics.fillRect(this.scanX + 3, this.scanY, 8, 1);
                        } else if (phase >= 8 && phase < 12) {
                            graphics.setColor(68, 130, 68);
                            graphics.fillRect(this.scanX - 5, this.scanY, 1, 1);
                            graphics.fillRect(this.scanX - 3, this.scanY, 1, 1);
                            graphics.fillRect(this.scanX + 18, this.scanY, 1, 1);
                            graphics.fillRect(this.scanX + 20, this.scanY, 1, 1);
                            graphics.setColor(84, 154, 84);
                            graphics.fillRect(this.scanX - 2, this.scanY, 2, 1);
                            graphics.fillRect(this.scanX + 16, this.scanY, 2, 1);
                            graphics.setColor(122, 249, 132);
                            graphics.fillRect(this.scanX, this.scanY, 4, 1);
                            graphics.fillRect(this.scanX + 12, this.scanY, 4, 1);
                            graphics.setColor(144, 245, 149);
                            graphics.fillRect(this.scanX + 4, this.scanY, 8, 1);
                        }
                    } else {
                        graphics.setColor(68, 130, 68);
                        graphics.fillRect(this.scanX, this.scanY, 1, 1);
                        graphics.fillRect(this.scanX + 2, this.scanY, 3, 1);
                        graphics.fillRect(this.scanX + 9, this.scanY, 3, 1);
                        graphics.fillRect(this.scanX + 13, this.scanY, 1, 1);
                        graphics.setColor(122, 249, 132);
                        graphics.fillRect(this.scanX + 5, this.scanY, 4, 1);
                        // Phase 19 hides the blip, so the next frame picks a new spot.
                        if (phase == 19) {
                            scanVisible = false;
                        }
                    }
                }
            }
            // The main menu shows the previous, selected and next items, wrapping at both ends,
            // with scan lines running along a cross of two lines.
            if (subScreen == 12) {
                if (frameCounter % 6 < 3) {
                    graphics.setColor(68, 130, 68);
                } else {
                    graphics.setColor(36, 66, 36);
                }
                if (!continueMode) {
                    graphics.fillRect(this.mainMenuX[menuIndex], 18, 2, 92);
                    graphics.fillRect(0, 90, 128, 2);
                    GameScreen.drawScanLines(0, 90, 128, 2, 91);
                    GameScreen.drawScanLines(this.mainMenuX[menuIndex], 18, 2, 92, 92);
                    // For example, with 7 items and menuIndex 0, the row above shows item 6
                    // ("Exit").
                    if (menuIndex - 1 < 0) {
                        BitmapFont.drawString(this.mainMenuItems[this.mainMenuItems.length - 1], 64, 68, 2, 1);
                    } else {
                        BitmapFont.drawString(this.mainMenuItems[menuIndex - 1], 64, 68, 2, 1);
                    }
                    BitmapFont.drawString(this.mainMenuItems[menuIndex], 64, 80, 3, 1);
                    if (menuIndex + 1 >= this.mainMenuItems.length) {
                        BitmapFont.drawString(this.mainMenuItems[0], 64, 92, 2, 1);
                    } else {
                        BitmapFont.drawString(this.mainMenuItems[menuIndex + 1], 64, 92, 2, 1);
                    }
                } else {
                    // In continue mode the cross sits on the selected pair item, and both items
                    // draw with the selected one larger.
                    graphics.fillRect(this.continueX[menuIndex], 18, 2, 92);
                    graphics.fillRect(0, this.continueY[menuIndex], 128, 2);
                    GameScreen.drawScanLines(0, this.continueY[menuIndex], 128, 2, 91);
                    GameScreen.drawScanLines(this.continueX[menuIndex], 18, 2, 92, 92);
                    for (int i2 = 0; i2 < this.continueItems.length; ++i2) {
                        if (i2 == menuIndex) {
                            BitmapFont.drawString(this.continueItems[i2], 64, 80 + i2 * 16, 3, 1);
                            continue;
                        }
                        BitmapFont.drawString(this.continueItems[i2], 64, 80 + i2 * 16, 2, 1);
                    }
                }
                ++this.blinkCount;
                graphics.drawImage(titleImage, 64, 22, 17);
            } else if (subScreen != 42 && subScreen != 41) {
                // The other pages draw through their own helpers. The help and about pages share
                // drawHelp.
                if (subScreen == 50) {
                    this.drawHighScores();
                } else if (subScreen == 70) {
                    this.drawOptions();
                } else if (subScreen == 80) {
                    this.drawMission();
                }
            } else {
                this.drawHelp();
            }
            if (frameCounter % 1 == 0) {
                if (this.animFrame++ > 22) {
                    this.animFrame = 0;
                }
            }
            // The page lights: 15 lights from menuTop, with the same mirror pattern as the title
            // lights.
            for (byte row = 0; row <= 14; ++row) {
                if (row == this.animFrame || row == 14 - this.animFrame) {
                    graphics.setColor(122, 249, 132);
                } else if (row == this.animFrame - 1 || row == this.animFrame + 1 || row == 14 - this.animFrame - 1 || row == 14 - this.animFrame + 1) {
                    graphics.setColor(106, 182, 113);
                } else {
                    graphics.setColor(68, 130, 68);
                }
                graphics.fillRect(2, this.menuTop + row * 6, 5, 3);
                graphics.fillRect(121, this.menuTop + row * 6, 5, 3);
            }
            if (transitioning) {
                // shutters close over ticks 0-3, switch the sub screen at 4, reopen over 5-8
                if (this.transitionTick <= 3) {
                    // Each closing step adds 12 px. From the barTop of -1 left by the intro, four
                    // steps give 47, so the top bar covers y 21 to 67 and the bottom bar y 60 to
                    // 107, hiding the page.
                    this.barTop += 12;
                    this.curtainX += 12;
                } else if (this.transitionTick == 4) {
                    // The page swaps while hidden. Its soft keys follow: Update and Back on high
                    // scores, Select on the main menu, Select and Back elsewhere.
                    subScreen = (byte)this.pendingScreen;
                    this.clearCommands();
                    if (subScreen == 50) {
                        this.addCommand(MainMidlet.updateCommand);
                        this.addCommand(MainMidlet.backCommand);
                    } else if (subScreen == 12) {
                        this.addCommand(MainMidlet.selectCommand);
                    } else {
                        this.addCommand(MainMidlet.selectCommand);
                        this.addCommand(MainMidlet.backCommand);
                    }
                } else if (this.transitionTick >= 5 && this.transitionTick <= 8) {
                    this.barTop -= 12;
                    this.curtainX -= 12;
                } else if (this.transitionTick == 9) {
                    // Input comes back only once the bars have reopened.
                    inputEnabled = true;
                }
                graphics.setColor(0, 0, 0);
                graphics.fillRect(8, 21, 112, this.barTop);
                graphics.fillRect(8, 107 - this.barTop, 112, this.barTop);
                ++this.transitionTick;
            }
        }
    }

    // word-wraps text at about 18 characters, breaking at spaces or '@'
    private static void drawWrapped(String text, int y) {
        // Text up to 18 characters from start draws as one line. Longer text breaks at the last
        // space before that point (the space is dropped) or else at '@' (kept on the line); with
        // neither, it is cut after 18 characters. Example: "Connection error..." (19 characters)
        // breaks at the space at index 10 into "Connection" and "error...", 10 px apart.
        try {
            int length = text.length();
            int offsetY = 0;
            int start = 0;
            while (start < length) {
                if (start + 18 < length) {
                    int lastIndexOf;
                    if ((lastIndexOf = text.lastIndexOf(' ', start + 18)) < start) {
                        lastIndexOf = text.lastIndexOf('@', start + 18);
                        if (lastIndexOf < start) {
                            lastIndexOf = start + 17;
                        }
                        BitmapFont.drawString(text.substring(start, lastIndexOf + 1), 63, y + offsetY, 2, 1);
                    } else {
                        BitmapFont.drawString(text.substring(start, lastIndexOf), 63, y + offsetY, 2, 1);
                    }
                    start = lastIndexOf + 1;
                    offsetY += 10;
                    continue;
                }
                BitmapFont.drawString(text.substring(start), 63, y + offsetY, 2, 1);
                start = length;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the reply of the invite request. When showError is set, the email address from the app
     * properties follows 25 px below.
     */
    private void drawStatus() {
        GameScreen.drawWrapped(this.statusMessage, 54);
        if (this.showError) {
            GameScreen.drawWrapped(this.email, 79);
        }
    }

    /**
     * Shows the highest and the last score from progress, then either the last request's error or
     * the rank.
     */
    private void drawHighScores() {
        BitmapFont.drawString("High Scores", 64, 20, 3, 1);
        BitmapFont.drawString("Highest Score:", 12, 40, 1, 0);
        BitmapFont.drawString(String.valueOf(this.progress.scores[0]), 17, 52, 2, 0);
        BitmapFont.drawString("Last Score:", 12, 64, 1, 0);
        BitmapFont.drawString(String.valueOf(this.progress.scores[1]), 17, 76, 2, 0);
        // Below them, the last request's error, else the rank the server answered, if any.
        if (this.showError) {
            GameScreen.drawWrapped(this.statusMessage, 90);
        } else if (this.progress.rank > 0) {
            BitmapFont.drawString("Rank:", 12, 88, 1, 0);
            BitmapFont.drawString(String.valueOf(this.progress.rank), 17, 100, 2, 0);
        }
    }

    /**
     * Draws helpRows lines from the scroll position. A line right after an empty line draws as a
     * heading, 5 px further left with the other font size, and arrows show when more text lies
     * above or below.
     */
    private void drawHelp() {
        BitmapFont.drawString(subScreen == 42 ? "ABOUT" : "HELP", 64, 23, 3, 1);
        int i = -scrollOffset / 10 + this.helpRows;
        if (i > this.helpText.length) {
            i = this.helpText.length;
        }
        for (int line = -scrollOffset / 10; line < i; ++line) {
            if (line != 0 && this.helpText[line - 1].equals("")) {
                BitmapFont.drawString(this.helpText[line], 9, 40 + 10 * line + scrollOffset - 1, subScreen != 42 ? 2 : 1, 0);
                continue;
            }
            BitmapFont.drawString(this.helpText[line], 14, 42 + 10 * line + scrollOffset, subScreen != 42 ? 1 : 2, 0);
        }
        if (scrollOffset < 0) {
            graphics.drawImage(arrowImages[0], 60, 88, 20);
        }
        // The down arrow shows while the last visible line, helpRows - 1 - scrollOffset / 10, is
        // before the last line of text.
        if (this.helpRows - 1 - scrollOffset / 10 < this.helpText.length - 1) {
            graphics.drawImage(arrowImages[1], 60, 96, 20);
        }
    }

    /**
     * Shows the sound state. When the option is selected it blinks with a 10-tick cycle.
     */
    private void drawOptions() {
        BitmapFont.drawString("OPTION", 64, 20, 3, 1);
        BitmapFont.drawString("Sound:", 12, 50, 1, 0);
        if (selectedOption != 0 || frameCounter % 10 < 5) {
            BitmapFont.drawString("Sound: " + (sound.ready ? "On" : "Off"), 17, 70, 2, 0);
        }
    }

    private static void drawCredits() {
        // The title track is stopped on every paint of the credits.
        sound.stopTrack(0);
        graphics.drawImage(titleImage, 64, 22, 17);
        BitmapFont.drawString("Powered by", 64, 64, 2, 1);
        BitmapFont.drawString("Quartz Games", 64, 79, 1, 1);
        BitmapFont.drawString("www.quartzgames.example", 64, 94, 1, 1);
    }

    /**
     * Arms an intro toward nextScreen. It zeroes the banner fields and restarts introTick; the
     * tick calls setScreen(pendingScreen) once transitionReady sees introTick at 15.
     */
    private void setupIntro(int nextScreen) {
        this.barTop = -31;
        this.curtainWidth = 24;
        this.curtainHeight = 80;
        this.curtainX = 0;
        this.sceneX = 0;
        this.titleSlide = 0;
        this.sceneY = 0;
        this.sceneRise = 0;
        this.flashWidth = 0;
        this.introTick = 0;
        this.introActive = 1;
        this.pendingScreen = nextScreen;
        this.introOver = false;
    }

    private void drawBanners() {
        // introTick advances once per call, that is, once per paint.
        ++this.introTick;
        // The flash bars at the top and bottom edges only appear from the twelfth paint on, with
        // flashWidth as their half-width.
        if (this.introTick > 11) {
            graphics.setColor(101, 207, 217);
            graphics.fillRect(64 - this.flashWidth, 0, this.flashWidth * 2, 14);
            graphics.fillRect(64 - this.flashWidth, 114, this.flashWidth * 2, 14);
        }
        if (this.introTick > 0) {
            graphics.drawImage(sceneSprites[0], 64, this.barTop, 24);
            graphics.drawImage(sceneSprites[1], 64, this.barTop, 0);
            graphics.drawImage(sceneSprites[8], 64, 128 - this.barTop, 40);
            graphics.drawImage(sceneSprites[9], 64, 128 - this.barTop, 36);
        }
    }

    /**
     * Advances the intro by introTick: the banners drop 36 px over paints 0 to 2, rise 6 px over
     * paints 3 to 4, then the curtain, title and flash steps follow. Example: barTop goes -31 to 5
     * and then to -1.
     */
    private void updateIntro() {
        if (!this.introOver) {
            if (this.introTick < 3) {
                this.barTop += 12;
            } else if (this.introTick < 5) {
                this.barTop -= 3;
            } else if (this.introTick > 7 && this.introTick < 9) {
                this.curtainWidth -= 4;
                this.curtainHeight += 4;
            } else if (this.introTick >= 9 && this.introTick < 11) {
                this.titleSlide += 35;
            } else if (this.introTick >= 11 && this.introTick < 12) {
                this.curtainWidth += 4;
                this.curtainHeight -= 4;
            } else if (this.introTick >= 12 && this.introTick < 14) {
                this.flashWidth += 35;
            }
            this.drawBanners();
        }
    }

    /**
     * Plays the intro backwards from introTick 18. When setScreen starts at 37, it only writes
     * LOADING, one more letter per tick, over an 8-tick cycle.
     */
    private void updateOutro() {
        if (this.introTick >= 18 && this.introTick < 20) {
            this.flashWidth -= 35;
        }
        if (this.introTick >= 20 && this.introTick < 22) {
            this.titleSlide -= 35;
        } else if (this.introTick >= 22 && this.introTick < 23) {
            this.curtainWidth -= 3;
            this.curtainHeight += 3;
        } else if (this.introTick >= 23 && this.introTick < 25) {
            this.barTop += 24;
        } else if (this.introTick >= 25 && this.introTick < 27) {
            this.sceneX += 28;
        } else if (this.introTick >= 27 && this.introTick < 29) {
            this.curtainX += 20;
        } else if (this.introTick >= 29 && this.introTick < 30) {
            this.curtainWidth += 3;
            this.curtainHeight -= 3;
        } else if (this.introTick >= 30 && this.introTick < 33) {
            this.sceneRise += 21;
        } else if (this.introTick >= 33 && this.introTick < 35) {
            this.sceneY += 10;
        } else if (this.introTick >= 35 && this.introTick < 37) {
            this.barTop -= 4;
        } else if (this.introTick >= 37) {
            // substring(0, frameCounter % 8) shows 0 to 7 letters, so the full word appears on
            // every eighth tick.
            BitmapFont.drawString("LOADING".substring(0, frameCounter % 8), 44, 59, 1, 0);
        }
        this.drawBanners();
    }

    /**
     * Splits progress.scoreTable on '|' into up to 16 fields and pairs fields 1 and 2, 3 and 4,
     * and so on, into rows 1 to 6 of parsedSave. Field 0 is skipped, and row 0 is a fixed success
     * marker. Example: "x|A|10|B|7" gives rows {A, 10} and {B, 7}, and rows 3 to 6 stay empty
     * strings.
     */
    public final void parseSaveData() {
        String saveText = this.progress.scoreTable;
        this.parsedSave = new String[7][2];
        if (saveText == "") {
            return;
        }
        int len = saveText.length();
        // Fields start as empty strings, so missing fields give empty cells rather than nulls.
        this.parsedFields = new String[16];
        int fieldIndex = 0;
        for (int i = 0; i < 16; ++i) {
            this.parsedFields[i] = "";
        }
        // fields are separated by '|'
        for (int i = 0; i < len; ++i) {
            if (saveText.charAt(i) == '|') {
                ++fieldIndex;
                continue;
            }
            this.parsedFields[fieldIndex] += saveText.charAt(i);
        }
        this.parsedSave[0][0] = "true";
        this.parsedSave[0][1] = "";
        for (int i = 0; i < 6; ++i) {
            try {
                this.parsedSave[i + 1][0] = this.parsedFields[1 + i * 2];
                this.parsedSave[i + 1][1] = this.parsedFields[2 + i * 2];
            }
            catch (Exception e) {
                this.parsedSave[i + 1][0] = "-";
                this.parsedSave[i + 1][1] = "0";
            }
        }
    }

    /**
     * Handles keys on the title and menu screens. Any key on the title starts the intro into the
     * menu; on menu pages keys dismiss errors, go back, select items or move the cursor.
     */
    private void handleMenuKey(int keyCode) {
        int action = keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode) : 0;
        if (this.screen == 11) {
            inputEnabled = false;
            this.blinkCount = 0;
            subScreen = 12;
            this.startIntro(12);
            return;
        }
        // An open error message only needs dismissing. On the high-score page its Update and Back
        // commands are restored.
        if (this.showError) {
            this.showError = false;
            if (subScreen == 50) {
                this.clearCommands();
                this.addCommand(MainMidlet.updateCommand);
                this.addCommand(MainMidlet.backCommand);
            }
            return;
        }
        // The right soft key on a sub page runs the shutter back to the main menu. On the main
        // menu in continue mode it only returns to the seven main items.
        if (keyCode == -7) {
            if (subScreen != 12) {
                inputEnabled = false;
                transitioning = true;
                this.transitionTick = 0;
                this.pendingScreen = 12;
                sound.playTrack(0, 1);
                return;
            }
            if (subScreen == 12 && continueMode) {
                continueMode = false;
                return;
            }
        } else if (action == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
            if (subScreen == 12) {
                inputEnabled = false;
                // Continue restores the saved level, score, time, lives and continues. New Game
                // starts at level 1 with 0 points, 10 lives and 3 continues. Either way the
                // briefing comes next.
                if (continueMode) {
                    if (menuIndex == 0) {
                        level = this.progress.level;
                        score = this.progress.score;
                        playTime = this.progress.time;
                        lives = this.progress.lives;
                        continues = this.progress.continues;
                    } else {
                        level = 1;
                        score = 0;
                        playTime = 0;
                        lives = 10;
                        continues = 3;
                    }
                    transitioning = true;
                    this.transitionTick = 0;
                    this.pendingScreen = 80;
                    scrollOffset = 0;
                    this.loadStory();
                } else if (this.menuIndex == 0) {
                    // A saved level of -1 means no game to resume, so Start goes straight to a new
                    // game. Otherwise the Continue / New Game pair appears.
                    if (this.progress.level == -1) {
                        level = 1;
                        score = 0;
                        playTime = 0;
                        lives = 10;
                        continues = 3;
                        transitioning = true;
                        this.transitionTick = 0;
                        this.pendingScreen = 80;
                        scrollOffset = 0;
                        this.loadStory();
                    } else {
                        continueMode = true;
                        this.menuIndex = 0;
                        inputEnabled = true;
                    }
                } else if (this.menuIndex == 1) {
                    transitioning = true;
                    this.transitionTick = 0;
                    this.pendingScreen = 50;
                } else if (this.menuIndex == 2) {
                    transitioning = true;
                    this.transitionTick = 0;
                    this.selectedOption = 0;
                    this.pendingScreen = 70;
                } else if (this.menuIndex == 3) {
                    scrollOffset = 0;
                    this.loadHelp(41);
                    transitioning = true;
                    this.transitionTick = 0;
                    this.pendingScreen = 41;
                } else if (this.menuIndex == 4) {
                    scrollOffset = 0;
                    this.loadHelp(42);
                    transitioning = true;
                    this.transitionTick = 0;
                    this.pendingScreen = 42;
                } else if (this.menuIndex == 5) {
                    // The invite form is MainMidlet's, and it takes commands only while input is
                    // enabled.
                    inputEnabled = true;
                    this.midlet.showInviteForm();
                } else {
                    // The last item, Exit, loads the exit screen.
                    this.setScreen(20);
                }
                return;
            }
            if (subScreen == 70) {
                if (this.selectedOption == 0) {
                    // The sound toggle stops or starts the menu track and stores the state in
                    // sound.ready.
                    if (sound.ready) {
                        sound.stopTrack(0);
                        sound.stopTrack(1);
                        sound.ready = false;
                    } else {
                        sound.ready = true;
                        sound.playTrack(0, 1);
                    }
                }
            } else if (subScreen == 50) {
                // Update on the high-score page submits the last score.
                this.setScreen(91);
            } else if (subScreen == 80) {
                // Select moves the briefing on by scrollStep lines (30 px) while text remains. At
                // the end it starts gameplay. Example: 23 lines page on until 3 - scrollOffset /
                // 10 reaches 23, though drawMission's marker handling also moves the offset.
                if (this.storyRows - scrollOffset / 10 < this.storyLines.length) {
                    scrollOffset -= this.scrollStep * 10;
                } else {
                    this.clearCommands();
                    this.setScreen(90);
                }
                return;
            }
        } else if (action == UP || keyCode == KEY_NUM2) {
            // Up scrolls only while the text is moved down (offset below 0). In menus it moves the
            // cursor up, wrapping to the last item of the list shown.
            if (subScreen == 41 || subScreen == 42) {
                if (scrollOffset < 0) {
                    scrollVelocity = 4;
                }
            } else {
                if (subScreen == 12) {
                    --this.menuIndex;
                }
                if (subScreen == 12 && continueMode) {
                    if (menuIndex < 0) {
                        menuIndex = (byte)(continueItems.length - 1);
                    }
                } else if (menuIndex < 0) {
                    menuIndex = (byte)(mainMenuItems.length - 1);
                }
            }
            this.repaint();
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            if (subScreen == 41 || subScreen == 42) {
                // Down scrolls only while text remains below. In menus it moves the cursor down,
                // wrapping to the first item.
                if (helpRows - scrollOffset / 10 < helpText.length) {
                    scrollVelocity = -4;
                }
            } else {
                if (subScreen == 12) {
                    ++this.menuIndex;
                }
                if (subScreen == 12 && continueMode) {
                    if (menuIndex > continueItems.length - 1) {
                        menuIndex = 0;
                    }
                } else if (menuIndex > mainMenuItems.length - 1) {
                    menuIndex = 0;
                }
            }
            this.repaint();
        }
    }

    /**
     * Handles gameplay keys in priority order: the continue prompt, the soft keys for the pause
     * menu, pause menu navigation, then movement and firing when no pause UI or game over is
     * active.
     */
    private void handleGameKey(int keyCode) {
        int action;
        if (continuePrompt) {
            action = keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode) : 0;
            // Left and right toggle between YES and NO.
            if (keyCode == KEY_NUM4 || action == LEFT || keyCode == KEY_NUM6 || action == RIGHT) {
                selectedOption = (byte)(1 - selectedOption);
            } else if (keyCode == -6 || keyCode == KEY_NUM5 || action == FIRE) {
                continuePrompt = false;
                if (selectedOption == 0) {
                    // YES spends a continue, resets lives to 10, saves, and rebuilds the current
                    // main map from its start. From the bomb room (level 0) it restarts at level
                    // 1.
                    lives = 10;
                    gameOver = false;
                    continues--;
                    progress.save(progress.scores[1], progress.level, lives, progress.score, progress.time, continues, progress.rank, progress.scoreTable);
                    frameCounter = 0;
                    if (level == 0) {
                        level = 1;
                    }
                    loadLevelAssets();
                    addCommand(MainMidlet.optionsCommand);
                } else {
                    // NO ends the run with the same scoring as the game-over path, without a
                    // continue bonus, and returns to the high-score page.
                    playTime = progress.time + timeSeconds;
                    score = score + lives * 50 + (level * 240 - playTime);
                    if (score < 0) {
                        score = 0;
                    }
                    progress.save(score, -1, 0, 0, 0, 0, 0, progress.scoreTable);
                    gameOver = false;
                    subScreen = 50;
                    levelComplete = false;
                    flashWidth = 70;
                    barTop = -1;
                    curtainWidth = 35;
                    curtainX = 0;
                    curtainHeight = 110;
                    sceneX = 0;
                    titleSlide = 70;
                    sceneY = 0;
                    sceneRise = 0;
                    sound.stopTrack(1);
                    setScreen(12);
                }
            }
        } else if (keyCode == -6) {
            // The left soft key opens the pause menu, but not during the scripted sequences above
            // 6999. The Sound item's label is refreshed from the current sound state.
            if (this.pauseState == 0 && frameCounter < 7000) {
                pauseSlide = 0;
                this.bannerY = 0;
                this.bannerSlide = 0;
                this.pauseRequested = true;
                this.selectedOption = 0;
                this.pauseState = 1;
                this.paused = true;
                if (sound.ready) {
                    this.pauseItems[1] = "Sound On";
                } else {
                    this.pauseItems[1] = "Sound Off";
                }
                this.repaint();
                this.serviceRepaints();
                return;
            }
            // In state 2 (after hideNotify) the same key resumes at once, without a banner slide.
            if (this.pauseState == 2) {
                this.pauseRequested = false;
                this.paused = false;
                this.pauseState = 0;
                return;
            }
            if (this.pauseState == 1) {
                // Main Menu leaves gameplay through the intro; the tick then calls setScreen(12)
                // once the intro is done.
                if (this.selectedOption == 0) {
                    sound.stopTrack(1);
                    this.blinkCount = 0;
                    GameScreen.subScreen = 12;
                    this.startIntro(12);
                } else if (this.selectedOption == 1) {
                    if (sound.ready) {
                        sound.stopTrack(1);
                        sound.ready = false;
                        this.pauseItems[1] = "Sound Off";
                    } else {
                        sound.ready = true;
                        this.pauseItems[1] = "Sound On";
                        sound.playTrack(1, -1);
                    }
                } else {
                    this.setScreen(20);
                }
            }
        } else if (keyCode == -7) {
            // The right soft key closes the pause menu. Clearing pauseRequested lets drawGameplay
            // slide the banner out and unpause at the end.
            if (this.pauseState == 1) {
                this.pauseRequested = false;
                this.pauseState = 0;
                this.repaint();
                this.serviceRepaints();
            }
        } else if (this.pauseState == 1) {
            action = keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode) : 0;
            // Left and right cycle the three pause items, wrapping between 0 and 2. Fire acts on
            // the item shown, as the left soft key does.
            if (action == LEFT || keyCode == KEY_NUM4) {
                --this.selectedOption;
                if (this.selectedOption < 0) {
                    this.selectedOption = 2;
                }
                this.repaint();
                this.serviceRepaints();
            } else if (action == RIGHT || keyCode == KEY_NUM6) {
                ++this.selectedOption;
                if (this.selectedOption > 2) {
                    this.selectedOption = 0;
                }
                this.repaint();
                this.serviceRepaints();
            } else if (action == FIRE || keyCode == KEY_NUM5) {
                if (this.selectedOption == 0) {
                    sound.stopTrack(1);
                    this.blinkCount = 0;
                    GameScreen.subScreen = 12;
                    this.startIntro(12);
                } else if (this.selectedOption == 1) {
                    if (sound.ready) {
                        sound.stopTrack(1);
                        sound.ready = false;
                        this.pauseItems[1] = "Sound Off";
                    } else {
                        sound.ready = true;
                        this.pauseItems[1] = "Sound On";
                        sound.playTrack(1, -1);
                    }
                } else {
                    this.setScreen(20);
                }
            }
        } else if (!gameOver && this.pauseState == 0) {
            action = keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode) : 0;
            // Movement keys are ignored unless the player is in state 0.
            if (player.state != 0) {
                return;
            }
            // Fire toggles firing on and off. It is ignored while hiding or defusing, and blocked
            // when noFire is set.
            if ((action == FIRE || keyCode == KEY_NUM5) && !player.immune && !player.defusing) {
                if (!noFire) {
                    firing = !firing;
                    if (firing) {
                        fireTimer = 0;
                    }
                } else {
                    cooldown = 2;
                    firing = false;
                }
            }
            if (action == UP || keyCode == KEY_NUM2) {
                // Up, with no vertical motion: hides (immune) at a hiding spot, or starts
                // defusing when next to the bomb. Otherwise the player aims up (animState 6).
                if (atHidingSpot && player.velY == 0) {
                    player.immune = true;
                    firing = false;
                    return;
                }
                if (nearBomb && player.velY == 0) {
                    player.defusing = true;
                    firing = false;
                    return;
                }
                // The up pose lasts until a direction key is released (handleKeyRelease).
                player.animState = 6;
                return;
            }
            if (action == DOWN || keyCode == KEY_NUM8) {
                // Down crouches and ends any hiding or defusing.
                player.animState = 4;
                if (player.immune) {
                    player.immune = false;
                }
                if (player.defusing) {
                    player.defusing = false;
                }
            } else if (action == LEFT || keyCode == KEY_NUM4) {
                // Left walks at walkSpeed and restarts the walk
                // cycle at frame 5 unless already in frames 5-8.
                player.velX = -walkSpeed;
                if (!player.airborne && !player.falling) {
                    player.animState = 1;
                    if (player.frame < 5 || player.frame > 8) {
                        player.frame = 5;
                    }
                }
                facing = 93;
                if (player.immune) {
                    player.immune = false;
                }
                if (player.defusing) {
                    player.defusing = false;
                }
            } else if (action == RIGHT || keyCode == KEY_NUM6) {
                // Right starts the right walk cycle at frame 1 when the current frame is past 3,
                // but only on the ground. Facing follows the key even in the air.
                player.velX = walkSpeed;
                if (!player.airborne && !player.falling) {
                    player.animState = 3;
                    if (player.frame > 3) {
                        player.frame = 1;
                    }
                }
                facing = 94;
                if (player.immune) {
                    player.immune = false;
                }
                if (player.defusing) {
                    player.defusing = false;
                }
            } else if (keyCode == KEY_NUM0 && !player.airborne && !player.falling && (player.frame < 12 || player.frame > 15)) {
                // On frames 10 and 20 the jump key drops the player 15 px instead of jumping.
                if (player.frame == 10 || player.frame == 20) {
                    player.posY += 15;
                    return;
                }
                // A jump starts at -5 px per step upward from frame 12, and groundY records the
                // take-off height.
                player.animState = 5;
                player.airborne = true;
                player.groundY = player.posY;
                player.velY = -5;
                player.frame = 12;
                player.landed = false;
                if (player.immune) {
                    player.immune = false;
                }
                if (player.defusing) {
                    player.defusing = false;
                }
            }
        }
    }

    /**
     * Releasing any direction key returns the player to the idle pose. Releasing fire only stops
     * autoFire, so the fire toggle from keyPressed stays on.
     */
    private void handleKeyRelease(int keyCode) {
        int action = keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode) : 0;
        if (action == LEFT || keyCode == KEY_NUM4 || action == RIGHT || keyCode == KEY_NUM6 || action == DOWN || keyCode == KEY_NUM8 || action == UP || keyCode == KEY_NUM2) {
            player.animState = 0;
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            autoFire = false;
        }
    }

}
