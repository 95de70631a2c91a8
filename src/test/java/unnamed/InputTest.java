package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Keypad input: multi-tap name entry on screen 25 and cheat codes, by keys.
 */
@RunWith(HostRunner.class)
public class InputTest {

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

    private String name() {
        return new String(game.inputBuffer);
    }

    /** Waits for the multi-tap window to close on the letter being composed. */
    private void settle() throws Exception {
        Host.await("the letter to be committed", 5, new Host.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) Host.field(game, "composing")).booleanValue();
            }
        });
    }

    /** Types keys quickly, as a thumb does; a number stands for its key code. */
    private void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            game.keyPressed(keys.charAt(i));
            game.keyReleased(keys.charAt(i));
            Thread.sleep(30);
        }
        // The codes are read by the game thread in a frame that starts after the last key.
        Host.frames(game, 2);
    }

    private void toNameEntry() throws Exception {
        Host.press(game, Host.FIRE);
        Host.reach(game, 6, 25);
    }

    @Test
    public void multiTapCyclesALetterAndStarSwitchesCase() throws Exception {
        toNameEntry();
        Host.press(game, '2');
        Host.press(game, '2');
        Host.press(game, '2');
        assertEquals("C", name());
        settle();
        Host.press(game, '2');
        assertEquals("the window closed: a new letter", "CA", name());
        Host.press(game, '3');
        assertEquals("another key: a new letter", "CAD", name());
        Host.press(game, '*');
        assertEquals("the letter being composed changes case", "CAd", name());
        Host.press(game, '3');
        assertEquals("CAe", name());
        settle();
        Host.press(game, '4');
        assertEquals("CAeg", name());
        Host.press(game, Host.LEFT);
        assertEquals("CAe", name());
        settle();
        Host.press(game, '0');
        assertEquals("single-letter key", "CAe0", name());
    }

    @Test
    public void aNameStopsAtItsLengthLimit() throws Exception {
        toNameEntry();
        for (int i = 0; i < 8; i++) {
            Host.press(game, i % 2 == 0 ? '2' : '3');
        }
        assertEquals("ADADADAD", name());
        settle();
        Host.press(game, '2');
        Host.press(game, '4');
        assertEquals("ADADADAD", name());
    }

    @Test
    public void aCodeActsOnlyWhenTypedWhole() throws Exception {
        // A key outside the code drops it.
        type("#749");
        Host.press(game, Host.DOWN);
        type("761");
        assertEquals(6, game.currentAction);
        assertEquals(0, game.animator.progressOf(1));
        // '#' starts over; the longest codes have 7 keys.
        type("#74#749761");
        Host.reach(game, 6, 33);
        for (int stage = 1; stage <= 6; stage++) {
            assertEquals("stage " + stage, 3, game.animator.progressOf(stage));
        }
    }

    @Test
    public void aCodeTypedOnAnotherScreenDoesNothing() throws Exception {
        Host.press(game, Host.RIGHT_SOFT);
        Host.reach(game, 6, 21);
        type("#749761");
        assertEquals(21, game.currentAction);
        assertEquals(0, game.animator.progressOf(1));
        // The exit screen's own codes work there: #1177 and stage, progress + 1.
        type("#117723");
        assertEquals(2, game.animator.progressOf(2));
        assertEquals(21, game.currentAction);
    }
}
