package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The helper a power-up calls in: it runs along the rows from the top, left and right, eating
 * the blocks it meets, and leaves at the foot of the field.
 */
public class EffectLayer extends Scroller {

    // The field cell it is in, -1 when it is not in the field.
    public int cell;

    private Game game;

    private boolean active;

    public EffectLayer(Game game) {
        this.game = game;
    }

    public void init() {
        halfWidth = 5 << 16;
        halfHeight = 3 << 16;
        cell = -1;
    }

    public boolean isActive() {
        return active;
    }

    public void reset() {
        active = false;
        cell = -1;
    }

    public void spawn() {
        active = true;
        // Starts in the top left corner inside the left wall, moving 2 pixels right per frame.
        setPath(game.wallX[0] + halfWidth, halfHeight, halfWidth, halfHeight, 2 << 16, 0);
    }

    /**
     * At a wall it turns and drops a row; below the field it leaves.
     */
    public void update() {
        if (!active) {
            return;
        }
        if (posX - halfWidth < game.wallX[0] && stepX < 0 || posX + halfWidth > game.wallX[2] && stepX > 0) {
            stepX = -stepX;
            // halfHeight << 2 is two heights: 3 << 16 << 2 = 12 pixels down, one row of its own
            // height plus a gap.
            posY += halfHeight << 2;
        }
        // posY is in field coordinates; the scroll is added to compare it with the field's foot on
        // screen.
        if ((posY >> 16) + game.getScrollY() > game.field.bottom()) {
            reset();
            return;
        }
        // -1 while it is between rows.
        cell = game.field.cellAt(posX >> 16, posY >> 16);
    }

    public void advance(int step) {
        if (active) {
            move(step);
        }
    }

    /**
     * Eats every block it touches.
     */
    public void collide(Cell[] cells, int n) {
        if (!active) {
            return;
        }
        // Walks backwards because clearAt fills a removed block's slot with the last block. When
        // cells is the field's own array from cells(), that block was checked already from this
        // end.
        for (int i = n - 1; i >= 0; i--) {
            Cell block = cells[i];
            if (block.overlaps(this)) {
                game.addPoints(10, 1, 0, 10, block.posX, block.posY, false, 0);
                game.field.clearAt(block.cell);
            }
        }
    }

    /**
     * Pass 1 draws its shadow under the middle layer of the background, pass 2 the helper.
     */
    public void draw(Graphics graphics, int pass) {
        if (!active) {
            return;
        }
        int x = (posX - halfWidth >> 16) + game.getScrollX();
        int y = (posY - halfHeight >> 16) + game.getScrollY();
        if (pass == 1) {
            graphics.setColor(0x404040);
            // The shadow lies 2 pixels down and right of the helper, at full size.
            graphics.fillRect(x + 2, y + 2, halfWidth >> 15, halfHeight >> 15);
        } else {
            graphics.setColor(0xFFD000);
            graphics.fillRect(x, y, halfWidth >> 15, halfHeight >> 15);
        }
    }
}
