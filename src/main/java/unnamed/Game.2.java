package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable
{
	public static final int[]	keyGroupA;
	public static final int[]	backKeySet;
	public static final int[]	fireKeySet;
	public static int[]	dirDx;
	public static int[]	dirDy;
	private boolean		paused;
	private long		lastFrameMillis;
	private int			selectedIndex;
	private short[]		cellSizes;
	private Player[]		players;
	private Level		clock;
	private boolean		soundEnabled;
	private long		lastTick;
	private ResourceLoader	overlayImage;
	private int			menuState;
	private int[]		playerIds;
	private Level		dialogBox;
	private int			flags;
	private int[]		cooldowns;
	private int[][]		cellPositions;
	private boolean		dirty;
	private int[]		gridSizes;
	private int[][]		counterTable;
	private int[]		counters;
	private Level		backgroundSprite;
	private ResourceLoader	dangerImage;
	private boolean		blinking;
	private Level[]		activeSprites;
	private char[][]	wrappedLines;
	private boolean		dirty2;
	private long		lastUpdateMillis;
	private boolean[]	flags2;
	private Level		cursorSprite;
	private int			stageIndex;
	private int			contentHeight2;
	private boolean		demoMode;
	private int[]		playerVolumes;
	private int			focusIndex2;
	private boolean		capsLock;
	private Object		playerLock;
	private boolean		dataLoaded;
	private StringBuffer	textBuffer;
	private int			menuTop;
	private int			anchorY;
	private boolean		pendingRedraw;
	private Vector		animations;
	private int			coinCount;
	private int			anchorX;
	private int			bottomRowY;
	private int			ammo;
	private int			cursorLeft;
	private int			bonusCount;
	private int			cursorRight;
	private int			cursorWidth;
	private int			anchor;
	private int[][]		hitBoxes;
	private char[][][]	textPages;
	private int			cursorBottom;
	private int[]		entryActive;
	private int			eventDelay;
	private int[]		columns;
	private int			defCounter;
	private int			barTop;
	private boolean		hasFocus;
	private int			focusedRow;
	private boolean[][]	flagGrid;
	private int			columnCount;
	private boolean[]	enabled;
	private boolean		isOver;
	private int			topBarHeight;
	private int[]		counters2;
	private int			baseX;
	private int			baseY;
	private int			fadeTimer;
	private int			bannerHeight;
	private int			scrollX;
	private int			scrollY;
	private int			blinkTimer;
	private int			activeSlot;
	private boolean		busy;
	private int			headerY;
	private int[]		eventQueue;
	private int			bannerX2;
	private int			eventHead;
	private int			animFrame;
	private int			idleCount;
	private boolean		isFading;
	private Game		parent;
	private String[]	cheatStrings;
	private String[]	extraCheatStrings;
	private ResourceLoader	labelFont;
	private int			focusIndex;
	private ResourceLoader	highlightFont;
	private ResourceLoader	font;
	private ResourceLoader	dimFont;
	private ResourceLoader	aboutMenu;
	private ResourceLoader	exitMenu;
	public ResourceLoader		textFont;
	public char[]				titleText;
	public Level				treeLayer;
	public int					bannerX;
	public int					bannerY;
	public int					bannerWidth;
	public int					energy;
	public int					columnWidth;
	public int					gridCols;
	public int					gridRows;
	public int					cellSize;
	public int					bottomY;
	public int					marginY;
	public int					padding;
	public int					detailHeight;
	public int					fontSize;
	public int					bottomPadding;
	public int					cursorIndex;
	public int					menuWidth;
	public int					innerLeft;
	public int					innerRight;
	public int					arrowX;
	public int					itemHeight;
	public int					footerHeight;
	public int					topHeight;
	public int					hudWidth;
	public int					panelWidth;
	public char[]				hintChars;
	public char[]				labelsC;
	public char[]				labelsD;
	public char[]				labelsE;
	public char[]				backLabel;
	public char[]				fontChars;
	public char[]				captionChars;
	public char[]				bodyChars;
	public char[]				exitLabel;
	public char[]				cancelLabel;
	public char[][]				levelNames2;
	public Level				backgroundSprite2;
	public Level				arrowsSprite;
	public Level				menuHighlightSprite;
	public Level				enemySprite;
	public Level				itemSprite;
	public Level				bossSprite;
	public Scroller				effects;
	public Actor[]				actors;
	public EffectLayer			effectLayer;
	public int					currentLevel;
	public int					cursorIndex2;
	public boolean				awardsHidden;
	public int					comboCount;
	public int					maxCombo;
	public int					scoreBase;
	public boolean				finished;
	public Level				activeItem;
	public int[]				laneX;
	public int[]				laneY;
	public boolean				exiting;
	public Navigator			recordHandler;
	public GameListener			listener;
	public int					contentWidth;
	public int					doorCount;
	public boolean				hasSave;
	public ResourceLoader		backdrop;
	public int					mode;
	public Level				portraitSprite;
	public FontRenderer			effectsPlayer;
	public ResourceLoader		inventoryMenu;
	public Level				avatarSprite;
	public Level				frameSprite;
	public MapLoader			mapLoader;
	public Interpolator			effectsPlayer2;
	public Level				game;
	public Board				animator;
	public ResourceLoader		gameImage;
	public int					screenWidth;
	public int					screenHeight;
	public int					animDelay;
	public int					lineHeight;
	public int					lineCount;
	public int					shieldLevel;
	public ResourceLoader		activeScreen;
	public int					lineMax;
	public int					maxLabelCount;
	public char[][]				menuLabels;
	public char[]				digitChars;
	public char[]				inputBuffer;
	public char[]				nameBuffer;

	/**
	 * Runs queued loading steps under a time budget, then handles the current state, either
	 * returning or switching to a new one.
	 */
	private synchronized void processEvents(int delta)
	{
		if (!busy && animFrame > 0)
		{
			// Runs queued loading steps for at most 100 ms per call
			long startMillis = System.currentTimeMillis();
			// Being a do-while, at least one step runs per call even if the 100 ms budget was
			// already spent on entry.
			do
			{
				// eventQueue is used as a ring: eventHead names the next step and animFrame counts
				// the steps still pending, so the animFrame > 0 guard is what keeps this read off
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
					setVibration(false);
					addMessage("#3000");
					addMessage("#6736");
					addMessage("#3737");
					addMessage("#1771");
					addMessage("#3993");
					addMessage("#7172");
					addMessage("#9111");
					addMessage("#3939");
					addMessage("#9119");
					addMessage("#7777");
					addMessage("#3333");
					addMessage("#2222");
					addMessage("#8978");
					addMessage("#1111");
					addMessage("#1991");
					addMessage("#2992");
					addMessage("#9133");
					addMessage("#7133");

					// Fills 18 entries with i from 1 to 6 and c from 1 to 3 at index (i - 1) * 3 +
					// (c - 1), e.g. i = 2, c = 3 gives "#117723" at index 5.
					cheatStrings = new String[18];
					for (int i = 1, j = 0; i <= 6; i++)
					{
						for (int c = 1; c <= 3; c++)
						{
							cheatStrings[j] = "#1177" + i + c;
							addMessage(cheatStrings[j]);
							j++;
						}
					}

					extraCheatStrings = new String[] { "#993479", "#679134", "#497463", "#143167", "#173646",
							"#797136" };

					for (int i = 0; i < extraCheatStrings.length; i++)
					{
						addMessage(extraCheatStrings[i]);
					}

					addMessage("#749761");

					setSelection(-1);

					digitChars = "0123456789".toCharArray();
					menuLabels = new char[][] { "0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(),
							"def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
							"mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
							"wxyz9".toCharArray(), null, "_".toCharArray() };
					// A char literal used as a size gives zero-length buffers here.
					inputBuffer = new char['\0'];
					nameBuffer = new char['\0'];
					focusIndex = -1;
					lineMax = 10;
					maxLabelCount = 15;

					maxLabelCount = 8;

					initScores();
				}
					break;
				case 2:
				{
					players = new Player[6];
					playerVolumes = new int[6];
					for (int i = 0; i < playerVolumes.length; i++)
					{
						playerVolumes[i] = 1;
					}
					playerIds = new int[players.length];
					flags2 = new boolean[players.length];
					for (int i = 0; i < flags2.length; i++)
					{
						flags2[i] = false;
					}
					playerLock = new Object();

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
								ByteArrayInputStream bs = new ByteArrayInputStream(data);
								if (isSlotUsable(i >> 1))
								{
									Player player;
									// A player that cannot be created leaves its slot null, and a
									// failed read skips the slot, with nothing reported in either
									// case.
									try
									{
										player = Manager.createPlayer(bs, soundResources[i + 1]);
										configurePlayer(player, 1);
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
								controlPlayer(2, i >> 1, (long) 25);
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
					String catalogURL = ((MIDlet) SystemContext.getInstance())
							.getAppProperty("UNITYGAMECATALOGURL");
					// dirty2 is true only when the catalog property is present.
					dirty2 = (catalogURL != null);
					eventDelay = 10;
					hasSave = false;
				}
					break;
				case 4:
				{
					parent = this;
					int cursor = cursorIndex2;
					// stageIndex is one less than the segment for the saved cursor, and any saved
					// progress resets menuState to 0.
					stageIndex = parent.game.findSegment(cursor) - 1;
					if (cursor > 0)
					{
						menuState = 0;
					}
					levelNames2 = new char[1][];
					int groundHeight = backgroundSprite2.frameWidth(3);
					int text_frame_height = backgroundSprite2.frameWidth(5);
					cursorWidth = backgroundSprite2.frameHeight(5);
					int grassHeight = arrowsSprite.frameHeight(2);
					int grassLeft = arrowsSprite.frameWidth(2);
					clock = new Level(parent, false);
					clock.loadAll("/pyramid.png", "/pyramid.dat", "/pyramid.ani");
					dialogBox = new Level(clock);
					// For stages past the first, the dialog is put on the last frame of that
					// stage's animation.
					if (stageIndex > 0)
					{
						dialogBox.selectByName("stage" + (stageIndex));
						dialogBox.setFrame(dialogBox.frame + dialogBox.remainingFrames());
					}
					focusIndex2 = ((clock.frame - 1) + stageIndex);
					contentHeight2 = ((screenWidth - (clock.frameHeight(clock.frame))) >> 1);

					// The shift binds looser than the subtraction, so this is (groundHeight -
					// footerHeight) / 2, e.g. 40 and 12 give 14; the same holds for the other "a -
					// b >> 1" lines here.
					bannerX2 = groundHeight - footerHeight >> 1;
					headerY = bannerX - footerHeight;
					menuTop = headerY - 9 - groundHeight;
					coinCount = (menuTop - cellSize);
					marginY = (0);

					isFading = false;
					anchorY = menuTop + (groundHeight - grassLeft >> 1);
					ammo = bannerWidth - grassHeight;

					anchorX = bannerWidth + getTextWidth();

					bottomRowY = (menuTop + (groundHeight - footerHeight >> 1));
					cursorRight = (cursorWidth >> 1);
					cursorLeft = menuTop - (text_frame_height - groundHeight >> 1);
					// anchor is one fifth of the text width minus the cursor width, and
					// cursorBottom sits two cursor-plus-gap steps past bonusCount, e.g. width 200
					// and cursor 20 give anchor 20 and cursorBottom = bonusCount + 80.
					anchor = (getTextWidth() / 5) - cursorWidth;
					bonusCount = bannerWidth + (anchor >> 1);
					cursorBottom = bonusCount + ((cursorWidth + anchor) * 2);
				}
					break;
				case 5:
				{
					// One try covers the whole step, so an exception silently skips every
					// allocation after the one that failed.
					try
					{
						counters = new int[5];
						activeItem = new Level(this, false, false);
						activeItem.load("/tutorial.png", "/tutorial.dat");
						counterTable = new int[4][2];
						gridSizes = new int[4];
						cellPositions = new int[8][2];
						cooldowns = new int[8];
						counters2 = new int[2];
						bossSprite = new Level();
						portraitSprite = new Level(System.currentTimeMillis());
						game = new Level(false);
						game.loadFrameTimes();
						animator = new Board(this, 20);
						animator.init();
						flagGrid = new boolean[3][];
						for (int i = 0; i < flagGrid.length; i++)
							flagGrid[i] = new boolean[13];
						enabled = new boolean[4];
						resetGame();
						mapLoader = new MapLoader(this);
						mapLoader.init();

						{
							frameSprite = new Level(this, false, false, false);
							frameSprite.initPole();
						}

						{
							inventoryMenu = new ResourceLoader(this, 2, false);
							inventoryMenu.initMenu();
						}

						{
							avatarSprite = new Level(this, false, false, false, false);
							avatarSprite.loadBranchSlots();
						}

						{
							effectsPlayer2 = new Interpolator(this, 100);
							effectsPlayer2.init();
						}

						{
							effectsPlayer = new FontRenderer(this, 1);
							effectsPlayer.init();
						}

						{
							effects = new Scroller(this);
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
							effectLayer = new EffectLayer(this);
							effectLayer.init();
						}

						{
							hitBoxes = new int[40][];
							entryActive = new int[40];
							textPages = new char[40][][];

							for (int i1 = 0; i1 < 40; i1++)
							{
								hitBoxes[i1] = new int[2];
							}
						}

						dangerImage = new ResourceLoader("/dangerzone.png");
						blinking = false;
						columns = new int[8];
						// Step 8 writes laneX[0], laneX[2], laneY[1] and laneY[3], so dirDx and
						// dirDy must hold at least four entries.
						laneX = new int[dirDx.length];
						laneY = new int[dirDy.length];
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
					footerHeight = (textFont.getHeight());
					lineHeight = footerHeight + 3;
					backgroundSprite2 = new Level(this, false, false);

					backgroundSprite2.load("/stone.png", "/stone.dat");

					enemySprite = new Level(this, false, false);

					enemySprite.load("/stonebottom.png", "/stonebottom.dat");

					itemSprite = new Level(this, false, false);

					itemSprite.load("/menubackground.png", "/menubackground.dat");

					treeLayer = new Level(this, false, false);

					treeLayer.load("/trees.png", "/trees.dat");

					arrowsSprite = new Level(this, false, false);

					arrowsSprite.load("/arrows.png", "/arrows.dat");

					menuHighlightSprite = new Level(this, false, false);

					menuHighlightSprite.load("/menuhighlight.png", "/menuhighlight.dat");

					panelWidth = backgroundSprite2.frameWidth(3);
					lineCount = arrowsSprite.frameHeight(0);
					shieldLevel = arrowsSprite.frameWidth(0);
					// The addition binds first: (shieldLevel + 3) * 2, e.g. 10 gives 26.
					doorCount = (shieldLevel + 3 << 1);
					itemHeight = (screenHeight - itemSprite.frameWidth(1));
					bannerX = (screenHeight - enemySprite.frameWidth(2));
					int levelImageHeight = backgroundSprite2.frameHeight(3);
					bannerY = (screenWidth - levelImageHeight >> 1);
					bannerWidth = (bannerY + backgroundSprite2.frameHeight(0));
					// Clamped so energy and gridRows never go negative on short screens.
					energy = (Math.max(bannerX - backgroundSprite2.frameWidth(backgroundSprite2.frame),
							0));
					topHeight = backgroundSprite2.offsetY[2];
					bottomY = (bannerX - (energy + topHeight));
					gridRows = energy;
					int statsImageHeight = enemySprite.frameHeight(2);
					columnWidth = statsImageHeight + bannerY;
					gridCols = bannerY + levelImageHeight - statsImageHeight - statsImageHeight;

					arrowX = screenWidth - treeLayer.frameHeight(1);
					hudWidth = backgroundSprite2.offsetY[3];
					cellSize = hudWidth - backgroundSprite2.offsetY[4];
					padding = menuHighlightSprite.frameWidth(6);
					detailHeight = menuHighlightSprite.frameWidth(7);
					menuWidth = padding + menuHighlightSprite.frameWidth(8) + detailHeight;
					// Splits the space around the text line so that fontSize + cursorIndex +
					// footerHeight equals menuWidth even when odd, e.g. 31 - 12 = 19 gives 9 and
					// 10.
					fontSize = menuWidth - footerHeight >> 1;
					cursorIndex = menuWidth - footerHeight - fontSize;
					bottomPadding = padding - fontSize + (detailHeight - cursorIndex);
					innerLeft = menuHighlightSprite.frameHeight(0);
					innerRight = menuHighlightSprite.frameHeight(3);
					activeSlot = -1;
					cellSizes = new short[35];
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
						setPendingMode(computePending(true), false);
						int tailIndex = cursorSprite.phase;
						// The background is reloaded only when missing or when the row changes;
						// nulling it and collecting first frees the old image before the new one
						// is loaded.
						if (backgroundSprite == null || focusedRow != tailIndex)
						{
							backgroundSprite = null;
							System.gc();
							backgroundSprite = new Level(this, false, false);
							backgroundSprite
									.load("/bg" + tailIndex + ".png", "/bg" + tailIndex + ".dat");
							System.gc();
						}
						bossSprite.layoutIn(this);
						for (int i = 0; i < laneX.length; i++)
						{
							laneX[i] = 0;
							laneY[i] = 0;
						}
						int contentWidth = contentWidth();
						// The content is centred horizontally, or pinned to 0 when it is wider
						// than the screen.
						int contentLeft = ((screenWidth > contentWidth)) ? (screenWidth - contentWidth) >> 1
								: 0;
						// Lane positions are in 16.16 fixed point, e.g. a left edge of 20 is
						// stored as 1310720.
						laneX[0] = contentLeft << 16;
						laneX[2] = (contentLeft + contentWidth) << 16;
						laneY[1] = -Metrics.margin;
						laneY[3] = screenHeight << 16;
						if (awardsHidden)
						{
							setPendingMode(0, false);
						}
						int backgroundHeight = backgroundSprite.frameWidth(0);
						int boardTop = ((bossSprite.state) + (bossSprite.extent));
						int screenBottom = screenHeight;
						int labelHeight = labelFont.getHeight();
						// Leftover height below the background is shared between the top bar and
						// the bottom banner: less than a text line goes wholly to the top bar;
						// more than a label is split evenly, e.g. 30 + label 10 gives 20 and 20;
						// otherwise the banner takes it all.
						if ((labelHeight + backgroundHeight) < screenBottom)
						{
							int spaceBelow = screenBottom - (labelHeight + backgroundHeight);
							int unusedSpace = 0 + textFont.getHeight();
							if (spaceBelow < unusedSpace)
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
							defCounter = topBarHeight - labelHeight >> 1;
						}
						else
						{
							bannerHeight = 0;
							topBarHeight = labelHeight;
						}
						int gap = (bossSprite.extent) >> 2;
						baseX = boardTop - gap;
						int gapY = ((bossSprite.state) + gap);
						baseY = gapY + (highlightFont.measure(ResourceLoader.lookupText(131242), 2, 1) >> 1);
						columnCount = gapY;
						if (bannerHeight > 0)
						{
							barTop = (screenHeight - bannerHeight);
						}
						fadeTimer = topBarHeight - activeItem.offsetY[11];
						bossSprite.flags = topBarHeight;
						// Height left between the bars, and phase is how far the background
						// overflows it, never below 0.
						int space = ((screenBottom - topBarHeight) - bannerHeight + 0);
						bossSprite.selected = space;
						if (backgroundHeight > (space))
						{
							bossSprite.phase = backgroundHeight - (space);
						}
						else
						{
							bossSprite.phase = 0;
						}
						int voicePos = (((activeItem.frameHeight(11)) >> 1) + activeItem.offsetX[11]);
						if (!cursorSprite.isAtOne())
						{
							comboCount = cursorSprite.limit;

							setPair(0, columnCount - voicePos, fadeTimer);
						}
						else
						{
							comboCount = 65536;
							maxCombo = cursorSprite.state;
							hasFocus = false;

							setPair(1, baseY - voicePos, fadeTimer);
						}
						for (int i = 0; i < columns.length; i++)
						{
							columns[i] = 0;
						}
						for (int i = 0; i < 13; i++)
						{
							setVisible(i, 0, false);
						}
						for (int i = 0; i < 4; i++)
						{
							setEnabled(i, false);
						}
						isOver = false;
						paused = false;
						mapLoader.reset();
						mapLoader.clear();
						effectsPlayer2.setLevel(tailIndex);
						effectsPlayer2.reset();
						effectsPlayer.reset();
						effects.reset();
						for (int i = 0; i < actors.length; i++)
						{
							actors[i].reset(i);
						}
						effectLayer.reset();
						flags = 0;
						dirty = false;
						for (int i = 0; i < counters2.length; i++)
						{
							counters2[i] = 0;
						}
						// Timers must be initialised before they are reset below.
						Level.initTimers(13);
						for (int i = 0; i < 13; i++)
						{
							Level.resetTimer(i);
						}
						setAutoPlay(false);
						effectsPlayer.start();
						animator.start();
						mapLoader.begin();
						refreshLayers();
						// activeSprites must already hold at least 40 slots, since only its
						// elements are created here.
						for (int i = 0; i < 40; i++)
						{
							entryActive[i] = -1;
							textPages[i] = null;
						}
						initBoard();
						for (int i = 0; i < 40; i++)
						{
							activeSprites[i] = new Level(this);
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
					boolean demoMode = ((MIDlet) SystemContext.getInstance())
							.getAppProperty("UNITYDEMOMODE") != null;
					this.demoMode = (demoMode);

					listener = new ResourceLoader();

					animDelay = -1;
					String catalogCommunity = ((MIDlet) SystemContext.getInstance())
							.getAppProperty("OPERATORCOMMUNITY");
					// Any other community value, or none, leaves animDelay at -1.
					if (catalogCommunity != null)
						if (catalogCommunity.equals("IPC"))
							animDelay = 1;
						else if (catalogCommunity.equals("SPR"))
							animDelay = 2;

					if (hasUpgrades())
					{

						if (recordHandler == null)
						{

							recordHandler = new Navigator();
						}
					}
					exiting = true;
				}
					break;
				case 11:
					loadProgress();
					if (isUpgraded())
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
								setVibration(in.readBoolean());
								setSelection(in.readInt());
							}
							finally
							{
								in.close();
							}
						}
						catch (Exception ex1)
						{
						}
					}

					dataLoaded = true;
				}
					break;
				case 13:
					titleText = ResourceLoader.loadChars(0);
					hintChars = ResourceLoader.loadChars(3);
					labelsC = ResourceLoader.loadChars(0);
					labelsD = ResourceLoader.loadChars(0);
					labelsE = ResourceLoader.loadChars(1);
					backLabel = ResourceLoader.loadChars(1);
					fontChars = ResourceLoader.loadChars(4);
					captionChars = ResourceLoader.loadChars(2);
					bodyChars = ResourceLoader.loadChars(0);
					exitLabel = ResourceLoader.loadChars(1);
					cancelLabel = ResourceLoader.loadChars(7);
					ResourceLoader.loadChars(6);
					ResourceLoader.loadChars(7);
					break;
				case 14:

					// Groups are registered before the loaders that name them; textFont and
					// gameImage share group 72.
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

					gameImage = new ResourceLoader(72, false);

					textFont = new ResourceLoader(72, false);

					labelFont = new ResourceLoader(80, false);

					highlightFont = new ResourceLoader(65, false);

					font = new ResourceLoader(64, false);

					dimFont = new ResourceLoader(73, false);

					break;
				case 15:
					exitMenu = new ResourceLoader("/splash.png");

					backdrop = new ResourceLoader("/licensor.png");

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
							+ (eventQueue[eventHead])));
				}
				// Wraps the head back to the start, e.g. with a queue of length 5 a head of 4
				// moves to 0.
				eventHead = ((eventHead + 1) % eventQueue.length);
				// When the last pending step runs, the queue is dropped and animFrame held at 0,
				// so later calls skip loading entirely.
				if (--animFrame <= 0)
				{
					animFrame = 0;
					eventQueue = null;
					break;
				}

			}
			while ((System.currentTimeMillis() - startMillis) < 100);
		}
		else if (!busy)
		{
			idleCount = 0;
		}
		if (hasUpgrades() && listener instanceof ResourceLoader)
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
				if (aboutMenu == null)
				{
					aboutMenu = new ResourceLoader("/iplay.png");
				}
				// Only a key state of -65536 advances.
				if (readKeyState() == -65536)
				{
					nextState = 1;
					break;
				}
				return;
			}
			case 1:
			case 2:
			case 14:
				// While busy, a key from keyGroupA just clears busy and the state is left as is
				// for this frame.
				if (!busy)
				{
					if (readKeyState() == -65536)
					{
						nextState = 6;
						busy = false;
						break;
					}
					return;
				}
				if (anyKeyHeld(keyGroupA))
				{
					busy = false;
					return;
				}
				return;
			case 3:
			case 4:
				if (!busy)
				{
					if (readKeyState() == -65536)
					{
						nextState = 7;
						busy = false;
						break;
					}
					return;
				}
				if (anyKeyHeld(keyGroupA))
				{
					busy = false;
					return;
				}
				return;
			case 5:
				if (readKeyState() == -65536)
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
				updateRender(delta);
				return;
			case 7:
			{
				if (parent.game.findSegment(cursorIndex2) > 1)
				{
					dialogBox.step(false);
				}
				if (isFading)
				{
					dialogBox.selectByName("stage" + stageIndex);
					isFading = false;
				}
				int lvl = cursorIndex2;
				switch (menuState)
				{
				case 1:
					if (parent.anyKeyHeld(Game.keyGroupA) || parent.wasKeyPressed(21))
					{
						menuState = 0;
						refreshCounter();
						if (!hasUpgrades())
						{
							if (isUpgraded())
							{

								closeLevel();
								replaceState(6);
								return;
							}
							else
							{
								resetAndPush(5);
								return;
							}
						}
						else
						{
							resetAndPush(2);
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
					if (parent.anyKeyHeld(Game.keyGroupA) || parent.wasKeyPressed(21))
					{
						// Only levels up to cursorIndex2 can be chosen; picking an earlier one
						// sets awardsHidden.
						if (selectedIndex <= lvl)
						{
							hasSave = false;
							awardsHidden = ((selectedIndex < lvl));
							currentLevel = selectedIndex;
							resetAndPush(13);
						}
						return;
					}
					if (parent.anyKeyHeld(Game.backKeySet))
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
					if (parent.anyKeyHeld(Game.fireKeySet))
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
					switch (mode)
					{
					case 2:
						break;
					case 3:
						tick(delta);
						if (isIdle())
						{
							paused = true;
							Level.resetTimer(10);
							setState2(5);
						}
						break update;
					case 4:
						if (anyKeyHeld(Game.keyGroupA))
						{
							setState2(5);
						}
						break update;
					case 5:
						// After an idle pause, the round ends only once timer 10 has run past 1000
						// ms.
						if (paused && Level.elapsedTime(10) <= 1000)
						{
							break update;
						}
						finishRound();
						if (!awardsHidden)
						{
							if (canUseItem())
							{
								animator.submit(game.level.extent);
							}
							cursorIndex2 = game.cursor + 1;
							setPendingMode(
									(scoreFromCoins())
											+ (scoreFromCombo())
											+ (scoreFromLevel())
											+ (computePending(false)),
									true);

							int lvl = cursorIndex2;
							// currentLevel moves on only when the finished level is the furthest
							// reached and the next is below 30.
							if (game.cursor >= lvl - 1 && lvl < 30)
							{
								currentLevel = lvl;
							}
							scoreBase = getStat(0) + scoreBase;
							lvl = game.cursor;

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
							if (!isVisible(1, 1) && newScore >= (100))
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
								if (!finished)
								{
									setVisible(12, 0, true);
								}
							}
							setMarker(0, 1);
							setMarker(1, 2);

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
							paused = true;
							Level.resetTimer(10);
							setState2(5);
						}
						break update;
					case 7:
						if (anyKeyHeld(Game.keyGroupA) && effectsPlayer2.count > (4))
						{
							finishRound();
							reloadState();
							replaceState(11);
							break update;
						}
						break;
					case 8:
						if (paused && Level.elapsedTime(10) <= 1000)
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
					if (game.level.isAtTwo() && frameSprite.enabled)
					{
						// Keys 0 to 9 are scanned in order, and the lowest one pressed wins.
						for (int k = 0; k <= 9; k++)
						{
							if (wasKeyPressed(k))
							{
								frameSprite.cursor = k - 0;
								break;
							}
						}
					}
					tick(delta);
				}
				if (wasKeyPressed(22))
				{
					openMenu();
					return;
				}
				return;
			case 13:
				if (readKeyState() == -65536)
				{
					nextState = 18;
					break;
				}
				return;
			case 15:
				if (readKeyState() == -65536)
				{
					nextState = 6;
					break;
				}
				return;
			// Rendering continues here while upgrades are on and exiting is false; otherwise the
			// state moves to 11.
			case 17:
				if (hasUpgrades() && !exiting)
				{
					updateRender(delta);
					return;
				}
				nextState = 11;
				break;
			// State 18 waits for a key from keyGroupA before moving to 10.
			case 18:
				if (!anyKeyHeld(keyGroupA))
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

}
