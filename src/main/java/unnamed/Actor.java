package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A creature that roams the field, turning back at blocks and walls. The ball kills it, and it
 * comes back a while later.
 */
public class Actor extends Scroller {

    // Creatures alive.
    public static int count;

    // Frames a dead creature stays away.
    private static final int RETURN_FRAMES = 60;

    private Game game;

    private boolean alive;

    private int away;

    private int index;

    public Actor(Game game) {
        this.game = game;
    }

    public void init() {
        halfWidth = 4 << 16;
        halfHeight = 4 << 16;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Puts creature i at its start: the first on the left, the second on the right.
     */
    public void reset(int i) {
        index = i;
        // count falls only for a creature that was alive, so it always equals the number alive.
        if (alive) {
            count--;
        }
        alive = false;
        // i = 0 waits 60 * 1 / 2 = 30 frames and i = 1 waits 60 * 2 / 2 = 60, so the two never
        // enter together.
        away = RETURN_FRAMES * (i + 1) / 2;
    }

    /**
     * At the end of a level every creature goes.
     */
    public void reset() {
        kill();
        // -1 is never counted down, so the creature stays away through the level's end.
        away = -1;
    }

    public void kill() {
        if (alive) {
            alive = false;
            count--;
        }
        away = RETURN_FRAMES;
    }

    public void update() {
        if (alive) {
            int left = game.wallX[0];
            int right = game.wallX[2];
            // Turns only while moving toward the wall, so a creature already past it heads back in
            // instead of flipping every frame.
            if (posX - halfWidth < left && stepX < 0 || posX + halfWidth > right && stepX > 0) {
                stepX = -stepX;
            }
            // The minus binds before the shift, so the whole pixel difference becomes 16.16: the
            // row 40 pixels above the field's foot, in field coordinates.
            int top = game.field.bottom() - game.getScrollY() - 40 << 16;
            // A live creature stays between that row plus its half height and 24 pixels below the
            // row.
            if (posY < top + halfHeight && stepY < 0 || posY > top + (24 << 16) && stepY > 0) {
                stepY = -stepY;
            }
        } else if (away > 0 && --away == 0) {
            int y = game.field.bottom() - game.getScrollY() - 28 << 16;
            // Creature 0 comes back 16 pixels inside the left wall, creature 1 16 pixels inside
            // the right.
            int x = index == 0 ? game.wallX[0] + (16 << 16) : game.wallX[2] - (16 << 16);
            // Creature 0 moves 1 pixel right and half a pixel down per frame; creature 1 moves the
            // mirror way, left and up.
            setPath(x, y, halfWidth, halfHeight, (index == 0 ? 1 : -1) << 16, (index == 0 ? 1 : -1) << 15);
            alive = true;
            count++;
        }
    }

    public void advance(int step) {
        if (alive) {
            move(step);
        }
    }

    /**
     * A creature that runs into a block turns back.
     */
    public void collide(Cell[] cells, int n) {
        if (!alive) {
            return;
        }
        for (int i = 0; i < n; i++) {
            Cell block = cells[i];
            if (block.overlaps(this)) {
                // Goes back to the last free spot before turning, so it is not left inside the
                // block; only the first block touched counts.
                posX = prevX;
                posY = prevY;
                stepX = -stepX;
                stepY = -stepY;
                return;
            }
        }
    }

    public void draw(Graphics graphics) {
        if (alive) {
            graphics.setColor(index == 0 ? 0x00C000 : 0x00A0FF);
            // halfWidth >> 15 is the full width in pixels: 4 << 16 >> 15 = 8.
            graphics.fillRect((posX - halfWidth >> 16) + game.getScrollX(), (posY - halfHeight >> 16) + game.getScrollY(), halfWidth >> 15, halfHeight >> 15);
        }
    }
}
