/*
 * Checks which music track plays on the title, menu, in play, paused and with sound off. It swaps
 * MusicPlayer's players for proxies that only record start, stop and loop count, so the test needs
 * no audio device. Track 0 is the intro and track 1 the background; the test reads their state
 * from the arrays after each step.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    /**
     * Each fake player's state, as Player.getState gives it, and its loop count.
     */
    final int[] state = {Player.PREFETCHED, Player.PREFETCHED};
    final int[] loops = new int[2];

    /**
     * A player that keeps its state as a device's would; this machine may have no audio device.
     */
    Player player(int track) {
        // Every other Player method does nothing in the proxy and answers null.
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "start": state[track] = Player.STARTED; return null;
                case "stop": state[track] = Player.PREFETCHED; return null;
                case "setLoopCount": loops[track] = (Integer) args[0]; return null;
                case "getState": return state[track];
                default: return null;
            }
        });
    }

    @Test
    public void theIntroPlaysOnTheTitleAndMenuTheBackgroundInPlayUntilPauseOrSoundOff() throws Exception {
        GameScreen game = Phone.start();
        // The swap must wait for the game to create its MusicPlayer, or the reflection would have
        // no object to write to.
        Phone.waitFor("the music player", () -> GameScreen.sound != null);
        // players is private, so reflection opens it to put the fakes in.
        Field players = MusicPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        players.set(GameScreen.sound, new Player[]{player(0), player(1)});

        Phone.menu();
        assertEquals("the intro", Player.STARTED, state[0]);
        // A loop count of 1 plays the intro once, while the -1 set for the background loops it
        // until stopped.
        assertEquals("once", 1, loops[0]);
        Phone.newGame();
        assertEquals(Player.PREFETCHED, state[0]);
        assertEquals("the background", Player.STARTED, state[1]);
        assertEquals("looped", -1, loops[1]);

        game.hideNotify();
        // hideNotify stops the background, and showNotify starts it again while the game stays
        // paused until resumed.
        assertEquals("stopped by an interruption", Player.PREFETCHED, state[1]);
        game.showNotify();
        assertEquals(Player.STARTED, state[1]);
        Phone.midlet.commandAction(MainMidlet.resumeCommand, game);

        Phone.midlet.commandAction(MainMidlet.optionsCommand, game);
        // In the pause menu 6 moves from Main Menu to the sound item, and each 5 then toggles the
        // sound.
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("Sound Off", Player.PREFETCHED, state[1]);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("Sound On", Player.STARTED, state[1]);

        // 4 moves back to Main Menu, and 5 leaves play for the menu, where only the intro plays.
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the main menu", () -> game.screen == 12 && GameScreen.subScreen == 12);
        assertEquals(Player.PREFETCHED, state[1]);
        assertEquals("the intro again", Player.STARTED, state[0]);
    }
}
