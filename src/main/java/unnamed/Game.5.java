package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class Game extends GameCanvas implements GameListener, PlayerListener, Runnable {
	public static int[]     scoreTable;
    public static int[]     timeTable;
    public static int       frameCounter;

    public static boolean showContinuePrompt = false;
    
	private   boolean paused;
    private   int       menuIndex;
	private   Object 	inputLock;
    private   short[]       cellSizes;
    private   Player[]      players;
	private   boolean	soundEnabled;
	private   long 		lastTick;
	private   int           menuState;
	private   byte[] 		keyStates;
    private   int         flags;
    private   int[]         cooldowns;
	private   int[][]    	cellPositions;
	private   boolean 		dirty;
    private   Level    backgroundSprite;
    private   ResourceLoader  dangerImage;
	private   Level[]  	activeSprites;
	private   char[][] 		labels;
	private   byte[] 		keyCopy;
	private   int 			stageIndex;
	private   Vector        pendingEvents;
    private   int         focusIndex2;
    private   boolean         dataLoaded;
	private   StringBuffer 	textBuilder;
	private   int 			anchorY;
	private   boolean 		capsLock;
    private   int         coinCount;
	private   int 			repeatState;
	private   int 			anchorX;
	private   int       	bottomRowY;
    private   int         cursorRight;
	private   char[][]       infoLines;
	private   int 			anchor;
	private   char[][][]    textPages;
    private   int[]         columns;
    private   int         savedState;
    private   int         phase;
    private   boolean[][]   flagGrid;
	private   int 			columnCount;
	private   int           loadProgress;
	private   int           musicVolume;
	private   int           bannerHeight;
    private   int         activeSlot;
	private   int 			startIndex;
    private   int         cursorRow;
    private   int         selectedIndex;
    private   boolean         busy;
    private   int         minAngle;
    private   int         maxAngle;
	private   boolean 		isFading;
	private   int[]         levelOrder;
	private   int 			repeatCount;
	private   int           preloadTick;
    public    ResourceLoader textFont;
	public    char[] 		titleText;
	public    int       	titleY;
	public    int			gridRows;
	public    int 			marginY;
	public    int			detailHeight;
	public    int 			fontSize;
	public    int			bottomPadding;
	public    int  		cursorIndex;
    public    int         itemHeight;
	public    int			hudY;
	public    int			hudHeight;
	public    char[] hintChars;
	public    char[] macroA;
	public    char[] catalog;
	public    char[] macroB;
	public    char[] fontChars;
	public    char[] captionChars;
	public    char[] cancelLabel;
	public    char[] resultChars;
	public    char[][] optionLabels;
	public    char[] highlightChars;
	public    Level arrowsSprite;
	public    Level bossSprite;
	public    int cursorIndex2;
	public    boolean awardsHidden;
	public    int lastKeyCode;
	public    int missCount;
	public    int comboCount;
	public    int maxCombo;
	public    boolean finished;
	public    boolean inputEnabled;
	public    int[]          laneX;
	public     char[] inputText;
	public    boolean exiting;
	public    Navigator navigator;
	public    GameListener listener;
	public    int cameraY;
	public    int contentBottom;
	public    int doorCount;
	public    int[]  doorPositions;
	public    char[][] levelNames;
	public    boolean hasSave;
	public    int actionPoints;
	public    int mode;
	public    FontRenderer effectsPlayer;
	public    Interpolator effectsPlayer2;
	public    Level game;
	public    Board animator;
	public    int screenWidth;
	public    int screenHeight;
	public    char[] confirmChars;
	public    Level chainSprite;
	public    int pointerX;
	public    int pointerY;
	public    int worldOffset;
	public    int nameMode;
	public    int animDelay;
	public    int shieldLevel;
	public    ResourceLoader activeScreen;
	public    int currentAction;
	public    char[] inputBuffer;
	public    char[] nameBuffer;

	/**
	 * Only screen states 6, 7, 8 and 17 reach the command switch; states 11 and 12 route by which
	 * label the command came from, and state 9 pops the screen stack on command 53.
	 */
	public final void dispatchCommand(ResourceLoader screen, int menuId, Object origin) {
		int state = screenState();
		if (state != 6 && state != 7 && state != 8 && state != 17) {
			if (state != 11 && state != 12) {
				if (state == 9 && menuId == 53) {
					resetMenu();
				}
			} else {
				if (origin == titleText) {
					onTitleCommand(menuId);
					return;
				}
				if (origin == fontChars) {
					clearTimers();
				}
			}
			return;
		}
		switch (menuId) {
		case 10:
			showScreen(7);
			return;
		case 12:
			if (origin == catalog) {
				saveSettings(-1);
				saveProfile(-1);
				openUrl(((MIDlet) AppContext.getMidlet()).getAppProperty("UNITYGAMECATALOGURL"));
			}
			return;
		case 21:
			if (origin == catalog) {
				quit(false);
			}
			return;
		case 24:
			if (origin == catalog) {
				clearProfile();
				saveProfile(-1);
				if (isOnlineEnabled() && !exiting) {
					resultChars = getNameChars(false);
					pushScreen(7);
					return;
				}
				if (!hasProfile()) {
					showScreen(25);
					return;
				}
				pushScreen(13);
				return;
			}
			if (origin == macroB) {
				showScreen(6);
			}
			return;
		case 25:
			if (origin == macroA) {
				if (inputBuffer.length > 0) {
					resultChars = inputBuffer;
					saveProfile(-1);
					hasSave = true;
					pushScreen(7);
				}
				return;
			}
			if (origin == captionChars) {
				deleteLastChar();
				return;
			}
			if (origin == hintChars) {
				showScreen(6);
			}
			return;
		case 29:
			if (origin != titleText) {
				int next;
				if (hasSave) {
					hasSave = false;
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
				onNavigate(menuId);
				return;
			case 37:
				exiting = false;
				showScreen(3);
				return;
			case 38:
				if (origin == macroA) {
					int next;
					if (screen.getSelectedIndex() != 0) {
						next = 3;
						exiting = true;
					} else {
						next = 39;
					}
					showScreen(next);
				}
				break;
			case 39:
			case 40: {
				if (origin == titleText) {
					String nameText = null;
					if (nameMode == 2) nameText = new String(nameBuffer);
					this.navigator.register(new String(inputBuffer), nameText, this.listener);
					requestAction(menuId);
					return;
				}
				if (origin != captionChars) {
					if (origin == hintChars) {
						showScreen(38);
					}
					return;
				}
				if (menuId != 40) {
					deleteLastChar();
					return;
				}
				editPassword();
				return;
			}
			case 44: {
				if (origin != macroA) {
					showScreen(49);
					return;
				}
				// The selected row maps to a rank counted down from 10, so row 0 asks for rank 10
				// and row 3 for rank 7.
				int rank = 10 - screen.getSelectedIndex();
				sendScore();
				this.navigator.requestRank(rank, null, this.listener);
				requestAction(44);
				return;
			}
			case 57: {
				if (origin != catalog) {
					pushScreen(11);
					return;
				}
				requestAction(57);
				int contractID = savedState, costPlayfield = missCount;
				// A pointer of -1 means no board is chosen yet; a cost up to 19 uses the default
				// board, anything above uses "ADVANCED".
				if (pointerX == -1) {
					setPointer(contractID, costPlayfield);
					if (costPlayfield <= 19) this.navigator.requestScores(contractID, "", null, this.listener);
					else this.navigator.requestScores(contractID, "ADVANCED", null, this.listener);
					return;
				}
				// worldOffset keeps the id so that onScoreResult issues one more request before
				// finishing.
				worldOffset = contractID;
				if (pointerY > 19) this.navigator.requestScores(pointerX, "ADVANCED", null, this.listener);
				else this.navigator.requestScores(pointerX, "", null, this.listener);
				return;
			}
			default:
				break;
			}
		}
	}

	public final void onScoreResult(int requestId, int count, String message) {
		// A worldOffset of -1 means no follow-up is pending, so this result ends the chain and
		// screen 59 shows the message.
		if (worldOffset == -1) {
			setPointer(-1, -1);
			confirmChars = message == null ? null : message.toCharArray();
			showScreen(59);
			return;
		}
		setPointer(worldOffset, pointerY);
		// Cleared before the request so the next result takes the finishing branch above.
		worldOffset = -1;
		if (pointerY <= 19) navigator.requestScores(pointerX, "", null, listener);
		else navigator.requestScores(pointerX, "ADVANCED", null, listener);
	}
	
	public final ResourceLoader buildChoiceMenu(int id, int it) {
		switch(id) {
		case 15:case 56:{
			char[][] itemSet = null;
			addMenuHeader(id,1,ResourceLoader.getText(14),macroA, -2,hintChars,it);
			addMenuItem(id,0,ResourceLoader.getText(61),itemSet, 16);
			addMenuItem(id,1,ResourceLoader.getText(60),itemSet, 17);
			addMenuItem(id,2,ResourceLoader.getText(62),itemSet, 18);
			addMenuItem(id,3,ResourceLoader.getText(63),itemSet, 19);
			if(id==15)addMenuItem(id,4,ResourceLoader.getText(65687),itemSet, 20);
			return takeBuiltLayout();
		}
		case 16:
			return this.buildMenuEntry(id,256,61,64,null,it);
		case 17:{
			char[][]  backMenu  = new char[][] { (char[])fontChars} ;
			return this.buildMenuEntry(id,256,60,66,backMenu,it);
		}
		case 18:
			return this.buildMenuEntry(id,256,62,67,null,it);
		case 19:
			return this.buildMenuEntry(id,256,63,68,null,it);
	    default:
	    	return null;
		}
	}
	
	// Builds a new menu unless it is already the current one, in which case only its soft key is refreshed
	public final ResourceLoader buildMenuEntry(int id,int pos,int entry,int hlpEntry,char[][]  itemSet,int it) {
		if(it!=id){
			addMenuHeader(id, pos, ResourceLoader.getText(entry), this.cancelLabel, -2,this.hintChars,it);
			addMenuItem(id, 0,ResourceLoader.getText(hlpEntry),itemSet, -1);
			return takeBuiltLayout();
		}
		ResourceLoader menu=this.activeScreen;
		if(hasPending()){
			menu.setLeftSoftKey(null,-3);
			return menu;
		}
		menu.setLeftSoftKey(this.cancelLabel,-2);
		return menu;
	}
	
	public final void refreshMenu()	{
		int state=screenState();
		// busy alternates on each call: the first call saves the current description and shows
		// text 4, the next call puts a description back.
		if(state==13||state==10||state==11||state==12||state==18) clearTimers();
		else if(state==3||state==2||state==4) {
			ResourceLoader menu=this.activeScreen;
			if (!this.busy) {
				this.busy = true;
				optionLabels=menu.getDescription();
				highlightChars=ResourceLoader.getText(4);
				menu.setDescription(highlightChars==null?null:wrapText(highlightChars,(char[][])null));
			} else {
				menu.setDescription(optionLabels==null?null:wrapText(highlightChars,(char[][])null));
				this.busy = false;
			}
		} else if(state==6) {
			if(currentAction==3||currentAction==5||currentAction==1){
				preloadTick=currentAction;
				switchScreen(16);
			}
		}
	}
	
	public final void clearTimers() {
		for (int i=0;i<13;i++)
		Level.startTimer(i);
		switchScreen(9); 
	}
	
	public final void resetCounters() {
		for (int i=0;i<5;i++)
			resetCounter(i);
	}
	
	private void applyPending() {
		// An item action of -3 does nothing, -1 activates the item in place, any other value is
		// the screen id to open.
		int actions=activeScreen.getItemActions()[activeScreen.getFocusIndex()];
		switch(actions){
			case -3:
				return;
			case -1:
				activateItem(activeScreen,currentAction);
				return;
		    default:
		    	showScreen(actions);
		    	return;
		}
	}
	
	public final void advanceTick() {
		stageIndex++;
		focusIndex2++;
		isFading=true;
		if(cursorIndex2==30)menuState=1;
	}
	
	public final void setText(int id,String str) {
		inputText=str.toCharArray();
		saveSettings(-1);
		saveProfile(-1);
		showScreen(37);
	}

	public final void setNameText(String str)	{
		if(str!=null&&(new String(getNameChars(false))).equals(str))return;
		inputText=str.toCharArray();
		saveProfile(-1);
	}
	
	public final void updateCombo(boolean fast) {
		if(comboCount>0) {
			// The cooldown starts only on the step where the combo sits one below the level limit,
			// before it is decremented.
			if(isFinished()&&comboCount==game.level.limit-1)startCooldown(0);
			comboCount=Math.max(comboCount-1,0);
			SoundSample sample=effectsPlayer2.obtainSample(game.level.interval,0,1);
			effectsPlayer2.activeSampleId=sample.id;
			sample.play();						
		}
		else if(fast){setState2(3);return;}
	}
	
	public final void checkRelease() {
		if(isFinished())if(!isKeyHeld(3))setDirty(3);
	}

	public final void sendScore() {
		if(pointerX!=-1) navigator.submitScore(pointerX,"",listener);
	}

	public final void startCooldown(int slot) {
		if(!isTimerFrozen()){
			dirty=false;
			Level.resetTimer(11);
		}
		// Each slot owns one bit of flags; the slot's cooldown restarts from zero.
		flags|=(1<<slot);
		cooldowns[slot]=0;
	}
	
	public final void onNavigate(int id) {
		switch(id) {
		case 36:
			navigator.cancel();
			navigator=new Navigator();
			switch(actionPoints) {
			case 37:
				onSelect(-1,-1);
				return;
			case 39:case 40:
				onNameResult(-1,(String)null, -1);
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
			if (keyCode == 53)	{
				showContinuePrompt = false;
				showNotify();
			}
			return;
    	}
		setKeyFlag(keyCode, 2);
    }
    
    public final boolean anyPressed(int[] a) {
    	for (int ii=0; ii < a.length; ii++) {
    		if (checkKey(a[ii])) { return true; }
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

    public final int popStack(boolean switchState) {
    	// The caller must ensure repeatCount is above 0, otherwise the new top index becomes -1.
    	// changeState gets the old top first, then the new one.
    	repeatCount--;
    	if (switchState) {
    		changeState(levelOrder[repeatCount+1], levelOrder[repeatCount]);
    	}
        return levelOrder[repeatCount];
    }

    private void copyFlags(int p1, int p2) {
        for (int i =0; i<13; i++) {
			flagGrid[p2][i] |= flagGrid[p1][i];
       	}
    }
    
    public final void shrinkCell() {
		// cellSizes holds 7 shorts per slot: offset 0 is the current value, 1 the step, 4 the
		// bound. With current 10, step 6 and bound 30 the value grows by 4 up to a cap of 24.
		int index = selectedIndex*7;
		short cx = cellSizes[index];
		short bigw = cellSizes[index+4];
		short dif = cellSizes[index+1], mul = (bigw>dif?((short)(dif-2)):dif);
    	if (cx < bigw-dif)
    		cellSizes[index] = (short)Math.min(cx+mul, bigw-dif);
    }

    public final void openDialog(int origin, String description, String password) {
		inputText = inputBuffer;
		saveSettings(-1);
		saveProfile(-1);
		confirmChars = password.toCharArray();
		showScreen(43);

        exiting = false;
    }
    
    public final void switchTo(int requestId, Level sprite, String text, int value) {
		chainSprite = sprite;
		showScreen(actionPoints);
    }
    
    public final void saveHighlight() {
    	gridRows = titleY;
    	marginY=0;
    }

    public final void clearState() {
    	effectsPlayer2.reset();
    	effectsPlayer.reset();
    	animator.reset();
    	clearInfo();
    	loadProgress=0;
    	flags=0;
    }

    public final void resetResultPanel() {
		pendingEvents = null;
		currentAction = 0;
		activeScreen.setTopRow(0);
		activeScreen.setFocusIndex(0);
		activeScreen.setDescription((char[][])null);
		activeScreen.setItems((char[][])null);
		activeScreen.setLeftSoftKey(null, -3);
		activeScreen.setRightSoftKey(null, -3);
		activeScreen.setTitleId(-1);
		activeScreen.setHelpId(-1);
		activeScreen.clear();
    }

    public Game() 
    {
    	// levelOrder is the screen stack; its length of 10 caps how deep screens can be pushed,
    	// and index 0 is the bottom.
    	this(false,false);
		busy = false;
    	levelOrder = new int[10];
    	repeatCount = 0;
    }
    
    public final void initBuffers() {
    	// Key codes passed to checkKey and anyHeldKey index these arrays and must stay below 23.
    	keyStates = new byte[23];
        keyCopy = new byte[23];
        inputLock = new Object();
    }
    
    public final int valueFor(boolean flag) {
    	if(!flag)return activeSlot;
    	else return musicVolume;
    }
   
    private int computeRatio() {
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
    		// also rises by shieldLevel.
    		arrowsSprite.drawFrame(g, 0, x - arrowsSprite.offsetX[0], y - 3 - shieldLevel - arrowsSprite.offsetY[0], false);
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
    
    private int computeAngle() {
        // Short.MIN_VALUE << 1 is -65536, returned before the divide so a zero maximum never
        // reaches it.
        if(maxAngle==0) return Short.MIN_VALUE<<1;
        // Both operands are shifted left by 16 before Interpolator.div.
        int l1 = Interpolator.div((maxAngle-minAngle) << 16, maxAngle << 16);
        int f1 = 0;
        if(f1 != 0) {
            if(f1 == 0) {
                return f1 + Interpolator.mul(65536 - f1, l1);
            }
            return 0;
        }
        return l1;
    }

    public final void openResults(int unused)
    {
 		showScreen(47);
    }
    
    public final void openHelp(int unused) 
    {
  		showScreen(58);
    }

    public final void requestAction(int action)
    {
        this.actionPoints = action;
        showScreen(36);
    }
    
    private void resetMenu() {
		resetInput(2);
		popStack(true);
    }
    
    public final void redraw()
    {
    	showScreen(currentAction);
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
    
    public static void showError(int aid) {
    	ResourceLoader.loadMessage(aid);
		if(aid!=-1){
			char[] cont=ResourceLoader.getMessage(aid);
			if(cont!=null)Interpolator.showMessage(AppContext.getMidlet(),new String(cont));
			else Interpolator.showDefaultMessage(AppContext.getMidlet());
		} else Interpolator.showDefaultMessage(AppContext.getMidlet());
    }
    
	public final void openUrl(String url) {
		try {
			((MIDlet)AppContext.getMidlet()).platformRequest(url);
			// The application quits only when the platform request did not throw; on failure it
			// stays open.
			quit(false);
		} catch (Exception e) {}
	}
    
    public final void openOptions(int a) {
 		showScreen(46);
    }
    
    public final void openRecords(int a) {
 		showScreen(52);
    }

    public final void openExit(int a, int b) {
        showScreen(45);
    }
    
    private static void applyPlayerFlags(Player p, int mode) {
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
    	selectedIndex=Math.max(selectedIndex-1,0);
    }

    public final int computeHudWidth() {
    	return backgroundSprite.frameHeight(backgroundSprite.frame);
    }
    
    private int screenState() {
    	return levelOrder[repeatCount];
    }
    
    private int timeScore() {
    	// Each unit of stat 5 is worth 750 points and each unit of stat 6 (below) is worth 1000.
    	return getStat(5)*750;
    }
    
    private int healthScore() {
    	return getStat(6)*1000;
    }
    
 	public final int remainingSize() {
 		return bossSprite.state-bossSprite.cursor;
 	}

 	public final int currentCellX() {
 		int index = selectedIndex*7+0;
 		return cellSizes[index];
 	}

 	public final int currentCellY() {
 		return cellSizes[selectedIndex*7+1];
 	}

 	public final int centerX() {
 		return bossSprite.state+(computeHudWidth()>>1);
 	}

 	public final int computeOffset() {
 		return bossSprite.flags-bossSprite.phase+0;
 	}

    public void playerUpdate(Player player, String event, Object eventData) {
    	if (event == PlayerListener.END_OF_MEDIA) {
    		indexOfPlayer(player);
    		indexOfPlayer(player);
    	}
    }       
    
    private static boolean isNonNegative(int p1) {
    	return p1>=0;
    }

    // Bit 0x8000000 selects the live key states instead of the copied ones
    public final boolean checkKey(int k)
    {
    	// With the bit set, the copied state is tried first through the recursive call; only after
    	// that is the live state checked, and a live press is marked with bit 2.
    	boolean N = (k & 0x8000000)!=0;
    	k &= 0xF7FFFFFF;
    	byte[] d = N ? keyStates : keyCopy;
    	if (N && checkKey(k)) return true;
        // A key counts as pressed when bit 1 is set and bit 4 is clear.
        boolean pressed = ((d[k] & 1) != 0) && ((d[k] & 4) == 0);
    	if (N && pressed)
    		keyStates[k] |= 2;
    	return pressed;
    }

    public final boolean anyHeldKey(int[] a)
    {
    	for (int ii=0; ii < a.length; ii++) {
    		int k = a[ii];
    		// A value of exactly 7 is not counted as held even though bits 1 and 4 are set.
    		boolean held = keyCopy[k] != 7 && ((keyCopy[k] & 4) != 0 || (keyCopy[k] & 1) != 0);
    		if (held) return true;
    	}
    	switch (a[0]) {
    		default:
    			return false;
    	}
    }
   
    public final int insertName(char[]  name, int percentage) {
		int index = 0;
		// doorPositions is kept in descending order; an equal score goes after the existing ones.
		// With positions {90, 70, 50} a score of 70 lands at index 2.
		for (; index < doorPositions.length&&percentage<=doorPositions[index]; index++);
		// A score below every stored entry is not placed, and -1 is returned.
		if (index == doorPositions.length) return -1;
        // Both arrays shift together so names and scores stay paired; the last entry falls off.
        // The return value is the 1-based rank.
        System.arraycopy(levelNames, index, levelNames, index+1, levelNames.length-index-1);
        System.arraycopy(doorPositions, index, doorPositions, index+1, doorPositions.length-index-1);
		levelNames[index] = name;
		doorPositions[index] = percentage;
		return index+1;
    }
   
    public final ResourceLoader buildNameMenu(int id, char[]  oin, int bs, char[]  yourName, int pos) {
        addMenuHeader(id,128,ResourceLoader.getText(51),oin,bs,yourName,pos);
        int itemCount = 0;
        // Lists entries until the first null name, at most 10.
        for (;itemCount<10&&levelNames[itemCount]!=null;itemCount++);
        for (int i = 0; i < itemCount; i++)
        	addMenuItem(id,i+1,formatScoreLine(i+1,levelNames[i],doorPositions[i]),(char[][] )null, -1);
        return takeBuiltLayout();
    }
    
    private int drawLines(Graphics g, ResourceLoader menuItem, int offsetY) {
    	char[][] items = menuItem.getDescription();
    	if (items != null) {
    		// Block height is animDelay per line minus 3, centred inside hudHeight; the return
    		// value is the y just past the last line.
    		int h = animDelay*items.length-3;
    		int cy = offsetY + ((hudHeight - h)>>1);
    		for (int i = 0; i < items.length; i++) {
    			textFont.drawChars(g, items[i], 0, items[i].length, screenWidth>>1, cy, Graphics.HCENTER|Graphics.TOP);
    			cy += animDelay;
    		}
    		return cy;
    	}
    	return offsetY;
    }
    
    public static int drawWrapped(Graphics g, char[][] item, int firstLine, int totalLines, ResourceLoader font, int x, int y, int lineSpacing, int anchor) {
    	// totalLines is clamped to the number of lines held in the array.
    	if (totalLines > item.length) totalLines = item.length;
    	// anchor & 50 keeps the TOP, BOTTOM and VCENTER bits and anchor & 13 keeps HCENTER, LEFT
    	// and RIGHT. Three lines with font height 10 and spacing 2 give h = 34.
    	int lineHeight = font.getHeight()+lineSpacing, h = ((totalLines-firstLine)*lineHeight)-lineSpacing, vertical = anchor&50, horizontal = anchor&13;
    	if (vertical == Graphics.BOTTOM) y -= h;
    	else if (vertical == Graphics.VCENTER) y -= h>>1;
    	
        for (int i = firstLine; i < totalLines; i++) {
			// The vertical anchor is already applied to y above, so every line is drawn
			// TOP-anchored.
			font.drawChars(g, item[i],0,item[i].length,x,y,horizontal|Graphics.TOP);
			y += lineHeight;
        }
        return h;
    }
    
}
