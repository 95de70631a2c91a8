/*
 * Checks one player-facing job per test by booting the MIDlet in Host's headless emulator,
 * pressing keys, and waiting on Game's state and screen through reach. Results are read from the
 * active screen's rows and text, private Game fields by reflection, record stores ("a" for
 * progress, "b" for settings), and the URLs handed to platformRequest. Several tests stop and boot
 * again on the same in-memory stores to check what persists. One test swaps Game's players for
 * Tape objects to watch when music starts and stops.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/**
 * One short test per job of the MIDlet (shared/jobs.md), driven by its keys as a player drives it.
 */
@RunWith(HostRunner.class)
public class JobsTest extends Host {

    /**
     * The left soft key confirms and the right one goes back on the screens used here.
     */
    private static final int OK = LEFT_SOFT;
    private static final int BACK = RIGHT_SOFT;

    private int rows() {
        return game.activeScreen.getItemCount();
    }

    private int selected() {
        return game.activeScreen.getSelection();
    }

    /**
     * Ended means the game loop stopped and the emulator no longer holds this App as its current
     * MIDlet.
     */
    private void awaitEnd() throws Exception {
        await("the MIDlet to end", 10, new Condition() {
            public boolean holds() {
                return !game.running && MIDletBridge.getCurrentMIDlet() != app;
            }
        });
    }

    /** The level reached as record "a" holds it. */
    private int savedLevel() {
        synchronized (game) {
            // unlockedLevel is cleared first so the value returned comes only from loadProgress.
            // The lock keeps a frame from setting it in between.
            game.unlockedLevel = -1;
            game.loadProgress();
            return game.unlockedLevel;
        }
    }

    // 1
    @Test
    public void startsAndLoads() throws Exception {
        boot();
        // Painted between two loading frames: the frame that ends the loading leaves state 1.
        final int[] bar = {-1};
        await("the loading screen", 15, new Condition() {
            public boolean holds() throws Exception {
                synchronized (game) {
                    // The bar is sampled only while state 1 shows and getLoadProgress has not yet
                    // reached -65536, the value it holds once the menu is up.
                    if (state() == 1 && ((Integer) call("getLoadProgress")).intValue() != -65536) {
                        // One pixel at mid-width, one row below 85% of the height, expected to be
                        // the black frame of the bar.
                        paint().getRGB(bar, 0, 1, game.getWidth() / 2, game.getHeight() * 85 / 100 + 1, 1, 1);
                    }
                    // The wait also ends at the menu. If loading ended unseen, bar stays -1 and
                    // the colour assert fails.
                    return bar[0] != -1 || state() == 6;
                }
            }
        });
        assertEquals("the progress bar's frame", 0, bar[0] & 0xFFFFFF);
        assertNotNull("state 0 loads /iplay.png", field("logoImage"));
        reach(6, 0);
        assertEquals(-65536, ((Integer) call("getLoadProgress")).intValue());
        assertNotNull(field("players"));
        assertNotNull(field("pyramidSprite"));
        assertNotNull(field("licensorImage"));
        assertEquals(Boolean.TRUE, field("dataLoaded"));
    }

    // 2
    @Test
    public void languageAndSoundQuestionsAreAskedAndSaved() throws Exception {
        boot();
        reach(6, 0);
        // text joins rows with '|', so the two language rows read "0|1|".
        assertEquals("0|1|", text());
        keys(new int[] {DOWN, FIRE});
        reach(6, 1);
        assertEquals(2, rows());
        assertEquals(1, selected());
        await("the countdown", 3, new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field("countdown")).intValue() < 10;
            }
        });
        frames(1);
        synchronized (game) {
            // The countdown keeps changing, so the line is read under the lock. The "1:" prefix
            // comes from language 1, picked with DOWN.
            assertEquals("the chosen language's texts", "1:65677 " + field("countdown"), new String(game.activeScreen.getLines()[0]));
        }
        keys(new int[] {UP, FIRE});
        reach(6, 3);
        // The settings record is written when the sound question is answered. The options test
        // expects the same bytes after switching sound on there.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 1}, record("b"));
    }

    // 3
    @Test
    public void splashesTimeOutAndBlinkBeforeTheMainMenu() throws Exception {
        boot();
        toSoundQuestion();
        key(FIRE);
        reach(6, 3);
        // The flag's value is kept now, and the wait ends when a frame flips it.
        final Object blink = field("overlayVisible");
        await("the licensor screen to blink", 2, new Condition() {
            public boolean holds() throws Exception {
                return !blink.equals(field("overlayVisible"));
            }
        });
        reach(6, 5);
        // Screen 5 times out after 10000 ms. FIRE leaves it sooner.
        assertEquals(10000, game.activeScreen.getTimeout());
        key(FIRE);
        reach(6, 6);
    }

    // 4
    @Test
    public void mainMenuShowsAboutAndOpensMoreGames() throws Exception {
        // The catalog URL set here is the one the platform request must carry at the end.
        properties(new String[] {"UNITYGAMECATALOGURL", "http://localhost/catalog"});
        boot();
        toMainMenu();
        assertEquals(7, rows());
        // Main menu row 3 leads to screen 12, the one opened below.
        assertEquals(12, game.activeScreen.getItemActions()[3]);
        keys(new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, FIRE});
        reach(6, 15);
        assertEquals(5, rows());
        keys(new int[] {UP, FIRE});
        reach(6, 20);
        // The about text shows the name, version and vendor that Host.properties sets on every
        // start.
        assertTrue(text(), text().indexOf("65686 unnamed 1.0 unnamed") >= 0);
        key(BACK);
        reach(6, 15);
        key(BACK);
        reach(6, 6);
        keys(new int[] {DOWN, DOWN, DOWN, FIRE});
        reach(6, 12);
        // OK on screen 12 ends the MIDlet and passes the URL to platformRequest, which Host
        // records.
        key(OK);
        awaitEnd();
        assertTrue(requests.contains("http://localhost/catalog"));
    }

    // 5
    @Test
    public void optionsChangeLanguageAndSoundAndResetProgress() throws Exception {
        boot();
        toMainMenu();
        // As the cheat test shows, #6736 unlocks all 30 levels, which gives the options list its
        // third, reset row.
        type("#6736");
        keys(new int[] {DOWN, DOWN, DOWN, FIRE});
        reach(6, 7);
        assertEquals("language, sound and, with progress, reset", 3, rows());
        key(FIRE);
        reach(6, 23);
        keys(new int[] {DOWN, FIRE});
        reach(6, 7);
        assertEquals("1:65685|1:17|1:65696|", text());
        keys(new int[] {DOWN, FIRE});
        // Setting 1 is sound. Switching it on rewrites record "b".
        assertTrue(game.isSettingOn(1));
        assertArrayEquals(new byte[] {1, 0, 0, 0, 1}, record("b"));
        keys(new int[] {DOWN, FIRE});
        reach(6, 11);
        // Confirming the reset returns to the main menu, which then has one row fewer, and saves
        // level 0.
        key(OK);
        reach(6, 6);
        assertEquals(6, rows());
        assertEquals(0, savedLevel());
        keys(new int[] {DOWN, DOWN, FIRE});
        reach(6, 7);
        assertEquals("no progress to reset", 2, rows());
    }

    // 6
    @Test
    public void nameEntryKeepsEveryKeyAndGoesToThePicker() throws Exception {
        boot();
        toMainMenu();
        key(FIRE);
        reach(6, 25);
        key('2');
        // Traced: the first 2 makes A and the tapped 2 turns it into B. Then 666 gives O, 22 gives
        // B and * lowers it to b, and 3 adds D, which LEFT removes.
        tap("266622*3");
        key(LEFT);
        assertEquals("BOb", new String(game.inputBuffer));
        key(OK);
        reach(7, -1);
        assertEquals("BOb", new String(game.playerName));
        synchronized (game) {
            // The name is cleared first so the one read back can only come from the saved record.
            game.playerName = null;
            game.loadProgress();
        }
        assertEquals("saved", "BOb", new String(game.playerName));
    }

    // 7
    @Test
    public void levelPickerMovesAndStartsOnlyReachedLevels() throws Exception {
        boot();
        toMainMenu();
        toPicker();
        key(BACK);
        reach(6, 25);
        key(OK);
        reach(7, -1);
        // Level 1 is not reached yet, so FIRE on it leaves the picker in state 7.
        keys(new int[] {RIGHT, FIRE});
        frames(3);
        assertEquals(7, state());
        // From 1, LEFT goes to 0 and then wraps to 29.
        keys(new int[] {LEFT, LEFT});
        assertEquals(29, ((Integer) field("selectedIndex")).intValue());
        type("#6736");
        // '6' moves right like the right key: 29, 0, 1
        assertEquals(1, ((Integer) field("selectedIndex")).intValue());
        key(FIRE);
        reach(18, -1);
        assertEquals(1, game.currentLevel);
        assertTrue("a lower level is a replay", game.replaying);
    }

    // 8
    @Test
    public void playLoadsTheLevelAndTheBallBreaksBlocks() throws Exception {
        boot();
        toMainMenu();
        toPicker();
        toPlay();
        assertEquals(2, game.gameState);
        assertNotNull(game.tileMap);
        assertEquals(3, game.goalCount);
        assertTrue(game.field.count > 0);
        // Four frames with RIGHT held must move the paddle.
        int x = game.paddle.posX;
        game.keyPressed(RIGHT);
        frames(4);
        game.keyReleased(RIGHT);
        assertTrue("the paddle moves right", game.paddle.posX > x);
        breakABlock();
        assertTrue(((Integer) field("runningScore")).intValue() > 0);
    }

    /** Launches the ball and waits until it has broken a block (the goal falls). */
    private void breakABlock() throws Exception {
        key(FIRE);
        await("a block to break", 20, new Condition() {
            public boolean holds() {
                synchronized (game) {
                    // The goal drops with each break, so below 3 means a block broke.
                    return game.goalCount < 3;
                }
            }
        });
    }

    // 9
    @Test
    public void pauseMenuResumesTogglesSoundRestartsAndQuits() throws Exception {
        boot();
        toMainMenu();
        toPicker();
        toPlay();
        key(BACK);
        reach(9, 53);
        assertEquals(5, rows());
        // Row 2 toggles sound on, and byte 0 of record "b" follows at once.
        keys(new int[] {DOWN, DOWN, FIRE});
        assertTrue(game.isSettingOn(1));
        assertEquals(1, record("b")[0]);
        keys(new int[] {DOWN, FIRE});
        reach(9, 56);
        key(BACK);
        reach(9, 53);
        key(FIRE);
        reach(10, -1);
        // hideNotify parks the game thread, with pauseState 2 awaited as parked. A released '5'
        // wakes it into the pause menu.
        game.hideNotify();
        await("the game thread to park", 5, new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field("pauseState")).intValue() == 2;
            }
        });
        game.keyReleased('5');
        reach(9, 53);
        keys(new int[] {DOWN, FIRE});
        // Row 3 leads to screen 54. Confirming it goes through loading (state 18) back into play.
        reach(9, 54);
        key(OK);
        reach(18, -1);
        key('5');
        reach(10, -1);
        key(BACK);
        reach(9, 53);
        keys(new int[] {UP, FIRE});
        reach(9, 55);
        key(OK);
        reach(6, 6);
    }

    // 10
    @Test
    public void wonLevelShowsResultsAwardsAndUnlocksTheNext() throws Exception {
        boot();
        toMainMenu();
        toPicker();
        toPlay();
        // #3993 wins the level at once. Record "a" already holds level 1 when the results screen
        // appears.
        type("#3993");
        reach(11, 27);
        assertEquals(7, rows());
        assertEquals(1, savedLevel());
        key(FIRE);
        reach(12, 28);
        assertTrue(text(), text().indexOf("86 :") >= 0);
        paint();
        // One '|' per line: the count of separators must equal the rows the screen can show.
        assertEquals("every line of the awards shows", text().length() - text().replace("|", "").length(), Game.visibleRows);
        key(FIRE);
        reach(18, -1);
        assertEquals(1, game.currentLevel);
    }

    /**
     * Winning the last level, when it is the furthest reached, brings the picker back with the
     * game-complete notice; select then shows the game's score table (screen 14).
     */
    @Test
    public void theLastLevelEndsOnTheGameCompleteNotice() throws Exception {
        boot();
        toMainMenu();
        synchronized (game) {
            game.playerName = "A".toCharArray();
            game.unlockedLevel = 29;
            // The name and level 29 are stored directly, so the restart below opens the picker on
            // level 29.
            assertTrue(game.saveProgress(-1));
        }
        // stop and boot keep the memory record stores. Only the @Before wipe clears them.
        stop();
        boot();
        toMainMenu();
        key(FIRE);
        reach(7, -1);
        assertEquals(29, game.currentLevel);
        toPlay();
        type("#3993");
        reach(11, 27);
        key(FIRE);
        reach(12, 28);
        key(FIRE);
        reach(7, -1);
        assertEquals(1, ((Integer) field("menuState")).intValue());
        // Winning level 29 records 30, one past the last level index.
        assertEquals(30, savedLevel());
        key(FIRE);
        reach(8, 14);
    }

    // 11
    @Test
    public void playedScoreGoesIntoTheHighScoreTable() throws Exception {
        boot();
        toMainMenu();
        toPicker();
        synchronized (game) {
            // The score of the levels before, under the table's last entry (550000) by the bonus
            // of a level won without losing the ball (1500) and a little more.
            game.setScore(550000 - 1500 - 100, true);
        }
        toPlay();
        breakABlock();
        type("#3993");
        reach(11, 27);
        // The stop comes right at the results screen, so the table entry must already be saved by
        // then.
        stop();
        boot();
        toMainMenu();
        keys(new int[] {DOWN, DOWN, DOWN, DOWN, FIRE});
        reach(6, 13);
        // Page 9, the table's tenth row, is where the entry with name A must appear.
        assertTrue(text(), new String(game.activeScreen.getPages()[9][0]).indexOf(" A 65693 ") >= 0);
    }

    // 12
    @Test
    public void cheatCodesGiveAwardsLevelsAndDebugLines() throws Exception {
        boot();
        toMainMenu();
        // The list of awards has 13 rows, labelled "+ 80" to "+ 92".
        type("#3939");
        keys(new int[] {DOWN, FIRE});
        reach(6, 8);
        assertEquals(13, rows());
        for (int i = 0; i < 13; i++) {
            assertEquals("+ " + (80 + i), new String(game.activeScreen.getPages()[i][0]));
        }
        key(FIRE);
        reach(6, 9);
        assertTrue(text(), text().indexOf("106") >= 0);
        key(BACK);
        reach(6, 8);
        key(BACK);
        reach(6, 6);
        type("#6736");
        assertEquals(7, rows());
        assertEquals(30, game.unlockedLevel);
        assertEquals(30, savedLevel());
        // The first debug line is filled after #7377.
        type("#7377");
        assertNotNull(((char[][]) field("debugText"))[0]);
    }

    // 13
    @Test
    public void progressAndSettingsSurviveARestart() throws Exception {
        boot();
        reach(6, 0);
        // Language 1 is picked, then UP selects sound on before toMainMenu's FIRE answers the
        // question.
        keys(new int[] {DOWN, FIRE});
        reach(6, 1);
        key(UP);
        toMainMenu();
        type("#6736");
        key(BACK);
        reach(6, 21);
        // OK on exit screen 21 ends the MIDlet. The boot below starts a new App on the same
        // stores.
        key(OK);
        awaitEnd();
        boot();
        reach(6, 1);
        assertEquals("sound on is restored", 0, selected());
        assertEquals("so is the language", "1:", new String(game.activeScreen.getLines()[0]).substring(0, 2));
        toMainMenu();
        assertEquals(30, game.unlockedLevel);
        assertEquals("continue", -1, game.activeScreen.getItemActions()[0]);
        assertEquals("new game asks first", 24, game.activeScreen.getItemActions()[1]);
    }

    /** A media player that records what the game does with it. */
    static final class Tape implements Player {
        /**
         * state starts REALIZED and changes only through start, stop and close. starts counts
         * start calls, so a resume shows as a second start.
         */
        int state = REALIZED;
        int starts;

        public void realize() {
        }

        public void prefetch() {
        }

        public void start() {
            state = STARTED;
            starts++;
        }

        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long time) {
            return time;
        }

        public long getMediaTime() {
            return 0;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "audio/midi";
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public Control getControl(String type) {
            return null;
        }
    }

    // 14
    @Test
    public void musicFollowsSoundSettingPauseAndPlay() throws Exception {
        boot();
        toSoundQuestion();
        // The first three players are replaced before any music starts, so every later start lands
        // on a Tape.
        Player[] players = (Player[]) field("players");
        Tape menu = new Tape();
        Tape play = new Tape();
        players[0] = menu;
        players[1] = play;
        players[2] = new Tape();
        keys(new int[] {UP, FIRE});
        reach(6, 3);
        // Sound is on, yet the menu music waits until the splashes are over.
        assertEquals(0, menu.starts);
        key(FIRE);
        reach(6, 5);
        key(FIRE);
        reach(6, 6);
        assertEquals("menu music after the splashes", Player.STARTED, menu.state);
        // hideNotify stops the track. The released '5' resumes play and starts it a second time.
        game.hideNotify();
        assertEquals("paused", Player.PREFETCHED, menu.state);
        game.keyReleased('5');
        frames(2);
        assertEquals("resumed", 2, menu.starts);
        assertEquals(Player.STARTED, menu.state);
        toPicker();
        toPlay();
        assertEquals(Player.PREFETCHED, menu.state);
        assertEquals("game music in play", Player.STARTED, play.state);
        key(BACK);
        reach(9, 53);
        // Opening the pause menu stops the play music. Resuming starts it again, for two starts.
        assertEquals(Player.PREFETCHED, play.state);
        key(FIRE);
        reach(10, -1);
        assertEquals(2, play.starts);
        assertEquals(Player.STARTED, play.state);
        key(BACK);
        reach(9, 53);
        keys(new int[] {DOWN, DOWN, FIRE});
        assertFalse(game.isSettingOn(1));
        keys(new int[] {UP, UP, FIRE});
        reach(10, -1);
        assertEquals("sound off keeps it silent", 2, play.starts);
        assertEquals(Player.PREFETCHED, play.state);
    }

    // 15
    @Test
    public void onlineRegistersSubmitsAndShowsTheBoardProfileAndLobby() throws Exception {
        // With these properties, answering the sound question leads to screen 38 instead of 3. The
        // lobby URI and PCS-Game-Main form the request checked at the end.
        properties(new String[] {"OPERATORCOMMUNITY", "SPR", "PCS-Game-Lobby-URI", "http://localhost/lobby?", "PCS-Game-Main", "g"});
        boot();
        toSoundQuestion();
        key(FIRE);
        reach(6, 38);
        key(FIRE);
        reach(6, 39);
        key('2');
        key(DOWN);
        reach(6, 40);
        type("12");
        key(OK);
        reach(6, 43);
        assertEquals("A", new String(game.getNameChars(false)));
        key(OK);
        reach(6, 3);
        key(FIRE);
        reach(6, 5);
        key(FIRE);
        reach(6, 6);
        assertEquals(49, game.activeScreen.getItemActions()[1]);
        key(FIRE);
        reach(7, -1);
        toPlay();
        // #9111 then #3993 wins the level. Screens 57 and 59 come before the results.
        type("#9111#3993");
        reach(17, 57);
        key(OK);
        reach(17, 59);
        key(OK);
        reach(11, 27);
        key(FIRE);
        reach(12, 28);
        key(FIRE);
        reach(18, -1);
        key('5');
        reach(10, -1);
        key(BACK);
        reach(9, 53);
        keys(new int[] {UP, FIRE});
        reach(9, 55);
        key(OK);
        reach(6, 6);
        keys(new int[] {DOWN, DOWN, FIRE});
        reach(6, 49);
        key(FIRE);
        reach(6, 48);
        assertEquals(1, game.scoreTable.limit);
        assertTrue(text(), text().startsWith("1"));
        assertEquals("A", game.scoreTable.names[0]);
        // The board holds one entry: name A with timing 1000.
        assertEquals(1000, game.scoreTable.timings[0]);
        key(BACK);
        reach(6, 49);
        keys(new int[] {DOWN, DOWN, FIRE});
        reach(6, 51);
        key(BACK);
        reach(6, 49);
        keys(new int[] {UP, FIRE});
        // The lobby request is the lobby URI with the PCS-Game-Main value appended.
        assertEquals("http://localhost/lobby?g", requests.elementAt(0));
    }

    // 16
    @Test
    public void demoGoesFromTheSplashesStraightToPlay() throws Exception {
        // In demo mode the last splash leads straight to loading (state 18) on level 0, and
        // game.navigator stays null.
        properties(new String[] {"UNITYDEMOMODE", "1", "OPERATORCOMMUNITY", "IPC"});
        boot();
        toSoundQuestion();
        key(FIRE);
        reach(6, 3);
        key(FIRE);
        reach(6, 5);
        key(FIRE);
        reach(18, -1);
        assertTrue(game.isDemo());
        assertNull(game.navigator);
        assertEquals(0, game.currentLevel);
    }
}
