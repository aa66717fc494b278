/*
 * Opens the invite form from the main menu and sends it. An empty number sends nothing. With no
 * server the status is a connection error. With a server it is "Successfully Sent" and the message
 * arrives intact. A number made of letters and a space gets "Invite failed".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InviteTest {

    static String invite(String number) throws Exception {
        GameScreen game = Phone.start();
        Displayable form = Phone.midlet.display.getCurrent();
        Phone.midlet.numberField.setString(number);
        // The &, + and = would break the request's fields unless they are encoded.
        Phone.midlet.messageField.setString("Fish & chips, 2+2=4");
        Phone.midlet.commandAction(MainMidlet.inviteCommand, form);
        // Screen 92, with the game back on display, shows the status.
        Phone.waitFor("the status", () -> game.screen == 92 && Phone.midlet.display.getCurrent() == game);
        return game.statusMessage;
    }

    static void openForm() throws Exception {
        GameScreen game = Phone.menu();
        // 8 steps down until Invite is selected, and 5 then opens the form.
        while (!game.mainMenuItems[game.menuIndex].equals("Invite")) {
            Phone.press(Canvas.KEY_NUM8);
        }
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the invite form", () -> Phone.midlet.display.getCurrent() instanceof Form);
    }

    @Test
    public void theMenusInviteFormPostsTheNumberAndShowsTheAnswer() throws Exception {
        GameScreen game = Phone.menu();
        assertEquals("before Exit", "Invite", game.mainMenuItems[game.mainMenuItems.length - 2]);
        openForm();
        Displayable form = Phone.midlet.display.getCurrent();
        Phone.midlet.commandAction(MainMidlet.inviteCommand, form);
        // With no number typed, Invite leaves the game on screen 12.
        assertEquals("an empty number sends nothing", 12, game.screen);
        Phone.midlet.commandAction(MainMidlet.cancelCommand, form);
        Phone.waitFor("the menu", () -> game.screen == 12 && Phone.midlet.display.getCurrent() == game);

        openForm();
        assertEquals("Connection error. Please try again", invite("5551234"));
        assertTrue("with the JAD's email", game.showError);
        Phone.press(Canvas.KEY_NUM1);
        Process server = Phone.startServer();
        try {
            openForm();
            assertEquals("Successfully Sent", invite("5551234"));
            assertFalse(game.showError);
            Map<String, String> fields = new HashMap<>();
            // Splitting on & yields whole fields only if the message's own & was encoded, so
            // getting the text back after decoding proves the encoding.
            for (String pair : game.scoreClient.requestParams.split("&")) {
                fields.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
            assertEquals("the message as typed", "Fish & chips, 2+2=4", fields.get("msg"));
            Phone.press(Canvas.KEY_NUM1);
            openForm();
            assertEquals("Invite failed", invite("call me"));
        } finally {
            server.destroy();
        }
        // Dismisses the last status, which returns to the menu.
        Phone.press(Canvas.KEY_NUM1);
        Phone.waitFor("the menu", () -> game.screen == 12);
    }
}
