/*
 * Checks that the intro advances by itself and ignores keys until state 2. In state 2 the music
 * starts and a key opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class IntroTest
{
    @Test
    public void introRunsByItselfToTheSplashWhereAKeyOpensTheMenu() throws Exception
    {
        SplashCanvas splash = Phone.start();
        assertTrue(splash.state < 2);
        splash.keyPressed(Canvas.KEY_NUM5);
        // Gives the key time to act, so the check below shows that it was ignored.
        Thread.sleep(200);
        assertSame(splash, Phone.current());

        // A player appearing marks the end of the intro, in state 2 with the track started.
        Phone.waitFor(() -> GameSettings.player != null);
        assertEquals(2, splash.state);
        assertTrue(splash.introDone);
        assertEquals(Player.STARTED, GameSettings.player.getState());
        splash.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.mainMenu);
    }
}
