package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable {
    private volatile int sequence;
    public volatile boolean running;
    public static int[] rowBuffer;
    public static int[] columnBuffer;
    private boolean initialized;
    private long lastTime;
    private int selectedIndex;
    private short[] spriteData;
    private Player[] players;
    private byte[] renderLock;
    private boolean suspended;
    private long frameTime;
    private int flags;
    private int[] slotValues;
    private int[][] cellPositions;
    private boolean dirty;
    private int[] gridSizes;
    private int[][] counterTable;
    private int[] counters;
    private Level backgroundSprite;
    private ResourceLoader titleFont;
    private Level[] activeSprites;
    private char[][] labels;
    private boolean contentReady;
    private Level cursorSprite;
    private Object playerLock;
    private boolean refreshPending;
    private int frameIndex;
    private Vector animations;
    private int coinCount;
    private int rowIndex;
    private int columnIndex;
    private char[][] infoLines;
    private int pageIndex;
    private char[][][] textPages;
    private int[] positions;
    private int[] columns;
    private int saveCounter;
    private int tick;
    private int keyState;
    private int previousPhase;
    private boolean[][] visibility;
    private int baseX;
    private boolean[] enabled;
    private int baseY;
    private int scrollOffset;
    private int dirtyMask;
    private int contentHeight;
    private int repeatCount;
    private int hintTimer;
    private int activeSlot;
    private int markedIndex;
    private int comboCount;
    private int[] stateStack;
    private Game game;
    private int stateDepth;
    private ResourceLoader font;
    private ResourceLoader aboutMenu;
    private int defaultRow;
    public ResourceLoader textFont;
    public char[] titleText;
    public int bannerWidth;
    public int energy;
    public int lastHighlight;
    public int highlightOffset;
    public int targetScreen;
    public int subState;
    public char[] hintChars;
    public char[] fontChars;
    public char[] resultChars;
    public Level bossSprite;
    public char[][] dialogLines;
    public int currentLevel;
    public int gridRows;
    public int anchor;
    public boolean finished;
    public Level activeItem;
    public boolean confirmed;
    public boolean exiting;
    public int bottomRowY;
    public int[] doorPositions;
    public int scoreIndex;
    public boolean hasSave;
    public boolean audioEnabled;
    public int mode;
    public Viewport viewport;
    public Level levelRoot;
    public char[] activeHint;
    public char[] activeDesc;
    public int helpPage;
    public long deadline;
    public int screenWidth;
    public int screenHeight;
    public int pointerX;
    public int pointerY;
    public int lineHeight;
    public int menuTop;
    public int menuBottom;

    /**
     * state is the action that was on top of the stack before; action is the one just placed
     * there. Several cases fall through into the next on purpose.
     */
    private void enterState(int state, int action) {
        switch (action) {
            case 1:
                enqueueEvent(14);
                enqueueEvent(10);
                enqueueEvent(5);
                enqueueEvent(3);
                enqueueEvent(1);
                enqueueEvent(12);
                enqueueEvent(11);
                enqueueEvent(0);
                enqueueEvent(13);
                enqueueEvent(7);
                enqueueEvent(2);
                enqueueEvent(4);
                enqueueEvent(6);
                enqueueEvent(15);
                enqueueEvent(17);
                break;
            case 5:
                setState(0);
                // continues into the shared reset below
            case 2:
            case 3:
            case 4:
                // The page is switched only when leaving states 9–13 or 18. It is selected before
                // resetMenu so the reset works on page 2.
                if ((state == 9) || (state == 10) || (state == 11) || (state == 12) || (state == 13) || (state == 18)) {
                    ResourceLoader.selectPage(2);
                    resetMenu();
                }
                this.activeHint = null;
                this.activeDesc = null;
                enqueueEvent(6);
                enqueueEvent(17);
                // The state is set before changing to screen 34.
                setState(1);
                this.aboutMenu = null;
                changeScreen(34);
                break;
            case 6:
                switch (state) {
                    case 7:
                        // The save flag is consumed here, so screen 25 is offered once and later
                        // visits go to screen 6.
                        if (this.hasSave) {
                            this.hasSave = false;
                            changeScreen(25);
                        } else {
                            changeScreen(6);
                        }
                        break;
                    case 1:
                        if ((((hasMultipleChannels()) && (ResourceLoader.currentSelection() == -1)) && (!hasMultipleChannels()))
                                || (!hasMultipleChannels())) {
                            applyMode(0);
                        }
                        if (hasMultipleChannels()) {
                            if (ResourceLoader.currentSelection() != -1) {
                                changeScreen(1);
                            } else {
                                changeScreen(0);
                            }
                        } else {
                            changeScreen(1);
                        }
                        break;
                    case 3:
                        setCursor(0, 0);
                        changeScreen(29);
                        break;
                    case 4:
                        setCursor(0, 0);
                        changeScreen(30);
                        break;
                    case 14:
                        setCursor(0, 0);
                        changeScreen(7);
                        break;
                    case 2:
                        setCursor(0, 0);
                        changeScreen(6);
                        break;
                    case 8:
                        changeScreen(6);
                        break;
                    case 15:
                        changeScreen(1);
                        break;
                    case 16:
                        changeScreen(this.defaultRow);
                }
                break;
            case 7:
                // The cursor is reset only when coming from state 3 or 4.
                if ((state == 3) || (state == 4)) {
                    setCursor(0, 0);
                }
                this.activeDesc = this.hintChars;
                this.lastHighlight = this.coinCount;
                this.highlightOffset = 0;
                this.selectedIndex = this.game.currentLevel;
                this.activeHint = this.titleText;
                refreshView();
                break;
            case 8:
                setCursor(0, 0);
                changeScreen(14);
                break;
            case 9:
                // Action 9 does nothing unless the previous state is 10–13 or 18.
                if ((state != 10) && (state != 11) && (state != 12) && (state != 13) && (state != 18)) {
                    break;
                }
                // Sounds are reset for every qualifying state except 13 and 18.
                if ((state != 13) && (state != 18)) {
                    resetSounds();
                }
                // confirmed is false only when coming from 11 or 12.
                if ((state == 11) || (state == 12)) {
                    this.confirmed = false;
                } else {
                    this.confirmed = true;
                }
                changeScreen(53);
                break;
            case 10:
                if (state == 18) {
                    setState(1);
                    setStat(1, -1);
                    setCursor(1, 0);
                    if (this.levelRoot.level.isActive()) {
                        Level.resetTimer(3);
                        setCellState(1);
                    }
                    if (hasSelection()) {
                        // Both masks are cleared first, so only bits 0 and 1 are set after the two
                        // setDirty calls below.
                        this.dirtyMask = 0;
                        this.keyState = 0;
                        int arm1 = this.bossSprite.state;
                        int arm2 = arm1 + this.bossSprite.extent;
                        // Arms run from bossSprite.state to state + extent, so state 20 and extent
                        // 100 give 20 and 120. armY sits 5 pixels plus the frame height above the
                        // viewport bottom.
                        int armY = this.viewport.bottom() - 5 - this.activeItem.frameWidth(16);
                        setBounds(0, arm1, armY - this.activeItem.offsetY[0]);
                        setBounds(1, arm2 - this.activeItem.frameHeight(17) - this.activeItem.offsetX[6],
                                armY - this.activeItem.offsetY[0]);
                        // Shift binds looser than minus, so this is (armY - flags) >> 2. With armY
                        // 200 and flags 120, that gives 80 >> 2 = 20, so lowerY is 180.
                        int lowerY = armY - (armY - this.bossSprite.flags >> 2);
                        setBounds(2, arm2 - this.activeItem.frameHeight(18) - this.activeItem.offsetX[7],
                                lowerY - (this.activeItem.frameWidth(18) >> 1) - this.activeItem.offsetY[7]);
                        setBounds(3, arm1 - this.activeItem.offsetX[8],
                                lowerY - (this.activeItem.frameWidth(19) >> 1) - this.activeItem.offsetY[8]);
                        setDirty(0);
                        setDirty(1);
                    }
                    startStage(2);
                    refreshLayout();
                } else if (state == 9) {
                    setState(1);
                    setStat(1, -1);
                    setCursor(1, 0);
                    // Timers 0–12 are stopped. Timer 3 keeps running only when mode is 7 and the
                    // level is active.
                    for (int i = 0; i < 13; ++i) {
                        if ((i != 3) || (this.mode != 7) || (!this.levelRoot.level.isActive())) {
                            Level.stopTimer(i);
                        }
                    }
                    this.activeHint = null;
                    this.activeDesc = this.fontChars;
                    this.activeHint = null;
                    this.activeDesc = this.fontChars;
                }
                break;
            case 11:
                setState(1);
                changeScreen(27);
                break;
            case 12:
                changeScreen(28);
                break;
            case 13:
                int lastPhase;
                if (this.backgroundSprite != null) {
                    lastPhase = this.cursorSprite.phase;
                } else {
                    lastPhase = -1;
                }
                // previousPhase is -1 when there is no background sprite.
                this.previousPhase = lastPhase;
                this.cursorSprite = this.levelRoot.loadLevel(this.currentLevel);
                // The level number shown is one-based: a cursor of 0 formats as "1".
                char[][] args = new char[][]
                {
                    (new StringBuffer()).append("").append(this.levelRoot.cursor + 1).toString().toCharArray(),};
                // Text entries from index 135 are chosen by the loaded sprite's cursor.
                this.dialogLines = wrapText(this.textFont, ResourceLoader.getText(135 + this.cursorSprite.cursor), textWidth(), args);

                if ((state != 9) && (state != 9)) {
                    resetMenu();
                    clearDialog();
                    // Coming from 6 or 7, page 1 is selected and the menu is reset a second time
                    // under that page.
                    if ((state == 6) || (state == 7)) {
                        ResourceLoader.selectPage(1);
                        resetMenu();
                    }
                    enqueueEvent(8);
                    enqueueEvent(17);
                }
                setState(0);
                // continues into case 18
            case 18:
                this.activeHint = null;
                this.activeDesc = null;
                changeScreen(35);
                break;
            case 14:
            case 15:
                enqueueEvent(0);
                enqueueEvent(13);
                enqueueEvent(6);
                enqueueEvent(17);
                setState(0);
                changeScreen(34);
                break;
            case 16:
                changeScreen(2);
                break;
            case 17:
                setState(1);
                // The score is recorded on both paths. Returning here leaves the screen unchanged
                // instead of moving to 57.
                if ((!hasUpgrades()) || (this.exiting)) {
                    recordScore(this.resultChars, buildText(true));
                    return;
                }
                recordScore(this.resultChars, buildText(true));
                changeScreen(57);
                break;
        }
    }

    /**
     * False for modes 3 to 8 and true for every other value, including negatives.
     */
    public final boolean isMenuState() {
        return this.mode != 5 && this.mode != 3 && this.mode != 4
                && this.mode != 6 && this.mode != 7 && this.mode != 8;
    }

    public final boolean isHelpPageSet(int mask) {
        // The test is "> 0", so a result holding only bit 31 is negative and reports false.
        return (this.helpPage & mask) > 0;
    }

    public final boolean isFlagSet(int flag) {
        // Java masks the shift count to five bits, so flag 32 tests the same bit as flag 0. Keep
        // flags within 0–31.
        return (this.flags & (1 << flag)) != 0;
    }

    /**
     * The arguments are ignored; the pointer always goes to (-1, -1).
     */
    public final void clearPointer(int code, int value, String text) {
        setPointer(-1, -1);
    }

    /**
     * Arguments come as (col, row), but the array is indexed [row][col].
     */
    public final void setVisible(int col, int row, boolean visible) {
        this.visibility[row][col] = visible;
    }

    /**
     * y goes in slot 0 and x in slot 1, the reverse of setBounds.
     */
    public final void setPair(int index, int y, int x) {
        this.cellPositions[index][0] = y;
        this.cellPositions[index][1] = x;
    }

    public final void setBounds(int index, int x, int y) {
        this.counterTable[index][0] = x;
        this.counterTable[index][1] = y;
    }

    /**
     * The depth stays the same; only the top entry is swapped, and the old top is passed on as the
     * previous state.
     */
    public final void replaceState(int action) {
        int previous = this.stateStack[this.stateDepth];
        this.stateStack[this.stateDepth] = action;
        enterState(previous, action);
    }

    /**
     * The depth grows before the write, so stateStack must have room for it; going past its length
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void pushState(int action) {
        int previous = this.stateStack[this.stateDepth];
        this.stateDepth++;
        this.stateStack[this.stateDepth] = action;
        enterState(previous, action);
    }

    public final void showInfo(int index) {
        ResourceLoader font = this.font;
        // Indices above 7 share the last entry, 131; negative indices are not clamped.
        this.infoLines = wrapText(font, ResourceLoader.getText(124 + Math.min(index, 7)), this.bossSprite.extent, null);
        int rowHeight = font.lineHeight() + 2;
        // This parses as (rowHeight * lines - 2) >> 1. With lineHeight 10, rowHeight is 12, and 3
        // lines give (36 - 2) >> 1 = 17, plus baseY.
        int i = (rowHeight * this.infoLines.length - 2 >> 1) + this.baseY;
        this.contentHeight = i;
        Level.resetTimer(7);
    }

    public final void setPointer(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }

    public final void sizeChanged(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
    }

    public final void setStat(int index, int value) {
        controlPlayer(8, index, value);
    }

    /**
     * Each slot owns 7 shorts starting at activeSlot * 7. Offsets 1, 2 and 4 get the start, the
     * length and the end: i1 10 and i2 25 store 10, 15, 25. The values are truncated to 16 bits.
     */
    public final void setSprite(int i1, int i2) {
        int i = this.activeSlot * 7;
        this.spriteData[i + 1] = (short) i1;
        i1 = i2 - i1;
        this.spriteData[i + 2] = (short) i1;
        this.spriteData[i + 4] = (short) i2;
    }

    public final void setEnabled(int index, boolean value) {
        this.enabled[index] = value;
    }

    public final void resetCounter(int index) {
        this.counters[index] = 0;
    }

    // The constructors form one delegation chain; each step initialises part of the state.
    public Game(boolean flag1) {
        this(false, false, false);
    }

    public final void setScores(int[] scores) {
        this.doorPositions = scores;
        this.saveCounter = 0;
        this.scoreIndex = 0;
    }

    /**
     * running is cleared before the players are released and the sounds reset.
     */
    public final void stop(boolean flag) {
        this.running = false;
        releasePlayers();
        resetSounds();
    }

    public final char[][] wrapDialog(char[] text, char[][] args) {
        return wrapText(this.textFont, text, textWidth(), args);
    }

    public final void maxStat(int index, int value) {
        // Keeps the larger of the stored value and the new one; it never lowers it.
        this.columns[index] = Math.max(this.columns[index], value);
    }

    public final void addToStat(int index, int amount) {
        this.columns[index] += amount;
    }

    public final void incrementCounter(int index) {
        counters[index]++;
    }

    public final void clearFlag(int flag) {
        this.flags &= ~(1 << flag);
    }

    /**
     * Each call sets the same bit in both masks and zeroes that slot's grid size.
     */
    public final void setDirty(int flag) {
        this.dirtyMask |= 1 << flag;
        this.keyState |= 1 << flag;
        this.gridSizes[flag] = 0;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        // This runs before the 25-argument body, so refreshLayout there already sees the real
        // screen size.
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
        this(false, false, false, false, false, false, false, false, false, false);
        helpPage = 0;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public final void setState(int state) {
        updateState(state, true);
    }

    private Player getPlayer(int index) {
        return this.players[index];
    }

    public final int getStatValue(int index) {
        return this.columns[index];
    }

    public final int getCounter(int index) {
        return this.counters[index];
    }

    public final boolean isEnabled(int index) {
        return this.enabled[index];
    }

    public final int textBlockHeight(int lines) {
        // 4 lines at a line height of 12 give 45; 0 lines give -3.
        return lines * this.lineHeight - 3;
    }

    public final boolean isVisible(int col, int row) {
        return this.visibility[row][col];
    }

    public final int textWidth() {
        // A banner margin is taken off each side: a 240-wide screen with a 16 banner leaves 208.
        return this.screenWidth - (this.bannerWidth << 1);
    }

    public static void loadTexts(int index) {
        ResourceLoader.load(index, "/text_.utf8");
    }

    private void resetAndPush(int state) {
        clearHighlight();
        replaceState(state);
    }

    public final ResourceLoader getTextFont() {
        return this.textFont;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
            boolean flag21, boolean flag22) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
            boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
            boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false);
        this.markedIndex = -1;
        this.hintTimer = 0;
        this.animations = new Vector();
        this.labels = new char[3][];
        // Screen size is set by now, but activeSprites is not allocated until the 5-argument body,
        // and audioEnabled is not set until the 3-argument body. Both of those run after this one.
        refreshLayout();
        addMessage("#7377");
        addMessage("#3767");
        addMessage("#2006");
        // running becomes true here, before the rest of the chain finishes.
        this.running = true;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
        renderLock = new byte[0];
        deadline = -1;
        sequence = 0;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2) {
        // Construction enters here and runs down the chain
        // 2→1→3→6→4→5→23→26→22→17→15→19→14→18→13→25→21→24→8→9→7→10→20→11→12→16. The bodies then
        // run in reverse, from the 16-argument one back up to this one, so any step that reads a
        // field must sit in a body that runs after the body that sets it.
        this(false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16) {
        super(false);
        // Full-screen mode is set first in running order, so the getWidth and getHeight read in
        // the 11-argument body return the full-screen size.
        setFullScreenMode(true);
    }

    /**
     * The arguments are substituted before wrapping, so the width limit applies to the final text.
     * showInfo passes null args.
     */
    public static char[][] wrapText(ResourceLoader font2, char[] text, int width, char[][] temp) {
        return ResourceLoader.wrap(font2, ResourceLoader.format(text, temp), width);
    }

    public final void addMessage(String msg) {
        animations.addElement(msg);
        // hintTimer only grows here; it tracks the longest message added so far.
        hintTimer = Math.max(msg.length(), hintTimer);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
            boolean flag21, boolean flag22, boolean flag23) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
        activeSprites = new Level[40];
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3) {
        this(false, false, false, false, false, false);
        audioEnabled = true;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
            boolean flag21, boolean flag22, boolean flag23, boolean flag24) {
        this(false, false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false);
        playerLock = null;
    }

    public final void drawWithFont(Graphics graphics, ResourceLoader source, int i1, int i2, int i3, int i4, int i5, int i6) {
        source.draw(graphics, i1, i2, i3, i4, i5, i6);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8) {
        this(false, false, false, false, false, false, false, false, false);
    }

    private final void drawFooter(Graphics graphics, ResourceLoader source) {
        graphics.setColor(16777215);
        // The footer sits flush with the bottom. With 3 lines at a height of 12 on a 320-high
        // screen, it starts at 284.
        int top = this.screenHeight - this.lineHeight * source.pages()[0].length;
        int first = firstVisibleLine();
        int last = first + visibleLineCount();
        // The lines are drawn centred on the horizontal middle of the screen.
        drawLines(graphics, source.pages()[0], first, last, this.textFont, this.screenWidth >> 1, top, 3, 17);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
            boolean flag21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
    }
}
