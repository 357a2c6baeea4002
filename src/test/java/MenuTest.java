/*
 * Walks each main menu entry in the shared emulator: positions 0 to 5 are new game, level list,
 * high scores, settings, help and about. Each screen returns to the main menu by a key or a back
 * command. Starting a game sets state 3, in which the splash shrinks to the loading text. The
 * level and settings choices are saved to record stores and read back by a new SplashCanvas, which
 * stands in for the next start. The last test checks that GameSettings keeps one sound at a time
 * and follows its flags.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void newGameShrinksTheSplashToTheLoadingText() throws Exception
    {
        SplashCanvas splash = Phone.menu();
        // Set to a level other than the first, so the check below shows that new game resets it to
        // 0.
        GameSettings.selectedLevel = 2;
        Phone.choose(0);
        assertEquals(0, GameSettings.selectedLevel);
        assertEquals(3, splash.state);
        Phone.waitFor(() -> Phone.current() == splash);
        // The splash position reaching the screen centre on either axis shows that the shrink has
        // run.
        Phone.waitFor(() -> splash.splashX >= splash.screenWidth / 2 || splash.splashY >= splash.screenHeight / 2);

        // A key in state 3 returns to the main menu.
        splash.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.mainMenu);
    }

    @Test
    public void levelListChoosesALevelAndBackReturnsToTheMenu() throws Exception
    {
        SplashCanvas splash = Phone.menu();
        // Unlocked level 1 gives two list entries, numbered from 1 as "1 - " and "2 - ".
        GameSettings.unlockedLevel = 1;
        Phone.choose(1);
        Phone.waitFor(() -> Phone.current() == splash.levelList);
        assertEquals(2, splash.levelList.size());
        assertEquals("2 - " + GameSettings.levelNames[1], splash.levelList.getString(1));
        // backCommand is static, so the level list, help and about forms share one command.
        splash.commandAction(SplashCanvas.backCommand, splash.levelList);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.mainMenu);

        Phone.choose(1);
        // Choosing the second entry sets selectedLevel to its index, 1, and starts the game in
        // state 3 as new game does.
        splash.levelList.setSelectedIndex(1, true);
        splash.commandAction(List.SELECT_COMMAND, splash.levelList);
        assertEquals(1, GameSettings.selectedLevel);
        assertEquals(3, splash.state);
        Phone.waitFor(() -> Phone.current() == splash);
    }

    @Test
    public void unlockedLevelIsReadBackAtTheNextStartAndGrowsTheList() throws Exception
    {
        Phone.menu();
        GameSettings.unlockedLevel = 2;
        // Clearing the field after the save shows that the later value can only come from the
        // store.
        SplashCanvas.saveLevel();
        GameSettings.unlockedLevel = 0;

        SplashCanvas restarted = new SplashCanvas(GameMidlet.instance, false);
        // The new canvas is never shown, so its timer is stopped at once.
        restarted.timer.cancel();
        assertEquals(2, GameSettings.unlockedLevel);
        SplashCanvas.mainMenu.setSelectedIndex(1, true);
        // The new canvas rebuilds levelList from the loaded unlockedLevel, so 2 gives three
        // entries.
        restarted.commandAction(List.SELECT_COMMAND, SplashCanvas.mainMenu);
        assertEquals(3, restarted.levelList.size());
        assertEquals("3 - " + GameSettings.levelNames[2], restarted.levelList.getString(2));
    }

    @Test
    public void highScoreTableShowsAndAKeyReturnsToTheMenu() throws Exception
    {
        Phone.menu();
        HighScoreCanvas table = GameMidlet.instance.highScores;
        Phone.choose(2);
        // The wait also covers headerImage, so the paint below runs with it loaded.
        Phone.waitFor(() -> Phone.current() == table && table.headerImage != null);
        // Paints into an offscreen image of the canvas's size, so the test fails if painting
        // throws.
        table.paint(Image.createImage(table.getWidth(), table.getHeight()).getGraphics());

        table.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.mainMenu);
    }

    @Test
    public void settingsStoreChangedFlagsThatHoldAtTheNextStart() throws Exception
    {
        SplashCanvas splash = Phone.menu();
        Phone.choose(3);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.settingsForm);
        // Entry 0 is music, which is on by default.
        assertTrue(SplashCanvas.settingsGroup.isSelected(0));
        SplashCanvas.settingsGroup.setSelectedIndex(0, false);
        splash.commandAction(SplashCanvas.okCommand, SplashCanvas.settingsForm);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.mainMenu);
        assertFalse(GameSettings.musicOn);
        // With music off, only the effect can play.
        assertNotNull(GameSettings.player);
        RecordStore store = RecordStore.openRecordStore("settings", false);
        // The whole settings record is one byte.
        assertArrayEquals(new byte[] {6}, store.getRecord(1));
        store.closeRecordStore();

        // Set back in memory so that only the stored record can turn it off in the new canvas.
        GameSettings.musicOn = true;
        new SplashCanvas(GameMidlet.instance, false).timer.cancel();
        assertFalse(GameSettings.musicOn);
        // The new canvas also sets the static settingsGroup from the loaded flags.
        assertFalse(SplashCanvas.settingsGroup.isSelected(0));
    }

    @Test
    public void helpFormBackReturnsToTheMenu() throws Exception
    {
        SplashCanvas splash = Phone.menu();
        Phone.choose(4);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.helpForm);
        splash.commandAction(SplashCanvas.backCommand, SplashCanvas.helpForm);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.mainMenu);
    }

    @Test
    public void aboutFormShowsTheMidletVersion() throws Exception
    {
        SplashCanvas splash = Phone.menu();
        Phone.choose(5);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.aboutForm);
        // The version comes from the test jad given to the emulator in Phone.start.
        String version = GameMidlet.instance.getAppProperty("MIDlet-Version");
        assertNotNull(version);
        assertTrue(((StringItem) SplashCanvas.aboutForm.get(0)).getText().contains("版本" + version));
        splash.commandAction(SplashCanvas.backCommand, SplashCanvas.aboutForm);
        Phone.waitFor(() -> Phone.current() == SplashCanvas.mainMenu);
    }

    @Test
    public void musicAndEffectsHonourTheirFlagsOneAtATime() throws Exception
    {
        Phone.menu();
        GameSettings.musicOn = false;
        GameSettings.soundOn = true;
        // Loop 0 would mean endless play, but with music off no player is made.
        GameSettings.playTrack(6, 0);
        assertNull(GameSettings.player);

        GameSettings.musicOn = true;
        GameSettings.playTrack(6, 0);
        Player track = GameSettings.player;
        assertEquals(Player.STARTED, track.getState());
        // The effect closes the running track first because only one player is kept.
        GameSettings.playEffect(6);
        assertEquals(Player.CLOSED, track.getState());
        assertNotSame(track, GameSettings.player);

        GameSettings.soundOn = false;
        // With sound off, the effect still closes the old player and leaves none.
        GameSettings.playEffect(6);
        assertNull(GameSettings.player);
    }
}
