/*
 * Exit, chosen on the main menu or in the pause menu, shows the credits (screen 20) for about two
 * seconds, after which the midlet is no longer the current one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    /**
     * Waits for the credits and the end of the midlet, and returns how long the credits stayed.
     */
    static long credits() throws Exception {
        Phone.waitFor("the credits", () -> Phone.game.screen == 20);
        long shown = System.currentTimeMillis();
        // The midlet is still current when the credits appear, so the measured time runs from the
        // credits to the end.
        assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.waitFor("the midlet ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        return System.currentTimeMillis() - shown;
    }

    @Test
    public void exitOnTheMenuOrInThePauseMenuShowsTheCreditsAndEnds() throws Exception {
        GameScreen game = Phone.menu();
        Phone.press(game.getKeyCode(Canvas.UP));
        assertEquals("Exit", game.mainMenuItems[game.menuIndex]);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue("two seconds of credits", credits() >= 1900);

        // The first exit ended the midlet, so a fresh one is needed.
        Phone.restart();
        game = Phone.newGame();
        Phone.midlet.commandAction(MainMidlet.optionsCommand, game);
        // In the pause menu, 4 moves the selection to Exit.
        Phone.press(Canvas.KEY_NUM4);
        assertEquals("Exit", game.pauseItems[game.selectedOption]);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(credits() >= 1900);
    }
}
