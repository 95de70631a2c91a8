/*
 * Checks saving and loading of Game's record stores and the high-score table, on a MIDlet started
 * on empty stores. Tests read the table through names(), which joins each entry as "name score,"
 * so a whole table compares as one string against table(...) built from expected arrays. Save,
 * load and table calls run inside synchronized (game). The one wait on the game thread, for the
 * settings read, happens outside that block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Record stores "a" (progress and high scores) and "b" (settings), and the high-score table.
 * Each test starts the MIDlet on empty stores and works on it once it has loaded, holding the
 * canvas's lock so no game frame runs in between.
 */
@RunWith(HostRunner.class)
public class RecordsTest extends Host {

    /**
     * The table a fresh start shows, paired with DEFAULT_SCORES.
     */
    private static final String[] DEFAULT_NAMES = {"ACE", "BLAZE", "COMET", "DASH", "ECHO", "FLASH", "GLINT", "HAWK", "IRIS", "JADE"};

    /** Starts the MIDlet and waits until it has loaded: the first question. */
    private void start() throws Exception {
        boot();
        reach(6, -1);
    }

    private void set(String name, boolean value) throws Exception {
        // Reflection reaches Game's private flags, such as progressLoaded and dataLoaded, so a
        // test can put a save back into the state before loading.
        java.lang.reflect.Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(game, value);
    }

    private String names() {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < game.scoreNames.length; i++) {
            all.append(game.scoreNames[i]).append(' ').append(game.scoreValues[i]).append(',');
        }
        return all.toString();
    }

    private String table(String[] names, int[] scores) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            all.append(names[i]).append(' ').append(scores[i]).append(',');
        }
        return all.toString();
    }

    private static final int[] DEFAULT_SCORES = {1000000, 950000, 900000, 850000, 800000, 780000, 700000, 650000, 600000, 550000};

    @Test
    public void aStoreHoldsOneRecordThatASaveReplaces() throws Exception {
        start();
        assertTrue(Game.saveRecord(new byte[] {1, 2, 3}, "t"));
        assertArrayEquals(new byte[] {1, 2, 3}, Game.loadRecord("t"));
        // A second save replaces the first: the store still holds one record, and it holds the new
        // bytes.
        assertTrue(Game.saveRecord(new byte[] {9}, "t"));
        assertArrayEquals(new byte[] {9}, Game.loadRecord("t"));
        RecordStore store = RecordStore.openRecordStore("t", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        assertNull(Game.loadRecord("none"));
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores may give null when no store exists, so the loop checks for it.
        for (int i = 0; stores != null && i < stores.length; i++) {
            assertFalse("loading does not create a store", stores[i].equals("none"));
        }
    }

    @Test
    public void progressIsSavedAndLoadedBack() throws Exception {
        start();
        synchronized (game) {
            game.playerName = "PLAYER".toCharArray();
            // 960000 falls between 1000000 and 950000, so it takes rank 2 (ranks count from 1).
            assertEquals(2, game.addScore("NEW".toCharArray(), 960000));
            game.bestScore = 960000;
            game.bestRank = 2;
            game.onlineName = "NICK".toCharArray();
            game.setUnsentScore(5, 25);
            game.setScore(777, true);
            game.scoreLevel = 4;
            game.unlockedLevel = 30;
            game.ball.setProgress(2, 3);
            game.ball.setUnlocked(4, true);
            game.allUnlocked = true;
            game.hasLostLevel = true;
            game.scoreBase = 4321;
            game.setVisible(5, 1, true);
            game.setVisible(7, 2, true);
            String saved = names();
            assertTrue(game.saveProgress(-1));
            // Resetting the table and clearing some fields before loading shows that loadProgress
            // restores them rather than leaving them as they were.
            game.initScores();
            game.onlineName = null;
            game.scoreLevel = 0;
            game.loadProgress();
            assertEquals("PLAYER", new String(game.playerName));
            assertEquals(saved, names());
            assertEquals(960000, game.bestScore);
            assertEquals(2, game.bestRank);
            assertEquals("NICK", new String(game.getNameChars(false)));
            assertEquals(5, game.unsentScore);
            assertEquals(25, game.unsentLevel);
            assertEquals(777, game.getScore(true));
            assertEquals(4, game.scoreLevel);
            assertEquals(30, game.unlockedLevel);
            assertEquals("the level reached stops at the last", 29, game.currentLevel);
            assertEquals(3, game.ball.progressOf(2));
            assertEquals(0, game.ball.progressOf(1));
            assertTrue(game.ball.isSet(4));
            assertFalse(game.ball.isSet(3));
            assertTrue(game.allUnlocked);
            assertTrue(game.hasLostLevel);
            assertEquals(4321, game.scoreBase);
            assertTrue(game.isVisible(5, 1));
            assertTrue(game.isVisible(7, 2));
            assertFalse(game.isVisible(5, 2));
        }
    }

    @Test
    public void progressIsNotSavedBeforeItWasLoaded() throws Exception {
        start();
        synchronized (game) {
            // record(...) takes a copy of the stored bytes, so the refused save can be shown to
            // leave "a" untouched.
            byte[] before = record("a");
            set("progressLoaded", false);
            game.playerName = "LATE".toCharArray();
            assertFalse(game.saveProgress(-1));
            assertArrayEquals(before, record("a"));
            game.loadProgress();
            game.playerName = "LATE".toCharArray();
            assertTrue(game.saveProgress(-1));
            game.playerName = new char[0];
            // Emptying the name and loading again proves that "LATE" came from the store.
            game.loadProgress();
            assertEquals("LATE", new String(game.playerName));
        }
    }

    @Test
    public void settingsAreReadBeforeTheyAreWritten() throws Exception {
        // Stored before the start: sound on, language 0.
        assertTrue(Game.saveRecord(new byte[] {1, 0, 0, 0, 0}, "b"));
        start();
        synchronized (game) {
            assertTrue("the stored sound setting is read", game.isSettingOn(1));
            assertEquals(0, ResourceLoader.currentLanguage());
            // Selection 0 is the stored sound-on answer.
            assertEquals("the sound question starts on the stored answer", 0, game.activeScreen.getSelection());
            assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, record("b"));
            set("dataLoaded", false);
            game.setSoundOn(false);
            // With dataLoaded false, saveSettings refuses and the stored bytes stay as written.
            assertFalse("no save before the settings were read", game.saveSettings(-1));
            assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, record("b"));
            java.lang.reflect.Method enqueue = Game.class.getDeclaredMethod("enqueueEvent", new Class[] {int.class});
            enqueue.setAccessible(true);
            // The loading step that reads "b".
            enqueue.invoke(game, new Object[] {Integer.valueOf(12)});
        }
        // The wait is outside the synchronized block, so the queued loading step is not held up by
        // the test's own lock on game.
        await("the settings to be read", 5, new Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) field("dataLoaded")).booleanValue();
            }
        });
        synchronized (game) {
            assertTrue("read back from b", game.isSettingOn(1));
            game.setSoundOn(false);
            assertTrue(game.saveSettings(-1));
            // Only the first byte, sound, changes from 1 to 0.
            assertArrayEquals(new byte[] {0, 0, 0, 0, 0}, record("b"));
        }
    }

    @Test
    public void addScoreKeepsTheTableInOrder() throws Exception {
        start();
        synchronized (game) {
            assertEquals(table(DEFAULT_NAMES, DEFAULT_SCORES), names());
            // TIE ranks after COMET's equal 900000, and each insert pushes the lowest entry off
            // the ten. After the three inserts here, IRIS and JADE are gone.
            assertEquals("a tie goes after the entry it ties", 4, game.addScore("TIE".toCharArray(), 900000));
            assertEquals(-1, game.addScore("LOW".toCharArray(), 1));
            assertEquals(1, game.addScore("TOP".toCharArray(), 2000000));
            assertEquals(table(new String[] {"TOP", "ACE", "BLAZE", "COMET", "TIE", "DASH", "ECHO", "FLASH", "GLINT", "HAWK"},
                    new int[] {2000000, 1000000, 950000, 900000, 900000, 850000, 800000, 780000, 700000, 650000}), names());
        }
    }

    @Test
    public void recordScoreKeepsThePlayersBestAndRank() throws Exception {
        start();
        synchronized (game) {
            // A score of 5 is below all ten entries, so the table stays as it was, lastRank is -1
            // and bestScore stays -1.
            game.recordScore("P".toCharArray(), 5);
            assertEquals("off the table", -1, game.lastRank);
            assertEquals(-1, game.bestScore);
            assertEquals(table(DEFAULT_NAMES, DEFAULT_SCORES), names());
            game.recordScore("P".toCharArray(), 920000);
            assertEquals(3, game.lastRank);
            assertEquals(920000, game.bestScore);
            assertEquals(3, game.bestRank);
            // P's entry moves from rank 3 to 2 instead of being added again. JADE dropped on the
            // first insert, so IRIS is still last.
            game.recordScore("P".toCharArray(), 960000);
            assertEquals(2, game.lastRank);
            String best = table(new String[] {"ACE", "P", "BLAZE", "COMET", "DASH", "ECHO", "FLASH", "GLINT", "HAWK", "IRIS"},
                    new int[] {1000000, 960000, 950000, 900000, 850000, 800000, 780000, 700000, 650000, 600000});
            assertEquals("the player's entry moves up, not twice", best, names());
            game.recordScore("P".toCharArray(), 10);
            // A lower score leaves the best in place, and repeating the best score neither adds an
            // entry nor changes the rank.
            game.recordScore("P".toCharArray(), 960000);
            assertEquals(2, game.lastRank);
            assertEquals(960000, game.bestScore);
            assertEquals(best, names());
            game.initScores();
            // The table comes back from the store, so recordScore had saved it.
            game.loadProgress();
            assertEquals("saved", best, names());
            assertEquals(2, game.bestRank);
        }
    }
}
