package unnamed;

import javax.microedition.lcdui.Graphics;

public class Scroller {

    private int state;

    private int index;

    private Game game;

    public int halfWidth;

    public int halfHeight;

    public int prevX;

    public int prevY;

    public int posX;

    public int posY;

    public int stepX;

    public int stepY;

    public int minIndex;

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
                index = Math.max(index - 1, minIndex);
                if (index == minIndex) {
                    state = 2;
                    Level.resetTimer(1);
                }
                break;
            case 3:
                int i = computeMax();
                index = Math.min(index + 1, i);
                if (i == index) {
                    state = 0;
                    return;
                }
                break;
        }
    }

    public void retreat() {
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

    public void prepareMove() {
        if (isDone() || state == 1) {
            state = 3;
        }
    }

    public void tryAdvance() {
        int j = ConstantTables.shapeTable[game.ball.progressOf(3)];
        if (isDone() && Level.elapsedTime(1) > j) {
            state = 3;
        }
    }

    public void onEvent(Level level) {
    }

    public final void setTarget(int x, int y) {
        halfWidth = x;
        halfHeight = y;
    }

    public void setPath(int x, int y, int px, int py, int dx, int dy) {
        halfWidth = px;
        halfHeight = py;
        stepX = dx;
        stepY = dy;
        posX = x;
        prevX = x;
        posY = y;
        prevY = y;
        pathSet = true;
    }

    public final void easeTowardTarget(int l) {
        posX = prevX + Interpolator.scale(l, posX - prevX);
        posY = prevY + Interpolator.scale(l, posY - prevY);
    }

    public void move(int k) {
        prevX = posX;
        prevY = posY;
        posX += Interpolator.scale(stepX, k);
        posY += Interpolator.scale(stepY, k);
    }

    public boolean isDone() {
        if (state == 2) {
            return true;
        }
        return false;
    }

    private int computeMax() {
        return game.viewport.totalSize() + 1;
    }

    public void reset() {
        state = 0;
        index = computeMax();
        minIndex = game.viewport.totalSize() - (game.field.getHeight() >> 1);
        setPath(game.viewport.computeCenterY() << 16, index << 16, game.viewWidth() << 15, 1 << 15, 0, 0);
    }

    public void paint(Graphics graphics) {
        int x = game.viewport.state;
        int w = game.viewport.extent;
        if (state != 0) {
            int color = graphics.getColor();
            graphics.setColor(0x8000);
            graphics.drawLine(x, index, x + w, index);
            graphics.setColor(color);
        }
    }
}
