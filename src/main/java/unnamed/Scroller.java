/*
 * Drives a horizontal line through a state machine: 0 idle, 1 rising, 2 held, 3 dropping. raise,
 * drop and tryDrop pick the next state, and update moves the line one pixel per call. Reaching the
 * top restarts Level timer 1, and tryDrop measures the hold against it. The class also carries a
 * 16.16 position, half-size and step, which reset, setPath and move update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Scroller {

    private int state;

    private int lineY;

    private Game game;

    public int halfWidth;

    public int halfHeight;

    public int prevX;

    public int prevY;

    public int posX;

    public int posY;

    public int stepX;

    public int stepY;

    public int minLineY;

    public boolean pathSet;

    public Scroller() {

    }

    public Scroller(Game game) {
        this();
        this.game = game;
    }

    public void update() {
        switch (state) {
            case 1:
                // Rising stops at minLineY, then the line is held and timer 1 is restarted.
                lineY = Math.max(lineY - 1, minLineY);
                if (lineY == minLineY) {
                    state = 2;
                    Level.resetTimer(1);
                }
                break;
            case 3:
                // Dropping ends one row below viewport.bottom(), which returns the line to idle.
                int maxY = maxLineY();
                lineY = Math.min(lineY + 1, maxY);
                if (maxY == lineY) {
                    state = 0;
                    return;
                }
                break;
        }
    }

    public void raise() {
        // Starts rising from idle or dropping. While held, it only restarts the hold timer, and
        // while rising it does nothing.
        if (state != 0) {
            if (state == 2) {
                Level.resetTimer(1);
                return;
            }
            if (state != 3) {
                return;
            }
        }
        state = 1;
    }

    public void drop() {
        if (isHeld() || state == 1) {
            state = 3;
        }
    }

    public void tryDrop() {
        // The hold limit comes from shapeTable at the ball's progressOf(3). The line drops only
        // once the elapsed time is strictly greater than that limit.
        int holdTime = ConstantTables.shapeTable[game.ball.progressOf(3)];
        if (isHeld() && Level.elapsedTime(1) > holdTime) {
            state = 3;
        }
    }

    public void onEvent(Level contact) {
    }

    public final void setHalfSize(int halfW, int halfH) {
        halfWidth = halfW;
        halfHeight = halfH;
    }

    public void setPath(int x, int y, int halfW, int halfH, int dx, int dy) {
        halfWidth = halfW;
        halfHeight = halfH;
        stepX = dx;
        stepY = dy;
        posX = x;
        prevX = x;
        posY = y;
        prevY = y;
        pathSet = true;
    }

    public final void rewindTo(int fraction) {
        // Recomputes position from the saved previous point plus the last displacement passed
        // through Interpolator.scale. It depends on move having stored prevX and prevY.
        posX = prevX + Interpolator.scale(fraction, posX - prevX);
        posY = prevY + Interpolator.scale(fraction, posY - prevY);
    }

    public void move(int step) {
        prevX = posX;
        prevY = posY;
        posX += Interpolator.scale(stepX, step);
        posY += Interpolator.scale(stepY, step);
    }

    public boolean isHeld() {
        if (state == 2) {
            return true;
        }
        return false;
    }

    private int maxLineY() {
        return game.viewport.bottom() + 1;
    }

    public void reset() {
        state = 0;
        lineY = maxLineY();
        // The top stop is half the field height above the bottom: a bottom of 200 and a height of
        // 100 give 150.
        minLineY = game.viewport.bottom() - (game.field.getHeight() >> 1);
        // All values are 16.16: a viewWidth of 240 gives 240 << 15, which equals 120 << 16, and
        // the half-height is 0.5, with zero step.
        setPath(game.viewport.computeCenterX() << 16, lineY << 16, game.viewWidth() << 15, 1 << 15, 0, 0);
    }

    public void paint(Graphics graphics) {
        int x = game.viewport.state;
        int w = game.viewport.extent;
        if (state != 0) {
            // Saves the current color and restores it afterwards, so later drawing keeps its
            // color.
            int color = graphics.getColor();
            graphics.setColor(0x8000);
            graphics.drawLine(x, lineY, x + w, lineY);
            graphics.setColor(color);
        }
    }
}
