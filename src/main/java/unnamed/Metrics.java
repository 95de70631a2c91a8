package unnamed;

/**
 * Field metrics in 16.16 fixed point.
 */
public class Metrics {

    // How far above the field's top the ceiling wall stands.
    public static final int margin = 0;

    // Left inset of a pole unit inside its cell.
    public static final int baseOffset = 0;
}
