package unnamed;

/**
 * One block of the play field. As a body it is the box the ball and the creatures collide with.
 */
public class Cell extends Scroller {

    // The field cell it sits in (row * columns + column); -1 while it is outside the field.
    public int cell;

    // Its kind: blocks of one kind break together.
    public int kind;

    // For a marker: the field cell it clears.
    public int position;

    private Interpolator field;

    public Cell(Interpolator field) {
        this.field = field;
        this.cell = -1;
    }

    /**
     * Whether a body's box overlaps this block's.
     */
    public boolean overlaps(Scroller body) {
        // Strict comparison: boxes that only share an edge do not overlap.
        return Math.abs(posX - body.posX) < halfWidth + body.halfWidth && Math.abs(posY - body.posY) < halfHeight + body.halfHeight;
    }

    /**
     * Puts a block made by Interpolator.makeBlock into the field.
     */
    public void place() {
        // A block for which makeBlock found no free cell keeps cell -1 and never joins the field.
        if (cell >= 0) {
            field.put(this);
        }
    }
}
