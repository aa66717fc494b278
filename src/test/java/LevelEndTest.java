/*
 * JUnit tests that play each level's end in the MicroEmulator phone: level 1's boss room leads to
 * a bomb room, defusing it briefs mission 2, level 2's boss completes its level, and level 5's
 * boss ends the game. The tests share the one running game through Phone, so each builds on where
 * the last left it. toRoom puts the hero in a level's last room and defuse finishes a bomb there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs the tests as a, b, c, d, so b can continue in the bomb room that a leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    /**
     * Walks the hero, kept from harm, off the map's right edge into the room after it.
     */
    static HeroSprite toRoom() throws Exception {
        HeroSprite hero = GameScreen.player;
        // A large invulnerable count keeps enemies and falls from costing lives on the walk.
        hero.invulnerable = 100000;
        // Setting the hero 30 px inside clipRight lets play carry him over the edge without any
        // key.
        hero.posX = hero.clipRight - 30;
        // The hero must be back among the sprites so that later steps act on a placed, live hero.
        Phone.waitFor("the room", () -> Phone.game.screen == 90 && GameScreen.mapCleared && GameScreen.sprites.contains(GameScreen.player));
        // State 0 is the plain standing state that the other tests also wait for after a hit.
        Phone.waitFor("standing", () -> hero.velY == 0 && hero.onGround && hero.state == 0);
        return hero;
    }

    /**
     * Stands by the bomb with its fuse nearly full and holds it with 2 until it is defused.
     */
    static void defuse() throws Exception {
        HeroSprite hero = GameScreen.player;
        hero.posX = 75;
        Phone.waitFor("standing by the bomb", () -> GameScreen.nearBomb && hero.velY == 0);
        // Setting the fuse to 55 leaves the 2 key only a short way to fill it, so the test needn't
        // wait out the whole fuse.
        GameScreen.bomb.fuse = 55;
        Phone.press(Canvas.KEY_NUM2);
        // The wait ends on bomb.exploded, the flag the game sets once the fuse is full.
        Phone.waitFor("the fuse full", () -> GameScreen.bomb.exploded);
    }

    @Test
    public void aLevelOnesBossRoomLeadsToTheBombRoom() throws Exception {
        Phone.newGame();
        int lives = GameScreen.lives;
        toRoom();
        assertEquals(1, GameScreen.level);
        assertTrue("the boss", GameScreen.sprites.contains(GameScreen.boss));
        assertEquals("the room costs no life", lives, GameScreen.lives);
        int score = GameScreen.score;
        // Zero health makes the game remove the boss and, in this level, open the bomb room, which
        // the game numbers level 0.
        GameScreen.boss.health = 0;
        Phone.waitFor("the bomb room", () -> GameScreen.level == 0 && Phone.game.screen == 90 && GameScreen.sprites.contains(GameScreen.bomb));
        // Killing the boss is worth exactly 1400 points.
        assertEquals("the boss's points", score + 1400, GameScreen.score);
    }

    @Test
    public void bTheBombIsDefusedOrCostsALife() throws Exception {
        // Run alone, this test first plays a to reach the bomb room.
        if (GameScreen.level != 0) {
            aLevelOnesBossRoomLeadsToTheBombRoom();
        }
        GameScreen game = Phone.game;
        HeroSprite hero = GameScreen.player;
        Bomb bomb = GameScreen.bomb;
        Phone.waitFor("a walker coming in", () -> GameScreen.enemiesSpawned > 0);
        // A fresh countdown is 99, as the later check shows, so any lower value proves it is
        // running.
        assertTrue(bomb.countdown < 99);

        int lives = GameScreen.lives;
        // With 1 left, the countdown ends on the next decrement, which costs one life and restarts
        // it at 99.
        bomb.countdown = 1;
        Phone.waitFor("the countdown out", () -> GameScreen.timeUp);
        assertEquals(lives - 1, GameScreen.lives);
        Phone.waitFor("the hero back", () -> hero.state == 0 && !GameScreen.timeUp);
        assertEquals("a new countdown", 99, bomb.countdown);

        int score = GameScreen.score;
        defuse();
        assertEquals(score + 800, GameScreen.score);
        assertTrue(GameScreen.levelComplete);
        // Screen 12 with sub-screen 80 is the briefing; the defused bomb goes straight to level 2
        // and saves it as the checkpoint.
        Phone.waitFor("the next mission's briefing", () -> game.screen == 12 && GameScreen.subScreen == 80);
        assertEquals(2, GameScreen.level);
        assertEquals("the checkpoint", 2, game.progress.level);
    }

    @Test
    public void cAShotBossOnLevelTwoCompletesTheLevel() throws Exception {
        GameScreen game = Phone.continueAt(2);
        int lives = GameScreen.lives;
        toRoom();
        GameScreen.boss.health = 1;
        // Facing 94 is right, toward the boss. The first 5 turns firing on; since fire toggles,
        // the second turns it off.
        GameScreen.facing = 94;
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the boss hit", () -> GameScreen.boss.health == 0);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("Level Complete", () -> GameScreen.levelComplete);
        Phone.waitFor("mission 3's briefing", () -> game.screen == 12 && GameScreen.subScreen == 80);
        assertEquals(3, GameScreen.level);
        // Completing the level adds one life.
        assertEquals("a life for the level", lives + 1, GameScreen.lives);
        assertEquals("the checkpoint", 3, game.progress.level);
    }

    @Test
    public void dLevelFourLeadsThroughItsBombRoomToLevelFiveWhoseBossEndsTheGame() throws Exception {
        GameScreen game = Phone.continueAt(4);
        toRoom();
        assertTrue(GameScreen.sprites.contains(GameScreen.bomb));
        defuse();
        // A false mapCleared means level 5's map has just begun, so toRoom can walk it again.
        Phone.waitFor("level 5", () -> GameScreen.level == 5 && game.screen == 90 && !GameScreen.mapCleared);
        toRoom();
        GameScreen.boss.health = 0;
        Phone.waitFor("the ending", () -> game.screen == 85);
        // A level of -1 is the record for nothing saved, so Continue has nothing to offer.
        assertEquals("nothing left to continue", -1, game.progress.level);
        assertEquals("the final score saved", GameScreen.score, game.progress.scores[1]);
        assertEquals(1, game.endingVariant);
        // RIGHT and 6 step the ending to variant 2, while 4 steps back to 1.
        Phone.press(game.getKeyCode(Canvas.RIGHT));
        assertEquals(2, game.endingVariant);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(1, game.endingVariant);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(2, game.endingVariant);
        // The next command leaves the ending for the high-score page, sub-screen 50.
        Phone.midlet.commandAction(MainMidlet.nextCommand, game);
        Phone.waitFor("the high-score page", () -> game.screen == 12 && GameScreen.subScreen == 50);
    }
}

