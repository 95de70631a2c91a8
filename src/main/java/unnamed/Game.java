package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable {
    private volatile int sequence;
    public volatile boolean running;
    public static final int[] selectKeySet;
    public static final int[] backKeySet;
    public static final int[] fireKeySet;
    public static final int[] prevKeySet;
    public static final int[] nextKeySet;
    public static int[] dirDx;
    public static int[] dirDy;
    public static int globalMode;
    public static boolean showContinuePrompt = false;
    private boolean paused;
    private long lastTickTime;
    private int frameCounter;
    private Object inputLock;
    // Option table, 7 entries per option: value, step, max, (unused), limit, horizontal flag, stepped flag
    private short[] optionValues;
    private Player[] players;
    private Sprite stageSprite;
    private Thread gameThread;
    private byte[] renderLock;
    private boolean soundReady;
    private long screenTime;
    private Menu mainMenu;
    private int menuCursor;
    private int[] scoreTable;
    private Sprite stageBanner;
    private byte[] saveBuffer;
    private int areaWidth;
    private int[] tileRow;
    private int[][] tileMap;
    private boolean mapDirty;
    private int[] spawnPoints;
    private int[][] spawnTable;
    private int[] animFrames;
    private Sprite cursorSprite;
    private Menu optionsMenu;
    private boolean loading;
    private Sprite[] menuIcons;
    private char[][] helpText;
    private boolean helpVisible;
    private long blinkTime;
    private byte[] settingsData;
    private boolean[] unlockedLevels;
    private Sprite backgroundSprite;
    private int stageIndex;
    private char[][] creditsText;
    private int creditsOffset;
    private Vector pendingEvents;
    private boolean eventsLocked;
    private int[] eventData;
    private int stageFrame;
    private boolean composing;
    private Object soundLock;
    private boolean soundPlaying;
    private StringBuffer textBuilder;
    private int textWidth;
    private int textHeight;
    private boolean lowerCase;
    private Vector soundQueue;
    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private int centerY;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private char[][] menuLines;
    private int menuTop;
    private int[][] levelScores;
    private char[][][] pageTexts;
    private int pageIndex;
    private int[] soundIds;
    private int countdown;
    private int[] soundPriorities;
    private int pendingRequest;
    private int scrollOffset;
    private int stateFlags;
    private int volume;
    private boolean vibrationEnabled;
    private int scrollMax;
    private boolean[][] cellVisited;
    private int cursorX;
    private boolean[] keyHeld;
    private boolean keysLocked;
    private int cursorY;
    private int[] keyQueue;
    private int keyQueueSize;
    private int fadeLevel;
    private int optionFlags;
    private int animTimer;
    private int animFrame;
    private int shakeTimer;
    private int shakeOffset;
    private int flashTimer;
    private int lineHeight;
    private int lineSpacing;
    private int multiTapTimer;
    private int cursorBlinkTimer;
    private int letterIndex;
    private int selectedOption;
    private int optionCount;
    private int loadProgress;
    private boolean loadFailed;
    private int loadStep;
    private int[] levelOrder;
    private int levelCount;
    private int bonusScore;
    private int timeBonus;
    private int totalScore;
    private boolean stageShown;
    private int[] recordTimes;
    private Game mainCanvas;
    private int pressedKey;
    private String[] languageNames;
    private String[] languageFiles;
    private Menu pauseMenu;
    private int lastLetterKey;
    private Menu languageMenu;
    private Menu soundMenu;
    private Menu helpMenu;
    private Menu aboutMenu;
    private Menu exitMenu;
    private int menuResult;
    public Menu levelMenu;
    public char[] titleText;
    public Sprite titleSprite;
    public int layoutTop;
    public int layoutBottom;
    public int layoutLeft;
    public int layoutRight;
    public int headerHeight;
    public int footerHeight;
    public int marginX;
    public int marginY;
    public int iconWidth;
    public int iconHeight;
    public int arrowWidth;
    public int arrowHeight;
    public int fontHeight;
    public int fontAscent;
    public int menuItemHeight;
    public int menuWidth;
    public int softKeyY;
    public int softKeyHeight;
    public int titleY;
    public int textColor;
    public int highlightColor;
    public int backgroundColor;
    public int borderColor;
    public int shadowColor;
    public char[] okLabel;
    public char[] backLabel;
    public char[] selectLabel;
    public char[] cancelLabel;
    public char[] yesLabel;
    public char[] noLabel;
    public char[] menuLabel;
    public char[] pauseLabel;
    public char[] continueLabel;
    public char[] exitLabel;
    public char[] playerName;
    public char[][] optionLabels;
    public char[] loadingText;
    public char[][] helpPages;
    public char[][] aboutLines;
    public Sprite arrowSprite;
    public Sprite fontSprite;
    public Sprite smallFontSprite;
    public Sprite logoSprite;
    public Sprite frameSprite;
    public Sprite iconSprite;
    public World gameWorld;
    public Actor[] actors;
    public Hud hud;
    public char[][] levelNames;
    public int startLevel;
    public int level;
    public boolean replayingLevel;
    public int score;
    public int lives;
    public int highScore;
    public int levelTime;
    public int moveCount;
    public int bonusCount;
    public boolean gameOver;
    public boolean levelComplete;
    public Sprite effectSprite;
    public int[] scores;
    public int[] scoreLevels;
    public boolean highScoreReached;
    public char[] messageText;
    public boolean skipOnline;
    public OnlineService onlineService;
    public GameListener listener;
    public int menuX;
    public int menuY;
    public int menuHeight;
    public int[] levelStars;
    public char[][] messageLines;
    public int messageX;
    public int messageY;
    public int messageWidth;
    public boolean continuing;
    public Menu confirmMenu;
    public boolean blinkOn;
    public char[][] scoreLines;
    public int scoreTableIndex;
    public int waitingScreen;
    public int waitTimer;
    public Sprite loadingSprite;
    public Transition transition;
    public Menu onlineMenu;
    public Sprite busySprite;
    public Sprite checkSprite;
    public AudioPlayer audio;
    public LevelData levelData;
    public Sprite stageMap;
    public TextRenderer textRenderer;
    public char[] leftSoftKeyCommand;
    public char[] rightSoftKeyCommand;
    public Menu textInputMenu;
    public int frameRate;
    public long lastFrameTime;
    public int fpsCount;
    public int fpsValue;
    public char[] statusText;
    public int messageDuration;
    public Sprite softKeySprite;
    public String[] serverMessages;
    public int pointerX;
    public int pointerY;
    public int pointerState;
    public int dragDistance;
    public int scrollX;
    public int scrollY;
    public int scrollSpeed;
    public Menu activeMenu;
    public int activeScreen;
    public int maxCodeLength;
    public int maxNameLength;
    public char[][] keyLetters;
    public char[] digitKeys;
    public char[] nameInput;
    public char[] codeInput;
    public boolean cursorVisible;

    static {
        // The first code in each set is the event number tested by wasKeyPressed: 14 select, 15
        // previous, 16 next, 17 back.
        selectKeySet = new int[]{14, 5};
        backKeySet = new int[]{17, 4};
        fireKeySet = new int[]{18, 6};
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
        if ((stateFlags & 1 << bit) == 0) {
            return false;
        }
        return true;
    }

    private boolean hasOptionFlag(int bit) {
        if ((optionFlags & 1 << bit) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Advances the screen and blink clocks by the elapsed milliseconds, applies held or pressed
     * keys to the active menu, then handles the screen timeout and the blink-driven screens.
     */
    public final void update(int elapsed) {
        long previousTime = this.screenTime;
        this.screenTime += (long) elapsed;
        blinkTime += (long) elapsed;
        // Keys are read only if screenTime was already positive before this tick, so the first
        // update after screenTime is 0 handles no input.
        if (previousTime > 0L) {
            int menuType = activeMenu.getType();
            if (menuType != 1) {
                boolean changed = false;
                if (selectedOption != -1) {
                    // Each option takes 7 shorts, so option 2 starts at index 14.
                    int base = selectedOption * 7;
                    boolean horizontal = optionValues[base + 5] == 1;
                    short value = optionValues[base + 0];
                    int max = optionValues[base + 2];
                    short limit = optionValues[base + 4];
                    short step = optionValues[base + 1];
                    boolean stepped = optionValues[base + 6] == 1;
                    // Horizontal options raise with fireKeySet and lower with backKeySet; other
                    // options use nextKeySet and prevKeySet.
                    int[] increaseKeys = horizontal ? fireKeySet : nextKeySet;
                    short newValue;
                    // Raise is tested first, so holding raise and lower together raises the value.
                    if (!isAnyKeyDown(increaseKeys)) {
                        int[] decreaseKeys = !horizontal ? prevKeySet : backKeySet;
                        if (isAnyKeyDown(decreaseKeys)) {
                            // Lowering stops at 0 and never goes negative.
                            newValue = (short) Math.max(value - 1, 0);
                        } else if (!stepped) {
                            newValue = value;
                        } else if (!isAnyKeyDown(selectKeySet) || value >= limit - step) {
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
                    optionValues[base + 0] = newValue;
                    changed = value != newValue;
                }
                // onValueChanged runs only when the stored value really moved, not on every held
                // key.
                if (changed) {
                    onValueChanged(activeMenu, this.activeScreen);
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
                    commitInput();
                } else if (wasKeyPressed(17)) {
                    deleteNameChar();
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
                            } else if (nameInput.length < maxNameLength) {
                                lastLetterKey = key;
                                letterIndex = 0;
                                composing = true;
                                char letter = keyLetters[key][0];
                                // The name array is rebuilt one char longer for each added letter,
                                // so nameInput.length is always the name length.
                                char[] text = new char[nameInput.length + 1];
                                System.arraycopy(nameInput, 0, text, 0, nameInput.length);
                                int pos = nameInput.length;
                                if (!lowerCase) {
                                    letter = Character.toUpperCase(letter);
                                }
                                text[pos] = letter;
                                nameInput = text;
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
                if (keyEvents && wasKeyPressed(16) || !keyEvents && isAnyKeyDown(nextKeySet)) {
                    activeMenu.selectNext();
                } else if (keyEvents && wasKeyPressed(15) || !keyEvents && isAnyKeyDown(prevKeySet)) {
                    activeMenu.selectPrevious();
                }
            } else {
                if (!composing && (cursorBlinkTimer -= elapsed) < 0) {
                    cursorBlinkTimer = 500;
                    cursorVisible = !cursorVisible;
                    refresh();
                }
                if (wasKeyPressed(15) || wasKeyPressed(16)) {
                    commitInput();
                } else if (wasKeyPressed(17)) {
                    deleteCodeChar();
                } else if (codeInput.length < maxCodeLength) {
                    for (int key = 0; key < digitKeys.length; key++) {
                        if (wasKeyPressed(key)) {
                            char digit = digitKeys[key];
                            char[] text = new char[codeInput.length + 1];
                            System.arraycopy(codeInput, 0, text, 0, codeInput.length);
                            text[codeInput.length] = digit;
                            codeInput = text;
                            refresh();
                        }
                    }
                }
            }
            // Select is tested before the soft keys, so it wins when both arrive in one tick.
            if (keyEvents && wasKeyPressed(14) || !keyEvents && isAnyKeyDown(selectKeySet)) {
                selectCurrentItem();
            } else if (wasKeyPressed(21)) {
                char[] command = this.leftSoftKeyCommand;
                // handleCommand results: -3 does nothing, -2 acts as select, -1 passes the command
                // text on, and any other value is a screen to show.
                int result = activeMenu.handleCommand(command);
                if (result != -3) {
                    if (result == -2) {
                        selectCurrentItem();
                    } else if (result == -1) {
                        onTextEntered(activeMenu, this.activeScreen, command);
                    } else {
                        showScreen(result);
                    }
                }
            } else if (wasKeyPressed(22)) {
                char[] command = this.rightSoftKeyCommand;
                int result = activeMenu.handleCommand(command);
                if (result != -3) {
                    if (result == -2) {
                        selectCurrentItem();
                    } else if (result == -1) {
                        onTextEntered(activeMenu, this.activeScreen, command);
                    } else {
                        showScreen(result);
                    }
                }
            }
        }
        // A timeout of -1 means none. Otherwise the screen moves on once screenTime passes it, but
        // only in states 6, 8 and 17.
        int timeout = activeMenu.getTimeout();
        if (timeout != -1 && this.screenTime > timeout) {
            int screen = this.activeScreen;
            int state = getState();
            if (state == 6 || state == 8 || state == 17) {
                proceedFrom(screen);
            }
        }
        int interval = activeMenu.getBlinkInterval();
        if (interval != -1 && blinkTime > interval) {
            // The interval is subtracted rather than blinkTime being reset, so the rhythm does not
            // drift. With interval 400 and blinkTime 430, 30 carries over.
            blinkTime -= (long) interval;
            int screen = this.activeScreen;
            int state = getState();
            if (state == 6 || state == 8 || state == 17) {
                // Screens 3 and 5 only toggle blinkOn and then end the update.
                if (screen == 3 || screen == 5) {
                    blinkOn = !blinkOn;
                    return;
                }
                if (screen == 1) {
                    // Screen 1 counts down once per blink interval and redraws while countdown is
                    // still 0 or more. At -1 it saves the settings and moves on.
                    countdown--;
                    if (countdown >= 0) {
                        activeMenu.setLines(buildCountdownLines());
                        return;
                    }
                    // If the save fails, screen 26 is shown. Otherwise: online with a known player
                    // name goes to 37, online without one waits on 37 for a login, and offline
                    // goes to 3.
                    if (saveSettings(-1)) {
                        if (isOnlineEnabled()) {
                            if (getPlayerName(false).length != 0) {
                                showScreen(37);
                                return;
                            }
                            showWaiting(37);
                            this.onlineService.requestLogin(this.listener);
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
    public final void onCommand(Menu menu, int command) {
        int state = getState();
        if (state != 6 && state != 7 && state != 8 && state != 17) {
            if (state == 11 || state == 12) {
                handleOnlineCommand(command);
                return;
            }
            if (state == 9) {
                int selected = menu.getSelectedIndex();
                switch (command) {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        // After the menu position is stored, these commands fall out of the switch
                        // and show the screen with the same number.
                        storeMenuPosition();
                        break;
                    case 53:
                        if (selected == 0) {
                            resumeGame();
                            return;
                        }
                        if (selected == 2) {
                            // The sound toggle saves at once and plays a sound only when sound is
                            // now on. Command 53 is then shown again to redraw the menu.
                            setSoundEnabled(!isSettingOn(1));
                            saveSettings(-1);
                            if (isSettingOn(1)) {
                                playSound(2, 0);
                            }
                            command = 53;
                            break;
                        }
                        // On the pause menu, choices other than 0 and 2 do nothing.
                        return;
                    case 54:
                        releaseScreen(false);
                        stopSounds();
                        restartLevel();
                        changeState(13);
                        return;
                    case 55:
                        stopGame();
                        resetLevel();
                        releaseScreen(false);
                        stopSounds();
                        if (!replayingLevel) {
                            // When not replaying, the stage index is reset to the last stage of
                            // the current level, and stageFrame is set from it.
                            stageIndex = mainCanvas.stageMap.getStageCount(this.level) - 1;
                            stageFrame = stageSprite.offset - 1 + stageIndex;
                            stageShown = false;
                            // The banner animation is set only for a stage index above 0.
                            if (stageIndex > 0) {
                                stageBanner.setAnimation(new StringBuffer().append("stage").append(stageIndex).toString());
                                stageBanner.setOffset(stageBanner.offset + stageBanner.getLength());
                            }
                        }
                        changeState(2);
                        return;
                    default:
                        return;
                }
                showScreen(command);
            } else if (state == 16) {
                releaseScreen(true);
                return;
            }
        } else {
            int selected = menu.getSelectedIndex();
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
                        setSoundEnabled(selected == 0);
                        // Progress is saved first. If that fails, the settings are not saved and
                        // screen 26 is shown.
                        if (saveProgress(-1) && saveSettings(-1)) {
                            if (!isOnlineEnabled()) {
                                showScreen(3);
                                return;
                            }
                            if (getPlayerName(false) != null && getPlayerName(false).length != 0) {
                                showScreen(37);
                                return;
                            }
                            showWaiting(37);
                            this.onlineService.requestLogin(listener);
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
                        if (isOnlineEnabled() && !skipOnline) {
                            playerName = getPlayerName(false);
                            changeState(7);
                            return;
                        }
                        if (hasSavedGame()) {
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
                        setSoundEnabled(!isSettingOn(1));
                        saveSettings(-1);
                        if (isSettingOn(1)) {
                            playSound(0, 0);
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
                        resetProgress();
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
                    storeMenuPosition();
                    showScreen(command);
                    return;
                case 14:
                    // A pending request is dropped by setting it to -1, and the player returns to
                    // screen 6 instead of opening screen 14.
                    if (hasPendingRequest()) {
                        pendingRequest = -1;
                        showScreen(6);
                        return;
                    }
                    storeMenuPosition();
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
                        if (getPlayerName(false).length != 0) {
                            showScreen(37);
                            return;
                        }
                        showWaiting(37);
                        this.onlineService.requestLogin(listener);
                        return;
                    }
                    showScreen(3);
                    return;
                case 29:
                    {
                        int chosenLevel = menu.getSelectedValue();
                        int level = this.level;
                        // Only levels up to the current one can be started. A lower level marks
                        // the run as a replay.
                        if (chosenLevel <= level) {
                            continuing = false;
                            replayingLevel = chosenLevel < level;
                            startLevel = chosenLevel;
                            changeState(13);
                            return;
                        }
                        break;
                    }
                case 30:
                    // Offline, a saved game leads to screen 6 and no saved game leads to state 5.
                    // Online always goes to screen 6.
                    if (!isOnlineEnabled()) {
                        if (hasSavedGame()) {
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
                                skipOnline = false;
                                break;
                            case 38:
                                // Any choice but the first skips online and shows screen 3. The
                                // first choice goes on to screen 39.
                                if (selected != 0) {
                                    showScreen(3);
                                    skipOnline = true;
                                    return;
                                }
                                command = 39;
                                break;
                            case 58:
                            case 59:
                                // With a request pending, these commands enter state 11 instead of
                                // opening their screen.
                                if (hasPendingRequest()) {
                                    changeState(11);
                                    return;
                                }
                                // falls through
                            case 41:
                            case 42:
                            case 43:
                            case 48:
                                storeMenuPosition();
                                break;
                            case 44:
                                prepareRequest();
                                // scoreTableIndex remembers the chosen row. The request asks for
                                // 10 - selected, so row 0 asks for 10 and row 3 for 7.
                                scoreTableIndex = selected;
                                this.onlineService.requestScores(10 - selected, null, listener);
                                showWaiting(44);
                                return;
                            case 49:
                                if (selected == 1) {
                                    command = 44;
                                    break;
                                }
                                if (selected == 0) {
                                    prepareRequest();
                                    OnlineService service = this.onlineService;
                                    String mode;
                                    // Levels above 20 ask for the "ADVANCED" leaderboard.
                                    if (this.level > 20) {
                                        mode = "ADVANCED";
                                    } else {
                                        mode = "";
                                    }
                                    service.requestLeaderboard(mode, 0, listener);
                                    showWaiting(48);
                                    return;
                                }
                                if (selected == 3) {
                                    prepareRequest();
                                    this.onlineService.requestProfile(listener);
                                    showWaiting(51);
                                    return;
                                }
                                if (selected == 2) {
                                    StringBuffer buffer = new StringBuffer();
                                    // The link is the two application properties joined with
                                    // nothing between them.
                                    buffer.append(((MIDlet) App.getInstance()).getAppProperty("PCS-Game-Lobby-URI"));
                                    buffer.append(((MIDlet) App.getInstance()).getAppProperty("PCS-Game-Main"));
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
}
