package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/**
 * One short test per job of the MIDlet, driven by its keys as a player drives it.
 */
@RunWith(HostRunner.class)
public class JobsTest {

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

    /** From the first start to the main menu, answering the sound question and skipping the splashes. */
    private void toMainMenu() throws Exception {
        boot();
        Host.reach(game, 6, 1);
        Host.press(game, Host.FIRE);
        Host.reach(game, 6, 3);
        Host.press(game, Host.FIRE);
        Host.reach(game, 6, 5);
        Host.press(game, Host.FIRE);
        Host.reach(game, 6, 6);
    }

    @Test
    public void startsAndLoads() throws Exception {
        boot();
        Host.reach(game, 6, 1);
        assertEquals(-65536, ((Integer) Host.call(game, "readKeyState")).intValue());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMainMenu();
        Host.press(game, Host.RIGHT_SOFT);
        Host.reach(game, 6, 21);
        Host.press(game, Host.LEFT_SOFT);
        Host.await("the MIDlet to end", 10, new Host.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != app;
            }
        });
        assertFalse(game.running);
    }
}
