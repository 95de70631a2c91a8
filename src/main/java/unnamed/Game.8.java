package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that owns the menu and dialog flow; changeScreen builds or refreshes the active layout
 * for an action ID.
 */
public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable
{
    private boolean paused;
    /**
     * Stack of list scroll states, seven shorts per slot, indexed by animStackPtr; see
     * changeScreen.
     */
    private short[] cellSizes;
    private long elapsedMs;
    private int[] columns;
    private char[][] labels;
    private boolean canRestart;
    private long lastTick;
    private int setting;
    private StringBuffer textBuilder;
    private int mode;
    private boolean exiting;
    private int currentLevel;
    private int selectedIndex;
    private int keyState;
    private int lastIndex;
    private int cursorIndex;
    private int[] counters;
    private int baseOffset;
    /**
     * Index of the top scroll state slot, kept between 0 and 4 by changeScreen.
     */
    private int animStackPtr;
    private int channelCount;
    public ResourceLoader textFont;
    public char[] captionChars;
    public int hudY;
    public int bottomY;
    public int screenWidth;
    public int rankIndex;
    public int gridRows;
    public char[] backLabel;
    public char[] labelsC;
    public char[] labelsD;
    public char[] labelsE;
    public char[] quitLabel;
    public char[] hintChars;
    public char[] clearLabel;
    public char[] bodyChars;
    public char[] exitLabel;
    public char[] cancelLabel;
    public int selectedLevel;
    public int bonusCoins;
    public boolean bonusHidden;
    public int menuCount;
    public boolean transitionDone;
    public boolean confirmPressed;
    public boolean showExtraOption;
    public char[] statusText;
    public boolean itemUsed;
    public int cameraY;
    public int contentBottom;
    public char[][] helpLines;
    public int optionIndex;
    public int awardCount;
    public int endReason;
    public Level game;
    public Animator animator;
    public char[] activeHint;      // bottom help line
    public char[] activeDesc;      // top description line
    public int wrapWidth;
    public char[] confirmChars;
    public int resultValue;
    public Level scoreTable;
    public String[] gameSummaryLines;
    public int animDelay;
    public int lineHeight;
    public ResourceLoader activeScreen;
    public int currentAction;      // current action ID
    public int lineMax;
    public char[] inputText;       // current value of user quick input
    public char[] nameBuffer;
    public boolean caseToggle;

    /**
     * Handles an action to set the next state.
     * 
     * @param newAction The newly-selected action.
     */
    public final void changeScreen(int newAction)
    {
        ResourceLoader nextScreen = null;
        int oldAction = currentAction;
        currentAction = newAction;
        // Timers restart on every call, including same-action refreshes.
        elapsedMs = 0L;
        lastTick = 0L;
        int kind = screenKind();
        ResourceLoader currentScreen = activeScreen;
        if (kind == 6 || kind == 13 || kind == 18 || kind == 1 || kind == 15 || kind == 14 || kind == 2
                || kind == 3 || kind == 4 || kind == 5 || kind == 7 || kind == 8 || kind == 17)
        {
            switch (newAction)
            {
            case 0:
                // Language selection
                if (hasMultipleChannels())
                {
                    initDialog(0, 1, ResourceLoader.getText(65685), labelsC, -2, null, -3);
                    for (int i = 0; i < ResourceLoader.getCount(); i++)
                    {
                        queueItem(0, i, ResourceLoader.getName(i), null, -1);
                    }
                    nextScreen = takeBuiltLayout();
                    break;
                }
                nextScreen = currentScreen;
                break;

            case 1:
                initDialog(1, 133121, ResourceLoader.getText(65679), labelsC, -2, null, -3);
                queueItem(1, 0, ResourceLoader.getText(5), null, -1);
                queueItem(1, 1, ResourceLoader.getText(6), null, -1);
                nextScreen = takeBuiltLayout();
                nextScreen.setTop(getBaseY());
                // The initial selection follows flag 1: row 0 when it is set, row 1 otherwise.
                nextScreen.setSelection(hasFlag(1) ? 0 : 1);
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
                initDialog(6, 1, ResourceLoader.getText(65682), labelsC, -2, quitLabel, 21);
                // The entry at ID 0 exists only with coins. Item 1 leads to action 24 only in that
                // case and is inert otherwise.
                boolean hasCoins = bonusCoins > 0;
                if (hasCoins)
                {
                    queueItem(6, 0, ResourceLoader.getText(65689), null, -1);
                }
                queueItem(6, 1, ResourceLoader.getText(65691), null, hasCoins ? 24 : -1);
                // The item entry appears only while an item may be used and none has been used
                // yet.
                if (canUseItem() && !itemUsed)
                {
                    queueItem(6, 49, ResourceLoader.getText(animDelay != 2 ? 40 : 20), null, 49);
                }
                queueItem(8, 3, ResourceLoader.getText(79), null, 8);
                queueItem(6, 2, ResourceLoader.getText(65688), null, 7);
                if (canRestart)
                {
                    queueItem(6, 4, ResourceLoader.getText(65690), null, 12);
                }
                // The score table entry is listed only when canUseItem is false.
                if (!canUseItem())
                {
                    queueItem(6, 7, ResourceLoader.getText(51), null, 13);
                }
                queueItem(6, 6, ResourceLoader.getText(14), null, 15);
                queueItem(6, 8, ResourceLoader.getText(15), null, 21);
                nextScreen = takeBuiltLayout();
                break;
            }

            case 7:
                initDialog(7, 1, ResourceLoader.getText(65688), labelsC, -2, backLabel, 6);
                if (hasMultipleChannels())
                {
                    queueItem(7, 0, ResourceLoader.getText(65685), null, -1);
                }
                queueItem(7, 1, ResourceLoader.getText(!hasFlag(1) ? 17 : 16), null, -1);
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
                initDialog(8, 1, ResourceLoader.getText(79), labelsC, -2, backLabel, 6);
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
                    descArgs[0] = formatNumber(100, ResourceLoader.getText(123), "", ResourceLoader.numberChars, ResourceLoader.separatorChars, ',', '.').toCharArray();
                    break;
                case 2:
                    descArgs = new char[1][];
                    descArgs[0] = formatNumber(1000, ResourceLoader.getText(123), "", ResourceLoader.numberChars, ResourceLoader.separatorChars, ',', '.').toCharArray();
                    break;
                case 3:
                    descArgs = new char[1][];
                    descArgs[0] = formatNumber(2500, ResourceLoader.getText(123), "", ResourceLoader.numberChars, ResourceLoader.separatorChars, ',', '.').toCharArray();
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
                initDialog(11, 2, ResourceLoader.getText(65696), labelsD, -2, labelsE, 7);
                queueItem(11, 0, ResourceLoader.getText(65697), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 12:
                initDialog(12, 2, ResourceLoader.getText(65690), labelsD, -1, labelsE, 6);
                queueItem(12, 0, ResourceLoader.getText(65680), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 13:
                // Re-entering the same action keeps the existing layout and only swaps its key: no
                // key when canMoveUp holds, cancel otherwise.
                if (oldAction == newAction)
                {
                    nextScreen = currentScreen;
                    if (canMoveUp())
                    {
                        currentScreen.setAction(null, -3);
                    }
                    else
                    {
                        currentScreen.setAction(cancelLabel, -2);
                    }
                    break;
                }
                nextScreen = buildMessage(13, cancelLabel, -2, backLabel, 6);
                break;

            case 14:
                // Same refresh rule as action 13, but the key shows captionChars when canMoveUp
                // holds.
                if (oldAction == newAction)
                {
                    nextScreen = currentScreen;
                    if (canMoveUp())
                    {
                        currentScreen.setAction(captionChars, -2);
                    }
                    else
                    {
                        currentScreen.setAction(cancelLabel, -2);
                    }
                    break;
                }
                nextScreen = buildMessage(14, cancelLabel, -2, null, -3);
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
                String name = ((MIDlet) App.getMidlet()).getAppProperty("MIDlet-Name");
                if (name == null)
                {
                    name = "??";
                }
                args[0] = name.toCharArray();
                String version = ((MIDlet) App.getMidlet()).getAppProperty("MIDlet-Version");
                if (version == null)
                {
                    version = "?.?.?";
                }
                args[1] = version.toCharArray();
                String vendor = ((MIDlet) App.getMidlet()).getAppProperty("MIDlet-Vendor");
                if (vendor == null)
                {
                    vendor = "??";
                }
                args[2] = vendor.toCharArray();
                nextScreen = buildTextPage(20, 256, 65687, 65686, args, oldAction);
                break;
            }

            case 21:
                initDialog(21, 2, ResourceLoader.getText(15), labelsD, -1, labelsE, 6);
                queueItem(21, 0, ResourceLoader.getText(65684), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 23:
                initDialog(23, 1, ResourceLoader.getText(65685), labelsC, -2, backLabel, 7);
                for (int i = 0; i < ResourceLoader.getCount(); i++)
                {
                    queueItem(23, i, ResourceLoader.getName(i), null, -1);
                }
                nextScreen = takeBuiltLayout();
                break;

            case 24:
                initDialog(24, 2, ResourceLoader.getText(65691), labelsD, -1, labelsE, 6);
                queueItem(24, 0, ResourceLoader.getText(65695), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 25:
            {
                // Text input with cursor
                char[] text = inputText;
                if (canTypeName())
                {
                    char[] withCursor = new char[text.length + 1];
                    System.arraycopy(text, 0, withCursor, 0, text.length);
                    // The extra trailing character stands in for the cursor; caseToggle decides
                    // which character is drawn.
                    withCursor[text.length] = caseToggle ? '*' : ' ';
                    text = withCursor;
                }
                char[] title = ResourceLoader.getText(65691);
                // With empty input there is no left key, and the right key goes back instead of
                // clearing.
                initDialog(25, 4, title,
                    inputText.length != 0 ? labelsC : null,
                    inputText.length != 0 ? -1 : -3,
                    inputText.length == 0 ? backLabel : clearLabel, -1);
                queueItem(25, 0, ResourceLoader.getText(65681), null, -3);
                queueItem(25, 1, text, null, -3);
                nextScreen = takeBuiltLayout();
                nextScreen.setSelection(1);
                break;
            }

            case 26:
                initDialog(26, 2, ResourceLoader.getText(65698), captionChars, -2, null, -3);
                queueItem(26, 0, ResourceLoader.getText(65683), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 29:
                // The level list is built only on first entry, preselecting selectedLevel. Later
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
                    int selected = selectedLevel;
                    nextScreen.setSelection(selected);
                    // Levels up to bonusCoins get the confirm key; higher ones get none.
                    if (selected <= bonusCoins)
                    {
                        nextScreen.setAction(captionChars, -1);
                    }
                    break;
                }
                if (currentScreen.getSelection() <= bonusCoins)
                {
                    nextScreen = currentScreen;
                    activeHint = captionChars;
                    break;
                }
                activeHint = null;
                nextScreen = currentScreen;
                break;

            case 30:
                initDialog(30, 2, ResourceLoader.getText(65703), captionChars, -2, backLabel, 6);
                queueItem(30, 0, ResourceLoader.getText(65704), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 31:
            {
                initDialog(31, 2, ResourceLoader.getText(134), captionChars, 6, null, -3);
                char[][] args = {"".toCharArray(), ResourceLoader.getText(124 + animator.currentWorld), "3".toCharArray()};
                queueItem(31, 0, ResourceLoader.getText(133), args, 6);
                nextScreen = takeBuiltLayout();
                break;
            }

            case 32:
                initDialog(32, 2, ResourceLoader.getText(134), captionChars, 6, null, -3);
                queueItem(32, 0, ResourceLoader.getText(65699), null, 6);
                nextScreen = takeBuiltLayout();
                break;

            case 33:
                initDialog(33, 2, ResourceLoader.getText(134), captionChars, 6, null, -3);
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
                if (canUseItem())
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
                        initDialog(37, 2, ResourceLoader.getText(56), bodyChars, -2, null, -3);
                        queueItem(37, 0, getCodeText(true), null, -1);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 38:
                        initDialog(38, 1, ResourceLoader.getText(55), labelsC, -1, null, -3);
                        queueItem(38, 0, ResourceLoader.getText(animDelay == 2 ? 22 : 41), null, -1);
                        queueItem(38, 1, ResourceLoader.getText(57), null, -1);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 39:
                    case 40:
                    {
                        // Enter name
                        char[] text = inputText;
                        char[] name = nameBuffer;
                        boolean hasText;
                        char[] shownText;
                        // Action 40 edits nameBuffer and 39 edits inputText. The cursor character
                        // is appended only to the field being edited, and for the name only while
                        // it is shorter than lineMax.
                        if (newAction != 39)
                        {
                            if (nameBuffer.length < lineMax)
                            {
                                int length = name.length;
                                char[] withCursor = new char[name.length + 1];
                                System.arraycopy(name, 0, withCursor, 0, name.length);
                                withCursor[length] = caseToggle ? '*' : ' ';
                                name = withCursor;
                            }
                            hasText = nameBuffer.length != 0;
                            shownText = text;
                        }
                        else
                        {
                            if (canTypeName())
                            {
                                shownText = new char[text.length + 1];
                                System.arraycopy(text, 0, shownText, 0, text.length);
                                shownText[text.length] = caseToggle ? '*' : ' ';
                            }
                            else
                            {
                                shownText = text;
                            }
                            hasText = inputText.length != 0;
                        }
                        // Confirm is offered only when inputText is non-empty and, when animDelay
                        // is 2, a name has also been typed.
                        boolean canConfirm = inputText.length > 0 && (animDelay != 2 || nameBuffer.length > 0);
                        initDialog(newAction, newAction != 39 ? 8 : 4, ResourceLoader.getText(47),
                            canConfirm ? captionChars : null,
                            hasText ? -1 : -3,
                            hasText ? clearLabel : backLabel, -1);
                        queueItem(newAction, 0, ResourceLoader.getText(48), null, -3);
                        queueItem(newAction, 1, shownText, null, -3);
                        // The name prompt and field exist only when animDelay is 2. Their row IDs
                        // 2 and 3 match the selection of 3 used for action 40.
                        if (animDelay == 2)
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
                        char[] message = confirmChars;
                        // A result in the range -39 to 0 sends confirmation to action 3 with a
                        // fixed message. Any other value, including -40 or a positive result, goes
                        // to 39 with confirmChars. For example, -5 gives 3, while -40 and 1 give
                        // 39.
                        if (resultValue <= 0 && resultValue > -40)
                        {
                            confirmTarget = 3;
                            message = ResourceLoader.getText(animDelay == 2 ? 19 : 42);
                        }
                        // The dialog is built only on first entry. Repeat calls with the same
                        // action just swap the soft key, depending on canMoveUp.
                        if (oldAction != newAction)
                        {
                            initDialog(41, 2, ResourceLoader.getText(120), null, -3, null, -3);
                            queueItem(41, 0, message, null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        nextScreen = activeScreen;
                        if (canMoveUp())
                        {
                            nextScreen.setAction(captionChars, confirmTarget);
                            break;
                        }
                        nextScreen.setAction(cancelLabel, -2);
                        break;
                    }

                    case 42:
                        if (oldAction != newAction)
                        {
                            initDialog(42, 2, ResourceLoader.getText(120), null, -3, null, -3);
                            queueItem(42, 0, ResourceLoader.getText(animDelay != 2 ? 43 : 18), null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (!canMoveUp())
                        {
                            nextScreen.setAction(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setAction(captionChars, 3);
                        break;

                    case 43:
                        if (oldAction != newAction)
                        {
                            initDialog(43, 2, ResourceLoader.getText(121), null, -3, null, -3);
                            queueItem(43, 0, confirmChars, null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (!canMoveUp())
                        {
                            nextScreen.setAction(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setAction(captionChars, 3);
                        break;

                    case 44:
                    {
                        initDialog(44, 1, ResourceLoader.getText(45), labelsC, -2, backLabel, 49);
                        // The final row always has ID 9. Its text is 39 after the nine-entry list
                        // and 73 after the short list, which starts at ID 5.
                        int lastText;
                        if (animDelay != 1)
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
                        int option = optionIndex;
                        int firstText;
                        // Option IDs line up with consecutive text IDs. When animDelay is not 2,
                        // the IDs start at 5, so optionIndex 5 maps to text 69 and 6 to 70. With
                        // animDelay 2, index 0 maps to text 30.
                        if (animDelay != 2)
                        {
                            option -= 5;
                            firstText = 69;
                        }
                        else
                        {
                            firstText = 30;
                        }
                        args[0] = ResourceLoader.getText(firstText + option);
                        initDialog(45, 2, ResourceLoader.getText(45), bodyChars, -2, backLabel, 44);
                        queueItem(45, 0, ResourceLoader.getText(27), args, 49);
                        nextScreen = takeBuiltLayout();
                        break;
                    }

                    case 46:
                        initDialog(46, 2, ResourceLoader.getText(120), captionChars, -2, null, -3);
                        queueItem(46, 0, ResourceLoader.getText(53), null, 49);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 47:
                        initDialog(47, 2, ResourceLoader.getText(120), captionChars, -2, null, -3);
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
                            if (scoreTable.count != 0)
                            {
                                int count = scoreTable.count;
                                for (int i = 0; i < count; i++)
                                {
                                    queueItem(48, i + 1, formatScoreLine(i + 1, scoreTable.names[i].toCharArray(), scoreTable.scores[i]),
                                        null, -1);
                                }
                            }
                            else
                            {
                                queueItem(48, 0, ResourceLoader.getText(54), null, -1);
                            }
                            // helpLines feeds the footer height below. It mentions the rank only
                            // when rank is non-zero.
                            if (scoreTable.rank != 0)
                            {
                                char[][] args = new char[1][];
                                args[0] = ("" + scoreTable.rank).toCharArray();
                                helpLines = wrapText(textFont, ResourceLoader.getText(58), wrapWidth, args);
                            }
                            else
                            {
                                helpLines = wrapText(textFont, ResourceLoader.getText(59), wrapWidth, null);
                            }
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (!canMoveUp())
                        {
                            nextScreen.setAction(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setAction(null, -3);
                        break;

                    case 49:
                        initDialog(49, 1, ResourceLoader.getText(animDelay == 2 ? 20 : 40), labelsC, -2, backLabel, 6);
                        queueItem(49, 0, ResourceLoader.getText(50), null, -1);
                        queueItem(49, 1, ResourceLoader.getText(24), null, -1);
                        if (animDelay == 2)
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
                        initDialog(52, 2, ResourceLoader.getText(120), captionChars, 49, null, -3);
                        queueItem(52, 0, ResourceLoader.getText(26), null, 49);
                        nextScreen = takeBuiltLayout();
                        break;

                    case 57:
                        initDialog(57, 2, ResourceLoader.getText(122), labelsD, -1, labelsE, -1);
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
                        if (!canMoveUp())
                        {
                            nextScreen.setAction(cancelLabel, -2);
                            break;
                        }
                        nextScreen.setAction(captionChars, -2);
                        break;

                    case 59:
                        if (oldAction != newAction)
                        {
                            initDialog(59, 2, ResourceLoader.getText(121), cancelLabel, -2, null, -3);
                            char[] message;
                            if (confirmChars != null)
                            {
                                message = confirmChars;
                            }
                            else
                            {
                                message = ResourceLoader.getText(29);
                            }
                            queueItem(59, 0, message, null, -1);
                            nextScreen = takeBuiltLayout();
                            break;
                        }
                        if (canMoveUp())
                        {
                            nextScreen.setAction(captionChars, -2);
                            break;
                        }
                        nextScreen.setAction(cancelLabel, -2);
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
                initDialog(53, 1, ResourceLoader.getText(4), labelsC, -2, backLabel, -1);
                queueItem(53, 0, ResourceLoader.getText(3), null, -1);
                if (showExtraOption)
                {
                    queueItem(53, 1, ResourceLoader.getText(76), null, 54);
                }
                queueItem(53, 2, ResourceLoader.getText(hasFlag(1) ? 16 : 17), null, -1);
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
                initDialog(54, 2, ResourceLoader.getText(76), labelsD, -2, labelsE, 53);
                queueItem(54, 0, ResourceLoader.getText(77), null, -1);
                nextScreen = takeBuiltLayout();
                break;

            case 55:
                initDialog(55, 2, ResourceLoader.getText(2), labelsD, -2, labelsE, 53);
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
            args[0] = ("" + (game.levelNumber + 1)).toCharArray();
            switch (newAction)
            {
            case 27:
            {
                // The title choice also decides whether the level bonus row appears below. Only
                // the 131244 title can add it, and only while bonusHidden is false.
                int titleText = (endReason == 5) ? 131244 : 131245;
                initDialog(newAction, 1024, wrapText(textFont, ResourceLoader.getText(titleText), getTextWidth(), args)[0],
                    captionChars, -2, hintChars, -1);
                int timeBonus = getTimeBonus();
                int row = 1;
                int comboBonus = getComboBonus();
                int chainBonus = getChainBonus();
                // The level's own score is score slot 7 minus slot 4. The displayed total is slot
                // 7 plus the three bonuses.
                int levelScore = getScore(7) - getScore(4);
                int total = getScore(7) + timeBonus + comboBonus + chainBonus;
                queueItem(newAction, 0, formatValue(ResourceLoader.getText(131251), total), null, -1);
                if (!bonusHidden && titleText == 131244)
                {
                    row++;
                    queueItem(newAction, 1, formatValue(ResourceLoader.getText(131252), getLevelBonus(true)), null, -1);
                }
                queueItem(newAction, row, formatValue(ResourceLoader.getText(131246), getScore(4)), null, -1);
                queueItem(newAction, row + 1, formatValue(ResourceLoader.getText(131247), timeBonus), null, -1);
                queueItem(newAction, row + 2, formatValue(ResourceLoader.getText(131248), comboBonus), null, -1);
                queueItem(newAction, row + 3, formatValue(ResourceLoader.getText(131249), chainBonus), null, -1);
                queueItem(newAction, row + 4, formatValue(ResourceLoader.getText(131250), levelScore), null, -1);
                nextScreen = takeBuiltLayout();
                break;
            }

            case 28:
            {
                initDialog(newAction, 1024, wrapText(textFont, ResourceLoader.getText(134), getTextWidth(), args)[0],
                    captionChars, -2, hintChars, -1);
                int row = 0;
                if (hasAwards())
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
                                    descArgs[0] = formatNumber(100, ResourceLoader.getText(123), "", ResourceLoader.numberChars, ResourceLoader.separatorChars, ',', '.').toCharArray();
                                    break;
                                case 2:
                                    descArgs = new char[1][];
                                    descArgs[0] = formatNumber(1000, ResourceLoader.getText(123), "", ResourceLoader.numberChars, ResourceLoader.separatorChars, ',', '.').toCharArray();
                                    break;
                                case 3:
                                    descArgs = new char[1][];
                                    descArgs[0] = formatNumber(2500, ResourceLoader.getText(123), "", ResourceLoader.numberChars, ResourceLoader.separatorChars, ',', '.').toCharArray();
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
                if (hasRank())
                {
                    int world = game.stage.world;
                    // args is reused here; its first entry no longer holds the level number. The
                    // rank line starts with a newline only when award rows precede it, so it is
                    // not preceded by a blank gap at the top of an empty list.
                    args[0] = ("" + (row <= 0 ? "" : "\n")).toCharArray();
                    args[1] = ResourceLoader.getText(124 + world);
                    args[2] = ("" + (animator.getProgress(world) + 1)).toCharArray();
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
        if (Fixed.hasBit(131072, flags))
        {
            headerHeight = nextScreen.getHeaderLines().length * lineHeight;
        }
        int footerHeight = 0;
        // Footer height comes from helpLines as last wrapped, not from nextScreen. helpLines must
        // therefore be set before any screen with this bit is shown; case 48 is where it is
        // filled.
        if (Fixed.hasBit(16384, flags))
        {
            footerHeight = helpLines.length * lineHeight;
        }
        // Content starts 9 pixels below the HUD and grid rows, after any header lines. For
        // example, hudY 20, gridRows 16 and two header lines of 12 give 20 + 16 + 9 + 24 = 69.
        cameraY = hudY + gridRows + 9 + headerHeight;
        // The same 9-pixel margin is kept above bottomY, with 1 extra pixel. Header and footer
        // space are both subtracted, so a tall header shrinks the list from both ends.
        contentBottom = bottomY - 1 - 9 - headerHeight - footerHeight;
        // Scroll state is pushed or dropped only when the layout object changes. Refreshing the
        // same screen keeps its scroll position.
        if (nextScreen.getId() != currentScreen.getId())
        {
            int oldType = currentScreen.getType();
            // Leaving a screen of any type other than 0, 1, 4, 8 or 512 ends its running
            // transition. The new screen gets fresh scroll state only under the same rule.
            if (oldType != 0 && oldType != 1 && oldType != 4 && oldType != 8 && oldType != 512)
            {
                stopTransition();
            }
            int newType = nextScreen.getType();
            if (newType != 0 && newType != 1 && newType != 4 && newType != 8 && newType != 512)
            {
                // Scroll state of the new list: visible rows, hidden rows, row height, item count
                int visibleHeight = contentBottom + 3;
                int itemCount = nextScreen.getItemCount();
                int rowHeight = lineHeight;
                animStackPtr = Math.min(animStackPtr + 1, 4);
                // Each pushed list gets a slot of seven shorts at animStackPtr * 7. The pointer is
                // capped at 4, so the highest base is 28 and cellSizes needs at least 35 entries.
                // Further pushes past 4 reuse the top slot rather than growing.
                int base = animStackPtr * 7;
                // A zero line height would make the division throw, so both row counts are zeroed
                // instead.
                if (rowHeight != 0)
                {
                    // Whole rows that fit, then the rows left over. For example, contentBottom 197
                    // and lineHeight 20 give 200 / 20 = 10 visible rows; 14 items leave 4 hidden.
                    // With only 6 items the hidden count is -4, so later readers must allow a
                    // negative value.
                    short visibleRows = (short) (visibleHeight / rowHeight);
                    cellSizes[base + 1] = visibleRows;
                    cellSizes[base + 2] = (short) (itemCount - visibleRows);
                }
                else
                {
                    cellSizes[base + 2] = 0;
                    cellSizes[base + 1] = 0;
                }
                cellSizes[base + 3] = (short) rowHeight;
                cellSizes[base + 4] = (short) itemCount;
                cellSizes[base + 0] = 0;
                cellSizes[base + 6] = 0;
                cellSizes[base + 5] = 0;
            }
        }
        // The pause menu needs prepareScreen(6) when it is entered from another screen kind;
        // within kind 6 it is skipped.
        if (newAction == 6 && kind != 6)
        {
            prepareScreen(6);
        }
        // The screen ID is stamped with currentAction. The hint and description are then refreshed
        // from the new layout, replacing any hint set in the switch above.
        activeScreen = nextScreen;
        activeScreen.setScreenId(currentAction);
        activeHint = activeScreen.getHint();
        activeDesc = activeScreen.getDescription();
        // onScreenShown fires only on a real change of action. Same-action refreshes, such as soft
        // key swaps, do not trigger it.
        if (newAction != oldAction)
        {
            onScreenShown(activeScreen, newAction);
        }
    }
}
