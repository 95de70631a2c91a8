package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

// Game canvas: sound-player control, record save/load, high score table,
// text builders and the input/event queue.
public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable {

    public static int globalMode;
    public static boolean showContinuePrompt = false;
    private boolean suspended;
    private long startTime;
    private short[] cellSizes;
    private Player[] players;
    private Widget clock;
    private boolean soundEnabled;
    private long lastTime;
    private ResourceLoader board;
    private int[] playerIds;
    private Widget dialogBox;
    private byte[] keyStates;
    private int flags;
    private int[] slotValues;
    private boolean dirty;
    private int[][] grid;
    private int[] counters;
    private Widget panel;
    private Widget[] panels;
    private char[][] lines;
    private boolean active;
    private boolean[] flags2;
    private int stageIndex;
    private Vector pendingEvents;
    private boolean demoMode;
    private int[] playerVolumes;
    private int eventDelay;
    private boolean editing;
    private boolean dataLoaded;
    private StringBuffer textBuilder;
    private int state;
    private boolean capsLock;
    private Vector optionLabels;
    private int mode;
    private int step;
    private int index;
    private int count;
    private int limit;
    private int total;
    private int phase;
    private int[] entryActive;
    private int counterValue;
    private int[] slots;
    private int savedState;
    private boolean[][] flagGrid;
    private int offset;
    private boolean visible;
    private int delay;
    private int dirtyMask;
    private int musicVolume;
    private int selection;
    private int hasPending;
    private int hintTimer;
    private int cueIndex;
    private int activeSlot;
    private int lastKey;
    private int scrollPos;
    private int[] eventQueue;
    private int eventHead;
    private int animFrame;
    private int idleCount;
    private Game parent;
    private int focusIndex;
    private ResourceLoader overlay;
    public int screen;
    public int selectedIndex;
    public char[] nameBuffer;
    public char[][] messages;
    public Action activeItem;
    public Board currentBoard;
    public int currentLevel;
    public int cursorIndex2;
    public boolean awardsHidden;
    public int missCount;
    public int menuIndex;
    public int scoreBase;
    public boolean finished;
    public boolean inputEnabled;
    public Widget menuView;
    public char[] inputText;
    public boolean exiting;
    public Handler handler;
    public GameListener listener;
    public int boundsX;
    public int boundsY;
    public int[] doorPositions;
    public char[][] levelNames;
    public int lastRank;
    public int trapCount;
    public int lastRowIndex;
    public ResourceLoader exitMenu;
    public int pageIndex;
    public Interpolator worldView;
    public Widget game;
    public Animator animator;
    public int helpPage;
    public char[] confirmChars;
    public int chainCount;
    public String[] credits;
    public int pointerX;
    public int pointerY;
    public int worldOffset;
    public int animDelay;
    public int lineCount;
    public int totalTime;
    public int maxLabelCount;
    public char[] inputBuffer;
    public char[] entryBuffer;

    // Commands: 1/2 get/set volume, 5/6 get/set media time, 7/8 get/set loop count,
    // 101 is started, 1001-1003 MIDI channel volume.
    public final long controlPlayer(int mode, int colorSelect, long n) {
        // Every failure, unknown command or swallowed exception returns -1.
        if (!isValidPlayer(colorSelect)) {
            return -1;
        }
        try {
            switch (mode) {
                case 1:
                    return ((VolumeControl) ((Controllable) players[colorSelect])
                            .getControl("VolumeControl")).getLevel();
                case 2:
                    ((VolumeControl) ((Controllable) players[colorSelect])
                            .getControl("VolumeControl")).setLevel((int) n);
                    break;
                case 5:
                    return players[colorSelect].getMediaTime();
                case 6:
                    return players[colorSelect].setMediaTime(n);
                case 7:
                    return playerVolumes[colorSelect];
                case 8:
                    // A loop count of 0 is not accepted by Player.setLoopCount, so it is raised to
                    // 1. playerVolumes keeps the count that was set.
                    if (n == 0) {
                        n = 1;
                    }
                    players[colorSelect].setLoopCount((int) n);
                    playerVolumes[colorSelect] = (int) n;
                    return 1;
                case 101: {
                    Player pd = getPlayer(colorSelect);
                    // 400 == Player.STARTED
                    if (pd != null && pd.getState() != 400)
                        pd = null;
                    if (pd == null)
                        return 0;
                    return 1;
                }
                case 1001: {
                    Controllable cPlayer = getPlayer(colorSelect);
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
                    Controllable cPlayer = getPlayer(colorSelect);
                    if (cPlayer != null) {
                        MIDIControl midiControl = (MIDIControl) cPlayer
                                .getControl("javax.microedition.media.control.MIDIControl");
                        if (midiControl != null) {
                            int channel = (int) (n & 0xFF00) >> 8;
                            // Only the channel byte of n is used here.
                            return (long) midiControl.getChannelVolume(channel);
                        }
                    }
                }
                    break;
                case 1003: {
                    Controllable cPlayer = getPlayer(colorSelect);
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
            // Saving is blocked until loadProgress has run and set soundEnabled, so defaults
            // cannot overwrite a stored record before it is read.
            if (!soundEnabled) {
                return res;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            try {
                // The field order here must match the reads in loadProgress exactly, since the
                // record carries no tags.
                dataOut.writeUTF(new String(nameBuffer));
                dataOut.writeInt((doorPositions != null) ? doorPositions.length : 0);
                for (int i = 0; i < ((doorPositions != null) ? doorPositions.length : 0); i++) {
                    // levelNames must be at least as long as doorPositions.
                    dataOut.writeUTF(new String(levelNames[i]));
                    dataOut.writeInt(doorPositions[i]);
                }
                dataOut.writeInt(trapCount);
                // Stored as one byte and read back signed, so -1 survives; values outside
                // -128..127 would not.
                dataOut.writeByte(lastRowIndex);
                dataOut.writeUTF(new String(getNameChars(false)));
                dataOut.writeInt(pointerX);
                dataOut.writeInt(pointerY);
                dataOut.writeInt(getLevelCount(true));
                dataOut.writeInt(missCount);
                dataOut.writeInt(cursorIndex2);
                for (int j = 0; j < animator.states.length; j++)
                    dataOut.writeInt(animator.getValue(j));
                for (int j = 0; j < animator.flags.length; j++)
                    dataOut.writeBoolean(animator.isSet(j));
                dataOut.writeBoolean(inputEnabled);
                dataOut.writeBoolean(finished);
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

    public final boolean isLimitedMode() {
        return this.animDelay > 0 && !isDemo();
    }

    public final boolean isDemo() {
        return this.demoMode && !Interpolator.isSet("bce_isUpgraded");
    }

    private boolean isStartState() {
        return !this.awardsHidden && game.cursor == 0;
    }

    public final boolean canUseItem() {
        return game.level.hasExtent()
                && !animator.isSet(game.level.extent)
                && !animator.isSet(0);
    }

    public final boolean canTypeName() {
        return !this.editing && inputBuffer.length < maxLabelCount;
    }

    private boolean hasDirtyMask() {
        return this.dirtyMask != 0;
    }

    private boolean hasSelection() {
        return this.flags != 0;
    }

    public static boolean hasMultipleChannels() {
        return ResourceLoader.getCount() > 1;
    }

    public final boolean canMoveUp() {
        // cellSizes holds 7 shorts per slot. Moving up is refused while entry 0 is below entry 4
        // minus entry 1. Example: 2, 3 and 10 give 2 < 7, so false. With no active slot (-1) both
        // moves are allowed.
        if (this.activeSlot != -1 && this.cellSizes[(this.activeSlot * 7) + 0] < this.cellSizes[(this.activeSlot * 7) + 4]
                - this.cellSizes[(this.activeSlot * 7) + 1]) {
            return false;
        }
        return true;
    }

    public final boolean canMoveDown() {
        // Moving down is allowed only when entry 0 of the active slot is 0.
        return !(this.activeSlot != -1 && this.cellSizes[(this.activeSlot * 7) + 0] != 0);
    }

    public final void handleCommand(int command) {
        switch (command) {
            case 22:
            case 4:
                break;
            case 3:
                exitMenu = null;
                changeScreen(5);
                return;
            case 5:
                overlay = null;
                // Demo mode goes to state 13 instead of starting player 0 and screen 6.
                if (isDemo()) {
                    replaceState(13);
                    return;
                }
                startPlayer(0, 0);
                changeScreen(6);
                return;
            default:
                // Commands other than 3, 4, 5 and 22 reach enterState only in limited mode.
                if (isLimitedMode())
                    enterState(command);
                return;
        }

    }

    public final void keyPressed(int key) {
        // While the continue prompt shows, keys are ignored completely.
        if (!showContinuePrompt) {
            // Every code starts with '#', and the buffer is cleared before the new '#' is added.
            if (key == 35) { // '#' starts a key code
                this.textBuilder = new StringBuffer();
            }
            if (this.textBuilder != null) {
                // Digits are taken only while the buffer is shorter than hintTimer; '*' and '#'
                // are always taken. Any other key drops the code.
                if ((this.textBuilder.length() < this.hintTimer && key >= 48 && key <= 57)
                        || key == 42 || key == 35) {
                    this.textBuilder.append((char) key);
                    int index = this.optionLabels.indexOf(this.textBuilder.toString());
                    // A full match with an entry of optionLabels stores that entry's index in
                    // lastKey and ends the code.
                    if (index != -1) {
                        this.textBuilder = null;
                        this.lastKey = index;
                    }
                } else {
                    this.textBuilder = null;
                }
            }
            System.currentTimeMillis();
            // The key is handled normally whether or not it was part of a code.
            handleKey(key, 1);
        }

    }

    // Circular event queue, grown by 10 entries when full.
    private void enqueueEvent(int evt) {
        // An empty queue always starts over with a fresh 10-slot array, so the old storage is
        // dropped whenever the count reaches zero.
        if (this.animFrame == 0) {
            this.eventQueue = new int[10];
            this.eventHead = 0;
            this.idleCount = 0;
        }
        int i2 = this.eventQueue.length;
        // animFrame counts queued events and eventHead is the index of the oldest. When the array
        // is full, it is unrolled into a larger one: head to end first, then 0 to head. Example:
        // length 10, head 7 copies 3 entries then 7, keeping order and resetting head to 0.
        if (this.animFrame == i2) {
            int[] is3 = new int[i2 + 10];
            int i3 = i2 - this.eventHead;
            System.arraycopy(this.eventQueue, this.eventHead, is3, 0, i3);
            System.arraycopy(this.eventQueue, 0, is3, i3, this.eventHead);
            this.eventQueue = is3;
            this.eventHead = 0;
            i2 += 10;
        }
        // Writes to the slot after the newest entry, wrapping at the array length. Example: head
        // 8, count 4, length 10 gives slot 2.
        int i5 = (this.eventHead + this.animFrame) % i2;
        this.eventQueue[i5] = evt;
        animFrame++;
        // idleCount grows with every event added since the queue was last empty.
        idleCount++;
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
                dataOut.writeBoolean(hasFlag(1));
                dataOut.writeInt(ResourceLoader.getVolumeLevel());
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

    public final char[] formatScoreLine(int n, char name[], int value) {
        StringBuffer sbRes = new StringBuffer();
        sbRes.append(n);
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

    private char[] formatLabelValue(char name[], int value) {
        StringBuffer sbRes = new StringBuffer();
        sbRes.append(name);
        sbRes.append(" ");
        sbRes.append(formatNumber(value, ResourceLoader.getText(123), "", ResourceLoader.digitChars, ResourceLoader.suffixChars, ',', '.'));
        return sbRes.toString().toCharArray();
    }

    public final boolean deleteLastChar() {
        if (this.inputBuffer.length != 0) {
            char[] buffer = new char[this.inputBuffer.length - 1];
            System.arraycopy(this.inputBuffer, 0, buffer, 0, this.inputBuffer.length - 1);
            this.inputBuffer = buffer;
            markTextChanged();
            // Resets the cue, clears the focus (-1) and leaves editing mode, so canTypeName can
            // pass again.
            this.cueIndex = 0;
            this.focusIndex = -1;
            this.editing = false;
            return true;
        }
        return false;
    }

    private boolean isIdle() {
        boolean ret = true;
        for (int i2 = 0; i2 < 40; i2++) {
            // A negative entryActive value marks a free entry; any of the 40 in use means not
            // idle.
            if (this.entryActive[i2] >= 0) {
                ret = false;
                break;
            }
        }
        if (!ret || !this.animator.isReady() || this.activeItem.isFinished()) {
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

    public final void markAllSeen() {
        for (int i = 0; i < 23; i++) {
            // Bit 2 is added only to nonzero entries; zero entries stay zero.
            if (keyStates[i] != 0) {
                keyStates[i] = (byte) (keyStates[i] | 2);
            }
        }

    }

    private final void applySoundState(boolean reMuteAll) {
        if (!reMuteAll) {
            // Restart the players that were marked for it
            if (this.players != null) {
                for (int j = 0; j < this.players.length; j++) {
                    // Only players marked in flags2 restart, each with its stored id, and the mark
                    // is cleared.
                    if (this.flags2[j]) {
                        startPlayer(j, this.playerIds[j]);
                        this.flags2[j] = false;
                    }
                }
            }
        } else {
            if (this.players != null) {
                for (int i = 0; i < this.players.length; i++) {
                    setTrackMuted(i, false);
                }
            }
        }
    }

    public final void resetSounds() {
        if (this.players != null) {
            for (int i = 0; i < this.players.length; i++) {
                this.flags2[i] = false;
                setTrackMuted(i, true);
            }
        }
    }

    public final void setVibration(boolean enable) {
        if (enable) {
            helpPage = helpPage | 1;
        } else {
            // 1 ^ -1 equals ~1, so only bit 0 is cleared.
            helpPage = helpPage & (1 ^ -1);
        }

        if ((1 & 1) > 0) {
            resetSounds();
        }
        if ((1 & 2) > 0) {
            (Display.getDisplay(AppHolder.getContext())).vibrate(0);
        }
    }

    public final char[] getNameChars(boolean bDispl) {
        if (this.inputText == null) {
            this.inputText = new char[0];
        }
        char[] scoreName = this.inputText;
        // Shorten to 12 characters ending in "..."
        if (bDispl && scoreName.length > 12) {
            scoreName = new char[12];
            System.arraycopy(this.inputText, 0, scoreName, 0, 12);
            System.arraycopy("...".toCharArray(), 0, scoreName, 9, 3);
        }
        return scoreName;
    }

    private final char[][] buildCounterText() {
        char aDispl[][] = new char[1][];
        aDispl[0] = Integer.toString(this.counterValue).toCharArray();
        int i = (hasFlag(1) ? 65678 : 65677);
        return wrapLines(ResourceLoader.getText(i), aDispl);
    }

    public final ResourceLoader takeBuiltLayout() {
        // The built layout is handed over once: the field is cleared, so a second call returns
        // null.
        ResourceLoader re = this.board;
        this.board = null;
        if (this.pendingEvents != null) {
            // Entries come in pairs: text lines, then {value, extra}
            re.setRowCount(this.pendingEvents.size() / 2);
            for (int i = 0; i < this.pendingEvents.size(); i += 2) {
                int[] flags = (int[]) this.pendingEvents.elementAt(i + 1);
                re.setRow(i / 2, (char[][]) this.pendingEvents.elementAt(i + 0),
                        flags[0]);
                re.setRowValue(i / 2, flags[1]);
            }
            this.pendingEvents = null;
        }
        return re;
    }

    private void appendChar(char ch) {
        // Overwrites the last slot, so the buffer must already be one longer. Without capsLock the
        // character is uppercased.
        this.inputBuffer[this.inputBuffer.length - 1] = capsLock ? ch : Character.toUpperCase(ch);
        markTextChanged();
    }

    public final void setStatusText(int level, String text, int spell) {
        this.chainCount = spell;
        if (text == null) {
            text = "";
        }
        this.confirmChars = text.toCharArray();
        changeScreen(41);
    }

    public final void showChoices(int layer, String[] texts) {
        // An empty choice list goes to screen 50 and leaves credits unchanged.
        if (texts.length == 0) {
            changeScreen(50);
        } else {
            this.credits = texts;
            changeScreen(51);
        }
    }

    public final void setPendingMode(int screen, boolean setOldState) {
        // true stores the mode in musicVolume and copies the game cursor into missCount; false
        // only sets hasPending.
        if (setOldState) {
            this.musicVolume = screen;
            if (this.game != null) {
                this.missCount = this.game.cursor;
            }
        } else {
            this.hasPending = screen;
        }
    }

    public final void reloadState() {
        int prevFocusIndex0 = this.currentLevel;
        boolean restored = this.finished;
        loadProgress();
        // The in-memory finished flag wins over the stored one, and the record is rewritten when
        // they differ.
        if (this.finished != restored) {
            this.finished = restored;
            saveProgress(-1);
        }
        // With awardsHidden set, the level chosen before reloading is kept.
        if (this.awardsHidden) {
            this.currentLevel = prevFocusIndex0;
        }
    }

    public final void onSelect(int level, int spell) {
        // Only spell -40 goes to screen 38; any other value exits through screen 42.
        if (spell != -40) {
            changeScreen(42);
            this.exiting = true;
        } else {
            changeScreen(38);
        }
    }

    private static char[] twoDigits(int value) {
        // Values under 10 get a leading zero. Example: 7 gives "07".
        if (value < 10) {
            return new StringBuffer().append("0").append(value).toString().toCharArray();
        }
        return new StringBuffer().append("").append(value).toString().toCharArray();
    }

    public final boolean deleteLastLetter() {
        if (this.entryBuffer.length != 0) {
            char[] buffer = new char[this.entryBuffer.length - 1];
            System.arraycopy(this.entryBuffer, 0, buffer, 0, this.entryBuffer.length - 1);
            this.entryBuffer = buffer;
            markTextChanged();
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

    public final boolean isFreeSlot(int layer) {
        // The current board's layer is never free; other layers are free only if no world entry
        // has them as owner.
        if (this.currentBoard.layerId != layer) {
            for (int i = 0; i < this.worldView.count; i++) {
                if (((Item) this.worldView.entries[i]).ownerId == layer) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void initScores() {
        this.levelNames = new char[10][];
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
        this.nameBuffer = new char[0];
        this.animator.reset();
        for (int i = 0; i < 13; i++) {
            setVisible(i, 2, false);
        }
        resetGame();
        this.setPointer(-1, -1);
        this.worldOffset = -1;
    }

    public final void resetGame() {
        // -1 here means no best score and no rank, as recordScore expects.
        this.lastRowIndex = -1;
        this.trapCount = -1;
        this.currentLevel = 0;
        this.cursorIndex2 = 0;
        setPendingMode(0, true);
        this.awardsHidden = false;
        this.stageIndex = 0;
        if (this.dialogBox != null) {
            // eventDelay is set from the clock frame: frame - 1 + stageIndex.
            this.eventDelay = this.clock.frame - 1 + this.stageIndex;
            this.dialogBox.selectByName((String) null);
        }

        this.animator.clear();
        this.inputEnabled = false;
        for (int i = 0; i < 13; i++) {
            setVisible(i, 1, false);
        }
        this.finished = false;
        this.scoreBase = 0;
    }

    public final void refreshCounter() {
        this.stageIndex = this.parent.game.getFrameCount();
        if (this.dialogBox != null) {
            this.eventDelay = this.clock.frame - 1 + this.stageIndex;
            this.dialogBox.selectByName((String) null);
        }
    }

    /**
     * Loads the profile, high score table and progress from record "a".
     */
    public final void loadProgress() {
        byte[] bBody = loadRecord("a");
        if (bBody != null) {
            DataInputStream dateInputStream = new DataInputStream(new ByteArrayInputStream(bBody));
            try {
                nameBuffer = dateInputStream.readUTF().toCharArray();
                int scoreCount = dateInputStream.readInt();
                this.levelNames = new char[scoreCount][];
                this.setScores(new int[scoreCount]);
                for (int k = 0; k < scoreCount; k++) {
                    this.levelNames[k] = dateInputStream.readUTF().toCharArray();
                    // This fills doorPositions up to scoreCount, so the array set through
                    // setScores must have that length.
                    this.doorPositions[k] = dateInputStream.readInt();
                }
                trapCount = dateInputStream.readInt();
                lastRowIndex = dateInputStream.readByte();
                inputText = dateInputStream.readUTF().toCharArray();
                setPointer(dateInputStream.readInt(), dateInputStream.readInt());
                int loads = dateInputStream.readInt(), saves = dateInputStream.readInt();
                this.musicVolume = loads;
                this.missCount = saves;
                this.cursorIndex2 = dateInputStream.readInt();
                // currentLevel never exceeds 29, whatever cursorIndex2 holds.
                this.currentLevel = Math.min(this.cursorIndex2, 29);
                for (int i = 0; i < this.animator.states.length; i++)
                    this.animator.setValue(i, dateInputStream.readInt());
                for (int l = 0; l < this.animator.flags.length; l++)
                    this.animator.setFlag(l, dateInputStream.readBoolean());
                this.inputEnabled = dateInputStream.readBoolean();
                this.finished = dateInputStream.readBoolean();
                this.scoreBase = dateInputStream.readInt();
                for (int i2 = 0; i2 < 13; i2++)
                    setVisible(i2, 1, dateInputStream.readBoolean());
                for (int i3 = 0; i3 < 13; i3++)
                    setVisible(i3, 2, dateInputStream.readBoolean());
            } catch (Exception exception) {
            } finally {
                try {
                    dateInputStream.close();
                } catch (Exception exception) {
                }
            }
        }
        // Set even when no record exists or reading failed, which allows later saves.
        this.soundEnabled = true;
    }

    public final void recordScore(char[] name, int score) {
        // In limited mode only savedState is updated; the table and the saved record stay
        // untouched.
        if (!isLimitedMode()) {
            if (name == null || name.length == 0) {
                name = "DEFAULT".toCharArray();
            }
            // trapCount is the player's best score and lastRowIndex its 1-based table rank; -1 in
            // both means there is no best yet. Scores below the best change nothing, not even
            // savedState.
            if (this.trapCount <= score) {
                int levelOld = this.lastRowIndex;
                // An equal score keeps the current rank and leaves the table as it is.
                if (this.trapCount == score) {
                    this.lastRank = levelOld;
                } else if (levelOld != -1) {
                    int level = -1;
                    // Ranks are 1-based: level is the first table position holding a lower score
                    // than the new one, or -1 if no entry is lower.
                    for (int i = 0; i < this.doorPositions.length; i++) {
                        if (score > this.doorPositions[i]) {
                            level = i + 1;
                            break;
                        }
                    }

                    if (levelOld == level) {
                        this.lastRank = levelOld;
                        this.doorPositions[levelOld - 1] = score;
                    } else if (levelOld > level) {
                        // Move the entries below down by one to make room
                        System.arraycopy(this.levelNames, level - 1, this.levelNames, (level - 1) + 1,
                                (levelOld - 1) - (level - 1));
                        System.arraycopy(this.doorPositions, level - 1, this.doorPositions, (level - 1) + 1,
                                (levelOld - 1) - (level - 1));
                        this.levelNames[level - 1] = name;
                        this.doorPositions[level - 1] = score;
                        this.lastRank = level;
                    }
                } else {
                    // With no earlier entry, the rank comes from addScore; -1 there means the
                    // score did not make the table and nothing is saved.
                    this.lastRank = addScore(name, score);
                }
                this.savedState = score;
                if (this.lastRank != -1) {
                    this.trapCount = score;
                    this.lastRowIndex = this.lastRank;
                    saveProgress(-1);
                }
            }
        } else {
            this.savedState = score;
        }
    }

}
