/*
 * Checks that main menu entry 6 cancels the splash timer and ends the MIDlet.
 */
import static org.junit.Assert.fail;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitCancelsTheTimerAndDestroysTheMidlet() throws Exception
    {
        SplashCanvas splash = Phone.menu();
        GameMidlet midlet = GameMidlet.instance;
        Phone.choose(6);
        try
        {
            // The task is new, so schedule can throw IllegalStateException only because the timer
            // was cancelled.
            splash.timer.schedule(new GameTimerTask(splash), 50);
            fail("the timer still runs");
        }
        catch(IllegalStateException cancelled) {}
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
