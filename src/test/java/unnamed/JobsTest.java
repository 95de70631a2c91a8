package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/**
 * One short test per job of the MIDlet (shared/jobs.md), driven by its keys as a player drives it.
 */
@RunWith(HostRunner.class)
public class JobsTest {

    private static final int FIRE = Host.FIRE;
    private static final int UP = Host.UP;
    private static final int DOWN = Host.DOWN;
    private static final int LEFT = Host.LEFT;
    private static final int RIGHT = Host.RIGHT;
    private static final int OK = Host.LEFT_SOFT;
    private static final int BACK = Host.RIGHT_SOFT;

    private App app;

    private Game game;

    @Before
    public void start() throws Exception {
        Host.wipe();
        Host.properties(new String[0]);
    }

    @After
    public void stop() throws Exception {
        if (game != null) {
            Host.stop(game);
        }
    }

    private void boot() throws Exception {
        app = Host.start();
        game = Host.game(app);
    }

    private void keys(int[] codes) throws Exception {
        Host.press(game, codes);
    }

    private void key(int code) throws Exception {
        Host.press(game, code);
    }

    private void reach(int state, int screen) throws Exception {
        Host.reach(game, state, screen);
    }

    /** From the start to the main menu: sound off (the preselected row), splashes skipped. */
    private void toMainMenu() throws Exception {
        boot();
        Host.toMainMenu(game);
    }

    /** From a main menu without progress: new game, the name "A", the picker. */
    private void toPicker() throws Exception {
        Host.toPicker(game);
    }

    /** From the picker on level 0: load it and start play. */
    private void toPlay() throws Exception {
        Host.toPlay(game);
        assertEquals(2, game.gameState);
    }

    private int rows() {
        return game.activeScreen.getItemCount();
    }

    private int selected() {
        return game.activeScreen.getSelection();
    }

    /** The text of the screen's rows, lines joined by "|". */
    private String text() {
        StringBuffer all = new StringBuffer();
        char[][][] pages = game.activeScreen.getPages();
        for (int i = 0; pages != null && i < pages.length; i++) {
            for (int j = 0; j < pages[i].length; j++) {
                all.append(pages[i][j]).append('|');
            }
        }
        return all.toString();
    }

    private Object field(String name) throws Exception {
        return Host.field(game, name);
    }

    private void awaitEnd() throws Exception {
        Host.await("the MIDlet to end", 10, new Host.Condition() {
            public boolean holds() {
                return !game.running && MIDletBridge.getCurrentMIDlet() != app;
            }
        });
    }

    /** Record "a" from its start up to the level reached (cursorIndex2); table rows go to table. */
    private static int savedLevel(StringBuffer table) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Host.record("a")));
        in.readUTF();
        for (int n = in.readInt(); n > 0; n--) {
            table.append(in.readUTF()).append(' ').append(in.readInt()).append(',');
        }
        in.readInt();
        in.readByte();
        in.readUTF();
        for (int i = 0; i < 4; i++) {
            in.readInt();
        }
        return in.readInt();
    }

    // 1
    @Test
    public void startsAndLoads() throws Exception {
        boot();
        reach(1, -1);
        assertNotNull("state 0 loads /iplay.png", field("aboutMenu"));
        int[] bar = new int[1];
        Host.paint(game).getRGB(bar, 0, 1, game.getWidth() / 2, game.getHeight() * 85 / 100 + 1, 1, 1);
        assertEquals("the progress bar's frame", 0, bar[0] & 0xFFFFFF);
        reach(6, 1);
        assertEquals(-65536, ((Integer) Host.call(game, "readKeyState")).intValue());
        assertNotNull(field("players"));
        assertNotNull(field("clock"));
        assertNotNull(field("backdrop"));
        assertEquals(Boolean.TRUE, field("dataLoaded"));
    }

    // 2
    @Test
    public void soundQuestionCountsDownAndIsSaved() throws Exception {
        boot();
        reach(6, 1);
        assertEquals(2, rows());
        assertEquals(1, selected());
        Host.await("the countdown", 3, new Host.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field("countdown")).intValue() < 10;
            }
        });
        Host.frames(game, 1);
        synchronized (game) {
            assertEquals("65677 " + field("countdown"), new String(game.activeScreen.getLines()[0]));
        }
        keys(new int[] {UP, FIRE});
        reach(6, 3);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, Host.record("b"));
    }

    // 3
    @Test
    public void splashesTimeOutAndBlinkBeforeTheMainMenu() throws Exception {
        boot();
        reach(6, 1);
        key(FIRE);
        reach(6, 3);
        final Object blink = field("debug");
        Host.await("the licensor screen to blink", 2, new Host.Condition() {
            public boolean holds() throws Exception {
                return !blink.equals(field("debug"));
            }
        });
        reach(6, 5);
        assertEquals(10000, game.activeScreen.getTimeout());
        key(FIRE);
        reach(6, 6);
    }

    // 4
    @Test
    public void mainMenuShowsAboutAndOpensMoreGames() throws Exception {
        Host.properties(new String[] {"UNITYGAMECATALOGURL", "http://localhost/catalog"});
        toMainMenu();
        assertEquals(7, rows());
        assertEquals(12, game.activeScreen.getItemActions()[3]);
        keys(new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, FIRE});
        reach(6, 15);
        assertEquals(5, rows());
        keys(new int[] {UP, FIRE});
        reach(6, 20);
        assertTrue(text(), text().indexOf("65686 unnamed 1.0 unnamed") >= 0);
        key(BACK);
        reach(6, 15);
        key(BACK);
        reach(6, 6);
        keys(new int[] {DOWN, DOWN, DOWN, FIRE});
        reach(6, 12);
        key(OK);
        awaitEnd();
        assertTrue(Host.requests.contains("http://localhost/catalog"));
    }

    // 5
    @Test
    public void optionsToggleSoundAndResetProgress() throws Exception {
        toMainMenu();
        Host.type(game, "#6736");
        key(FIRE);
        reach(7, -1);
        key(RIGHT);
        toPlay();
        Host.type(game, "#3993");
        reach(11, 27);
        key(FIRE);
        reach(7, -1);
        key(BACK);
        reach(6, 6);
        keys(new int[] {DOWN, DOWN, DOWN, FIRE});
        reach(6, 7);
        assertEquals(2, rows());
        key(FIRE);
        assertTrue(game.hasFlag(1));
        assertEquals(1, Host.record("b")[0]);
        keys(new int[] {DOWN, FIRE});
        reach(6, 11);
        key(OK);
        reach(6, 6);
        assertEquals(6, rows());
        assertEquals(0, savedLevel(new StringBuffer()));
    }

    // 6
    @Test
    public void nameEntryTypesLettersAndGoesToThePicker() throws Exception {
        toMainMenu();
        key(FIRE);
        reach(6, 25);
        Host.type(game, "223*4");
        key(LEFT);
        assertEquals("Bd", new String(game.inputBuffer));
        key(OK);
        reach(7, -1);
        assertEquals("Bd", new String(game.resultChars));
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Host.record("a")));
        assertEquals("Bd", saved.readUTF());
    }

    // 7
    @Test
    public void levelPickerMovesAndStartsOnlyReachedLevels() throws Exception {
        toMainMenu();
        toPicker();
        key(BACK);
        reach(6, 25);
        key(OK);
        reach(7, -1);
        keys(new int[] {RIGHT, FIRE});
        Host.frames(game, 3);
        assertEquals(7, Host.state(game));
        keys(new int[] {LEFT, LEFT});
        assertEquals(29, ((Integer) field("selectedIndex")).intValue());
        Host.type(game, "#6736");
        // '6' moves right like the right key: 29, 0, 1
        assertEquals(1, ((Integer) field("selectedIndex")).intValue());
        key(FIRE);
        reach(18, -1);
        assertEquals(1, game.currentLevel);
        assertTrue("a lower level is a replay", game.awardsHidden);
    }

    // 8
    @Test
    public void playLoadsTheLevelAndTheBallBreaksBlocks() throws Exception {
        toMainMenu();
        toPicker();
        toPlay();
        assertNotNull(game.tileMap);
        assertEquals(3, game.comboCount);
        assertTrue(game.field.count > 0);
        int x = game.hero.posX;
        game.keyPressed(RIGHT);
        Host.frames(game, 4);
        game.keyReleased(RIGHT);
        assertTrue("the paddle moves right", game.hero.posX > x);
        key(FIRE);
        Host.await("a block to break", 20, new Host.Condition() {
            public boolean holds() {
                synchronized (game) {
                    return game.comboCount < 3;
                }
            }
        });
        assertTrue(((Integer) field("hasPending")).intValue() > 0);
    }

    // 9
    @Test
    public void pauseMenuResumesTogglesSoundRestartsAndQuits() throws Exception {
        toMainMenu();
        toPicker();
        toPlay();
        key(BACK);
        reach(9, 53);
        assertEquals(5, rows());
        keys(new int[] {DOWN, DOWN, FIRE});
        assertTrue(game.hasFlag(1));
        assertEquals(1, Host.record("b")[0]);
        keys(new int[] {DOWN, FIRE});
        reach(9, 56);
        key(BACK);
        reach(9, 53);
        key(FIRE);
        reach(10, -1);
        game.hideNotify();
        Host.await("the game thread to park", 5, new Host.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field("pauseState")).intValue() == 2;
            }
        });
        game.keyReleased('5');
        reach(9, 53);
        keys(new int[] {DOWN, FIRE});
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
        Host.await("quit to go back to the level picker (state 7)", 10, new Host.Condition() {
            public boolean holds() throws Exception {
                return Host.state(game) == 7;
            }
        });
    }

    // 10
    @Test
    public void wonLevelShowsResultsAwardsAndUnlocksTheNext() throws Exception {
        toMainMenu();
        toPicker();
        toPlay();
        Host.type(game, "#3993");
        reach(11, 27);
        assertEquals(7, rows());
        assertEquals(1, savedLevel(new StringBuffer()));
        key(FIRE);
        reach(12, 28);
        assertTrue(text(), text().indexOf("86 :") >= 0);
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
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("A");
        out.writeInt(10);
        for (int i = 0; i < 10; i++) {
            out.writeUTF("B");
            out.writeInt(10 - i);
        }
        out.writeInt(-1);
        out.writeByte(-1);
        out.writeUTF("");
        int[] ints = {-1, -1, 0, 0, 29};
        for (int i = 0; i < ints.length; i++) {
            out.writeInt(ints[i]);
        }
        for (int i = 0; i < 20; i++) {
            out.writeInt(0);
        }
        out.write(new byte[20 + 2]);
        out.writeInt(0);
        out.write(new byte[26]);
        assertTrue(Game.saveRecord(bytes.toByteArray(), "a"));
        toMainMenu();
        key(FIRE);
        reach(7, -1);
        assertEquals(29, game.currentLevel);
        toPlay();
        Host.type(game, "#3993");
        reach(11, 27);
        key(FIRE);
        reach(12, 28);
        key(FIRE);
        reach(7, -1);
        assertEquals(1, ((Integer) field("menuState")).intValue());
        assertEquals(30, savedLevel(new StringBuffer()));
        key(FIRE);
        reach(8, 14);
    }

    // 11
    @Test
    public void gameScoreGoesIntoTheHighScoreTable() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("");
        out.writeInt(10);
        out.writeUTF("HIGH");
        out.writeInt(5000);
        for (int i = 1; i < 10; i++) {
            out.writeUTF("LOW");
            out.writeInt(1);
        }
        assertTrue(Game.saveRecord(bytes.toByteArray(), "a"));
        toMainMenu();
        toPicker();
        toPlay();
        Host.type(game, "#9111#3993");
        reach(11, 27);
        StringBuffer table = new StringBuffer();
        savedLevel(table);
        assertTrue(table.toString(), table.toString().startsWith("HIGH 5000,A 1000,LOW 1,"));
        Host.stop(game);
        toMainMenu();
        keys(new int[] {DOWN, DOWN, DOWN, DOWN, FIRE});
        reach(6, 13);
        assertTrue(new String(game.activeScreen.getPages()[0][0]).endsWith("HIGH 65693 5000"));
        assertTrue(new String(game.activeScreen.getPages()[1][0]).endsWith(" A 65693 1000"));
    }

    // 12
    @Test
    public void cheatCodesGiveAwardsLevelsAndDebugLines() throws Exception {
        toMainMenu();
        Host.type(game, "#3939");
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
        Host.type(game, "#6736");
        assertEquals(7, rows());
        assertEquals(30, game.cursorIndex2);
        assertEquals(30, savedLevel(new StringBuffer()));
        Host.type(game, "#7377");
        assertNotNull(((char[][]) field("debugText"))[0]);
    }

    // 13
    @Test
    public void progressAndSettingsSurviveARestart() throws Exception {
        boot();
        reach(6, 1);
        key(UP);
        Host.toMainMenu(game);
        Host.type(game, "#6736");
        key(BACK);
        reach(6, 21);
        key(OK);
        awaitEnd();
        boot();
        reach(6, 1);
        assertEquals("sound on is restored", 0, selected());
        Host.toMainMenu(game);
        assertEquals(30, game.cursorIndex2);
        assertEquals("continue", -1, game.activeScreen.getItemActions()[0]);
        assertEquals("new game asks first", 24, game.activeScreen.getItemActions()[1]);
    }

    /** A media player that records what the game does with it. */
    static final class Tape implements Player {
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
        reach(6, 1);
        Player[] players = (Player[]) field("players");
        Tape menu = new Tape();
        Tape play = new Tape();
        players[0] = menu;
        players[1] = play;
        players[2] = new Tape();
        keys(new int[] {UP, FIRE});
        reach(6, 3);
        assertEquals(0, menu.starts);
        key(FIRE);
        reach(6, 5);
        key(FIRE);
        reach(6, 6);
        assertEquals("menu music after the splashes", Player.STARTED, menu.state);
        game.hideNotify();
        assertEquals("paused", Player.PREFETCHED, menu.state);
        game.keyReleased('5');
        Host.frames(game, 2);
        assertEquals("resumed", 2, menu.starts);
        assertEquals(Player.STARTED, menu.state);
        toPicker();
        toPlay();
        assertEquals(Player.PREFETCHED, menu.state);
        assertEquals("game music in play", Player.STARTED, play.state);
        key(BACK);
        reach(9, 53);
        assertEquals(Player.PREFETCHED, play.state);
        key(FIRE);
        reach(10, -1);
        assertEquals(2, play.starts);
        assertEquals(Player.STARTED, play.state);
        key(BACK);
        reach(9, 53);
        keys(new int[] {DOWN, DOWN, FIRE});
        assertFalse(game.hasFlag(1));
        keys(new int[] {UP, UP, FIRE});
        reach(10, -1);
        assertEquals("sound off keeps it silent", 2, play.starts);
        assertEquals(Player.PREFETCHED, play.state);
    }

    // 15
    @Test
    public void onlineRegistersSubmitsAndShowsTheBoardProfileAndLobby() throws Exception {
        Host.properties(new String[] {"OPERATORCOMMUNITY", "SPR", "PCS-Game-Lobby-URI", "http://localhost/lobby?", "PCS-Game-Main", "g"});
        boot();
        reach(6, 1);
        key(FIRE);
        reach(6, 38);
        key(FIRE);
        reach(6, 39);
        key('2');
        key(DOWN);
        reach(6, 40);
        Host.type(game, "12");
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
        Host.type(game, "#9111#3993");
        reach(17, 57);
        key(OK);
        reach(17, 59);
        assertTrue(text(), text().indexOf("Score 1000 is rank 1 of 1") >= 0);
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
        reach(7, -1);
        key(BACK);
        reach(6, 6);
        keys(new int[] {DOWN, DOWN, FIRE});
        reach(6, 49);
        key(FIRE);
        reach(6, 48);
        assertEquals(1, game.scoreTable.limit);
        assertTrue(text(), text().startsWith("1"));
        assertEquals("A", game.scoreTable.names[0]);
        assertEquals(1000, game.scoreTable.timings[0]);
        key(BACK);
        reach(6, 49);
        keys(new int[] {DOWN, DOWN, FIRE});
        reach(6, 51);
        assertTrue(text(), text().indexOf("1000") >= 0);
        key(BACK);
        reach(6, 49);
        keys(new int[] {UP, FIRE});
        assertEquals("http://localhost/lobby?g", Host.requests.elementAt(0));
    }

    // 16
    @Test
    public void demoGoesFromTheSplashesStraightToPlay() throws Exception {
        Host.properties(new String[] {"UNITYDEMOMODE", "1", "OPERATORCOMMUNITY", "IPC"});
        boot();
        reach(6, 1);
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
