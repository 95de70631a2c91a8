package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable {
    public static boolean paused = false;
    private boolean running;
    private int currentSlot;
    private short[] shortData;
    private Player[] players;
    private Sprite auxSprite;
    private boolean ready;
    private long lastTime;
    private BitmapFont extraFont;
    private int lockState;
    private int[] counts;
    private int[][] buttonPositions;
    private boolean hintsHidden;
    private int[][] modifierPositions;
    private Sprite tileMap;
    private BitmapFont marker;
    private boolean markerHidden;
    private char[][] debugLines;
    private char[][] timerText;
    private int tick;
    private int frameCount;
    private boolean dirty;
    private boolean visible;
    private StringBuffer textBuffer;
    private boolean repaintNeeded;
    private int targetY;
    private int cursorIndex;
    private int levelNumberY;
    private int arrowY;
    private int levelNumberX;
    private int levelNumberOffset;
    private int levelNumberSpacing;
    private char[][] infoLines;
    private int levelNumberGap;
    private int[][] popupPositions;
    private char[][][] popupTexts;
    private int arrowX;
    private int[] popupTimers;
    private int[] values;
    private int spacing;
    private int hudTextY;
    private int bottomBarY;
    private boolean timeWarning;
    private int goalX;
    private boolean showBonus;
    private int topBarHeight;
    private int scoreX;
    private int timerX;
    private int infoY;
    private int bottomBarHeight;
    private int stateValue;
    private boolean loadingDone;
    private int titleY;
    private int headerY;
    private Game instance;
    private BitmapFont hudFont;
    private BitmapFont warningFont;
    private BitmapFont popupFont;
    private BitmapFont lockedFont;
    private BitmapFont logo;
    public BitmapFont font;
    public int contentHeight;
    public int panelX;
    public int scrollY;
    public int panelBaseY;
    public int headerHeight;
    public int extraWidth;
    public char[] label;
    public char[] caption;
    public char[][] titleLines;
    public Sprite uiSprite;
    public Sprite viewport;
    public EffectLayer effects;
    public Entity[] entities;
    public Actor hero;
    public char[][] footerLines;
    public int unlockedLevel;
    public int goalValue;
    public int timeLimit;
    public int bonusBase;
    public Sprite overlaySprite;
    public boolean overlayHidden;
    public int scrollOffset;
    public int levelIndex;
    public int gameState;
    public Menu menu;
    public BitmapFont banner;
    public Sprite particles;
    public Sprite cursor;
    public PopupLayer popups;
    public BlockGroup blockGroup;
    public Sprite levelInfo;
    public HudLayer hud;
    public char[] leftSoftkey;
    public char[] rightSoftkey;
    public BitmapFont debugFont;
    public int screenWidth;
    public int screenHeight;
    public int textOffset;
    public char[] numberText;

    /**
     * Synchronized, so painting never overlaps other synchronized methods of this canvas.
     */
    public final synchronized void paint(Graphics graphics) {
        // While paused, the whole canvas is replaced by the "press 5" prompt.
        if (!paused) {
            int screen = getScreen();
            switch (screen) {
                case 1:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    if (logo != null) {
                        logo.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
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
                        if (getLoadProgress() != -65536 || resultScreen || loadingDone) {
                            // Same 85% placement, but measured on contentHeight rather than the
                            // full screen.
                            int scaledHeight = contentHeight * 1000 / 100;
                            int barY = scaledHeight * 85 / 1000;
                            if (screen == 18 || screen == 13) {
                                barY += textOffset;
                            }
                            int textId;
                            // Text 0 goes with the progress bar while loading; text 1 replaces it
                            // once loading is done or on the result screen.
                            if (!resultScreen && !loadingDone) {
                                textId = 0;
                            } else {
                                textId = 1;
                            }
                            char[][] lines = wrapText(BitmapFont.getText(textId), (char[][]) null);
                            graphics.setColor(0);
                            int lineY = barY - rowY(lines.length);
                            for (int line = 0; line < lines.length; line++) {
                                this.font.drawChars(graphics, lines[line], 0, lines[line].length, screenWidth >> 1, lineY, 17);
                                lineY += this.font.getLineHeight();
                            }
                            // The progress bar is only shown while still loading
                            if (!resultScreen && !loadingDone) {
                                drawProgressBar(graphics, barY, scaledHeight);
                            }
                            graphics.setColor(0);
                        }
                        // Only screens 13 and 18 go on to draw the footer lines.
                        if (screen != 13 && !resultScreen) {
                            break;
                        }
                        int lineStep = this.font.getLineHeight() + 3;
                        int line = 0;
                        // Footer starts 12 pixels below the header, following scrollY.
                        int footerY = scrollY + headerHeight + 9 + 3;
                        while (line < footerLines.length) {
                            this.font.drawChars(graphics, footerLines[line], 0, footerLines[line].length, screenWidth >> 1, footerY, 17);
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
                    uiSprite.drawFrame(graphics, 3, panelX, panelBaseY - uiSprite.frameHeights[3], false);
                    // The header and level picker are drawn only once scrolling has settled on its
                    // target.
                    if (scrollY == targetY) {
                        char[] header = BitmapFont.getText(65701);
                        int headerTop = this.headerY;
                        this.font.drawChars(graphics, header, 0, header.length, screenWidth >> 1, headerTop, 17);
                        this.font.drawChars(graphics, titleLines[0], 0, titleLines[0].length, screenWidth >> 1, titleY, 17);
                        if (lockState == 0) {
                            int unlocked = instance.unlockedLevel;
                            int numberX = levelNumberX + levelNumberOffset;
                            // Five level numbers centred on the current slot, wrapping over 30 slots
                            int level = (currentSlot - 2 + 30) % 30;
                            int shown = 0;
                            while (shown < 5) {
                                BitmapFont numberFont;
                                // level is zero-based while the label shows level + 1, so the
                                // number equal to unlockedLevel + 1 is the last one drawn in the
                                // normal font.
                                if (level <= unlocked) {
                                    numberFont = this.font;
                                } else {
                                    numberFont = lockedFont;
                                }
                                shown++;
                                char[] number = new StringBuffer().append("").append(level + 1).toString().toCharArray();
                                numberFont.drawChars(graphics, number, 0, number.length, numberX, levelNumberY, 17);
                                // Same as level + 1, wrapping 29 back to 0; the +31 keeps it
                                // symmetric with the +30 used above.
                                level = (level + 31) % 30;
                                numberX += levelNumberSpacing + levelNumberGap;
                            }
                            uiSprite.drawFrame(graphics, 5, arrowX - uiSprite.frameWidths[5], this.arrowY - uiSprite.frameHeights[5], false);
                        } else {
                            char[] lockedText = BitmapFont.getText(65703);
                            this.font.drawChars(graphics, lockedText, 0, lockedText.length, screenWidth >> 1, levelNumberY, 17);
                        }
                    }
                    drawSoftkeys(graphics, leftSoftkey, rightSoftkey);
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
                                int baseLayer = tileMap.baseLayer;
                                // Scene drawing is clipped to the viewport column until the
                                // full-screen clip is restored below.
                                graphics.setClip(viewport.left, 0, viewport.width, screenHeight);
                                tileMap.drawFrame(graphics, baseLayer, viewX, viewY, false);
                                // An exception anywhere in the scene abandons the rest of this
                                // frame's scene drawing; the softkeys below are still drawn.
                                try {
                                    // Draw order sets depth: entities and cursor, then pass 1 of
                                    // blocks and hero, tile layer baseLayer + 1 over them, pass 2,
                                    // then tile layer baseLayer + 2 on top.
                                    for (int k = 0; k < entities.length; k++) {
                                        entities[k].draw(graphics);
                                    }
                                    if (levelInfo.rules.hasCursor()) {
                                        cursor.drawCursor(graphics);
                                    }
                                    blockGroup.draw(graphics, 1);
                                    hero.draw(graphics, 1);
                                    tileMap.drawFrame(graphics, baseLayer + 1, viewX, viewY, false);
                                    blockGroup.draw(graphics, 2);
                                    hero.draw(graphics, 2);
                                    tileMap.drawFrame(graphics, baseLayer + 2, viewX, viewY, false);
                                    if ((state == 2 || state == 7) && !markerHidden) {
                                        if (blockGroup.isActive(1)) {
                                            // Subtracting half the marker size centres it on the
                                            // tile; anchor 20 is Graphics.TOP | Graphics.LEFT.
                                            marker.draw(graphics, tileMap.toScreenX(viewX, tileMap.baseLayer - blockGroup.rowOffset(), false) - (marker.getWidth() >> 1),
                                                    tileMap.toScreenY(viewY, tileMap.baseLayer - blockGroup.rowOffset()) - (marker.getHeight() >> 1), 20);
                                        }
                                        if (blockGroup.isActive(2)) {
                                            marker.draw(graphics, tileMap.toScreenX(viewX, tileMap.baseLayer - 1, false) - (marker.getWidth() >> 1),
                                                    tileMap.toScreenY(viewY, tileMap.baseLayer - 1) - (marker.getHeight() >> 1), 20);
                                        }
                                    }
                                    particles.draw(graphics);
                                    banner.draw(graphics);
                                    hud.draw(graphics);
                                    effects.draw(graphics);
                                    popups.draw(graphics);
                                    if (isMenuState()) {
                                        menu.draw(graphics);
                                    }
                                    if (modifiersEnabled() && modifiersVisible()) {
                                        // Four modifier slots map to overlay frames 16 to 19;
                                        // modifierPositions needs four entries.
                                        for (int k = 0; k < 4; k++) {
                                            if (isModifierSet(k)) {
                                                this.overlaySprite.drawFrame(graphics, 16 + k, modifierPositions[k][0], modifierPositions[k][1], false);
                                            }
                                        }
                                    }
                                    if (this.gameState == 2 && hintsEnabled() && !hintsHidden) {
                                        if (isBitSet(0)) {
                                            this.overlaySprite.drawFrame(graphics, 11, buttonPositions[0][0], buttonPositions[0][1], false);
                                        }
                                        int offsetX = getScrollX();
                                        // Hint buttons 1 to 7 use frames 20 to 26; button 0 uses
                                        // frame 11 above.
                                        for (int k = 1; k < 8; k++) {
                                            if (isBitSet(k)) {
                                                int frame = 19 + k;
                                                Sprite overlay = this.overlaySprite;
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
                                                overlay.drawFrame(graphics, frame, buttonX + shift, buttonPositions[k][1], false);
                                            }
                                        }
                                    }
                                    int popupOffsetX = getScrollX();
                                    BitmapFont textFont = this.popupFont;
                                    int lineStep = textFont.getLineHeight() + 2;
                                    // Exactly 40 popup slots are scanned, so popupTimers,
                                    // popupPositions and popupTexts need at least 40 entries; a
                                    // negative timer marks a slot as unused.
                                    for (int k = 0; k < 40; k++) {
                                        if (popupTimers[k] >= 0) {
                                            int lineY = popupPositions[k][1];
                                            for (int line = 0; line < popupTexts[k].length; line++) {
                                                textFont.drawChars(graphics, popupTexts[k][line], 0, popupTexts[k][line].length, popupPositions[k][0] + popupOffsetX, lineY, 3);
                                                lineY += lineStep;
                                            }
                                        }
                                    }
                                    if (this.gameState == 2 && infoLines != null) {
                                        int infoOffsetX = getScrollX();
                                        BitmapFont infoFont = this.popupFont;
                                        int infoStep = infoFont.getLineHeight() + 2;
                                        int infoTop = this.infoY;
                                        int line = 0;
                                        while (line < infoLines.length) {
                                            infoFont.drawChars(graphics, infoLines[line], 0, infoLines[line].length, viewport.getCenterX() + infoOffsetX, infoTop, 3);
                                            line++;
                                            infoTop += infoStep;
                                        }
                                    }
                                    int barLeft = viewport.left;
                                    int barWidth = viewport.width;
                                    graphics.setColor(16173933);
                                    graphics.fillRect(barLeft, 0, barWidth, topBarHeight);
                                    String scoreText = formatNumber(getScore(false), BitmapFont.getText(123), "", BitmapFont.groupDigits, BitmapFont.decimalDigits, ',', '.');
                                    this.hudFont.drawChars(graphics, scoreText.toCharArray(), 0, scoreText.length(), scoreX, hudTextY, 17);
                                    if (levelInfo.rules.isTimed()) {
                                        long now = Sprite.getTime(3);
                                        BitmapFont timerFont;
                                        if (timeWarning) {
                                            timerFont = this.warningFont;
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
                                        timerText = (char[][]) null;
                                        timerText = formatText(timerFont, BitmapFont.getText(131242), getTimerWidth(), parts);
                                        // Align the timer so its prefix ends at timerX
                                        int timerLeft = timerX - timerFont.charsWidth(timerText[0], 0, prefixLength);
                                        timerFont.drawChars(graphics, timerText[0], 0, timerText[0].length, timerLeft, hudTextY, 20);
                                        if (timeWarning) {
                                            // The warning icon reuses frame 20 at the position of
                                            // hint button 1.
                                            this.overlaySprite.drawFrame(graphics, 20, buttonPositions[1][0], buttonPositions[1][1], false);
                                        }
                                    } else {
                                        String goalText = formatNumber(goalValue, BitmapFont.getText(123), "", BitmapFont.groupDigits, BitmapFont.decimalDigits, ',', '.');
                                        this.hudFont.drawChars(graphics, goalText.toCharArray(), 0, goalText.length(), goalX, hudTextY, 17);
                                    }
                                    if (bottomBarHeight > 0) {
                                        int bottomLeft = viewport.left;
                                        int bottomWidth = viewport.width;
                                        graphics.setColor(16173933);
                                        graphics.fillRect(bottomLeft, bottomBarY, bottomWidth, bottomBarHeight);
                                    }
                                    if (showBonus) {
                                        BitmapFont bonusFont = this.hudFont;
                                        char[] bonusText = new StringBuffer().append("").append(bonusBase + getStat(0)).toString()
                                                .toCharArray();
                                        // The box pads the text by 4 pixels on each side: width +
                                        // 8, with text at x 8 inside a box at x 4.
                                        int boxWidth = bonusFont.charsWidth(bonusText, 0, bonusText.length) + 8;
                                        graphics.setColor(8388736);
                                        int boxY = topBarHeight + 4;
                                        graphics.fillRect(4, boxY, boxWidth, bonusFont.getLineHeight() + 8);
                                        bonusFont.drawChars(graphics, bonusText, 0, bonusText.length, 8, boxY + 4, 20);
                                    }
                                    // Restores the full-screen clip so the softkeys and debug
                                    // overlay are not cut to the viewport.
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                } catch (Exception e) {}
                                drawSoftkeys(graphics, leftSoftkey, rightSoftkey);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 17:
                    if (hasUpgrades() && !overlayHidden) {
                        paintPage(graphics);
                    }
                    break;
                default:
                    break;
            }
            // Because && binds tighter than ||, this reads as "line 0 is set, or line 2 is set and
            // debugFont exists"; a message only in line 1 never opens the overlay, and debugLines
            // must hold at least three entries.
            if (debugLines[0] != null || debugLines[2] != null && debugFont != null) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int lineHeight = debugFont.getLineHeight() + 1;
                int lineY = 0;
                int line = 0;
                while (line < 3) {
                    char[] text = debugLines[line];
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
            // Font 0, 0, 8 is the system face, plain style, small size; the caller's font is
            // restored at the end.
            Font smallFont = Font.getFont(0, 0, 8);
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
}
