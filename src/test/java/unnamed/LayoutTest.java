package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Screen layouts: what their soft keys give (handleCommand: -3 none, -2 select, -1 pass the label
 * on, n a screen), labels told apart by identity, and what Game does with each result.
 */
@RunWith(HostRunner.class)
public class LayoutTest {

    private Game game;

    @Before
    public void toMainMenu() throws Exception {
        Host.wipe();
        Host.properties(new String[0]);
        game = Host.game(Host.start());
        Host.toMainMenu(game);
    }

    @After
    public void stop() throws Exception {
        if (game != null) {
            Host.stop(game);
        }
    }

    @Test
    public void aBuiltLayoutAnswersItsOwnLabelsOnly() {
        synchronized (game) {
            game.initDialog(90, 1, null, game.labelsC, -2, game.backLabel, 7);
            game.queueItem(90, 4, "x".toCharArray(), null, -1);
            game.queueItem(90, 9, "y".toCharArray(), null, 13);
            ResourceLoader layout = game.takeBuiltLayout();
            assertNull("a layout is handed over once", game.takeBuiltLayout());
            assertEquals(-2, layout.handleCommand(game.labelsC));
            assertEquals(7, layout.handleCommand(game.backLabel));
            assertArrayEquals("same text...", game.labelsC, game.labelsD);
            assertEquals("...other label", -3, layout.handleCommand(game.labelsD));
            assertEquals(-3, layout.handleCommand((char[]) game.labelsC.clone()));
            assertEquals(-3, layout.handleCommand(null));
            assertEquals(2, layout.getItemCount());
            assertArrayEquals(new int[] {-1, 13}, layout.getItemActions());
            layout.setSelection(1);
            assertEquals(9, layout.getSelectedIndex());
            game.initDialog(91, 2, null, game.labelsD, -1, null, -3);
            layout = game.takeBuiltLayout();
            assertEquals(-1, layout.handleCommand(game.labelsD));
            assertEquals("no right key", -3, layout.handleCommand(null));
            assertEquals(0, layout.getItemCount());
        }
    }

    @Test
    public void softKeyResultsDriveTheScreens() throws Exception {
        // Main menu, left key: -2 selects the row ("new game" on a first start).
        Host.press(game, Host.LEFT_SOFT);
        Host.reach(game, 6, 25);
        // Name entry with no name: no left key (-3), nothing happens.
        Host.press(game, Host.LEFT_SOFT);
        assertEquals(25, game.currentAction);
        assertEquals(6, Host.state(game));
        // Its right key (-1) is passed on: back to the menu.
        Host.press(game, Host.RIGHT_SOFT);
        Host.reach(game, 6, 6);
        // The menu's right key names screen 21.
        Host.press(game, Host.RIGHT_SOFT);
        Host.reach(game, 6, 21);
    }
}
