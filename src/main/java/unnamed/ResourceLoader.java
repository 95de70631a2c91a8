package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class with several roles, chosen by the constructor: ResourceLoader(String) an image,
 * ResourceLoader(int, boolean) a font (a MIDP system font), ResourceLoader(boolean) a screen layout
 * (built by Game.initDialog, queueItem and takeBuiltLayout), ResourceLoader(Game, int, boolean) with
 * initMenu() the in-game panel, and ResourceLoader() the listener queue that hands online results
 * to the game thread. The statics hold the texts of /text_.utf8 and read resources.
 *
 * Text file: UTF-8, one line each. A line without '=' starts the entries of a language and is its
 * name; an entry is id=text, where id is the full decimal id (group << 16) | index. {0}, {1}, ...
 * in a text are the argument markers filled by format.
 */
public class ResourceLoader implements GameListener {

    /** Language index written by Game.setLanguage; -1 means none chosen yet. */
    public static int language = -1;

    /**
     * Sign symbols given to Game.formatNumber: a pattern character found here is kept for values of
     * zero or more (positiveSigns) or for negative values (negativeSigns).
     */
    public static char[] positiveSigns = { '+' };
    public static char[] negativeSigns = { '-' };

    /** Texts by group: texts[group][index]; a null group is not loaded (or was freed). */
    private static char[][][] texts = new char[3][][];

    /** Group chosen by selectPage and freed by freePage; -1 = none. */
    private static int selectedPage = -1;

    /** Path of the text file, kept from the last load (used by loadMessage). */
    private static String textPath = "/text_.utf8";

    /** Soft-key label n is the group-0 text LABEL_BASE + n. */
    private static final int LABEL_BASE = 140;

    /** The names of the languages in the text file, read by load. */
    private static Vector languageNames = new Vector();

    /** Award markers: 0 = won, 1 = not won. */
    private static final String[] MARKERS = { "+", "-" };

    // Kinds of the queued listener calls.
    private static final int ON_SELECT = 0;
    private static final int SET_TEXT = 1;
    private static final int SET_NAME_TEXT = 2;
    private static final int SET_STATUS_TEXT = 3;
    private static final int OPEN_DIALOG = 4;
    private static final int OPEN_EXIT = 5;
    private static final int OPEN_OPTIONS = 6;
    private static final int SWITCH_TO = 7;
    private static final int OPEN_RESULTS = 8;
    private static final int SHOW_CHOICES = 9;
    private static final int OPEN_RECORDS = 10;
    private static final int ON_SCORE_RESULT = 11;
    private static final int OPEN_HELP = 12;
    private static final int CLEAR_POINTER = 13;

    // Image role.
    private Image image;

    // Font role.
    private Font font;
    /** Fixed text color, or -1 to draw in the Graphics' current color. */
    private int textColor = -1;

    // Layout role. header: [0] screen id, [1] flags word (type in the low 11 bits), [5] title id,
    // [6] help id; [2]..[4] are not used.
    private int[] header;
    private char[][] lines;
    private char[] leftLabel;
    private int leftAction = -3;
    private char[] rightLabel;
    private int rightAction = -3;
    private char[][][] rows;
    private int[] actions;
    private int[] ids;
    private int selection;
    private char[][] description;
    private int delay = -1;
    private int timeout = -1;

    // Listener role.
    private Vector calls;

    /** The listener queue. */
    public ResourceLoader() {
        calls = new Vector();
    }

    /** An image; a missing or broken image leaves it empty (nothing is drawn, sizes are 0). */
    public ResourceLoader(String pngPath) {
        try {
            image = Image.createImage(pngPath);
        } catch (Exception e) {
            image = null;
        }
    }

    /** A font: the spec holds MIDP Font bits, face = spec & 0x60, style = spec & 7, size = spec & 0x18. */
    public ResourceLoader(int fontSpec, boolean unused) {
        // Worked specs: 80 is 0x50, giving face 0x40 (FACE_PROPORTIONAL), style 0 (plain) and size
        // 0x10 (SIZE_LARGE); 65 gives face 0x40, style 1 (bold), size 0 (medium).
        font = Font.getFont(fontSpec & 0x60, fontSpec & 7, fontSpec & 0x18);
        // The play HUD draws the score, timer and bonus with fonts 80 and 65 right after filling
        // their box with a color of its own, and the popups and info lines (font 64) follow other
        // drawing without setting a color: these fonts carry their own color (black, the color
        // Game uses for every text it colors itself). Other fonts use the Graphics color.
        if (fontSpec == 64 || fontSpec == 65 || fontSpec == 80) {
            textColor = 0x000000;
        }
    }

    /** An empty screen layout. */
    public ResourceLoader(boolean unused) {
        header = new int[7];
        // -1 in the id, title and help words means none; the flags word starts at 0.
        header[0] = -1;
        header[5] = -1;
        header[6] = -1;
    }

    /** The in-game panel; initMenu() completes it. It has no content of its own (see draw). */
    public ResourceLoader(Game game, int kind, boolean unused) {
    }

    public ResourceLoader initMenu() {
        return this;
    }

    public int getWidth() {
        return image != null ? image.getWidth() : 0;
    }

    /** Font height for a font, image height for an image. */
    public int getHeight() {
        if (font != null) {
            return font.getHeight();
        }
        return image != null ? image.getHeight() : 0;
    }

    /** Draws the whole image. */
    public void draw(Graphics g, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    /** Draws the region (srcX, srcY, w, h) of the image with its top-left corner at (x, y). */
    public void draw(Graphics g, int srcX, int srcY, int w, int h, int x, int y) {
        if (image != null) {
            g.drawRegion(image, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The in-game panel, drawn every frame of play. Nothing in the code gives it content: Game
     * fills the bottom banner itself right after this call, so it draws nothing.
     */
    public void draw(Graphics g) {
    }

    public int charsWidth(char[] chars, int off, int len) {
        return font != null ? font.charsWidth(chars, off, len) : 0;
    }

    /** Width of chars[off .. off+len). */
    public int measure(char[] chars, int off, int len) {
        return charsWidth(chars, off, len);
    }

    public void drawChars(Graphics g, char[] chars, int off, int len, int x, int y, int anchor) {
        if (font == null) {
            return;
        }
        // Text cannot be anchored at VCENTER in MIDP: it is turned into TOP half a line higher.
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER);
        // No bit counts as LEFT, and LEFT wins when several are set; the vertical bits below are
        // resolved the same way, TOP first.
        if ((horizontal & Graphics.LEFT) != 0 || horizontal == 0) {
            horizontal = Graphics.LEFT;
        } else if ((horizontal & Graphics.HCENTER) != 0) {
            horizontal = Graphics.HCENTER;
        } else {
            horizontal = Graphics.RIGHT;
        }
        if ((vertical & Graphics.TOP) != 0 || vertical == 0) {
            vertical = Graphics.TOP;
        } else if ((vertical & Graphics.VCENTER) != 0) {
            vertical = Graphics.TOP;
            // Worked number: with a font 14 px high, y moves up 7, so the line is centered on the
            // given y.
            y -= font.getHeight() >> 1;
        } else if ((vertical & Graphics.BOTTOM) != 0) {
            vertical = Graphics.BOTTOM;
        } else {
            vertical = Graphics.BASELINE;
        }
        Font oldFont = g.getFont();
        int oldColor = g.getColor();
        g.setFont(font);
        if (textColor >= 0) {
            g.setColor(textColor);
        }
        g.drawChars(chars, off, len, x, y, horizontal | vertical);
        // Font and color are put back, so drawing after this call does not take on this font's own
        // color.
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        char[] chars = s.toCharArray();
        drawChars(g, chars, 0, chars.length, x, y, anchor);
    }

    /** System fonts come in no groups. */
    public static void resetGroups() {
    }

    /** System fonts need no files. */
    public static void registerGroup(int[] fontSpecs, String prefix) {
    }

    /** [0] screen id, [1] flags word, [5] title id, [6] help id. Game writes into it. */
    public int[] getHeader() {
        return header;
    }

    /** The screen type: the low 11 bits of the flags word (1 list ... 1024 text). */
    public int getType() {
        // Worked flags: 0x20400 is type 1024 (text) with flag 0x20000 (header lines) set.
        return header[1] & 0x7FF;
    }

    public int getFlags() {
        return header[1];
    }

    public int getId() {
        return header[0];
    }

    public void setScreenId(int id) {
        header[0] = id;
    }

    public void setTitleId(int id) {
        header[5] = id;
    }

    public void setHelpId(int id) {
        header[6] = id;
    }

    /** Back to the state of a new layout: no selection, scroll, blink or timeout. Header words stay. */
    public void reset() {
        selection = 0;
        delay = -1;
        timeout = -1;
    }

    /** Drops the content: rows, header lines and description. Header words stay. */
    public void clear() {
        rows = null;
        actions = null;
        ids = null;
        lines = null;
        description = null;
        selection = 0;
    }

    /** Header lines (drawn by Game when flag 0x20000 is set). */
    public void setLines(char[][] headerLines) {
        lines = headerLines;
    }

    public char[][] getLines() {
        return lines;
    }

    /** Nothing shows a caption. */
    public void setCaption(Object caption) {
    }

    /** Nothing shows a footer. */
    public void finish(Object footer) {
    }

    /** Left soft key: its label and the action handleCommand returns for it. */
    public void setLeftSoftKey(char[] label, int action) {
        leftLabel = label;
        leftAction = action;
    }

    /** Right soft key: its label and the action handleCommand returns for it. */
    public void setRightSoftKey(char[] label, int action) {
        rightLabel = label;
        rightAction = action;
    }

    /** Left soft-key label. */
    public char[] getLeftSoftKey() {
        return leftLabel;
    }

    /** Right soft-key label. */
    public char[] getRightSoftKey() {
        return rightLabel;
    }

    /**
     * The action stored with this soft-key label, matched by array identity: -3 none, -2 select,
     * -1 pass the label on, n >= 0 a screen id. An unknown or null label gives -3.
     */
    public int handleCommand(char[] label) {
        if (label == null) {
            return -3;
        }
        // When both soft keys share one array, the left action is the one returned.
        if (label == leftLabel) {
            return leftAction;
        }
        if (label == rightLabel) {
            return rightAction;
        }
        return -3;
    }

    /** Makes room for n rows. */
    public void setRowCount(int n) {
        rows = new char[n][][];
        actions = new int[n];
        ids = new int[n];
        for (int i = 0; i < n; i++) {
            // Until setRow and setRowAction fill them, rows are empty, have no action (-3) and
            // take their position as id.
            rows[i] = new char[0][];
            actions[i] = -3;
            ids[i] = i;
        }
        // Keeps an earlier selection inside the new count; with 0 rows the selection is left as it
        // was.
        clampSelection();
    }

    /** Row i: its wrapped lines and its id. */
    public void setRow(int i, char[][] rowLines, int id) {
        rows[i] = rowLines != null ? rowLines : new char[0][];
        ids[i] = id;
    }

    /** Row i's action: -3 none, -1 pass it on, else a screen. */
    public void setRowAction(int i, int action) {
        actions[i] = action;
    }

    /** Replaces the rows with one single-line row per item (ids 0, 1, ..., action -1); null removes them. */
    public void setItems(char[][] items) {
        if (items == null) {
            rows = null;
            actions = null;
            ids = null;
            selection = 0;
            return;
        }
        setRowCount(items.length);
        for (int i = 0; i < items.length; i++) {
            // Each item becomes one line as given, not wrapped.
            rows[i] = new char[][] { items[i] };
            actions[i] = -1;
        }
    }

    /** The rows' lines, row by row (page 0 is the text of a one-row dialog or page); null with no rows. */
    public char[][][] getPages() {
        return rows;
    }

    public int getItemCount() {
        return rows != null ? rows.length : 0;
    }

    /** The lines of all rows. */
    public int getTotalRows() {
        int n = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Rows of 2, 1 and 3 lines give 6.
            n += rows[i].length;
        }
        return n;
    }

    public int[] getItemActions() {
        return actions != null ? actions : new int[0];
    }

    public void setSelection(int index) {
        selection = index;
        clampSelection();
    }

    /** Position of the selected row. */
    public int getSelection() {
        return selection;
    }

    /** Id of the selected row, or -1 with no rows. */
    public int getSelectedId() {
        // With no rows clampSelection leaves selection unchanged, so it may be out of range here.
        if (ids == null || selection < 0 || selection >= ids.length) {
            return -1;
        }
        return ids[selection];
    }

    /** Moves to the next row, wrapping from the last to the first. */
    public void selectNext() {
        int n = getItemCount();
        if (n > 0) {
            selection = (selection + 1) % n;
        }
    }

    /** Moves to the previous row, wrapping from the first to the last. */
    public void selectPrevious() {
        int n = getItemCount();
        if (n > 0) {
            // Adding n keeps the operand non-negative, since Java's % keeps the dividend's sign:
            // selection 0 of 5 gives 4.
            selection = (selection - 1 + n) % n;
        }
    }

    private void clampSelection() {
        int n = getItemCount();
        if (n > 0) {
            if (selection >= n) {
                selection = n - 1;
            }
            if (selection < 0) {
                selection = 0;
            }
        }
    }

    /** Description lines, drawn above the rows. */
    public void setDescription(char[][] descriptionLines) {
        description = descriptionLines;
    }

    public char[][] getDescription() {
        return description;
    }

    /** Game scrolls the rows itself. */
    public void setTopRow(int row) {
    }

    /** Game scrolls the rows itself. */
    public void setScroll(int rowsShown) {
    }

    /** The row the list keeps near its middle when it scrolls: the selected row. */
    public int getOffset() {
        return selection;
    }

    /** Blink interval in ms (-1 = none). */
    public void setDelay(int ms) {
        delay = ms;
    }

    public int getBlinkInterval() {
        return delay;
    }

    /** Time in ms after which the screen moves on (-1 = none). */
    public void setTimeout(int ms) {
        timeout = ms;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Loads the entries of a group in the chosen language (the first when none is chosen) from the
     * text file, replacing that group, and the names of the languages. A missing file leaves them
     * as they were.
     */
    public static void load(int group, String path) {
        // The path is kept even when the file is missing or group is negative, so loadMessage
        // later tries the same path.
        textPath = path;
        byte[] data = readBytes(path);
        if (data == null || group < 0) {
            return;
        }
        String content;
        try {
            // If UTF-8 is not supported, the platform's default encoding decodes the bytes.
            content = new String(data, "UTF-8");
        } catch (Exception e) {
            content = new String(data);
        }
        Vector names = new Vector();
        char[][] entries = new char[0][];
        int start = 0;
        while (start < content.length()) {
            int end = content.indexOf('\n', start);
            if (end < 0) {
                end = content.length();
            }
            String line = content.substring(start, end);
            start = end + 1;
            // Only the first '=' splits, so a text may itself hold '='.
            int equals = line.indexOf('=');
            if (equals < 0) {
                names.addElement(line);
            } else if (names.size() - 1 == Math.max(language, 0)) {
                int id = Integer.parseInt(line.substring(0, equals));
                // Worked id: 65539 is 0x10003, group 1, index 3.
                int index = id & 0xFFFF;
                if ((id >>> 16) == group) {
                    // The array grows to exactly index + 1; skipped indexes stay null, which
                    // getText returns as no text.
                    if (index >= entries.length) {
                        char[][] grown = new char[index + 1][];
                        System.arraycopy(entries, 0, grown, 0, entries.length);
                        entries = grown;
                    }
                    entries[index] = line.substring(equals + 1).toCharArray();
                }
            }
        }
        // The names are replaced, not added to, on every load that finds the file.
        languageNames = names;
        if (group >= texts.length) {
            char[][][] grown = new char[group + 1][][];
            System.arraycopy(texts, 0, grown, 0, texts.length);
            texts = grown;
        }
        texts[group] = entries;
    }

    /**
     * Text id = (group << 16) | index; null if its group is not loaded or has no such entry.
     * The array is shared: callers must not change it.
     */
    public static char[] getText(int id) {
        int group = id >>> 16;
        int index = id & 0xFFFF;
        // The unsigned shift keeps group at 0 or more even for a negative id: -1 gives group
        // 65535, past the array, so null.
        if (group >= texts.length || texts[group] == null || index >= texts[group].length) {
            return null;
        }
        return texts[group][index];
    }

    /** Chooses the group that freePage frees. */
    public static void selectPage(int group) {
        selectedPage = group;
    }

    /** Frees the texts of the group chosen by selectPage (nothing if none was chosen). */
    public static void freePage() {
        // selectedPage is left as it is, so a later freePage frees the same group again, even
        // after a reload.
        if (selectedPage >= 0 && selectedPage < texts.length) {
            texts[selectedPage] = null;
        }
    }

    /**
     * Soft-key label n (the group-0 text LABEL_BASE + n), as a new array on every call: labels are
     * told apart by identity, so two labels with the same text stay distinct.
     */
    public static char[] loadChars(int n) {
        // Worked label: n = 2 reads id 142, group 0, index 142.
        char[] text = getText(LABEL_BASE + n);
        if (text == null) {
            // A missing label is a new empty array, still distinct from every other label.
            return new char[0];
        }
        char[] copy = new char[text.length];
        System.arraycopy(text, 0, copy, 0, text.length);
        return copy;
    }

    /**
     * Replaces each argument marker {n} with args[n]. A marker whose argument is missing is
     * removed. A text without markers is returned as it is.
     */
    public static char[] format(char[] text, char[][] args) {
        if (text == null) {
            return null;
        }
        StringBuffer result = null;
        int copied = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] != '{') {
                continue;
            }
            int j = i + 1;
            int n = 0;
            // Markers may have several digits: "{12}" reads args[12].
            while (j < text.length && text[j] >= '0' && text[j] <= '9') {
                n = n * 10 + (text[j] - '0');
                j++;
            }
            // A '{' with no digits or no closing '}' stays as text: "{}", "{a}" and a trailing
            // "{3" are copied unchanged.
            if (j == i + 1 || j >= text.length || text[j] != '}') {
                continue;
            }
            // The buffer is made at the first marker only, so a text without markers comes back as
            // the same shared array.
            if (result == null) {
                result = new StringBuffer(text.length + 16);
            }
            result.append(text, copied, i - copied);
            if (args != null && n < args.length && args[n] != null) {
                result.append(args[n]);
            }
            copied = j + 1;
            // With i at the '}', the loop's i++ resumes right after the marker.
            i = j;
        }
        if (result == null) {
            return text;
        }
        result.append(text, copied, text.length - copied);
        char[] out = new char[result.length()];
        result.getChars(0, out.length, out, 0);
        return out;
    }

    /**
     * Splits text into lines: at each line break, and wherever a line would be wider than width
     * in the given font (at the last space that fits, or inside a word that does not fit alone).
     * A break at the very end does not start another line; an empty text is one empty line.
     */
    public static char[][] wrap(ResourceLoader font, char[] text, int width) {
        if (text == null) {
            return new char[0][];
        }
        Vector out = new Vector();
        int start = 0;
        int n = text.length;
        while (start <= n) {
            // A final line break ends the text: "ab\n" is one line, "a\n\nb" three lines with an
            // empty middle one. An empty text skips this test and gives one empty line.
            if (start == n && n > 0 && text[n - 1] == '\n') {
                break;
            }
            int end = start;
            while (end < n && text[end] != '\n') {
                end++;
            }
            wrapSegment(font, text, start, end, width, out);
            // When end is n, start passes n and the loop ends.
            start = end + 1;
        }
        char[][] result = new char[out.size()][];
        out.copyInto(result);
        return result;
    }

    private static void wrapSegment(ResourceLoader font, char[] text, int start, int end, int width, Vector out) {
        if (start == end) {
            out.addElement(new char[0]);
            return;
        }
        while (start < end) {
            // With no font or a width of 0 or less, the segment is never split.
            if (font == null || font.font == null || width <= 0
                    || font.charsWidth(text, start, end - start) <= width) {
                out.addElement(copy(text, start, end));
                return;
            }
            // [start, fit) is the longest run that fits; text[fit] does not.
            int fit = start;
            while (fit < end && font.charsWidth(text, start, fit + 1 - start) <= width) {
                fit++;
            }
            int space = -1;
            // The search starts at fit itself: a space at the first character that does not fit
            // breaks the line exactly at the width. A space at start is not a break point, so no
            // line made here is empty.
            for (int k = fit; k > start; k--) {
                if (text[k] == ' ') {
                    space = k;
                    break;
                }
            }
            if (space > start) {
                out.addElement(copy(text, start, space));
                // The space at the break is dropped; the next line starts after it.
                start = space + 1;
            } else {
                if (fit == start) {
                    // When not even one character fits, one is still taken, so every pass moves
                    // start on and the loop ends.
                    fit = start + 1;
                }
                out.addElement(copy(text, start, fit));
                start = fit;
            }
        }
    }

    private static char[] copy(char[] text, int from, int to) {
        char[] line = new char[to - from];
        System.arraycopy(text, from, line, 0, line.length);
        return line;
    }

    /** The language index (-1 = none chosen). */
    public static int currentLanguage() {
        return language;
    }

    /** Number of languages in the text file. */
    public static int getLanguageCount() {
        return languageNames.size();
    }

    /** Name of language i. */
    public static char[] getLanguageName(int i) {
        return ((String) languageNames.elementAt(i)).toCharArray();
    }

    /** Award marker: 0 won, 1 not won. */
    public static char[] getMarker(int i) {
        return MARKERS[i].toCharArray();
    }

    /** Makes sure the text group of message id is loaded. */
    public static void loadMessage(int id) {
        // A negative id means no message, so nothing is loaded.
        if (id < 0) {
            return;
        }
        // A group that is not loaded makes load read and decode the whole file again.
        int group = id >>> 16;
        if (group >= texts.length || texts[group] == null) {
            load(group, textPath);
        }
    }

    /** Message id (a text), or null if there is none. */
    public static char[] getMessage(int id) {
        if (id < 0) {
            return null;
        }
        return getText(id);
    }

    /** The whole resource, or null if it is missing or cannot be read. */
    public static byte[] readBytes(String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /** A stream over the resource, or null if it is missing. */
    public static DataInputStream open(String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        return new DataInputStream(in);
    }

    /**
     * Replays, on the calling thread and in arrival order, the queued calls (Game's queue: those of
     * the online service's thread, on the game thread). A call that throws leaves the later ones
     * queued for the next update.
     */
    public void update(GameListener target) {
        while (true) {
            Object[] call;
            // The call is taken out under the lock and delivered outside it, so the service thread
            // can post while a listener runs, and calls a listener posts are replayed in this same
            // loop. A call that throws is already removed and is not retried.
            synchronized (this) {
                if (calls == null || calls.isEmpty()) {
                    return;
                }
                call = (Object[]) calls.elementAt(0);
                calls.removeElementAt(0);
            }
            deliver(target, call);
        }
    }

    private static void deliver(GameListener target, Object[] c) {
        // An unknown kind is dropped without a call.
        switch (((Integer) c[0]).intValue()) {
            case ON_SELECT:
                target.onSelect(num(c[1]), num(c[2]));
                break;
            case SET_TEXT:
                target.setText(num(c[1]), (String) c[2]);
                break;
            case SET_NAME_TEXT:
                target.setNameText((String) c[1]);
                break;
            case SET_STATUS_TEXT:
                target.setStatusText(num(c[1]), (String) c[2], num(c[3]));
                break;
            case OPEN_DIALOG:
                target.openDialog(num(c[1]), (String) c[2], (String) c[3]);
                break;
            case OPEN_EXIT:
                target.openExit(num(c[1]), num(c[2]));
                break;
            case OPEN_OPTIONS:
                target.openOptions(num(c[1]));
                break;
            case SWITCH_TO:
                target.switchTo(num(c[1]), (Level) c[2], (String) c[3], num(c[4]));
                break;
            case OPEN_RESULTS:
                target.openResults(num(c[1]));
                break;
            case SHOW_CHOICES:
                target.showChoices(num(c[1]), (String[]) c[2]);
                break;
            case OPEN_RECORDS:
                target.openRecords(num(c[1]));
                break;
            case ON_SCORE_RESULT:
                target.onScoreResult(num(c[1]), num(c[2]), (String) c[3]);
                break;
            case OPEN_HELP:
                target.openHelp(num(c[1]));
                break;
            case CLEAR_POINTER:
                target.clearPointer(num(c[1]), num(c[2]), (String) c[3]);
                break;
            default:
                break;
        }
    }

    private static int num(Object o) {
        return ((Integer) o).intValue();
    }

    /**
     * Shares this object's monitor with the block in update, so the Vector is never read and grown
     * at once.
     */
    private synchronized void post(Object[] call) {
        // Loaders built by the other constructors have no queue yet; the first post makes one.
        if (calls == null) {
            calls = new Vector();
        }
        calls.addElement(call);
    }

    public void onSelect(int requestId, int value) {
        post(new Object[] { new Integer(ON_SELECT), new Integer(requestId), new Integer(value) });
    }

    public void setText(int id, String name) {
        post(new Object[] { new Integer(SET_TEXT), new Integer(id), name });
    }

    public void setNameText(String name) {
        post(new Object[] { new Integer(SET_NAME_TEXT), name });
    }

    public void setStatusText(int requestId, String text, int value) {
        post(new Object[] { new Integer(SET_STATUS_TEXT), new Integer(requestId), text, new Integer(value) });
    }

    public void openDialog(int requestId, String name, String message) {
        post(new Object[] { new Integer(OPEN_DIALOG), new Integer(requestId), name, message });
    }

    public void openExit(int requestId, int rank) {
        post(new Object[] { new Integer(OPEN_EXIT), new Integer(requestId), new Integer(rank) });
    }

    public void openOptions(int requestId) {
        post(new Object[] { new Integer(OPEN_OPTIONS), new Integer(requestId) });
    }

    public void switchTo(int requestId, Level table, String text, int value) {
        post(new Object[] { new Integer(SWITCH_TO), new Integer(requestId), table, text, new Integer(value) });
    }

    public void openResults(int requestId) {
        post(new Object[] { new Integer(OPEN_RESULTS), new Integer(requestId) });
    }

    public void showChoices(int id, String[] choices) {
        post(new Object[] { new Integer(SHOW_CHOICES), new Integer(id), choices });
    }

    public void openRecords(int requestId) {
        post(new Object[] { new Integer(OPEN_RECORDS), new Integer(requestId) });
    }

    public void onScoreResult(int requestId, int count, String message) {
        post(new Object[] { new Integer(ON_SCORE_RESULT), new Integer(requestId), new Integer(count), message });
    }

    public void openHelp(int requestId) {
        post(new Object[] { new Integer(OPEN_HELP), new Integer(requestId) });
    }

    public void clearPointer(int requestId, int count, String text) {
        post(new Object[] { new Integer(CLEAR_POINTER), new Integer(requestId), new Integer(count), text });
    }
}
