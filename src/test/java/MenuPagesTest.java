/*
 * Tests for the main menu's Option, Help and About pages. open spins the menu wheel to a named
 * item and chooses it. The Option test toggles the sound and returns to the menu. The Help test
 * checks scrolling while a key is held, and the About test checks that its text fits one page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuPagesTest {

    /**
     * From the main menu to the item of that name.
     */
    static GameScreen open(String item) throws Exception {
        GameScreen game = Phone.menu();
        // Each 8 moves the wheel down one item and wraps at the end, so the loop reaches any item
        // that is in the list.
        while (!game.mainMenuItems[game.menuIndex].equals(item)) {
            Phone.press(Canvas.KEY_NUM8);
        }
        Phone.press(Canvas.KEY_NUM5);
        // Sub-screen 12 is the main menu, so leaving it with input back on means the chosen page
        // is ready.
        Phone.waitFor(item, () -> GameScreen.subScreen != 12 && GameScreen.inputEnabled);
        return game;
    }

    @Test
    public void optionsTurnsTheSoundOffAndOn() throws Exception {
        GameScreen game = open("Option");
        assertEquals(70, GameScreen.subScreen);
        assertTrue(GameScreen.sound.ready);
        Phone.press(Canvas.KEY_NUM5);
        // The 5 key and the select command each toggle the sound.
        assertFalse("Sound: Off", GameScreen.sound.ready);
        Phone.midlet.commandAction(MainMidlet.selectCommand, game);
        assertTrue("Sound: On", GameScreen.sound.ready);
        Phone.midlet.commandAction(MainMidlet.backCommand, game);
        Phone.waitFor("the main menu", () -> GameScreen.subScreen == 12 && GameScreen.inputEnabled);
    }

    @Test
    public void helpScrollsWhileAKeyIsHeldAndAboutFitsItsPage() throws Exception {
        GameScreen game = open("Help");
        assertEquals(41, GameScreen.subScreen);
        // Help has more lines than fit, so it has room to scroll.
        assertTrue("more than a page", game.helpText.length > game.helpRows);
        game.keyPressed(Canvas.KEY_NUM8);
        // The offset goes negative as the text scrolls down.
        Phone.waitFor("scrolled down", () -> GameScreen.scrollOffset <= -20);
        game.keyReleased(Canvas.KEY_NUM8);
        int offset = GameScreen.scrollOffset;
        Phone.ticks(3);
        assertEquals("stops when let go", offset, GameScreen.scrollOffset);
        // Forty ticks of UP are more than the earlier scroll took, so the offset reaching exactly
        // 0 shows that it stops at the top.
        Phone.hold(game.getKeyCode(Canvas.UP), 40);
        assertEquals("back at the top, and no further", 0, GameScreen.scrollOffset);

        // Key code -7 takes the page back to the main menu.
        Phone.press(-7);
        Phone.waitFor("the main menu", () -> GameScreen.subScreen == 12 && GameScreen.inputEnabled);
        open("About");
        assertEquals(42, GameScreen.subScreen);
        Phone.hold(Canvas.KEY_NUM8, 5);
        // About fits its page, so 8 leaves the offset at 0.
        assertEquals("nothing below", 0, GameScreen.scrollOffset);
    }
}
