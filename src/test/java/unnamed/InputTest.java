/*
 * Checks keypad text entry on the name screen and cheat-code matching, using Host's key helpers
 * and reading game.inputBuffer, the private composing flag, game.currentAction and
 * game.ball.progressOf. key lets frames pass between presses, while tap sends each key before the
 * next frame. settle waits for the composing flag to clear, so the next press starts a new letter
 * instead of cycling the last one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Keypad input: multi-tap name entry on screen 25 and cheat codes, by keys.
 */
@RunWith(HostRunner.class)
public class InputTest extends Host {

    @Before
    public void start() throws Exception {
        boot();
        toMainMenu();
    }

    private String name() {
        return new String(game.inputBuffer);
    }

    /** Waits for the multi-tap window to close on the letter being composed. */
    private void settle() throws Exception {
        // The private composing flag is read by reflection. A press before it clears would cycle
        // the same letter.
        await("the letter to be committed", 5, new Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) field("composing")).booleanValue();
            }
        });
    }

    private void toNameEntry() throws Exception {
        key(FIRE);
        reach(6, 25);
    }

    @Test
    public void multiTapCyclesALetterAndStarSwitchesCase() throws Exception {
        toNameEntry();
        // Three presses of '2' inside the window cycle A, B, C.
        key('2');
        key('2');
        key('2');
        assertEquals("C", name());
        settle();
        key('2');
        assertEquals("the window closed: a new letter", "CA", name());
        // A different key commits the pending letter at once, with no wait.
        key('3');
        assertEquals("another key: a new letter", "CAD", name());
        key('*');
        assertEquals("the letter being composed changes case", "CAd", name());
        key('3');
        assertEquals("CAe", name());
        settle();
        key('4');
        assertEquals("CAeg", name());
        key(LEFT);
        assertEquals("CAe", name());
        settle();
        key('0');
        assertEquals("single-letter key", "CAe0", name());
    }

    @Test
    public void aNameStopsAtItsLengthLimit() throws Exception {
        toNameEntry();
        // Alternating keys start a new letter on each press, so eight presses reach the limit with
        // no settle.
        for (int i = 0; i < 8; i++) {
            key(i % 2 == 0 ? '2' : '3');
        }
        assertEquals("ADADADAD", name());
        settle();
        // Both further keys are dropped. The name stays at eight letters.
        key('2');
        key('4');
        assertEquals("ADADADAD", name());
    }

    @Test
    public void aCodeActsOnlyWhenTypedWhole() throws Exception {
        // A key outside the code drops it.
        tap("#749");
        // DOWN lands between the two halves of the code and drops it.
        key(DOWN);
        tap("761");
        assertEquals(6, game.currentAction);
        assertEquals(0, game.ball.progressOf(1));
        // '#' starts over; the longest codes have 7 keys.
        tap("#74#749761");
        // Screen 33 is where the whole code leads. Afterwards each of the six stages reads
        // progress 3.
        reach(6, 33);
        for (int stage = 1; stage <= 6; stage++) {
            assertEquals("stage " + stage, 3, game.ball.progressOf(stage));
        }
    }

    @Test
    public void aCodeTypedOnAnotherScreenDoesNothing() throws Exception {
        key(RIGHT_SOFT);
        reach(6, 21);
        tap("#749761");
        assertEquals(21, game.currentAction);
        assertEquals(0, game.ball.progressOf(1));
        // The exit screen's own codes work there: #1177 and stage, progress + 1.
        tap("#117723");
        assertEquals(2, game.ball.progressOf(2));
        assertEquals(21, game.currentAction);
    }
}
