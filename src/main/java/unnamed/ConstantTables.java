/*
 * Fills shared public static tables once, when the class is first used, by unpacking char strings
 * through decodeInts. It also derives fixed-point constants with 16 fractional bits. scaleBase and
 * scaleHalf come from scaleTable[1], and stepQuarter comes from scaleHalf. Other classes read
 * these fields directly, and Scroller indexes shapeTable.
 */
package unnamed;

public class ConstantTables {

    public static int[] sizes;

    public static int[] scaleTable;
    public static int scaleBase;
    public static int scaleHalf;

    public static int stepQuarter;
    public static int[] pathTable;
    public static int[] shapeTable;
    public static int[] angleTable;

    public static int boundA;
    public static int boundB;

    public static int[] coordTable;
    public static int boundC;
    public static int[] coordTable2;

    static {

        int[] emptyFirst = {};
        int[] emptySecond = {};

        sizes = decodeInts(76, "");

        scaleTable = decodeInts(14, "");
        // Shifts the table value into 16.16 fixed point: a value of 3 gives 196608, and scaleHalf
        // is then 98304, which is 1.5.
        scaleBase = 0x10000 * scaleTable[1];
        scaleHalf = scaleBase >> 1;

        int[][] firstPair = {decodeInts(0, ""), new int[0]};
        int[][] secondPair = {decodeInts(19, ""), new int[0]};
        int[][] thirdPair = {decodeInts(42, ""), new int[0]};
        int[][] fourthPair = {decodeInts(33, ""), new int[0]};
        decodeInts(71, "");
        decodeInts(9, "");
        int[][] fifthPair = {decodeInts(51, ""), decodeInts(61, "")};

        // This equals 2 * scaleBase.
        stepQuarter = 4 * scaleHalf;
        int[] quarterSteps = {stepQuarter, 5 * scaleHalf, 6 * scaleHalf, 7 * scaleHalf};

        pathTable = decodeInts(92, "");

        shapeTable = decodeInts(87, "");

        angleTable = decodeInts(82, "");

        // Read as signed ints, these are -20 << 16 and -2 << 16, and boundC below is -4 << 16.
        boundA = 0xffec0000;
        boundB = 0xfffe0000;

        coordTable = decodeInts(28, "");
        boundC = 0xfffc0000;
        coordTable2 = decodeInts(28, "");

    }

    // The char at areaId holds the count; the following chars are the values.
    public static int[] decodeInts(int areaId, String areaName) {
        // i counts chars consumed from areaId. The first char sets the array length, which is 0 to
        // 65535. Each later char becomes one non-negative entry.
        int i = 0;

        char c = areaName.charAt(areaId + i++);

        int[] ai = new int[c];

        for (int j = 0; j < c; ++j) {
            ai[j] = areaName.charAt(areaId + i++);
        }

        return ai;
    }
}
