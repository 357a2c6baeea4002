/*
 * Starts the game in a headless emulator and keeps its splash canvas in a static field that every
 * test shares. The helpers wait for screens and press keys or menu entries. The MIDlet and its
 * static state persist between tests, so each test begins on whatever screen the last one left,
 * and menu() brings it back to the main menu.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator without a window, once a test JVM, and drives it as the
 * phone's keys would.
 */
public class Phone
{
    /**
     * Set once by start and reused by all later calls.
     */
    public static SplashCanvas splash;

    public static SplashCanvas start() throws Exception
    {
        if(splash == null)
        {
            // --rms memory keeps the record stores in memory, so they start empty in each JVM. The
            // system class loader lets tests read the game's classes and static fields directly.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                                        "--propertiesjad", "target/test-classes/game.jad", "GameMidlet"});
            // startApp shows the splash, so its appearance marks the game as running.
            waitFor(() -> current() instanceof SplashCanvas);
            splash = (SplashCanvas) current();
        }
        return splash;
    }

    /** Starts the game if need be, waits out the intro and presses a key for the main menu. */
    public static SplashCanvas menu() throws Exception
    {
        start();
        // Keys are ignored until the intro ends, so the key is pressed only after introDone.
        waitFor(() -> splash.introDone);
        splash.keyPressed(Canvas.KEY_NUM5);
        waitFor(() -> current() == SplashCanvas.mainMenu);
        return splash;
    }

    /** Selects a main menu entry by its position. */
    public static void choose(int entry)
    {
        SplashCanvas.mainMenu.setSelectedIndex(entry, true);
        // Fires the list's select command, as the phone's select key would.
        splash.commandAction(List.SELECT_COMMAND, SplashCanvas.mainMenu);
    }

    public static Displayable current()
    {
        return Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 50 ms for up to 200 tries, about ten seconds, then asserts once more so that
        // a timeout fails the test.
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
