/*
 * Moves the player's paddle in 16.16 fixed point. finishStep turns the held left or right key into
 * stepX, advance and applyStep move the paddle through the frame, and onEvent stops it at a side
 * wall found by collectContacts. reset places it disabled, centred near the foot of the field, and
 * start enables it; findTarget looks for the block straight above it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's paddle at the foot of the field, moved with left and right.
 */
public class FontRenderer extends Scroller {

    // No contacts while disabled.
    public boolean disabled;

    private Game game;

    private int speed;

    public FontRenderer(Game game, int speed) {
        this.game = game;
        this.speed = speed;
    }

    public void init() {
        halfWidth = 12 << 16;
        halfHeight = 2 << 16;
    }

    public void reset() {
        disabled = true;
        stepX = 0;
        // viewWidth() << 15 is half the view width in 16.16, so a 176-pixel view puts the paddle
        // at 88 << 16.
        int x = game.viewWidth() << 15;
        int y = (game.field.bottom() - game.getScrollY() - 8) << 16;
        setPath(x, y, halfWidth, halfHeight, 0, 0);
    }

    public void start() {
        reset();
        disabled = false;
    }

    public void advance(int step) {
        move(step);
    }

    public void applyStep(int step) {
        rewindTo(step);
    }

    public int collectContacts(Level[] contacts, int n) {
        // Only walls 0 and 2 are tested, stepping by 2; each hit fills the next contact slot, and
        // n never runs past contacts.length.
        for (int wall = 0; wall <= 2 && n < contacts.length; wall += 2) {
            if (contacts[n].checkWallHit(this, wall)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The paddle stops at a wall.
     */
    public void onEvent(Level contact) {
        if (contact.target == this) {
            stepX = 0;
        }
    }

    /**
     * Sets the move of the next frame from the keys held now.
     */
    public void finishStep() {
        int direction = 0;
        if (!disabled && game.isInPlay()) {
            if (game.anyHeldKey(Game.leftKeySet)) {
                direction = -1;
            } else if (game.anyHeldKey(Game.rightKeySet)) {
                direction = 1;
            }
        }
        // With speed 1 a held key gives 4 << 16, four pixels per step; left wins when both keys
        // are held.
        stepX = direction * ((3 + speed) << 16);
    }

    /**
     * The field cell of the lowest block above the paddle, or -1.
     */
    public int findTarget() {
        Interpolator field = game.field;
        Cell best = null;
        for (int i = 0; i < field.count; i++) {
            Cell block = field.items[i];
            // A block qualifies when its span covers the paddle centre (left edge inclusive, right
            // exclusive) and it lies above the paddle; the greatest posY, the lowest such block,
            // wins.
            if (block.posX - block.halfWidth <= posX && posX < block.posX + block.halfWidth && block.posY < posY && (best == null || block.posY > best.posY)) {
                best = block;
            }
        }
        return best == null ? -1 : best.cell;
    }

    public void draw(Graphics graphics) {
        if (disabled) {
            return;
        }
        graphics.setColor(0xC0C0C0);
        // halfWidth >> 15 is the full width in pixels: (12 << 16) >> 15 = 24.
        graphics.fillRect((posX - halfWidth >> 16) + game.getScrollX(), (posY - halfHeight >> 16) + game.getScrollY(), halfWidth >> 15, halfHeight >> 15);
    }
}
