package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The play field: blocks in the rows that the level's background lays out, and the 16.16
 * fixed-point helpers the moving bodies use.
 *
 * The background sheet ends with one zero-height tile per row: its offsets are the row's top
 * left corner and its width is the row's width. Tile 0 is the background itself and tiles 1, 2,
 * ... are the block kinds, whose size is the cell size.
 */
public class Interpolator {

    // Upgrade flags of the demo; nothing in the program sets them.
    public static Hashtable settings = new Hashtable();

    // A new row of blocks pushes in from the top this often, in ms (timer 2).
    private static final int PUSH_INTERVAL = 15000;

    // The danger marker on the top row shows this long before a push.
    private static final int PUSH_WARNING = 3000;

    private Game game;

    private int capacity;

    // The blocks in play, first count of them.
    public Cell[] items;

    public int count;

    public int cellCount;

    // Per row: the leftmost column holding a block, or -1 for an empty row.
    public int[] rows;

    // Per cell: 3 marks a pole cell.
    public byte[] states;

    // Arcade levels clear these cells every frame.
    public Cell[] markers;

    public int markerCount;

    // Blocks broken in a chain wait here for the next step.
    public boolean busy;

    public int lastBlockKind;

    public int locatedX;

    public int locatedY;

    private Cell[] grid;

    private int columns;

    private int cellWidth;

    private int cellHeight;

    private int[] rowX;

    private int[] rowY;

    private int kinds;

    private boolean frozen;

    private boolean stopped;

    private Cell[] pending;

    private int pendingCount;

    private int chain;

    public Interpolator(Game game, int capacity) {
        this.game = game;
        this.capacity = capacity;
    }

    /**
     * 16.16 multiply through long so the product cannot overflow. For example, 1.5 (0x18000) times
     * 2 (0x20000) gives 3 (0x30000).
     */
    public static int scale(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /**
     * a / b in 16.16; ratio(3, 2) = 0x18000, which is 1.5. A b of zero throws ArithmeticException.
     */
    public static int ratio(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /**
     * The shift overflows for an a at or beyond 2^47.
     */
    public static long fixedDivide(long a, long b) {
        return (a << 16) / b;
    }

    public static boolean hasFlagBit(int bit, int flags) {
        return (flags & bit) != 0;
    }

    public static boolean isSet(String name) {
        return settings.get(name) != null;
    }

    public static void showMessage(Object midlet, String text) {
        Display display = Display.getDisplay((MIDlet) midlet);
        // The alert shows over the current screen, and that screen returns when the alert closes.
        display.setCurrent(new Alert(null, text, null, AlertType.ERROR), display.getCurrent());
    }

    public static void showDefaultMessage(Object midlet) {
        showMessage(midlet, "");
    }

    public void init() {
        items = new Cell[capacity];
        pending = new Cell[capacity];
        // Empty arrays let draw, summarize and isActive run before setLevel.
        markers = new Cell[0];
        rows = new int[0];
        states = new byte[0];
        grid = new Cell[0];
    }

    /**
     * Reads the rows and the cell size from the background sheet of the level.
     */
    public void setLevel(int background) {
        Level sheet = game.tileMap;
        // Counts the zero-height row tiles at the end of the sheet; count < last stops before tile
        // 0, so the background is never taken for a row.
        int last = sheet.frame - 1;
        int count = 0;
        while (count < last && sheet.sizeY[last - count] == 0) {
            count++;
        }
        cellWidth = sheet.sizeX[1];
        cellHeight = sheet.sizeY[1];
        kinds = 0;
        // Kinds are the tiles from 1 on with the cell size of tile 1. For example, tiles 1 to 4 of
        // 16 by 8 give kinds = 4.
        while (kinds + 1 <= last - count && sheet.sizeX[kinds + 1] == cellWidth && sheet.sizeY[kinds + 1] == cellHeight) {
            kinds++;
        }
        rows = new int[count];
        rowX = new int[count];
        rowY = new int[count];
        columns = 0;
        for (int i = 0; i < count; i++) {
            int tile = sheet.frame - count + i;
            rowX[i] = sheet.offsetX[tile];
            rowY[i] = sheet.offsetY[tile];
            // Columns come from the widest row: 96 pixels of 16-pixel cells give 6.
            columns = Math.max(columns, sheet.sizeX[tile] / cellWidth);
        }
        // Both are indexed by cell = row * columns + column.
        states = new byte[count * columns];
        grid = new Cell[count * columns];
    }

    /**
     * Starts the level: the first rows are filled, and on arcade levels every third cell of the
     * last row is a pole cell.
     */
    public void reset() {
        clear();
        frozen = false;
        stopped = false;
        busy = false;
        pendingCount = 0;
        Level level = game.levelFlow.level;
        int used = kindsUsed();
        // The level's selected count of rows starts filled.
        for (int row = 0; row < rows.length && row < level.selected; row++) {
            fillRow(row, used);
        }
        markerCount = 0;
        markers = new Cell[columns];
        for (int c = 0; c < states.length; c++) {
            states[c] = 0;
        }
        if (level.isArcade() && rows.length > 0) {
            // Poles sit in columns 1, 4, 7 and so on of the last row; 8 columns give three
            // markers, never more than columns.
            for (int column = 1; column < columns; column += 3) {
                int cell = (rows.length - 1) * columns + column;
                states[cell] = 3;
                Cell marker = new Cell(this);
                marker.position = cell;
                markers[markerCount++] = marker;
            }
        }
        // Restarts the push timer.
        Level.resetTimer(2);
        summarize();
    }

    public Cell[] cells() {
        return items;
    }

    /**
     * Blocks keep their cells within a frame; they move only when a row pushes in.
     */
    public void advance(int step) {
    }

    /**
     * Breaks the blocks of one wave of a chain; true while there was one.
     */
    public boolean step() {
        if (pendingCount == 0) {
            busy = false;
            return false;
        }
        // The wave is copied so that blocks queued while it breaks wait for the next step instead
        // of joining this loop.
        Cell[] wave = new Cell[pendingCount];
        System.arraycopy(pending, 0, wave, 0, pendingCount);
        pendingCount = 0;
        chain++;
        int broken = 0;
        int x = 0;
        int y = 0;
        for (int i = 0; i < wave.length; i++) {
            // Skips a block that is already gone or whose cell now holds another block.
            if (wave[i].cell >= 0 && grid[wave[i].cell] == wave[i]) {
                x = wave[i].posX;
                y = wave[i].posY;
                breakBlock(wave[i]);
                broken++;
            }
        }
        if (broken > 0) {
            // Speed 10 gives 30 times the base points, as every score of the play does, so that
            // a game of thirty levels reaches the high score table.
            game.addPoints(10 * broken, chain, 0, 10, x, y, true, 0);
            // Counts a chain once, when it reaches a second wave.
            if (chain == 2) {
                game.addToStat(5, 1);
            }
        }
        busy = pendingCount > 0;
        return true;
    }

    public void settle() {
        while (step()) {
        }
    }

    /**
     * Removes the block in a cell, if there is one.
     */
    public void clearAt(int cell) {
        if (grid[cell] != null) {
            remove(grid[cell]);
        }
    }

    /**
     * In play, pushes a row in when the time has come; after a lost level, fills the field row by
     * row.
     */
    public void finishStep() {
        if (stopped) {
            // After a loss one push runs per frame until every cell holds a block.
            if (count < grid.length) {
                push();
            }
        } else if (!frozen && game.isInPlay() && rows.length > 0 && Level.elapsedTime(2) > PUSH_INTERVAL) {
            Level.resetTimer(2);
            // A push while the last row holds a block would overflow the field, so play ends with
            // game state 8 instead; the timer was reset already.
            if (rows[rows.length - 1] != -1) {
                game.setGameState(8);
                return;
            }
            push();
        }
        summarize();
    }

    public int rowCount() {
        return rows.length;
    }

    public boolean hasBlock(int row) {
        // row is counted from 1 here: hasBlock(1) reads rows[0].
        return rows[row - 1] != -1;
    }

    /**
     * Counted from 1 as in hasBlock: true once row passes the last.
     */
    public boolean isLastRow(int row) {
        return row >= rows.length;
    }

    /**
     * Moves on from a row; with award set, an empty row scores a bonus.
     */
    public int nextRow(int row, int step, boolean award, boolean popup) {
        if (award && row >= 0 && row < rows.length && rows[row] == -1) {
            // The bonus pops up at the middle of the row's top edge.
            game.addPoints(50, 1, 0, 10, (rowX[row] + (columns * cellWidth >> 1)) << 16, rowY[row] << 16, popup, 0);
        }
        // The step is at least 1, so a walk over the rows always moves on.
        return row + Math.max(step, 1);
    }

    public void clear() {
        for (int i = 0; i < grid.length; i++) {
            grid[i] = null;
        }
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
        cellCount = 0;
        pendingCount = 0;
        busy = false;
        summarize();
    }

    /**
     * After a lost level the field fills up row by row.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void freeze() {
        frozen = true;
    }

    /**
     * Breaks the block in a cell and starts the chain of blocks of its kind that touch it.
     */
    public void target(int cell) {
        if (cell < 0 || cell >= grid.length || grid[cell] == null) {
            return;
        }
        Cell block = grid[cell];
        // The first wave makes chain 1, so the struck block scores at multiplier 1 and each
        // further wave one more.
        chain = 0;
        pending[pendingCount++] = block;
        // Only the first wave breaks now; the rest wait in pending, with busy set, for later
        // steps.
        step();
        if (game.levelFlow.level.isArcade()) {
            game.updateCombo(false);
        }
    }

    public void shuffle() {
        for (int i = 0; i < count; i++) {
            items[i].kind = game.random.randomBelow(kindsUsed());
        }
    }

    /**
     * Takes away the lowest row that holds blocks.
     */
    public void collapse() {
        // The highest row index is the lowest row on screen.
        for (int row = rows.length - 1; row >= 0; row--) {
            if (rows[row] != -1) {
                for (int column = 0; column < columns; column++) {
                    clearAt(row * columns + column);
                }
                summarize();
                return;
            }
        }
    }

    /**
     * Makes a block of a kind in a free cell of a row, or of any row when that one is full. The
     * block joins the field when it is placed.
     */
    public Cell makeBlock(int kind, int row, int unused) {
        Cell block = new Cell(this);
        // The kind wraps into the sheet's kinds: with 4 kinds, kind 6 becomes 2.
        block.kind = kind % Math.max(1, kinds);
        block.cell = freeCell(row);
        if (block.cell < 0) {
            // When the row is full, any free cell of the field is used.
            block.cell = freeCell(-1);
        }
        return block;
    }

    public void draw(Graphics graphics, int pass) {
        int x0 = game.getScrollX();
        int y0 = game.getScrollY();
        if (pass == 1) {
            for (int i = 0; i < count; i++) {
                Cell block = items[i];
                int cell = block.cell;
                // Tile 1 + kind because tile 0 is the background.
                game.tileMap.drawFrame(graphics, 1 + block.kind, x0 + rowX[cell / columns] + cell % columns * cellWidth, y0 + rowY[cell / columns], false);
            }
        } else if (isActive(2)) {
            int row = rows.length - 1;
            graphics.setColor(0xFF0000);
            graphics.drawRect(x0 + rowX[row], y0 + rowY[row], columns * cellWidth - 1, cellHeight - 1);
        }
    }

    /**
     * 1: a new row is about to push in; 2: the last row holds blocks.
     */
    public boolean isActive(int which) {
        if (rows.length == 0) {
            return false;
        }
        if (which == 1) {
            // The warning shows for the last 3000 ms before a push, after 12000 ms.
            return !frozen && !stopped && Level.elapsedTime(2) > PUSH_INTERVAL - PUSH_WARNING;
        }
        return rows[rows.length - 1] != -1;
    }

    public int bottom() {
        return game.viewport.bottom();
    }

    public int getHeight() {
        return game.viewport.selected;
    }

    /**
     * The point at an offset from the left edge of a cell, at its middle height, in 16.16.
     */
    public void locate(int offset, int cell) {
        // offset is already in 16.16; put passes half a cell, which gives the cell's centre.
        locatedX = ((rowX[cell / columns] + cell % columns * cellWidth) << 16) + offset;
        locatedY = (rowY[cell / columns] << 16) + (cellHeight << 15);
    }

    public int findCell(int column, int row, boolean wrap, boolean clamp) {
        if (wrap) {
            // Adding columns before the second % maps negatives too: -1 becomes columns - 1.
            column = (column % columns + columns) % columns;
        }
        if (clamp) {
            column = Math.max(0, Math.min(column, columns - 1));
            row = Math.max(0, Math.min(row, rows.length - 1));
        }
        return row * columns + column;
    }

    public int findCellSimple(int column, int row) {
        return findCell(column, row, false, false);
    }

    /**
     * The cell under a point in field pixels, or -1.
     */
    public int cellAt(int x, int y) {
        for (int row = 0; row < rows.length; row++) {
            // Each row has its own offset; the first row holding the point wins.
            if (y >= rowY[row] && y < rowY[row] + cellHeight && x >= rowX[row] && x < rowX[row] + columns * cellWidth) {
                return row * columns + (x - rowX[row]) / cellWidth;
            }
        }
        return -1;
    }

    void put(Cell block) {
        // A taken cell or a full item array drops the block silently, with its cell left
        // unchanged.
        if (grid[block.cell] != null || count == items.length) {
            return;
        }
        locate(cellWidth << 15, block.cell);
        block.setPath(locatedX, locatedY, cellWidth << 15, cellHeight << 15, 0, 0);
        grid[block.cell] = block;
        items[count++] = block;
        cellCount = count;
        summarize();
    }

    private void remove(Cell block) {
        grid[block.cell] = null;
        for (int i = 0; i < count; i++) {
            if (items[i] == block) {
                // Swap removal: the last block fills the hole, so item order is not kept.
                items[i] = items[--count];
                items[count] = null;
                break;
            }
        }
        cellCount = count;
        // cell -1 marks the block as gone; step skips such blocks.
        block.cell = -1;
    }

    private void breakBlock(Cell block) {
        int cell = block.cell;
        int row = cell / columns;
        int column = cell % columns;
        remove(block);
        // Four neighbours, with no wrap across row ends; -1 at the edges is ignored by queue.
        queue(column > 0 ? cell - 1 : -1, block.kind);
        queue(column < columns - 1 ? cell + 1 : -1, block.kind);
        queue(row > 0 ? cell - columns : -1, block.kind);
        queue(row < rows.length - 1 ? cell + columns : -1, block.kind);
    }

    private void queue(int cell, int kind) {
        if (cell < 0 || grid[cell] == null || grid[cell].kind != kind) {
            return;
        }
        // A block is queued once, however many broken neighbours it has.
        for (int i = 0; i < pendingCount; i++) {
            if (pending[i] == grid[cell]) {
                return;
            }
        }
        pending[pendingCount++] = grid[cell];
    }

    private int freeCell(int row) {
        // A row below zero means the whole grid.
        int first = row < 0 ? 0 : row * columns;
        int last = row < 0 ? grid.length : Math.min(grid.length, first + columns);
        int free = 0;
        for (int c = first; c < last; c++) {
            if (grid[c] == null) {
                free++;
            }
        }
        if (free == 0) {
            return -1;
        }
        // Picks uniformly among the free cells: it counts them, then takes the pick-th one.
        int pick = game.random.randomBelow(free);
        for (int c = first; c < last; c++) {
            if (grid[c] == null && pick-- == 0) {
                return c;
            }
        }
        return -1;
    }

    private void fillRow(int row, int used) {
        for (int column = 0; column < columns; column++) {
            if (grid[row * columns + column] != null) {
                continue;
            }
            Cell block = new Cell(this);
            block.cell = row * columns + column;
            block.kind = game.random.randomBelow(used);
            put(block);
        }
    }

    /**
     * Every block with a free cell below moves down a row, and the free cells of the top row
     * fill with new blocks.
     */
    private void push() {
        // Runs from the bottom up, so a column of blocks moves down by exactly one row and no
        // block moves twice.
        for (int cell = grid.length - columns - 1; cell >= 0; cell--) {
            Cell block = grid[cell];
            if (block != null && grid[cell + columns] == null) {
                grid[cell] = null;
                block.cell = cell + columns;
                grid[block.cell] = block;
                locate(0, block.cell);
                // The column is unchanged, so only y moves; setting prevY too keeps the move from
                // sweeping through the rows between.
                block.posY = block.prevY = locatedY;
            }
        }
        // The top row, now free, is refilled.
        fillRow(0, kindsUsed());
    }

    /** The kinds of block the level uses: its own count, at most the sheet's. */
    private int kindsUsed() {
        // At least 1, so randomBelow always gets a positive bound. For example, 5 level kinds on a
        // sheet of 4 give 4.
        return Math.max(1, Math.min(game.levelFlow.level.frame, kinds));
    }

    /**
     * Recomputes each row's leftmost taken column, or -1 for an empty row.
     */
    private void summarize() {
        for (int row = 0; row < rows.length; row++) {
            rows[row] = -1;
            for (int column = 0; column < columns; column++) {
                if (grid[row * columns + column] != null) {
                    rows[row] = column;
                    break;
                }
            }
        }
    }
}
