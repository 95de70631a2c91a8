package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable {
    private volatile int pauseState;
    public volatile boolean running;
    public static final int[] selectKeySet;
    public static final int[] leftKeySet;
    public static final int[] rightKeySet;
    public static final int[] prevKeySet;
    public static final int[] nextKeySet;
    public static int[] dirDx;
    public static int[] dirDy;
    public static int visibleRows;
    public static boolean showContinuePrompt = false;
    private boolean endDelayed;
    private long lastFrameTime;
    private int selectedIndex;
    private Object inputLock;
    // Scroll states of the open lists, 7 entries per list: top row, visible rows, highest top row,
    // row height, item count, horizontal flag, stepped flag
    private short[] scrollStates;
    private Player[] players;
    private Level pyramidSprite;
    private Thread gameThread;
    private byte[] pauseLock;
    private boolean progressLoaded;
    private long screenTime;
    private ResourceLoader builtLayout;
    private int menuState;
    private int[] playerIds;
    private Level stageAnimation;
    private byte[] keyStates;
    private int effectMask;
    private int[] effectTimers;
    private int[][] buttonPositions;
    private boolean effectsHidden;
    private int[] tutorialIconTimers;
    private int[][] tutorialIconPositions;
    private int[] counters;
    public Level tileMap;
    private ResourceLoader marker;
    private boolean blinking;
    private Level[] contacts;
    private char[][] debugText;
    private boolean hasCatalog;
    private long blinkTime;
    private byte[] keyCopy;
    private boolean[] pausedTracks;
    private Level levelInfo;
    private int stageIndex;
    private char[][] timerText;
    private int pyramidX;
    private Vector pendingRows;
    private boolean demoMode;
    private int[] loopCounts;
    private int pyramidFrame;
    private boolean composing;
    private Object soundLock;
    private boolean dataLoaded;
    private StringBuffer textBuilder;
    private int menuTop;
    private int sideArrowY;
    private boolean lowerCase;
    private Vector cheatCodes;
    private int pickerPanelY;
    private int rightArrowX;
    private int levelNumberY;
    private int leftArrowX;
    private int cursorY;
    private int levelNumberLeft;
    private int cursorHalfWidth;
    private int cursorWidth;
    public char[][] infoLines;
    private int levelNumberGap;
    private int[][] popupPositions;
    private char[][][] popupTexts;
    private int cursorX;
    private int[] popupTimers;
    private int countdown;
    private int[] stats;
    private int lastScore;
    private int hudTextY;
    private int keyState;
    private int barTop;
    private boolean timeWarning;
    private int loadedBackground;
    private boolean[][] flagGrid;
    private int goalX;
    private boolean[] enabled;
    private boolean totalShown;
    private int topBarHeight;
    private int[] edgeWarnRows;
    private int scoreX;
    private int timerX;
    private int tutorialIconMask;
    private int savedScore;
    private int buttonY;
    private int runningScore;
    private int infoY;
    private int contactCount;
    private int maxCheatLength;
    private int bannerHeight;
    private int multiTapTimer;
    private int cursorBlinkTimer;
    private int letterIndex;
    private int activeSlot;
    private int pendingCommand;
    private int frameCounter;
    private boolean loadingPaused;
    private int statusY;
    private int[] eventQueue;
    private int titleY;
    private int eventHead;
    private int eventCount;
    private int eventTotal;
    private boolean stageChanged;
    private int[] stateStack;
    private Game parent;
    private int stateTop;
    private String[] cheatStrings;
    private String[] extraCheatStrings;
    private ResourceLoader hudFont;
    private int lastLetterKey;
    private ResourceLoader highlightFont;
    private ResourceLoader popupFont;
    private ResourceLoader dimFont;
    private ResourceLoader logoImage;
    private ResourceLoader splashImage;
    private int resumeScreen;
    public ResourceLoader textFont;
    public char[] okLabel;
    public Level treeLayer;
    public int bottomBarY;
    public int panelX;
    public int textLeft;
    public int menuPanelY;
    public int bottomLeftX;
    public int bottomRightX;
    public int panelY;
    public int cellSize;
    public int bottomY;
    public int marginY;
    public int padding;
    public int detailHeight;
    public int textPadTop;
    public int bottomPadding;
    public int textPadBottom;
    public int highlightBoxHeight;
    public int innerLeft;
    public int innerRight;
    public int rightTreeX;
    public int backgroundEdgeY;
    public int textHeight;
    public int topHeight;
    public int descriptionOffset;
    public int descriptionHeight;
    public char[] backLabel;
    public char[] selectLabel;
    public char[] yesLabel;
    public char[] noLabel;
    public char[] quitLabel;
    public char[] pauseLabel;
    public char[] clearLabel;
    public char[] acceptLabel;
    public char[] exitLabel;
    public char[] cancelLabel;
    public char[] playerName;
    public char[][] savedDescription;
    public char[] pausedText;
    public char[][] statusArgs;
    public char[][] statusLines;
    public Level stoneSprite;
    public Level arrowsSprite;
    public Level menuHighlightSprite;
    public Level stoneBottomSprite;
    public Level menuBackgroundSprite;
    public Level viewport;
    public Scroller greenLine;
    public Actor[] actors;
    public EffectLayer helper;
    public char[][] footerLines;
    public int currentLevel;
    public int unlockedLevel;
    public boolean replaying;
    public int rowStep;
    public int startRow;
    public int scoreLevel;
    public int goalCount;
    public int timeLimit;
    public int scoreBase;
    public boolean hasLostLevel;
    public boolean allUnlocked;
    public Level tutorialSprite;
    public int[] wallX;
    public int[] wallY;
    public boolean canRestart;
    public char[] onlineName;
    public boolean onlineSkipped;
    public Navigator navigator;
    public GameListener listener;
    public int contentTop;
    public int contentHeight;
    public int scrollArrowSpace;
    public int[] scoreValues;
    public char[][] scoreNames;
    public int lastRank;
    public int bestScore;
    public int bestRank;
    public boolean returnToNameEntry;
    public ResourceLoader licensorImage;
    public boolean overlayVisible;
    public char[][] helpLines;
    public int scoreTableIndex;
    public int waitingAction;
    public int gameState;
    public Level random;
    public FontRenderer paddle;
    public ResourceLoader inventoryMenu;
    public Level branches;
    public Level poles;
    public MapLoader camera;
    public Interpolator field;
    public Level levelFlow;
    public Board ball;
    public char[] leftSoftKey;
    public char[] rightSoftKey;
    public ResourceLoader debugFont;
    public int settingFlags;
    public long pauseStart;
    public int screenWidth;
    public int screenHeight;
    public char[] serverText;
    public int statusCode;
    public Level scoreTable;
    public String[] gameSummaryLines;
    public int unsentScore;
    public int unsentLevel;
    public int queuedScore;
    public int community;
    public int lineHeight;
    public int scrollArrowWidth;
    public int scrollArrowHeight;
    public ResourceLoader activeScreen;
    public int currentAction;
    public int maxCodeLength;
    public int maxNameLength;
    public char[][] keyLetters;
    public char[] digitKeys;
    public char[] inputBuffer;
    public char[] codeBuffer;
    public boolean cursorVisible;

    static {
        // The first code in each set is the event number tested by wasKeyPressed: 14 select, 15
        // previous, 16 next, 17 back.
        selectKeySet = new int[]{14, 5};
        leftKeySet = new int[]{17, 4};
        rightKeySet = new int[]{18, 6};
        prevKeySet = new int[]{15, 2};
        nextKeySet = new int[]{16, 8};
        int[] softKeys = {19, 20};
        // Direction index 0 to 3 gives right, down, left and up, with y growing downward.
        dirDx = new int[]{1, 0, -1, 0};
        dirDy = new int[]{0, 1, 0, -1};
    }

    /**
     * bit is a position, not a mask, so bit 3 tests the value 8.
     */
    private boolean hasStateFlag(int bit) {
        if ((keyState & 1 << bit) == 0) {
            return false;
        }
        return true;
    }

    private boolean isTutorialIconShown(int bit) {
        if ((tutorialIconMask & 1 << bit) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Advances the screen and blink clocks by the elapsed milliseconds, applies held or pressed
     * keys to the active menu, then handles the screen timeout and the blink-driven screens.
     */
    public final void updateMenu(int elapsed) {
        long previousTime = this.screenTime;
        this.screenTime += elapsed;
        blinkTime += elapsed;
        // Keys are read only if screenTime was already positive before this tick, so the first
        // update after screenTime is 0 handles no input.
        if (previousTime > 0L) {
            int menuType = activeScreen.getType();
            if (menuType != 1) {
                boolean changed = false;
                if (activeSlot != -1) {
                    // Each option takes 7 shorts, so option 2 starts at index 14.
                    int base = activeSlot * 7;
                    boolean horizontal = scrollStates[base + 5] == 1;
                    short value = scrollStates[base + 0];
                    int max = scrollStates[base + 2];
                    short limit = scrollStates[base + 4];
                    short step = scrollStates[base + 1];
                    boolean stepped = scrollStates[base + 6] == 1;
                    // Horizontal options raise with rightKeySet and lower with leftKeySet; other
                    // options use nextKeySet and prevKeySet.
                    int[] increaseKeys = horizontal ? rightKeySet : nextKeySet;
                    short newValue;
                    // Raise is tested first, so holding raise and lower together raises the value.
                    if (!anyKeyPressed(increaseKeys)) {
                        int[] decreaseKeys = !horizontal ? prevKeySet : leftKeySet;
                        if (anyKeyPressed(decreaseKeys)) {
                            // Lowering stops at 0 and never goes negative.
                            newValue = (short) Math.max(value - 1, 0);
                        } else if (!stepped) {
                            newValue = value;
                        } else if (!anyKeyPressed(selectKeySet) || value >= limit - step) {
                            newValue = value;
                        } else {
                            newValue = (short) Math.min(value + step, limit - 1);
                        }
                    } else if (value >= max) {
                        newValue = value;
                    } else {
                        // Raising stops at max and never wraps.
                        newValue = (short) Math.min(value + 1, max);
                    }
                    scrollStates[base + 0] = newValue;
                    changed = value != newValue;
                }
                // refreshScrolledScreen runs only when the stored value really moved, not on every held
                // key.
                if (changed) {
                    refreshScrolledScreen(activeScreen, this.currentAction);
                }
            }
            // Text (4) and numeric (8) input screens read key events instead of held keys
            boolean keyEvents = menuType == 4 || menuType == 8;
            if (menuType == 4) {
                // While a letter is still being composed the cursor stays in its state. Otherwise
                // it toggles every 500 ms.
                if (!composing && (cursorBlinkTimer -= elapsed) < 0) {
                    cursorBlinkTimer = 500;
                    cursorVisible = !cursorVisible;
                    refresh();
                }
                // Key 10 switches case. A letter still being composed is rewritten at once, and
                // its cycle window restarts at 1000 ms.
                if (wasKeyPressed(10)) {
                    lowerCase = !lowerCase;
                    if (composing) {
                        replaceLastChar(keyLetters[lastLetterKey][letterIndex]);
                    }
                    multiTapTimer = 1000;
                } else if (wasKeyPressed(15) || wasKeyPressed(16)) {
                    switchInputField();
                } else if (wasKeyPressed(17)) {
                    deleteLastChar();
                } else {
                    // Multi-tap entry: pressing the same key again cycles through its letters
                    for (int key = 0; key < keyLetters.length; key++) {
                        if (wasKeyPressed(key)) {
                            // Pressing the same multi-letter key again replaces the last character
                            // with the next letter. The index wraps with modulo, so a 3-letter key
                            // goes 0, 1, 2, 0.
                            if (lastLetterKey == key && keyLetters[key].length > 1) {
                                letterIndex = (letterIndex + 1) % keyLetters[key].length;
                                replaceLastChar(keyLetters[key][letterIndex]);
                            } else if (inputBuffer.length < maxNameLength) {
                                lastLetterKey = key;
                                letterIndex = 0;
                                composing = true;
                                char letter = keyLetters[key][0];
                                // The name array is rebuilt one char longer for each added letter,
                                // so inputBuffer.length is always the name length.
                                char[] text = new char[inputBuffer.length + 1];
                                System.arraycopy(inputBuffer, 0, text, 0, inputBuffer.length);
                                if (!lowerCase) {
                                    letter = Character.toUpperCase(letter);
                                }
                                text[inputBuffer.length] = letter;
                                inputBuffer = text;
                                refresh();
                            }
                            // Single-letter keys get a 1 ms window, so their letter is committed
                            // on the next tick.
                            multiTapTimer = keyLetters[key].length > 1 ? 1000 : 1;
                        }
                    }
                    if (multiTapTimer > 0) {
                        multiTapTimer -= elapsed;
                        // When the window runs out, lastLetterKey is set to -1 so the next press
                        // starts a new letter, and the cursor is shown at once.
                        if (multiTapTimer <= 0) {
                            multiTapTimer = 0;
                            lastLetterKey = -1;
                            cursorBlinkTimer = 500;
                            cursorVisible = true;
                            letterIndex = 0;
                            composing = false;
                            refresh();
                        }
                    }
                }
            } else if (menuType != 8) {
                // menuType is neither 4 nor 8 here, so keyEvents is false and held keys move the
                // selection.
                if (keyEvents && wasKeyPressed(16) || !keyEvents && anyKeyPressed(nextKeySet)) {
                    activeScreen.selectNext();
                } else if (keyEvents && wasKeyPressed(15) || !keyEvents && anyKeyPressed(prevKeySet)) {
                    activeScreen.selectPrevious();
                }
            } else {
                if (!composing && (cursorBlinkTimer -= elapsed) < 0) {
                    cursorBlinkTimer = 500;
                    cursorVisible = !cursorVisible;
                    refresh();
                }
                if (wasKeyPressed(15) || wasKeyPressed(16)) {
                    switchInputField();
                } else if (wasKeyPressed(17)) {
                    deleteLastDigit();
                } else if (codeBuffer.length < maxCodeLength) {
                    for (int key = 0; key < digitKeys.length; key++) {
                        if (wasKeyPressed(key)) {
                            char[] text = new char[codeBuffer.length + 1];
                            System.arraycopy(codeBuffer, 0, text, 0, codeBuffer.length);
                            text[codeBuffer.length] = digitKeys[key];
                            codeBuffer = text;
                            refresh();
                        }
                    }
                }
            }
            // Select is tested before the soft keys, so it wins when both arrive in one tick.
            if (keyEvents && wasKeyPressed(14) || !keyEvents && anyKeyPressed(selectKeySet)) {
                selectCurrentItem();
            } else if (wasKeyPressed(21)) {
                char[] command = this.leftSoftKey;
                // handleCommand results: -3 does nothing, -2 acts as select, -1 passes the command
                // text on, and any other value is a screen to show.
                int result = activeScreen.handleCommand(command);
                if (result != -3) {
                    if (result == -2) {
                        selectCurrentItem();
                    } else if (result == -1) {
                        onSoftKey(activeScreen, this.currentAction, command);
                    } else {
                        showScreen(result);
                    }
                }
            } else if (wasKeyPressed(22)) {
                char[] command = this.rightSoftKey;
                int result = activeScreen.handleCommand(command);
                if (result != -3) {
                    if (result == -2) {
                        selectCurrentItem();
                    } else if (result == -1) {
                        onSoftKey(activeScreen, this.currentAction, command);
                    } else {
                        showScreen(result);
                    }
                }
            }
        }
        // A timeout of -1 means none. Otherwise the screen moves on once screenTime passes it, but
        // only in states 6, 8 and 17.
        int timeout = activeScreen.getTimeout();
        if (timeout != -1 && this.screenTime > timeout) {
            int screen = this.currentAction;
            int state = getState();
            if (state == 6 || state == 8 || state == 17) {
                proceedFrom(screen);
            }
        }
        int interval = activeScreen.getBlinkInterval();
        if (interval != -1 && blinkTime > interval) {
            // The interval is subtracted rather than blinkTime being reset, so the rhythm does not
            // drift. With interval 400 and blinkTime 430, 30 carries over.
            blinkTime -= interval;
            int screen = this.currentAction;
            int state = getState();
            if (state == 6 || state == 8 || state == 17) {
                // Screens 3 and 5 only toggle overlayVisible and then end the update.
                if (screen == 3 || screen == 5) {
                    overlayVisible = !overlayVisible;
                    return;
                }
                if (screen == 1) {
                    // Screen 1 counts down once per blink interval and redraws while countdown is
                    // still 0 or more. At -1 it saves the settings and moves on.
                    countdown--;
                    if (countdown >= 0) {
                        activeScreen.setLines(buildCounterText());
                        return;
                    }
                    // If the save fails, screen 26 is shown. Otherwise: online with a known player
                    // name goes to 37, online without one waits on 37 for a login, and offline
                    // goes to 3.
                    if (saveSettings(-1)) {
                        if (isOnlineEnabled()) {
                            if (getNameChars(false).length != 0) {
                                showScreen(37);
                                return;
                            }
                            showWaiting(37);
                            this.navigator.requestLogin(this.listener);
                            return;
                        }
                        showScreen(3);
                        return;
                    }
                    showScreen(26);
                }
            }
        }
    }

    /**
     * Replaces the named record store with one holding data as its single record. Returns false if
     * opening, writing or closing throws.
     */
    public static boolean saveRecord(byte[] data, String name) {
        RecordStore store;
        try {
            try {
                // The store is deleted first so a fresh store is written. A failed delete, such as
                // when no store exists yet, is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {}
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            return false;
        }
        try {
            try {
                // A store that was just recreated is empty, so addRecord is used. setRecord(1) is
                // used only when old records survived the delete.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                // The store is closed even if the write throws. A failing close also returns
                // false.
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns record 1 of the named store, or null if the store does not exist or the record
     * cannot be read. The store is never created here.
     */
    public static byte[] loadRecord(String name) {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return null;
        }
        try {
            byte[] record;
            try {
                record = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Menu states 6, 7, 8 and 17 share the main switch. States 11 and 12 go to the online handler,
     * state 9 is the pause menu, and state 16 only releases the screen.
     */
    public final void activateItem(ResourceLoader menu, int command) {
        int state = getState();
        if (state != 6 && state != 7 && state != 8 && state != 17) {
            if (state == 11 || state == 12) {
                handleCommand(command);
                return;
            }
            if (state == 9) {
                int selected = menu.getSelectedId();
                switch (command) {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        // After the menu position is stored, these commands fall out of the switch
                        // and show the screen with the same number.
                        scrollPageDown();
                        break;
                    case 53:
                        if (selected == 0) {
                            leavePause();
                            return;
                        }
                        if (selected == 2) {
                            // The sound toggle saves at once and plays a sound only when sound is
                            // now on. Command 53 is then shown again to redraw the menu.
                            setSoundOn(!isSettingOn(1));
                            saveSettings(-1);
                            if (isSettingOn(1)) {
                                playTrack(2, 0);
                            }
                            command = 53;
                            break;
                        }
                        // On the pause menu, choices other than 0 and 2 do nothing.
                        return;
                    case 54:
                        popState(false);
                        resetSounds();
                        restartLevel();
                        changeState(13);
                        return;
                    case 55:
                        finishRound();
                        reloadState();
                        popState(false);
                        resetSounds();
                        if (!replaying) {
                            // When not replaying, the stage index is reset to the last stage of
                            // the current level, and pyramidFrame is set from it.
                            stageIndex = parent.levelFlow.findSegment(this.unlockedLevel) - 1;
                            pyramidFrame = pyramidSprite.frame - 1 + stageIndex;
                            stageChanged = false;
                            // The banner animation is set only for a stage index above 0.
                            if (stageIndex > 0) {
                                stageAnimation.selectByName(new StringBuffer().append("stage").append(stageIndex).toString());
                                stageAnimation.setFrame(stageAnimation.frame + stageAnimation.remainingFrames());
                            }
                        }
                        changeState(2);
                        return;
                    default:
                        return;
                }
                showScreen(command);
            } else if (state == 16) {
                popState(true);
                return;
            }
        } else {
            int selected = menu.getSelectedId();
            commands: switch (command) {
                case 0:
                    if (hasLanguageChoice()) {
                        setLanguage(selected);
                        saveSettings(-1);
                        changeState(15);
                        return;
                    }
                    break;
                case 1:
                    {
                        // The first item turns sound on and any other item turns it off.
                        setSoundOn(selected == 0);
                        // Progress is saved first. If that fails, the settings are not saved and
                        // screen 26 is shown.
                        if (saveProgress(-1) && saveSettings(-1)) {
                            if (!isOnlineEnabled()) {
                                showScreen(3);
                                return;
                            }
                            if (getNameChars(false) != null && getNameChars(false).length != 0) {
                                showScreen(37);
                                return;
                            }
                            showWaiting(37);
                            this.navigator.requestLogin(listener);
                            return;
                        }
                        showScreen(26);
                        return;
                    }
                case 3:
                case 4:
                case 5:
                    proceedFrom(command);
                    return;
                case 6:
                    if (selected == 0) {
                        changeState(7);
                        return;
                    }
                    if (selected == 1) {
                        // When online is on and not skipped, the stored player name is used.
                        // Otherwise a saved game resumes in state 13, and with no saved game
                        // screen 25 is shown.
                        if (isOnlineEnabled() && !onlineSkipped) {
                            playerName = getNameChars(false);
                            changeState(7);
                            return;
                        }
                        if (hasPlayerName()) {
                            changeState(13);
                            return;
                        }
                        showScreen(25);
                        return;
                    }
                    break;
                case 7:
                    if (hasLanguageChoice() && selected == 0) {
                        showScreen(23);
                        return;
                    }
                    if (selected == 1) {
                        setSoundOn(!isSettingOn(1));
                        saveSettings(-1);
                        if (isSettingOn(1)) {
                            playTrack(0, 0);
                        }
                        showScreen(7);
                        return;
                    }
                    break;
                case 8:
                    showScreen(9);
                    return;
                case 11:
                    {
                        resetGame();
                        saveProgress(-1);
                        showScreen(6);
                        return;
                    }
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    scrollPageDown();
                    showScreen(command);
                    return;
                case 14:
                    // A pending request is dropped by setting it to -1, and the player returns to
                    // screen 6 instead of opening screen 14.
                    if (isAtBottom()) {
                        lastScore = -1;
                        showScreen(6);
                        return;
                    }
                    scrollPageDown();
                    showScreen(command);
                    return;
                case 23:
                    if (hasLanguageChoice()) {
                        setLanguage(selected);
                        changeState(14);
                        saveSettings(-1);
                        return;
                    }
                    break;
                case 26:
                    if (isOnlineEnabled()) {
                        if (getNameChars(false).length != 0) {
                            showScreen(37);
                            return;
                        }
                        showWaiting(37);
                        this.navigator.requestLogin(listener);
                        return;
                    }
                    showScreen(3);
                    return;
                case 29:
                    {
                        int chosenLevel = menu.getSelectedId();
                        int level = this.unlockedLevel;
                        // Only levels up to the current one can be started. A lower level marks
                        // the run as a replay.
                        if (chosenLevel <= level) {
                            returnToNameEntry = false;
                            replaying = chosenLevel < level;
                            currentLevel = chosenLevel;
                            changeState(13);
                            return;
                        }
                        break;
                    }
                case 30:
                    // Offline, a saved game leads to screen 6 and no saved game leads to state 5.
                    // Online always goes to screen 6.
                    if (!isOnlineEnabled()) {
                        if (hasPlayerName()) {
                            showScreen(6);
                            return;
                        }
                        changeState(5);
                        return;
                    }
                    showScreen(6);
                    return;
                default:
                    if (isOnlineEnabled()) {
                        switch (command) {
                            case 37:
                                // Screen 37 maps to screen 3 and turns online back on.
                                command = 3;
                                onlineSkipped = false;
                                break;
                            case 38:
                                // Any choice but the first skips online and shows screen 3. The
                                // first choice goes on to screen 39.
                                if (selected != 0) {
                                    showScreen(3);
                                    onlineSkipped = true;
                                    return;
                                }
                                command = 39;
                                break;
                            case 58:
                            case 59:
                                // With a request pending, these commands enter state 11 instead of
                                // opening their screen.
                                if (isAtBottom()) {
                                    changeState(11);
                                    return;
                                }
                                // falls through
                            case 41:
                            case 42:
                            case 43:
                            case 48:
                                scrollPageDown();
                                break;
                            case 44:
                                submitUnsentScore();
                                // scoreTableIndex remembers the chosen row. The request asks for
                                // 10 - selected, so row 0 asks for 10 and row 3 for 7.
                                scoreTableIndex = selected;
                                this.navigator.requestRank(10 - selected, null, listener);
                                showWaiting(44);
                                return;
                            case 49:
                                if (selected == 1) {
                                    command = 44;
                                    break;
                                }
                                if (selected == 0) {
                                    submitUnsentScore();
                                    String mode;
                                    // Levels above 20 ask for the "ADVANCED" leaderboard.
                                    if (this.unlockedLevel > 20) {
                                        mode = "ADVANCED";
                                    } else {
                                        mode = "";
                                    }
                                    this.navigator.requestLeaderboard(mode, 0, listener);
                                    showWaiting(48);
                                    return;
                                }
                                if (selected == 3) {
                                    submitUnsentScore();
                                    this.navigator.requestProfile(listener);
                                    showWaiting(51);
                                    return;
                                }
                                if (selected == 2) {
                                    StringBuffer buffer = new StringBuffer();
                                    // The link is the two application properties joined with
                                    // nothing between them.
                                    buffer.append(App.getInstance().getAppProperty("PCS-Game-Lobby-URI"));
                                    buffer.append(App.getInstance().getAppProperty("PCS-Game-Main"));
                                    openUrl(buffer.toString());
                                    return;
                                }
                                // Choices on screen 49 other than 0 to 3 show no screen.
                                break commands;
                            default:
                                break commands;
                        }
                        showScreen(command);
                        return;
                    }
                    break;
            }
        }
    }

	/**
	 * Runs queued loading steps under a time budget, then handles the current state, either
	 * returning or switching to a new one.
	 */
	private synchronized void processEvents(int delta)
	{
		if (!loadingPaused && eventCount > 0)
		{
			// Runs queued loading steps for at most 100 ms per call
			long startMillis = System.currentTimeMillis();
			// Being a do-while, at least one step runs per call even if the 100 ms budget was
			// already spent on entry.
			do
			{
				// eventQueue is used as a ring: eventHead names the next step and eventCount counts
				// the steps still pending, so the eventCount > 0 guard is what keeps this read off
				// a nulled queue.
				int event = eventQueue[eventHead];
				switch (event)
				{
				case 0:
					loadText(0);
					break;
				case 1:
				{
					new Random();
					setSoundOn(false);
					addCheatCode("#3000");
					addCheatCode("#6736");
					addCheatCode("#3737");
					addCheatCode("#1771");
					addCheatCode("#3993");
					addCheatCode("#7172");
					addCheatCode("#9111");
					addCheatCode("#3939");
					addCheatCode("#9119");
					addCheatCode("#7777");
					addCheatCode("#3333");
					addCheatCode("#2222");
					addCheatCode("#8978");
					addCheatCode("#1111");
					addCheatCode("#1991");
					addCheatCode("#2992");
					addCheatCode("#9133");
					addCheatCode("#7133");

					// Fills 18 entries with i from 1 to 6 and c from 1 to 3 at index (i - 1) * 3 +
					// (c - 1), e.g. i = 2, c = 3 gives "#117723" at index 5.
					cheatStrings = new String[18];
					for (int i = 1, j = 0; i <= 6; i++)
					{
						for (int c = 1; c <= 3; c++)
						{
							cheatStrings[j] = "#1177" + i + c;
							addCheatCode(cheatStrings[j]);
							j++;
						}
					}

					extraCheatStrings = new String[] { "#993479", "#679134", "#497463", "#143167", "#173646",
							"#797136" };

					for (int i = 0; i < extraCheatStrings.length; i++)
					{
						addCheatCode(extraCheatStrings[i]);
					}

					addCheatCode("#749761");

					setLanguage(-1);

					digitKeys = "0123456789".toCharArray();
					keyLetters = new char[][] { "0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(),
							"def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
							"mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
							"wxyz9".toCharArray(), null, "_".toCharArray() };
					// A char literal used as a size gives zero-length buffers here.
					inputBuffer = new char['\0'];
					codeBuffer = new char['\0'];
					lastLetterKey = -1;
					maxCodeLength = 10;
					maxNameLength = 15;

					maxNameLength = 8;

					initScores();
				}
					break;
				case 2:
				{
					players = new Player[6];
					loopCounts = new int[6];
					for (int i = 0; i < loopCounts.length; i++)
					{
						loopCounts[i] = 1;
					}
					playerIds = new int[players.length];
					pausedTracks = new boolean[players.length];
					for (int i = 0; i < pausedTracks.length; i++)
					{
						pausedTracks[i] = false;
					}
					soundLock = new Object();

					String[] soundResources =

					{ "/menu.mid", "audio/midi",

					"/game.mid", "audio/midi",

					"/ding.mid", "audio/midi",

					"", "audio/x-wav",

					"", "audio/x-wav",

					"", "audio/x-wav", };
					// Entries come in path and MIME-type pairs, so slot i >> 1 maps index 4 to
					// slot 2; entries with an empty path are skipped and those slots stay null.
					for (int i = 0; i < soundResources.length; i += 2)
					{
						if (soundResources[i] == "")
						{
							continue;
						}
						// Only empty slots are filled, so running this step again keeps existing
						// players.
						if (players[i >> 1] == null)
						{
							try
							{
								byte[] data = ResourceLoader.readBytes(soundResources[i]);
								ByteArrayInputStream stream = new ByteArrayInputStream(data);
								if (isNonNegative(i >> 1))
								{
									Player player;
									// A player that cannot be created leaves its slot null, and a
									// failed read skips the slot, with nothing reported in either
									// case.
									try
									{
										player = Manager.createPlayer(stream, soundResources[i + 1]);
										setPlayerMode(player, 1);
									}
									catch (Exception e)
									{
										player = null;
									}
									players[i >> 1] = player;
									if (players[i >> 1] == null)
									{
									}
								}
								controlPlayer(2, i >> 1, 25);
							}
							catch (Exception e)
							{
							}
						}
					}
				}
					break;
				// Steps read fields set by other steps, so queue order matters: 14 creates the
				// fonts used by 7, 7 creates the sprites and sizes used by 4, and 5 creates the
				// objects used by 4 and 8.
				case 3:
				{
					String catalogURL = App.getInstance()
							.getAppProperty("UNITYGAMECATALOGURL");
					// hasCatalog is true only when the catalog property is present.
					hasCatalog = (catalogURL != null);
					countdown = 10;
					returnToNameEntry = false;
				}
					break;
				case 4:
				{
					parent = this;
					int cursor = unlockedLevel;
					// stageIndex is one less than the segment for the saved cursor, and any saved
					// progress resets menuState to 0.
					stageIndex = parent.levelFlow.findSegment(cursor) - 1;
					if (cursor > 0)
					{
						menuState = 0;
					}
					statusArgs = new char[1][];
					int levelImageHeight = stoneSprite.frameHeight(3);
					int cursorHeight = stoneSprite.frameHeight(5);
					cursorWidth = stoneSprite.frameWidth(5);
					int leftArrowWidth = arrowsSprite.frameWidth(2);
					int leftArrowHeight = arrowsSprite.frameHeight(2);
					pyramidSprite = new Level(parent, false);
					pyramidSprite.loadAll("/pyramid.png", "/pyramid.dat", "/pyramid.ani");
					stageAnimation = new Level(pyramidSprite);
					// For stages past the first, the dialog is put on the last frame of that
					// stage's animation.
					if (stageIndex > 0)
					{
						stageAnimation.selectByName("stage" + stageIndex);
						stageAnimation.setFrame(stageAnimation.frame + stageAnimation.remainingFrames());
					}
					pyramidFrame = ((pyramidSprite.frame - 1) + stageIndex);
					pyramidX = ((screenWidth - (pyramidSprite.frameWidth(pyramidSprite.frame))) >> 1);

					// The shift binds looser than the subtraction, so this is (levelImageHeight -
					// textHeight) / 2, e.g. 40 and 12 give 14; the same holds for the other "a -
					// b >> 1" lines here.
					titleY = levelImageHeight - textHeight >> 1;
					statusY = bottomBarY - textHeight;
					menuTop = statusY - 9 - levelImageHeight;
					pickerPanelY = (menuTop - cellSize);
					marginY = 0;

					stageChanged = false;
					sideArrowY = menuTop + (levelImageHeight - leftArrowHeight >> 1);
					leftArrowX = textLeft - leftArrowWidth;

					rightArrowX = textLeft + getTextWidth();

					levelNumberY = (menuTop + (levelImageHeight - textHeight >> 1));
					cursorHalfWidth = (cursorWidth >> 1);
					cursorY = menuTop - (cursorHeight - levelImageHeight >> 1);
					// levelNumberGap is one fifth of the text width minus the cursor width, and
					// cursorX sits two cursor-plus-gap steps past levelNumberLeft, e.g. width 200
					// and cursor 20 give levelNumberGap 20 and cursorX = levelNumberLeft + 80.
					levelNumberGap = (getTextWidth() / 5) - cursorWidth;
					levelNumberLeft = textLeft + (levelNumberGap >> 1);
					cursorX = levelNumberLeft + ((cursorWidth + levelNumberGap) * 2);
				}
					break;
				case 5:
				{
					// One try covers the whole step, so an exception silently skips every
					// allocation after the one that failed.
					try
					{
						counters = new int[5];
						tutorialSprite = new Level(this, false, false);
						tutorialSprite.load("/tutorial.png", "/tutorial.dat");
						tutorialIconPositions = new int[4][2];
						tutorialIconTimers = new int[4];
						buttonPositions = new int[8][2];
						effectTimers = new int[8];
						edgeWarnRows = new int[2];
						viewport = new Level();
						random = new Level(System.currentTimeMillis());
						levelFlow = new Level(false);
						levelFlow.loadFrameTimes();
						ball = new Board(this, 20);
						ball.init();
						flagGrid = new boolean[3][];
						for (int i = 0; i < flagGrid.length; i++)
							flagGrid[i] = new boolean[13];
						enabled = new boolean[4];
						resetGame();
						camera = new MapLoader(this);
						camera.init();

						{
							poles = new Level(this, false, false, false);
							poles.initPole();
						}

						{
							inventoryMenu = new ResourceLoader(this, 2, false);
							inventoryMenu.initMenu();
						}

						{
							branches = new Level(this, false, false, false, false);
							branches.loadBranchSlots();
						}

						{
							field = new Interpolator(this, 100);
							field.init();
						}

						{
							paddle = new FontRenderer(this, 1);
							paddle.init();
						}

						{
							greenLine = new Scroller(this);
						}

						{
							actors = new Actor[2];
							for (int i = 0; i < actors.length; i++)
							{
								actors[i] = new Actor(this);
								actors[i].init();
							}
						}

						{
							helper = new EffectLayer(this);
							helper.init();
						}

						{
							popupPositions = new int[40][];
							popupTimers = new int[40];
							popupTexts = new char[40][][];

							for (int i = 0; i < 40; i++)
							{
								popupPositions[i] = new int[2];
							}
						}

						marker = new ResourceLoader("/dangerzone.png");
						blinking = false;
						stats = new int[8];
						// Step 8 writes wallX[0], wallX[2], wallY[1] and wallY[3], so dirDx and
						// dirDy must hold at least four entries.
						wallX = new int[dirDx.length];
						wallY = new int[dirDy.length];
					}

					catch (Exception ex)
					{

					}
				}
					break;
				case 6:
					loadText(1);
					break;
				case 7:
				{
					activeScreen = new ResourceLoader(false);
					textHeight = (textFont.getHeight());
					lineHeight = textHeight + 3;
					stoneSprite = new Level(this, false, false);

					stoneSprite.load("/stone.png", "/stone.dat");

					stoneBottomSprite = new Level(this, false, false);

					stoneBottomSprite.load("/stonebottom.png", "/stonebottom.dat");

					menuBackgroundSprite = new Level(this, false, false);

					menuBackgroundSprite.load("/menubackground.png", "/menubackground.dat");

					treeLayer = new Level(this, false, false);

					treeLayer.load("/trees.png", "/trees.dat");

					arrowsSprite = new Level(this, false, false);

					arrowsSprite.load("/arrows.png", "/arrows.dat");

					menuHighlightSprite = new Level(this, false, false);

					menuHighlightSprite.load("/menuhighlight.png", "/menuhighlight.dat");

					descriptionHeight = stoneSprite.frameHeight(3);
					scrollArrowWidth = arrowsSprite.frameWidth(0);
					scrollArrowHeight = arrowsSprite.frameHeight(0);
					// The addition binds first: (scrollArrowHeight + 3) * 2, e.g. 10 gives 26.
					scrollArrowSpace = (scrollArrowHeight + 3 << 1);
					backgroundEdgeY = (screenHeight - menuBackgroundSprite.frameHeight(1));
					bottomBarY = (screenHeight - stoneBottomSprite.frameHeight(2));
					int levelImageWidth = stoneSprite.frameWidth(3);
					panelX = (screenWidth - levelImageWidth >> 1);
					textLeft = (panelX + stoneSprite.frameWidth(0));
					// Clamped so menuPanelY and panelY never go negative on short screens.
					menuPanelY = (Math.max(bottomBarY - stoneSprite.frameHeight(stoneSprite.frame),
							0));
					topHeight = stoneSprite.offsetY[2];
					bottomY = (bottomBarY - (menuPanelY + topHeight));
					panelY = menuPanelY;
					int bottomTileWidth = stoneBottomSprite.frameWidth(2);
					bottomLeftX = bottomTileWidth + panelX;
					bottomRightX = panelX + levelImageWidth - bottomTileWidth - bottomTileWidth;

					rightTreeX = screenWidth - treeLayer.frameWidth(1);
					descriptionOffset = stoneSprite.offsetY[3];
					cellSize = descriptionOffset - stoneSprite.offsetY[4];
					padding = menuHighlightSprite.frameHeight(6);
					detailHeight = menuHighlightSprite.frameHeight(7);
					highlightBoxHeight = padding + menuHighlightSprite.frameHeight(8) + detailHeight;
					// Splits the space around the text line so that textPadTop + textPadBottom +
					// textHeight equals highlightBoxHeight even when odd, e.g. 31 - 12 = 19 gives 9 and
					// 10.
					textPadTop = highlightBoxHeight - textHeight >> 1;
					textPadBottom = highlightBoxHeight - textHeight - textPadTop;
					bottomPadding = padding - textPadTop + (detailHeight - textPadBottom);
					innerLeft = menuHighlightSprite.frameWidth(0);
					innerRight = menuHighlightSprite.frameWidth(3);
					activeSlot = -1;
					scrollStates = new short[35];
				}
					break;
				case 8:
				{
					// The inner switch repeats the outer key, so only step 8 reaches this body.
					switch (event)
					{
					case 8:
					{
						loadText(2);
						setScore(getScore(true), false);
						int backgroundIndex = levelInfo.phase;
						// The background is reloaded only when missing or when the row changes;
						// nulling it and collecting first frees the old image before the new one
						// is loaded.
						if (tileMap == null || loadedBackground != backgroundIndex)
						{
							tileMap = null;
							System.gc();
							tileMap = new Level(this, false, false);
							tileMap
									.load("/bg" + backgroundIndex + ".png", "/bg" + backgroundIndex + ".dat");
							System.gc();
						}
						viewport.layoutIn(this);
						for (int i = 0; i < wallX.length; i++)
						{
							wallX[i] = 0;
							wallY[i] = 0;
						}
						int contentWidth = viewWidth();
						// The content is centred horizontally, or pinned to 0 when it is wider
						// than the screen.
						int contentLeft = ((screenWidth > contentWidth)) ? (screenWidth - contentWidth) >> 1
								: 0;
						// Lane positions are in 16.16 fixed point, e.g. a left edge of 20 is
						// stored as 1310720.
						wallX[0] = contentLeft << 16;
						wallX[2] = (contentLeft + contentWidth) << 16;
						wallY[1] = -Metrics.margin;
						wallY[3] = screenHeight << 16;
						if (replaying)
						{
							setScore(0, false);
						}
						int backgroundHeight = tileMap.frameHeight(0);
						int rightEdge = viewport.state + viewport.extent;
						int screenBottom = screenHeight;
						int labelHeight = hudFont.getHeight();
						// Leftover height below the background is shared between the top bar and
						// the bottom banner: less than a text line goes wholly to the top bar;
						// more than a label is split evenly, e.g. 30 + label 10 gives 20 and 20;
						// otherwise the banner takes it all.
						if ((labelHeight + backgroundHeight) < screenBottom)
						{
							int spaceBelow = screenBottom - (labelHeight + backgroundHeight);
							if (spaceBelow < textFont.getHeight())
							{
								bannerHeight = 0;
								topBarHeight = labelHeight + spaceBelow;
							}
							else if (spaceBelow > labelHeight)
							{
								int sum = spaceBelow + labelHeight;
								bannerHeight = sum >> 1;
								topBarHeight = sum - bannerHeight;
							}
							else
							{
								bannerHeight = spaceBelow;
								topBarHeight = labelHeight;
							}

							// Offset that centres the label vertically inside the top bar.
							hudTextY = topBarHeight - labelHeight >> 1;
						}
						else
						{
							bannerHeight = 0;
							topBarHeight = labelHeight;
						}
						int gap = viewport.extent >> 2;
						scoreX = rightEdge - gap;
						int leftInsetX = viewport.state + gap;
						timerX = leftInsetX + (highlightFont.measure(ResourceLoader.getText(131242), 2, 1) >> 1);
						goalX = leftInsetX;
						if (bannerHeight > 0)
						{
							barTop = (screenHeight - bannerHeight);
						}
						buttonY = topBarHeight - tutorialSprite.offsetY[11];
						viewport.flags = topBarHeight;
						// Height left between the bars, and phase is how far the background
						// overflows it, never below 0.
						int space = ((screenBottom - topBarHeight) - bannerHeight + 0);
						viewport.selected = space;
						if (backgroundHeight > space)
						{
							viewport.phase = backgroundHeight - space;
						}
						else
						{
							viewport.phase = 0;
						}
						int iconCenterOffset = (((tutorialSprite.frameWidth(11)) >> 1) + tutorialSprite.offsetX[11]);
						if (!levelInfo.isTimed())
						{
							goalCount = levelInfo.limit;

							setEffectPosition(0, goalX - iconCenterOffset, buttonY);
						}
						else
						{
							goalCount = 65536;
							timeLimit = levelInfo.state;
							timeWarning = false;

							setEffectPosition(1, timerX - iconCenterOffset, buttonY);
						}
						for (int i = 0; i < stats.length; i++)
						{
							stats[i] = 0;
						}
						for (int i = 0; i < 13; i++)
						{
							setVisible(i, 0, false);
						}
						for (int i = 0; i < 4; i++)
						{
							setEnabled(i, false);
						}
						totalShown = false;
						endDelayed = false;
						camera.reset();
						camera.clear();
						field.setLevel(backgroundIndex);
						field.reset();
						paddle.reset();
						greenLine.reset();
						for (int i = 0; i < actors.length; i++)
						{
							actors[i].reset(i);
						}
						helper.reset();
						effectMask = 0;
						effectsHidden = false;
						for (int i = 0; i < edgeWarnRows.length; i++)
						{
							edgeWarnRows[i] = 0;
						}
						// Timers must be initialised before they are reset below.
						Level.initTimers(13);
						for (int i = 0; i < 13; i++)
						{
							Level.resetTimer(i);
						}
						setAutoPlay(false);
						paddle.start();
						ball.start();
						camera.begin();
						refreshLayers();
						// contacts must already hold at least 40 slots, since only its
						// elements are created here.
						for (int i = 0; i < 40; i++)
						{
							popupTimers[i] = -1;
							popupTexts[i] = null;
						}
						initBoard();
						for (int i = 0; i < 40; i++)
						{
							contacts[i] = new Level(this);
						}
					}
						break;
					default:
						break;
					}
				}
					break;
				case 9:
					saveProgress(-1);
					break;
				case 10:
				{
					this.demoMode = App.getInstance()
							.getAppProperty("UNITYDEMOMODE") != null;

					listener = new ResourceLoader();

					community = -1;
					String communityProperty = App.getInstance()
							.getAppProperty("OPERATORCOMMUNITY");
					// Any other community value, or none, leaves community at -1.
					if (communityProperty != null)
						if (communityProperty.equals("IPC"))
							community = 1;
						else if (communityProperty.equals("SPR"))
							community = 2;

					if (isOnlineEnabled())
					{

						if (navigator == null)
						{

							navigator = new Navigator();
						}
					}
					onlineSkipped = true;
				}
					break;
				case 11:
					loadProgress();
					if (isDemo())
					{
						resetGame();
						saveProgress(-1);
					}
					break;
				case 12:
				{
					byte[] record;
					// Record "b" holds a boolean then an int; a missing or short record is
					// ignored, and dataLoaded is set either way.
					if ((record = loadRecord("b")) != null)
					{
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
						try
						{
							try
							{
								setSoundOn(in.readBoolean());
								setLanguage(in.readInt());
							}
							finally
							{
								in.close();
							}
						}
						catch (Exception e)
						{
						}
					}

					dataLoaded = true;
				}
					break;
				case 13:
					okLabel = ResourceLoader.loadChars(0);
					backLabel = ResourceLoader.loadChars(3);
					selectLabel = ResourceLoader.loadChars(0);
					yesLabel = ResourceLoader.loadChars(0);
					noLabel = ResourceLoader.loadChars(1);
					quitLabel = ResourceLoader.loadChars(1);
					pauseLabel = ResourceLoader.loadChars(4);
					clearLabel = ResourceLoader.loadChars(2);
					acceptLabel = ResourceLoader.loadChars(0);
					exitLabel = ResourceLoader.loadChars(1);
					cancelLabel = ResourceLoader.loadChars(7);
					ResourceLoader.loadChars(6);
					ResourceLoader.loadChars(7);
					break;
				case 14:

					// Groups are registered before the loaders that name them; textFont and
					// debugFont share group 72.
					ResourceLoader.resetGroups();

					{
						ResourceLoader.registerGroup(new int[] { 72 }, "/shared");
					}

					{
						ResourceLoader.registerGroup(new int[] { 73 }, "/story");
					}

					{
						ResourceLoader.registerGroup(new int[] { 80 }, "/topbar");
					}

					{
						ResourceLoader.registerGroup(new int[] { 65 }, "/timer");
					}

					{
						ResourceLoader.registerGroup(new int[] { 64 }, "/score");
					}

					debugFont = new ResourceLoader(72, false);

					textFont = new ResourceLoader(72, false);

					hudFont = new ResourceLoader(80, false);

					highlightFont = new ResourceLoader(65, false);

					popupFont = new ResourceLoader(64, false);

					dimFont = new ResourceLoader(73, false);

					break;
				case 15:
					splashImage = new ResourceLoader("/splash.png");

					licensorImage = new ResourceLoader("/licensor.png");

					break;
				case 17:
					try
					{
						// Step 17 blocks for a full second while holding this object's lock, and
						// since the time check follows it, no further step runs in the same call.
						Thread.sleep(1000);

					}
					catch (InterruptedException e)
					{
					}
					break;
				default:
					break;
				}
				Thread.yield();
				if (1 == 0)
				{
					throw (new IllegalArgumentException("Unable to load event id = "
							+ eventQueue[eventHead]));
				}
				// Wraps the head back to the start, e.g. with a queue of length 5 a head of 4
				// moves to 0.
				eventHead = ((eventHead + 1) % eventQueue.length);
				// When the last pending step runs, the queue is dropped and eventCount held at 0,
				// so later calls skip loading entirely.
				if (--eventCount <= 0)
				{
					eventCount = 0;
					eventQueue = null;
					break;
				}

			}
			while ((System.currentTimeMillis() - startMillis) < 100);
		}
		else if (!loadingPaused)
		{
			eventTotal = 0;
		}
		if (isOnlineEnabled() && listener instanceof ResourceLoader)
		{
			((ResourceLoader) listener).update(this);
		}
		// Cases that set nextState break out to the replaceState at the end, while a return keeps
		// the current state.
		int nextState;
		switch (getState())
		{
			case 0:
			{
				if (logoImage == null)
				{
					logoImage = new ResourceLoader("/iplay.png");
				}
				// Only a key state of -65536 advances.
				if (getLoadProgress() == -65536)
				{
					nextState = 1;
					break;
				}
				return;
			}
			case 1:
			case 2:
			case 14:
				// While loadingPaused, a key from selectKeySet just clears it and the state is left as is
				// for this frame.
				if (!loadingPaused)
				{
					if (getLoadProgress() == -65536)
					{
						nextState = 6;
						loadingPaused = false;
						break;
					}
					return;
				}
				if (anyKeyPressed(selectKeySet))
				{
					loadingPaused = false;
					return;
				}
				return;
			case 3:
			case 4:
				if (!loadingPaused)
				{
					if (getLoadProgress() == -65536)
					{
						nextState = 7;
						loadingPaused = false;
						break;
					}
					return;
				}
				if (anyKeyPressed(selectKeySet))
				{
					loadingPaused = false;
					return;
				}
				return;
			case 5:
				if (getLoadProgress() == -65536)
				{
					nextState = 8;
					break;
				}
				return;
			case 6:
			case 8:
			case 9:
			case 11:
			case 12:
			case 16:
				updateMenu(delta);
				return;
			case 7:
			{
				if (parent.levelFlow.findSegment(unlockedLevel) > 1)
				{
					stageAnimation.step(false);
				}
				if (stageChanged)
				{
					stageAnimation.selectByName("stage" + stageIndex);
					stageChanged = false;
				}
				int lvl = unlockedLevel;
				switch (menuState)
				{
				case 1:
					if (parent.anyKeyPressed(Game.selectKeySet) || parent.wasKeyPressed(21))
					{
						menuState = 0;
						refreshCounter();
						if (!isOnlineEnabled())
						{
							if (isDemo())
							{

								closeLevel();
								replaceState(6);
								return;
							}
							else
							{
								changeState(5);
								return;
							}
						}
						else
						{
							changeState(2);
							return;
						}
					}
					if (parent.wasKeyPressed(22))
					{
						menuState = 0;
						refreshCounter();

						closeLevel();
						replaceState(6);
						return;
					}
					return;
				default:
					if (parent.anyKeyPressed(Game.selectKeySet) || parent.wasKeyPressed(21))
					{
						// Only levels up to unlockedLevel can be chosen; picking an earlier one
						// sets replaying.
						if (selectedIndex <= lvl)
						{
							returnToNameEntry = false;
							replaying = ((selectedIndex < lvl));
							currentLevel = selectedIndex;
							changeState(13);
						}
						return;
					}
					if (parent.anyKeyPressed(Game.leftKeySet))
					{
						// selectedIndex wraps within 0 to 29 in both directions.
						selectedIndex--;
						if (selectedIndex < 0)
						{
							selectedIndex = 29;
						}
						buildStatusText();
						updateDisplayText();
						return;
					}
					if (parent.anyKeyPressed(Game.rightKeySet))
					{
						selectedIndex++;
						if (selectedIndex == 30)
						{
							selectedIndex = 0;
						}
						buildStatusText();
						updateDisplayText();
						return;
					}
					if (parent.wasKeyPressed(22))
					{

						closeLevel();
						replaceState(6);
						return;
					}
					return;
				}
			}
			case 10:
				// Inside this block, "break update" skips both the digit-key handling and the
				// trailing tick, while a plain break (mode 2, or mode 7 without the key) falls
				// through to them; the menu key is checked after either path.
				update:
				{
					switch (gameState)
					{
					case 2:
						break;
					case 3:
						tick(delta);
						if (isIdle())
						{
							endDelayed = true;
							Level.resetTimer(10);
							setGameState(5);
						}
						break update;
					case 4:
						if (anyKeyPressed(Game.selectKeySet))
						{
							setGameState(5);
						}
						break update;
					case 5:
						// After an idle pause, the round ends only once timer 10 has run past 1000
						// ms.
						if (endDelayed && Level.elapsedTime(10) <= 1000)
						{
							break update;
						}
						finishRound();
						if (!replaying)
						{
							if (earnsStageReward())
							{
								ball.submit(levelFlow.level.extent);
							}
							unlockedLevel = levelFlow.cursor + 1;
							setScore(
									(chainBonus())
											+ (creatureBonus())
											+ (ballBonus())
											+ (getScore(false)),
									true);

							int lvl = unlockedLevel;
							// currentLevel moves on only when the finished level is the furthest
							// reached and the next is below 30.
							if (levelFlow.cursor >= lvl - 1 && lvl < 30)
							{
								currentLevel = lvl;
							}
							scoreBase = getStat(0) + scoreBase;
							lvl = levelFlow.cursor;

							// Each award is set only while its visibility check reports false,
							// except 8 and 11, which are set every time level 14 or 29 is
							// finished.
							if ((!isVisible(0, 1) && getStat(6) > 1))
							{
								setVisible(0, 0, true);
							}
							int newScore = scoreBase;

							// Awards 1 to 3 follow the running total scoreBase at 100, 1000 and
							// 2500.
							if (!isVisible(1, 1) && newScore >= 100)
							{
								setVisible(1, 0, true);
							}
							if (!isVisible(2, 1) && newScore >= 1000)
							{
								setVisible(2, 0, true);
							}
							if (!isVisible(3, 1) && newScore >= 2500)
							{
								setVisible(3, 0, true);
							}
							if (!isVisible(4, 1) && getStat(5) >= 5)
							{
								setVisible(4, 0, true);
							}
							if (!isVisible(5, 1) && isEnabled(3))
							{
								setVisible(5, 0, true);
							}
							if (!isVisible(6, 1) && !isEnabled(0))
							{
								setVisible(6, 0, true);
							}
							if (!isVisible(7, 1) && isEnabled(2))
							{
								setVisible(7, 0, true);
							}
							if (lvl == 14)
							{
								setVisible(8, 0, true);
							}
							if (!isVisible(9, 1) && !isEnabled(1))
							{
								setVisible(9, 0, true);
							}

							if (!isVisible(10, 1) && getStat(6) >= 4)
							{
								setVisible(10, 0, true);
							}
							if (lvl == 29)
							{
								setVisible(11, 0, true);
								if (!hasLostLevel)
								{
									setVisible(12, 0, true);
								}
							}
							mergeAwardFlags(0, 1);
							mergeAwardFlags(1, 2);

							saveProgress(-1);

							replaceState(17);
							return;
						}
						replaceState(11);
						break update;
					case 6:
						tick(delta);
						if (isIdle())
						{
							endDelayed = true;
							Level.resetTimer(10);
							setGameState(5);
						}
						break update;
					case 7:
						if (anyKeyPressed(Game.selectKeySet) && field.count > 4)
						{
							finishRound();
							reloadState();
							replaceState(11);
							break update;
						}
						break;
					case 8:
						if (endDelayed && Level.elapsedTime(10) <= 1000)
						{
							break update;
						}
						finishRound();
						reloadState();
						replaceState(11);
						break update;
					default:
						break update;
					}
					// Digit keys pick the active slot while the level allows it
					if (levelFlow.level.isArcade() && poles.enabled)
					{
						// Keys 0 to 9 are scanned in order, and the lowest one pressed wins.
						for (int k = 0; k <= 9; k++)
						{
							if (wasKeyPressed(k))
							{
								poles.cursor = k - 0;
								break;
							}
						}
					}
					tick(delta);
				}
				if (wasKeyPressed(22))
				{
					openPauseMenu();
					return;
				}
				return;
			case 13:
				if (getLoadProgress() == -65536)
				{
					nextState = 18;
					break;
				}
				return;
			case 15:
				if (getLoadProgress() == -65536)
				{
					nextState = 6;
					break;
				}
				return;
			// Rendering continues here while upgrades are on and onlineSkipped is false; otherwise the
			// state moves to 11.
			case 17:
				if (isOnlineEnabled() && !onlineSkipped)
				{
					updateMenu(delta);
					return;
				}
				nextState = 11;
				break;
			// State 18 waits for a key from selectKeySet before moving to 10.
			case 18:
				if (!anyKeyPressed(selectKeySet))
				{
					return;
				}
				nextState = 10;
				break;
			default:
				return;
		}
		replaceState(nextState);
	}

    private void tick(int delta) {
        // Any Throwable ends this frame's update silently, so the steps after the failing one are
        // skipped for this frame only.
        try {
            // floating labels rise for 800 ms, then are retired
            for (int i = 0; i < 40; i++) {
                // A timer of -1 marks a free slot. The label rises 2 pixels per call whatever
                // delta is.
                if (popupTimers[i] >= 0) {
                    if (popupTimers[i] < 800) {
                        popupTimers[i] += delta;
                        popupPositions[i][1] = popupPositions[i][1] - 2;
                    } else {
                        popupTimers[i] = -1;
                    }
                }
            }
            if (infoLines != null && Level.elapsedTime(7) > 3500) {
                infoLines = null;
            }
            if (isInPlay() && hasTutorialIcons()) {
                for (int i = 0; i < 4; i++) {
                    if (isTutorialIconShown(i)) {
                        tutorialIconTimers[i] += delta;
                        // Only the mask bit is cleared here; tutorialIconTimers[i] keeps its value.
                        if (tutorialIconTimers[i] >= 7000) {
                            tutorialIconMask &= ~(1 << i);
                        }
                    }
                }
                // Flag 2 is set once, when icon 0 has been shown 6000 ms, which is 1000 ms before it
                // expires at 7000.
                if (!hasStateFlag(2) && tutorialIconTimers[0] >= 6000) {
                    setFlag(2);
                }
            }
            if (hasActiveEffect()) {
                long blinkTime = Level.elapsedTime(11);
                // && binds tighter than ||, so the blink stays on for 400 ms and off for 700 ms.
                if (effectsHidden && blinkTime >= 400 || !effectsHidden && blinkTime >= 700) {
                    effectsHidden = !effectsHidden;
                    Level.resetTimer(11);
                }
                for (int i = 0; i < 8; i++) {
                    if (isEffectActive(i)) {
                        effectTimers[i] += delta;
                        if (effectTimers[i] >= 4000) {
                            stopEffect(i);
                        }
                    }
                }
            }
            camera.update();
            ball.update();
            greenLine.update();
            if (Level.elapsedTime(12) > 500) {
                blinking = !blinking;
                Level.resetTimer(12);
            }
            // When the count is 5 or less but timer 6 has not expired, the else branch may still
            // reset timer 5.
            if (Actor.count <= 5 && Level.elapsedTime(6) > 3000) {
                Level.resetTimer(6);
            } else if (Actor.count <= 10 && Level.elapsedTime(5) > 6000) {
                Level.resetTimer(5);
            }
            for (int i = 0; i < actors.length; i++) {
                actors[i].update();
            }
            helper.update();
            // the frame is advanced in 16.16 fixed-point sub-steps, stopping at each earliest contact
            int step = 65536;
            try {
                while (step > 4095) {
                    camera.advance(step);
                    paddle.advance(step);
                    field.advance(step);
                    ball.advance(step);
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].advance(step);
                    }
                    helper.advance(step);
                    // collectContacts appends to contacts starting at the count it is given and
                    // returns the new count, so the count must be zeroed before each sub-step.
                    contactCount = 0;
                    Cell[] cells = field.cells();
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].collide(cells, field.cellCount);
                    }
                    helper.collide(cells, field.cellCount);
                    // The paddle gives no contacts in state 6 or while disabled.
                    if (this.gameState != 6 && !paddle.disabled) {
                        contactCount = paddle.collectContacts(contacts, contactCount);
                    }
                    contactCount = ball.collectContacts(contacts, contactCount);
                    int earliest = Integer.MAX_VALUE;
                    for (int i = 0; i < contactCount; i++) {
                        if (contacts[i].limit < earliest) {
                            earliest = contacts[i].limit;
                        }
                    }
                    // With no contact, the remaining step has already been applied in full, so the
                    // frame is done.
                    if (contactCount <= 0) {
                        break;
                    }
                    paddle.applyStep(earliest);
                    ball.applyStep(earliest);
                    for (int i = 0; i < contactCount; i++) {
                        Level contact = contacts[i];
                        // Every contact tied at the earliest time is resolved in the same
                        // sub-step. The second party is only notified when left is 4 or 16.
                        if (contact.limit == earliest) {
                            contact.target.onEvent(contact);
                            switch (contact.state) {
                                case 4:
                                case 16:
                                    contact.otherBox.onEvent(contact);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // A contact at time 0 would leave step unchanged and loop forever.
                    if (earliest <= 0) {
                        break;
                    }
                    // The remaining step shrinks by the part already used. With earliest at 16384
                    // (a quarter), a full step leaves 49152.
                    step = Interpolator.scale(step, 65536 - earliest);
                }
                // Repeats until field.step() reports nothing more to do.
                while (field.step()) {}
                if (levelFlow.level.isArcade()) {
                    for (int i = 0; i < field.markerCount; i++) {
                        field.clearAt(field.markers[i].position);
                    }
                }
            } catch (Throwable e) {}
            paddle.finishStep();
            camera.finishStep();
            field.finishStep();
            ball.finishStep();
            greenLine.tryDrop();
            // gameState is read once; setGameState below may change the field.
            int state = this.gameState;
            if (state != 6) {
                if (levelFlow.level.isArcade()) {
                    poles.update();
                }
                camera.refresh();
                if (levelFlow.level.isTimed() && state == 2) {
                    long used = Level.elapsedTime(3);
                    // On expiry the state becomes 6 and the rest of this frame's checks are
                    // skipped.
                    if (used >= timeLimit) {
                        timeWarning = false;
                        stopEffect(1);
                        setGameState(6);
                        return;
                    }
                    if (timeLimit - used <= 10000) {
                        // In the last 10 s the warning is on for the second half of each second:
                        // at 52600 ms used, 600 > 500, so it shows.
                        timeWarning = used % 1000 > 500;
                    }
                }
                // An empty field while in play ends the level, after settling any pending field
                // work.
                if (field.count == 0 && isInPlay()) {
                    if (field.busy) {
                        field.settle();
                    }
                    endLevel(true);
                }
                int right = viewport.state + viewport.extent;
                // edgeWarnRows hold a row index plus one, with 0 meaning none: [0] goes with
                // effect 4 (left edge), [1] with effect 5 (right edge). An effect stops once its
                // row has no block or its edge is back inside the play area.
                if (isEffectActive(4) || isEffectActive(5)) {
                    for (int i = 0; i < field.rows.length; i++) {
                        int edge = tileMap.offsetOf(getScrollX(), tileMap.frame - field.rowCount() + i, false);
                        if (this.edgeWarnRows[0] != i + 1) {
                            if (this.edgeWarnRows[1] != i + 1 || field.hasBlock(i + 1) && edge > right) {
                                continue;
                            }
                            stopEffect(5);
                            this.edgeWarnRows[1] = 0;
                        } else {
                            if (field.hasBlock(i + 1) && 0 > edge) {
                                continue;
                            }
                            stopEffect(4);
                            this.edgeWarnRows[0] = 0;
                        }
                    }
                }
                // Rows holding -1 are skipped. A negative edge raises the left warning and an edge
                // past viewport.right raises the right one, with y kept at least 3 below
                // viewport.flags.
                for (int i = 0; i < field.rows.length; i++) {
                    if (field.rows[i] != -1) {
                        setEnabled(1, true);
                        int edge = tileMap.offsetOf(getScrollX(), tileMap.frame - field.rowCount() + i, false);
                        int edgeY = tileMap.minOffsetY(getScrollY(), tileMap.frame - field.rowCount() + i);
                        int y = Math.max(viewport.flags + 3, edgeY - (tutorialSprite.frameHeight(23) >> 1) - tutorialSprite.offsetY[10]);
                        if (edge >= 0) {
                            if (right >= edge) {
                                continue;
                            }
                            startEffect(5);
                            setEffectPosition(5, viewport.state + viewport.extent - tutorialSprite.frameWidth(24) - tutorialSprite.offsetX[9], y);
                            this.edgeWarnRows[1] = i + 1;
                        } else {
                            startEffect(4);
                            setEffectPosition(4, viewport.state, y);
                            this.edgeWarnRows[0] = i + 1;
                        }
                    }
                }
            }
            return;
        } catch (Throwable e) {
            return;
        }
    }

    public final void run() {
        // Setup runs on the game thread, not the caller's.
        initGame();
        lastFrameTime = System.currentTimeMillis();
        long lastSecond = System.currentTimeMillis();
        int frames = 0;
        while (running) {
            // -1 means no command. 0 toggles the frame counter, 2 toggles both memory lines, and
            // any other value indexes cheatCodes. Only one command is handled per frame.
            if (pendingCommand != -1) {
                if (pendingCommand == 0) {
                    // A non-null line means shown. "N/A" holds the place until the first
                    // measurement.
                    debugText[0] = this.debugText[0] == null ? "N/A".toCharArray() : null;
                } else if (pendingCommand == 2) {
                    // Lines 1 and 2 switch together, keyed on line 2.
                    char[] text = this.debugText[2] != null ? null : "N/A".toCharArray();
                    debugText[1] = text;
                    debugText[2] = text;
                } else {
                    String code = (String) cheatCodes.elementAt(pendingCommand);
                    int currentState = getState();
                    int menu = this.currentAction;
                    if (code.equals("#3000")) {
                        onlineName = null;
                        saveProgress(-1);
                    } else if (code.equals("#6736")) {
                        unlockedLevel = 30;
                        currentLevel = 29;
                        returnToNameEntry = false;
                        refreshCounter();
                        for (int i = 1; i < ball.states.length; i++) {
                            ball.setProgress(i, 2);
                        }
                        allUnlocked = true;
                        saveProgress(-1);
                        if (currentState == 6 && menu == 6) {
                            showScreen(6);
                        }
                    } else if (code.equals("#3939")) {
                        for (int i = 0; i < 13; i++) {
                            setVisible(i, 1, true);
                            setVisible(i, 2, true);
                        }
                        saveProgress(-1);
                        if (currentState == 6 && menu == 8) {
                            showScreen(8);
                        }
                    } else if (currentState == 6) {
                        if (menu == 21) {
                            for (int i = 0; i < cheatStrings.length; i++) {
                                if (code.equals(cheatStrings[i])) {
                                    // The digits after the prefix pick the stage and progress: a
                                    // suffix of 23 sets stage 2 to progress 2.
                                    int number = Integer.parseInt(code.substring("#1177".length()));
                                    ball.setProgress(number / 10, number % 10 - 1);
                                    break;
                                }
                            }
                        } else if (menu == 6) {
                            // "#749761" unlocks every stage at once. Any other code unlocks the
                            // stage one past its index in extraCheatStrings.
                            if (!code.equals("#749761")) {
                                int i = 0;
                                while (i < extraCheatStrings.length) {
                                    if (!code.equals(extraCheatStrings[i])) {
                                        i++;
                                        continue;
                                    }
                                    int stage = i + 1;
                                    int nextMenu;
                                    // Already unlocked stages are left as they are and only open
                                    // menu 32.
                                    if (ball.progressOf(stage) < 2) {
                                        ball.setProgress(stage, 2);
                                        ball.setUnlocked(stage, true);
                                        ball.current = stage;
                                        saveProgress(-1);
                                        nextMenu = 31;
                                    } else {
                                        nextMenu = 32;
                                    }
                                    showScreen(nextMenu);
                                    break;
                                }
                            } else {
                                int nextMenu;
                                if (ball.progressOf(1) < 3) {
                                    ball.setUnlocked(0, true);
                                    for (int i = 0; i < extraCheatStrings.length; i++) {
                                        ball.setProgress(i + 1, 3);
                                        ball.setUnlocked(i + 1, true);
                                    }
                                    saveProgress(-1);
                                    nextMenu = 33;
                                } else {
                                    nextMenu = 32;
                                }
                                showScreen(nextMenu);
                            }
                        }
                    } else if (currentState == 10) {
                        int state = this.gameState;
                        // In-play codes act only on screen 10 while in play or in state 1, and all
                        // but "#3993" need a state other than 1.
                        if (isInPlay() || state == 1) {
                            if (code.equals("#3993")) {
                                if (levelFlow.level.isTimed()) {
                                    // Cuts the remaining time to 10 s by lowering the limit and
                                    // restarting timer 3.
                                    if (timeLimit > 10000) {
                                        timeLimit = 10000;
                                        Level.resetTimer(3);
                                    }
                                    if (state == 1) {
                                        setGameState(2);
                                    }
                                } else {
                                    goalCount = 0;
                                    field.clear();
                                    setGameState(5);
                                }
                            } else if (state != 1) {
                                if (code.equals("#3737")) {
                                    camera.toggle();
                                } else if (code.equals("#1771") && !field.isFrozen()) {
                                    field.freeze();
                                } else if (code.equals("#7777")) {
                                    if (levelFlow.level.hasFlag(4)) {
                                        int target = paddle.findTarget();
                                        if (target != -1) {
                                            field.target(target);
                                            useItem(7);
                                        }
                                    }
                                } else if (code.equals("#3333")) {
                                    if (levelFlow.level.hasFlag(3)) {
                                        field.shuffle();
                                        useItem(1);
                                    }
                                } else if (code.equals("#2222")) {
                                    if (levelFlow.level.hasFlag(1) && !levelFlow.level.isArcade()) {
                                        field.collapse();
                                        useItem(4);
                                    }
                                } else if (code.equals("#1111")) {
                                    if (levelFlow.level.hasFlag(1)) {
                                        greenLine.raise();
                                        useItem(3);
                                    }
                                } else if (code.equals("#1991")) {
                                    if (levelFlow.level.hasFlag(5)) {
                                        for (int i = 0; i < actors.length; i++) {
                                            actors[i].kill();
                                        }
                                        useItem(5);
                                    }
                                } else if (code.equals("#2992")) {
                                    if (levelFlow.level.hasFlag(4) && ball.isFlying()) {
                                        helper.spawn();
                                        useItem(6);
                                    }
                                } else if (code.equals("#9133")) {
                                    totalShown = !totalShown;
                                } else if (code.equals("#7133")) {
                                    // Raises amount 0 so the total with scoreBase reaches the
                                    // next of 99, 999 or 2499. Total 150 with offset 20 sets 979,
                                    // making 999. At 2500 or more nothing changes.
                                    int total = getStat(0) + scoreBase;
                                    if (total <= 99) {
                                        raiseStatTo(0, 99 - scoreBase);
                                    } else if (total <= 999) {
                                        raiseStatTo(0, 999 - scoreBase);
                                    } else if (total <= 2499) {
                                        raiseStatTo(0, 2499 - scoreBase);
                                    }
                                } else if (code.equals("#7172")) {
                                    if (levelFlow.level.isTimed()) {
                                        timeLimit += 60000;
                                    }
                                } else if (code.equals("#9111")) {
                                    addPoints(1000, 1, 0, 0, 0, 0, false, 9);
                                } else if (code.equals("#9119")) {
                                    endLevel(false);
                                } else if (code.equals("#8978")) {
                                    poles.toggleEnabled();
                                }
                            }
                        }
                    }
                }
                pendingCommand = -1;
            }
            // The snapshot is copied under inputLock so the 23 key states are not changed mid-copy
            // by the input side.
            synchronized (inputLock) {
                System.arraycopy(this.keyStates, 0, keyCopy, 0, 23);
                // released keys are cleared, held keys are marked as already seen
                for (int i = 0; i < 23; i++) {
                    // States 3 and 7 are cleared after being reported once. Any other non-zero
                    // state gets bit 4, so 1 becomes 5.
                    if (this.keyStates[i] != 7 && this.keyStates[i] != 3) {
                        if (this.keyStates[i] == 0) {
                            continue;
                        }
                        this.keyStates[i] = (byte) (this.keyStates[i] | 4);
                    } else {
                        this.keyStates[i] = 0;
                    }
                }
            }
            // The game always advances by a fixed 80 ms, not by real elapsed time.
            processEvents(80);
            repaint();
            serviceRepaints();
            frameCounter++;
            boolean firstPass;
            synchronized (pauseLock) {
                frames++;
                // Handshake: pauseGame sets 1, and the loop answers with 2 and parks here. A
                // resume that arrives while the state is still 1 turns it into 3, so the loop
                // resumes without waiting. addTime moves every timer forward by the pause
                // length, so elapsed times exclude the pause.
                if (pauseState != 1) {
                    if (pauseState == 3) {
                        releaseKeys();
                        handlePause();
                        Level.addTime(pauseStart, System.currentTimeMillis() - pauseStart);
                        pauseStart = -1;
                        resumeAudio();
                        pauseState = 0;
                    }
                } else {
                    releaseKeys();
                    pauseState = 2;
                    handlePause();
                    try {
                        // wait() releases pauseLock, letting resumeGame enter and notify.
                        pauseLock.wait();
                    } catch (Exception e) {}
                    Level.addTime(pauseStart, System.currentTimeMillis() - pauseStart);
                    pauseStart = -1;
                    resumeAudio();
                }
                // firstPass makes each frame sleep at least 1 ms, even after an overrun.
                firstPass = true;
            }
            // wait out the rest of the 80 ms frame
            while (true) {
                long now = System.currentTimeMillis();
                // lastFrameTime moves only when the wait is over, giving frames of about 80 ms,
                // roughly 12.5 per second.
                int wait = (int) (80 - (now - lastFrameTime));
                if (firstPass) {
                    wait = Math.max(1, wait);
                    firstPass = false;
                }
                if (wait <= 0) {
                    lastFrameTime = now;
                    char[][] text = this.debugText;
                    if (now - lastSecond > 1000) {
                        if (text[0] != null) {
                            text[0] = Integer.toString(frames).toCharArray();
                        }
                        lastSecond = now;
                        frames = 0;
                    }
                    if (text[2] != null) {
                        text[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        text[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }
                try {
                    Thread.sleep(wait);
                } catch (Exception e) {}
            }
        }
        // Ending the loop ends the MIDlet.
        if (App.getInstance() != null) {
            App.getInstance().notifyDestroyed();
        }
    }

    public final void setGameState(int state) {
        this.gameState = state;
        switch (this.gameState) {
            case 2:
                break;
            case 3:
                // The body is empty and row is not used afterwards, so only the side effects of
                // nextRow matter.
                for (int row = this.startRow; !field.isLastRow(row); row = field.nextRow(row, rowStep, true, false)) {}
                helper.reset();
                // fall through
            case 5:
                ball.setActive(false);
                if (levelFlow.level.isArcade()) {
                    poles.hitAllUnits();
                }
                for (int i = 0; i < actors.length; i++) {
                    actors[i].reset();
                }
                break;
            case 6:
                field.clear();
                paddle.reset();
                ball.setActive(false);
                greenLine.reset();
                helper.reset();
                for (int i = 0; i < actors.length; i++) {
                    actors[i].reset();
                }
                effectMask = 0;
                break;
            case 7:
                if (levelFlow.level.isTimed()) {
                    Level.freezeTimer(3);
                    timeWarning = false;
                }
                field.stop();
                paddle.reset();
                ball.setActive(false);
                greenLine.reset();
                helper.reset();
                hasLostLevel = true;
                // State 7 returns here, and states other than 2, 3, 5, 6 and 8 return at default;
                // both keep leftSoftKey and rightSoftKey as they are.
                return;
            case 8:
                endDelayed = true;
                Level.resetTimer(10);
                break;
            default:
                return;
        }
        leftSoftKey = null;
        rightSoftKey = pauseLabel;
    }

    public final void resumeGame() {
        synchronized (pauseLock) {
            // State 1 means the loop has not parked yet, so 3 tells it to skip the wait. Once it
            // is parked (2), it is woken. A pending 3 is left alone.
            if (pauseState != 1) {
                if (pauseState != 3) {
                    pauseState = 0;
                    pauseLock.notifyAll();
                }
            } else {
                pauseState = 3;
            }
            return;
        }
    }

    public final void pauseGame() {
        synchronized (pauseLock) {
            // -1 means not paused. Only the first of repeated pauses records the start, so the
            // shift covers the whole pause.
            if (pauseStart == -1) {
                pauseStart = System.currentTimeMillis();
            }
            if (soundLock != null) {
                synchronized (soundLock) {
                    setAudioPaused(true);
                }
            }
            // A parked loop (2) is not asked to pause again.
            if (running && pauseState != 2) {
                pauseState = 1;
            }
            return;
        }
    }

    public final void startGame() {
        synchronized (pauseLock) {
            // The first call starts the loop thread. Later calls only resume it.
            if (gameThread == null && running) {
                pauseState = 0;
                gameThread = new Thread(this);
                gameThread.start();
            } else {
                resumeGame();
            }
            return;
        }
    }

    public final void resumeAudio() {
        if (soundLock != null) {
            synchronized (soundLock) {
                setAudioPaused(false);
                return;
            }
        }
    }

    private void updateDisplayText() {
        leftSoftKey = unlockedLevel >= selectedIndex ? this.okLabel : null;
    }

    /**
     * On page 2 this swaps between menus 39 and 40. Other menus are left alone.
     */
    private final void switchInputField() {
        if (community == 2) {
            int next;
            if (currentAction != 39) {
                if (currentAction != 40) {
                    return;
                }
                next = 39;
            } else {
                next = 40;
            }
            showScreen(next);
        }
    }

    public final void handleCommand(int command) {
        switch (command) {
            case 27:
                // When a retry or an extra life is available, leave to screen 12. Otherwise
                // continue into the exit handling of command 28.
                if (!replaying && gameState == 5 && (hasAnyWon() || hasStageReward())) {
                    replaceState(12);
                    return;
                }
                // fall through
            case 28:
                {
                    closeLevel();
                    int target;
                    if (!replaying) {
                        if (gameState != 5) {
                            target = 13;
                        } else if (unlockedLevel >= 30) {
                            target = 4;
                            advanceStage();
                        } else if (!levelFlow.isInSegment(levelFlow.cursor)) {
                            target = 13;
                        } else {
                            advanceStage();
                            target = 3;
                        }
                    } else {
                        target = 3;
                    }
                    replaceState(target);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Returns the goal indices still open, as bytes, or null when none is left. A mark of -1 means
     * the goal is no longer open.
     */
    public final byte[] remainingGroups() {
        byte[] marks = new byte[poles.unitCount()];
        int remaining = marks.length;
        for (int i = 0; i < field.count; i++) {
            int group = field.items[i].cell;
            // A goal counts as no longer open when one of its cells is in state 3 and the goal is
            // not done. The first such cell per goal decrements the count.
            if (field.states[group] == 3 && !poles.isActive(group)) {
                int index = poles.indexOfUnit(group);
                if (marks[index] == 0) {
                    remaining--;
                    marks[index] = -1;
                }
            }
        }
        for (byte b = 0; b < marks.length; b++) {
            // Goals whose part is complete are also no longer open.
            if (marks[b] == 0 && poles.units[b].isPresent()) {
                marks[b] = -1;
                remaining--;
            }
        }
        if (remaining > 0) {
            int next = 0;
            byte[] result = new byte[remaining];
            for (byte b = 0; b < marks.length; b++) {
                if (marks[b] == 0) {
                    result[next] = b;
                    next++;
                }
            }
            return result;
        }
        return null;
    }

    // Commands: 1/2 get/set volume, 5/6 get/set media time, 7/8 get/set loop count,
    // 101 is started, 1001-1003 MIDI channel volume.
    public final long controlPlayer(int mode, int track, long n) {
        // Every failure, unknown command or swallowed exception returns -1.
        if (!isValidPlayer(track)) {
            return -1;
        }
        try {
            switch (mode) {
                case 1:
                    return ((VolumeControl) players[track]
                            .getControl("VolumeControl")).getLevel();
                case 2:
                    ((VolumeControl) players[track]
                            .getControl("VolumeControl")).setLevel((int) n);
                    break;
                case 5:
                    return players[track].getMediaTime();
                case 6:
                    return players[track].setMediaTime(n);
                case 7:
                    return loopCounts[track];
                case 8:
                    // A loop count of 0 is not accepted by Player.setLoopCount, so it is raised to
                    // 1. loopCounts keeps the count that was set.
                    if (n == 0) {
                        n = 1;
                    }
                    players[track].setLoopCount((int) n);
                    loopCounts[track] = (int) n;
                    return 1;
                case 101: {
                    Player player = getPlayer(track);
                    if (player != null && player.getState() != Player.STARTED)
                        player = null;
                    if (player == null)
                        return 0;
                    return 1;
                }
                case 1001: {
                    Controllable cPlayer = getPlayer(track);
                    if (cPlayer != null) {
                        MIDIControl midiControl = (MIDIControl) cPlayer
                                .getControl("javax.microedition.media.control.MIDIControl");
                        if (midiControl != null) {
                            // n packs the channel in bits 8-15 and the volume in bits 0-7.
                            // Example: n = 0x0340 sets channel 3 to volume 64.
                            int channel = (int) (n & 0xFF00) >> 8;
                            int vol = (int) (n & 0xFF);
                            midiControl.setChannelVolume(channel, vol);
                            // Returns -1 on success as well, the same as on failure.
                            return -1;
                        }
                    }
                }
                    break;
                case 1002: {
                    Controllable cPlayer = getPlayer(track);
                    if (cPlayer != null) {
                        MIDIControl midiControl = (MIDIControl) cPlayer
                                .getControl("javax.microedition.media.control.MIDIControl");
                        if (midiControl != null) {
                            int channel = (int) (n & 0xFF00) >> 8;
                            // Only the channel byte of n is used here.
                            return midiControl.getChannelVolume(channel);
                        }
                    }
                }
                    break;
                case 1003: {
                    Controllable cPlayer = getPlayer(track);
                    if (cPlayer != null) {
                        MIDIControl midiControl = (MIDIControl) cPlayer
                                .getControl("javax.microedition.media.control.MIDIControl");
                        if (midiControl != null) {
                            int vol = (int) (n & 0xFF);
                            // Same volume on all 16 channels
                            for (int i = 0; i < 16; i++) {
                                midiControl.setChannelVolume(i, vol);
                            }
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Saves the profile, high score table and progress to record "a".
     */
    public final boolean saveProgress(int idSlot) {
        boolean res = false;
        // Only ids up to 4 save; callers pass -1.
        if (idSlot <= 4) {
            // Saving is blocked until loadProgress has run and set progressLoaded, so defaults
            // cannot overwrite a stored record before it is read.
            if (!progressLoaded) {
                return res;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            try {
                // The field order here must match the reads in loadProgress exactly, since the
                // record carries no tags.
                dataOut.writeUTF(new String(playerName));
                dataOut.writeInt((scoreValues != null) ? scoreValues.length : 0);
                for (int i = 0; i < ((scoreValues != null) ? scoreValues.length : 0); i++) {
                    // scoreNames must be at least as long as scoreValues.
                    dataOut.writeUTF(new String(scoreNames[i]));
                    dataOut.writeInt(scoreValues[i]);
                }
                dataOut.writeInt(bestScore);
                // Stored as one byte and read back signed, so -1 survives; values outside
                // -128..127 would not.
                dataOut.writeByte(bestRank);
                dataOut.writeUTF(new String(getNameChars(false)));
                dataOut.writeInt(unsentScore);
                dataOut.writeInt(unsentLevel);
                dataOut.writeInt(getScore(true));
                dataOut.writeInt(scoreLevel);
                dataOut.writeInt(unlockedLevel);
                for (int j = 0; j < ball.states.length; j++)
                    dataOut.writeInt(ball.progressOf(j));
                for (int j = 0; j < ball.flags.length; j++)
                    dataOut.writeBoolean(ball.isSet(j));
                dataOut.writeBoolean(allUnlocked);
                dataOut.writeBoolean(hasLostLevel);
                dataOut.writeInt(scoreBase);
                for (int k = 0; k < 13; k++)
                    dataOut.writeBoolean(isVisible(k, 1));
                for (int l = 0; l < 13; l++)
                    dataOut.writeBoolean(isVisible(l, 2));
                if (true) {
                    dataOut.flush();
                    res = saveRecord(out.toByteArray(), "a");
                }
            } catch (Exception exception) {
            } finally {
                try {
                    dataOut.close();
                } catch (Exception exception) {
                }
            }
        }
        return res;
    }

    public final boolean isOnlineEnabled() {
        return this.community > 0 && !isDemo();
    }

    public final boolean isDemo() {
        return this.demoMode && !Interpolator.isSet("bce_isUpgraded");
    }

    private boolean isOptionHidden() {
        return this.unlockedLevel <= 0;
    }

    private boolean isFirstLevel() {
        return !this.replaying && levelFlow.cursor == 0;
    }

    public final boolean earnsStageReward() {
        return levelFlow.level.hasExtent()
                && !ball.isSet(levelFlow.level.extent)
                && !ball.isSet(0);
    }

    public final boolean canTypeName() {
        return !this.composing && inputBuffer.length < maxNameLength;
    }

    private boolean hasTutorialIcons() {
        return this.tutorialIconMask != 0;
    }

    private boolean hasActiveEffect() {
        return this.effectMask != 0;
    }

    public static boolean hasLanguageChoice() {
        return ResourceLoader.getLanguageCount() > 1;
    }

    public final boolean isAtBottom() {
        // scrollStates holds 7 shorts per slot. Moving up is refused while entry 0 is below entry 4
        // minus entry 1. Example: 2, 3 and 10 give 2 < 7, so false. With no active slot (-1) both
        // moves are allowed.
        if (this.activeSlot != -1 && this.scrollStates[(this.activeSlot * 7) + 0] < this.scrollStates[(this.activeSlot * 7) + 4]
                - this.scrollStates[(this.activeSlot * 7) + 1]) {
            return false;
        }
        return true;
    }

    public final boolean isAtTop() {
        // Moving down is allowed only when entry 0 of the active slot is 0.
        return !(this.activeSlot != -1 && this.scrollStates[(this.activeSlot * 7) + 0] != 0);
    }

    public final void proceedFrom(int command) {
        switch (command) {
            case 22:
            case 4:
                break;
            case 3:
                licensorImage = null;
                showScreen(5);
                return;
            case 5:
                splashImage = null;
                // Demo mode goes to state 13 instead of starting player 0 and screen 6.
                if (isDemo()) {
                    replaceState(13);
                    return;
                }
                playTrack(0, 0);
                showScreen(6);
                return;
            default:
                // Commands other than 3, 4, 5 and 22 reach cancelWaiting only in limited mode.
                if (isOnlineEnabled())
                    cancelWaiting(command);
                return;
        }

    }

    public final void keyPressed(int key) {
        // While the continue prompt shows, keys are ignored completely.
        if (!showContinuePrompt) {
            // Every code starts with '#', and the buffer is cleared before the new '#' is added.
            if (key == KEY_POUND) { // '#' starts a key code
                this.textBuilder = new StringBuffer();
            }
            if (this.textBuilder != null) {
                // Digits are taken only while the buffer is shorter than maxCheatLength; '*' and '#'
                // are always taken. Any other key drops the code.
                if ((this.textBuilder.length() < this.maxCheatLength && key >= KEY_NUM0 && key <= KEY_NUM9)
                        || key == KEY_STAR || key == KEY_POUND) {
                    this.textBuilder.append((char) key);
                    int index = this.cheatCodes.indexOf(this.textBuilder.toString());
                    // A full match with an entry of cheatCodes stores that entry's index in
                    // pendingCommand and ends the code.
                    if (index != -1) {
                        this.textBuilder = null;
                        this.pendingCommand = index;
                    }
                } else {
                    this.textBuilder = null;
                }
            }
            System.currentTimeMillis();
            // The key is handled normally whether or not it was part of a code.
            setKeyFlag(key, 1);
        }

    }

    // Circular event queue, grown by 10 entries when full.
    private void enqueueEvent(int evt) {
        // An empty queue always starts over with a fresh 10-slot array, so the old storage is
        // dropped whenever the count reaches zero.
        if (this.eventCount == 0) {
            this.eventQueue = new int[10];
            this.eventHead = 0;
            this.eventTotal = 0;
        }
        int capacity = this.eventQueue.length;
        // eventCount counts queued events and eventHead is the index of the oldest. When the array
        // is full, it is unrolled into a larger one: head to end first, then 0 to head. Example:
        // length 10, head 7 copies 3 entries then 7, keeping order and resetting head to 0.
        if (this.eventCount == capacity) {
            int[] grown = new int[capacity + 10];
            int tailCount = capacity - this.eventHead;
            System.arraycopy(this.eventQueue, this.eventHead, grown, 0, tailCount);
            System.arraycopy(this.eventQueue, 0, grown, tailCount, this.eventHead);
            this.eventQueue = grown;
            this.eventHead = 0;
            capacity += 10;
        }
        // Writes to the slot after the newest entry, wrapping at the array length. Example: head
        // 8, count 4, length 10 gives slot 2.
        int slot = (this.eventHead + this.eventCount) % capacity;
        this.eventQueue[slot] = evt;
        eventCount++;
        // eventTotal grows with every event added since the queue was last empty.
        eventTotal++;
    }

    /**
     * Saves the settings to record "b".
     */
    public final boolean saveSettings(int idSlot) {
        boolean res = false;
        if (idSlot <= 4) {
            // Settings save only after dataLoaded is set, so stored settings are not replaced
            // before they are read.
            if (!dataLoaded) {
                return res;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            try {
                dataOut.writeBoolean(isSettingOn(1));
                dataOut.writeInt(ResourceLoader.currentLanguage());
                if (true) {
                    dataOut.flush();
                    res = saveRecord(out.toByteArray(), "b");
                }
            } catch (Exception exception) {
            } finally {
                try {
                    dataOut.close();
                } catch (Exception exception) {
                }
            }
        }
        return res;
    }

    public final char[] formatScoreLine(int rank, char name[], int value) {
        StringBuffer sbRes = new StringBuffer();
        sbRes.append(rank);
        sbRes.append(ResourceLoader.getText(65694));
        sbRes.append(" ");
        StringBuffer sbTemp = new StringBuffer();
        // Names longer than 6 characters are cut and marked
        if (name.length > 6) {
            sbTemp.append(name, 0, 6);
            sbTemp.append(ResourceLoader.getText(65));
        } else if (name.length != 0) {
            sbTemp.append(name, 0, name.length);
        }
        sbRes.append(sbTemp.toString().toCharArray());
        sbRes.append(" ");
        sbRes.append(ResourceLoader.getText(65693));
        sbRes.append(" ");
        sbRes.append(value);
        return sbRes.toString().toCharArray();
    }

    private char[] formatValue(char label[], int value) {
        StringBuffer sbRes = new StringBuffer();
        sbRes.append(label);
        sbRes.append(" ");
        sbRes.append(formatNumber(value, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.'));
        return sbRes.toString().toCharArray();
    }

    public final boolean deleteLastChar() {
        if (this.inputBuffer.length != 0) {
            char[] buffer = new char[this.inputBuffer.length - 1];
            System.arraycopy(this.inputBuffer, 0, buffer, 0, this.inputBuffer.length - 1);
            this.inputBuffer = buffer;
            refresh();
            // Resets the cue, clears the focus (-1) and leaves editing mode, so canTypeName can
            // pass again.
            this.letterIndex = 0;
            this.lastLetterKey = -1;
            this.composing = false;
            return true;
        }
        return false;
    }

    private boolean isIdle() {
        boolean ret = true;
        for (int i = 0; i < 40; i++) {
            // A negative popupTimers value marks a free entry; any of the 40 in use means not
            // idle.
            if (this.popupTimers[i] >= 0) {
                ret = false;
                break;
            }
        }
        if (!ret || !this.ball.isReady() || this.greenLine.isHeld()) {
            return false;
        }
        return true;
    }

    public final boolean hasAnyWon() {
        for (int i = 0; i < 13; i++) {
            if (flagGrid[0][i])
                return true;
        }
        return false;
    }

    public final void releaseKeys() {
        for (int i = 0; i < 23; i++) {
            // Bit 2 is added only to nonzero entries; zero entries stay zero.
            if (keyStates[i] != 0) {
                keyStates[i] = (byte) (keyStates[i] | 2);
            }
        }

    }

    private final void setAudioPaused(boolean pause) {
        if (!pause) {
            // Restart the players that were marked for it
            if (this.players != null) {
                for (int j = 0; j < this.players.length; j++) {
                    // Only players marked in pausedTracks restart, each with its stored id, and the mark
                    // is cleared.
                    if (this.pausedTracks[j]) {
                        playTrack(j, this.playerIds[j]);
                        this.pausedTracks[j] = false;
                    }
                }
            }
        } else {
            if (this.players != null) {
                for (int i = 0; i < this.players.length; i++) {
                    stopTrack(i, false);
                }
            }
        }
    }

    public final void resetSounds() {
        if (this.players != null) {
            for (int i = 0; i < this.players.length; i++) {
                this.pausedTracks[i] = false;
                stopTrack(i, true);
            }
        }
    }

    public final void setSoundOn(boolean enable) {
        if (enable) {
            settingFlags = settingFlags | 1;
        } else {
            // 1 ^ -1 equals ~1, so only bit 0 is cleared.
            settingFlags = settingFlags & (1 ^ -1);
        }

        if ((1 & 1) > 0) {
            resetSounds();
        }
        if ((1 & 2) > 0) {
            (Display.getDisplay(App.getInstance())).vibrate(0);
        }
    }

    public final char[] getNameChars(boolean shorten) {
        if (this.onlineName == null) {
            this.onlineName = new char[0];
        }
        char[] scoreName = this.onlineName;
        // Shorten to 12 characters ending in "..."
        if (shorten && scoreName.length > 12) {
            scoreName = new char[12];
            System.arraycopy(this.onlineName, 0, scoreName, 0, 12);
            System.arraycopy("...".toCharArray(), 0, scoreName, 9, 3);
        }
        return scoreName;
    }

    private final char[][] buildCounterText() {
        char args[][] = new char[1][];
        args[0] = Integer.toString(this.countdown).toCharArray();
        int textId = (isSettingOn(1) ? 65678 : 65677);
        return wrapLines(ResourceLoader.getText(textId), args);
    }

    public final ResourceLoader takeBuiltLayout() {
        // The built layout is handed over once: the field is cleared, so a second call returns
        // null.
        ResourceLoader layout = this.builtLayout;
        this.builtLayout = null;
        if (this.pendingRows != null) {
            // Entries come in pairs: text lines, then {value, extra}
            layout.setRowCount(this.pendingRows.size() / 2);
            for (int i = 0; i < this.pendingRows.size(); i += 2) {
                int[] rowValues = (int[]) this.pendingRows.elementAt(i + 1);
                layout.setRow(i / 2, (char[][]) this.pendingRows.elementAt(i + 0),
                        rowValues[0]);
                layout.setRowAction(i / 2, rowValues[1]);
            }
            this.pendingRows = null;
        }
        return layout;
    }

    private void replaceLastChar(char ch) {
        // Overwrites the last slot, so the buffer must already be one longer. Without lowerCase the
        // character is uppercased.
        this.inputBuffer[this.inputBuffer.length - 1] = lowerCase ? ch : Character.toUpperCase(ch);
        refresh();
    }

    public final void setStatusText(int requestId, String text, int value) {
        this.statusCode = value;
        if (text == null) {
            text = "";
        }
        this.serverText = text.toCharArray();
        showScreen(41);
    }

    public final void showChoices(int id, String[] texts) {
        // An empty choice list goes to screen 50 and leaves gameSummaryLines unchanged.
        if (texts.length == 0) {
            showScreen(50);
        } else {
            this.gameSummaryLines = texts;
            showScreen(51);
        }
    }

    public final void setScore(int score, boolean saved) {
        // true stores the score in savedScore and copies the level flow's cursor into scoreLevel; false
        // only sets runningScore.
        if (saved) {
            this.savedScore = score;
            if (this.levelFlow != null) {
                this.scoreLevel = this.levelFlow.cursor;
            }
        } else {
            this.runningScore = score;
        }
    }

    public final void reloadState() {
        int levelBefore = this.currentLevel;
        boolean finishedBefore = this.hasLostLevel;
        loadProgress();
        // The in-memory hasLostLevel flag wins over the stored one, and the record is rewritten when
        // they differ.
        if (this.hasLostLevel != finishedBefore) {
            this.hasLostLevel = finishedBefore;
            saveProgress(-1);
        }
        // With replaying set, the level chosen before reloading is kept.
        if (this.replaying) {
            this.currentLevel = levelBefore;
        }
    }

    public final void onSelect(int requestId, int value) {
        // Only value -40 goes to screen 38; any other value exits through screen 42.
        if (value != -40) {
            showScreen(42);
            this.onlineSkipped = true;
        } else {
            showScreen(38);
        }
    }

    private static char[] twoDigits(int value) {
        // Values under 10 get a leading zero. Example: 7 gives "07".
        if (value < 10) {
            return new StringBuffer().append("0").append(value).toString().toCharArray();
        }
        return new StringBuffer().append("").append(value).toString().toCharArray();
    }

    public final boolean deleteLastDigit() {
        if (this.codeBuffer.length != 0) {
            char[] buffer = new char[this.codeBuffer.length - 1];
            System.arraycopy(this.codeBuffer, 0, buffer, 0, this.codeBuffer.length - 1);
            this.codeBuffer = buffer;
            refresh();
            return true;
        }
        return false;
    }

    public final boolean tryMatch(int idx, int key) {
        incrementCounter(idx);
        // The counter is compared after the increment and goes back to its reset value only on a
        // match.
        if (this.counters[idx] == key) {
            resetCounter(idx);
            return true;
        }
        return false;
    }

    public final boolean isCellFree(int cell) {
        // The helper's cell is never free; other cells are free only if no world entry
        // has them as owner.
        if (this.helper.cell != cell) {
            for (int i = 0; i < this.field.count; i++) {
                if (this.field.items[i].cell == cell) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void initScores() {
        this.scoreNames = new char[10][];
        this.setScores(new int[10]);
        // Default high score table
        addScore("ACE".toCharArray(), 1000000);
        addScore("BLAZE".toCharArray(), 950000);
        addScore("COMET".toCharArray(), 900000);
        addScore("DASH".toCharArray(), 850000);
        addScore("ECHO".toCharArray(), 800000);
        addScore("FLASH".toCharArray(), 780000);
        addScore("GLINT".toCharArray(), 700000);
        addScore("HAWK".toCharArray(), 650000);
        addScore("IRIS".toCharArray(), 600000);
        addScore("JADE".toCharArray(), 550000);
        this.playerName = new char[0];
        this.ball.reset();
        for (int i = 0; i < 13; i++) {
            setVisible(i, 2, false);
        }
        resetGame();
        this.setUnsentScore(-1, -1);
        this.queuedScore = -1;
    }

    public final void resetGame() {
        // -1 here means no best score and no rank, as recordScore expects.
        this.bestRank = -1;
        this.bestScore = -1;
        this.currentLevel = 0;
        this.unlockedLevel = 0;
        setScore(0, true);
        this.replaying = false;
        this.stageIndex = 0;
        if (this.stageAnimation != null) {
            // pyramidFrame is set from the pyramidSprite frame: frame - 1 + stageIndex.
            this.pyramidFrame = this.pyramidSprite.frame - 1 + this.stageIndex;
            this.stageAnimation.selectByName(null);
        }

        this.ball.clear();
        this.allUnlocked = false;
        for (int i = 0; i < 13; i++) {
            setVisible(i, 1, false);
        }
        this.hasLostLevel = false;
        this.scoreBase = 0;
    }

    public final void refreshCounter() {
        this.stageIndex = this.parent.levelFlow.frameCount();
        if (this.stageAnimation != null) {
            this.pyramidFrame = this.pyramidSprite.frame - 1 + this.stageIndex;
            this.stageAnimation.selectByName(null);
        }
    }

    /**
     * Loads the profile, high score table and progress from record "a".
     */
    public final void loadProgress() {
        byte[] record = loadRecord("a");
        if (record != null) {
            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(record));
            try {
                playerName = dataIn.readUTF().toCharArray();
                int scoreCount = dataIn.readInt();
                this.scoreNames = new char[scoreCount][];
                this.setScores(new int[scoreCount]);
                for (int k = 0; k < scoreCount; k++) {
                    this.scoreNames[k] = dataIn.readUTF().toCharArray();
                    // This fills scoreValues up to scoreCount, so the array set through
                    // setScores must have that length.
                    this.scoreValues[k] = dataIn.readInt();
                }
                bestScore = dataIn.readInt();
                bestRank = dataIn.readByte();
                onlineName = dataIn.readUTF().toCharArray();
                setUnsentScore(dataIn.readInt(), dataIn.readInt());
                int savedScore = dataIn.readInt(), savedLevel = dataIn.readInt();
                this.savedScore = savedScore;
                this.scoreLevel = savedLevel;
                this.unlockedLevel = dataIn.readInt();
                // currentLevel never exceeds 29, whatever unlockedLevel holds.
                this.currentLevel = Math.min(this.unlockedLevel, 29);
                for (int i = 0; i < this.ball.states.length; i++)
                    this.ball.setProgress(i, dataIn.readInt());
                for (int l = 0; l < this.ball.flags.length; l++)
                    this.ball.setUnlocked(l, dataIn.readBoolean());
                this.allUnlocked = dataIn.readBoolean();
                this.hasLostLevel = dataIn.readBoolean();
                this.scoreBase = dataIn.readInt();
                for (int i = 0; i < 13; i++)
                    setVisible(i, 1, dataIn.readBoolean());
                for (int i = 0; i < 13; i++)
                    setVisible(i, 2, dataIn.readBoolean());
            } catch (Exception exception) {
            } finally {
                try {
                    dataIn.close();
                } catch (Exception exception) {
                }
            }
        }
        // Set even when no record exists or reading failed, which allows later saves.
        this.progressLoaded = true;
    }

    public final void recordScore(char[] name, int score) {
        // In limited mode only lastScore is updated; the table and the saved record stay
        // untouched.
        if (!isOnlineEnabled()) {
            if (name == null || name.length == 0) {
                name = "DEFAULT".toCharArray();
            }
            // bestScore is the player's best score and bestRank its 1-based table rank; -1 in
            // both means there is no best yet. Scores below the best change nothing, not even
            // lastScore.
            if (this.bestScore <= score) {
                int oldRank = this.bestRank;
                // An equal score keeps the current rank and leaves the table as it is.
                if (this.bestScore == score) {
                    this.lastRank = oldRank;
                } else if (oldRank != -1) {
                    int newRank = -1;
                    // Ranks are 1-based: newRank is the first table position holding a lower score
                    // than the new one, or -1 if no entry is lower.
                    for (int i = 0; i < this.scoreValues.length; i++) {
                        if (score > this.scoreValues[i]) {
                            newRank = i + 1;
                            break;
                        }
                    }

                    if (oldRank == newRank) {
                        this.lastRank = oldRank;
                        this.scoreValues[oldRank - 1] = score;
                    } else if (oldRank > newRank) {
                        // Move the entries below down by one to make room
                        System.arraycopy(this.scoreNames, newRank - 1, this.scoreNames, (newRank - 1) + 1,
                                (oldRank - 1) - (newRank - 1));
                        System.arraycopy(this.scoreValues, newRank - 1, this.scoreValues, (newRank - 1) + 1,
                                (oldRank - 1) - (newRank - 1));
                        this.scoreNames[newRank - 1] = name;
                        this.scoreValues[newRank - 1] = score;
                        this.lastRank = newRank;
                    }
                } else {
                    // With no earlier entry, the rank comes from addScore; -1 there means the
                    // score did not make the table and nothing is saved.
                    this.lastRank = addScore(name, score);
                }
                this.lastScore = score;
                if (this.lastRank != -1) {
                    this.bestScore = score;
                    this.bestRank = this.lastRank;
                    saveProgress(-1);
                }
            }
        } else {
            this.lastScore = score;
        }
    }

	/**
	 * Only screen states 6, 7, 8 and 17 reach the command switch; states 11 and 12 route by which
	 * label the command came from, and state 9 pops the screen stack on command 53.
	 */
	public final void onSoftKey(ResourceLoader screen, int menuId, Object label) {
		int state = getState();
		if (state != 6 && state != 7 && state != 8 && state != 17) {
			if (state != 11 && state != 12) {
				if (state == 9 && menuId == 53) {
					leavePause();
				}
			} else {
				if (label == okLabel) {
					handleCommand(menuId);
					return;
				}
				if (label == pauseLabel) {
					openPauseMenu();
				}
			}
			return;
		}
		switch (menuId) {
		case 10:
			showScreen(7);
			return;
		case 12:
			if (label == yesLabel) {
				saveSettings(-1);
				saveProgress(-1);
				openUrl(App.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
			}
			return;
		case 21:
			if (label == yesLabel) {
				quit(false);
			}
			return;
		case 24:
			if (label == yesLabel) {
				resetGame();
				saveProgress(-1);
				if (isOnlineEnabled() && !onlineSkipped) {
					playerName = getNameChars(false);
					changeState(7);
					return;
				}
				if (!hasPlayerName()) {
					showScreen(25);
					return;
				}
				changeState(13);
				return;
			}
			if (label == noLabel) {
				showScreen(6);
			}
			return;
		case 25:
			if (label == selectLabel) {
				if (inputBuffer.length > 0) {
					playerName = inputBuffer;
					saveProgress(-1);
					returnToNameEntry = true;
					changeState(7);
				}
				return;
			}
			if (label == clearLabel) {
				deleteLastChar();
				return;
			}
			if (label == backLabel) {
				showScreen(6);
			}
			return;
		case 29:
			if (label != okLabel) {
				int next;
				if (returnToNameEntry) {
					returnToNameEntry = false;
					next = 25;
				} else {
					next = 6;
				}
				showScreen(next);
			} else {
				activateItem(screen, menuId);
			}
			break;
		default:
			break;
		}
		// The network commands below are checked after the switch, so a command id shared with the
		// switch above can still act here when online is enabled.
		if (isOnlineEnabled()) {
			switch (menuId) {
			case 36:
				cancelWaiting(menuId);
				return;
			case 37:
				onlineSkipped = false;
				showScreen(3);
				return;
			case 38:
				if (label == selectLabel) {
					int next;
					if (screen.getSelectedId() != 0) {
						next = 3;
						onlineSkipped = true;
					} else {
						next = 39;
					}
					showScreen(next);
				}
				break;
			case 39:
			case 40: {
				if (label == okLabel) {
					String nameText = null;
					if (community == 2) nameText = new String(codeBuffer);
					this.navigator.register(new String(inputBuffer), nameText, this.listener);
					showWaiting(menuId);
					return;
				}
				if (label != clearLabel) {
					if (label == backLabel) {
						showScreen(38);
					}
					return;
				}
				if (menuId != 40) {
					deleteLastChar();
					return;
				}
				deleteLastDigit();
				return;
			}
			case 44: {
				if (label != selectLabel) {
					showScreen(49);
					return;
				}
				// The selected row maps to a rank counted down from 10, so row 0 asks for rank 10
				// and row 3 for rank 7.
				int rank = 10 - screen.getSelectedId();
				submitUnsentScore();
				this.navigator.requestRank(rank, null, this.listener);
				showWaiting(44);
				return;
			}
			case 57: {
				if (label != yesLabel) {
					changeState(11);
					return;
				}
				showWaiting(57);
				int score = lastScore, level = scoreLevel;
				// A pointer of -1 means no board is chosen yet; a cost up to 19 uses the default
				// board, anything above uses "ADVANCED".
				if (unsentScore == -1) {
					setUnsentScore(score, level);
					if (level <= 19) this.navigator.requestScores(score, "", null, this.listener);
					else this.navigator.requestScores(score, "ADVANCED", null, this.listener);
					return;
				}
				// queuedScore keeps the id so that onScoreResult issues one more request before
				// finishing.
				queuedScore = score;
				if (unsentLevel > 19) this.navigator.requestScores(unsentScore, "ADVANCED", null, this.listener);
				else this.navigator.requestScores(unsentScore, "", null, this.listener);
				return;
			}
			default:
				break;
			}
		}
	}

	public final void onScoreResult(int requestId, int count, String message) {
		// A queuedScore of -1 means no follow-up is pending, so this result ends the chain and
		// screen 59 shows the message.
		if (queuedScore == -1) {
			setUnsentScore(-1, -1);
			serverText = message == null ? null : message.toCharArray();
			showScreen(59);
			return;
		}
		setUnsentScore(queuedScore, unsentLevel);
		// Cleared before the request so the next result takes the finishing branch above.
		queuedScore = -1;
		if (unsentLevel <= 19) navigator.requestScores(unsentScore, "", null, listener);
		else navigator.requestScores(unsentScore, "ADVANCED", null, listener);
	}
	
	public final ResourceLoader buildPage(int id, int backAction) {
		switch(id) {
		case 15:case 56:{
			char[][] itemSet = null;
			initDialog(id,1,ResourceLoader.getText(14),selectLabel, -2,backLabel,backAction);
			queueItem(id,0,ResourceLoader.getText(61),itemSet, 16);
			queueItem(id,1,ResourceLoader.getText(60),itemSet, 17);
			queueItem(id,2,ResourceLoader.getText(62),itemSet, 18);
			queueItem(id,3,ResourceLoader.getText(63),itemSet, 19);
			if(id==15)queueItem(id,4,ResourceLoader.getText(65687),itemSet, 20);
			return takeBuiltLayout();
		}
		case 16:
			return this.buildTextPage(id,256,61,64,null,backAction);
		case 17:{
			return this.buildTextPage(id,256,60,66,new char[][] { pauseLabel },backAction);
		}
		case 18:
			return this.buildTextPage(id,256,62,67,null,backAction);
		case 19:
			return this.buildTextPage(id,256,63,68,null,backAction);
	    default:
	    	return null;
		}
	}
	
	// Builds a new menu unless it is already the current one, in which case only its soft key is refreshed
	public final ResourceLoader buildTextPage(int id,int screenFlags,int titleId,int textId,char[][]  args,int backAction) {
		if(backAction!=id){
			initDialog(id, screenFlags, ResourceLoader.getText(titleId), this.cancelLabel, -2,this.backLabel,backAction);
			queueItem(id, 0,ResourceLoader.getText(textId),args, -1);
			return takeBuiltLayout();
		}
		ResourceLoader menu=this.activeScreen;
		if(isAtBottom()){
			menu.setLeftSoftKey(null,-3);
			return menu;
		}
		menu.setLeftSoftKey(this.cancelLabel,-2);
		return menu;
	}
	
	public final void handlePause()	{
		int state=getState();
		// loadingPaused alternates on each call: the first call saves the current description and shows
		// text 4, the next call puts a description back.
		if(state==13||state==10||state==11||state==12||state==18) openPauseMenu();
		else if(state==3||state==2||state==4) {
			ResourceLoader menu=this.activeScreen;
			if (!this.loadingPaused) {
				this.loadingPaused = true;
				savedDescription=menu.getDescription();
				pausedText=ResourceLoader.getText(4);
				menu.setDescription(pausedText==null?null:wrapLines(pausedText,null));
			} else {
				menu.setDescription(savedDescription);
				this.loadingPaused = false;
			}
		} else if(state==6) {
			if(currentAction==3||currentAction==5||currentAction==1){
				resumeScreen=currentAction;
				pushState(16);
			}
		}
	}
	
	public final void openPauseMenu() {
		for (int i=0;i<13;i++)
		Level.freezeTimer(i);
		pushState(9); 
	}
	
	public final void resetCounters() {
		for (int i=0;i<5;i++)
			resetCounter(i);
	}
	
	private void selectCurrentItem() {
		// An item action of -3 does nothing, -1 activates the item in place, any other value is
		// the screen id to open.
		int action=activeScreen.getItemActions()[activeScreen.getSelection()];
		switch(action){
			case -3:
				return;
			case -1:
				activateItem(activeScreen,currentAction);
				return;
		    default:
		    	showScreen(action);
		    	return;
		}
	}
	
	public final void advanceStage() {
		stageIndex++;
		pyramidFrame++;
		stageChanged=true;
		if(unlockedLevel==30)menuState=1;
	}
	
	public final void setText(int id,String name) {
		onlineName=name.toCharArray();
		saveSettings(-1);
		saveProgress(-1);
		showScreen(37);
	}

	public final void setNameText(String name)	{
		if(name!=null&&(new String(getNameChars(false))).equals(name))return;
		onlineName=name.toCharArray();
		saveProgress(-1);
	}
	
	public final void updateCombo(boolean endWhenDone) {
		if(goalCount>0) {
			// The cooldown starts only on the step where the combo sits one below the level limit,
			// before it is decremented.
			if(isFirstLevel()&&goalCount==levelFlow.level.limit-1)startEffect(0);
			goalCount=Math.max(goalCount-1,0);
			Cell sample=field.makeBlock(levelFlow.level.interval,0,1);
			field.lastBlockKind=sample.kind;
			sample.place();						
		}
		else if(endWhenDone){setGameState(3);return;}
	}
	
	public final void checkRelease() {
		if(isFirstLevel())if(!isKeyHeld(3))showTutorialIcon(3);
	}

	public final void submitUnsentScore() {
		if(unsentScore!=-1) navigator.submitScore(unsentScore,unsentLevel>19?"ADVANCED":"",listener);
	}

	public final void startEffect(int effect) {
		if(!hasActiveEffect()){
			effectsHidden=false;
			Level.resetTimer(11);
		}
		// Each effect owns one bit of effectMask; the effect's timer restarts from zero.
		effectMask|=(1<<effect);
		effectTimers[effect]=0;
	}
	
	public final void cancelWaiting(int id) {
		switch(id) {
		case 36:
			navigator.cancel();
			navigator=new Navigator();
			switch(waitingAction) {
			case 37:
				onSelect(-1,-1);
				return;
			case 39:case 40:
				setStatusText(-1,null, -1);
				return;
			case 44:
				openOptions(-1);
				return;
			case 48:
				openResults(-1);
				return;
			case 51:
				openRecords(-1);
				return;
			case 57:
				openHelp(-1);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}
    
    public final void keyReleased(int keyCode)
    {
		// While the prompt is up, every release is swallowed and only key code 53 clears it and
		// resumes.
		if (showContinuePrompt) {
			if (keyCode == KEY_NUM5)	{
				showContinuePrompt = false;
				showNotify();
			}
			return;
    	}
		setKeyFlag(keyCode, 2);
    }
    
    public final boolean anyKeyPressed(int[] keys) {
    	for (int ii=0; ii < keys.length; ii++) {
    		if (wasKeyPressed(keys[ii])) { return true; }
    	}
    	return false;
    }

    private int indexOfPlayer(Player player) {
    	int index = -1;
    	// Returns -1 when the player is not in the array; null slots are skipped.
    	for (int i = 0; i < players.length && index == -1; i++) {
    		if (players[i] != null && players[i].equals(player)) index = i;
    	}
    	return index;
    }

    public final int popState(boolean switchState) {
    	// The caller must ensure stateTop is above 0, otherwise the new top index becomes -1.
    	// enterState gets the old top first, then the new one.
    	stateTop--;
    	if (switchState) {
    		enterState(stateStack[stateTop+1], stateStack[stateTop]);
    	}
        return stateStack[stateTop];
    }

    private void mergeAwardFlags(int from, int to) {
        for (int i =0; i<13; i++) {
			flagGrid[to][i] |= flagGrid[from][i];
       	}
    }
    
    public final void scrollPageDown() {
		// scrollStates holds 7 shorts per slot: offset 0 is the current value, 1 the step, 4 the
		// bound. With current 10, step 6 and bound 30 the value grows by 4 up to a cap of 24.
		int index = activeSlot*7;
		short topRow = scrollStates[index];
		short itemCount = scrollStates[index+4];
		short shownRows = scrollStates[index+1], scrollStep = (itemCount>shownRows?((short)(shownRows-2)):shownRows);
    	if (topRow < itemCount-shownRows)
    		scrollStates[index] = (short)Math.min(topRow+scrollStep, itemCount-shownRows);
    }

    public final void openDialog(int requestId, String name, String message) {
		onlineName = inputBuffer;
		saveSettings(-1);
		saveProgress(-1);
		serverText = message.toCharArray();
		showScreen(43);

        onlineSkipped = false;
    }
    
    public final void switchTo(int requestId, Level table, String text, int value) {
		scoreTable = table;
		showScreen(waitingAction);
    }
    
    public final void closeLevel() {
    	panelY = menuPanelY;
    	marginY=0;
    }

    public final void finishRound() {
    	field.reset();
    	paddle.reset();
    	ball.reset();
    	clearInfo();
    	tutorialIconMask=0;
    	effectMask=0;
    }

    public final void resetActiveScreen() {
		pendingRows = null;
		currentAction = 0;
		activeScreen.setTopRow(0);
		activeScreen.setSelection(0);
		activeScreen.setDescription(null);
		activeScreen.setItems(null);
		activeScreen.setLeftSoftKey(null, -3);
		activeScreen.setRightSoftKey(null, -3);
		activeScreen.setTitleId(-1);
		activeScreen.setHelpId(-1);
		activeScreen.clear();
    }

    public Game() 
    {
    	// stateStack is the screen stack; its length of 10 caps how deep screens can be pushed,
    	// and index 0 is the bottom.
    	this(false,false);
		loadingPaused = false;
    	stateStack = new int[10];
    	stateTop = 0;
    }
    
    public final void initKeyStates() {
    	// Key codes passed to wasKeyPressed and anyHeldKey index these arrays and must stay below 23.
    	keyStates = new byte[23];
        keyCopy = new byte[23];
        inputLock = new Object();
    }
    
    public final int getScore(boolean saved) {
    	if(!saved)return runningScore;
    	else return savedScore;
    }
   
    private int ballBonus() {
		int x = getStat(2);
		if (x != 0) {
			// Division happens before the multiply by 15: stats 8 and 2 give 600/8 = 75, then
			// 1125.
			return (x-getStat(3))*100/x*15;
		}
		return 0;
    }

    public final void drawScrollArrows(Graphics g, int x, int y, int height, boolean up, boolean down) {
    	if (up) {
    		// The sprite offsets are subtracted so each frame lands at its anchor; the up arrow
    		// also rises by scrollArrowHeight.
    		arrowsSprite.drawFrame(g, 0, x - arrowsSprite.offsetX[0], y - 3 - scrollArrowHeight - arrowsSprite.offsetY[0], false);
    	}
    	if (down) {
    		arrowsSprite.drawFrame(g, 1, x - arrowsSprite.offsetX[1], y + height + 3 - arrowsSprite.offsetY[1], false);
    	}
    }

    public final void drawSoftKeys(Graphics g, char[] left, char[] right) {
    	int fontHeight = textFont.getHeight();
    	int y = screenHeight - fontHeight;
    	g.setColor(0);
    	if (left != null) {
    		// Anchor 20 is TOP | LEFT; the right key is right-aligned with a 1 pixel margin.
    		textFont.drawChars(g, left, 0, left.length, 1, y, 20);
    	}
    	if (right != null) {
    		textFont.drawChars(g, right, 0, right.length, screenWidth - textFont.charsWidth(right, 0, right.length) - 1, y, 20);
    	}
    }
    
    // Binary search over values[low..high); returns the index of the matching or last smaller entry
    public static int searchSorted(int[] values, int value, int low, int high) {
    	while (true) {
    		// Shift binds looser than addition, so this is (low + high) / 2. The input must be in
    		// ascending order; mid - 1 is the probed index.
    		int mid = low + high >> 1;
    		if (low >= mid) {
    			return mid - 1;
    		}
    		if (values[mid - 1] > value) {
    			high = mid;
    		} else if (values[mid - 1] == value) {
    			low = mid;
    			high = mid;
    		} else {
    			low = mid;
    		}
    	}
    }
    
    private int getLoadProgress() {
        // Short.MIN_VALUE << 1 is -65536, returned before the divide so a zero maximum never
        // reaches it.
        if(eventTotal==0) return Short.MIN_VALUE<<1;
        // Both operands are shifted left by 16 before Interpolator.ratio.
        return Interpolator.ratio((eventTotal-eventCount) << 16, eventTotal << 16);
    }

    public final void openResults(int unused)
    {
 		showScreen(47);
    }
    
    public final void openHelp(int unused) 
    {
  		showScreen(58);
    }

    public final void showWaiting(int action)
    {
        this.waitingAction = action;
        showScreen(36);
    }
    
    private void leavePause() {
		releaseKeys();
		popState(true);
    }
    
    public final void refresh()
    {
    	// The rebuild keeps the screen's clocks, so the next frame still reads keys.
    	long time = screenTime, blink = blinkTime;
    	showScreen(currentAction);
    	screenTime = time;
    	blinkTime = blink;
    }

    private void clearInfo() {
    	infoLines = null;
    }
    
    public final void hideNotify() { 
		// Set before pausing so that showNotify does not resume until key 53 is released.
		showContinuePrompt = true;
    	pauseGame();
    }

    public final void showNotify() { 
		if (!showContinuePrompt) resumeGame(); 
    }
    
    public static void showError(int messageId) {
    	ResourceLoader.loadMessage(messageId);
		if(messageId!=-1){
			char[] message=ResourceLoader.getMessage(messageId);
			if(message!=null)Interpolator.showMessage(App.getInstance(),new String(message));
			else Interpolator.showDefaultMessage(App.getInstance());
		} else Interpolator.showDefaultMessage(App.getInstance());
    }
    
	public final void openUrl(String url) {
		try {
			App.getInstance().platformRequest(url);
			// The application quits only when the platform request did not throw; on failure it
			// stays open.
			quit(false);
		} catch (Exception e) {}
	}
    
    public final void openOptions(int requestId) {
 		showScreen(46);
    }
    
    public final void openRecords(int requestId) {
 		showScreen(52);
    }

    public final void openExit(int requestId, int rank) {
        showScreen(45);
    }
    
    private static void setPlayerMode(Player p, int mode) {
		try {
			// The steps always run in the fixed order prefetch, realize, stop, deallocate, close,
			// whatever bits are set; an exception skips every later step.
			if ((mode&1)>0) p.prefetch();
			if ((mode&2)>0) p.realize();
			if ((mode&16)>0) p.stop();
			if ((mode&4)>0) p.deallocate();
			if ((mode&8)>0) p.close();
		} catch (Exception e) {
		}
    }
    
    public final void decrementSlot() {
    	activeSlot=Math.max(activeSlot-1,0);
    }

    public final int viewWidth() {
    	return tileMap.frameWidth(tileMap.frame);
    }
    
    private int getState() {
    	return stateStack[stateTop];
    }
    
    private int chainBonus() {
    	// Each unit of stat 5 is worth 750 points and each unit of stat 6 (below) is worth 1000.
    	return getStat(5)*750;
    }
    
    private int creatureBonus() {
    	return getStat(6)*1000;
    }
    
 	public final int getScrollX() {
 		return viewport.state-viewport.cursor;
 	}

 	public final int firstVisibleIndex() {
 		return scrollStates[activeSlot*7+0];
 	}

 	public final int visibleCount() {
 		return scrollStates[activeSlot*7+1];
 	}

 	public final int centerX() {
 		return viewport.state+(viewWidth()>>1);
 	}

 	public final int getScrollY() {
 		return viewport.flags-viewport.phase+0;
 	}

    public void playerUpdate(Player player, String event, Object eventData) {
    	if (event == PlayerListener.END_OF_MEDIA) {
    		indexOfPlayer(player);
    		indexOfPlayer(player);
    	}
    }       
    
    private static boolean isNonNegative(int value) {
    	return value>=0;
    }

    // Bit 0x8000000 selects the live key states instead of the copied ones
    public final boolean wasKeyPressed(int k)
    {
    	// With the bit set, the copied state is tried first through the recursive call; only after
    	// that is the live state checked, and a live press is marked with bit 2.
    	boolean live = (k & 0x8000000)!=0;
    	k &= 0xF7FFFFFF;
    	byte[] states = live ? keyStates : keyCopy;
    	if (live && wasKeyPressed(k)) return true;
        // A key counts as pressed when bit 1 is set and bit 4 is clear.
        boolean pressed = ((states[k] & 1) != 0) && ((states[k] & 4) == 0);
    	if (live && pressed)
    		keyStates[k] |= 2;
    	return pressed;
    }

    public final boolean anyHeldKey(int[] keys)
    {
    	for (int ii=0; ii < keys.length; ii++) {
    		int k = keys[ii];
    		// A value of exactly 7 is not counted as held even though bits 1 and 4 are set.
    		boolean held = keyCopy[k] != 7 && ((keyCopy[k] & 4) != 0 || (keyCopy[k] & 1) != 0);
    		if (held) return true;
    	}
    	switch (keys[0]) {
    		default:
    			return false;
    	}
    }
   
    public final int addScore(char[]  name, int score) {
		int index = 0;
		// scoreValues is kept in descending order; an equal score goes after the existing ones.
		// With positions {90, 70, 50} a score of 70 lands at index 2.
		for (; index < scoreValues.length&&score<=scoreValues[index]; index++);
		// A score below every stored entry is not placed, and -1 is returned.
		if (index == scoreValues.length) return -1;
        // Both arrays shift together so names and scores stay paired; the last entry falls off.
        // The return value is the 1-based rank.
        System.arraycopy(scoreNames, index, scoreNames, index+1, scoreNames.length-index-1);
        System.arraycopy(scoreValues, index, scoreValues, index+1, scoreValues.length-index-1);
		scoreNames[index] = name;
		scoreValues[index] = score;
		return index+1;
    }
   
    public final ResourceLoader buildScoreTable(int id, char[]  leftLabel, int leftAction, char[]  rightLabel, int rightAction) {
        initDialog(id,128,ResourceLoader.getText(51),leftLabel,leftAction,rightLabel,rightAction);
        int itemCount = 0;
        // Lists entries until the first null name, at most 10.
        for (;itemCount<10&&scoreNames[itemCount]!=null;itemCount++);
        for (int i = 0; i < itemCount; i++)
        	queueItem(id,i+1,formatScoreLine(i+1,scoreNames[i],scoreValues[i]),null, -1);
        return takeBuiltLayout();
    }
    
    private int drawRows(Graphics g, ResourceLoader screen, int offsetY) {
    	char[][] items = screen.getDescription();
    	if (items != null) {
    		// Block height is lineHeight per line minus 3, centred inside descriptionHeight; the return
    		// value is the y just past the last line.
    		int h = lineHeight*items.length-3;
    		int cy = offsetY + ((descriptionHeight - h)>>1);
    		for (int i = 0; i < items.length; i++) {
    			textFont.drawChars(g, items[i], 0, items[i].length, screenWidth>>1, cy, Graphics.HCENTER|Graphics.TOP);
    			cy += lineHeight;
    		}
    		return cy;
    	}
    	return offsetY;
    }
    
    public static int drawLines(Graphics g, char[][] lines, int firstLine, int endLine, ResourceLoader font, int x, int y, int lineSpacing, int anchor) {
    	// endLine is clamped to the number of lines held in the array.
    	if (endLine > lines.length) endLine = lines.length;
    	// anchor & 50 keeps the TOP, BOTTOM and VCENTER bits and anchor & 13 keeps HCENTER, LEFT
    	// and RIGHT. Three lines with font height 10 and spacing 2 give h = 34.
    	int lineHeight = font.getHeight()+lineSpacing, h = ((endLine-firstLine)*lineHeight)-lineSpacing, vertical = anchor&50, horizontal = anchor&13;
    	if (vertical == Graphics.BOTTOM) y -= h;
    	else if (vertical == Graphics.VCENTER) y -= h>>1;
    	
        for (int i = firstLine; i < endLine; i++) {
			// The vertical anchor is already applied to y above, so every line is drawn
			// TOP-anchored.
			font.drawChars(g, lines[i],0,lines[i].length,x,y,horizontal|Graphics.TOP);
			y += lineHeight;
        }
        return h;
    }

    /**
     * Draws a left piece, a tiled middle and a right piece; -1 skips a side piece.
     */
    public final void drawThreePart ( Graphics g, Level sprite, int nLeftTile, int nMidTile, int nRightTile, int x, int y, int width, int height )
    {
        int leftWidth = sprite.frameWidth( nLeftTile );

        if ( nLeftTile != -1 )
        {
            // The side pieces sit outside the given span: the left one ends at x and the right one
            // starts at x + width.
            fillTiled( g, sprite, nLeftTile, x - leftWidth, y, leftWidth, height );
        }

        fillTiled( g, sprite, nMidTile, x, y, width, height );

        if ( nRightTile != -1 )
        {
            fillTiled( g, sprite, nRightTile, x + width, y, sprite.frameWidth( nRightTile ), height );
        }
    }

    /**
     * Fills an area with a frame, cutting the last column and row to fit.
     */
    public static void fillTiled ( Graphics g, Level sprite, int nTileID, int nStartX, int nStartY, int nWidth, int nHeight )
    {
        // The horizontal step is read from frameWidth and the vertical step from frameHeight. If
        // either is 0, nothing is drawn.
        int nTileWidth = sprite.frameWidth( nTileID );
        int nTileHeight = sprite.frameHeight( nTileID );
        boolean bCutWidth = false, bCutHeight = false;

        if ( nTileWidth != 0 && nTileHeight != 0 )
        {
            // Whole tiles plus one cut tile for a remainder: a 50-wide area with 16-wide tiles
            // gives 3 full columns and a fourth one 2 pixels wide.
            int nXEnd = nTileWidth * ( nWidth / nTileWidth );

            if ( nWidth % nTileWidth != 0 )
            {
                bCutWidth = true;
                nXEnd += nTileWidth;
            }

            int nYEnd = nTileHeight * ( nHeight / nTileHeight );

            if ( nHeight % nTileHeight != 0 )
            {
                bCutHeight = true;
                nYEnd += nTileHeight;
            }

            int nCurX, nCurY;
            int width = nTileWidth;
            int height = nTileHeight;

            nCurX = nStartX;

            for ( int x = 0; x < nXEnd / nTileWidth; ++x )
            {
                nCurY = nStartY;

                for ( int y = 0; y < nYEnd / nTileHeight; ++y )
                {
                    if ( bCutWidth )
                    {
                        // Only the last column and row are cut, to what is left up to the area's
                        // right and bottom edges.
                        width = Math.min( nTileWidth, ( nStartX + nWidth ) - nCurX );
                    }
                    if ( bCutHeight )
                    {
                        height = Math.min( nTileHeight, ( nStartY + nHeight ) - nCurY );
                    }
                    sprite.drawFrames( g, nTileID, nCurX, nCurY, width, height, false );
                    nCurY += nTileHeight;
                }
                nCurX += nTileWidth;
            }
        }
    }

    /**
     * Passes a key to showScreen when the current mode takes it.
     */
    public final void refreshScrolledScreen ( ResourceLoader screen, int action )
    {
        final int state = getState();
        // Only these modes forward keys. Mode 9 forwards a smaller set, and every other mode drops
        // the key.
        if ( state == 1 || state == 0x0F || state == 0x0E || state == 2 || state == 3 || state == 4 || state == 5 || state == 6 || state == 8 || state == 0x11 || state == 0x0D || state == 0x12 )
        {
            // Call the main action method with the pressed key
            if ( action == 0x11 || action == 0x10 || action == 0x12 || action == 0x13 || action == 0x14 || action == 0x0D || action == 0x0E )
                showScreen( action );
            else if ( action == 0x29 || action == 0x2A || action == 0x2B || action == 0x30 || action == 0x3A || action == 0x3B )
                showScreen( action );
        }
        else if ( state == 9 )
        {
            if ( action == 0x11 || action == 0x10 || action == 0x12 || action == 0x13 )
                showScreen( action );
        }
    }

    /**
     * Builds a new dialog in builtLayout
     */
    public final void initDialog ( int screenId, int screenFlags, char[] szTitle, char[] leftLabel, int leftAction, char[] rightLabel, int rightAction )
    {
        builtLayout = new ResourceLoader( false );
        int[] data = builtLayout.getHeader();
        data[0] = screenId;
        data[1] = screenFlags;
        data[5] = -1;
        data[6] = -1;
        builtLayout.reset();
        char[][] wrapped = null;

        // A null title leaves the dialog with null lines.
        if ( szTitle != null )
        {
            wrapped = wrapLines( szTitle, null );
        }

        builtLayout.setLines( wrapped );
        builtLayout.setCaption( null );
        builtLayout.setLeftSoftKey( leftLabel, leftAction );
        builtLayout.setRightSoftKey( rightLabel, rightAction );
        builtLayout.finish( null );
    }

    /**
     * Queues a wrapped text together with two values
     */
    public final void queueItem ( int screenId, int rowId, char[] label, char[][] args, int action )
    {
        if ( args == null )
        {
            args = null;
        }

        char[][] wrapped = wrapLines( label, args );

        if ( pendingRows == null )
        {
            pendingRows = new Vector( 2 );
        }

        // Elements always come in pairs, the wrapped text and then int[]{rowId, action}, so
        // readers must take them two at a time. screenId is not used.
        pendingRows.addElement( wrapped );
        pendingRows.addElement( new int[]
        { rowId, action } );
    }

    /**
     * Used to set the flags on and off for a key
     */
    private void setKeyFlag ( int key, int newState )
    {
        // Slots: digits 0-9 take 0-9, '*' 10, '#' 11, -5 14, -1 to -4 take 15-18, -8 19, -11 20,
        // -6 21 and -7 22. keyStates needs at least 23 entries, and any other key is ignored.
        int slot = -1;

        if ( key >= KEY_NUM0 && key <= KEY_NUM9 )
        {
            slot = key - KEY_NUM0;
        }
        else
        {
            // Map the other key codes to their slots
            switch ( key )
            {
                case -1:
                    slot = 15;
                    break;

                case -2:
                    slot = 16;
                    break;

                case -3:
                    slot = 17;
                    break;

                case -4:
                    slot = 18;
                    break;

                case -5:
                    slot = 14;
                    break;

                case -6:
                    slot = 21;
                    break;

                case -7:
                    slot = 22;
                    break;

                case -8:
                    slot = 19;
                    break;

                case -11:
                    slot = 20;
                    break;

                case KEY_STAR:
                    slot = 10;
                    break;

                case KEY_POUND:
                    slot = 11;
                    break;
            }
        }

        synchronized ( inputLock )
        {
            if ( slot != -1 )
            {
                // A state other than 1 is only ORed into a slot that is already set, so such a
                // state for a key that was never pressed is dropped. State 1 always overwrites the
                // slot.
                if ( newState != 1 && keyStates[slot] == 0 )
                {
                    return;
                }
                else
                {
                    if ( newState != 1 )
                    {
                        keyStates[slot] |= newState;
                    }
                    else
                    {
                        keyStates[slot] = ( byte ) newState;
                    }
                }
            }
        }
    }

    /**
     * Stops a started track and records whether it is to be resumed
     *
     * @param nTrackID the track
     * @param rewind whether the track is passed on to controlPlayer
     */
    private void stopTrack ( int nTrackID, boolean rewind )
    {
        if ( isValidPlayer( nTrackID ) == false )
        {
            return;
        }

        // Player access is serialized on soundLock, the same lock playTrack takes.
        synchronized ( soundLock )
        {
            Player player = getPlayer( nTrackID );

            if ( player != null )
            {
                int index = indexOfPlayer( player );

                // Nothing happens unless the player is started. pausedTracks[index] ends up true only when
                // rewind is false, and is cleared when the track goes on to controlPlayer.
                if ( player.getState() == Player.STARTED )
                {
                    setPlayerMode( player, 16 );

                    if ( rewind )
                    {
                        controlPlayer( 6, nTrackID, 0L );
                        pausedTracks[index] = false;
                    }
                    else
                    {
                        pausedTracks[index] = true;
                    }
                }
            }
        }
    }

    /**
     * Starts a track that is not already playing
     *
     * @param nTrackID the track to start
     * @param offset unused
     */
    public final void playTrack ( int nTrackID, int offset )
    {
        // Nothing plays unless isSettingOn(1) holds.
        if ( isSettingOn( 1 ) )
        {
            synchronized ( soundLock )
            {
                Player entry = null;

                // Make sure the entry is valid
                if ( isValidPlayer( nTrackID ) == false )
                {
                    return;
                }

                // A player already started is left alone, so calling this again does not restart
                // the track.
                if ( players[nTrackID].getState() != Player.STARTED )
                {
                    entry = players[nTrackID];
                }

                if ( entry != null )
                {
                    // Any exception from setPlayerMode or start is swallowed; the method returns
                    // normally and the failure is not reported.
                    try
                    {
                        setPlayerMode( entry, 2 );
                        entry.start();
                    }
                    catch ( Exception ex )
                    {
                    }
                }

            }
        }
    }

    /**
     * Formats a number after a pattern of '0' and '#' digits and two separator characters.
     */
    public static String formatNumber ( long value, char[] format, String currencyText, char[] positiveSigns, char[] negativeSigns, char separator, char otherSeparator )
    {
        // 0: before the number, 1: inside it, 2: after it
        int state = 0;
        // Characters that belong to the number: '0' and '#' digit positions plus the two separator
        // characters.
        String patternChars = new String( new char[]
        { '0', '#', separator, otherSeparator } );
        String positiveSymbols = new String( positiveSigns );
        String negativeSymbols = new String( negativeSigns );
        StringBuffer result = new StringBuffer( format.length + 1 + 1 );
        int numStart = 0;

        // Process the format string and create the new number
        for ( int i = 0; i < format.length; i++ )
        {
            char ch = format[i];
            // A numEnd below numStart means nothing is written in this pass. A run of pattern
            // characters is written once it ends, at the first other character or at the end of
            // the format.
            int numEnd = numStart - 1;

            if ( patternChars.indexOf( ch ) >= 0 )
            {
                if ( state == 0 )
                {
                    state = 1;
                    numStart = i;
                }

                if ( i == format.length - 1 )
                {
                    numEnd = i;
                }
            }
            else if ( state == 1 )
            {
                state = 2;
                numEnd = i - 1;
            }

            // Append the number digit-by-digit
            if ( numEnd >= numStart )
            {
                long magnitude;

                // Digits come from the magnitude only, so a sign appears only through the symbol
                // characters in the format.
                if ( value < 0L )
                {
                    magnitude = -value;
                }
                else
                {
                    magnitude = value;
                }

                boolean end = false;
                StringBuffer str = new StringBuffer( numEnd - numStart + 1 );

                for ( ; numEnd >= numStart && end == false; numEnd-- )
                {
                    char formatChar = format[numEnd];

                    // Digits are filled right to left. A '0' position always takes a digit,
                    // padding with zeros, while a '#' position ends the number once the value is
                    // used up. With "#,##0", 1234 gives "1,234", 56 gives "56" and 0 gives "0".
                    if ( formatChar != separator && formatChar != otherSeparator )
                    {
                        if ( formatChar != '0' && magnitude <= 0L )
                        {
                            // Done with number
                            end = true;
                        }
                        else
                        {
                            str.insert( 0, ( char ) ( '0' + magnitude % 10 ) );
                            magnitude /= 10;
                        }
                    }
                    // Write separators if there's still more number left or if
                    // leading zeros are being filled in
                    else if ( numEnd > numStart && ( magnitude > 0L || format[numEnd - 1] == '0' ) )
                    {
                        str.insert( 0, formatChar );
                    }
                }

                result.append( str.toString() );
            }

            // Handle spaces, sign symbols and the currency sign
            if ( state == 0 || state == 2 )
            {
                // Outside the number, a space is always kept. A character from
                // positiveSigns is kept only for a value of zero or more, and one from
                // negativeSigns only for a negative value. The currency sign is replaced
                // by a non-empty currencyText, and any other character is dropped.
                if ( ch != ' ' && ( value < 0L || positiveSymbols.indexOf( ch ) < 0 ) && ( value >= 0L || negativeSymbols.indexOf( ch ) < 0 ) )
                {
                    if ( ch == '\u00A4' && currencyText.equals( "" ) == false )
                    {
                        result.append( currencyText );
                    }
                }
                else
                {
                    result.append( ch );
                }
            }
        }

        // Append zero if the result is empty
        if ( result.length() == 0 || ( result.length() == 1 && currencyText.equals( "" ) == false ) )
        {
            result.append( '0' );
        }

        return result.toString();
    }

    /**
     * Builds the status lines for the current menu state
     */
    private void buildStatusText ()
    {
        statusLines = null;
        ResourceLoader lineFont;
        char[] text;
        int width;
        char[][] args;

        switch ( menuState )
        {
            case 1:
                lineFont = textFont;
                text = ResourceLoader.getText( 65704 );
                width = screenWidth;
                args = null;
                break;
            default:
                // statusArgs needs at least one entry. Its first entry is replaced with the score
                // at selectedIndex in decimal and passed as the text's argument, while state 1
                // uses a text with no arguments.
                statusArgs[0] = new StringBuffer().append( "" ).append( parent.levelFlow.findSegment( selectedIndex ) ).toString().toCharArray();
                lineFont = textFont;
                text = ResourceLoader.getText( 65702 );
                width = screenWidth;
                args = statusArgs;
                break;
        }

        statusLines = wrapText( lineFont, text, width, args );
    }

    /**
     * Adds to the score and, if asked, shows the points as a floating message
     */
    public final void addPoints ( int points, int multiplier, int extraPoints, int factor, int x, int y, boolean popup, int stat )
    {
        // Handle basic scoring first
        int score = ( points + extraPoints ) * multiplier;

        // Worked score: points 10, extraPoints 5 and multiplier 2 give 30, and factor 2 then
        // multiplies it by 6 to 180.
        if ( factor > 0 )
        {
            score *= 3 * factor;
        }

        // Only tags 0-7 are tallied in stats.
        if ( stat < 8 )
        {
            stats[stat] += points;
        }

        addToStat( 7, score );

        if ( 0 == 0 )
        {
            runningScore = Math.min( runningScore + score, 9999999 );
        }
        else
        {
            savedScore += score;
        }

        if ( popup )
        {
            // The slot search has no upper bound, so when popup is true at least one popupTimers
            // entry must be negative.
            int slot = 0;
            // x and y are 16.16 fixed point; shifting by 16 keeps the whole pixels, so 0x00500000
            // gives 80.
            int yi = y >> 16;
            int xi = x >> 16;

            // Find a free message slot
            for ( ; popupTimers[slot] >= 0; slot++ )
            {
            }

            ResourceLoader font = this.popupFont;
            char[][] args;
            char[] text;
            int wrapWidth;

            // With a multiplier above 1, the text is string 131243 with the formatted score and
            // the multiplier as its arguments. Otherwise, the formatted score is the whole text.
            if ( multiplier > 1 )
            {
                args = new char[2][];
                args[0] = formatNumber( score, ResourceLoader.getText( 123 ), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.' ).toCharArray();
                args[1] = new StringBuffer().append( "" ).append( multiplier ).toString().toCharArray();
                text = ResourceLoader.getText( 131243 );
                wrapWidth = viewWidth();
            }
            else
            {
                text = formatNumber( score, ResourceLoader.getText( 123 ), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.' ).toCharArray();
                args = null;
                wrapWidth = viewWidth();
            }

            int boxWidth = 0;
            // Rows below are counted 2 pixels taller than the font, with no gap after the last
            // one, so 2 rows of a 12-pixel font make a box 26 high.
            popupTexts[slot] = wrapText( font, text, wrapWidth, args );

            // Calculate bounding box!
            int boxHeight = ( font.getHeight() + 2 ) * popupTexts[slot].length - 2;

            for ( int w = 0; w < popupTexts[slot].length; w++ )
            {
                boxWidth = Math.max( font.charsWidth( popupTexts[slot][w], 0, popupTexts[slot][w].length ), boxWidth );
            }

            // From here on boxWidth is the half width. It keeps the centred box inside 0 to
            // viewWidth(): a half width of 30 clamps x=10 to 30 and, with viewWidth() 240, x=230
            // to 210.
            boxWidth = boxWidth >> 1;

            // Calculate popup location.
            popupPositions[slot][0] = Math.min( Math.max( xi, boxWidth ), viewWidth() - boxWidth );
            // The centre never goes above viewport.flags plus half the box height, so the box top
            // stays at or below flags.
            popupPositions[slot][1] = Math.max( yi, viewport.flags + ( boxHeight >> 1 ) );
            // 0 marks the slot as taken.
            popupTimers[slot] = 0;
        }
    }

    /**
     * Draws a progress bar just below the given y
     */
    private final void drawProgressBar ( Graphics g, int y, int rh )
    {
        int boxWidth, bx, by;
        int progress;

        progress = getLoadProgress();

        if ( getState() == 1 )
        {
            boxWidth = screenWidth;
        }
        else
        {
            boxWidth = getTextWidth();
        }

        // 70 percent of the width
        boxWidth = boxWidth * 1000 / 100 * 70 / 1000;
        // Worked sizes: a width of 240 gives 168, and rh is scaled by 4/1000, so 5000 gives 20.
        rh = rh * 4 / 1000 + 0;
        bx = ( screenWidth - boxWidth ) >> 1;
        by = y + 1;
        g.setColor( 0 );
        g.drawRect( bx, by, boxWidth, rh );
        g.setColor( 0xAB0009 );
        // The fill is inset 2 pixels inside the outline. Its length is (boxWidth - 3) shifted into
        // 16.16 fixed point, passed through Interpolator.scale with getLoadProgress(), and
        // shifted back.
        g.fillRect( bx + 2, by + 2, ( Interpolator.scale( ( boxWidth - 3 ) << 16, progress ) >> 16 ), rh - 3 );
    }

    /**
     * Draws the bars around the screen and the selection arrows
     */
    public final void paintControls ( Graphics g )
    {
        // Top bar: its lower edge, then its fill
        fillTiled( g, menuBackgroundSprite, 1, 0, backgroundEdgeY, screenWidth, menuBackgroundSprite.frameHeight( 1 ) );
        fillTiled( g, menuBackgroundSprite, 0, 0, 0, screenWidth, backgroundEdgeY );

        if ( parent.levelFlow.findSegment( unlockedLevel ) > 1 )
        {
            if ( !stageAnimation.isFinished() )
            {
                // While stageAnimation is still running, the frame behind it is pyramidFrame - 1 and is
                // drawn only when stageIndex is above 1. Once it has finished, the frame is
                // pyramidFrame.
                if ( stageIndex > 1 )
                {
                    pyramidSprite.drawFrame( g, pyramidFrame - 1, pyramidX - pyramidSprite.offsetX[0], backgroundEdgeY, false );
                }
            }
            else
            {
                pyramidSprite.drawFrame( g, pyramidFrame, pyramidX - pyramidSprite.offsetX[0], backgroundEdgeY, false );
            }
            stageAnimation.drawCurrent( g, pyramidX - pyramidSprite.offsetX[0], backgroundEdgeY );
        }

        treeLayer.drawFrame( g, 0, 0, backgroundEdgeY, false );
        treeLayer.drawFrame( g, 1, rightTreeX, backgroundEdgeY, false );

        // Lower bar
        fillTiled( g, stoneBottomSprite, 2, 0, bottomBarY, screenWidth, stoneBottomSprite.frameHeight( 2 ) );
        stoneBottomSprite.drawFrame( g, 0, bottomLeftX, bottomBarY, false );
        stoneBottomSprite.drawFrame( g, 1, bottomRightX, bottomBarY, false );

        // The background is clipped to the band between panelY and bottomBarY, and the clip is
        // reset to the full screen at the end.
        g.setClip( 0, panelY, screenWidth, bottomBarY - panelY );
        stoneSprite.drawFrame( g, stoneSprite.frame, panelX, panelY, false );

        // Draw the selection arrows.
        if ( menuState == 0 && panelY == pickerPanelY )
        {
            // Subtracting the frame offsets puts each arrow's anchor point at leftArrowX or rightArrowX, and
            // at sideArrowY.
            arrowsSprite.drawFrame( g, 2, leftArrowX
                    - arrowsSprite.offsetX[2], sideArrowY
                    - arrowsSprite.offsetY[2], false );

            arrowsSprite.drawFrame( g, 3, rightArrowX
                    - arrowsSprite.offsetX[3], sideArrowY
                    - arrowsSprite.offsetY[3], false );
        }

        g.setClip( 0, 0, screenWidth, screenHeight );
    }

    /**
     * Draws the screen
     */
    public final void paintPage ( Graphics g )
    {
        g.setColor( 0xF6CB6D );
        g.fillRect( 0, 0, screenWidth, screenHeight );

        ResourceLoader screen = this.activeScreen;

        g.setClip( 0, 0, screenWidth, screenHeight );

        int screenType = screen.getType();
        int screenFlags = screen.getFlags();

        // Screens with flag bit 0x10000 skip the bars and arrows.
        if ( Interpolator.hasFlagBit( 0x10000, screenFlags ) == false )
        {
            // Draw the menu controls, if any.
            paintControls( g );
        }

        int descriptionY = panelY + descriptionOffset;

        switch ( screenType )
        {
            case 0x0001:
            case 0x0004:
            case 0x0008:
            case 0x0080:
            case 0x0400:
            {
                g.setColor( 0 );

                drawRows( g, screen, descriptionY );

                if ( Interpolator.hasFlagBit( 0x20000, screenFlags ) )
                {
                    int lineY = panelY + this.topHeight + 9 + 3;
                    char[][] lineSegments = screen.getLines();

                    if ( lineSegments != null )
                    {
                        for ( int i = 0; i < lineSegments.length; i++ )
                        {
                            textFont.drawChars( g, lineSegments[i], 0, lineSegments[i].length, screenWidth >> 1, lineY, 17 );
                            lineY += lineHeight;
                        }
                    }
                }

                int nScrollY = contentTop;

                if ( screen.getPages() != null )
                {
                    int regionHeight = contentHeight;
                    int regionX = textLeft;
                    int textWidth = getTextWidth();
                    int totalRows = screen.getTotalRows();

                    // Recomputed on every paint of a list screen. For example, contentHeight 200
                    // with 20-pixel rows gives 10.
                    visibleRows = ( regionHeight + 3 ) / lineHeight;
                    int visibleHeight = textPadTop + textBlockHeight( visibleRows ) + textPadBottom;

                    // When not every row fits and the last visible row would end below the region,
                    // one row is dropped.
                    if ( totalRows >= visibleRows && visibleHeight > regionHeight )
                    {
                        visibleRows--;
                        visibleHeight -= lineHeight;
                        setScrollRange( visibleRows, totalRows );
                    }

                    screen.setScroll( visibleRows );

                    int reservedRows = 0;
                    int height = textPadTop + textBlockHeight( totalRows ) + textPadBottom;

                    // If all rows fit, the viewport shrinks to them. Otherwise, when fewer than
                    // scrollArrowSpace pixels remain below the rows, reservedRows rows are reserved (1, or 2 when
                    // scrollArrowSpace exceeds lineHeight): the total passed to setScrollRange grows by reservedRows and
                    // the visible rows shrink by reservedRows.
                    if ( totalRows <= visibleRows && ( totalRows != visibleRows || height <= regionHeight ) )
                    {
                        visibleRows = totalRows;
                    }
                    else if ( regionHeight - visibleHeight < scrollArrowSpace )
                    {
                        if ( scrollArrowSpace > lineHeight )
                        {
                            if ( scrollArrowSpace > lineHeight )
                            {
                                reservedRows = 2;
                            }
                        }
                        else
                        {
                            reservedRows = 1;
                        }

                        totalRows += reservedRows;
                        setScrollRange( visibleRows, totalRows );
                        visibleRows -= reservedRows;
                        height = visibleHeight - lineHeight * reservedRows;
                    }
                    else
                    {
                        height = visibleHeight;
                    }

                    boolean bottom = false;
                    int typeID = screen.getType();
                    char[][][] lines = screen.getPages();
                    // Shift binds looser than minus, so this is (regionHeight - height) / 2 and the
                    // rows are centred in the region. For example, a region 200 high holding 160
                    // pixels of rows leaves a top margin of 20.
                    int regionTop = nScrollY + ( regionHeight - height >> 1 );
                    int nYOffset = regionTop + textPadTop;
                    boolean top = false;

                    // Set our clipping window
                    g.setClip( 0, regionTop, regionX + textWidth, height );

                    if ( typeID != 0x80 && typeID != 1024 )
                    {
                        if ( totalRows > visibleRows )
                        {
                            int scrollPosition = screen.getOffset();
                            bottom = true;
                            top = true;

                            // Keep the selected row near the middle
                            if ( textPadTop + lineHeight * scrollPosition > height >> 1 )
                            {
                                // The shift is the smaller of firstRow rows and totalRows - visibleRows -
                                // reservedRows, so the last row is never scrolled above the bottom. A
                                // cursor at 12 with 8 visible out of 20 rows shifts by 8 rows.
                                int firstRow = scrollPosition - ( visibleRows >> 1 );
                                Math.min( firstRow, totalRows - visibleRows );
                                int firstRowShift = firstRow * lineHeight;
                                int shift = ( totalRows - visibleRows - reservedRows ) * lineHeight;

                                if ( firstRowShift < shift )
                                {
                                    shift = firstRowShift;
                                }

                                nYOffset -= shift;
                            }
                        }
                    }
                    else
                    {
                        firstVisibleIndex();
                        visibleCount();
                        int startIndex = activeSlot * 7;
                        // scrollStates holds 7 entries per slot. The offset is the product of entries
                        // 0 and 3 of activeSlot's group.
                        nYOffset -= scrollStates[startIndex + 0] * scrollStates[startIndex + 3];

                        if ( isAtTop() == false )
                        {
                            top = true;
                        }
                        else
                        {
                            top = false;
                        }

                        if ( isAtBottom() == false )
                        {
                            bottom = true;
                        }
                        else
                        {
                            bottom = false;
                        }
                    }

                    int row = 0;
                    int centerX = regionX + ( textWidth >> 1 );
                    int maxWidth = 0;
                    int length = lines.length;

                    // Rows stop early only when panelY equals menuPanelY and the next row's footer
                    // would pass the region bottom; otherwise every row is drawn and the clip
                    // hides the overflow. Each entry advances by its wrapped line count times
                    // lineHeight.
                    for ( ; row < length && ( panelY != menuPanelY || nYOffset + textHeight <= regionTop + height ); nYOffset += lines[row].length * lineHeight, row++ )
                    {
                        boolean isCursorShown;

                        if ( screen.getSelection() == row && ( typeID == 1 || typeID == 0x0004 || typeID == 0x0008 ) )
                        {
                            isCursorShown = true;
                        }
                        else
                        {
                            isCursorShown = false;
                        }

                        // Type 0x80 ignores the cursor and marks row bestRank - 1.
                        if ( typeID == 0x0080 )
                        {
                            if ( row == bestRank - 1 )
                            {
                                isCursorShown = true;
                            }
                            else
                            {
                                isCursorShown = false;
                            }
                        }

                        // Draw the highlight box behind the selected row
                        if ( typeID != 1024 && isCursorShown )
                        {
                            for ( int line = 0; line < lines[row].length; line++ )
                            {
                                maxWidth = Math.max( maxWidth, textFont.charsWidth( lines[row][line], 0, lines[row][line].length ) );
                            }

                            int boxWidth;

                            // The box is clamped so that it plus innerLeft and innerRight fits
                            // within textWidth.
                            if ( innerLeft + maxWidth + innerRight <= textWidth )
                            {
                                boxWidth = maxWidth;
                            }
                            else
                            {
                                boxWidth = textWidth - innerLeft - innerRight;
                            }

                            int highlightHeight = textBlockHeight( lines[row].length ) - bottomPadding;
                            int boxX = centerX - ( boxWidth >> 1 );
                            Level box = menuHighlightSprite;
                            // Text is drawn at nYOffset with anchor 17 (Graphics.TOP |
                            // Graphics.HCENTER), so the box starts textPadTop above the first line.
                            int currentY = nYOffset - textPadTop;
                            int topHeight = padding;
                            int bottomHeight = detailHeight;

                            // Three bands, top padding, row body and bottom detail, each with its
                            // own left, middle and right frames. A band of zero height is skipped.
                            if ( topHeight > 0 )
                            {
                                drawThreePart( g, box, 0, 6, 3, boxX, currentY, boxWidth, topHeight );
                                currentY += topHeight;
                            }

                            if ( highlightHeight > 0 )
                            {
                                drawThreePart( g, box, 2, 8, 5, boxX, currentY, boxWidth, highlightHeight );
                                currentY += highlightHeight;
                            }

                            if ( bottomHeight > 0 )
                            {
                                drawThreePart( g, box, 1, 7, 4, boxX, currentY, boxWidth, bottomHeight );
                            }
                        }

                        int nLinePos = 0;
                        g.setColor( 0 );
                        int currentY = nYOffset;

                        while ( nLinePos < lines[row].length )
                        {
                            textFont.drawChars( g, lines[row][nLinePos], 0, lines[row][nLinePos].length, centerX, currentY, 17 );
                            nLinePos++;
                            currentY += lineHeight;
                        }
                    }

                    // The clip goes back to the full screen so the scroll arrows and help lines
                    // are not cut by the list clip.
                    g.setClip( 0, 0, screenWidth, screenHeight );
                    g.setColor( 0 );

                    drawScrollArrows( g, centerX - ( scrollArrowWidth >> 1 ), regionTop, height, top, bottom );
                }

                if ( Interpolator.hasFlagBit( 0x04000, screenFlags ) )
                {
                    // Draw the help lines below the content
                    g.setColor( 0 );

                    int helpY = nScrollY + ( contentHeight + 3 );
                    drawLines( g, helpLines, 0, helpLines.length, textFont, screenWidth >> 1, helpY, 3, 273 );
                }
            }
            break;

            case 2:
            case 256:
            {
                g.setColor( 0 );

                drawRows( g, screen, descriptionY );

                int nScrollY = contentTop;
                int regionHeight = contentHeight;

                boolean top, bottom;
                int textWidth;
                int maxShown;

                if ( isAtTop() == false )
                {
                    top = true;
                }
                else
                {
                    top = false;
                }

                if ( isAtBottom() == false )
                {
                    bottom = true;
                }
                else
                {
                    bottom = false;
                }

                int pageX = textLeft;
                textWidth = getTextWidth();
                maxShown = visibleCount();

                int itemCount = screen.getPages()[0].length; // number of items on the page
                int availableHeight = textBlockHeight( maxShown ); // number of pixels of height we have to work with...

                // As in the list case, rows are reserved when fewer than scrollArrowSpace pixels would
                // remain below the visible items.
                if ( itemCount > maxShown && regionHeight - availableHeight < scrollArrowSpace )
                {
                    int reservedRows = 0;

                    if ( scrollArrowSpace > lineHeight )
                    {
                        if ( scrollArrowSpace > lineHeight )
                        {
                            reservedRows = 2;
                        }
                    }
                    else
                    {
                        reservedRows = 1;
                    }

                    itemCount += reservedRows;
                    setScrollRange( maxShown, itemCount );
                    maxShown -= reservedRows;
                }

                // recompute the available height based off a possibly new maxShown cut
                int shown = Math.min( itemCount, maxShown );

                availableHeight = textBlockHeight( shown );

                int centerX = pageX + ( textWidth >> 1 );

                int firstIndex = firstVisibleIndex();

                // The same grouping applies here: (regionHeight - availableHeight) / 2 centres the page
                // vertically.
                int pageY = nScrollY + ( regionHeight - availableHeight >> 1 );

                g.setClip( pageX, pageY, textWidth, availableHeight );

                drawLines( g, screen.getPages()[0], firstIndex, firstIndex + shown, textFont, centerX, pageY, 3, 17 );

                g.setClip( 0, 0, screenWidth, screenHeight );

                drawScrollArrows( g, centerX - ( scrollArrowWidth >> 1 ), pageY, availableHeight, top, bottom );
            }
            break;

            case 16:
            case 32:
            {
                ResourceLoader image;
                int color;

                // Type 32 shows licensorImage centred on black, while type 16 is a plain fill.
                if ( screenType != 32 )
                {
                    image = null;
                    color = 0xF9DB7B;
                }
                else
                {
                    image = licensorImage;
                    color = 0;
                }

                g.setColor( color );
                g.fillRect( 0, 0, screenWidth, screenHeight );

                if ( image != null )
                {
                    image.draw( g, screenWidth >> 1, screenHeight >> 1, 3 );
                }

                if ( overlayVisible )
                {
                    drawOverlay( g, screen );
                }
            }
            break;

            case 64:
            {
                g.setColor( 0 );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                splashImage.draw( g, screenWidth >> 1, screenHeight >> 1, 3 );

                if ( overlayVisible )
                {
                    drawOverlay( g, screen );
                }
            }
            break;

            case 512:
            {
                g.setColor( 0 );

                drawRows( g, screen, descriptionY );
            }
            break;

            default:
                break;
        }

        // Soft keys are drawn last, over every screen type.
        drawSoftKeys( g, leftSoftKey, rightSoftKey );
    }

    /**
     * Synchronized, so painting never overlaps other synchronized methods of this canvas.
     */
    public final synchronized void paint(Graphics graphics) {
        // While paused, the whole canvas is replaced by the "press 5" prompt.
        if (!showContinuePrompt) {
            int screen = getState();
            switch (screen) {
                case 1:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    if (logoImage != null) {
                        logoImage.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
                    }
                    // A load progress of -65536 means the bar is not drawn.
                    if (getLoadProgress() != -65536) {
                        // Multiplying by 1000/100 then 85/1000 places the bar at 85% of the screen
                        // height, e.g. 320 gives 3200 and then 272.
                        int scaledHeight = screenHeight * 1000 / 100;
                        drawProgressBar(graphics, scaledHeight * 85 / 1000, scaledHeight);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 13:
                case 14:
                case 15:
                case 18:
                    {
                        paintPage(graphics);
                        boolean resultScreen = screen == 18;
                        if (getLoadProgress() != -65536 || resultScreen || loadingPaused) {
                            // Same 85% placement, but measured on bottomBarY rather than the
                            // full screen.
                            int scaledHeight = bottomBarY * 1000 / 100;
                            int barY = scaledHeight * 85 / 1000;
                            if (screen == 18 || screen == 13) {
                                barY += statusCode;
                            }
                            int textId;
                            // Text 0 goes with the progress bar while loading; text 1 replaces it
                            // once loading is done or on the result screen.
                            if (!resultScreen && !loadingPaused) {
                                textId = 0;
                            } else {
                                textId = 1;
                            }
                            char[][] lines = wrapLines(ResourceLoader.getText(textId), null);
                            graphics.setColor(0);
                            int lineY = barY - textBlockHeight(lines.length);
                            for (int line = 0; line < lines.length; line++) {
                                this.textFont.drawChars(graphics, lines[line], 0, lines[line].length, screenWidth >> 1, lineY, 17);
                                lineY += this.textFont.getHeight();
                            }
                            // The progress bar is only shown while still loading
                            if (!resultScreen && !loadingPaused) {
                                drawProgressBar(graphics, barY, scaledHeight);
                            }
                            graphics.setColor(0);
                        }
                        // Only screens 13 and 18 go on to draw the footer lines.
                        if (screen != 13 && !resultScreen) {
                            break;
                        }
                        int lineStep = this.textFont.getHeight() + 3;
                        int line = 0;
                        // Footer starts 12 pixels below the header, following panelY.
                        int footerY = panelY + topHeight + 9 + 3;
                        while (line < footerLines.length) {
                            this.textFont.drawChars(graphics, footerLines[line], 0, footerLines[line].length, screenWidth >> 1, footerY, 17);
                            line++;
                            footerY += lineStep;
                        }
                        break;
                    }
                case 6:
                case 8:
                case 9:
                case 11:
                case 12:
                case 16:
                    paintPage(graphics);
                    break;
                case 7:
                    paintControls(graphics);
                    stoneSprite.drawFrame(graphics, 3, panelX, bottomY - stoneSprite.sizeY[3], false);
                    // The header and level picker are drawn only once scrolling has settled on its
                    // target.
                    if (panelY == pickerPanelY) {
                        char[] header = ResourceLoader.getText(65701);
                        this.textFont.drawChars(graphics, header, 0, header.length, screenWidth >> 1, this.titleY, 17);
                        this.textFont.drawChars(graphics, statusLines[0], 0, statusLines[0].length, screenWidth >> 1, statusY, 17);
                        if (menuState == 0) {
                            int unlocked = parent.unlockedLevel;
                            int numberX = levelNumberLeft + cursorHalfWidth;
                            // Five level numbers centred on the current slot, wrapping over 30 slots
                            int level = (selectedIndex - 2 + 30) % 30;
                            int shown = 0;
                            while (shown < 5) {
                                ResourceLoader numberFont;
                                // level is zero-based while the label shows level + 1, so the
                                // number equal to unlockedLevel + 1 is the last one drawn in the
                                // normal font.
                                if (level <= unlocked) {
                                    numberFont = this.textFont;
                                } else {
                                    numberFont = dimFont;
                                }
                                shown++;
                                char[] number = new StringBuffer().append("").append(level + 1).toString().toCharArray();
                                numberFont.drawChars(graphics, number, 0, number.length, numberX, levelNumberY, 17);
                                // Same as level + 1, wrapping 29 back to 0; the +31 keeps it
                                // symmetric with the +30 used above.
                                level = (level + 31) % 30;
                                numberX += cursorWidth + levelNumberGap;
                            }
                            stoneSprite.drawFrame(graphics, 5, cursorX - stoneSprite.sizeX[5], this.cursorY - stoneSprite.sizeY[5], false);
                        } else {
                            char[] lockedText = ResourceLoader.getText(65703);
                            this.textFont.drawChars(graphics, lockedText, 0, lockedText.length, screenWidth >> 1, levelNumberY, 17);
                        }
                    }
                    drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                    break;
                case 10:
                    // Only game states 1 to 8 draw the scene; any other state leaves the screen as
                    // it was.
                    switch (this.gameState) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            {
                                int viewX = getScrollX();
                                int viewY = getScrollY();
                                int state = this.gameState;
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                int baseLayer = tileMap.frame;
                                // Scene drawing is clipped to the viewport column until the
                                // full-screen clip is restored below.
                                graphics.setClip(viewport.state, 0, viewport.extent, screenHeight);
                                tileMap.drawFrame(graphics, baseLayer, viewX, viewY, false);
                                // An exception anywhere in the scene abandons the rest of this
                                // frame's scene drawing; the softkeys below are still drawn.
                                try {
                                    // Draw order sets depth: actors and poles, then pass 1 of
                                    // blocks and helper, tile layer baseLayer + 1 over them, pass 2,
                                    // then tile layer baseLayer + 2 on top.
                                    for (int k = 0; k < actors.length; k++) {
                                        actors[k].draw(graphics);
                                    }
                                    if (levelFlow.level.isArcade()) {
                                        poles.drawUnits(graphics);
                                    }
                                    field.draw(graphics, 1);
                                    helper.draw(graphics, 1);
                                    tileMap.drawFrame(graphics, baseLayer + 1, viewX, viewY, false);
                                    field.draw(graphics, 2);
                                    helper.draw(graphics, 2);
                                    tileMap.drawFrame(graphics, baseLayer + 2, viewX, viewY, false);
                                    if ((state == 2 || state == 7) && !blinking) {
                                        if (field.isActive(1)) {
                                            // Subtracting half the marker size centres it on the
                                            // tile; anchor 20 is Graphics.TOP | Graphics.LEFT.
                                            marker.draw(graphics, tileMap.offsetOf(viewX, tileMap.frame - field.rowCount(), false) - (marker.getWidth() >> 1),
                                                    tileMap.minOffsetY(viewY, tileMap.frame - field.rowCount()) - (marker.getHeight() >> 1), 20);
                                        }
                                        if (field.isActive(2)) {
                                            marker.draw(graphics, tileMap.offsetOf(viewX, tileMap.frame - 1, false) - (marker.getWidth() >> 1),
                                                    tileMap.minOffsetY(viewY, tileMap.frame - 1) - (marker.getHeight() >> 1), 20);
                                        }
                                    }
                                    branches.drawSlots(graphics);
                                    inventoryMenu.draw(graphics);
                                    ball.draw(graphics);
                                    greenLine.paint(graphics);
                                    camera.draw(graphics);
                                    if (isMenuState()) {
                                        paddle.draw(graphics);
                                    }
                                    if (hasTutorialIcons() && isInPlay()) {
                                        // The four tutorial icons are frames 16 to 19;
                                        // tutorialIconPositions needs four entries.
                                        for (int k = 0; k < 4; k++) {
                                            if (isTutorialIconShown(k)) {
                                                this.tutorialSprite.drawFrame(graphics, 16 + k, tutorialIconPositions[k][0], tutorialIconPositions[k][1], false);
                                            }
                                        }
                                    }
                                    if (this.gameState == 2 && hasActiveEffect() && !effectsHidden) {
                                        if (isEffectActive(0)) {
                                            this.tutorialSprite.drawFrame(graphics, 11, buttonPositions[0][0], buttonPositions[0][1], false);
                                        }
                                        int offsetX = getScrollX();
                                        // Hint buttons 1 to 7 use frames 20 to 26; button 0 uses
                                        // frame 11 above.
                                        for (int k = 1; k < 8; k++) {
                                            if (isEffectActive(k)) {
                                                int frame = 19 + k;
                                                int buttonX = buttonPositions[k][0];
                                                // Buttons from index 6 on scroll with the view
                                                int shift;
                                                // Buttons 6 and 7 follow the horizontal scroll; the
                                                // others stay fixed on screen.
                                                if (6 <= k) {
                                                    shift = offsetX;
                                                } else {
                                                    shift = 0;
                                                }
                                                this.tutorialSprite.drawFrame(graphics, frame, buttonX + shift, buttonPositions[k][1], false);
                                            }
                                        }
                                    }
                                    int popupOffsetX = getScrollX();
                                    ResourceLoader popupFont = this.popupFont;
                                    int lineStep = popupFont.getHeight() + 2;
                                    // Exactly 40 popup slots are scanned, so popupTimers,
                                    // popupPositions and popupTexts need at least 40 entries; a
                                    // negative timer marks a slot as unused.
                                    for (int k = 0; k < 40; k++) {
                                        if (popupTimers[k] >= 0) {
                                            int lineY = popupPositions[k][1];
                                            for (int line = 0; line < popupTexts[k].length; line++) {
                                                popupFont.drawChars(graphics, popupTexts[k][line], 0, popupTexts[k][line].length, popupPositions[k][0] + popupOffsetX, lineY, 3);
                                                lineY += lineStep;
                                            }
                                        }
                                    }
                                    if (this.gameState == 2 && infoLines != null) {
                                        int infoOffsetX = getScrollX();
                                        ResourceLoader infoFont = this.popupFont;
                                        int infoStep = infoFont.getHeight() + 2;
                                        int infoTop = this.infoY;
                                        int line = 0;
                                        while (line < infoLines.length) {
                                            infoFont.drawChars(graphics, infoLines[line], 0, infoLines[line].length, viewport.computeCenterX() + infoOffsetX, infoTop, 3);
                                            line++;
                                            infoTop += infoStep;
                                        }
                                    }
                                    int barLeft = viewport.state;
                                    int barWidth = viewport.extent;
                                    graphics.setColor(16173933);
                                    graphics.fillRect(barLeft, 0, barWidth, topBarHeight);
                                    String scoreText = formatNumber(getScore(false), ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.');
                                    this.hudFont.drawChars(graphics, scoreText.toCharArray(), 0, scoreText.length(), scoreX, hudTextY, 17);
                                    if (levelFlow.level.isTimed()) {
                                        long now = Level.elapsedTime(3);
                                        ResourceLoader timerFont;
                                        if (timeWarning) {
                                            timerFont = this.highlightFont;
                                        } else {
                                            timerFont = this.hudFont;
                                        }
                                        long remaining;
                                        // The extra 1000 ms makes whole seconds round up, so 1500
                                        // ms left shows as 2 seconds and the display still reads
                                        // one second at now == timeLimit; past the limit it shows
                                        // zero.
                                        if (now <= timeLimit) {
                                            remaining = timeLimit - now + 1000;
                                        } else {
                                            remaining = 0L;
                                        }
                                        // Example: remaining 61000 ms gives minutes 1 and seconds
                                        // 1.
                                        int minutes = (int) (remaining / 60000L);
                                        int seconds = (int) (remaining % 60000L / 1000);
                                        char[][] parts = new char[2][];
                                        int prefixLength;
                                        // Zero minutes are printed unpadded (one character),
                                        // otherwise as two digits; prefixLength is the minutes
                                        // length plus one, and it fixes how much of the formatted
                                        // line sits left of timerX.
                                        if (minutes <= 0) {
                                            parts[0] = new StringBuffer().append("").append(minutes).toString().toCharArray();
                                            prefixLength = 2;
                                        } else {
                                            prefixLength = 3;
                                            parts[0] = twoDigits(minutes);
                                        }
                                        parts[1] = twoDigits(seconds);
                                        timerText = null;
                                        timerText = wrapText(timerFont, ResourceLoader.getText(131242), getTextWidth(), parts);
                                        // Align the timer so its prefix ends at timerX
                                        int timerLeft = timerX - timerFont.charsWidth(timerText[0], 0, prefixLength);
                                        timerFont.drawChars(graphics, timerText[0], 0, timerText[0].length, timerLeft, hudTextY, 20);
                                        if (timeWarning) {
                                            // The warning icon reuses frame 20 at the position of
                                            // hint button 1.
                                            this.tutorialSprite.drawFrame(graphics, 20, buttonPositions[1][0], buttonPositions[1][1], false);
                                        }
                                    } else {
                                        String goalText = formatNumber(goalCount, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.');
                                        this.hudFont.drawChars(graphics, goalText.toCharArray(), 0, goalText.length(), goalX, hudTextY, 17);
                                    }
                                    if (bannerHeight > 0) {
                                        int bottomLeft = viewport.state;
                                        int bottomWidth = viewport.extent;
                                        graphics.setColor(16173933);
                                        graphics.fillRect(bottomLeft, barTop, bottomWidth, bannerHeight);
                                    }
                                    if (totalShown) {
                                        ResourceLoader bonusFont = this.hudFont;
                                        char[] bonusText = new StringBuffer().append("").append(scoreBase + getStat(0)).toString()
                                                .toCharArray();
                                        // The box pads the text by 4 pixels on each side: width +
                                        // 8, with text at x 8 inside a box at x 4.
                                        int boxWidth = bonusFont.charsWidth(bonusText, 0, bonusText.length) + 8;
                                        graphics.setColor(8388736);
                                        int boxY = topBarHeight + 4;
                                        graphics.fillRect(4, boxY, boxWidth, bonusFont.getHeight() + 8);
                                        bonusFont.drawChars(graphics, bonusText, 0, bonusText.length, 8, boxY + 4, 20);
                                    }
                                    // Restores the full-screen clip so the softkeys and debug
                                    // overlay are not cut to the viewport.
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                } catch (Exception e) {}
                                drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 17:
                    if (isOnlineEnabled() && !onlineSkipped) {
                        paintPage(graphics);
                    }
                    break;
                default:
                    break;
            }
            // Because && binds tighter than ||, this reads as "line 0 is set, or line 2 is set and
            // debugFont exists"; a message only in line 1 never opens the overlay, and debugText
            // must hold at least three entries.
            if (debugText[0] != null || debugText[2] != null && debugFont != null) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int lineHeight = debugFont.getHeight() + 1;
                int lineY = 0;
                int line = 0;
                while (line < 3) {
                    char[] text = debugText[line];
                    if (text != null) {
                        int textWidth = debugFont.charsWidth(text, 0, text.length);
                        graphics.setColor(16711935);
                        graphics.fillRect(0, lineY, textWidth, lineHeight);
                        graphics.setColor(0);
                        debugFont.drawChars(graphics, text, 0, text.length, 0, lineY, 20);
                    }
                    line++;
                    lineY += lineHeight;
                }
            }
        } else {
            // The caller's font is restored at the end.
            Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            Font previousFont = graphics.getFont();
            graphics.setFont(smallFont);
            String[] messages = new String[5];
            messages[0] = "Press 5 to Continue";
            messages[1] = "Appuie sur 5 pour continuer";
            messages[2] = "Premi 5 per continuare";
            messages[3] = "Dr\u00fccke 5 zum Fortfahren";
            messages[4] = "Pulsa 5 para continuar";
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            // Example: height 320 with a 12-pixel font gives 320 / 60 = 5, plus 24, so textY is
            // 29.
            int textY = getHeight() / (graphics.getFont().getHeight() * messages.length)
                    + graphics.getFont().getHeight() * 2;
            int index = 0;
            while (index < messages.length) {
                graphics.drawString(messages[index],
                        (getWidth() >> 1) - (graphics.getFont().stringWidth(messages[1]) >> 1), textY, 20);
                index++;
                // The step uses the default font's height plus 5, not the small font that is
                // actually drawn.
                textY += 5 + Font.getDefaultFont().getHeight();
            }
            graphics.setFont(previousFont);
        }
    }

    /**
     * Handles an action to set the next state.
     * 
     * @param newAction The newly-selected action.
     */
    public final void showScreen(int newAction)
    {
        ResourceLoader nextScreen = null;
        int oldAction = currentAction;
        currentAction = newAction;
        // Timers restart on every call, including same-action refreshes.
        screenTime = 0L;
        blinkTime = 0L;
        int kind = getState();
        ResourceLoader currentScreen = activeScreen;
        if (kind == 6 || kind == 13 || kind == 18 || kind == 1 || kind == 15 || kind == 14 || kind == 2
                || kind == 3 || kind == 4 || kind == 5 || kind == 7 || kind == 8 || kind == 17)
        {
            switch (newAction)
            {
            case 0:
                // Language selection
                if (hasLanguageChoice())
                {
                    initDialog(0, 1, ResourceLoader.getText(65685), selectLabel, -2, null, -3);
                    for (int i = 0; i < ResourceLoader.getLanguageCount(); i++)
                    {
                        queueItem(0, i, ResourceLoader.getLanguageName(i), null, -1);
                    }
                    nextScreen = takeBuiltLayout();
                    break;
                }
                nextScreen = currentScreen;
                break;

            case 1:
                initDialog(1, 133121, ResourceLoader.getText(65679), selectLabel, -2, null, -3);
                queueItem(1, 0, ResourceLoader.getText(5), null, -1);
                queueItem(1, 1, ResourceLoader.getText(6), null, -1);
                nextScreen = takeBuiltLayout();
                nextScreen.setDelay(countdownInterval());
                // The initial selection follows flag 1: row 0 when it is set, row 1 otherwise.
                nextScreen.setSelection(isSettingOn(1) ? 0 : 1);
                break;

            case 3:
                initDialog(3, 73760, null, null, -3, null, -3);
                queueItem(3, 0, ResourceLoader.getText(1), null, -1);
                nextScreen = takeBuiltLayout();
                // Shown after 600 ms and closed after 2 s; action 5 uses the same delay but closes
                // after 10 s.
                nextScreen.setDelay(600);
                nextScreen.setTimeout(2000);
                break;

            case 4:
            case 10:
            case 22:
                nextScreen = currentScreen;
                break;

            case 5:
                initDialog(5, 12352, null, null, -3, null, -3);
                queueItem(5, 0, ResourceLoader.getText(1), null, -1);
                nextScreen = takeBuiltLayout();
                nextScreen.setDelay(600);
                nextScreen.setTimeout(10000);
                break;

            case 6:
            {
                // Pause menu
                initDialog(6, 1, ResourceLoader.getText(65682), selectLabel, -2, quitLabel, 21);
                // The entry at ID 0 exists only with coins. Item 1 leads to action 24 only in that
                // case and is inert otherwise.
                boolean hasCoins = unlockedLevel > 0;
                if (hasCoins)
                {
                    queueItem(6, 0, ResourceLoader.getText(65689), null, -1);
                }
                queueItem(6, 1, ResourceLoader.getText(65691), null, hasCoins ? 24 : -1);
                // The item entry appears only while an item may be used and none has been used
                // yet.
                if (isOnlineEnabled() && !onlineSkipped)
                {
                    queueItem(6, 49, ResourceLoader.getText(community != 2 ? 40 : 20), null, 49);
                }
                queueItem(8, 3, ResourceLoader.getText(79), null, 8);
                queueItem(6, 2, ResourceLoader.getText(65688), null, 7);
                if (hasCatalog)
                {
                    queueItem(6, 4, ResourceLoader.getText(65690), null, 12);
                }
                // The score table entry is listed only when isOnlineEnabled is false.
                if (!isOnlineEnabled())
                {
                    queueItem(6, 7, ResourceLoader.getText(51), null, 13);
                }
                queueItem(6, 6, ResourceLoader.getText(14), null, 15);
                queueItem(6, 8, ResourceLoader.getText(15), null, 21);
                nextScreen = takeBuiltLayout();
                break;
            }

            case 7:
                initDialog(7, 1, ResourceLoader.getText(65688), selectLabel, -2, backLabel, 6);
                if (hasLanguageChoice())
                {
                    queueItem(7, 0, ResourceLoader.getText(65685), null, -1);
                }
                queueItem(7, 1, ResourceLoader.getText(!isSettingOn(1) ? 17 : 16), null, -1);
                if (!isOptionHidden())
                {
                    queueItem(7, 2, ResourceLoader.getText(65696), null, 11);
                }
                nextScreen = takeBuiltLayout();
                // Rebuilding from the same action keeps the cursor on the item just changed,
                // instead of resetting it to the top.
                if (oldAction == 7)
                {
                    nextScreen.setSelection(currentScreen.getSelection());
                }
                break;

            case 8:
                // Awards list
                initDialog(8, 1, ResourceLoader.getText(79), selectLabel, -2, backLabel, 6);
                for (int award = 0; award <= 12; award++)
                {
                    boolean visible = isVisible(award, 1);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(ResourceLoader.getMarker(!visible ? 1 : 0));
                    buffer.append(" ");
                    buffer.append(ResourceLoader.getText(80 + award));
                    queueItem(8, award, buffer.toString().toCharArray(), null, -1);
                }
                nextScreen = takeBuiltLayout();
                break;

            case 9:
            {
                // Award description
                int award = currentScreen.getSelection();
                initDialog(9, 1024, ResourceLoader.getText(80 + award), null, -3, backLabel, 8);
                char[] cheatText = ResourceLoader.getText(106 + award);
                int number = award + 1;
                // The cheat text counts as real only when it differs from this placeholder key. A
                // placeholder built from the award number is compared character by character
                // against the loaded text, and any length difference counts as changed.
                String placeholder = "TEXT_AWARD_" + number + "_LUXOR_4_CHEAT_Placeholder_for_PC_cheat_strings_to_be_replaced_by_the_weaver_one_hundred_and_twenty_eight_character";
                // Single-digit award numbers get one extra "_" so the key has the same length for
                // awards 1 to 9 as for 10 to 13.
                placeholder += (number >= 10 ? "" : "_");
                char[] placeholderChars = placeholder.toCharArray();
                boolean cheatChanged = false;
                // Even a real cheat text stays hidden until the award passes the visibility check
                // with argument 2.
                if (isVisible(award, 2))
                {
                    if (cheatText.length == placeholderChars.length)
                    {
                        for (int c = 0; c < placeholderChars.length; c++)
                        {
                            if (cheatText[c] != placeholderChars[c])
                            {
                                cheatChanged = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        cheatChanged = true;
                    }
                }
                char[][] descArgs = null;
                // Only awards 1 to 3 take a number argument, shown formatted as 100, 1000 and
                // 2500. The other descriptions are wrapped without arguments.
                switch (award)
                {
                case 1:
                    descArgs = new char[1][];
                    descArgs[0] = formatNumber(100, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.').toCharArray();
                    break;
                case 2:
                    descArgs = new char[1][];
                    descArgs[0] = formatNumber(1000, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.').toCharArray();
                    break;
                case 3:
                    descArgs = new char[1][];
                    descArgs[0] = formatNumber(2500, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.').toCharArray();
                    break;
                default:
                    break;
                }
                StringBuffer desc = new StringBuffer();
                char[][] lines = wrapText(textFont, ResourceLoader.getText(93 + award), getTextWidth(), descArgs);
                for (int k = 0; k < lines.length; k++)
                {
                    desc.append(lines[k]);
                    // Lines are joined with no trailing newline. A cheat text is then appended
                    // after one blank line.
                    if (k < lines.length - 1)
                    {
                        desc.append("\n");
                    }
                }
                if (cheatChanged)
                {
                    desc.append("\n\n");
                    desc.append(cheatText);
                }
                queueItem(9, 0, desc.toString().toCharArray(), null, -1);
                nextScreen = takeBuiltLayout();
                break;
            }

            case 11:
                initDialog(11, 2, ResourceLoader.getText(65696), yesLabel, -2, noLabel, 7);
                queueItem(11, 0, ResourceLoader.getText(65697), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 12:
                initDialog(12, 2, ResourceLoader.getText(65690), yesLabel, -1, noLabel, 6);
                queueItem(12, 0, ResourceLoader.getText(65680), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 13:
                // Re-entering the same action keeps the existing layout and only swaps its key: no
                // key when isAtBottom holds, cancel otherwise.
                if (oldAction == newAction)
                {
                    nextScreen = currentScreen;
                    if (isAtBottom())
                    {
                        currentScreen.setLeftSoftKey(null, -3);
                    }
                    else
                    {
                        currentScreen.setLeftSoftKey(cancelLabel, -2);
                    }
                    break;
                }
                nextScreen = buildScoreTable(13, cancelLabel, -2, backLabel, 6);
                break;

            case 14:
                // Same refresh rule as action 13, but the key shows okLabel when isAtBottom
                // holds.
                if (oldAction == newAction)
                {
                    nextScreen = currentScreen;
                    if (isAtBottom())
                    {
                        currentScreen.setLeftSoftKey(okLabel, -2);
                    }
                    else
                    {
                        currentScreen.setLeftSoftKey(cancelLabel, -2);
                    }
                    break;
                }
                nextScreen = buildScoreTable(14, cancelLabel, -2, null, -3);
                break;

            case 15:
                nextScreen = buildPage(newAction, 6);
                break;

            case 16:
            case 17:
            case 18:
            case 19:
                nextScreen = buildPage(newAction, oldAction);
                break;

            case 20:
            {
                // Application name, version and vendor
                char[][] args = new char[3][];
                // Missing JAD or manifest properties are replaced with "??" or "?.?.?", so
                // toCharArray is never called on null.
                String name = App.getInstance().getAppProperty("MIDlet-Name");
                if (name == null)
                {
                    name = "??";
                }
                args[0] = name.toCharArray();
                String version = App.getInstance().getAppProperty("MIDlet-Version");
                if (version == null)
                {
                    version = "?.?.?";
                }
                args[1] = version.toCharArray();
                String vendor = App.getInstance().getAppProperty("MIDlet-Vendor");
                if (vendor == null)
                {
                    vendor = "??";
                }
                args[2] = vendor.toCharArray();
                nextScreen = buildTextPage(20, 256, 65687, 65686, args, oldAction);
                break;
            }

            case 21:
                initDialog(21, 2, ResourceLoader.getText(15), yesLabel, -1, noLabel, 6);
                queueItem(21, 0, ResourceLoader.getText(65684), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 23:
                initDialog(23, 1, ResourceLoader.getText(65685), selectLabel, -2, backLabel, 7);
                for (int i = 0; i < ResourceLoader.getLanguageCount(); i++)
                {
                    queueItem(23, i, ResourceLoader.getLanguageName(i), null, -1);
                }
                nextScreen = takeBuiltLayout();
                break;

            case 24:
                initDialog(24, 2, ResourceLoader.getText(65691), yesLabel, -1, noLabel, 6);
                queueItem(24, 0, ResourceLoader.getText(65695), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 25:
            {
                // Text input with cursor
                char[] text = inputBuffer;
                if (canTypeName())
                {
                    char[] withCursor = new char[text.length + 1];
                    System.arraycopy(text, 0, withCursor, 0, text.length);
                    // The extra trailing character stands in for the cursor; cursorVisible decides
                    // which character is drawn.
                    withCursor[text.length] = cursorVisible ? '*' : ' ';
                    text = withCursor;
                }
                char[] title = ResourceLoader.getText(65691);
                // With empty input there is no left key, and the right key goes back instead of
                // clearing.
                initDialog(25, 4, title,
                    inputBuffer.length != 0 ? selectLabel : null,
                    inputBuffer.length != 0 ? -1 : -3,
                    inputBuffer.length == 0 ? backLabel : clearLabel, -1);
                queueItem(25, 0, ResourceLoader.getText(65681), null, -3);
                queueItem(25, 1, text, null, -3);
                nextScreen = takeBuiltLayout();
                nextScreen.setSelection(1);
                break;
            }

            case 26:
                initDialog(26, 2, ResourceLoader.getText(65698), okLabel, -2, null, -3);
                queueItem(26, 0, ResourceLoader.getText(65683), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 29:
                // The level list is built only on first entry, preselecting currentLevel. Later
                // calls with action 29 leave the list and selection untouched and only update the
                // hint.
                if (oldAction != 29)
                {
                    initDialog(29, 1, ResourceLoader.getText(65701), null, -3, backLabel, -1);
                    char[][] args = new char[1][];
                    // There are thirty level rows, numbered from 1, each filled into text 139
                    // through wrapText; only the first wrapped line is kept.
                    for (int i = 0; i < 30; i++)
                    {
                        args[0] = ("" + (i + 1)).toCharArray();
                        queueItem(29, i, wrapText(textFont, ResourceLoader.getText(139), getTextWidth(), args)[0], null, -1);
                    }
                    nextScreen = takeBuiltLayout();
                    int selected = currentLevel;
                    nextScreen.setSelection(selected);
                    // Levels up to unlockedLevel get the confirm key; higher ones get none.
                    if (selected <= unlockedLevel)
                    {
                        nextScreen.setLeftSoftKey(okLabel, -1);
                    }
                    break;
                }
                if (currentScreen.getSelection() <= unlockedLevel)
                {
                    nextScreen = currentScreen;
                    currentScreen.setLeftSoftKey(okLabel, -1);
                    break;
                }
                currentScreen.setLeftSoftKey(null, -3);
                nextScreen = currentScreen;
                break;

            case 30:
                initDialog(30, 2, ResourceLoader.getText(65703), okLabel, -2, backLabel, 6);
                queueItem(30, 0, ResourceLoader.getText(65704), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 31:
            {
                initDialog(31, 2, ResourceLoader.getText(134), okLabel, 6, null, -3);
                char[][] args = {"".toCharArray(), ResourceLoader.getText(124 + ball.current), "3".toCharArray()};
                queueItem(31, 0, ResourceLoader.getText(133), args, 6);
                nextScreen = takeBuiltLayout();
                break;
            }

            case 32:
                initDialog(32, 2, ResourceLoader.getText(134), okLabel, 6, null, -3);
                queueItem(32, 0, ResourceLoader.getText(65699), null, 6);
                nextScreen = takeBuiltLayout();
                break;

            case 33:
                initDialog(33, 2, ResourceLoader.getText(134), okLabel, 6, null, -3);
                queueItem(33, 0, ResourceLoader.getText(65700), null, 6);
                nextScreen = takeBuiltLayout();
                break;

            case 34:
                initDialog(34, 512, ResourceLoader.getText(138), null, -3, null, -3);
                nextScreen = takeBuiltLayout();
                break;

            case 35:
                initDialog(35, 512, ResourceLoader.getText(138), null, -3, null, -3);
                nextScreen = takeBuiltLayout();
                break;

            default:
                // Actions 36 and above are built only when an item may be used. Otherwise the
                // current screen stays, and unknown IDs keep activeScreen.
                if (isOnlineEnabled())
                {
                    nextScreen = activeScreen;
                    switch (newAction)
                    {
                    case 36:
                        initDialog(36, 2, ResourceLoader.getText(119), null, -3, exitLabel, -1);
                        queueItem(36, 0, ResourceLoader.getText(46), null, -3);
                        nextScreen = takeBuiltLayout();
                        // This dialog closes on its own after 60 seconds.
                        nextScreen.setTimeout(60000);
                        break;

                    case 37:
                        initDialog(37, 2, ResourceLoader.getText(56), acceptLabel, -2, null, -3);
                        queueItem(37, 0, getNameChars(true), null, -1);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 38:
                        initDialog(38, 1, ResourceLoader.getText(55), selectLabel, -1, null, -3);
                        queueItem(38, 0, ResourceLoader.getText(community == 2 ? 22 : 41), null, -1);
                        queueItem(38, 1, ResourceLoader.getText(57), null, -1);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 39:
                    case 40:
                    {
                        // Enter name
                        char[] text = inputBuffer;
                        char[] name = codeBuffer;
                        boolean hasText;
                        char[] shownText;
                        // Action 40 edits codeBuffer and 39 edits inputBuffer. The cursor character
                        // is appended only to the field being edited, and for the name only while
                        // it is shorter than maxCodeLength.
                        if (newAction != 39)
                        {
                            if (codeBuffer.length < maxCodeLength)
                            {
                                char[] withCursor = new char[name.length + 1];
                                System.arraycopy(name, 0, withCursor, 0, name.length);
                                withCursor[name.length] = cursorVisible ? '*' : ' ';
                                name = withCursor;
                            }
                            hasText = codeBuffer.length != 0;
                            shownText = text;
                        }
                        else
                        {
                            if (canTypeName())
                            {
                                shownText = new char[text.length + 1];
                                System.arraycopy(text, 0, shownText, 0, text.length);
                                shownText[text.length] = cursorVisible ? '*' : ' ';
                            }
                            else
                            {
                                shownText = text;
                            }
                            hasText = inputBuffer.length != 0;
                        }
                        // Confirm is offered only when inputBuffer is non-empty and, when community
                        // is 2, a name has also been typed.
                        boolean canConfirm = inputBuffer.length > 0 && (community != 2 || codeBuffer.length > 0);
                        initDialog(newAction, newAction != 39 ? 8 : 4, ResourceLoader.getText(47),
                            canConfirm ? okLabel : null,
                            hasText ? -1 : -3,
                            hasText ? clearLabel : backLabel, -1);
                        queueItem(newAction, 0, ResourceLoader.getText(48), null, -3);
                        queueItem(newAction, 1, shownText, null, -3);
                        // The name prompt and field exist only when community is 2. Their row IDs
                        // 2 and 3 match the selection of 3 used for action 40.
                        if (community == 2)
                        {
                            queueItem(newAction, 2, ResourceLoader.getText(49), null, -3);
                            queueItem(newAction, 3, name, null, -3);
                        }
                        nextScreen = takeBuiltLayout();
                        // Selection is placed on the row holding the field being edited: row 3 for
                        // the name, row 1 for the text.
                        nextScreen.setSelection(newAction != 39 ? 3 : 1);
                        break;
                    }

                    case 41:
                    {
                        int confirmTarget = 39;
                        char[] message = serverText;
                        // A result in the range -39 to 0 sends confirmation to action 3 with a
                        // fixed message. Any other value, including -40 or a positive result, goes
                        // to 39 with serverText. For example, -5 gives 3, while -40 and 1 give
                        // 39.
                        if (statusCode <= 0 && statusCode > -40)
                        {
                            confirmTarget = 3;
                            message = ResourceLoader.getText(community == 2 ? 19 : 42);
                        }
                        // The dialog is built only on first entry. Repeat calls with the same
                        // action just swap the soft key, depending on isAtBottom.
                        if (oldAction != newAction)
                        {
                            initDialog(41, 2, ResourceLoader.getText(120), null, -3, null, -3);
                            queueItem(41, 0, message, null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        nextScreen = activeScreen;
                        if (isAtBottom())
                        {
                            nextScreen.setLeftSoftKey(okLabel, confirmTarget);
                            break;
                        }
                        nextScreen.setLeftSoftKey(cancelLabel, -2);
                        break;
                    }

                    case 42:
                        if (oldAction != newAction)
                        {
                            initDialog(42, 2, ResourceLoader.getText(120), null, -3, null, -3);
                            queueItem(42, 0, ResourceLoader.getText(community != 2 ? 43 : 18), null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (!isAtBottom())
                        {
                            nextScreen.setLeftSoftKey(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setLeftSoftKey(okLabel, 3);
                        break;

                    case 43:
                        if (oldAction != newAction)
                        {
                            initDialog(43, 2, ResourceLoader.getText(121), null, -3, null, -3);
                            queueItem(43, 0, serverText, null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (!isAtBottom())
                        {
                            nextScreen.setLeftSoftKey(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setLeftSoftKey(okLabel, 3);
                        break;

                    case 44:
                    {
                        initDialog(44, 1, ResourceLoader.getText(45), selectLabel, -2, backLabel, 49);
                        // The final row always has ID 9. Its text is 39 after the nine-entry list
                        // and 73 after the short list, which starts at ID 5.
                        int lastText;
                        if (community != 1)
                        {
                            lastText = 39;
                            queueItem(44, 0, ResourceLoader.getText(30), null, -1);
                            queueItem(44, 1, ResourceLoader.getText(31), null, -1);
                            queueItem(44, 2, ResourceLoader.getText(32), null, -1);
                            queueItem(44, 3, ResourceLoader.getText(33), null, -1);
                            queueItem(44, 4, ResourceLoader.getText(34), null, -1);
                            queueItem(44, 5, ResourceLoader.getText(35), null, -1);
                            queueItem(44, 6, ResourceLoader.getText(36), null, -1);
                            queueItem(44, 7, ResourceLoader.getText(37), null, -1);
                            queueItem(44, 8, ResourceLoader.getText(38), null, -1);
                        }
                        else
                        {
                            queueItem(44, 5, ResourceLoader.getText(69), null, -1);
                            queueItem(44, 6, ResourceLoader.getText(70), null, -1);
                            queueItem(44, 7, ResourceLoader.getText(71), null, -1);
                            queueItem(44, 8, ResourceLoader.getText(72), null, -1);
                            lastText = 73;
                        }
                        queueItem(44, 9, ResourceLoader.getText(lastText), null, -1);
                        nextScreen = takeBuiltLayout();
                        break;
                    }

                    case 45:
                    {
                        char[][] args = new char[1][];
                        int option = scoreTableIndex;
                        int firstText;
                        // Option IDs line up with consecutive text IDs. When community is not 2,
                        // the IDs start at 5, so scoreTableIndex 5 maps to text 69 and 6 to 70. With
                        // community 2, index 0 maps to text 30.
                        if (community != 2)
                        {
                            option -= 5;
                            firstText = 69;
                        }
                        else
                        {
                            firstText = 30;
                        }
                        args[0] = ResourceLoader.getText(firstText + option);
                        initDialog(45, 2, ResourceLoader.getText(45), acceptLabel, -2, backLabel, 44);
                        queueItem(45, 0, ResourceLoader.getText(27), args, 49);
                        nextScreen = takeBuiltLayout();
                        break;
                    }

                    case 46:
                        initDialog(46, 2, ResourceLoader.getText(120), okLabel, -2, null, -3);
                        queueItem(46, 0, ResourceLoader.getText(53), null, 49);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 47:
                        initDialog(47, 2, ResourceLoader.getText(120), okLabel, -2, null, -3);
                        queueItem(47, 0, ResourceLoader.getText(52), null, 49);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 48:
                        // High score table
                        if (oldAction != newAction)
                        {
                            initDialog(48, 16512, ResourceLoader.getText(51), null, -3, backLabel, 49);
                            // Score rows use IDs from 1 and show rank i + 1. ID 0 is used only for
                            // the empty-table message.
                            if (scoreTable.limit != 0)
                            {
                                int count = scoreTable.limit;
                                for (int i = 0; i < count; i++)
                                {
                                    queueItem(48, i + 1, formatScoreLine(i + 1, scoreTable.names[i].toCharArray(), scoreTable.timings[i]),
                                        null, -1);
                                }
                            }
                            else
                            {
                                queueItem(48, 0, ResourceLoader.getText(54), null, -1);
                            }
                            // helpLines feeds the footer height below. It mentions the rank only
                            // when rank is non-zero.
                            if (scoreTable.flags != 0)
                            {
                                char[][] args = new char[1][];
                                args[0] = ("" + scoreTable.flags).toCharArray();
                                helpLines = wrapText(textFont, ResourceLoader.getText(58), screenWidth, args);
                            }
                            else
                            {
                                helpLines = wrapText(textFont, ResourceLoader.getText(59), screenWidth, null);
                            }
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (!isAtBottom())
                        {
                            nextScreen.setLeftSoftKey(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setLeftSoftKey(null, -3);
                        break;

                    case 49:
                        initDialog(49, 1, ResourceLoader.getText(community == 2 ? 20 : 40), selectLabel, -2, backLabel, 6);
                        queueItem(49, 0, ResourceLoader.getText(50), null, -1);
                        queueItem(49, 1, ResourceLoader.getText(24), null, -1);
                        if (community == 2)
                        {
                            queueItem(49, 3, ResourceLoader.getText(23), null, -1);
                            queueItem(49, 2, ResourceLoader.getText(21), null, -1);
                        }
                        nextScreen = takeBuiltLayout();
                        break;

                    case 50:
                        initDialog(50, 2, ResourceLoader.getText(23), null, -3, backLabel, -2);
                        queueItem(50, 0, ResourceLoader.getText(75), null, 49);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 51:
                    {
                        // Game summary
                        initDialog(51, 2, ResourceLoader.getText(23), null, -3, backLabel, -2);
                        StringBuffer summary = new StringBuffer();
                        summary.insert(0, ResourceLoader.getText(25));
                        summary.append("\n\n");
                        // Summary lines are joined with commas, with a space before the first. For
                        // example, "a" and "b" give " a,b" after the header and one blank line.
                        for (int i = 0; i < gameSummaryLines.length; i++)
                        {
                            String line = gameSummaryLines[i];
                            summary.append(i == 0 ? ' ' : ',');
                            summary.append(line);
                        }
                        // StringBuffer is copied straight into a char array, since queueItem takes
                        // chars.
                        char[] text = new char[summary.length()];
                        summary.getChars(0, summary.length(), text, 0);
                        queueItem(51, 0, text, null, 49);
                        nextScreen = takeBuiltLayout();
                        break;
                    }

                    case 52:
                        initDialog(52, 2, ResourceLoader.getText(120), okLabel, 49, null, -3);
                        queueItem(52, 0, ResourceLoader.getText(26), null, 49);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 57:
                        initDialog(57, 2, ResourceLoader.getText(122), yesLabel, -1, noLabel, -1);
                        queueItem(57, 0, ResourceLoader.getText(44), null, -1);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 58:
                        if (oldAction != newAction)
                        {
                            initDialog(58, 2, ResourceLoader.getText(120), null, -3, null, -3);
                            queueItem(58, 0, ResourceLoader.getText(28), null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (!isAtBottom())
                        {
                            nextScreen.setLeftSoftKey(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setLeftSoftKey(okLabel, -2);
                        break;

                    case 59:
                        if (oldAction != newAction)
                        {
                            initDialog(59, 2, ResourceLoader.getText(121), cancelLabel, -2, null, -3);
                            char[] message;
                            if (serverText != null)
                            {
                                message = serverText;
                            }
                            else
                            {
                                message = ResourceLoader.getText(29);
                            }
                            queueItem(59, 0, message, null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (isAtBottom())
                        {
                            nextScreen.setLeftSoftKey(okLabel, -2);
                            break;
                        }
                        nextScreen.setLeftSoftKey(cancelLabel, -2);
                        break;

                    default:
                        break;
                    }
                }
                else
                {
                    nextScreen = currentScreen;
                }
                break;
            }
        }
        else if (kind == 9)
        {
            switch (newAction)
            {
            case 16:
            case 17:
            case 18:
            case 19:
                nextScreen = buildPage(newAction, oldAction);
                break;

            case 53:
                initDialog(53, 1, ResourceLoader.getText(4), selectLabel, -2, backLabel, -1);
                queueItem(53, 0, ResourceLoader.getText(3), null, -1);
                if (canRestart)
                {
                    queueItem(53, 1, ResourceLoader.getText(76), null, 54);
                }
                queueItem(53, 2, ResourceLoader.getText(isSettingOn(1) ? 16 : 17), null, -1);
                queueItem(53, 3, ResourceLoader.getText(14), null, 56);
                queueItem(53, 4, ResourceLoader.getText(2), null, 55);
                nextScreen = takeBuiltLayout();
                // Same cursor preservation as the options menu when an entry is toggled.
                if (oldAction == 53)
                {
                    nextScreen.setSelection(currentScreen.getSelection());
                }
                break;

            case 54:
                initDialog(54, 2, ResourceLoader.getText(76), yesLabel, -2, noLabel, 53);
                queueItem(54, 0, ResourceLoader.getText(77), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 55:
                initDialog(55, 2, ResourceLoader.getText(2), yesLabel, -2, noLabel, 53);
                queueItem(55, 0, ResourceLoader.getText(74), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 56:
                nextScreen = buildPage(newAction, 53);
                break;

            default:
                nextScreen = currentScreen;
                break;
            }
        }
        else if (kind == 11 || kind == 12)
        {
            // Results screens
            char[][] args = new char[3][];
            // Level numbers are stored from 0 and shown from 1.
            args[0] = ("" + (levelFlow.cursor + 1)).toCharArray();
            switch (newAction)
            {
            case 27:
            {
                // The title choice also decides whether the level bonus row appears below. Only
                // the 131244 title can add it, and only while replaying is false.
                int titleText = (gameState == 5) ? 131244 : 131245;
                initDialog(newAction, 1024, wrapText(textFont, ResourceLoader.getText(titleText), getTextWidth(), args)[0],
                    okLabel, -2, pauseLabel, -1);
                int chainBonus = chainBonus();
                int row = 1;
                int creatureBonus = creatureBonus();
                int ballBonus = ballBonus();
                // The level's own score is score slot 7 minus slot 4. The displayed total is slot
                // 7 plus the three bonuses.
                int levelScore = getStat(7) - getStat(4);
                int total = getStat(7) + chainBonus + creatureBonus + ballBonus;
                queueItem(newAction, 0, formatValue(ResourceLoader.getText(131251), total), null, -1);
                if (!replaying && titleText == 131244)
                {
                    row++;
                    queueItem(newAction, 1, formatValue(ResourceLoader.getText(131252), getScore(true)), null, -1);
                }
                queueItem(newAction, row, formatValue(ResourceLoader.getText(131246), getStat(4)), null, -1);
                queueItem(newAction, row + 1, formatValue(ResourceLoader.getText(131247), chainBonus), null, -1);
                queueItem(newAction, row + 2, formatValue(ResourceLoader.getText(131248), creatureBonus), null, -1);
                queueItem(newAction, row + 3, formatValue(ResourceLoader.getText(131249), ballBonus), null, -1);
                queueItem(newAction, row + 4, formatValue(ResourceLoader.getText(131250), levelScore), null, -1);
                nextScreen = takeBuiltLayout();
                break;
            }

            case 28:
            {
                initDialog(newAction, 1024, wrapText(textFont, ResourceLoader.getText(134), getTextWidth(), args)[0],
                    okLabel, -2, pauseLabel, -1);
                int row = 0;
                if (hasAnyWon())
                {
                    row = 1;
                    // First pass: find the last award that will be listed, so the blank separator
                    // line goes only between entries and never after the final one.
                    int lastAward = -1;
                    queueItem(newAction, 0, ResourceLoader.getText(132), null, -1);
                    for (int award = 0; award < 13; award++)
                    {
                        if (isVisible(award, 0))
                        {
                            lastAward = award;
                        }
                    }
                    if (lastAward != -1)
                    {
                        for (int award = 0; award < 13; award++)
                        {
                            if (isVisible(award, 0))
                            {
                                StringBuffer title = new StringBuffer();
                                title.append(ResourceLoader.getText(80 + award));
                                title.append(" :");
                                queueItem(newAction, row, title.toString().toCharArray(), null, -1);
                                char[] cheatText = ResourceLoader.getText(106 + award);
                                // Each listed award takes two rows, a title row and a description
                                // row. Row therefore advances by two, and ends one past the last
                                // description.
                                int descRow = row + 1;
                                int number = award + 1;
                                String placeholder = "TEXT_AWARD_" + number + "_LUXOR_4_CHEAT_Placeholder_for_PC_cheat_strings_to_be_replaced_by_the_weaver_one_hundred_and_twenty_eight_character";
                                placeholder += (number >= 10 ? "" : "_");
                                char[] placeholderChars = placeholder.toCharArray();
                                char[][] descArgs;
                                switch (award)
                                {
                                case 1:
                                    descArgs = new char[1][];
                                    descArgs[0] = formatNumber(100, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.').toCharArray();
                                    break;
                                case 2:
                                    descArgs = new char[1][];
                                    descArgs[0] = formatNumber(1000, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.').toCharArray();
                                    break;
                                case 3:
                                    descArgs = new char[1][];
                                    descArgs[0] = formatNumber(2500, ResourceLoader.getText(123), "", ResourceLoader.positiveSigns, ResourceLoader.negativeSigns, ',', '.').toCharArray();
                                    break;
                                default:
                                    descArgs = null;
                                    break;
                                }
                                StringBuffer desc = new StringBuffer();
                                char[][] lines = wrapText(textFont, ResourceLoader.getText(93 + award), getTextWidth(), descArgs);
                                for (int k = 0; k < lines.length; k++)
                                {
                                    desc.append(lines[k]);
                                    desc.append("\n");
                                }
                                boolean cheatChanged = false;
                                if (isVisible(award, 2))
                                {
                                    if (cheatText.length == placeholderChars.length)
                                    {
                                        for (int c = 0; c < placeholderChars.length; c++)
                                        {
                                            if (cheatText[c] != placeholderChars[c])
                                            {
                                                cheatChanged = true;
                                                break;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        cheatChanged = true;
                                    }
                                }
                                if (cheatChanged)
                                {
                                    desc.append(cheatText);
                                    desc.append("\n");
                                }
                                if (award < lastAward)
                                {
                                    desc.append("\n");
                                }
                                row = descRow + 1;
                                queueItem(newAction, descRow, desc.toString().toCharArray(), null, -1);
                            }
                        }
                    }
                }
                if (hasStageReward())
                {
                    int world = levelFlow.level.extent;
                    // args is reused here; its first entry no longer holds the level number. The
                    // rank line starts with a newline only when award rows precede it, so it is
                    // not preceded by a blank gap at the top of an empty list.
                    args[0] = ("" + (row <= 0 ? "" : "\n")).toCharArray();
                    args[1] = ResourceLoader.getText(124 + world);
                    args[2] = ("" + (ball.progressOf(world) + 1)).toCharArray();
                    queueItem(newAction, row, ResourceLoader.getText(133), args, -1);
                }
                nextScreen = takeBuiltLayout();
                break;
            }

            default:
                nextScreen = currentScreen;
                break;
            }
        }
        else if (kind == 16)
        {
            initDialog(2, 2, ResourceLoader.getText(4), null, -3, null, -3);
            queueItem(2, 0, ResourceLoader.getText(1), null, -1);
            nextScreen = takeBuiltLayout();
        }

        // Adjust position
        int headerHeight = 0;
        int flags = nextScreen.getFlags();
        if (Interpolator.hasFlagBit(131072, flags))
        {
            headerHeight = nextScreen.getLines().length * lineHeight;
        }
        int footerHeight = 0;
        // Footer height comes from helpLines as last wrapped, not from nextScreen. helpLines must
        // therefore be set before any screen with this bit is shown; case 48 is where it is
        // filled.
        if (Interpolator.hasFlagBit(16384, flags))
        {
            footerHeight = helpLines.length * lineHeight;
        }
        // Content starts 9 pixels below the HUD and grid rows, after any header lines. For
        // example, panelY 20, topHeight 16 and two header lines of 12 give 20 + 16 + 9 + 24 = 69.
        contentTop = panelY + topHeight + 9 + headerHeight;
        // The same 9-pixel margin is kept above bottomY, with 1 extra pixel. Header and footer
        // space are both subtracted, so a tall header shrinks the list from both ends.
        contentHeight = bottomY - 1 - 9 - headerHeight - footerHeight;
        // Scroll state is pushed or dropped only when the layout object changes. Refreshing the
        // same screen keeps its scroll position.
        if (nextScreen.getId() != currentScreen.getId())
        {
            int oldType = currentScreen.getType();
            // Leaving a screen of any type other than 0, 1, 4, 8 or 512 ends its running
            // transition. The new screen gets fresh scroll state only under the same rule.
            if (oldType != 0 && oldType != 1 && oldType != 4 && oldType != 8 && oldType != 512)
            {
                decrementSlot();
            }
            int newType = nextScreen.getType();
            if (newType != 0 && newType != 1 && newType != 4 && newType != 8 && newType != 512)
            {
                // Scroll state of the new list: visible rows, hidden rows, row height, item count
                int visibleHeight = contentHeight + 3;
                int itemCount = nextScreen.getItemCount();
                int rowHeight = lineHeight;
                activeSlot = Math.min(activeSlot + 1, 4);
                // Each pushed list gets a slot of seven shorts at activeSlot * 7. The pointer is
                // capped at 4, so the highest base is 28 and scrollStates needs at least 35 entries.
                // Further pushes past 4 reuse the top slot rather than growing.
                int base = activeSlot * 7;
                // A zero line height would make the division throw, so both row counts are zeroed
                // instead.
                if (rowHeight != 0)
                {
                    // Whole rows that fit, then the rows left over. For example, contentHeight 197
                    // and lineHeight 20 give 200 / 20 = 10 visible rows; 14 items leave 4 hidden.
                    // With only 6 items the hidden count is -4, so later readers must allow a
                    // negative value.
                    short visibleRows = (short) (visibleHeight / rowHeight);
                    scrollStates[base + 1] = visibleRows;
                    scrollStates[base + 2] = (short) (itemCount - visibleRows);
                }
                else
                {
                    scrollStates[base + 2] = 0;
                    scrollStates[base + 1] = 0;
                }
                scrollStates[base + 3] = (short) rowHeight;
                scrollStates[base + 4] = (short) itemCount;
                scrollStates[base + 0] = 0;
                scrollStates[base + 6] = 0;
                scrollStates[base + 5] = 0;
            }
        }
        // The pause menu needs replaceState(6) when it is entered from another screen kind;
        // within kind 6 it is skipped.
        if (newAction == 6 && kind != 6)
        {
            replaceState(6);
        }
        // The screen ID is stamped with currentAction. The hint and description are then refreshed
        // from the new layout.
        activeScreen = nextScreen;
        activeScreen.setScreenId(currentAction);
        leftSoftKey = activeScreen.getLeftSoftKey();
        rightSoftKey = activeScreen.getRightSoftKey();
        // refreshScrolledScreen fires only on a real change of action. Same-action refreshes, such as soft
        // key swaps, do not trigger it.
        if (newAction != oldAction)
        {
            refreshScrolledScreen(activeScreen, newAction);
        }
    }

    /**
     * previous is the action that was on top of the stack before; next is the one just placed
     * there. Several cases fall through into the next on purpose.
     */
    private void enterState(int previous, int next) {
        switch (next) {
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
                stopMusic(0);
                // continues into the shared reset below
            case 2:
            case 3:
            case 4:
                // The page is switched only when leaving states 9–13 or 18. It is selected before
                // freeTextPage so the reset works on page 2.
                if ((previous == 9) || (previous == 10) || (previous == 11) || (previous == 12) || (previous == 13) || (previous == 18)) {
                    ResourceLoader.selectPage(2);
                    freeTextPage();
                }
                this.leftSoftKey = null;
                this.rightSoftKey = null;
                enqueueEvent(6);
                enqueueEvent(17);
                // The state is set before changing to screen 34.
                stopMusic(1);
                this.logoImage = null;
                showScreen(34);
                break;
            case 6:
                switch (previous) {
                    case 7:
                        // The save flag is consumed here, so screen 25 is offered once and later
                        // visits go to screen 6.
                        if (this.returnToNameEntry) {
                            this.returnToNameEntry = false;
                            showScreen(25);
                        } else {
                            showScreen(6);
                        }
                        break;
                    case 1:
                        if ((((hasLanguageChoice()) && (ResourceLoader.currentLanguage() == -1)) && (!hasLanguageChoice()))
                                || (!hasLanguageChoice())) {
                            setLanguage(0);
                        }
                        if (hasLanguageChoice()) {
                            if (ResourceLoader.currentLanguage() != -1) {
                                showScreen(1);
                            } else {
                                showScreen(0);
                            }
                        } else {
                            showScreen(1);
                        }
                        break;
                    case 3:
                        playTrack(0, 0);
                        showScreen(29);
                        break;
                    case 4:
                        playTrack(0, 0);
                        showScreen(30);
                        break;
                    case 14:
                        playTrack(0, 0);
                        showScreen(7);
                        break;
                    case 2:
                        playTrack(0, 0);
                        showScreen(6);
                        break;
                    case 8:
                        showScreen(6);
                        break;
                    case 15:
                        showScreen(1);
                        break;
                    case 16:
                        showScreen(this.resumeScreen);
                }
                break;
            case 7:
                // The cursor is reset only when coming from state 3 or 4.
                if ((previous == 3) || (previous == 4)) {
                    playTrack(0, 0);
                }
                this.rightSoftKey = this.backLabel;
                this.panelY = this.pickerPanelY;
                this.marginY = 0;
                this.selectedIndex = this.parent.currentLevel;
                this.leftSoftKey = this.okLabel;
                buildStatusText();
                break;
            case 8:
                playTrack(0, 0);
                showScreen(14);
                break;
            case 9:
                // Action 9 does nothing unless the previous state is 10–13 or 18.
                if ((previous != 10) && (previous != 11) && (previous != 12) && (previous != 13) && (previous != 18)) {
                    break;
                }
                // Sounds are reset for every qualifying state except 13 and 18.
                if ((previous != 13) && (previous != 18)) {
                    resetSounds();
                }
                // canRestart is false only when coming from 11 or 12.
                if ((previous == 11) || (previous == 12)) {
                    this.canRestart = false;
                } else {
                    this.canRestart = true;
                }
                showScreen(53);
                break;
            case 10:
                if (previous == 18) {
                    stopMusic(1);
                    setLoopCount(1, -1);
                    playTrack(1, 0);
                    if (this.levelFlow.level.isTimed()) {
                        Level.resetTimer(3);
                        startEffect(1);
                    }
                    if (hasActiveEffect()) {
                        // Both masks are cleared first, so only bits 0 and 1 are set after the two
                        // showTutorialIcon calls below.
                        this.tutorialIconMask = 0;
                        this.keyState = 0;
                        int viewLeft = this.viewport.state;
                        int viewRight = viewLeft + this.viewport.extent;
                        // Arms run from viewport.state to state + extent, so state 20 and extent
                        // 100 give 20 and 120. armY sits 5 pixels plus the frame height above the
                        // viewport bottom.
                        int armY = this.field.bottom() - 5 - this.tutorialSprite.frameHeight(16);
                        setTutorialIconPosition(0, viewLeft, armY - this.tutorialSprite.offsetY[0]);
                        setTutorialIconPosition(1, viewRight - this.tutorialSprite.frameWidth(17) - this.tutorialSprite.offsetX[6],
                                armY - this.tutorialSprite.offsetY[0]);
                        // Shift binds looser than minus, so this is (armY - flags) >> 2. With armY
                        // 200 and flags 120, that gives 80 >> 2 = 20, so lowerY is 180.
                        int lowerY = armY - (armY - this.viewport.flags >> 2);
                        setTutorialIconPosition(2, viewRight - this.tutorialSprite.frameWidth(18) - this.tutorialSprite.offsetX[7],
                                lowerY - (this.tutorialSprite.frameHeight(18) >> 1) - this.tutorialSprite.offsetY[7]);
                        setTutorialIconPosition(3, viewLeft - this.tutorialSprite.offsetX[8],
                                lowerY - (this.tutorialSprite.frameHeight(19) >> 1) - this.tutorialSprite.offsetY[8]);
                        showTutorialIcon(0);
                        showTutorialIcon(1);
                    }
                    setGameState(2);
                    initKeyStates();
                } else if (previous == 9) {
                    stopMusic(1);
                    setLoopCount(1, -1);
                    playTrack(1, 0);
                    // Timers 0–12 are stopped. Timer 3 keeps running only when mode is 7 and the
                    // level is active.
                    for (int i = 0; i < 13; ++i) {
                        if ((i != 3) || (this.gameState != 7) || (!this.levelFlow.level.isTimed())) {
                            Level.resumeTimer(i);
                        }
                    }
                    this.leftSoftKey = null;
                    this.rightSoftKey = this.pauseLabel;
                    this.leftSoftKey = null;
                    this.rightSoftKey = this.pauseLabel;
                }
                break;
            case 11:
                stopMusic(1);
                showScreen(27);
                break;
            case 12:
                showScreen(28);
                break;
            case 13:
                int lastPhase;
                if (this.tileMap != null) {
                    lastPhase = this.levelInfo.phase;
                } else {
                    lastPhase = -1;
                }
                // loadedBackground is -1 when there is no background sprite.
                this.loadedBackground = lastPhase;
                this.levelInfo = this.levelFlow.loadLevel(this.currentLevel);
                // The level number shown is one-based: a cursor of 0 formats as "1".
                char[][] args = new char[][]
                {
                    (new StringBuffer()).append("").append(this.levelFlow.cursor + 1).toString().toCharArray(),};
                // Text entries from index 135 are chosen by the loaded sprite's cursor.
                this.footerLines = wrapText(this.textFont, ResourceLoader.getText(135 + this.levelInfo.cursor), getTextWidth(), args);

                if ((previous != 9) && (previous != 9)) {
                    freeTextPage();
                    resetActiveScreen();
                    // Coming from 6 or 7, page 1 is selected and the menu is reset a second time
                    // under that page.
                    if ((previous == 6) || (previous == 7)) {
                        ResourceLoader.selectPage(1);
                        freeTextPage();
                    }
                    enqueueEvent(8);
                    enqueueEvent(17);
                }
                stopMusic(0);
                // continues into case 18
            case 18:
                this.leftSoftKey = null;
                this.rightSoftKey = null;
                showScreen(35);
                break;
            case 14:
            case 15:
                enqueueEvent(0);
                enqueueEvent(13);
                enqueueEvent(6);
                enqueueEvent(17);
                stopMusic(0);
                showScreen(34);
                break;
            case 16:
                showScreen(2);
                break;
            case 17:
                stopMusic(1);
                // The score is recorded on both paths. Returning here leaves the screen unchanged
                // instead of moving to 57.
                if (!isOnlineEnabled() || this.onlineSkipped) {
                    recordScore(this.playerName, getScore(true));
                    return;
                }
                recordScore(this.playerName, getScore(true));
                showScreen(57);
                break;
        }
    }

    /**
     * False for modes 3 to 8 and true for every other value, including negatives.
     */
    public final boolean isMenuState() {
        return this.gameState != 5 && this.gameState != 3 && this.gameState != 4
                && this.gameState != 6 && this.gameState != 7 && this.gameState != 8;
    }

    public final boolean isSettingOn(int mask) {
        // The test is "> 0", so a result holding only bit 31 is negative and reports false.
        return (this.settingFlags & mask) > 0;
    }

    public final boolean isEffectActive(int effect) {
        // Java masks the shift count to five bits, so effect 32 tests the same bit as effect 0. Keep
        // effects within 0–31.
        return (this.effectMask & (1 << effect)) != 0;
    }

    /**
     * The arguments are ignored; the pointer always goes to (-1, -1).
     */
    public final void clearPointer(int requestId, int count, String text) {
        setUnsentScore(-1, -1);
    }

    /**
     * Arguments come as (award, row), but the array is indexed [row][award].
     */
    public final void setVisible(int award, int row, boolean visible) {
        this.flagGrid[row][award] = visible;
    }

    /**
     * x goes in slot 0 and y in slot 1, as in setTutorialIconPosition.
     */
    public final void setEffectPosition(int index, int x, int y) {
        this.buttonPositions[index][0] = x;
        this.buttonPositions[index][1] = y;
    }

    public final void setTutorialIconPosition(int index, int x, int y) {
        this.tutorialIconPositions[index][0] = x;
        this.tutorialIconPositions[index][1] = y;
    }

    /**
     * The depth stays the same; only the top entry is swapped, and the old top is passed on as the
     * previous state.
     */
    public final void replaceState(int action) {
        int previous = this.stateStack[this.stateTop];
        this.stateStack[this.stateTop] = action;
        enterState(previous, action);
    }

    /**
     * The depth grows before the write, so stateStack must have room for it; going past its length
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void pushState(int action) {
        int previous = this.stateStack[this.stateTop];
        this.stateTop++;
        this.stateStack[this.stateTop] = action;
        enterState(previous, action);
    }

    public final void showInfo(int index) {
        ResourceLoader font = this.popupFont;
        // Indices above 7 share the last entry, 131; negative indices are not clamped.
        this.infoLines = wrapText(font, ResourceLoader.getText(124 + Math.min(index, 7)), this.viewport.extent, null);
        int rowHeight = font.getHeight() + 2;
        // This parses as (rowHeight * lines - 2) >> 1. With lineHeight 10, rowHeight is 12, and 3
        // lines give (36 - 2) >> 1 = 17, plus topBarHeight.
        this.infoY = (rowHeight * this.infoLines.length - 2 >> 1) + this.topBarHeight;
        Level.resetTimer(7);
    }

    public final void setUnsentScore(int score, int level) {
        this.unsentScore = score;
        this.unsentLevel = level;
    }

    public final void sizeChanged(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
    }

    public final void setLoopCount(int track, int count) {
        controlPlayer(8, track, count);
    }

    /**
     * Each slot owns 7 shorts starting at activeSlot * 7. Offsets 1, 2 and 4 get the rows shown, the
     * rows hidden and the total: shown 10 and total 25 store 10, 15, 25. The values are truncated to 16 bits.
     */
    public final void setScrollRange(int shown, int total) {
        int base = this.activeSlot * 7;
        this.scrollStates[base + 1] = (short) shown;
        this.scrollStates[base + 2] = (short) (total - shown);
        this.scrollStates[base + 4] = (short) total;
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
        this.scoreValues = scores;
        this.lastScore = 0;
        this.lastRank = 0;
    }

    /**
     * running is cleared before the players are released and the sounds reset.
     */
    public final void quit(boolean flag) {
        this.running = false;
        releasePlayers();
        resetSounds();
    }

    public final char[][] wrapLines(char[] text, char[][] args) {
        return wrapText(this.textFont, text, getTextWidth(), args);
    }

    public final void raiseStatTo(int index, int value) {
        // Keeps the larger of the stored value and the new one; it never lowers it.
        this.stats[index] = Math.max(this.stats[index], value);
    }

    public final void addToStat(int index, int amount) {
        this.stats[index] += amount;
    }

    public final void incrementCounter(int index) {
        counters[index]++;
    }

    public final void stopEffect(int effect) {
        this.effectMask &= ~(1 << effect);
    }

    /**
     * Each call sets the same bit in both masks and restarts that icon's timer.
     */
    public final void showTutorialIcon(int icon) {
        this.tutorialIconMask |= 1 << icon;
        this.keyState |= 1 << icon;
        this.tutorialIconTimers[icon] = 0;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        // This runs before the 25-argument body, so initKeyStates there already sees the real
        // screen size.
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
        this(false, false, false, false, false, false, false, false, false, false);
        settingFlags = 0;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public final void stopMusic(int track) {
        stopTrack(track, true);
    }

    private Player getPlayer(int index) {
        return this.players[index];
    }

    public final int getStat(int index) {
        return this.stats[index];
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

    public final boolean isVisible(int award, int row) {
        return this.flagGrid[row][award];
    }

    public final int getTextWidth() {
        // A banner margin is taken off each side: a 240-wide screen with a 16 banner leaves 208.
        return this.screenWidth - (this.textLeft << 1);
    }

    public static void loadText(int index) {
        ResourceLoader.load(index, "/text_.utf8");
    }

    private void changeState(int state) {
        closeLevel();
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
        this.pendingCommand = -1;
        this.maxCheatLength = 0;
        this.cheatCodes = new Vector();
        this.debugText = new char[3][];
        // Screen size is set by now, but contacts is not allocated until the 5-argument body,
        // and overlayVisible is not set until the 3-argument body. Both of those run after this one.
        initKeyStates();
        addCheatCode("#7377");
        addCheatCode("#3767");
        addCheatCode("#2006");
        // running becomes true here, before the rest of the chain finishes.
        this.running = true;
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
        pauseLock = new byte[0];
        pauseStart = -1;
        pauseState = 0;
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
    public static char[][] wrapText(ResourceLoader font2, char[] text, int width, char[][] args) {
        return ResourceLoader.wrap(font2, ResourceLoader.format(text, args), width);
    }

    public final void addCheatCode(String code) {
        cheatCodes.addElement(code);
        // maxCheatLength only grows here; it tracks the longest message added so far.
        maxCheatLength = Math.max(code.length(), maxCheatLength);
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
        contacts = new Level[40];
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3) {
        this(false, false, false, false, false, false);
        overlayVisible = true;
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
        soundLock = null;
    }

    public final void drawRegion(Graphics graphics, ResourceLoader source, int srcX, int srcY, int width, int height, int x, int y) {
        source.draw(graphics, srcX, srcY, width, height, x, y);
    }

    public Game(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
            boolean flag8) {
        this(false, false, false, false, false, false, false, false, false);
    }

    private final void drawOverlay(Graphics graphics, ResourceLoader source) {
        graphics.setColor(16777215);
        // The footer sits flush with the bottom. With 3 lines at a height of 12 on a 320-high
        // screen, it starts at 284.
        int top = this.screenHeight - this.lineHeight * source.getPages()[0].length;
        int first = firstVisibleIndex();
        int last = first + visibleCount();
        // The lines are drawn centred on the horizontal middle of the screen.
        drawLines(graphics, source.getPages()[0], first, last, this.textFont, this.screenWidth >> 1, top, 3, 17);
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

    public final void setLanguage(int language) {
        ResourceLoader.language = language;
    }

    public final boolean hasPlayerName() {
        return playerName != null && playerName.length > 0;
    }

    public final void restartLevel() {
        finishRound();
        reloadState();
    }

    public final boolean isInPlay() {
        return gameState == 2;
    }

    public final void setFlag(int bit) {
        keyState |= 1 << bit;
    }

    /**
     * A cleared field wins the level through state 3; a lost level goes to state 7.
     */
    public final void endLevel(boolean won) {
        setGameState(won ? 3 : 7);
    }

    public final void initGame() {
        Level.initTimers(13);
    }

    /**
     * A power-up was used: the level no longer counts for the award that needs none, and the
     * chime plays.
     */
    public final void useItem(int item) {
        setEnabled(0, true);
        playTrack(2, 0);
    }

    public final boolean hasStageReward() {
        return levelFlow.level.hasExtent();
    }

    public final boolean isValidPlayer(int i) {
        return players != null && i >= 0 && i < players.length && players[i] != null;
    }

    public final boolean isKeyHeld(int k) {
        return anyHeldKey(new int[]{k});
    }

    /**
     * The sound question counts down once a second.
     */
    public final int countdownInterval() {
        return 1000;
    }

    /**
     * Frees the text group that the last ResourceLoader.selectPage chose.
     */
    private void freeTextPage() {
        ResourceLoader.freePage();
    }

    public final void releasePlayers() {
        for (int i = 0; players != null && i < players.length; i++) {
            if (players[i] != null) {
                setPlayerMode(players[i], 16 | 4 | 8);
                players[i] = null;
            }
        }
    }

    /** The paddle moves by keys only. */
    public final void setAutoPlay(boolean on) {
    }

    public final void refreshLayers() {
        camera.refresh();
    }

    /**
     * The end-of-level sweep runs over every row, and an arcade level puts its poles on the pole
     * cells of the field.
     */
    public final void initBoard() {
        startRow = 0;
        rowStep = 1;
        if (levelFlow.level.isArcade()) {
            poles.loadUnits(field.states);
            poles.init(levelFlow.level.limit);
        }
    }
}
