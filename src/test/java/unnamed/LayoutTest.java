package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Screen layouts: what their soft keys give (handleCommand: -3 none, -2 select, -1 pass the label
 * on) and what Game does with each result.
 */
@RunWith(HostRunner.class)
public class LayoutTest extends Host {

    @Test
    public void softKeyResultsDriveTheScreens() throws Exception {
        boot();
        toMainMenu();
        // Main menu, left key: -2 selects the row ("new game" on a first start).
        key(LEFT_SOFT);
        reach(6, 25);
        // Name entry with no name: no left key (-3), nothing happens.
        key(LEFT_SOFT);
        // Still on name entry: the -3 left key left both state and current action as they were, so
        // Game neither moved nor acted.
        assertEquals(25, game.currentAction);
        assertEquals(6, state());
        // Its right key (-1) is passed on: back to the menu.
        key(RIGHT_SOFT);
        reach(6, 6);
    }
}
