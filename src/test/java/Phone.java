import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts MainMidlet in MicroEmulator's headless phone with game.jad's properties, as
 * the emulator starts it, and drives the game with its keys and commands.
 */
final class Phone {
    static MainMidlet midlet;
    static GameScreen game;

    static GameScreen start() {
        if (midlet == null) {
            Headless.main(new String[]{"--appclassloader", "system", "MainMidlet", "--propertiesjad", "game.jad"});
            midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
            game = midlet.gameCanvas;
        }
        return game;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /**
     * Waits out the given number of game ticks.
     */
    static void ticks(int count) throws InterruptedException {
        Thread.sleep(count * 83L);
    }

    /**
     * From the start, the title, or elsewhere by a restart, to the main menu's wheel.
     */
    static GameScreen menu() throws InterruptedException {
        if (game != null && game.loaded && game.screen != 11 && (game.screen != 12 || GameScreen.subScreen != 12 || GameScreen.continueMode)) {
            restart();
        }
        start();
        waitFor("the title", () -> game.screen == 11 && game.loaded || game.screen == 12);
        if (game.screen == 11) {
            press(game.getKeyCode(Canvas.FIRE));
        }
        waitFor("the main menu", () -> game.screen == 12 && GameScreen.subScreen == 12 && GameScreen.inputEnabled);
        return game;
    }

    /**
     * From the main menu, Start Game with nothing saved: the briefing, paged to its end, then
     * level 1 in play.
     */
    static GameScreen newGame() throws InterruptedException {
        menu();
        press(Canvas.KEY_NUM5);
        return briefingToPlay();
    }

    static GameScreen briefingToPlay() throws InterruptedException {
        waitFor("the briefing", () -> GameScreen.subScreen == 80 && GameScreen.inputEnabled);
        while (game.screen == 12) {
            press(Canvas.KEY_NUM5);
            ticks(1);
        }
        waitFor("play", () -> game.screen == 90 && GameScreen.inputEnabled);
        return game;
    }

    /**
     * Holds a key down for the given number of ticks.
     */
    static void hold(int keyCode, int count) throws InterruptedException {
        game.keyPressed(keyCode);
        ticks(count);
        game.keyReleased(keyCode);
    }

    /**
     * With a checkpoint saved at the given level, Start Game, Continue, and the briefing paged to
     * its end: that level in play.
     */
    static GameScreen continueAt(int level) throws InterruptedException {
        menu().progress.save(0, level, 10, 0, 0, 3, 0, "");
        press(Canvas.KEY_NUM5);
        waitFor("Continue or New Game", () -> GameScreen.continueMode);
        press(Canvas.KEY_NUM5);
        return briefingToPlay();
    }

    /**
     * Ends the midlet as the phone does and starts it again, its record stores kept.
     */
    static GameScreen restart() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
        return game;
    }

    /**
     * Starts the score server stand-in on the JAD's port and waits until it answers.
     */
    static Process startServer() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "8765").redirectErrorStream(true).start();
        server.getInputStream().read();
        return server;
    }

    /**
     * Posts form data to the stand-in as another phone would, and returns its answer.
     */
    static String post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8765/score").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
            return reply.nextLine();
        }
    }
}
