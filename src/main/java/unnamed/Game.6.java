package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The game canvas: key input, sound players and drawing of the menu screens.
 */
public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable
{

    public static int[] dirDx;

    public static int[] dirDy;

    /**
     * Number of text rows that fit in the content area
     */
    public static int visibleRows;

    private boolean ready;

    private int selectedIndex;

    /**
     * Lock guarding the key states
     */
    private Object inputLock;

    private short[] cellSizes;

    private Player[] players;

    private Level clock;

    private boolean soundEnabled;

    private long lastTick;

    /**
     * The dialog built by initDialog
     */
    private ResourceLoader board;

    private int menuState;

    private Level dialogBox;

    /**
     * the current key states
     */
    private byte[] keyStates;

    private int[] counters;

    private char[][] labels;

    private boolean dirty2;

    private boolean[] flags2;

    private int stageIndex;

    private int contentHeight2;

    /**
     * Queued texts, each followed by an int[2]
     */
    private Vector pendingEvents;

    private int focusIndex2;

    /**
     * Lock guarding the players
     */
    private Object playerLock;

    private boolean flags2Unused;

    private int anchorY;

    private int coinCount;

    private int anchorX;

    private int bottomRowY;

    private int ammo;

    private int cursorWidth;

    private int anchor;

    /**
     * Positions of the floating messages
     */
    private int[][] hitBoxes;

    /**
     * Wrapped text of the floating messages
     */
    private char[][][] textPages;

    /**
     * State of each message slot; a negative value marks a free slot
     */
    private int[] entryActive;

    private int[] columns;

    private int musicVolume;

    /**
     * Score total, capped at 9999999
     */
    private int hasPending;

    private int activeSlot;

    private Game parent;

    private ResourceLoader font;

    private ResourceLoader exitMenu;

    public ResourceLoader textFont;

    public Level arrowBar;

    public int bannerY;

    public int bannerX;

    public int bannerWidth;

    public int energy;

    public int columnWidth;

    public int gridCols;

    public int gridRows;

    public int padding;

    public int detailHeight;

    public int fontSize;

    public int bottomPadding;

    public int cursorIndex;

    public int innerLeft;

    public int innerRight;

    public int arrowX;

    public int itemHeight;

    public int footerHeight;

    public int hudY;

    public int hudWidth;

    public char[][] levelNames2;

    public char[][] creditLines;

    public Level backgroundSprite2;

    public Level arrowsSprite;

    public Level menuHighlightSprite;

    public Level enemySprite;

    public Level itemSprite;

    public Level bossSprite;

    public int cursorIndex2;

    public boolean inputEnabled;

    public Level activeItem;

    public int cameraY;

    public int contentBottom;

    public int doorCount;

    public int lastRowIndex;

    public ResourceLoader backdrop;

    public boolean debug;

    public char[][] helpLines;

    public char[] activeHint;

    public char[] activeDesc;

    /**
     * The virtual screen width
     */
    public int screenWidth;

    /**
     * The virtual screen height
     */
    public int screenHeight;

    /**
     * Height of one text row
     */
    public int lineHeight;

    public int lineCount;

    /**
     * The screen being shown
     */
    public ResourceLoader activeScreen;

    /**
     * Draws a left piece, a tiled middle and a right piece; -1 skips a side piece.
     */
    public final void drawThreePart ( Graphics g, Level pChain, int nLeftTile, int nMidTile, int nRightTile, int x, int y, int width, int height )
    {
        int leftWidth = pChain.frameHeight( nLeftTile );

        if ( nLeftTile != -1 )
        {
            // The side pieces sit outside the given span: the left one ends at x and the right one
            // starts at x + width.
            fillTiled( g, pChain, nLeftTile, x - leftWidth, y, leftWidth, height );
        }

        fillTiled( g, pChain, nMidTile, x, y, width, height );

        if ( nRightTile != -1 )
        {
            fillTiled( g, pChain, nRightTile, x + width, y, pChain.frameHeight( nRightTile ), height );
        }
    }

    /**
     * Fills an area with a frame, cutting the last column and row to fit.
     */
    public static void fillTiled ( Graphics g, Level pChain, int nTileID, int nStartX, int nStartY, int nWidth, int nHeight )
    {
        // The horizontal step is read from frameHeight and the vertical step from frameWidth. If
        // either is 0, nothing is drawn.
        int nTileWidth = pChain.frameHeight( nTileID );
        int nTileHeight = pChain.frameWidth( nTileID );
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
                    pChain.drawFrames( g, nTileID, nCurX, nCurY, width, height, false );
                    nCurY += nTileHeight;
                }
                nCurX += nTileWidth;
            }
        }
    }

    /**
     * Passes a key to changeScreen when the current mode takes it.
     */
    public final void dispatchKey ( ResourceLoader screen, int key )
    {
        final int bpType = currentMode();
        // Only these modes forward keys. Mode 9 forwards a smaller set, and every other mode drops
        // the key.
        if ( bpType == 1 || bpType == 0x0F || bpType == 0x0E || bpType == 2 || bpType == 3 || bpType == 4 || bpType == 5 || bpType == 6 || bpType == 8 || bpType == 0x11 || bpType == 0x0D || bpType == 0x12 )
        {
            // Call the main action method with the pressed key
            if ( key == 0x11 || key == 0x10 || key == 0x12 || key == 0x13 || key == 0x14 || key == 0x0D || key == 0x0E )
                changeScreen( key );
            else if ( key == 0x29 || key == 0x2A || key == 0x2B || key == 0x30 || key == 0x3A || key == 0x3B )
                changeScreen( key );
        }
        else if ( bpType == 9 )
        {
            if ( key == 0x11 || key == 0x10 || key == 0x12 || key == 0x13 )
                changeScreen( key );
        }
    }

    /**
     * Builds a new dialog in board
     */
    public final void initDialog ( int type, int nMax, char[] szTitle, char[] szPath, int color, char[] szMessage, int color2 )
    {
        board = new ResourceLoader( false );
        int[] data = board.getHeader();
        data[0] = type;
        data[1] = nMax;
        data[5] = -1;
        data[6] = -1;
        board.reset();
        char[][] wrapped = null;

        // A null title leaves the dialog with null lines.
        if ( szTitle != null )
        {
            wrapped = wrapLines( szTitle, null );
        }

        board.setLines( wrapped );
        board.setCaption( null );
        board.setDetail( szPath, color );
        board.setHint( szMessage, color2 );
        board.finish( null );
    }

    /**
     * Queues a wrapped text together with two values
     */
    public final void queueItem ( int pChain, int nFrameID, char[] label, char[][] options, int nState )
    {
        if ( options == null )
        {
            options = null;
        }

        char[][] wrapped = wrapLines( label, options );

        if ( pendingEvents == null )
        {
            pendingEvents = new Vector( 2 );
        }

        // Elements always come in pairs, the wrapped text and then int[]{nFrameID, nState}, so
        // readers must take them two at a time. pChain is not used.
        pendingEvents.addElement( wrapped );
        pendingEvents.addElement( new int[]
        { nFrameID, nState } );
    }

    /**
     * Used to set the flags on and off for a key
     */
    private void setKeyFlag ( int key, int newState )
    {
        // Slots: digits 0-9 take 0-9, '*' 10, '#' 11, -5 14, -1 to -4 take 15-18, -8 19, -11 20,
        // -6 21 and -7 22. keyStates needs at least 23 entries, and any other key is ignored.
        int deviceCode = -1;

        if ( key >= 0x30 && key <= 0x39 ) // '0'-'9'
        {
            deviceCode = key - 0x30;
        }
        else
        {
            // Map the other key codes to their slots
            switch ( key )
            {
                case -1:
                    deviceCode = 15;
                    break;

                case -2:
                    deviceCode = 16;
                    break;

                case -3:
                    deviceCode = 17;
                    break;

                case -4:
                    deviceCode = 18;
                    break;

                case -5:
                    deviceCode = 14;
                    break;

                case -6:
                    deviceCode = 21;
                    break;

                case -7:
                    deviceCode = 22;
                    break;

                case -8:
                    deviceCode = 19;
                    break;

                case -11:
                    deviceCode = 20;
                    break;

                case 0x2A: // '*'
                    deviceCode = 10;
                    break;

                case 0x23: // '#'
                    deviceCode = 11;
                    break;
            }
        }

        synchronized ( inputLock )
        {
            if ( deviceCode != -1 )
            {
                // A state other than 1 is only ORed into a slot that is already set, so such a
                // state for a key that was never pressed is dropped. State 1 always overwrites the
                // slot.
                if ( newState != 1 && keyStates[deviceCode] == 0 )
                {
                    return;
                }
                else
                {
                    if ( newState != 1 )
                    {
                        keyStates[deviceCode] |= newState;
                    }
                    else
                    {
                        keyStates[deviceCode] = ( byte ) newState;
                    }
                }
            }
        }
    }

    /**
     * Stops a started track and records whether it is to be resumed
     *
     * @param nTrackID the track
     * @param nEnable whether the track is passed on to controlPlayer
     */
    private void setTrackMuted ( int nTrackID, boolean nEnable )
    {
        if ( isValidPlayer( nTrackID ) == false )
        {
            return;
        }

        // Player access is serialized on playerLock, the same lock startPlayer takes.
        synchronized ( playerLock )
        {
            Player player = getPlayer( nTrackID );

            if ( player != null )
            {
                int ID = playerIndex( player );

                // Nothing happens unless the player is started. flags2[ID] ends up true only when
                // nEnable is false, and is cleared when the track goes on to controlPlayer.
                if ( player.getState() == 400 /* Player.STARTED */)
                {
                    setPlayerMode( player, 16 );

                    if ( nEnable )
                    {
                        controlPlayer( 6, nTrackID, 0L );
                        flags2[ID] = false;
                    }
                    else
                    {
                        flags2[ID] = true;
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
    public final void startPlayer ( int nTrackID, int offset )
    {
        // Nothing plays unless hasFlag(1) holds.
        if ( hasFlag( 1 ) )
        {
            synchronized ( playerLock )
            {
                Player entry = null;

                // Make sure the entry is valid
                if ( isValidPlayer( nTrackID ) == false )
                {
                    return;
                }

                // A player already started is left alone, so calling this again does not restart
                // the track.
                if ( players[nTrackID].getState() != 400 /* Player.STARTED */)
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
    public static String formatNumber ( long value, char[] format, String defaultValue, char[] positiveCurrencySymbols, char[] negativeCurrencySymbols, char type1, char type2 )
    {
        // 0: before the number, 1: inside it, 2: after it
        int state = 0;
        // Characters that belong to the number: '0' and '#' digit positions plus the two separator
        // characters.
        String zeros = new String( new char[]
        { '0', '#', type1, type2 } );
        String positiveSymbols = new String( positiveCurrencySymbols );
        String negativeSymbols = new String( negativeCurrencySymbols );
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

            if ( zeros.indexOf( ch ) >= 0 )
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
                long our;

                // Digits come from the magnitude only, so a sign appears only through the symbol
                // characters in the format.
                if ( value < 0L )
                {
                    our = -value;
                }
                else
                {
                    our = value;
                }

                boolean end = false;
                StringBuffer str = new StringBuffer( numEnd - numStart + 1 );

                for ( ; numEnd >= numStart && end == false; numEnd-- )
                {
                    char on = format[numEnd];

                    // Digits are filled right to left. A '0' position always takes a digit,
                    // padding with zeros, while a '#' position ends the number once the value is
                    // used up. With "#,##0", 1234 gives "1,234", 56 gives "56" and 0 gives "0".
                    if ( on != type1 && on != type2 )
                    {
                        if ( on != '0' && our <= 0L )
                        {
                            // Done with number
                            end = true;
                        }
                        else
                        {
                            str.insert( 0, ( char ) ( '0' + our % 10 ) );
                            our /= 10;
                        }
                    }
                    // Write separators if there's still more number left or if
                    // leading zeros are being filled in
                    else if ( numEnd > numStart && ( our > 0L || format[numEnd - 1] == '0' ) )
                    {
                        str.insert( 0, on );
                    }
                }

                result.append( str.toString() );
            }

            // Handle spaces, sign symbols and the currency sign
            if ( state == 0 || state == 2 )
            {
                // Outside the number, a space is always kept. A character from
                // positiveCurrencySymbols is kept only for a value of zero or more, and one from
                // negativeCurrencySymbols only for a negative value. The currency sign is replaced
                // by a non-empty defaultValue, and any other character is dropped.
                if ( ch != ' ' && ( value < 0L || positiveSymbols.indexOf( ch ) < 0 ) && ( value >= 0L || negativeSymbols.indexOf( ch ) < 0 ) )
                {
                    if ( ch == '\u00A4' && defaultValue.equals( "" ) == false )
                    {
                        result.append( defaultValue );
                    }
                }
                else
                {
                    result.append( ch );
                }
            }
        }

        // Append zero if the result is empty
        if ( result.length() == 0 || ( result.length() == 1 && defaultValue.equals( "" ) == false ) )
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
        creditLines = null;
        ResourceLoader lineFont;
        char[] text;
        int width;
        char[][] args;

        switch ( menuState )
        {
            case 1:
                lineFont = textFont;
                text = ResourceLoader.getString( 65704 );
                width = screenWidth;
                args = null;
                break;
            default:
                // levelNames2 needs at least one entry. Its first entry is replaced with the score
                // at selectedIndex in decimal and passed as the text's argument, while state 1
                // uses a text with no arguments.
                levelNames2[0] = new StringBuffer().append( "" ).append( parent.game.getScoreAt( selectedIndex ) ).toString().toCharArray();
                lineFont = textFont;
                text = ResourceLoader.getString( 65702 );
                width = screenWidth;
                args = levelNames2;
                break;
        }

        creditLines = wrapText( lineFont, text, width, args );
    }

    /**
     * Adds to the score and, if asked, shows the points as a floating message
     */
    public final void addMessage ( int flag, int animFrameID, int nHitpoints, int nSpeed, int x, int y, boolean reset, int tag )
    {
        // Handle basic scoring first
        int score = ( flag + nHitpoints ) * animFrameID;

        // Worked score: flag 10, nHitpoints 5 and animFrameID 2 give 30, and nSpeed 2 then
        // multiplies it by 6 to 180.
        if ( nSpeed > 0 )
        {
            score *= 3 * nSpeed;
        }

        // Only tags 0-7 are tallied in columns.
        if ( tag < 8 )
        {
            columns[tag] += flag;
        }

        addToStat( 7, score );

        if ( 0 == 0 )
        {
            hasPending = Math.min( hasPending + score, 9999999 );
        }
        else
        {
            musicVolume += score;
        }

        if ( reset )
        {
            // The slot search has no upper bound, so when reset is true at least one entryActive
            // entry must be negative.
            int i = 0;
            // x and y are 16.16 fixed point; shifting by 16 keeps the whole pixels, so 0x00500000
            // gives 80.
            int yi = y >> 16;
            int xi = x >> 16;

            // Find a free message slot
            for ( ; entryActive[i] >= 0; i++ )
            {
            }

            ResourceLoader font = this.font;
            char[][] val;
            char[] szFormat;
            int constraint;

            // With a multiplier above 1, the text is string 131243 with the formatted score and
            // the multiplier as its arguments. Otherwise, the formatted score is the whole text.
            if ( animFrameID > 1 )
            {
                val = new char[2][];
                val[0] = formatNumber( score, ResourceLoader.getString( 123 ), "", ResourceLoader.positiveChars, ResourceLoader.negativeChars, ',', '.' ).toCharArray();
                val[1] = new StringBuffer().append( "" ).append( animFrameID ).toString().toCharArray();
                szFormat = ResourceLoader.getString( 131243 );
                constraint = viewHeight();
            }
            else
            {
                szFormat = formatNumber( score, ResourceLoader.getString( 123 ), "", ResourceLoader.positiveChars, ResourceLoader.negativeChars, ',', '.' ).toCharArray();
                val = null;
                constraint = viewHeight();
            }

            int boxWidth = 0;
            // Rows below are counted 2 pixels taller than the font, with no gap after the last
            // one, so 2 rows of a 12-pixel font make a box 26 high.
            textPages[i] = wrapText( font, szFormat, constraint, val );

            // Calculate bounding box!
            int boxHeight = ( font.getHeight() + 2 ) * textPages[i].length - 2;

            for ( int w = 0; w < textPages[i].length; w++ )
            {
                boxWidth = Math.max( font.stringWidth( textPages[i][w], 0, textPages[i][w].length ), boxWidth );
            }

            // From here on boxWidth is the half width. It keeps the centred box inside 0 to
            // viewHeight(): a half width of 30 clamps x=10 to 30 and, with viewHeight() 240, x=230
            // to 210.
            boxWidth = boxWidth >> 1;

            // Calculate popup location.
            hitBoxes[i][0] = Math.min( Math.max( xi, boxWidth ), viewHeight() - boxWidth );
            // The centre never goes above bossSprite.posY plus half the box height, so the box top
            // stays at or below posY.
            hitBoxes[i][1] = Math.max( yi, bossSprite.posY + ( boxHeight >> 1 ) );
            // 0 marks the slot as taken.
            entryActive[i] = 0;
        }
    }

    /**
     * Draws a progress bar just below the given y
     */
    private final void drawHighlightBox ( Graphics g, int y, int rh )
    {
        int boxWidth, bx, by;
        int gapWidth;

        gapWidth = availableWidth();

        if ( currentMode() == 1 )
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
        // 16.16 fixed point, passed through Interpolator.multiply with availableWidth(), and
        // shifted back.
        g.fillRect( bx + 2, by + 2, ( Interpolator.multiply( ( boxWidth - 3 ) << 16, gapWidth ) >> 16 ), rh - 3 );
    }

    /**
     * Draws the bars around the screen and the selection arrows
     */
    public final void paintControls ( Graphics g )
    {
        // Top bar: its lower edge, then its fill
        fillTiled( g, itemSprite, 1, 0, itemHeight, screenWidth, itemSprite.frameWidth( 1 ) );
        fillTiled( g, itemSprite, 0, 0, 0, screenWidth, itemHeight );

        if ( parent.game.getScoreAt( cursorIndex2 ) > 1 )
        {
            if ( !dialogBox.isFinished() )
            {
                // While dialogBox is still running, the frame behind it is focusIndex2 - 1 and is
                // drawn only when stageIndex is above 1. Once it has finished, the frame is
                // focusIndex2.
                if ( stageIndex > 1 )
                {
                    clock.drawFrame( g, focusIndex2 - 1, contentHeight2 - clock.offsetX[0], itemHeight, false );
                }
            }
            else
            {
                clock.drawFrame( g, focusIndex2, contentHeight2 - clock.offsetX[0], itemHeight, false );
            }
            dialogBox.drawCurrent( g, contentHeight2 - clock.offsetX[0], itemHeight );
        }

        arrowBar.drawFrame( g, 0, 0, itemHeight, false );
        arrowBar.drawFrame( g, 1, arrowX, itemHeight, false );

        // Lower bar
        fillTiled( g, enemySprite, 2, 0, bannerY, screenWidth, enemySprite.frameWidth( 2 ) );
        enemySprite.drawFrame( g, 0, columnWidth, bannerY, false );
        enemySprite.drawFrame( g, 1, gridCols, bannerY, false );

        // The background is clipped to the band between gridRows and bannerY, and the clip is
        // reset to the full screen at the end.
        g.setClip( 0, gridRows, screenWidth, bannerY - gridRows );
        backgroundSprite2.drawFrame( g, backgroundSprite2.frame, bannerX, gridRows, false );

        // Draw the selection arrows.
        if ( menuState == 0 && gridRows == coinCount )
        {
            // Subtracting the frame offsets puts each arrow's anchor point at ammo or anchorX, and
            // at anchorY.
            arrowsSprite.drawFrame( g, 2, ammo
                    - arrowsSprite.offsetX[2], anchorY
                    - arrowsSprite.offsetY[2], false );

            arrowsSprite.drawFrame( g, 3, anchorX
                    - arrowsSprite.offsetX[3], anchorY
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

        int bpType = screen.getType();
        int bpFlags = screen.getFlags();

        // Screens with flag bit 0x10000 skip the bars and arrows.
        if ( Interpolator.hasFlagBit( 0x10000, bpFlags ) == false )
        {
            // Draw the menu controls, if any.
            paintControls( g );
        }

        int stringHeight = gridRows + hudWidth;

        switch ( bpType )
        {
            case 0x0001:
            case 0x0004:
            case 0x0008:
            case 0x0080:
            case 0x0400:
            {
                g.setColor( 0 );

                drawRows( g, screen, stringHeight );

                if ( Interpolator.hasFlagBit( 0x20000, bpFlags ) )
                {
                    int j = gridRows + hudY + 9 + 3;
                    char[][] lineSegments = screen.getLines();

                    if ( lineSegments != null )
                    {
                        for ( int i = 0; i < lineSegments.length; i++ )
                        {
                            textFont.drawString( g, lineSegments[i], 0, lineSegments[i].length, screenWidth >> 1, j, 17 );
                            j += lineHeight;
                        }
                    }
                }

                int nScrollY = cameraY;

                if ( screen.getPages() != null )
                {
                    int regionY = contentBottom;
                    int regionX = bannerWidth;
                    int textWidth = getTextWidth();
                    int d = screen.getTotalRows();

                    // Recomputed on every paint of a list screen. For example, contentBottom 200
                    // with 20-pixel rows gives 10.
                    visibleRows = ( regionY + 3 ) / lineHeight;
                    int viewportY = fontSize + rowY( visibleRows ) + cursorIndex;

                    // When not every row fits and the last visible row would end below the region,
                    // one row is dropped.
                    if ( d >= visibleRows && viewportY > regionY )
                    {
                        visibleRows--;
                        viewportY -= lineHeight;
                        setSprite( visibleRows, d );
                    }

                    screen.setScroll( visibleRows );

                    int k = 0;
                    int height = fontSize + rowY( d ) + cursorIndex;

                    // If all rows fit, the viewport shrinks to them. Otherwise, when fewer than
                    // doorCount pixels remain below the rows, k rows are reserved (1, or 2 when
                    // doorCount exceeds lineHeight): the total passed to setSprite grows by k and
                    // the visible rows shrink by k.
                    if ( d <= visibleRows && ( d != visibleRows || height <= regionY ) )
                    {
                        visibleRows = d;
                    }
                    else if ( regionY - viewportY < doorCount )
                    {
                        if ( doorCount > lineHeight )
                        {
                            if ( doorCount > lineHeight )
                            {
                                k = 2;
                            }
                        }
                        else
                        {
                            k = 1;
                        }

                        d += k;
                        setSprite( visibleRows, d );
                        visibleRows -= k;
                        height = viewportY - lineHeight * k;
                    }
                    else
                    {
                        height = viewportY;
                    }

                    boolean bottom = false;
                    int typeID = screen.getType();
                    char[][][] lines = screen.getPages();
                    // Shift binds looser than minus, so this is (regionY - height) / 2 and the
                    // rows are centred in the region. For example, a region 200 high holding 160
                    // pixels of rows leaves a top margin of 20.
                    int regionTop = nScrollY + ( regionY - height >> 1 );
                    int nYOffset = regionTop + fontSize;
                    boolean top = false;

                    // Set our clipping window
                    g.setClip( 0, regionTop, regionX + textWidth, height );

                    if ( typeID != 0x80 && typeID != 1024 )
                    {
                        if ( d > visibleRows )
                        {
                            int scrollPosition = screen.getOffset();
                            bottom = true;
                            top = true;

                            // Keep the selected row near the middle
                            if ( fontSize + lineHeight * scrollPosition > height >> 1 )
                            {
                                // The shift is the smaller of firstRow rows and d - visibleRows -
                                // k rows, so the last row is never scrolled above the bottom. A
                                // cursor at 12 with 8 visible out of 20 rows shifts by 8 rows.
                                int firstRow = scrollPosition - ( visibleRows >> 1 );
                                Math.min( firstRow, d - visibleRows );
                                int a2 = firstRow * lineHeight;
                                int a3 = ( d - visibleRows - k ) * lineHeight;

                                if ( a2 < a3 )
                                {
                                    a3 = a2;
                                }

                                nYOffset -= a3;
                            }
                        }
                    }
                    else
                    {
                        firstVisibleIndex();
                        visibleCount();
                        int startIndex = activeSlot * 7;
                        // cellSizes holds 7 entries per slot. The offset is the product of entries
                        // 0 and 3 of activeSlot's group.
                        nYOffset -= cellSizes[startIndex + 0] * cellSizes[startIndex + 3];

                        if ( canMoveDown() == false )
                        {
                            top = true;
                        }
                        else
                        {
                            top = false;
                        }

                        if ( canMoveUp() == false )
                        {
                            bottom = true;
                        }
                        else
                        {
                            bottom = false;
                        }
                    }

                    int k4 = 0;
                    int centerX = regionX + ( textWidth >> 1 );
                    int maxWidth = 0;
                    int length = lines.length;

                    // Rows stop early only when gridRows equals energy and the next row's footer
                    // would pass the region bottom; otherwise every row is drawn and the clip
                    // hides the overflow. Each entry advances by its wrapped line count times
                    // lineHeight.
                    for ( ; k4 < length && ( gridRows != energy || nYOffset + footerHeight <= regionTop + height ); nYOffset += lines[k4].length * lineHeight, k4++ )
                    {
                        boolean isCursorShown;

                        if ( screen.getCursor() == k4 && ( typeID == 1 || typeID == 0x0004 || typeID == 0x0008 ) )
                        {
                            isCursorShown = true;
                        }
                        else
                        {
                            isCursorShown = false;
                        }

                        // Type 0x80 ignores the cursor and marks row lastRowIndex - 1.
                        if ( typeID == 0x0080 )
                        {
                            if ( k4 == lastRowIndex - 1 )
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
                            for ( int k5 = 0; k5 < lines[k4].length; k5++ )
                            {
                                maxWidth = Math.max( maxWidth, textFont.stringWidth( lines[k4][k5], 0, lines[k4][k5].length ) );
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

                            int highlightHeight = rowY( lines[k4].length ) - bottomPadding;
                            int boxX = centerX - ( boxWidth >> 1 );
                            Level box = menuHighlightSprite;
                            // Text is drawn at nYOffset with anchor 17 (Graphics.TOP |
                            // Graphics.HCENTER), so the box starts fontSize above the first line.
                            int currentY = nYOffset - fontSize;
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

                        while ( nLinePos < lines[k4].length )
                        {
                            textFont.drawString( g, lines[k4][nLinePos], 0, lines[k4][nLinePos].length, centerX, currentY, 17 );
                            nLinePos++;
                            currentY += lineHeight;
                        }
                    }

                    // The clip goes back to the full screen so the scroll arrows and help lines
                    // are not cut by the list clip.
                    g.setClip( 0, 0, screenWidth, screenHeight );
                    g.setColor( 0 );

                    drawScrollArrows( g, centerX - ( lineCount >> 1 ), regionTop, height, top, bottom );
                }

                if ( Interpolator.hasFlagBit( 0x04000, bpFlags ) )
                {
                    // Draw the help lines below the content
                    g.setColor( 0 );

                    int i = nScrollY + ( contentBottom + 3 );
                    drawLines( g, helpLines, 0, helpLines.length, textFont, screenWidth >> 1, i, 3, 273 );
                }
            }
            break;

            case 2:
            case 256:
            {
                g.setColor( 0 );

                drawRows( g, screen, stringHeight );

                int nScrollY = cameraY;
                int regionY = contentBottom;

                boolean top, bottom;
                int textWidth;
                int choice;

                if ( canMoveDown() == false )
                {
                    top = true;
                }
                else
                {
                    top = false;
                }

                if ( canMoveUp() == false )
                {
                    bottom = true;
                }
                else
                {
                    bottom = false;
                }

                int pageX = bannerWidth;
                textWidth = getTextWidth();
                choice = visibleCount();

                int k = screen.getPages()[0].length; // number of items on the page
                int availableHeight = rowY( choice ); // number of pixels of height we have to work with...

                // As in the list case, rows are reserved when fewer than doorCount pixels would
                // remain below the visible items.
                if ( k > choice && regionY - availableHeight < doorCount )
                {
                    int nOffset = 0;

                    if ( doorCount > lineHeight )
                    {
                        if ( doorCount > lineHeight )
                        {
                            nOffset = 2;
                        }
                    }
                    else
                    {
                        nOffset = 1;
                    }

                    k += nOffset;
                    setSprite( choice, k );
                    choice -= nOffset;
                }

                // recompute the available height based off a possibly new choice cut
                int shown = Math.min( k, choice );

                availableHeight = rowY( shown );

                int centerX = pageX + ( textWidth >> 1 );

                int firstIndex = firstVisibleIndex();

                // The same grouping applies here: (regionY - availableHeight) / 2 centres the page
                // vertically.
                int yW = nScrollY + ( regionY - availableHeight >> 1 );

                g.setClip( pageX, yW, textWidth, availableHeight );

                int startY = yW;
                drawLines( g, screen.getPages()[0], firstIndex, firstIndex + shown, textFont, centerX, startY, 3, 17 );

                g.setClip( 0, 0, screenWidth, screenHeight );

                drawScrollArrows( g, centerX - ( lineCount >> 1 ), startY, availableHeight, top, bottom );
            }
            break;

            case 16:
            case 32:
            {
                ResourceLoader main;
                int color;

                // Type 32 shows backdrop centred on black, while type 16 is a plain fill.
                if ( bpType != 32 )
                {
                    main = null;
                    color = 0xF9DB7B;
                }
                else
                {
                    main = backdrop;
                    color = 0;
                }

                g.setColor( color );
                g.fillRect( 0, 0, screenWidth, screenHeight );

                if ( main != null )
                {
                    main.drawAt( g, screenWidth >> 1, screenHeight >> 1, 3 );
                }

                if ( debug )
                {
                    drawOverlay( g, screen );
                }
            }
            break;

            case 64:
            {
                g.setColor( 0 );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                exitMenu.drawAt( g, screenWidth >> 1, screenHeight >> 1, 3 );

                if ( debug )
                {
                    drawOverlay( g, screen );
                }
            }
            break;

            case 512:
            {
                g.setColor( 0 );

                drawRows( g, screen, stringHeight );
            }
            break;

            default:
                break;
        }

        // Soft keys are drawn last, over every screen type.
        drawSoftKeys( g, activeHint, activeDesc );
    }
}
