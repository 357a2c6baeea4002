/*
 * Drives HighScoreCanvas in the shared emulator. Entering a qualifying score opens a name form,
 * and confirming it stores the table in a record store, which a fresh canvas reads back. The tests
 * also pin how a tie and the tenth entry are handled, and that a store holding other than one
 * record is replaced by defaults.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest
{
    @Test
    public void newHighScoreTakesANameAndTheTableHoldsAtTheNextStart() throws Exception
    {
        SplashCanvas splash = Phone.start();
        HighScoreCanvas table = GameMidlet.instance.highScores;
        assertTrue(table.isHighScore(50));
        table.insertScore(50, splash);
        Phone.waitFor(() -> Phone.current() instanceof Form);
        // The label shows the rank as editIndex + 1, so the top slot reads 1.
        assertEquals("排名.1 得分 50", table.nameField.getLabel());

        // The name field is left empty.
        Field confirm = HighScoreCanvas.class.getDeclaredField("confirmCommand");
        confirm.setAccessible(true);
        // confirmCommand is read by reflection and fired at the form, as pressing it would do.
        table.commandAction((Command) confirm.get(table), Phone.current());
        Phone.waitFor(() -> Phone.current() == table);
        // A new canvas reads the record store again, which stands in for the next start.
        HighScoreCanvas restarted = new HighScoreCanvas(GameMidlet.instance);
        // An empty name is kept as a single space.
        assertEquals(" ", restarted.names[0]);
        assertArrayEquals(table.names, restarted.names);
        assertArrayEquals(table.scores, restarted.scores);

        table.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor(() -> Phone.current() == splash);
    }

    @Test
    public void aTieRanksBelowTheScoreItTiesAndTheLastEntryDrops() throws Exception
    {
        Phone.start();
        HighScoreCanvas table = new HighScoreCanvas(GameMidlet.instance);
        // Fills the table with scores 100, 90 and so on down to 10, so each slot has a known score
        // and name.
        for(int i = 0; i < 10; i++)
        {
            table.scores[i] = 100 - 10 * i;
            table.names[i] = "n" + i;
        }
        // 10 only ties the last entry, and a tie there does not qualify.
        assertFalse(table.isHighScore(10));
        // 80 ties slot 2, so it goes in after it at index 3. The entries from there move down one
        // place, and 10 falls off the end.
        table.insertScore(80, Phone.splash);
        assertArrayEquals(new int[] {100, 90, 80, 80, 70, 60, 50, 40, 30, 20}, table.scores);
        // Slot 3 still holds n3 because only the score is written until a name is confirmed.
        assertArrayEquals(new String[] {"n0", "n1", "n2", "n3", "n3", "n4", "n5", "n6", "n7", "n8"}, table.names);
        assertEquals(3, table.editIndex);
        assertEquals("排名.4 得分 80", table.nameField.getLabel());
    }

    @Test
    public void aStoreHoldingOtherThanOneRecordIsRebuiltWithTheDefaults() throws Exception
    {
        Phone.start();
        String title = GameMidlet.instance.highScores.title;
        RecordStore store = RecordStore.openRecordStore(title, true);
        // An extra record means the store no longer holds exactly one.
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();

        HighScoreCanvas rebuilt = new HighScoreCanvas(GameMidlet.instance);
        assertEquals(0, rebuilt.scores[0]);
        assertEquals("未知", rebuilt.names[9]);
        store = RecordStore.openRecordStore(title, false);
        // The rebuild leaves exactly one record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
