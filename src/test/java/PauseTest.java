/*
 * Plays the pause menu: the options command opens it and slides it in, play stands still, and the
 * sound item toggles. Dismiss slides it out, an interruption pauses with the Pause state, and its
 * Main Menu item leaves play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {

    @Test
    public void optionsSlidesInThePauseMenuAndAnInterruptionPauses() throws Exception {
        GameScreen game = Phone.newGame();
        HeroSprite hero = GameScreen.player;
        Phone.midlet.commandAction(MainMidlet.optionsCommand, game);
        // Pause state 1 is the menu, and 2 is the plain pause that hideNotify sets.
        assertEquals("the pause menu", 1, game.pauseState);
        Phone.waitFor("slid in", () -> GameScreen.pauseSlide == 5);
        // An unchanged invulnerable count after five ticks shows that play does not advance while
        // paused.
        hero.invulnerable = 1000;
        Phone.ticks(5);
        assertEquals("play stands still", 1000, hero.invulnerable);

        assertEquals("Main Menu", game.pauseItems[game.selectedOption]);
        // LEFT from Main Menu, the first item, wraps to Exit, the last; 4 then moves left to the
        // sound item, index 1.
        Phone.press(game.getKeyCode(Canvas.LEFT));
        assertEquals("wraps to Exit", "Exit", game.pauseItems[game.selectedOption]);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(1, game.selectedOption);
        // 5 and the select command each toggle the sound and relabel the item.
        Phone.press(Canvas.KEY_NUM5);
        assertFalse("Sound Off", GameScreen.sound.ready);
        assertEquals("Sound Off", game.pauseItems[1]);
        Phone.midlet.commandAction(MainMidlet.selectCommand, game);
        assertTrue(GameScreen.sound.ready);
        assertEquals("Sound On", game.pauseItems[1]);

        Phone.midlet.commandAction(MainMidlet.dismissCommand, game);
        assertEquals(0, game.pauseState);
        // paused stays true until the slide-out finishes.
        Phone.waitFor("slid out", () -> !game.paused);
        Phone.waitFor("play again", () -> hero.invulnerable < 1000);

        game.hideNotify();
        assertTrue(game.paused);
        assertEquals("Pause", 2, game.pauseState);
        game.showNotify();
        Phone.midlet.commandAction(MainMidlet.resumeCommand, game);
        assertFalse("Resume", game.paused);
        assertEquals(0, game.pauseState);

        Phone.midlet.commandAction(MainMidlet.optionsCommand, game);
        // The test expects the reopened menu to select Main Menu again, so 5 leaves play.
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("Main Menu", () -> game.screen == 12 && GameScreen.subScreen == 12 && GameScreen.inputEnabled);
    }
}
