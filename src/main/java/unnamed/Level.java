/*
 * Serves as several kinds of object, depending on which fields an instance uses: a tile sheet read
 * by loadTiles, a list of named animations read by loadAll, an animation player (built with
 * Level(Level)) that steps through one entry of its root, a board of units that appear and vanish
 * on timers, two timed slots, and a swept box collision test. A player reads its root's entries:
 * selected picks an entry, and frame indexes that entry's frameTimes, whose values are tile or
 * group indices passed to the root's drawFrame. The board needs initPole, then loadUnits, then
 * init before update or drawUnits, and initTimers must have run before any timer call. Static
 * arrays hold timers that can be frozen, resumed and shifted past a pause, and one shared instance
 * carries the values read by loadLevel. The seed field is either the state of a 48-bit linear
 * congruential generator or, in a player, the time the next frame is due.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Level {

    /**
     * Board units, one for each byte equal to 3 in the data passed to loadUnits; each index
     * matches the player at the same index in unitPlayers.
     */
    public BoardUnit[] units;
    /**
     * For a board or a player, the sheet whose tiles and animation entries are drawn and looked
     * up.
     */
    private Level root;
    public Game game;
    public int flags;
    public int[] timings;
    /**
     * One animation player per unit, made in init with root as its sheet.
     */
    private Level[] unitPlayers;
    /**
     * Meaning depends on role: the clamp bound for advanceCursor, the unit cap on a board, a
     * queued entry index in a player (-1 for none), the entry time after a hit test, a slot's y
     * position, or the header byte that seeds minTop in frameHeight.
     */
    public int limit;
    public int extent;
    /**
     * In a slot, 0 or 1, choosing which of the two timings and frameTimes values is current.
     */
    public int phase;
    /**
     * Named animations read by loadAll, found by index through getEntry or by name through
     * selectByName.
     */
    private Level[] entries;
    public ResourceLoader loader;
    public Level[] slots;
    /**
     * In an animation entry, one tile or group index per frame; in a slot, the two indices chosen
     * by phase; after loadFrameTimes, consecutive segment lengths read by isInSegment and
     * findSegment.
     */
    public int[] frameTimes;
    /**
     * The six short arrays are per-tile tables of length frame after loadTiles: draw offset, size,
     * and source position in the loaded image.
     */
    public short[] offsetX;
    public short[] offsetY;
    public short[] sizeX;
    public short[] sizeY;
    public short[] sourceX;
    public short[] sourceY;
    /**
     * Composite frames: a drawing index of frame + g names groups[g], whose bytes are tile indices
     * drawn together.
     */
    private byte[][] groups;
    public String name;
    public int selected;
    public int cursor;
    public int frame;
    public int interval;
    public int state;
    public Scroller target;
    public Scroller otherBox;
    public Level level;
    public String[] names;
    public String[] labels;
    /**
     * Either the 48-bit generator state or, in a player, the clock time when the next frame is due
     * (-1 means due at once).
     */
    private long seed;
    public boolean enabled;
    /**
     * Per-timer start times and stop marks, made together by initTimers; a stop mark of 0 means
     * the timer is running.
     */
    private static long[] timeStarts;
    private static long[] stopMarks;
    /**
     * hasFlag(i) tests bit 5 - i, so index 0 is the highest of the six bits.
     */
    private static int[] bitShifts;
    /**
     * A single instance reused by every loadLevel call, so each returned level is the same object
     * with new values.
     */
    private static Level sharedState;

    static {
        bitShifts = new int[]{5, 4, 3, 2, 1, 0};
    }

    /**
     * Needs units from loadUnits and root from initPole; each new player starts with no entry
     * selected. After this, limit is the unit cap and selected counts the units on the board.
     */
    public void init(int limit) {
        this.enabled = false;
        // -1 means no cell is forced, because spawnUnits reads cursor only when enabled is set and
        // cursor is not -1.
        this.cursor = -1;
        this.unitPlayers = new Level[this.units.length];
        this.limit = limit;
        this.selected = 0;
        for (int i = 0; i < this.units.length; i++) {
            this.unitPlayers[i] = new Level(this.root);
        }
        // Interval 0 is the fill phase of update, which spawns one unit per second until selected
        // reaches limit.
        this.interval = 0;
    }

    /**
     * The root gets the branch sheet and tiles; the slots get the two-element arrays that
     * configure writes into, so this must run before configure.
     */
    public void loadBranchSlots() {
        this.root = new Level(this.game, false, false);
        this.root.load("/branch.png", "/branch.dat");
        this.slots = new Level[2];
        for (int i = 0; i < 2; i++) {
            this.slots[i] = new Level(false, false, false);
            Level slot = this.slots[i];
            slot.timings = new int[2];
            slot.frameTimes = new int[2];
        }
    }

    /**
     * Each present unit is set to state 2, which starts its "hit" animation; update clears it once
     * that animation ends.
     */
    public void hitAllUnits() {
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i].isPresent()) {
                hitUnit(this.units[i]);
            }
        }
    }

    public void toggleEnabled() {
        boolean next;
        if (this.enabled) {
            next = false;
        } else {
            next = true;
        }
        this.enabled = next;
    }

    /**
     * Turns frames per second into milliseconds per frame by integer division, e.g. rate 15 gives
     * 66. A rate below 1 gives 0, and step does not advance a player whose interval is below 1
     * unless forced.
     */
    public void setInterval(int rate) {
        int value;
        if (rate >= 1) {
            value = 1000 / rate;
        } else {
            value = 0;
        }
        this.interval = value;
    }

    /**
     * Clamps the new cursor into [0, limit] and returns false when a clamp happened. Example:
     * cursor 3, limit 5, steps 4 gives 7, so cursor becomes 5 and the result is false; steps -5
     * gives -2, so cursor becomes 0.
     */
    public boolean advanceCursor(int steps) {
        int next = this.cursor + steps;
        if (next >= 0) {
            if (this.limit < next) {
                this.cursor = this.limit;
                return false;
            }
            this.cursor = next;
            return true;
        }
        this.cursor = 0;
        return false;
    }

    /**
     * The argument is a cell, not an array index; a cell with no unit gives false.
     */
    public boolean isActive(int i) {
        int index = indexOfUnit(i);
        if (index >= 0) {
            return this.units[index].isPresent();
        }
        return false;
    }

    public boolean isBlocked(int i) {
        return false;
    }

    /**
     * Records target and state 1 before testing, so they are set even on a miss. On a hit, limit
     * gets the hit time and interval the wall's x direction.
     */
    public boolean checkWallHit(Scroller target, int wall) {
        this.target = target;
        this.state = 1;
        int baseX = this.game.wallX[wall];
        int baseY = this.game.wallY[wall];
        int dirX = Game.dirDx[wall];
        int dirY = Game.dirDy[wall];
        // Movement projected on the wall direction; only a negative value, a move against that
        // direction, can cross the wall.
        int dot = (dirX * (target.posX - target.prevX)) + (dirY * (target.posY - target.prevY));
        if (dot < 0) {
            // Distance along the direction from the wall line, pushed out by the half size, to the
            // start position. Example: dirX 1, dirY 0, wall x 100, halfWidth 10, prevX 130 gives
            // 130 - 110 = 20.
            int offset = (dirX * (target.prevX - (baseX + (dirX * target.halfWidth)))) + (dirY * (target.prevY - (baseY + (dirY * target.halfHeight))));
            int reach = dot * -1;
            // Continuing the example with posX 105, reach is 25, so 20 <= 25 counts as a hit
            // during this move.
            if (offset <= reach) {
                this.limit = Interpolator.ratio(offset, reach);
                this.interval = dirX;
                return true;
            }
        }
        return false;
    }

    // Swept box test: stores the entry time in limit and the hit side in interval.
    private boolean sweepHit(Scroller scroller, int fromX, int fromY, int toX, int toY, int halfW, int halfH) {
        int startX = scroller.prevX;
        int startY = scroller.prevY;
        // Relative motion: this scroller's own move minus the move of the other box. Example: if
        // both move by +10, moveX is 0 and the test is static on X.
        int moveX = (scroller.posX - scroller.prevX) - (toX - fromX);
        int moveY = (scroller.posY - scroller.prevY) - (toY - fromY);
        // The other box is widened by this scroller's half sizes, so the test can treat this
        // scroller as a point at its previous position.
        int minX = (fromX - halfW) - scroller.halfWidth;
        long entry = 0;
        int dirX = 0;
        int dirY = 0;
        long nearT = 0;
        int minY = (fromY - halfH) - scroller.halfHeight;
        int maxX = (fromX + halfW) + scroller.halfWidth;
        int maxY = (fromY + halfH) + scroller.halfHeight;
        // Times use the fixedDivide scale, and the clamps treat 65536 as the whole move.
        long maxT = 65536L;
        // A relative move under 25 on an axis counts as no motion there, so the start must lie
        // strictly inside that axis's range or there is no hit.
        if (Math.abs(moveX) >= 25) {
            long tA = Interpolator.fixedDivide(minX - startX, moveX);
            nearT = Interpolator.fixedDivide(maxX - startX, moveX);
            long farT;
            // dirX is the side entered: +1 for the max edge, -1 for the min edge. Example: startX
            // 200, range 0 to 100, moveX -200 gives tA 1 and nearT 0.5, so dirX is 1.
            if (tA > nearT) {
                dirX = 1;
                farT = tA;
            } else {
                farT = nearT;
                dirX = -1;
                nearT = tA;
            }
            // The x crossing lies wholly before the move or wholly after it.
            if ((0 > farT) || (nearT > 65536L)) {
                return false;
            }
            // Already overlapping on x at the start, so x names no side.
            if (nearT < 0) {
                dirX = 0;
            }
            // The x window, clamped to the move, bounds the y test below.
            entry = Math.max(0L, nearT);
            maxT = Math.min(65536L, farT);
        } else if (startX <= minX || startX >= maxX) {
            return false;
        }
        // Same as the x test, but the y window must overlap the x window.
        if (Math.abs(moveY) >= 25) {
            long tA = Interpolator.fixedDivide(minY - startY, moveY);
            nearT = Interpolator.fixedDivide(maxY - startY, moveY);
            long farT;
            if (tA > nearT) {
                dirY = 1;
                farT = tA;
            } else {
                dirY = -1;
                farT = nearT;
                nearT = tA;
            }
            // A y window that ends before the x entry, or starts after the x exit, means the box
            // is never overlapped on both axes at once.
            if ((entry > farT) || (nearT > maxT)) {
                return false;
            }
            if (nearT < 0) {
                dirY = 0;
            }
        } else if (startY <= minY || startY >= maxY) {
            return false;
        }
        // When y is entered later, y decides the contact, so the x side is cleared; only dirX is
        // stored, so a y-side hit leaves interval 0.
        if (dirX != 0 && dirY != 0 && ((entry <= nearT) && (entry < nearT))) {
            dirX = 0;
        }
        // The hit time is the later of the two axis entry times.
        if (entry <= nearT) {
            entry = nearT;
        }
        this.limit = (int) entry;
        this.interval = dirX;
        return true;
    }

    /**
     * frameTimes holds segment lengths, and the result is true when the zero-based pos is the last
     * position of a segment. Example: {3, 4} gives true for pos 2 and pos 6, and false for pos 5
     * (remainder 3 is less than 4, so the loop stops).
     */
    public boolean isInSegment(int pos) {
        pos++;
        for (int index = 0; index < this.frameTimes.length; index++) {
            if (this.frameTimes[index] == pos) {
                return true;
            }
            if (this.frameTimes[index] > pos) {
                break;
            }
            pos -= this.frameTimes[index];
        }
        return false;
    }

    /**
     * True when either of the two slots has state i.
     */
    public boolean isSlotInState(int i) {
        for (int slot = 0; slot < 2; slot++) {
            if (i == this.slots[slot].state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search on cell; -1 when no unit sits on that cell.
     */
    public int indexOfUnit(int i) {
        for (byte index = 0; index < this.units.length; index++) {
            if (this.units[index].cell == i) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the 1-based segment holding the zero-based position i. Example: {3, 4} with i = 4
     * gives remaining 5, then 2 after the first segment, so the result is 2. -1 means i lies past
     * the sum.
     */
    public int findSegment(int i) {
        int remaining = i + 1;
        // Positions from 30 upward give length + 1 without scanning.
        if (remaining > 30) {
            return this.frameTimes.length + 1;
        }
        for (int index = 0; index < this.frameTimes.length; index++) {
            if (this.frameTimes[index] >= remaining) {
                return index + 1;
            }
            remaining -= this.frameTimes[index];
        }
        return -1;
    }

    /**
     * Centers the screen on the view. Example: view 320 and screen 240 give extent 240, limit 80
     * and cursor 40. View 200 and screen 240 give state 20 as a margin, extent 200 and no scroll.
     */
    public void layoutIn(Game game) {
        int total = game.viewWidth();
        int offset;
        if (game.screenWidth <= total) {
            this.state = 0;
            this.extent = game.screenWidth;
            this.limit = total - this.extent;
            offset = this.limit >> 1;
        } else {
            offset = 0;
            // Half of the extra screen width becomes a left margin.
            this.state = (game.screenWidth - total) >> 1;
            this.extent = total;
            this.limit = 0;
        }
        this.cursor = offset;
    }

    /**
     * Needs the two-element timings and frameTimes arrays made by loadBranchSlots. extent picks
     * the action: 2 allows tryPlay and 1 allows tryRelease. flags and limit become the x and y
     * used by drawSlots.
     */
    public void configure(int flags, int limit, boolean enabled, int index, int extent, int frame0, int frame1, int interval, int timing0, int timing1) {
        this.enabled = enabled;
        this.flags = flags;
        this.limit = limit;
        this.phase = 0;
        this.frameTimes[0] = frame0;
        this.frameTimes[1] = frame1;
        this.extent = extent;
        this.interval = interval;
        this.timings[0] = timing0;
        this.timings[1] = timing1;
        this.state = -1;
    }

    /**
     * checkBoxHit sets state 0 and the sweep's limit first; a hit is then kept only if the
     * scroller's top is at or above a 45-degree line from the unit's bottom. Example: the
     * unflipped unit's right edge is 10 past the scroller's and the unit bottom is 50, so the
     * scroller top must be at most 40.
     */
    public boolean checkUnitHit(Scroller scroller, BoardUnit unit, int i) {
        if (checkBoxHit(scroller, unit, 0)) {
            if (!unit.flipped) {
                int offset = (unit.posX + unit.halfWidth) - (scroller.posX + scroller.halfWidth);
                if (unit.posY + unit.halfHeight - offset >= scroller.posY - scroller.halfHeight) {
                    this.state = 4;
                    this.interval = 1;
                    return true;
                }
            } else {
                int left = unit.posX - unit.halfWidth;
                int offset = (scroller.posX - scroller.halfWidth) - left;
                // Mirrored case: the offset is measured from the unit's left edge, and interval
                // gets -1.
                if (unit.posY + unit.halfHeight - offset >= scroller.posY - scroller.halfHeight) {
                    this.state = 4;
                    this.interval = -1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies a tile's x offset only when enabled; reverse mirrors about the tile width. Example:
     * offsetX 3, sizeX 10, value 50 gives 53, or 37 when reversed.
     */
    private int adjustOffset(int value, int index, boolean reverse) {
        if (this.enabled) {
            if (reverse) {
                return (value - this.offsetX[index]) - this.sizeX[index];
            }
            return value + this.offsetX[index];
        }
        return value;
    }

    /**
     * Frames left after the current one; right after selectByName frame is -1, so this equals the
     * entry length. 0 when nothing is selected.
     */
    public int remainingFrames() {
        if (this.selected >= 0) {
            return (root.getEntry(this.selected).frameTimes.length - this.frame) - 1;
        }
        return 0;
    }

    /**
     * Tests for mode 2 in cursor; isTimed tests for mode 1.
     */
    public boolean isArcade() {
        if (this.cursor != 2) {
            return false;
        }
        return true;
    }

    private Level currentEntry() {
        if (this.selected >= 0) {
            return this.root.getEntry(this.selected);
        }
        return null;
    }

    /**
     * Clamps into [0, length - 1]. For an entry with no frames this leaves frame at -1; with
     * nothing selected, nothing changes.
     */
    public void setFrame(int frame) {
        if (this.selected != -1) {
            int length = this.root.getEntry(this.selected).frameTimes.length;
            if (frame < 0) {
                frame = 0;
            }
            if (frame >= length) {
                frame = length - 1;
            }
            this.frame = frame;
        }
    }

    /**
     * Draws the selected entry's current tile or group through the root sheet.
     */
    public void drawCurrent(Graphics graphics, int x, int y) {
        if (this.selected >= 0) {
            // frame is -1 after a new selection; it is raised to 0 and stored, so the first draw
            // shows frame 0.
            if (this.frame < 0) {
                this.frame = 0;
            }
            int index;
            if (this.frame >= 0) {
                index = this.frame;
            } else {
                index = 0;
            }
            int tile = this.currentEntry().frameTimes[index];
            if (tile >= 0) {
                this.root.drawFrame(graphics, tile, x, y, false);
            }
        }
    }

    /**
     * Indices below frame (the tile count) are single tiles; the next interval indices are groups.
     * All are drawn at x, y with the caller's width and height, and any later index draws nothing.
     */
    public void drawFrames(Graphics graphics, int index, int x, int y, int width, int height, boolean reverse) {
        if (index >= 0 && index < this.frame) {
            drawTile(graphics, index, x, y, width, height, reverse);
        } else if (index < this.frame + this.interval) {
            // In a sheet, frame holds the tile count, so subtracting it gives the group number.
            int group = index - this.frame;
            for (int k = 0; k < this.groups[group].length; k++) {
                drawTile(graphics, this.groups[group][k], x, y, width, height, reverse);
            }
        }
    }

    /**
     * Same dispatch as drawFrames, but each tile is drawn at its own offset and size through
     * drawTileSet.
     */
    public void drawFrame(Graphics graphics, int index, int x, int y, boolean reverse) {
        if (index >= 0 && index < this.frame) {
            drawTileSet(graphics, index, x, y, reverse);
        } else if (index < this.frame + this.interval) {
            int group = index - this.frame;
            for (int k = 0; k < this.groups[group].length; k++) {
                drawTileSet(graphics, this.groups[group][k], x, y, reverse);
            }
        }
    }

    /**
     * Moves every timer start forward by delta so a paused span does not count. A stop mark moves
     * forward by delta too, or to now + delta when it lies later than now.
     */
    public static void addTime(long now, long delta) {
        if (timeStarts != null) {
            for (int i = 0; i < timeStarts.length; i++) {
                timeStarts[i] = timeStarts[i] + delta;
                if (stopMarks[i] != 0) {
                    long start;
                    if (now >= stopMarks[i]) {
                        start = stopMarks[i];
                    } else {
                        start = now;
                    }
                    // Example: stop mark 1500, now 2000, delta 300 gives 1800; the start also
                    // moves by 300, so the frozen elapsed value is unchanged.
                    stopMarks[i] = start + delta;
                }
            }
        }
    }

    public static void resumeTimer(int i) {
        if (stopMarks != null && stopMarks[i] != 0) {
            // The stop mark in stopMarks moves the start forward by the stopped span. Zero in
            // stopMarks means the timer is not stopped.
            long elapsed = currentTime() - stopMarks[i];
            timeStarts[i] = timeStarts[i] + elapsed;
            stopMarks[i] = 0;
        }
    }

    /**
     * Only a running timer takes a mark, so a second freeze keeps the first stop time.
     */
    public static void freezeTimer(int i) {
        if (stopMarks != null && stopMarks[i] == 0) {
            stopMarks[i] = currentTime();
        }
    }

    /**
     * A running timer counts up to now; a frozen one reports the span up to its stop mark. Needs
     * initTimers.
     */
    public static long elapsedTime(int i) {
        if (stopMarks[i] == 0) {
            return currentTime() - timeStarts[i];
        }
        return stopMarks[i] - timeStarts[i];
    }

    /**
     * A fixedTime of -1 means the wall clock; any other value is used as the current time for
     * every timer.
     */
    private static long currentTime() {
        long contextTime = App.getInstance().fixedTime;
        if (contextTime == -1) {
            return System.currentTimeMillis();
        }
        return contextTime;
    }

    /**
     * i must be 0 to 5. Example: flags 32 gives true for i = 0 only.
     */
    public boolean hasFlag(int i) {
        if (((this.flags >> bitShifts[i]) & 1) != 1) {
            return false;
        }
        return true;
    }

    /**
     * Null when no entries are loaded or i is negative.
     */
    public Level getEntry(int i) {
        if (this.entries != null && i >= 0) {
            return this.entries[i];
        }
        return null;
    }

    public boolean isTimed() {
        if (this.cursor == 1) {
            return true;
        }
        return false;
    }

    public boolean hasExtent() {
        if (this.extent > 0) {
            return true;
        }
        return false;
    }

    /**
     * True at the last frame of the entry, or when nothing is selected.
     */
    public boolean isFinished() {
        if (remainingFrames() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Copies the tile's source area at x, y with the caller's size, ignoring the tile's own offset
     * and size; a negative index draws nothing.
     */
    private void drawTile(Graphics graphics, int index, int x, int y, int width, int height, boolean reverse) {
        if (index >= 0) {
            this.game.drawRegion(graphics, this.loader, this.sourceX[index], this.sourceY[index], width, height, x, y);
        }
    }

    /**
     * State 2 starts the "hit" animation. update later turns state 2 into 0 and state 3 (set by
     * spawnUnits) into 1 once the animation ends.
     */
    private void setUnitState(int i, int state) {
        this.units[i].state = state;
        if (state == 2) {
            this.unitPlayers[i].selectByName("hit");
        }
    }

    /**
     * Slot numbers are 1-based.
     */
    public void setSlotState(int slot, int state) {
        this.slots[slot - 1].state = state;
    }

    public int getSlotState(int slot) {
        return this.slots[slot - 1].state;
    }

    public int computeCenterY() {
        return this.phase + (this.selected >> 1);
    }

    public int computeCenterX() {
        return this.state + this.cursor + (this.extent >> 1);
    }

    /**
     * Timing of the phase that is not current: phase 0 reads timings[1], phase 1 reads timings[0].
     */
    public int otherTiming() {
        return this.timings[(this.phase + 1) % 2];
    }

    public int currentTiming() {
        return this.timings[this.phase];
    }

    public int bottom() {
        return this.flags + this.selected;
    }

    /**
     * The size of the root's tile 0 serves as the unit size in loadUnits and drawUnits.
     */
    private int rootHeight() {
        return this.root.frameHeight(0);
    }

    private int rootWidth() {
        return this.root.frameWidth(0);
    }

    // Linear congruential step with the java.util.Random constants.
    public final int nextRandom() {
        this.seed = ((this.seed * 25214903917L) + 11) & 281474976710655L;
        // Returns the top 31 bits of the 48-bit state, like nextRandomBits(31).
        return (int) (this.seed >>> 17);
    }

    /**
     * Advances the same 48-bit state and returns its top bits bits; for 31 the result is never
     * negative.
     */
    private int nextRandomBits(int bits) {
        this.seed = ((this.seed * 25214903917L) + 11) & 281474976710655L;
        return (int) (this.seed >>> (48 - bits));
    }

    /**
     * Level(game, false) delegates to the constructor that sets enabled, so tile offsets apply
     * when the root draws.
     */
    public void initPole() {
        this.root = new Level(this.game, false);
        this.root.loadAll("/pole.png", "/pole.dat", "/pole.ani");
    }

    /**
     * Toggles phase between 0 and 1.
     */
    public void advancePhase() {
        this.phase++;
        this.phase %= 2;
    }

    /**
     * Draws one tile, or each member of a group, with offsets from offsetOf and minOffsetY.
     */
    private void drawTileSet(Graphics graphics, int index, int baseX, int baseY, boolean reverse) {
        if (index >= 0) {
            short srcX = this.sourceX[index];
            short srcY = this.sourceY[index];
            short width = this.sizeX[index];
            short height = this.sizeY[index];
            // For a single tile these add the tile's own offsets; for a group index they give the
            // leftmost and topmost member position.
            int x = offsetOf(baseX, index, reverse);
            int y = minOffsetY(baseY, index);
            if (isBlocked(index - 1)) {
                x = 0 - frameWidth(index);
            }
            this.game.drawRegion(graphics, this.loader, srcX, srcY, width, height, x, y);
            if (isBlocked(index)) {
                boolean again;
                int span = frameWidth(index - 1) << 1;
                int step = frameWidth(index);
                if ((0 - span) <= step) {
                    again = false;
                } else {
                    again = true;
                }
                while (again) {
                    x += step;
                    this.game.drawRegion(graphics, this.loader, srcX, srcY, width, height, x, y);
                    if (x > 0 - (span >> 1)) {
                        again = false;
                    } else {
                        again = true;
                    }
                }
            }
        }
    }

    /**
     * Two passes: count the bytes equal to 3, then make one unit per such byte, with the byte
     * position as its cell.
     */
    public void loadUnits(byte[] data) {
        int count = 0;
        for (int k = 0; k < data.length; k++) {
            if (data[k] == (byte) 3) {
                count++;
            }
        }
        this.units = new BoardUnit[count];
        // Half sizes are 16.16 fixed point. Example: a tile width of 24 gives 24 << 16 >> 1 =
        // 786432, or 12.0.
        int halfW = (rootWidth() << 16) >> 1;
        int unitIndex = 0;
        int halfH = (rootHeight() << 16) >> 1;
        for (int pos = 0; pos < data.length; pos++) {
            if (data[pos] == (byte) 3) {
                this.units[unitIndex] = new BoardUnit(this, pos);
                // field.locate leaves its result in locatedX and locatedY, which are read right
                // after.
                this.game.field.locate(Metrics.baseOffset + halfW, this.units[unitIndex].cell);
                this.units[unitIndex].place(this.game.field.locatedX, this.game.field.locatedY, halfW, halfH);
                unitIndex++;
            }
        }
    }

    /**
     * slot is 1-based and must have extent 2. Returns 0 when the tile does not match, -1 when the
     * play is refused, and 1 after the slot's phase advances.
     */
    public int tryPlay(int tile, int slot, boolean previous, boolean check, boolean force) {
        if (--slot >= 0 && slot < this.slots.length && this.slots[slot].extent == 2) {
            // Goes on only for the current timing with previous false, or for the other timing
            // with previous true.
            if ((tile != this.slots[slot].currentTiming() || previous) && !(previous && tile == this.slots[slot].otherTiming())) {
                return 0;
            }
            boolean blocked;
            if (check) {
                // The variable holds isCellFree's result for the cell of tile.
                blocked = this.game.isCellFree(this.game.field.findCell(tile, 0, false, false));
            } else {
                blocked = false;
            }
            // -1 when force is set, or when previous is false and the cell is not free or check is
            // off.
            if ((!blocked && !previous) || force) {
                return -1;
            }
            this.slots[slot].advancePhase();
            return 1;
        }
        return 0;
    }

    /**
     * slot is 1-based and must have extent 1; the results are the same as for tryPlay.
     */
    public int tryRelease(int tile, int slot, boolean previous) {
        if (--slot >= 0 && slot < this.slots.length && this.slots[slot].extent == 1) {
            // Goes on only for the other timing with previous false, or for the current timing
            // with previous true.
            if ((tile != this.slots[slot].otherTiming() || previous) && !(previous && tile == this.slots[slot].currentTiming())) {
                return 0;
            }
            // Only with previous true does a cell that is not free refuse the release.
            if (!this.game.isCellFree(this.game.field.findCellSimple(tile, 0)) && previous) {
                return -1;
            }
            this.slots[slot].advancePhase();
            return 1;
        }
        return 0;
    }

    /**
     * Finds the unit's index by its cell, then starts its hit state.
     */
    public void hitUnit(BoardUnit unit) {
        setUnitState(indexOfUnit(unit.cell), 2);
    }

    /**
     * Records the pair and state before the sweep, so these fields hold even on a miss; half sizes
     * come from the caller.
     */
    public boolean checkBoxHit(Scroller target, Scroller otherBox, int halfW, int halfH, int state) {
        this.target = target;
        this.otherBox = otherBox;
        this.state = state;
        return sweepHit(target, otherBox.prevX, otherBox.prevY, otherBox.posX, otherBox.posY, halfW, halfH);
    }

    /**
     * Same as above, using the other box's own half sizes.
     */
    public boolean checkBoxHit(Scroller target, Scroller otherBox, int state) {
        this.target = target;
        this.otherBox = otherBox;
        this.state = state;
        return sweepHit(target, otherBox.prevX, otherBox.prevY, otherBox.posX, otherBox.posY, otherBox.halfWidth, otherBox.halfHeight);
    }

    /**
     * interval is the board phase: 0 fills the board, 1 refills it. Uses timer 4, so initTimers
     * must have made at least five timers.
     */
    public void update() {
        // Fill phase: one unit per second; the phase switches once the count reaches the cap.
        if (this.interval == 0 && elapsedTime(4) > 1000) {
            spawnUnits(1);
            resetTimer(4);
            if (this.selected == this.limit) {
                this.interval = 1;
            }
        }
        // Steps every present unit's animation; finished hit animations remove the unit and
        // restart timer 4, and finished creation animations make it settled.
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i].isPresent()) {
                this.unitPlayers[i].step(false);
                if (this.units[i].state == 2 && this.unitPlayers[i].isFinished()) {
                    this.units[i].state = 0;
                    this.selected--;
                    resetTimer(4);
                }
                if (this.units[i].state == 3 && this.unitPlayers[i].isFinished()) {
                    this.units[i].state = 1;
                }
            }
        }
        boolean busy = this.game.infoLines != null;
        // Refill: one unit at a time while the game state is 2, no info lines are shown, the board
        // is below the cap, and 5000 ms have passed since the last spawn or removal.
        if (this.interval == 1 && this.game.gameState == 2 && !busy && this.selected < this.limit && elapsedTime(4) > 5000) {
            spawnUnits(1);
            resetTimer(4);
        }
    }

    /**
     * Advances a player one frame when due and handles the entry's end by its kind. Returns true
     * when a kind 0 entry ends or a kind 2 entry holds its last frame.
     */
    public boolean step(boolean force) {
        if (this.selected >= 0) {
            int next;
            boolean ended;
            Level child = this.root.getEntry(this.selected);
            int kind = child.selected;
            int length = child.frameTimes.length;
            // Unforced steps: kind 4 never advances, a player with interval below 1 is stopped,
            // and seed gates timing; a seed of -1 after selection makes the first step due at
            // once.
            if (!force) {
                if (kind == 4) {
                    return false;
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < this.seed || this.interval < 1) {
                    return false;
                }
                this.seed = currentTimeMillis + this.interval;
            }
            // Frames advance by one.
            if (0 == 0) {
                next = frame + 1;
            } else {
                next = frame - 1;
            }
            frame = next;
            if (frame < length) {
                ended = false;
            } else {
                ended = true;
            }
            // At the end of the entry, a queued entry in limit takes over at frame 0 and the queue
            // clears.
            if (0 == 0 && ended) {
                if (limit != -1) {
                    selected = limit;
                    frame = 0;
                    limit = -1;
                    return false;
                }
                int loopFrame;
                // Kind 0 switches to the entry index held in cursor.
                if (kind == 0) {
                    selected = cursor;
                    frame = 0;
                    return true;
                }
                // Kind 1 loops to frame 0, kind 2 steps back to hold the last frame, and any other
                // kind leaves frame at length.
                if (kind == 1) {
                    loopFrame = 0;
                } else if (kind == 2) {
                    frame--;
                    return true;
                } else {
                    return false;
                }
                frame = loopFrame;
                return false;
            }
            if (0 != 0 && frame <= 0) {
                next = length - 1;
            } else {
                return false;
            }
            frame = next;
            return false;
        }
        return false;
    }

    /**
     * Looks the name up in the root's entries. A null name clears the selection and returns true;
     * an unknown name changes nothing and returns false.
     */
    public boolean selectByName(String name) {
        if (name != null) {
            Level root = this.root;
            int index;
            // The labeled block skips the -1 assignment when a match is found.
            search:
            {
                if (root.entries != null) {
                    int length = root.entries.length;
                    for (index = 0; index < length; index++) {
                        if (root.entries[index].name.equals(name)) {
                            break search;
                        }
                    }
                }
                index = -1;
            }
            if (index >= 0) {
                // Selecting the current entry again keeps its frame and timing.
                if (index != this.selected) {
                    this.selected = index;
                    this.frame = -1;
                    this.limit = -1;
                    this.seed = -1;
                    Level child = currentEntry();
                    if (child != null && !false) {
                        this.interval = child.cursor;
                    }
                }
                return true;
            }
            return false;
        }
        // -1 makes drawCurrent and remainingFrames treat the player as empty.
        this.selected = -1;
        return true;
    }

    /**
     * Reads a UTF string, an int, flags, an int, a count, then count records of int, UTF label,
     * int timing and UTF name. Returns count, or -1 on an IOException; the stream is closed on
     * each path.
     */
    public int readHeader(DataInputStream stream) {
        int count;
        try {
            stream.readUTF();
            stream.readInt();
            this.flags = stream.readInt();
            stream.readInt();
            count = stream.readInt();
            // Arrays are remade only when count exceeds the previous limit, so a smaller header
            // reuses the earlier arrays.
            if (count > this.limit) {
                this.frameTimes = new int[count];
                this.labels = new String[count];
                this.timings = new int[count];
                this.names = new String[count];
            }
            int i = 0;
            this.limit = count;
            for (; i < this.limit; i++) {
                this.frameTimes[i] = stream.readInt();
                this.labels[i] = stream.readUTF();
                this.timings[i] = stream.readInt();
                this.names[i] = null;
                this.names[i] = stream.readUTF();
            }
        } catch (IOException ex) {
            // Other throwables are rethrown after closing.
            count = -1;
            try {
                stream.close();
                return -1;
            } catch (IOException ex2) {
                count = -1;
                return count;
            }
        } catch (Throwable ex) {
            try {
                stream.close();
            } catch (IOException ex2) {
                throw ex;
            }
            throw ex;
        }
        try {
            stream.close();
            return count;
        } catch (IOException ex) {
        }
        return count;
    }

    /**
     * Only an exception from the image or tile load stops here; a false result from loadTiles does
     * not.
     */
    public boolean loadAll(String imagePath, String tilesPath, String entriesPath) {
        try {
            this.loader = new ResourceLoader(imagePath);
            loadTiles(tilesPath);
        } catch (Throwable ex) {
            return false;
        }
        boolean ok = false;
        DataInputStream stream;
        try {
            stream = ResourceLoader.open(entriesPath);
        } catch (Throwable ex1) {
            return ok;
        }
        try {
            // Each entry: name, ms per frame into cursor, end kind into selected (read by step), a
            // frame count, and that many unsigned tile or group indices.
            byte count = stream.readByte();
            this.entries = new Level[count];
            for (int i = 0; i < count; i++) {
                Level child = new Level(stream.readUTF());
                child.cursor = stream.readByte() & 255;
                child.selected = stream.readByte() & 255;
                int frameCount = stream.readByte() & 255;
                child.frameTimes = new int[frameCount];
                for (int k = 0; k < frameCount; k++) {
                    child.frameTimes[k] = stream.readByte() & 255;
                }
                this.entries[i] = child;
            }
            ok = true;
        } catch (Throwable ex1) {
            try {
                stream.close();
                throw ex1;
            } catch (Throwable e) {
                return ok;
            }
        }
        try {
            stream.close();
            return ok;
        } catch (Throwable ex1) {
        }
        return ok;
    }

    /**
     * Format: tile count as a short into frame, a skipped short, two unsigned bytes into cursor
     * and limit, six shorts per tile, then a group count and each group as a length byte followed
     * by signed tile index bytes.
     */
    public boolean loadTiles(String path) {
        boolean ok = false;
        DataInputStream stream;
        try {
            stream = ResourceLoader.open(path);
        } catch (Throwable ex1) {
            return ok;
        }
        try {
            int i = 0;
            // From here frame means the tile count, and interval (read below) the group count.
            this.frame = stream.readShort();
            stream.readShort();
            this.cursor = stream.readByte() & 255;
            this.limit = stream.readByte() & 255;
            this.offsetX = new short[this.frame];
            this.offsetY = new short[this.frame];
            this.sizeX = new short[this.frame];
            this.sizeY = new short[this.frame];
            this.sourceX = new short[this.frame];
            this.sourceY = new short[this.frame];
            while (i < this.frame) {
                this.offsetX[i] = stream.readShort();
                this.offsetY[i] = stream.readShort();
                this.sizeX[i] = stream.readShort();
                this.sizeY[i] = stream.readShort();
                this.sourceX[i] = stream.readShort();
                this.sourceY[i] = stream.readShort();
                i++;
            }
            // Drawing indices from frame to frame + interval - 1 refer to these groups.
            int group = 0;
            this.interval = stream.readShort();
            this.groups = new byte[this.interval][];
            while (group < this.interval) {
                int size = stream.readByte() & 255;
                this.groups[group] = new byte[size];
                for (int k = 0; k < size; k++) {
                    this.groups[group][k] = stream.readByte();
                }
                group++;
            }
            ok = true;
        } catch (Exception ex1) {
            try {
                stream.close();
                return false;
            } catch (Throwable ex2) {
                return ok;
            }
        } catch (Throwable ex1) {
            try {
                stream.close();
                throw ex1;
            } catch (Throwable ex2) {
                return ok;
            }
        }
        try {
            stream.close();
            return ok;
        } catch (Throwable ex1) {
        }
        return ok;
    }

    /**
     * For a group, the topmost y among its members; indices past every group give 0.
     */
    public int minOffsetY(int baseY, int index) {
        if (index >= 0 && index < this.frame) {
            return tileOffsetY(baseY, index);
        }
        if (index >= this.frame + this.interval) {
            return 0;
        }
        // The group is assumed to have at least one member, since member 0 seeds the minimum.
        int group = index - this.frame;
        int min = tileOffsetY(baseY, this.groups[group][0]);
        for (int k = 1; k < this.groups[group].length; k++) {
            int value = tileOffsetY(baseY, this.groups[group][k]);
            if (min > value) {
                min = value;
            }
        }
        return min;
    }

    private int tileOffsetY(int base, int index) {
        return base + this.offsetY[index];
    }

    /**
     * Like minOffsetY for x: a single tile is shifted by adjustOffset, and a group gives its
     * leftmost shifted member.
     */
    public int offsetOf(int baseX, int index, boolean reverse) {
        if (index >= 0 && index < this.frame) {
            return adjustOffset(baseX, index, reverse);
        }
        if (index >= this.frame + this.interval) {
            return 0;
        }
        int group = index - this.frame;
        int best = adjustOffset(baseX, this.groups[group][0], reverse);
        for (int k = 1; k < this.groups[group].length; k++) {
            int value = adjustOffset(baseX, this.groups[group][k], reverse);
            if (best > value) {
                best = value;
            }
        }
        return best;
    }

    /**
     * A group's height runs from its highest top to its lowest bottom. Example: members at offsetY
     * -10 size 20 and offsetY 5 size 10, with limit 0, give 15 - (-10) = 25.
     */
    public int frameHeight(int index) {
        if (index >= 0 && index < this.frame) {
            return this.sizeY[index];
        }
        if (index >= this.frame + this.interval) {
            return 0;
        }
        // maxBottom starts at 0 and minTop at the header's limit, so neither bound can fall on the
        // wrong side of those values.
        int maxBottom = 0;
        int minTop = this.limit;
        int group = index - this.frame;
        for (int k = 0; k < this.groups[group].length; k++) {
            if (this.offsetY[this.groups[group][k]] < minTop) {
                minTop = this.offsetY[this.groups[group][k]];
            }
            if (this.offsetY[this.groups[group][k]] + this.sizeY[this.groups[group][k]] > maxBottom) {
                maxBottom = this.offsetY[this.groups[group][k]] + this.sizeY[this.groups[group][k]];
            }
        }
        return maxBottom - minTop;
    }

    public int frameWidth(int index) {
        if (index >= 0 && index < this.frame) {
            return this.sizeX[index];
        }
        if (index >= this.frame + this.interval) {
            return 0;
        }
        int maxRight = 0;
        // Same as frameHeight, using offsetX/sizeX, with the low bound seeded from cursor.
        int minLeft = this.cursor;
        int group = index - this.frame;
        for (int k = 0; k < this.groups[group].length; k++) {
            if (this.offsetX[this.groups[group][k]] < minLeft) {
                minLeft = this.offsetX[this.groups[group][k]];
            }
            if (this.offsetX[this.groups[group][k]] + this.sizeX[this.groups[group][k]] > maxRight) {
                maxRight = this.offsetX[this.groups[group][k]] + this.sizeX[this.groups[group][k]];
            }
        }
        return maxRight - minLeft;
    }

    /**
     * Draws each unit at its board position, shifted by the scroll.
     */
    public void drawUnits(Graphics graphics) {
        // The X origin is offset by half of frameWidth(0), and Y by half of frameHeight(0), which
        // matches the half-extents set up in loadUnits.
        int originX = this.game.getScrollX() - (rootWidth() >> 1);
        int halfH = rootHeight() >> 1;
        for (int k = 0; k < this.units.length; k++) {
            int x = this.units[k].x + originX;
            int y = this.units[k].y - halfH;
            // Absent units are drawn only when enabled: a red outline of the unit box and its
            // index in yellow.
            if (!this.units[k].isPresent()) {
                if (this.enabled) {
                    graphics.setColor(16711680);
                    // Fixed-point half sizes are shifted back to pixels and doubled to full size.
                    graphics.drawRect(x, y, (this.units[k].halfWidth >> 16) << 1, (this.units[k].halfHeight >> 16) << 1);
                    graphics.setColor(16776960);
                    this.game.getTextFont().drawString(graphics, new StringBuffer().append("").append(k).toString(), x, y, 0);
                }
            } else {
                // Subtracting tile 0's offsets cancels the offsets that drawTileSet adds when the
                // root is enabled.
                this.unitPlayers[k].drawCurrent(graphics, x - this.root.offsetX[0], y - this.root.offsetY[0]);
            }
        }
    }

    /**
     * Each enabled slot draws the tile chosen by its phase at (flags, limit), shifted by the
     * scroll.
     */
    public void drawSlots(Graphics graphics) {
        int x = this.game.getScrollX();
        int y = this.game.getScrollY();
        for (int k = 0; k < this.slots.length; k++) {
            if (this.slots[k].enabled) {
                Level slot = this.slots[k];
                this.root.drawFrame(graphics, slot.frameTimes[slot.phase], this.slots[k].flags + x, this.slots[k].limit + y, false);
            }
        }
    }

    /**
     * Places up to count units, each at a random unused entry of the game's remaining data, which
     * holds unit indices with -1 for used entries.
     */
    private void spawnUnits(int count) {
        int spawned = 0;
        // null means nothing is placed.
        byte[] data = this.game.remainingGroups();
        if (data != null) {
            int index = this.game.random.randomBelow(data.length);
            if (data.length < count) {
                count = data.length;
            }
            while (true) {
                int current = spawned;
                if (current >= count) {
                    break;
                }
                // Re-rolls until an unused entry is picked.
                while (data[index] == -1) {
                    index = this.game.random.randomBelow(data.length);
                }
                // When enabled, a pending cursor value forces the entry holding that value for one
                // spawn, and is then cleared.
                if (this.enabled && this.cursor != -1) {
                    for (int j = 0; j < data.length; j++) {
                        if (this.cursor == data[j]) {
                            index = j;
                            break;
                        }
                    }
                    this.cursor = -1;
                }
                this.unitPlayers[data[index]].selectByName("creation");
                this.selected++;
                spawned = current + 1;
                setUnitState(data[index], 3);
                // Marks the entry used so a later pick in the same call skips it.
                data[index] = -1;
            }
        }
    }

    /**
     * Returns the cached level when levelIndex matches cursor and a level exists; otherwise reads
     * levelflow.dat and levelpacks.dat into sharedState. On a read failure the previous level,
     * possibly null, is returned.
     */
    public Level loadLevel(int levelIndex) {
        if (this.level == null || this.cursor != levelIndex) {
            // cursor is set before reading, so a failed load followed by a call with the same
            // index returns the earlier level without reading again.
            this.cursor = levelIndex;
            InputStream resourceAsStream;
            DataInputStream stream;
            try {
                resourceAsStream = "/levelflow.dat".getClass().getResourceAsStream("/levelflow.dat");
                stream = new DataInputStream(resourceAsStream);
            } catch (Exception ex) {
                return this.level;
            }
            try {
                // levelflow.dat holds a count n, one byte, n segment bytes (as read by
                // loadFrameTimes), then four bytes per level: pack index, mode, phase and extent.
                int skip = (1 * stream.readByte()) + (4 * levelIndex);
                stream.readByte();
                for (int k = 0; k < skip; k++) {
                    stream.read();
                }
                int packIndex = stream.read();
                int cursorValue = stream.read();
                int phaseValue = stream.read();
                int extentValue = stream.read();
                pack:
                {
                    InputStream packResource;
                    DataInputStream packData;
                    try {
                        packResource = "/levelpacks.dat".getClass().getResourceAsStream("/levelpacks.dat");
                        packData = new DataInputStream(packResource);
                    } catch (Exception ex) {
                        break pack;
                    }
                    try {
                        // This skips packIndex shorts, one byte, and 5 * packIndex bytes to reach
                        // the 5 bytes plus 1 short of this pack.
                        for (int k2 = 0; k2 < packIndex; k2++) {
                            packData.readShort();
                        }
                        packData.readByte();
                        int skipCount = 5 * packIndex;
                        int skipped = 0;
                        while (skipped < skipCount) {
                            skipped++;
                            packData.read();
                        }
                        // Each pack record: limit, state, interval, selected and frame bytes, then
                        // flags as a short.
                        int limitValue = packData.read();
                        int stateValue = packData.read();
                        int intervalValue = packData.read();
                        int selectedValue = packData.read();
                        int frameValue = packData.read();
                        short flagsValue = packData.readShort();
                        if (sharedState == null) {
                            sharedState = new Level(false, false);
                        }
                        Level shared = sharedState;
                        shared.phase = phaseValue;
                        shared.cursor = cursorValue;
                        shared.state = stateValue;
                        // Timed mode (cursor 1) scales state: 3 becomes 29999.
                        if (shared.isTimed()) {
                            shared.state *= 10000;
                            shared.state--;
                            shared.state += 0;
                        }
                        shared.limit = limitValue;
                        shared.interval = intervalValue;
                        shared.selected = selectedValue;
                        shared.frame = frameValue;
                        shared.flags = flagsValue;
                        shared.extent = extentValue;
                        // Set only after every field is read; an earlier failure leaves level
                        // unchanged.
                        this.level = sharedState;
                    } catch (Throwable ex) {
                        try {
                            packResource.close();
                            System.gc();
                            throw ex;
                        } catch (Exception ex2) {
                            break pack;
                        }
                    }
                    try {
                        packResource.close();
                        System.gc();
                    } catch (Exception ex) {
                    }
                }
            } catch (Throwable ex) {
                try {
                    resourceAsStream.close();
                    System.gc();
                    throw ex;
                } catch (Exception ex2) {
                    return this.level;
                }
            }
            try {
                resourceAsStream.close();
                System.gc();
            } catch (Exception ex) {
            }
        }
        return this.level;
    }

    /**
     * Reads the count and segment bytes at the head of levelflow.dat into frameTimes; a failure
     * leaves frameTimes as it was or partly filled.
     */
    public void loadFrameTimes() {
        InputStream resourceAsStream;
        DataInputStream stream;
        try {
            resourceAsStream = "/levelflow.dat".getClass().getResourceAsStream("/levelflow.dat");
            stream = new DataInputStream(resourceAsStream);
        } catch (Exception ex) {
            return;
        }
        try {
            int i = 0;
            byte count = stream.readByte();
            stream.readByte();
            this.frameTimes = new int[count];
            while (i < count) {
                this.frameTimes[i] = stream.read();
                i++;
            }
        } catch (Throwable ex) {
            try {
                resourceAsStream.close();
                System.gc();
                throw ex;
            } catch (Exception ex2) {
                return;
            }
        }
        try {
            resourceAsStream.close();
            System.gc();
        } catch (Exception ex) {
        }
    }

    /**
     * Sets only game; the boolean arguments are ignored, as in the other flag constructors.
     */
    public Level(Game game, boolean first, boolean second, boolean third) {
        this.game = game;
    }

    private Level(boolean first, boolean second) {
    }

    /**
     * Delegates to the three-argument form, so enabled is set.
     */
    public Level(Game game, boolean first) {
        this(game, false, false);
    }

    public boolean load(String imagePath, String tilesPath) {
        this.loader = new ResourceLoader(imagePath);
        return loadTiles(tilesPath);
    }

    public Level(Game game) {
        this.game = game;
    }

    /**
     * enabled makes adjustOffset apply tile offsets when this sheet draws.
     */
    public Level(Game game, boolean first, boolean second) {
        this.groups = null;
        this.enabled = true;
        this.game = game;
    }

    public Level(boolean first, boolean second, boolean third, boolean fourth) {
    }

    public Level(boolean first, boolean second, boolean third) {
    }

    public Level(boolean first) {
    }

    public Level(Game game, boolean first, boolean second, boolean third, boolean fourth) {
        this.game = game;
    }

    /**
     * A player starts with nothing selected and nothing queued, and its first step is due at once.
     */
    public Level(Level parent) {
        this.root = parent;
        this.selected = -1;
        this.frame = -1;
        this.cursor = -1;
        this.limit = -1;
        this.seed = -1;
    }

    /**
     * Same method as java.util.Random.nextInt(bound). A power-of-two bound takes the top bits; for
     * 8, this is the top 3 of 31.
     */
    public final int randomBelow(int bound) {
        if ((bound & (-bound)) == bound) {
            return (int) (((long) bound * nextRandomBits(31)) >> 31);
        }
        int bits;
        int result;
        do {
            // Redraws when bits falls in the last partial range, which makes the sum overflow
            // negative; this keeps every result equally likely.
            bits = nextRandomBits(31);
            result = bits % bound;
        } while ((bits - result) + (bound - 1) < 0);
        return result;
    }

    public int unitCount() {
        return this.units.length;
    }

    public int frameCount() {
        return this.frameTimes.length;
    }

    /**
     * Must run before any other timer method; i is the number of timers.
     */
    public static void initTimers(int i) {
        timeStarts = new long[i];
        stopMarks = new long[i];
    }

    /**
     * Starts timer i from now, running.
     */
    public static void resetTimer(int i) {
        timeStarts[i] = currentTime();
        stopMarks[i] = 0;
    }

    /**
     * Entries default to 100 ms per frame; loadAll overwrites cursor.
     */
    public Level(String name) {
        this.name = name;
        this.cursor = 100;
    }

    /**
     * Scrambles the seed with the multiplier, keeping 48 bits, as java.util.Random does.
     */
    public Level(long value) {
        this.seed = (25214903917L ^ value) & 281474976710655L;
    }

    public Level() {
    }
}
