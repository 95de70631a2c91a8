/*
 * Checks Level's timers, the level flow read from the shipped data files, and the swept collision
 * tests against boxes and walls. Each test pins the clock through app.fixedTime with at(...), so
 * every timer value below is worked out from the pinned times. Collision tests build Scroller
 * bodies in 16.16 fixed point, where the body moves from prev to pos during the frame. They then
 * read the entry time from limit, the side struck from interval, and the bodies involved from
 * target and otherBox.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * Level's rules: the timers, the level flow from the shipped /levelflow.dat and /levelpacks.dat,
 * and the swept collisions of moving bodies (16.16 coordinates) with boxes and walls.
 */
@RunWith(HostRunner.class)
public class LevelTest extends Host {

    /**
     * 1.0 in 16.16 fixed point; entry times are fractions of the frame's move, so 9 * ONE / 10
     * means nine tenths of the way.
     */
    private static final int ONE = 65536;

    @Before
    public void setUp() {
        // An App that is not started: the clock's owner, with no game thread touching the timers.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            app = new App();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    @After
    public void tearDown() {
        // Unpins the clock so the next test does not start on a leftover fixed time.
        app.fixedTime = -1;
    }

    private void at(long ms) {
        app.fixedTime = ms;
    }

    @Test
    public void aFrozenTimerStandsStillUntilResumed() {
        Level.initTimers(2);
        at(1000);
        Level.resetTimer(0);
        Level.resetTimer(1);
        // Both timers were reset at 1000, so at 1500 each has run 500 ms.
        at(1500);
        assertEquals(500, Level.elapsedTime(0));
        Level.freezeTimer(0);
        at(3000);
        // This second freeze at 3000 is ignored; timer 0 keeps the 500 from the first freeze.
        Level.freezeTimer(0);
        at(4000);
        assertEquals("frozen at the first freeze", 500, Level.elapsedTime(0));
        assertEquals(3000, Level.elapsedTime(1));
        // Timer 0 resumes at 4000, so at 4200 it shows 500 + 200 = 700.
        Level.resumeTimer(0);
        assertEquals(500, Level.elapsedTime(0));
        at(4200);
        assertEquals("the frozen span does not count", 700, Level.elapsedTime(0));
        Level.resumeTimer(0);
        assertEquals("resuming a running timer changes nothing", 700, Level.elapsedTime(0));
    }

    @Test
    public void addTimeLeavesAPauseOut() {
        Level.initTimers(3);
        at(1000);
        for (int i = 0; i < 3; i++) {
            Level.resetTimer(i);
        }
        at(1500);
        Level.freezeTimer(1);
        // The pause starts at 2000; timer 2 is frozen in it, as openPauseMenu does when the loop parks.
        at(2500);
        Level.freezeTimer(2);
        // The pause starts at 2000 and lasts 3000 ms. At 5000, running timer 0 shows 4000 - 3000 =
        // 1000. Timer 2 was frozen inside the pause, so it keeps its value at the pause start,
        // 2000 - 1000 = 1000.
        Level.addTime(2000, 3000);
        at(5000);
        assertEquals("running", 1000, Level.elapsedTime(0));
        assertEquals("frozen before the pause", 500, Level.elapsedTime(1));
        assertEquals("frozen in the pause: its value at the pause", 1000, Level.elapsedTime(2));
        Level.resumeTimer(1);
        Level.resumeTimer(2);
        at(5100);
        assertEquals(600, Level.elapsedTime(1));
        assertEquals(1100, Level.elapsedTime(2));
    }

    @Test
    public void theLevelFlowComesFromTheShippedFiles() {
        Level flow = new Level();
        flow.loadFrameTimes();
        // Five levels per world, so findSegment gives level / 5 + 1 for the listed levels. Level
        // 30, one past the last, gives 7, and isInSegment is true only on each world's fifth
        // level.
        assertArrayEquals("six worlds of five levels", new int[] {5, 5, 5, 5, 5, 5}, flow.frameTimes);
        int[][] segments = {{0, 1}, {4, 1}, {5, 2}, {14, 3}, {29, 6}, {30, 7}};
        for (int i = 0; i < segments.length; i++) {
            assertEquals("world of level " + segments[i][0], segments[i][1], flow.findSegment(segments[i][0]));
        }
        for (int level = 0; level < 30; level++) {
            assertEquals("last of its world: level " + level, level % 5 == 4, flow.isInSegment(level));
        }
        // Level, then cursor (2 arcade, 1 timed), phase (background), extent, and from its pack
        // limit, state (a timed level's ms), interval, selected, frame, flags.
        int[][] levels = {
            {0, 2, 0, 0, 3, 6, 0, 2, 2, 0},
            {1, 1, 0, 0, 3, 59999, 0, 2, 2, 16},
            {14, 2, 2, 3, 5, 9, 0, 3, 3, 22},
            {29, 2, 2, 6, 7, 12, 0, 3, 4, 23}};
        for (int i = 0; i < levels.length; i++) {
            int[] e = levels[i];
            Level l = flow.loadLevel(e[0]);
            // The expected row and the loaded level are laid out the same way, so one array
            // comparison checks all nine fields and names the level on failure.
            int[] actual = {e[0], l.cursor, l.phase, l.extent, l.limit, l.state, l.interval, l.selected, l.frame, l.flags};
            assertArrayEquals("level " + e[0], e, actual);
            assertEquals(e[1] == 2, l.isArcade());
            assertEquals(e[1] == 1, l.isTimed());
        }
    }

    @Test
    public void setFrameStopsOnTheLastFrame() {
        Level sheet = new Level(new Game(), false);
        sheet.loadAll("/pyramid.png", "/pyramid.dat", "/pyramid.ani");
        Level banner = new Level(sheet);
        banner.selectByName("stage1");
        // The frame asked for is one past the end of the sequence. The level must clamp it to the
        // last frame, and drawCurrent must still draw without throwing.
        banner.setFrame(banner.frame + banner.remainingFrames() + 1);
        assertEquals(0, banner.remainingFrames());
        banner.drawCurrent(Image.createImage(8, 8).getGraphics(), 0, 0);
    }

    /** A body moving from (px, py) to (x, y) in pixels, with half sizes hw, hh. */
    private static Scroller body(int px, int py, int x, int y, int hw, int hh) {
        Scroller s = new Scroller();
        // Pixels shift left by 16 into 16.16 fixed point.
        s.prevX = px << 16;
        s.prevY = py << 16;
        s.posX = x << 16;
        s.posY = y << 16;
        s.halfWidth = hw << 16;
        s.halfHeight = hh << 16;
        return s;
    }

    private static Scroller ball(int px, int py, int x, int y) {
        return body(px, py, x, y, 3, 3);
    }

    /**
     * In the tests below, side -1 means the struck face is met from lower x, 1 from higher x, and
     * 0 from above or below.
     */
    private static void assertHit(Level contact, boolean hit, int limit, int side) {
        assertTrue("a hit", hit);
        assertEquals("entry time", limit, contact.limit);
        assertEquals("hit side", side, contact.interval);
    }

    @Test
    public void checkBoxHitGivesTheEntryTimeAndTheSideStruck() {
        Level c = new Level();
        // A still block of 16x8 centred at (100, 50): with the ball's half size 3, the ball's
        // centre meets it at x 89 or 111, y 43 or 57.
        Scroller block = body(100, 50, 100, 50, 8, 4);
        Scroller ball = ball(80, 50, 90, 50);
        // The ball goes from x 80 to 90 and meets the face at 89: (89 - 80) / 10 = 9/10. The call
        // also records both bodies and stores its third argument in state.
        assertHit(c, c.checkBoxHit(ball, block, 2), 9 * ONE / 10, -1);
        assertSame(ball, c.target);
        assertSame(block, c.otherBox);
        assertEquals(2, c.state);
        assertHit(c, c.checkBoxHit(ball(120, 50, 110, 50), block, 2), 9 * ONE / 10, 1);
        // Moving down from y 30 to 45, the ball meets y 43 after 13 of its 15 pixels.
        assertHit(c, c.checkBoxHit(ball(100, 30, 100, 45), block, 2), 13 * ONE / 15, 0);
        // The block moving onto a still ball: relative motion.
        assertHit(c, c.checkBoxHit(ball(80, 50, 80, 50), body(100, 50, 90, 50, 8, 4), 2), 9 * ONE / 10, -1);
        // Diagonal: the later of the two entries is the side struck.
        assertHit(c, c.checkBoxHit(ball(85, 38, 95, 48), block, 2), ONE / 2, 0);
        // This ball enters on x after 5/10 and on y after 4/10, so x is the later entry and the
        // side is -1. The ball above enters on x at 4/10 and on y at 5/10, so y is the later entry
        // and the side is 0.
        assertHit(c, c.checkBoxHit(ball(84, 39, 94, 49), block, 2), ONE / 2, -1);
    }

    @Test
    public void checkBoxHitMisses() {
        Level c = new Level();
        Scroller block = body(100, 50, 100, 50, 8, 4);
        // At y 60 the ball's centre never comes within the block's y band of 43 to 57.
        assertFalse("passing beside", c.checkBoxHit(ball(80, 60, 90, 60), block, 2));
        assertFalse("stopping short", c.checkBoxHit(ball(70, 50, 80, 50), block, 2));
        assertFalse("moving away", c.checkBoxHit(ball(85, 50, 75, 50), block, 2));
        // On x the ball leaves 111 at 6/10, but on y it only reaches 43 at 8/10, so the overlaps
        // never coincide.
        assertFalse("past the corner: out on x before in on y", c.checkBoxHit(ball(105, 35, 115, 45), block, 2));
    }

    @Test
    public void checkWallHitStrikesTheWallsMovedInto() {
        Game game = new Game();
        // Walls 0 to 3 are left (x 0), top (y 0), right (x 240) and bottom (y 220); each call
        // picks one by index.
        game.wallX = new int[] {0, 0, 240 << 16, 0};
        game.wallY = new int[] {0, 0, 0, 220 << 16};
        Level c = new Level(game);
        Scroller left = ball(10, 100, 2, 100);
        // The ball's edge reaches x 0 when its centre is at 3: (10 - 3) / 8 = 7/8. The right wall
        // is met at 237 after the same 7 of 8 pixels.
        assertHit(c, c.checkWallHit(left, 0), 7 * ONE / 8, 1);
        assertSame(left, c.target);
        assertHit(c, c.checkWallHit(ball(230, 100, 238, 100), 2), 7 * ONE / 8, -1);
        assertHit(c, c.checkWallHit(ball(100, 10, 100, 2), 1), 7 * ONE / 8, 0);
        assertHit(c, c.checkWallHit(ball(100, 210, 100, 218), 3), 7 * ONE / 8, 0);
        assertFalse("moving away", c.checkWallHit(ball(10, 100, 18, 100), 0));
        assertFalse("not reaching it", c.checkWallHit(ball(20, 100, 12, 100), 0));
        assertFalse("moving along it", c.checkWallHit(ball(10, 100, 10, 90), 0));
    }
}
