package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The camera over a background wider than the screen: it follows the ball across. A debug code
 * toggles an outline of the field's cells.
 */
public class MapLoader {

    // Pixels the view may move in one frame.
    private static final int PAN = 4;

    private Game game;

    private int target;

    private boolean outline;

    public MapLoader(Game game) {
        this.game = game;
    }

    public void init() {
        outline = false;
    }

    public void reset() {
        // With the target equal to the cursor, finishStep passes 0 until update sets a new target.
        target = game.viewport.cursor;
    }

    public void clear() {
        outline = false;
    }

    /**
     * A level starts with the view over its middle.
     */
    public void begin() {
        Level view = game.viewport;
        view.cursor = view.limit >> 1;
        target = view.cursor;
    }

    public void update() {
        Level view = game.viewport;
        // posX is 16.16 fixed point; the target is the ball's pixel x less half the extent, e.g.
        // 200 - 88 = 112 for an extent of 176.
        target = (game.ball.posX >> 16) - (view.extent >> 1);
    }

    /**
     * The view moves once a frame, in finishStep, not with the sub-steps.
     */
    public void advance(int step) {
    }

    public void finishStep() {
        Level view = game.viewport;
        // The step passed on is clamped to PAN either way: a target 10 px ahead gives 4, one 2 px
        // behind gives -2.
        view.advanceCursor(Math.max(-PAN, Math.min(PAN, target - view.cursor)));
    }

    /**
     * Keeps the view inside the background.
     */
    public void refresh() {
        game.viewport.advanceCursor(0);
    }

    public void toggle() {
        outline = !outline;
    }

    public void draw(Graphics graphics) {
        if (!outline) {
            return;
        }
        Interpolator field = game.field;
        graphics.setColor(0xFF00FF);
        for (int cell = 0; cell < field.states.length; cell++) {
            field.locate(0, cell);
            graphics.drawRect((field.locatedX >> 16) + game.getScrollX(), (field.locatedY >> 16) + game.getScrollY() - 2, 2, 4);
        }
    }
}
