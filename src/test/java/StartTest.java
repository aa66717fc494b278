/*
 * Checks the first start: the title, its loaded art and JAD values, an empty save, and that any
 * key opens the main menu. It also checks that the menu wheel wraps at both ends. Name order runs
 * the title test first, while the game is new.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void startsOnTheTitleAndAnyKeyOpensTheMainMenu() throws Exception {
        GameScreen game = Phone.start();
        // Screen 11 is the title, and loaded must also be set, since a key pressed before loading
        // is done would be ignored.
        Phone.waitFor("the title", () -> game.screen == 11 && game.loaded);
        assertNotNull("title art", GameScreen.titleImage);
        assertNotNull("banner halves cut from Combination.d", GameScreen.sceneSprites[9]);
        assertEquals("the JAD's email", "support@localhost", game.email);
        // Level -1 means nothing is saved.
        assertEquals("nothing saved yet", -1, game.progress.level);

        // Any key, here 1, leaves the title.
        Phone.press(Canvas.KEY_NUM1);
        // The emulator's window paints between ticks too; the intro ends all the same.
        Graphics g = Image.createImage(128, 128).getGraphics();
        for (int i = 0; i < 50; i++) {
            game.paint(g);
        }
        Phone.waitFor("the main menu", () -> game.screen == 12 && GameScreen.inputEnabled);
        assertEquals(12, GameScreen.subScreen);
        assertNotNull("LRUD arrows", GameScreen.arrowImages[1]);
        // Exit is the last item of the wheel.
        assertEquals("Exit", game.mainMenuItems[game.mainMenuItems.length - 1]);
    }

    @Test
    public void theMenuWheelWrapsAtBothEnds() throws Exception {
        GameScreen game = Phone.menu();
        int last = game.mainMenuItems.length - 1;
        assertEquals(0, game.menuIndex);
        // UP from the first item wraps to the last, and DOWN wraps back.
        Phone.press(game.getKeyCode(Canvas.UP));
        assertEquals(last, game.menuIndex);
        Phone.press(game.getKeyCode(Canvas.DOWN));
        assertEquals(0, game.menuIndex);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(1, game.menuIndex);
        // From index 1, one press for each of the other items brings the wheel round past the end
        // to 0.
        for (int i = 1; i <= last; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        assertEquals(0, game.menuIndex);
        assertTrue(GameScreen.inputEnabled);
    }
}
