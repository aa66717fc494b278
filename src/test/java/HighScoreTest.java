/*
 * Tests the high-score page's Update command. With nothing listening it shows a connection error
 * until a key is pressed. With a server it posts the last score and stores the rank and table it
 * gets back. Dismiss ends a pending update at once, and the late answer leaves the next update
 * untouched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The methods run in name order, a to c, and page() reuses the page an earlier test left open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest {

    /**
     * To the high-score page from the main menu.
     */
    static GameScreen page() throws Exception {
        GameScreen game = Phone.start();
        if (GameScreen.subScreen != 50) {
            Phone.menu();
            // From the menu, one step down and select leads to the high-score page; the wait lasts
            // until the page takes input again.
            Phone.press(Canvas.KEY_NUM8);
            Phone.press(Canvas.KEY_NUM5);
            Phone.waitFor("the high-score page", () -> GameScreen.subScreen == 50 && GameScreen.inputEnabled);
        }
        return game;
    }

    /**
     * To the high-score page, then Update as the soft key gives it.
     */
    static GameScreen update() throws Exception {
        GameScreen game = page();
        Phone.midlet.commandAction(MainMidlet.updateCommand, game);
        Phone.waitFor("the page again", () -> game.screen == 12 && GameScreen.subScreen == 50 && GameScreen.inputEnabled);
        return game;
    }

    /**
     * Takes the next request whole: the phone then waits for the answer.
     */
    static Socket request(ServerSocket server) throws Exception {
        Socket request = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
        int length = 0;
        // Headers are read up to the blank line. "content-length:" is 15 characters, so the value
        // starts at index 15. Reading the body as well leaves the phone waiting for an answer.
        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        }
        in.read(new char[length]);
        return request;
    }

    /**
     * Answers the request with the status line and body.
     */
    static void answer(Socket socket, String status, String body) throws Exception {
        try (Socket request = socket) {
            OutputStream out = request.getOutputStream();
            out.write((status + "\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
            out.flush();
        }
    }

    @Test
    public void aUpdateWithNoServerShowsTheErrorUntilAKey() throws Exception {
        GameScreen game = update();
        assertTrue(game.showError);
        assertEquals("Connection error. Please try again", game.statusMessage);
        // The rank stays at its default 0 because no answer came.
        assertEquals("nothing saved", 0, game.progress.rank);
        // Any key, here 1, hides the error and leaves the page shown.
        Phone.press(Canvas.KEY_NUM1);
        assertFalse(game.showError);
        assertEquals(50, GameScreen.subScreen);
    }

    @Test
    public void bUpdatePostsTheLastScoreAndSavesTheRankAndTable() throws Exception {
        Process server = Phone.startServer();
        try {
            // A rival's 5000, posted straight to the server, comes first in the table.
            assertEquals("1|rival|1|rival|5000|", Phone.post("uid=rival&sc=5000&total=5"));
            // Level -1 stores no checkpoint, only the last score of 1500 to send.
            Phone.start().progress.save(1500, -1, 0, 0, 0, 0, 0, "");
            GameScreen game = update();
            assertFalse(game.statusMessage, game.showError);
            assertEquals(2, game.progress.rank);
            assertEquals("1|player1|2|rival|5000|player1|1500|", game.progress.scoreTable);
            // The table parses into rows: row 2 holds the rival, and row 3 holds 1500 as its
            // second field.
            assertEquals("rival", game.parsedSave[2][0]);
            assertEquals("1500", game.parsedSave[3][1]);
            assertEquals("kept in the store", 2, new GameProgress().rank);
        } finally {
            // The server process has ended before the next test binds port 8765 itself.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void cCancelStopsTheUpdateAndTheCancelledOneLeavesTheNextAlone() throws Exception {
        try (ServerSocket server = new ServerSocket(8765, 50, InetAddress.getByName("127.0.0.1"))) {
            // accept fails after 30 seconds rather than hanging the test.
            server.setSoTimeout(30000);
            GameScreen game = page();
            Phone.midlet.commandAction(MainMidlet.updateCommand, game);
            Socket cancelled = request(server);
            // Dismiss while the post waits returns to the page at once, with the error shown.
            Phone.midlet.commandAction(MainMidlet.dismissCommand, game);
            Phone.waitFor("the page at once", () -> game.screen == 12 && GameScreen.subScreen == 50 && GameScreen.inputEnabled);
            assertTrue(game.showError);
            Phone.press(Canvas.KEY_NUM1);

            Phone.midlet.commandAction(MainMidlet.updateCommand, game);
            Socket next = request(server);
            // The cancelled request's answer comes while the next one waits for its own.
            answer(cancelled, "HTTP/1.0 500 Server Error", "");
            Thread.sleep(1000);
            // Screen 30 remains while the phone waits, so the 500 sent to the old socket changed
            // nothing.
            assertEquals("still waiting", 30, game.screen);
            answer(next, "HTTP/1.0 200 OK", "1|player1|3|rival|5000|player1|1500|");
            Phone.waitFor("the page again", () -> game.screen == 12 && GameScreen.subScreen == 50 && GameScreen.inputEnabled);
            assertFalse(game.statusMessage, game.showError);
            // Rank 3 comes from the second answer, so that answer's table was stored.
            assertEquals(3, game.progress.rank);
        }
    }
}
