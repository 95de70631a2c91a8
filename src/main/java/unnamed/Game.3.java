package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that drives the game from its own thread: run() loops at a fixed 80 ms frame, and
 * pauseGame, resumeGame and startGame coordinate with that loop through pauseLock.
 */
public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable {
    private volatile int pauseState;
    public volatile boolean running;
    private boolean endingStarted;
    private long lastFrameTime;
    private int unlockThreshold;
    private Object inputLock;
    private Player[] players;
    private Thread gameThread;
    private byte[] pauseLock;
    private boolean suspended;
    private long startTime;
    private Record lastRecord;
    private byte[] keyStates;
    private int stageCounter;
    private int[] effectTimers;
    private int[][] layout;
    private boolean blinkOn;
    private int[] bonusTimers;
    private int[][] lookup;
    private Entity board;
    private boolean flashOn;
    private Entity[] contacts;
    private char[][] debugText;
    private byte[] keySnapshot;
    private int selection;
    private Object soundLock;
    private boolean ready;
    private int gauge;
    private boolean visible;
    private Vector cheatCodes;
    private int cursorX;
    private int cursorY;
    private int scrollX;
    private int scrollY;
    private int offset;
    private char[][] notificationText;
    private int points;
    private int[][] floatingPositions;
    private int[] floatingTimers;
    private int[] scores;
    private int ticks;
    private boolean timeWarning;
    private boolean cheatFlag;
    private int[] edgeWarnRows;
    private int activeBonusMask;
    private int contactCount;
    private int rank;
    private int animFrame;
    private int delayMs;
    private int pendingCommand;
    private int frameCounter;
    private String[] levelCodes;
    private String[] unlockCodes;
    public char[] unlockText;
    public int extra;
    public int quantity;
    public int weight;
    public int zone;
    public char[] defaultText;
    public Entity playArea;
    public Effects effects;
    public Actor[] actors;
    public Opponent opponent;
    public int selectedLevel;
    public int unlockedLevel;
    public boolean quitting;
    public int rowStep;
    public int startRow;
    public int clearCount;
    public int timeLimit;
    public int coinOffset;
    public boolean resultShown;
    public boolean allUnlocked;
    public Entity sprites;
    public char[] messageText;
    public int area;
    public int accuracy;
    public boolean lockedMode;
    public int power;
    public int gameState;
    public Hero hero;
    public Entity goals;
    public Background background;
    public PlayField field;
    public Entity session;
    public World world;
    public char[] descText;
    public char[] hintText;
    public long pauseStart;
    public int menuPage;
    public int bonusCount;
    public Record record;
    public int menuId;
    public char[] titleText;

    private void update(int delta) {
        // Any Throwable ends this frame's update silently, so the steps after the failing one are
        // skipped for this frame only.
        try {
            // floating labels rise for 800 ms, then are retired
            for (int i = 0; i < 40; i++) {
                // A timer of -1 marks a free slot. The label rises 2 pixels per call whatever
                // delta is.
                if (floatingTimers[i] >= 0) {
                    if (floatingTimers[i] < 800) {
                        floatingTimers[i] += delta;
                        floatingPositions[i][1] = floatingPositions[i][1] - 2;
                    } else {
                        floatingTimers[i] = -1;
                    }
                }
            }
            if (notificationText != null && Entity.elapsed(7) > 3500) {
                notificationText = null;
            }
            if (isPlaying() && hasBonuses()) {
                for (int i = 0; i < 4; i++) {
                    if (isBonusActive(i)) {
                        bonusTimers[i] += delta;
                        // Only the mask bit is cleared here; bonusTimers[i] keeps its value.
                        if (bonusTimers[i] >= 7000) {
                            activeBonusMask &= ~(1 << i);
                        }
                    }
                }
                // Flag 2 is set once, when bonus 0 has run 6000 ms, which is 1000 ms before it
                // expires at 7000.
                if (!hasFlag(2) && bonusTimers[0] >= 6000) {
                    setFlag(2);
                }
            }
            if (hasEffects()) {
                long blinkTime = Entity.elapsed(11);
                // && binds tighter than ||, so the blink stays on for 400 ms and off for 700 ms.
                if (blinkOn && blinkTime >= 400 || !blinkOn && blinkTime >= 700) {
                    blinkOn = !blinkOn;
                    Entity.resetTimer(11);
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
            background.update();
            world.update();
            effects.update();
            if (Entity.elapsed(12) > 500) {
                flashOn = !flashOn;
                Entity.resetTimer(12);
            }
            // When the count is 5 or less but timer 6 has not expired, the else branch may still
            // reset timer 5.
            if (Actor.count <= 5 && Entity.elapsed(6) > 3000) {
                Entity.resetTimer(6);
            } else if (Actor.count <= 10 && Entity.elapsed(5) > 6000) {
                Entity.resetTimer(5);
            }
            for (int i = 0; i < actors.length; i++) {
                actors[i].update();
            }
            opponent.update();
            // the frame is advanced in 16.16 fixed-point sub-steps, stopping at each earliest contact
            int step = 65536;
            try {
                while (step > 4095) {
                    background.advance(step);
                    hero.advance(step);
                    field.advance(step);
                    world.advance(step);
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].advance(step);
                    }
                    opponent.advance(step);
                    // collectContacts appends to contacts starting at the count it is given and
                    // returns the new count, so the count must be zeroed before each sub-step.
                    contactCount = 0;
                    Cell[] cells = field.cells();
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].collide(cells, field.cellCount);
                    }
                    opponent.collide(cells, field.cellCount);
                    // The hero gives no contacts in state 6 or while disabled.
                    if (this.gameState != 6 && !hero.disabled) {
                        contactCount = hero.collectContacts(contacts, contactCount);
                    }
                    contactCount = world.collectContacts(contacts, contactCount);
                    int earliest = Integer.MAX_VALUE;
                    for (int i = 0; i < contactCount; i++) {
                        if (contacts[i].time < earliest) {
                            earliest = contacts[i].time;
                        }
                    }
                    // With no contact, the remaining step has already been applied in full, so the
                    // frame is done.
                    if (contactCount <= 0) {
                        break;
                    }
                    hero.applyStep(earliest);
                    world.applyStep(earliest);
                    for (int i = 0; i < contactCount; i++) {
                        Entity contact = contacts[i];
                        // Every contact tied at the earliest time is resolved in the same
                        // sub-step. The second party is only notified when left is 4 or 16.
                        if (contact.time == earliest) {
                            contact.first.onContact(contact);
                            switch (contact.left) {
                                case 4:
                                case 16:
                                    contact.second.onContact(contact);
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
                    step = PlayField.mulFixed(step, 65536 - earliest);
                }
                // Repeats until field.step() reports nothing more to do.
                while (field.step()) {}
                if (session.rules.isArcade()) {
                    for (int i = 0; i < field.markerCount; i++) {
                        field.clearAt(field.markers[i].position);
                    }
                }
            } catch (Throwable e) {}
            hero.finishStep();
            background.finishStep();
            field.finishStep();
            world.finishStep();
            effects.finishStep();
            // gameState is read once; setGameState below may change the field.
            int state = this.gameState;
            if (state != 6) {
                if (session.rules.isArcade()) {
                    goals.update();
                }
                background.refresh();
                if (session.rules.isTimed() && state == 2) {
                    long used = Entity.elapsed(3);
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
                int right = playArea.right;
                // edgeWarnRows hold a row index plus one, with 0 meaning none: [0] goes with
                // effect 4 (left edge), [1] with effect 5 (right edge). An effect stops once its
                // row has no block or its edge is back inside the play area.
                if (isEffectActive(4) || isEffectActive(5)) {
                    for (int i = 0; i < field.rows.length; i++) {
                        int edge = board.edgeX(ballX(), board.baseRow - field.firstRow() + i, false);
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
                // past playArea.right raises the right one, with y kept at least 3 below
                // playArea.top.
                for (int i = 0; i < field.rows.length; i++) {
                    if (field.rows[i] != -1) {
                        setAlert(1, true);
                        int edge = board.edgeX(ballX(), board.baseRow - field.firstRow() + i, false);
                        int edgeY = board.edgeY(ballY(), board.baseRow - field.firstRow() + i);
                        int y = Math.max(playArea.top + 3, edgeY - (sprites.frameHeight(23) >> 1) - sprites.offsetY[10]);
                        if (edge >= 0) {
                            if (right >= edge) {
                                continue;
                            }
                            startEffect(5);
                            showWarning(5, playArea.right - sprites.frameWidth(24) - sprites.offsetX[9], y);
                            this.edgeWarnRows[1] = i + 1;
                        } else {
                            startEffect(4);
                            showWarning(4, playArea.left, y);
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
                    int screen = currentScreen();
                    int menu = this.menuId;
                    if (code.equals("#3000")) {
                        messageText = null;
                        saveProgress(-1);
                    } else if (code.equals("#6736")) {
                        unlockedLevel = 30;
                        selectedLevel = 29;
                        lockedMode = false;
                        refreshLevels();
                        for (int i = 1; i < world.stages.length; i++) {
                            world.setProgress(i, 2);
                        }
                        allUnlocked = true;
                        saveProgress(-1);
                        if (screen == 6 && menu == 6) {
                            openMenu(6);
                        }
                    } else if (code.equals("#3939")) {
                        for (int i = 0; i < 13; i++) {
                            markDone(i, 1, true);
                            markDone(i, 2, true);
                        }
                        saveProgress(-1);
                        if (screen == 6 && menu == 8) {
                            openMenu(8);
                        }
                    } else if (screen == 6) {
                        if (menu == 21) {
                            for (int i = 0; i < levelCodes.length; i++) {
                                if (code.equals(levelCodes[i])) {
                                    // The digits after the prefix pick the stage and progress: a
                                    // suffix of 23 sets stage 2 to progress 2.
                                    int number = Integer.parseInt(code.substring("#1177".length()));
                                    world.setProgress(number / 10, number % 10 - 1);
                                    break;
                                }
                            }
                        } else if (menu == 6) {
                            // "#749761" unlocks every stage at once. Any other code unlocks the
                            // stage one past its index in unlockCodes.
                            if (!code.equals("#749761")) {
                                int i = 0;
                                while (i < unlockCodes.length) {
                                    if (!code.equals(unlockCodes[i])) {
                                        i++;
                                        continue;
                                    }
                                    int stage = i + 1;
                                    int nextMenu;
                                    // Already unlocked stages are left as they are and only open
                                    // menu 32.
                                    if (world.progressOf(stage) < 2) {
                                        world.setProgress(stage, 2);
                                        world.setUnlocked(stage, true);
                                        world.current = stage;
                                        saveProgress(-1);
                                        nextMenu = 31;
                                    } else {
                                        nextMenu = 32;
                                    }
                                    openMenu(nextMenu);
                                    break;
                                }
                            } else {
                                int nextMenu;
                                if (world.progressOf(1) < 3) {
                                    world.setUnlocked(0, true);
                                    for (int i = 0; i < unlockCodes.length; i++) {
                                        world.setProgress(i + 1, 3);
                                        world.setUnlocked(i + 1, true);
                                    }
                                    saveProgress(-1);
                                    nextMenu = 33;
                                } else {
                                    nextMenu = 32;
                                }
                                openMenu(nextMenu);
                            }
                        }
                    } else if (screen == 10) {
                        int state = this.gameState;
                        // In-play codes act only on screen 10 while in play or in state 1, and all
                        // but "#3993" need a state other than 1.
                        if (isInPlay() || state == 1) {
                            if (code.equals("#3993")) {
                                if (session.rules.isTimed()) {
                                    // Cuts the remaining time to 10 s by lowering the limit and
                                    // restarting timer 3.
                                    if (timeLimit > 10000) {
                                        timeLimit = 10000;
                                        Entity.resetTimer(3);
                                    }
                                    if (state == 1) {
                                        setGameState(2);
                                    }
                                } else {
                                    clearCount = 0;
                                    field.clear();
                                    setGameState(5);
                                }
                            } else if (state != 1) {
                                if (code.equals("#3737")) {
                                    background.toggle();
                                } else if (code.equals("#1771") && !field.isFrozen()) {
                                    field.freeze();
                                } else if (code.equals("#7777")) {
                                    if (session.rules.allows(4)) {
                                        int target = hero.findTarget();
                                        if (target != -1) {
                                            field.target(target);
                                            useItem(7);
                                        }
                                    }
                                } else if (code.equals("#3333")) {
                                    if (session.rules.allows(3)) {
                                        field.shuffle();
                                        useItem(1);
                                    }
                                } else if (code.equals("#2222")) {
                                    if (session.rules.allows(1) && !session.rules.isArcade()) {
                                        field.collapse();
                                        useItem(4);
                                    }
                                } else if (code.equals("#1111")) {
                                    if (session.rules.allows(1)) {
                                        effects.trigger();
                                        useItem(3);
                                    }
                                } else if (code.equals("#1991")) {
                                    if (session.rules.allows(5)) {
                                        for (int i = 0; i < actors.length; i++) {
                                            actors[i].kill();
                                        }
                                        useItem(5);
                                    }
                                } else if (code.equals("#2992")) {
                                    if (session.rules.allows(4) && world.canSpawn()) {
                                        opponent.spawn();
                                        useItem(6);
                                    }
                                } else if (code.equals("#9133")) {
                                    cheatFlag = !cheatFlag;
                                } else if (code.equals("#7133")) {
                                    // Raises amount 0 so the total with coinOffset reaches the
                                    // next of 99, 999 or 2499. Total 150 with offset 20 sets 979,
                                    // making 999. At 2500 or more nothing changes.
                                    int total = getAmount(0) + coinOffset;
                                    if (total <= 99) {
                                        setAmount(0, 99 - coinOffset);
                                    } else if (total <= 999) {
                                        setAmount(0, 999 - coinOffset);
                                    } else if (total <= 2499) {
                                        setAmount(0, 2499 - coinOffset);
                                    }
                                } else if (code.equals("#7172")) {
                                    if (session.rules.isTimed()) {
                                        timeLimit += 60000;
                                    }
                                } else if (code.equals("#9111")) {
                                    spawnBonus(1000, 1, 0, 0, 0, 0, false, 9);
                                } else if (code.equals("#9119")) {
                                    endLevel(false);
                                } else if (code.equals("#8978")) {
                                    goals.reveal();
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
                System.arraycopy(this.keyStates, 0, keySnapshot, 0, 23);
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
            tick(80);
            repaint();
            serviceRepaints();
            frameCounter++;
            boolean firstPass;
            synchronized (pauseLock) {
                frames++;
                // Handshake: pauseGame sets 1, and the loop answers with 2 and parks here. A
                // resume that arrives while the state is still 1 turns it into 3, so the loop
                // resumes without waiting. shiftTimers moves every timer forward by the pause
                // length, so elapsed times exclude the pause.
                if (pauseState != 1) {
                    if (pauseState == 3) {
                        releaseKeys();
                        pauseSounds();
                        Entity.shiftTimers(pauseStart, System.currentTimeMillis() - pauseStart);
                        pauseStart = -1;
                        resumeAudio();
                        pauseState = 0;
                    }
                } else {
                    releaseKeys();
                    pauseState = 2;
                    pauseSounds();
                    try {
                        // wait() releases pauseLock, letting resumeGame enter and notify.
                        pauseLock.wait();
                    } catch (Exception e) {}
                    Entity.shiftTimers(pauseStart, System.currentTimeMillis() - pauseStart);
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
            ((MIDlet) App.getInstance()).notifyDestroyed();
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
                opponent.reset();
                // fall through
            case 5:
                world.setActive(false);
                if (session.rules.isArcade()) {
                    goals.reset();
                }
                for (int i = 0; i < actors.length; i++) {
                    actors[i].reset();
                }
                break;
            case 6:
                field.clear();
                hero.reset();
                world.setActive(false);
                effects.clear();
                opponent.reset();
                for (int i = 0; i < actors.length; i++) {
                    actors[i].reset();
                }
                stageCounter = 0;
                break;
            case 7:
                if (session.rules.isTimed()) {
                    Entity.stopTimer(3);
                    timeWarning = false;
                }
                field.stop();
                hero.reset();
                world.setActive(false);
                effects.clear();
                opponent.reset();
                resultShown = true;
                // State 7 returns here, and states other than 2, 3, 5, 6 and 8 return at default;
                // both keep descText and hintText as they are.
                return;
            case 8:
                endingStarted = true;
                Entity.resetTimer(10);
                break;
            default:
                return;
        }
        descText = null;
        hintText = defaultText;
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

    private void updateUnlockText() {
        descText = unlockedLevel >= unlockThreshold ? this.unlockText : null;
    }

    /**
     * On page 2 this swaps between menus 39 and 40. Other menus are left alone.
     */
    private final void toggleMenuPage() {
        if (menuPage == 2) {
            int next;
            if (menuId != 39) {
                if (menuId != 40) {
                    return;
                }
                next = 39;
            } else {
                next = 40;
            }
            openMenu(next);
        }
    }

    public final void handleCommand(int command) {
        switch (command) {
            case 27:
                // When a retry or an extra life is available, leave to screen 12. Otherwise
                // continue into the exit handling of command 28.
                if (!quitting && gameState == 5 && (canRetry() || hasExtraLife())) {
                    exitTo(12);
                    return;
                }
                // fall through
            case 28:
                {
                    closeMenu();
                    int target;
                    if (!quitting) {
                        if (gameState != 5) {
                            target = 13;
                        } else if (unlockedLevel >= 30) {
                            target = 4;
                            endSession();
                        } else if (!session.hasNext(session.stage)) {
                            target = 13;
                        } else {
                            endSession();
                            target = 3;
                        }
                    } else {
                        target = 3;
                    }
                    exitTo(target);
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
        byte[] marks = new byte[goals.count()];
        int remaining = marks.length;
        for (int i = 0; i < field.count; i++) {
            int group = ((Cell) field.items[i]).group;
            // A goal counts as no longer open when one of its cells is in state 3 and the goal is
            // not done. The first such cell per goal decrements the count.
            if (field.states[group] == 3 && !goals.isDone(group)) {
                int index = goals.indexOf(group);
                if (marks[index] == 0) {
                    remaining--;
                    marks[index] = -1;
                }
            }
        }
        for (byte b = 0; b < marks.length; b++) {
            // Goals whose part is complete are also no longer open.
            if (marks[b] == 0 && goals.parts[b].isComplete()) {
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
}
