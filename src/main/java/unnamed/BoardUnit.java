package unnamed;

/**
 * A pole unit of an arcade level: it stands on a pole cell of the field, and a ball that strikes
 * it is deflected as by a 45 degree ramp (Level.checkUnitHit).
 */
public class BoardUnit extends Scroller {

    public int cell;

    // 0 none, 1 idle, 2 hit, 3 being created.
    public int state;

    // Centre in pixels: x in field coordinates, y on screen.
    public int x;
    public int y;

    // Which way its ramp slopes.
    public boolean flipped;

    private Level owner;

    public BoardUnit(Level owner, int cell) {
        this.owner = owner;
        this.cell = cell;
        // Odd cells slope one way and even cells the other.
        this.flipped = (cell & 1) != 0;
    }

    public boolean isPresent() {
        return state != 0;
    }

    public void place(int x, int y, int halfWidth, int halfHeight) {
        setPath(x, y, halfWidth, halfHeight, 0, 0);
        this.x = x >> 16;
        // x stays in field pixels while y adds the scroll, as the fields above state.
        this.y = (y >> 16) + owner.game.getScrollY();
    }

    public void onEvent(Level contact) {
        // Only an idle unit reports a hit, so a unit already hit or being created is not struck
        // twice.
        if (state == 1) {
            owner.hitUnit(this);
        }
    }
}
