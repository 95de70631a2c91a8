package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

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
 * MicroEmulator with no window, set up as org.microemu.app.Headless does: tests start the
 * MIDlet in it, press its keys, and read its canvas and record stores.
 */
final class Host {

    // Key codes of the phone.
    static final int FIRE = -5;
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

    private Host() {
    }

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
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    requests.addElement(url);
                    return false;
                }
            };
            common = new Common(context) {
                {
                    properties = jad;
                }
            };
            Vector args = new Vector();
            args.addElement("--rms");
            args.addElement("memory");
            common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
        return common;
    }

    /** Sets the app properties of the next start: name, value, name, value... */
    static void properties(String[] pairs) {
        common();
        properties.clear();
        properties.getMainAttributes().putValue("MIDlet-Name", "unnamed");
        properties.getMainAttributes().putValue("MIDlet-Version", "1.0");
        properties.getMainAttributes().putValue("MIDlet-Vendor", "unnamed");
        for (int i = 0; i < pairs.length; i += 2) {
            properties.getMainAttributes().putValue(pairs[i], pairs[i + 1]);
        }
    }

    /** Forgets every record store, as a first start of the MIDlet finds them. */
    static void wipe() {
        ((MemoryRecordStoreManager) common().getRecordStoreManager()).deleteStores();
    }

    /** Creates the MIDlet and starts it: its canvas becomes current and its thread runs. */
    static App start() throws Exception {
        common();
        // A phone starts a MIDlet in a fresh VM; here the classes stay loaded, and MicroEmulator
        // hides the canvas of a MIDlet that ends, which sets this static prompt of Game.
        Game.showContinuePrompt = false;
        requests.removeAllElements();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        App app = new App();
        MIDletBridge.setCurrentMIDlet(app);
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.getMIDletAccess(app).startApp();
        return app;
    }

    static Game game(App app) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (Display.getDisplay(app).getCurrent() instanceof Game) {
                return (Game) Display.getDisplay(app).getCurrent();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the game canvas is not shown");
    }

    /** Ends the MIDlet's thread, if it runs (waking it if it is parked), and waits for its end. */
    static void stop(Game game) throws Exception {
        if (game.running) {
            game.quit(false);
        }
        game.resumeGame();
        final Thread thread = (Thread) field(game, "gameThread");
        await("the game thread to end", 10, new Condition() {
            public boolean holds() {
                return thread == null || !thread.isAlive();
            }
        });
    }

    /**
     * Presses and releases a key as the keypad does, at a frame whose successor reads keys (a
     * menu screen reads none in the frame after it was built or refreshed).
     */
    static void press(Game game, int keyCode) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            frames(game, 1);
            int state = state(game);
            boolean menu = state == 6 || state == 8 || state == 9 || state == 11 || state == 12 || state == 16 || state == 17;
            if (!menu || ((Long) field(game, "screenTime")).longValue() > 0 || System.currentTimeMillis() > end) {
                break;
            }
        }
        game.keyPressed(keyCode);
        frames(game, 1);
        game.keyReleased(keyCode);
        frames(game, 1);
    }

    /** Presses keys one after another. */
    static void press(Game game, int[] keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            press(game, keyCodes[i]);
        }
    }

    /** Types characters on the keypad: digits, '*' and '#'. */
    static void type(Game game, String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            press(game, keys.charAt(i));
        }
    }

    /** Waits until the game thread has ended n more frames, or has stopped. */
    static void frames(final Game game, int n) throws Exception {
        final int target = ((Integer) field(game, "frameCounter")).intValue() + n;
        await(n + " frames", 10, new Condition() {
            public boolean holds() throws Exception {
                return !game.running || ((Integer) field(game, "frameCounter")).intValue() - target >= 0;
            }
        });
    }

    /** The state on top of Game's state stack. */
    static int state(Game game) throws Exception {
        return ((Integer) call(game, "getState")).intValue();
    }

    /** A field of Game, private ones too. */
    static Object field(Game game, String name) throws Exception {
        java.lang.reflect.Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    /** Calls a method of Game that takes no arguments, private ones too. */
    static Object call(Game game, String name) throws Exception {
        java.lang.reflect.Method method = Game.class.getDeclaredMethod(name, new Class[0]);
        method.setAccessible(true);
        return method.invoke(game, new Object[0]);
    }

    /** Waits until a condition holds, or fails after the given seconds. */
    static void await(String what, int seconds, Condition condition) throws Exception {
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

    /**
     * Waits for a state and, with screen >= 0, a screen; then for the end of the frame.
     */
    static void reach(final Game game, final int state, final int screen) throws Exception {
        await("state " + state + " screen " + screen, 15, new Condition() {
            public boolean holds() throws Exception {
                return state(game) == state && (screen < 0 || game.currentAction == screen);
            }
        });
        frames(game, 1);
    }

    /** From the sound question of a first start to the main menu: sound off, splashes skipped. */
    static void toMainMenu(Game game) throws Exception {
        reach(game, 6, 1);
        press(game, FIRE);
        reach(game, 6, 3);
        press(game, FIRE);
        reach(game, 6, 5);
        press(game, FIRE);
        reach(game, 6, 6);
    }

    /** From a main menu without progress: new game, the name "A", the picker. */
    static void toPicker(Game game) throws Exception {
        press(game, FIRE);
        reach(game, 6, 25);
        press(game, '2');
        press(game, LEFT_SOFT);
        reach(game, 7, -1);
    }

    /** From the picker on level 0: load it and start play. */
    static void toPlay(Game game) throws Exception {
        press(game, FIRE);
        reach(game, 18, -1);
        press(game, '5');
        reach(game, 10, -1);
    }

    /** Reads record 1 of a record store, or null. */
    static byte[] record(String name) throws Exception {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Paints the canvas into an image of the screen's size. */
    static Image paint(Game game) {
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(image.getGraphics());
        return image;
    }
}
