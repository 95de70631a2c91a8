package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.JadProperties;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator with no window, set up as org.microemu.app.Headless does, and the base of the
 * tests: each test starts on empty record stores with no app properties, starts the MIDlet in it,
 * presses its keys, and reads its canvas and record stores.
 */
public abstract class Host {

    // Key codes of the phone.
    static final int FIRE = -5;
    /**
     * Negative codes are the phone's soft and arrow keys; digit keys use their characters.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** URLs the MIDlet asked the platform to open. */
    static final Vector requests = new Vector();

    private static Common common;

    private static JadProperties properties;

    App app;

    Game game;

    /**
     * Built once and shared by all tests: one emulator context with no window, and record stores
     * kept in memory.
     */
    private static synchronized Common common() {
        if (common == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    // Resources are read through the current MIDlet's class, so they come from its
                    // class loader.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                // URLs are only recorded. Returning false tells the MIDlet it need not exit for
                // the request to be served.
                public boolean platformRequest(String url) {
                    requests.addElement(url);
                    return false;
                }
            };
            common = new Common(context) {
                {
                    // Keeps Common's JAD properties so properties() can rewrite them before each
                    // start.
                    properties = jad;
                }
            };
            Vector args = new Vector();
            // Memory record stores let wipe() delete every store between tests.
            args.addElement("--rms");
            args.addElement("memory");
            common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
        return common;
    }

    /** Forgets every record store, as a first start of the MIDlet finds them, and the app properties. */
    @Before
    public void wipe() {
        ((MemoryRecordStoreManager) common().getRecordStoreManager()).deleteStores();
        properties(new String[0]);
    }

    @After
    public void end() throws Exception {
        // Only a test that booted the MIDlet has a thread to end.
        if (game != null) {
            stop();
        }
    }

    /** Sets the app properties of the next start: name, value, name, value... */
    static void properties(String[] pairs) {
        common();
        // Every start needs name, version and vendor; these are set again after the clear.
        properties.clear();
        properties.getMainAttributes().putValue("MIDlet-Name", "unnamed");
        properties.getMainAttributes().putValue("MIDlet-Version", "1.0");
        properties.getMainAttributes().putValue("MIDlet-Vendor", "unnamed");
        // pairs must have an even length; an odd one throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            properties.getMainAttributes().putValue(pairs[i], pairs[i + 1]);
        }
    }

    /** Creates the MIDlet and starts it: its canvas becomes current and its thread runs. */
    void boot() throws Exception {
        common();
        // A phone starts a MIDlet in a fresh VM; here the classes stay loaded, and MicroEmulator
        // hides the canvas of a MIDlet that ends, which sets this static prompt of Game.
        Game.showContinuePrompt = false;
        requests.removeAllElements();
        // The MIDlet constructor looks up a context bound to this thread, so one is set only while
        // App is built.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        app = new App();
        MIDletBridge.setCurrentMIDlet(app);
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.getMIDletAccess(app).startApp();
        game = null;
        // Polls up to 500 * 10 ms = 5 s for the Game canvas.
        for (int i = 0; i < 500 && game == null; i++) {
            if (Display.getDisplay(app).getCurrent() instanceof Game) {
                game = (Game) Display.getDisplay(app).getCurrent();
            } else {
                Thread.sleep(10);
            }
        }
        if (game == null) {
            throw new AssertionError("the game canvas is not shown");
        }
    }

    /** Ends the MIDlet's thread, if it runs (waking it if it is parked), and waits for its end. */
    void stop() throws Exception {
        // quit only while the thread runs. resumeGame then wakes a thread parked by a pause so it
        // can see the end.
        if (game.running) {
            game.quit(false);
        }
        game.resumeGame();
        final Thread thread = (Thread) field("gameThread");
        await("the game thread to end", 10, new Condition() {
            public boolean holds() {
                // No thread means the game never started one.
                return thread == null || !thread.isAlive();
            }
        });
    }

    /**
     * Presses and releases a key as the keypad does, at a frame whose successor reads keys (a
     * menu screen reads none in the frame after it was built).
     */
    void key(int keyCode) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            frames(1);
            int state = state();
            // Menu states read keys only once screenTime is above 0. After 5 s the key is pressed
            // anyway.
            boolean menu = state == 6 || state == 8 || state == 9 || state == 11 || state == 12 || state == 16 || state == 17;
            if (!menu || ((Long) field("screenTime")).longValue() > 0 || System.currentTimeMillis() > end) {
                break;
            }
        }
        // Press, a frame, release, a frame: the game sees the key down for at least one frame and
        // the release before the next key.
        game.keyPressed(keyCode);
        frames(1);
        game.keyReleased(keyCode);
        frames(1);
    }

    /** Presses keys one after another. */
    void keys(int[] keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            key(keyCodes[i]);
        }
    }

    /** Types characters on the keypad: digits, '*' and '#'. */
    void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i));
        }
    }

    /** Types keys as a quick thumb does: each pressed and released before the next frame. */
    void tap(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            // Press and release land between two frames, so the game must keep keys it never saw
            // held.
            game.keyPressed(keys.charAt(i));
            game.keyReleased(keys.charAt(i));
            frames(1);
        }
    }

    /** Waits until the game thread has ended n more frames, or has stopped. */
    void frames(int n) throws Exception {
        final int target = ((Integer) field("frameCounter")).intValue() + n;
        await(n + " frames", 10, new Condition() {
            public boolean holds() throws Exception {
                // Subtraction keeps the check correct if the frame counter wraps. A stopped game
                // ends the wait early.
                return !game.running || ((Integer) field("frameCounter")).intValue() - target >= 0;
            }
        });
    }

    /** The state on top of Game's state stack. */
    int state() throws Exception {
        return ((Integer) call("getState")).intValue();
    }

    /** A field of Game, private ones too. */
    Object field(String name) throws Exception {
        java.lang.reflect.Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    /** Calls a method of Game that takes no arguments, private ones too. */
    Object call(String name) throws Exception {
        java.lang.reflect.Method method = Game.class.getDeclaredMethod(name, new Class[0]);
        method.setAccessible(true);
        return method.invoke(game, new Object[0]);
    }

    /** Waits until a condition holds, or fails after the given seconds. */
    static void await(String what, int seconds, Condition condition) throws Exception {
        // 1000L keeps the product a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits for a state and, with screen >= 0, a screen; then for the end of the frame. */
    void reach(final int state, final int screen) throws Exception {
        await("state " + state + " screen " + screen, 15, new Condition() {
            public boolean holds() throws Exception {
                return state() == state && (screen < 0 || game.currentAction == screen);
            }
        });
        // One more frame, so the state's screen is fully built before it is read.
        frames(1);
    }

    /** The text of the screen's rows, lines joined by "|". */
    String text() {
        StringBuffer all = new StringBuffer();
        char[][][] pages = game.activeScreen.getPages();
        // No pages gives an empty string.
        for (int i = 0; pages != null && i < pages.length; i++) {
            for (int j = 0; j < pages[i].length; j++) {
                all.append(pages[i][j]).append('|');
            }
        }
        return all.toString();
    }

    /** From a start to the sound question: the first language where the list is shown. */
    void toSoundQuestion() throws Exception {
        reach(6, -1);
        // Screen 0 is the language list and is shown only when no language is saved; FIRE takes
        // its first row.
        if (game.currentAction == 0) {
            key(FIRE);
        }
        reach(6, 1);
    }

    /** From a start to the main menu: sound off (the preselected row), splashes skipped. */
    void toMainMenu() throws Exception {
        toSoundQuestion();
        key(FIRE);
        reach(6, 3);
        key(FIRE);
        reach(6, 5);
        key(FIRE);
        reach(6, 6);
    }

    /** From a main menu without progress: new game, the name "A", the picker. */
    void toPicker() throws Exception {
        key(FIRE);
        reach(6, 25);
        // One press of '2' gives "A"; the left soft key confirms the name.
        key('2');
        key(LEFT_SOFT);
        reach(7, -1);
    }

    /** From the picker: load the level and start play. */
    void toPlay() throws Exception {
        // FIRE loads the level (state 18); '5' starts play.
        key(FIRE);
        reach(18, -1);
        key('5');
        reach(10, -1);
    }

    /** Reads record 1 of a record store, or null. */
    static byte[] record(String name) throws Exception {
        // A missing store or record, or any other failure, gives null.
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getRecord(1);
            } finally {
                // The store is closed even when getRecord throws.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Paints the canvas into an image of the screen's size. */
    Image paint() {
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(image.getGraphics());
        return image;
    }
}
