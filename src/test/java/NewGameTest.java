/*
 * Walks Start Game from the main menu through mission 1's briefing into level 1. It checks the
 * starting level and lives, that each 5 pages the briefing, and that the hero stands still at a
 * score of 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void startGameBriefsMissionOneThenPlaysLevelOne() throws Exception {
        GameScreen game = Phone.menu();
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the briefing", () -> GameScreen.subScreen == 80 && GameScreen.inputEnabled);
        assertEquals(1, GameScreen.level);
        // A new game starts with 10 lives.
        assertEquals(10, GameScreen.lives);
        // Two ticks let the briefing settle before its offset is read.
        Phone.ticks(2);
        int page = GameScreen.scrollOffset;
        Phone.press(Canvas.KEY_NUM5);
        // Each press pages at least 30 px, the height the test counts as three lines.
        assertTrue("three lines a key", GameScreen.scrollOffset <= page - 30);
        Phone.ticks(2);
        assertTrue("a speaker is named", game.speaker > 0);
        // Paging the rest of the briefing ends it and starts play.
        Phone.briefingToPlay();
        assertEquals(1, GameScreen.level);
        Phone.ticks(10);
        HeroSprite hero = GameScreen.player;
        assertTrue("standing", hero.onGround);
        assertFalse("not falling", hero.falling);
        assertEquals(0, hero.state);
        assertEquals(0, GameScreen.score);
    }
}
