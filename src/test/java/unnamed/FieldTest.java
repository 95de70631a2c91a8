/*
 * Checks the first level's play field through its cell geometry, chain breaking by kind, the timed
 * row push, freezing and stopping, the ball's flight and the arcade goal counter. Each test
 * reaches play with Host's key helpers in start, then calls field (game.field) directly. Cells are
 * numbered row by row, so cell = row * 15 + column. put and at place blocks and look them up by
 * cell. pushTimerAt pins App's fixedTime so push timing is exact, and freeTheClock releases the
 * pin after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The play field's rules on level 1 (index 0: an arcade level on /bg0, whose sheet lays out 6 rows
 * of 15 cells of 16x8 pixels, row r at y = 8 + 9r), the ball, and the arcade goal counter. The
 * level is reached by keys; the field is then driven directly while holding the canvas's lock,
 * so no game frame runs in between.
 */
@RunWith(HostRunner.class)
public class FieldTest extends Host {

    /**
     * Columns per row: cell c lies in row c / 15 and column c % 15.
     */
    private static final int COLUMNS = 15;

    /**
     * Rows in the field. Row 5 (cells 75 to 89) is the last one and holds the pole cells.
     */
    private static final int ROWS = 6;

    /**
     * Taken from game.field once play has started. Every test reads and changes this same object.
     */
    private Interpolator field;

    @Before
    public void start() throws Exception {
        // Host.wipe runs first as the superclass's @Before, so the menu helpers start from empty
        // record stores with no progress.
        boot();
        toMainMenu();
        toPicker();
        toPlay();
        // 2 is the state the tests treat as play going on. Later asserts compare against it to
        // show that a push or a ball step did not end the level.
        assertEquals(2, game.gameState);
        field = game.field;
    }

    @After
    public void freeTheClock() {
        // fixedTime lives on the shared App instance, so a clock pinned by pushTimerAt would carry
        // into the next test's game without this -1.
        App.getInstance().fixedTime = -1;
    }

    private Cell put(int cell, int kind) {
        // The block is bound to this field. place registers it, so at can find it afterwards. The
        // block is returned so tests can follow it by identity, for example reading cell -1 once
        // it is broken.
        Cell block = new Cell(field);
        block.cell = cell;
        block.kind = kind;
        block.place();
        return block;
    }

    /** The block in a cell, or null. */
    private Cell at(int cell) {
        // Linear scan over the first count entries of items. The first block whose cell matches
        // wins, and an empty cell gives null.
        for (int i = 0; i < field.count; i++) {
            if (field.items[i].cell == cell) {
                return field.items[i];
            }
        }
        return null;
    }

    /** Pins the clock, restarts the push timer and moves the clock on by ms. */
    private void pushTimerAt(long ms) {
        // The timer restarts at now, then the clock jumps ms ahead, so the next frame sees exactly
        // ms elapsed. For example, pushTimerAt(15000) gives 15000 and one fixedTime++ gives 15001.
        long now = System.currentTimeMillis();
        App.getInstance().fixedTime = now;
        // Timer 2 is the one the row push reads, as aRowPushesInEvery15Seconds shows by reading
        // Level.elapsedTime(2) after a push.
        Level.resetTimer(2);
        App.getInstance().fixedTime = now + ms;
    }

    @Test
    public void rowsAndBlocksFollowTheBackgroundSheet() {
        // The lock is held for the whole test, so no game frame moves, breaks or pushes blocks
        // between the calls and asserts.
        synchronized (game) {
            assertEquals(ROWS, field.rows.length);
            assertEquals(ROWS * COLUMNS, field.states.length);
            for (int cell = 0; cell < field.states.length; cell++) {
                field.locate(0, cell);
                // Coordinates are 16.16 fixed point. For cell 16 (row 1, column 1) the expected x
                // is 16 << 16, and the y is (8 + 9 + 4) << 16: the row's top at 17 plus 4.
                assertEquals("x of cell " + cell, (cell % COLUMNS * 16) << 16, field.locatedX);
                assertEquals("y of cell " + cell, (8 + 9 * (cell / COLUMNS) << 16) + (4 << 16), field.locatedY);
            }
            // cellAt takes whole pixels. x = 49 falls in column 3 (48 to 63) and y = 17 in row 1
            // (17 to 24), giving 1 * 15 + 3 = 18.
            assertEquals(18, field.cellAt(3 * 16 + 1, 17));
            // Row 0 spans y 8 to 15 and row 1 starts at 17, so y = 16 is the one-pixel gap between
            // them.
            assertEquals("the line between rows 0 and 1 is no cell", -1, field.cellAt(5, 16));
            // reset loads the level's starting blocks, filling cells 0 to 29.
            field.reset();
            // The level's pack fills 2 rows with 2 kinds.
            assertEquals(2 * COLUMNS, field.count);
            for (int i = 0; i < field.count; i++) {
                Cell block = field.items[i];
                assertTrue(block.cell >= 0 && block.cell < 2 * COLUMNS);
                assertTrue(block.kind == 0 || block.kind == 1);
                // Each block's body must sit where locate puts its cell with this first argument,
                // so blocks are drawn at their cells.
                field.locate(8 << 16, block.cell);
                assertEquals(field.locatedX, block.posX);
                assertEquals(field.locatedY, block.posY);
            }
            // Arcade: every third cell of the last row, from column 1, is a pole cell.
            for (int column = 0; column < COLUMNS; column++) {
                // State 3 marks a pole cell and 0 a plain one. The poles are columns 1, 4, 7, 10
                // and 13, which are cells 76, 79, 82, 85 and 88.
                assertEquals("column " + column, column % 3 == 1 ? 3 : 0, field.states[(ROWS - 1) * COLUMNS + column]);
            }
            // One marker for each of the five pole cells counted above.
            assertEquals(5, field.markerCount);
        }
    }

    @Test
    public void targetBreaksTheTouchingBlocksOfItsKindWaveByWave() {
        synchronized (game) {
            // clear empties the field, so only the blocks placed below take part.
            field.clear();
            // Kind 0: 50-51 in row 3, 66-67 in row 4 (66 under 51); 34 and 83 touch the chain only
            // at a corner; 52 (kind 1) touches 51. 59 ends row 3 and 60 starts row 4.
            Cell a = put(50, 0);
            Cell b = put(51, 0);
            Cell c = put(66, 0);
            Cell d = put(67, 0);
            Cell corner1 = put(34, 0);
            Cell corner2 = put(83, 0);
            Cell other = put(52, 1);
            Cell rowEnd = put(59, 0);
            Cell rowStart = put(60, 0);
            int score = game.getScore(false);
            // target breaks the chosen block at once. The rest of its same-kind chain breaks one
            // wave per step.
            field.target(50);
            assertNull(at(50));
            assertSame(b, at(51));
            assertEquals("a block scores 300", score + 300, game.getScore(false));
            // step breaks the next wave and returns true while one broke. The fourth call finds
            // nothing left and returns false.
            assertTrue(field.step());
            assertNull(at(51));
            // Wave two scores 300 * 2 = 600, so the total is score + 900. Only 51 breaks in it,
            // because 52 is kind 1 and 65 below 50 is empty.
            assertEquals("times its wave", score + 300 + 600, game.getScore(false));
            assertSame(c, at(66));
            // 66 lies under 51, so it forms wave three. 67 touches only 66 among kind-0 blocks and
            // comes last.
            assertTrue(field.step());
            assertNull(at(66));
            assertSame(d, at(67));
            assertTrue(field.step());
            assertNull(at(67));
            assertFalse(field.step());
            // A broken block keeps cell -1, which the ball test also waits on.
            assertEquals(-1, a.cell);
            assertSame(corner1, at(34));
            assertSame(corner2, at(83));
            assertSame(other, at(52));
            field.target(59);
            // 60 still stands after settle. Index 59 + 1 crosses into the next row, so neighbours
            // are not found by adding one.
            field.settle();
            assertNull(at(59));
            assertSame("a row's end does not touch the next row's start", rowStart, at(60));
            // Cell 40 was never filled after clear.
            field.target(40);
            assertSame("an empty cell breaks nothing", rowStart, at(60));
        }
    }

    @Test
    public void clearAtTakesOneBlockAndCollapseTheLowestRow() {
        synchronized (game) {
            field.reset();
            Cell left = at(15);
            // After reset, cells 0 to 29 are full. clearAt removes only block 16 and leaves its
            // neighbour at 15.
            field.clearAt(16);
            assertNull(at(16));
            assertSame(left, at(15));
            assertEquals(2 * COLUMNS - 1, field.count);
            // A second clearAt on the now empty cell changes neither the blocks nor count.
            field.clearAt(16);
            assertEquals(2 * COLUMNS - 1, field.count);
            // collapse removes the lowest filled row. Row 1 goes (29 blocks down to 15), rows[1]
            // reads -1, and rows[0] keeps 0. A second collapse empties row 0.
            field.collapse();
            assertEquals(-1, field.rows[1]);
            assertEquals(0, field.rows[0]);
            assertEquals(COLUMNS, field.count);
            field.collapse();
            assertEquals(0, field.count);
        }
    }

    @Test
    public void aRowPushesInEvery15Seconds() {
        synchronized (game) {
            field.reset();
            // Each starting block is kept by identity so the test can follow where the push moves
            // it.
            Cell[] before = new Cell[2 * COLUMNS];
            for (int cell = 0; cell < before.length; cell++) {
                before[cell] = at(cell);
                assertNotNull(before[cell]);
            }
            pushTimerAt(15000);
            field.finishStep();
            // The push needs more than 15000 ms elapsed. One more ms below makes it fire.
            assertEquals("no push at 15000 ms", 2 * COLUMNS, field.count);
            assertSame(before[0], at(0));
            App.getInstance().fixedTime++;
            field.finishStep();
            assertEquals(2, game.gameState);
            assertEquals(3 * COLUMNS, field.count);
            for (int cell = 0; cell < before.length; cell++) {
                // Every block moves down one row, so cell c becomes c + 15. A new row of 15 fills
                // row 0, giving 45 blocks.
                assertEquals("block of cell " + cell, cell + COLUMNS, before[cell].cell);
            }
            assertEquals(0, field.rows[0]);
            assertEquals("the push restarts its timer", 0, Level.elapsedTime(2));
            for (int cell = 0; cell < before.length; cell++) {
                // The bodies move with their cells, not only the indices.
                field.locate(8 << 16, before[cell].cell);
                assertEquals("body of the block pushed from cell " + cell + " to " + before[cell].cell, field.locatedY, before[cell].posY);
            }
        }
    }

    @Test
    public void aPushWithBlocksInTheLastRowLosesTheLevel() {
        synchronized (game) {
            field.reset();
            // Column 0 of the last row, cell 75.
            Cell last = put((ROWS - 1) * COLUMNS, 0);
            // 15001 ms is the first elapsed time that pushes.
            pushTimerAt(15001);
            field.finishStep();
            // State 8 is the lost state the ball test also waits for. The push is refused, so the
            // block stays in 75 and count is the 30 starting blocks plus this one.
            assertEquals(8, game.gameState);
            assertEquals((ROWS - 1) * COLUMNS, last.cell);
            assertEquals(2 * COLUMNS + 1, field.count);
        }
    }

    @Test
    public void aFrozenFieldHoldsAndAStoppedFieldFillsUp() {
        synchronized (game) {
            field.reset();
            // freeze holds the push even with the timer 5000 ms past the threshold, and it stops
            // the warning too.
            field.freeze();
            pushTimerAt(20000);
            assertFalse("no push warning while frozen", field.isActive(1));
            field.finishStep();
            assertEquals(2 * COLUMNS, field.count);
            assertEquals(0, at(0).cell);
            // After stop, finishStep fills cells instead of pushing. ROWS + 2 calls leave time to
            // fill all 90 cells, and the state stays 2, unlike a push into the last row.
            field.stop();
            for (int i = 0; i < ROWS + 2; i++) {
                field.finishStep();
            }
            assertEquals(2, game.gameState);
            assertEquals("a stopped field fills every cell", ROWS * COLUMNS, field.count);
        }
    }

    @Test
    public void theBallBouncesOffAWallBreaksABlockAndIsLostAtTheFloor() throws Exception {
        final Board ball = game.ball;
        // 53 is the character code of '5'. The ball starts flying after it.
        key(53);
        await("the ball to fly", 5, new Condition() {
            public boolean holds() {
                return ball.isFlying();
            }
        });
        synchronized (game) {
            // Restarting the push timer keeps a row push from arriving while the ball is in
            // flight.
            Level.resetTimer(2);
            // The ball starts at pixel x 10, y 100, moving 2 pixels per frame to the left,
            // straight at the left wall.
            aim(ball, 10, 100, -2, 0);
        }
        // A one-element array lets the anonymous Condition hand a value back, since the locals it
        // captures must be final.
        final int[] left = new int[1];
        await("the ball to bounce off the left wall", 5, new Condition() {
            public boolean holds() {
                synchronized (game) {
                    // The ball's left edge is read in the frame its x step turns positive, and it
                    // must not have passed wallX[0].
                    left[0] = ball.posX - ball.halfWidth;
                    return ball.stepX > 0;
                }
            }
        });
        assertTrue(left[0] >= game.wallX[0]);
        final Cell block;
        synchronized (game) {
            // Row 0 keeps free cells, so the block the goal sends in lands there, off the ball's way.
            field.clear();
            // Cell 18 is row 1, column 3, covering pixels x 48 to 63.
            block = put(COLUMNS + 3, 0);
            // The ball is centred on column 3 at x 56, below the block, moving up 3 pixels per
            // frame.
            aim(ball, 3 * 16 + 8, 60, 0, -3);
        }
        final int[] stepY = new int[1];
        await("the ball to break the block of cell 18", 5, new Condition() {
            public boolean holds() {
                synchronized (game) {
                    stepY[0] = ball.stepY;
                    return block.cell == -1;
                }
            }
        });
        assertTrue("the ball bounces down", stepY[0] > 0);
        synchronized (game) {
            // The ball goes straight down from y 190. On this arcade level a lost ball ends play
            // in state 8.
            aim(ball, 30, 190, 0, 3);
        }
        await("an arcade level lost with its ball", 5, new Condition() {
            public boolean holds() {
                return game.gameState == 8;
            }
        });
    }

    private void aim(Board ball, int x, int y, int dx, int dy) {
        // Every actor is killed first so that nothing else moves the ball or changes the state
        // during the flight.
        for (int i = 0; i < game.actors.length; i++) {
            game.actors[i].kill();
        }
        // Pixels are shifted into 16.16. prevX and prevY are set with posX and posY so the flight
        // starts from the new spot rather than the old one.
        ball.posX = ball.prevX = x << 16;
        ball.posY = ball.prevY = y << 16;
        ball.stepX = dx << 16;
        ball.stepY = dy << 16;
    }

    @Test
    public void eachHitLowersTheArcadeGoalAndZeroWins() {
        synchronized (game) {
            field.clear();
            // Three kind-1 blocks in row 3, at columns 3, 7 and 11, so no chain links them.
            put(48, 1);
            put(52, 1);
            put(56, 1);
            int goal = game.goalCount;
            // The goal starts at 3, so three hits empty it.
            assertEquals(3, goal);
            field.target(48);
            assertEquals(goal - 1, game.goalCount);
            // One block is broken and one is sent in, so count stays at 3.
            assertEquals("the goal sends in a block", 3, field.count);
            Cell sent = null;
            // Keeps the first block found in row 0. Row 0 was empty after clear, so any block
            // there is the one the goal sent.
            for (int cell = 0; cell < COLUMNS; cell++) {
                sent = sent != null ? sent : at(cell);
            }
            assertNotNull("the block comes into the top row", sent);
            // The sent block's kind equals the level's interval value.
            assertEquals(game.levelFlow.level.interval, sent.kind);
            field.target(52);
            // The ball's finishStep is where the state is checked, so it runs after a hit. With
            // the goal at 1, play goes on.
            game.ball.finishStep();
            assertEquals(2, game.gameState);
            field.target(56);
            assertEquals(0, game.goalCount);
            game.ball.finishStep();
            assertEquals("a used-up goal wins", 3, game.gameState);
        }
    }
}
