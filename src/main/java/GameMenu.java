/*
 * Drives a J2ME game's menu pages: the main list, help, section choice, pause menu, text pages, a
 * stats page and a goodies carousel, all drawn by paint. screenState picks the page paint draws,
 * and menuIndex picks the row of menuTexts and factTexts plus the slot in the per-menu arrays
 * selections, scrollOffsets, visibleCounts and itemTops. handleKey sends keys to the move methods
 * or to select, which calls activate to open another page or start a puzzle through midlet.canvas
 * and midlet.gameScreen. loadMenus must run before paint or handleKey, since it fills the text
 * tables, the selections array and the football layout. scrollBalls and slideHighlight each
 * advance the football strip or the highlight slide by one step per call.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu{
	/**
	 * menuIndex indexes menuTexts, factTexts and the per-menu arrays; screenState picks the paint
	 * page (0 list, 1 about, 2 how to play, 3 stats, 5 fact page, 6 goodies, 7 controls);
	 * sectionId is the chosen section passed to theme and font loaders; points is printed on the
	 * last stats row.
	 */
	public int menuIndex, screenState, sectionId=0, points, stage;

	/**
	 * Rows of menu.txt: rows 0 to 4 and 7 are item lists, while paint reads rows 8, 9 and 10 as
	 * the quit, leave and confirm prompt texts.
	 */
	public  String[][] menuTexts;
	/**
	 * Always the row menuTexts[menuIndex]; the menu switches in activate and goBack reassign it
	 * together with menuIndex.
	 */
	public  String[] currentItems;
	/**
	 * One highlighted item per menu, sized to menuTexts.length in loadMenus, so returning to a
	 * menu keeps its last choice unless a branch resets it.
	 */
	public  int[] selections;// current selections
	/**
	 * Number of rows paint draws per menu, starting at scrollOffsets; applyPlayedState switches
	 * the main menu between 7 and 8.
	 */
	public  int[] visibleCounts = {8, 3, 5, 5, 5, 0, 0, 0,0};
	/**
	 * First visible item per menu; the main menu starts at 1, which keeps item 0 (enter or resume)
	 * off screen until applyPlayedState shows it.
	 */
	public  int[] scrollOffsets = {1, 0, 0, 0, 0, 0, 0, 0,0};
	/**
	 * Y of the first visible row for each menu; each further row is one line height lower in
	 * paint.
	 */
	public  int[] itemTops = {55, 105, 105, 105, 95, 0, 0, 0,0};
	public boolean running = true;

	/**
	 * Menu images are filled by loadImages or loadMenuImages and nulled by releaseImages; each
	 * loader skips fields that are not null, so a second call only reloads what was released.
	 */
	public  Image  ballImage, menuBackground, logoImage,
			stripImage;


	public  Image backImage, selectImage,lockImage;

	/**
	 * drawBackdrop subtracts 15 from stripY and 12 from logoY, so with these values the strip top
	 * sits at 222 and the logo top at 237.
	 */
	public  short stripY = 237, logoX = 6, logoY = 237 + 12;
	public MainMidlet midlet;

	/**
	 * Read from football.png in loadImages; initLayout derives ballSpacing and ballCount from the
	 * height, so the image must be loaded first.
	 */
	public int ballWidth, ballHeight; //width and height of football

	public short ballX = 17, // x location of ball
			firstBallY = 2, ballYs[]; // y location of ball and its scrolling mechanism;


	public  short scrollDelta; // per-frame shift of the scrolling footballs

	public short ballGap = 4; // gap between two footballs( scrolling of Items)
	/**
	 * Each menu move adds one and every scrollBalls call takes one off until it is back at 1, so
	 * quick key presses make the footballs run faster for a while.
	 */
	public byte scrollSpeed = 1; // scrolling speed of footballs
	/**
	 * ballSpacing is ball height plus ballGap; ballCount is enough balls to fill viewHeight with
	 * one spare at each end; balls whose top is at or below viewHeight are not drawn.
	 */
	public  int ballSpacing, ballCount, viewHeight = 250;
	/**
	 * Y of the bottom ball after layoutBalls; scrollBalls uses it as the wrap point in both
	 * directions.
	 */
	public short lastBallY;

	/**
	 * scrollingUp sets the football direction from the last move; animating stays true while
	 * slideHighlight still moves the old or new item text.
	 */
	public  boolean scrollingUp, animating;
	public boolean redrawPending; // set by the canvas after a menu move; nothing reads it
	public boolean overlayVisible; // the other build's resume overlay: only GameCanvas sets and reads it

	/**
	 * rightX is the right edge for unselected item text (screen width minus 16); textX is the
	 * right edge of the selected item's text, which slides from rightX to
	 * menuLeft+2+menuTextWidth.
	 */
	public short rightX, textX;
	/**
	 * drawHighlight overwrites this on every call from menuIndex, so a value set elsewhere only
	 * lasts until the next highlight is drawn.
	 */
	public  int highlightColor = 0xFFCC00; // for highlighticon
	/**
	 * highlightWidth is recomputed per bar as the distance from its x to rightX; highlightHeight
	 * is fixed at 14 by initLayout; menuTextWidth is the width of the selected item at size 12.
	 */
	public  short highlightWidth, highlightHeight, menuTextWidth;

	/**
	 * Item and text edge before the last move, kept so paint can slide the old highlight back to
	 * the right while the new one slides in.
	 */
	public  byte prevSelection;
	public short prevTextX;

	/**
	 * Left margin for the selected text; slideHighlight also moves text by menuLeft/2, which is 35
	 * px per step.
	 */
	public short menuLeft = 70;

	/**
	 * Cleared at the start of paint and set again once a page has been drawn.
	 */
	public boolean drawn;
	/**
	 * Decides through applyPlayedState whether the main menu shows item 0, and is passed to
	 * loadSection; it is set true when the pause menu's leave prompt is confirmed.
	 */
	public  boolean hasPlayed=false;
	/**
	 * Lowest main menu item reachable by moving or wrapping: 1 while the resume item is hidden, 0
	 * once it shows.
	 */
	public int  minSelection=0;

	/**
	 * Rows of facts.txt, one caption list per menu; the text pages read the last row, using entry
	 * 0 for controls, 1 for how to play and 3 for about.
	 */
	public  String[][] factTexts;
	public  String[] currentFacts;
	/**
	 * factIndex is a random caption index for menus 3 and 5; statsIndex is the section on the
	 * stats page, cycled 0 to 4 by moveLeft and moveRight.
	 */
	public  int factIndex,statsIndex;

	/**
	 * Stats row i is drawn at statsStartY + statsTop + i*statsRowSpacing, e.g. row 2 at 45 + 80 +
	 * 48 = 173.
	 */
	private int statsStartY = 45,statsRowSpacing = 24;




	/**
	 * Set by the first select on a section that needs confirming; the second select starts it, and
	 * goBack clears it.
	 */
	public  boolean confirmPending=false;
	/**
	 * One-shot popup index: the resume paths copy it into canvas.activePopup when it is not -1 and
	 * then reset it to -1.
	 */
	public int pendingPopup = -1;
	/**
	 * Recomputed for every row in paint: 25 for the "SOUND" item, moving its text left so " ON" or
	 * " OFF" fits at the right edge, and 0 otherwise.
	 */
	public  int  soundOffset=2;

	// per-section stats: times played, moves, hints, average time
	public  int statPlayed[] = {8, 8, 8, 8, 8}, statMoves[] = {8, 8, 8, 8, 8}, statHints[] = {8, 8, 8, 8, 8}, statAvgTime[] = {8, 8, 8, 8, 8};


	/**
	 * goodieSelected is 1-based over the 15 goodies; goodieX is the x centre of the shown goodie
	 * and rests at 120 when no slide is running.
	 */
	public int goodieSelected = 1, goodieX = 120;
	/**
	 * Slide phase in drawGoodies: 0 moves the current goodie off screen, 1 moves the next one in
	 * to the centre.
	 */
	public byte animStep = 0;

	/**
	 * goodieImage is loaded for the frame it is drawn in and nulled right after; goodieLockImage
	 * is kept between frames.
	 */
	public Image goodieImage, goodieLockImage;

	/**
	 * Indexed by goodieSelected-1; its 15 entries match goodieUnlocked and the 15 dots drawn under
	 * the carousel.
	 */
	public String[] goodieNames = {
			"Club Cap - Varsity Red",
			"Poster - Forever United",
			"Beanie Bear - Red",
			"Holdall - Red/Black",
			"Club Cap - Black",
			"Premiership Champions Mug",
			"Embroidered Wallet",
			"Overhead Hoodie - White",
			"Band Ring",
			"Backpack - Red/Black",
			"Cufflinks",
			"Signature Ball - Red",
			"Line Up Jacket - Black",
			"Youths Velcro Strap Watch",
			"Crest Pendant and Chain - Gold" };
	/**
	 * Three slots per section: section s owns indices s*3 to s*3+2, and activate clears those
	 * three when the section is started again.
	 */
	public boolean[] goodieUnlocked = new boolean[15];

	/**
	 * Per-section counter, reset to 0 for a section when activate starts it.
	 */
	public byte[] goodieCounts = new byte[5];
	/**
	 * Section whose name drawGoodies shows for a locked goodie, equal to (goodieSelected-1)/3.
	 */
	public int unlockTier = 0;

	/**
	 * statsTop is added to statsStartY for every stats row; statsTitleY and statsSectionY are the
	 * y of the title and of the section name.
	 */
	public int statsTop = 80, statsTitleY = 65, statsSectionY = 90 ;

	/**
	 * quitPrompt is the main menu exit question, leavePrompt the pause menu leave question; paused
	 * marks help or goodies opened from the pause menu so goBack returns there.
	 */
	public boolean quitPrompt=false,  leavePrompt=false, paused;

	/**
	 * Highest item moveDown reaches per menu before wrapping; in menu 2 it is also where moveUp
	 * wraps to, items above it are drawn locked, and a value below 1 blocks moving there.
	 */
	public int[] submenuMax= { 7, 2, 0, 0, 4 };


	/**
	 * Set by moveLeft or moveRight on the goodies page; drawGoodies runs one slide step per frame
	 * and clears the flag when the goodie is centred.
	 */
	public  boolean scrollingLeft,scrollingRight;


	/**
	 * Only stores the MIDlet and starts on the list page at stage 1; the text tables and images
	 * wait for loadMenus.
	 */
	public GameMenu(MainMidlet midlet){
		super();
		this.midlet = midlet;
		screenState = 0;
		stage = 1;
	}

	/**
	 * Reads both text tables through the canvas text renderer, sizes selections to the menu count,
	 * starts on menu 0, then initLayout loads images and places the footballs.
	 */
	public final void loadMenus() {
		menuTexts = midlet.canvas.textRenderer.loadTable("menu.txt");
		factTexts = midlet.canvas.textRenderer.loadTable("facts.txt");
		selections = new int[menuTexts.length];
		menuIndex = 0;
		currentItems = menuTexts[menuIndex];
		currentFacts = factTexts[menuIndex];

		initLayout();
	}

	/**
	 * Before the first play the main menu starts at item 1 and shows 7 rows from offset 1, hiding
	 * item 0; after it, 8 rows from offset 0 with item 0 selected.
	 */
	public  final void applyPlayedState() {
		if (!hasPlayed) {
			selections[0] = 1;
			visibleCounts[0] = 7;
			scrollOffsets[0] = 1;
			minSelection = 1;
		} else {
			selections[0] = 0;
			visibleCounts[0] = 8;
			scrollOffsets[0] = 0;
			minSelection = 0;
		}
	}



	/**
	 * Drops every menu image so the loaders reload them on their next call, then asks for garbage
	 * collection to free the memory.
	 */
	public final void releaseImages() {
		logoImage = backImage = selectImage  = stripImage= ballImage
				= menuBackground= goodieLockImage=lockImage= null;
		System.gc();
	}

	/**
	 * Loads only the images the goodies page uses; any load error is swallowed, which leaves that
	 * field null.
	 */
	private void loadMenuImages() {
		try{
			if(backImage==null){
				backImage = Image.createImage("/back.png");
			}if(this.selectImage==null){
				selectImage = Image.createImage("/select.png");
			}if(this.stripImage==null){  stripImage = Image.createImage("/black_strip.png"); }
			if(this.goodieLockImage==null){  goodieLockImage= Image.createImage("/goodies/lock.png"); }

		}
		catch (Exception e) {
		}finally {
			System.gc();
		}
	}

	/**
	 * Frees the game screen images and canvas cache first, loads the size 12, 14 and 10 fonts,
	 * then any missing menu image; ball size is read last, so if an image load throws, the error
	 * is printed and the later images and the ball size are left as they were.
	 */
	public final void loadImages() {

		try{
			midlet.gameScreen.releaseImages();
			midlet.canvas.clearResourceCache();
			midlet.canvas.loadFontsFor(12);
			midlet.canvas.loadFontsFor(14);
			midlet.canvas.loadFontsFor(10);

			if(lockImage==null){ lockImage = Image.createImage("/lock.png"); }
			if(backImage==null){
				backImage = Image.createImage("/back.png");
			}if(this.selectImage==null){
				selectImage = Image.createImage("/select.png");
			}if(this.stripImage==null){  stripImage = Image.createImage("/black_strip.png"); }
			if(ballImage==null){
				ballImage = Image.createImage("/football.png");
			}if(this.menuBackground==null){
				menuBackground = Image.createImage("/menu_bg.png");
			}
			if(this.logoImage==null){ logoImage = Image.createImage("/manu_logo.png"); }

			ballWidth = ballImage.getWidth();
			ballHeight = ballImage.getHeight();

		}catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Example: a 30 px ball gives spacing 34, 250/34 = 7 plus 2 is 9, and the 12 px remainder adds
	 * one, so 10 balls; textX then puts the first item's right edge at 72 plus its width.
	 */
	private void initLayout(){
		loadImages();
		ballSpacing = ballHeight + ballGap ;
		ballCount = viewHeight / ballSpacing + 2; //2 is for below and above balls scrolling
		if (viewHeight % ballSpacing != 0) ballCount++;
		ballYs = new short[ballCount];
		layoutBalls();

		rightX = (short) (PuzzleCanvas.screenWidth - 16);

		menuTextWidth = measureText(0, 12);
		textX = (short) (menuLeft + 2+ menuTextWidth);

		highlightHeight = 14;
		Math.abs(menuLeft - rightX );

		scrollingUp = false;
		animating = false;
	}

	/**
	 * Spaces the balls evenly from one spacing above the top edge, so a whole ball is ready to
	 * scroll in.
	 */
	private void layoutBalls() {
		// The first ball starts one spacing above the top edge. lastBallY ends as firstBallY +
		// (ballCount-1)*spacing, e.g. -34 + 9*34 = 272 for ten balls.
		firstBallY = (short) (-(ballSpacing )); //ball initial alignment
		for (int i = 0; i < ballCount; i++) {
			ballYs[i] = (short) (firstBallY + i * ballSpacing);
			lastBallY = ballYs[i];
		}
	}

	/**
	 * Draws background, footballs, then the strip and logo on top; the strip and logo must follow
	 * the balls so the footballs pass behind them.
	 */
	private void drawBackdrop(Graphics g) {
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawBalls(g);
		// drawBalls leaves the clip on the last ball, so the full screen is restored before the
		// strip and logo.
		g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
		g.drawImage(stripImage, 0, stripY-15, Graphics.TOP | Graphics.LEFT);
		g.drawImage(logoImage, logoX, logoY-12, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Each ball gets its own clip rectangle; balls with a top at or below viewHeight are skipped.
	 */
	private void drawBalls(Graphics g) {
		for (int i = 0; i < ballCount; i++) {
			short by;
			if ((by = ballYs[i]) < viewHeight) {
				g.setClip(ballX, by, ballWidth, ballHeight);
				g.drawImage(ballImage, ballX, by, Graphics.TOP | Graphics.LEFT);
			}
		}
	}


	/**
	 * The bar runs from x to rightX, so it always reaches the right edge; menu 2 uses red, menu 3
	 * grey and every other menu yellow, and the caller's colour is restored afterwards.
	 */
	private void drawHighlight(Graphics g, int x,int y/*box of High light*/) {
		g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
		highlightWidth = (short)Math.abs((x) - rightX);
		int saved = g.getColor();
		if(menuIndex!=0){
			if(menuIndex==2){
				highlightColor=0xFE1717;
			}else if(menuIndex==3){
				highlightColor=0x939393;
			}else{
				highlightColor = 0xFFCC00;
			}
		}else{
			highlightColor = 0xFFCC00;
		}

		g.setColor(highlightColor);
		g.fillRect(x, y, highlightWidth, highlightHeight);
		g.setColor(saved);
	}

	/**
	 * Width of currentItems[itemIndex] at the given size, taken from the canvas text renderer.
	 */
	public final short measureText(int itemIndex, int fontSize) {
		return (short)midlet.canvas.textRenderer.measureText(currentItems[itemIndex], fontSize);
	}

	/**
	 * Acts on a select in menu `menu` at item `item`: it opens another menu or page, toggles
	 * sound, or sets up midlet.canvas and midlet.gameScreen and switches to the puzzle screen.
	 */
	private void activate(int menu, int item) {
		switch (menu) {
		case 0:
			// While the quit prompt shows, select confirms it: scoreStore is saved and the MIDlet
			// is destroyed.
			if (quitPrompt) {
				try{
					System.out.println("here red key interrupt");
					midlet.scoreStore.saveSettings(); }catch (Exception e) {}
				running=false;
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}else{
				switch (item)  {
				case 0: // enter or resume the puzzle
					// Each path here that starts or resumes a puzzle sets screenType 5; the pause
					// menu paths set 4.
					PuzzleCanvas.screenType = 5;

					try{ midlet.scoreStore.saveProgress();  }catch (Exception e) {}
					// Game state 6 resumes as state 1 with the tutorial off; state 11 sets
					// canvas.resumePending.
					if(GameScreen.state==6){	GameScreen.state=1; midlet.gameScreen.tutorialMode=false;}
					if(GameScreen.state==11){ midlet.canvas.resumePending=true;   }
					// Fonts and game images are reloaded before the section. activePopup is
					// cleared, then a stored pendingPopup overrides it once and is reset to
					// -1.
					releaseImages(); midlet.canvas.clearResourceCache();  midlet.canvas.loadFontsFor(15);  midlet.canvas.loadFontsFor(10);  midlet.canvas.loadFontsFor(12); midlet.canvas.loadFontsFor(14); midlet.canvas.loadFontsFor(19); midlet.gameScreen.loadImages(); midlet.gameScreen.loadTheme(sectionId); midlet.canvas.loadFontSize(0, sectionId);midlet.canvas.controller.stop();  midlet.gameScreen.tutStep=0; midlet.gameScreen.tutorialMode=false; midlet.canvas.lowTimeWarning=false; if(GameScreen.state!=3){ midlet.canvas.loadSection(hasPlayed); }midlet.canvas.activePopup=-1; midlet.canvas.textRenderer.highlighted = midlet.canvas.foundClues; if (pendingPopup != -1) { midlet.canvas.activePopup = pendingPopup; } pendingPopup = -1;
					// Popup 0 restarts the clue sequence: bar wipe, popup bar reset, state 0 and a
					// reward picked for popup 0.
					if(midlet.canvas.activePopup==0){ midlet.canvas.startBarWipe(sectionId); midlet.canvas.resetPopupBar(); GameScreen.state = 0; midlet.gameScreen.popupIndex=0; midlet.gameScreen.rewardIndex =midlet.gameScreen. pickReward(midlet.gameScreen.popupIndex);  midlet.canvas.controller.stop();}
					// Popup 6 resumes with the curtain reset, popup 2's reward and quitRequested
					// set.
					if(midlet.canvas.activePopup==6){
						midlet.gameScreen.resetCurtain();   midlet.gameScreen.popupIndex=2; midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex); midlet.gameScreen.quitRequested=true; midlet.canvas.controller.stop();

					}

					break;
				// Item 1 opens the section list (menu 2) and item 2 the help list (menu 1); both
				// start on item 0 and move textX to that item's resting place so no slide runs.
				case 1:
					menuIndex = 2;
					currentItems = menuTexts[menuIndex];
					selections[menuIndex] = 0;
					menuTextWidth = measureText(0, 12);
					textX = (short) (menuLeft + 2+ menuTextWidth);
					break;
				case 2:
					paused=false;
					menuIndex = 1;
					currentItems = menuTexts[menuIndex];
					selections[menuIndex] = 0;
					menuTextWidth = measureText(0, 12);
					textX = (short) (menuLeft + 2+ menuTextWidth);
					break;
				case 3: // goodies screen
					midlet.gameScreen.releaseWordImages();
					// Goodies start on goodie 1; clearing bonusGranted makes goBack return to the
					// main menu instead of continuing a puzzle.
					releaseImages(); loadMenuImages(); midlet.canvas.clearResourceCache(); midlet.canvas.loadFontSize(0, 5); midlet.canvas.loadFontsFor(14); screenState = 6; menuIndex = 6; goodieSelected=1; paused=false;midlet.gameScreen.bonusGranted=false;
					break;
				case 4: // Sound
					if(midlet.canvas.soundEnabled==false){ midlet.canvas.soundEnabled=true; midlet.canvas.controller.play((byte) 0); }else{midlet.canvas.soundEnabled=false; midlet.canvas.controller.stop(); }
					break;
				case 5: // game stats
					System.out.println("puzzleSection "+sectionId);
					// Stats page: cache cleared, word images freed and fonts for this section
					// loaded before screenState 3 is shown.
					midlet.canvas.clearResourceCache(); midlet.gameScreen.releaseWordImages(); midlet.canvas.loadFontSize( 0, midlet.menu.sectionId); midlet.canvas.loadFontsFor(14); screenState = 3;

					// These arrays are the ones held by scoreStore, not copies, so later changes
					// there show on the stats screen.
					statPlayed = midlet.scoreStore.solvedByLevel;
					statMoves = midlet.scoreStore.scoresByLevel;
					statHints = midlet.scoreStore.bestTimeByLevel;
					statsIndex=0;
					// Average per section is total time over times solved with integer division,
					// e.g. 600 over 4 gives 150; zero solved gives 0, which drawStats prints as
					// "-".
					for (int i = 0; i < 5; i++) {
						if (statPlayed[i] != 0) {
							statAvgTime[i] = midlet.scoreStore.totalTimeByLevel[i] / statPlayed[i];
						}else{	statAvgTime[i] = 0;    }
					}


					// Menu 7's items are the stats labels drawStats lists, and moveLeft/moveRight
					// act on statsIndex while it is active.
					menuIndex = 7;
					currentItems = menuTexts[menuIndex];
					break;
				case 6: // About
					screenState = 1;
					// The about text is one string with '|' between lines; layoutText splits it
					// and topLine 0 shows it from its first line.
					midlet.canvas.textRenderer.text=(midlet.gamename+"|Version "+midlet.version+
							"|Developed by:Game Software © "+"|"+"Sample Studio"+"|Published by:|"+midlet.developer+
							"|www.publisher.example"+
							"|For Support Contact:|"+"help@publisher.example"+"|" +
							"© 2008 Sample Club|"+"Web:|"+midlet.ownerWeb+"|"+
							"Mobile:|"+midlet.ownerWap );
					midlet.canvas.textRenderer.topLine = 0;
					midlet.canvas.textRenderer.layoutText(150, 130, null, 12);
					break;
				case 7: // Exit Game
					// The next select confirms the quit and goBack cancels it.
					quitPrompt = true;
					break;
				}
			}
			break;
		case 1:
			// help menu: controls, how to play and tutorial
				midlet.canvas.clearResourceCache();
				midlet.canvas.loadFontsFor(12);
				midlet.canvas.loadFontsFor(14);
				midlet.canvas.loadFontsFor(10);
			switch (item) {
			case 0: // controls
				// Controls and how-to-play read their own text file and lay it out from the top
				// for drawLines in paint.
				screenState = 7;
				midlet.canvas.textRenderer.text=midlet.canvas.textRenderer.readText("control.txt");
				midlet.canvas.textRenderer.topLine = 0;
				midlet.canvas.textRenderer.layoutText(150, 130, null, 12);
				break;
			case 1: // how to play
				screenState = 2;
				midlet.canvas.textRenderer.text=midlet.canvas.textRenderer.readText("help.txt");
				midlet.canvas.textRenderer.topLine = 0;
				midlet.canvas.textRenderer.layoutText(150, 130, null, 12);
				break;
			case 2: //tutorial
				System.out.println(" ------------------TUTORIAL----------------");
				midlet.canvas.clearResourceCache(); releaseImages();
				midlet.gameScreen.releaseWordImages();
				midlet.gameScreen.loadImages(); midlet.canvas.loadFontSize(0, sectionId); midlet.canvas.loadFontsFor(15);  midlet.canvas.loadFontsFor(12);  midlet.canvas.loadFontsFor(10); midlet.canvas.loadFontsFor(19); midlet.canvas.loadFontsFor(14);

				midlet.gameScreen.tutStep=0;
				midlet.gameScreen.tutorialPopupActive=false;
				midlet.gameScreen.tutorialExit=true;
				midlet.gameScreen.tutorialMode=true;
				midlet.gameScreen.loadTheme(0);
				PuzzleCanvas.screenType = 5;

				midlet.canvas.loadSection(hasPlayed);

				midlet.canvas.activePopup=-1;
				GameScreen.state=1;
				midlet.canvas.controller.stop();
				midlet.canvas.textRenderer.caption = midlet.gameScreen.popupTexts[midlet.gameScreen.tutStep][0];
				midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth - 12,100, null, 12);
				break;
			}
			break;
		case 2: // puzzle section selection
			System.out.println("22222222222222222222222222222222222222222222222");
			// Parsed as (no score && not played) || confirmPending: an unplayed section in a fresh
			// game starts at once, while any other only sets confirmPending, e.g. scoresByLevel
			// 300 needs a second select after the prompt from menuTexts[10].
			if(midlet.scoreStore.scoresByLevel[this.selections[menuIndex]]<=0&&this.hasPlayed==false||confirmPending==true){
				if(confirmPending==true)
				{
					confirmPending=false;
				}
				// The chosen section is copied to the canvas and its images and fonts reloaded; a
				// failure while loading is ignored.
				sectionId = this.selections[menuIndex];
				midlet.canvas.puzzleSection = sectionId;
				try{
					releaseImages();
					midlet.canvas.clearResourceCache();
					midlet.gameScreen.releaseWordImages();
					midlet.gameScreen.loadImages();
					midlet.canvas.loadFontSize( 0, sectionId);
				}catch (Exception e) {}
				System.out.println("PUZZLE_SECTION_MENU     "+midlet.canvas.puzzleSection);
				// Restarting a section wipes its goodies, e.g. section 1 clears goodieUnlocked[3]
				// to [5].
				goodieCounts[sectionId]=0;
				for (int i = 0; i < 3; i++) {	midlet.menu.goodieUnlocked[(midlet.menu.sectionId*3+i)]=false; }
				midlet.gameScreen.resetLocationStats();
				midlet.canvas.goodieThreshold=2500; midlet.canvas.bonusMode=false;
				// Section 0 always runs as the tutorial. Every other section starts straight at
				// the first clue (activePopup 0, state 0).
				if(sectionId == 0){ midlet.gameScreen.tutorialMode = true; midlet.gameScreen.tutorialPopupActive=false; }else{ midlet.gameScreen.tutorialMode = false; }
				if (midlet.gameScreen.tutorialMode) {
					midlet.gameScreen.tutStep=0;
					midlet.gameScreen.loadTheme(0);
					PuzzleCanvas.screenType = 5;
					midlet.canvas.loadSection(false); midlet.canvas.activePopup=-1;
					GameScreen.state=1;
					midlet.canvas.textRenderer.caption = midlet.gameScreen.popupTexts[midlet.gameScreen.tutStep][0];
					midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth - 12,100, null, 12);
					 if(midlet.canvas.soundEnabled==true) { midlet.canvas.controller.stop(); }
				} else {

					// Any section other than 0 starts at puzzle 0 with popup 0 and game state 0.
					midlet.canvas.puzzleIndex = 0; midlet.gameScreen.bonusCounter=0;
					midlet.gameScreen.loadTheme(sectionId);
					PuzzleCanvas.screenType = 5;
					midlet.gameScreen.resetPuzzleState();
					midlet.gameScreen.setupPowerUps(sectionId);
					midlet.canvas.loadSection(false); midlet.canvas.activePopup=0;
					midlet.canvas.startBarWipe(sectionId);
					midlet.canvas.resetPopupBar();
					GameScreen.state=0; midlet.gameScreen.popupIndex=0;
					midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
					midlet.canvas.controller.stop();
				}
			}else{
				confirmPending = true;
			}
			break;
		case 4: // pause menu
			// Confirming the leave prompt returns to the main menu, marks the game as played so
			// the resume item shows, and restarts music when sound is on.
			if (leavePrompt) {
				System.out.println("herer     continue");
				menuIndex = 0;
				currentItems = menuTexts[menuIndex];
				hasPlayed = true;
				applyPlayedState();
				leavePrompt=false;
				if(midlet.canvas.soundEnabled==true){ midlet.canvas.controller.play((byte) 0); }

				break;
			}

			switch (item) {
			case 0:

				// paused true runs the same full reload and popup setup as main menu item 0;
				// otherwise images and fonts are reloaded without loadSection and only
				// pendingPopup is applied.
				if(paused==true){
					System.out.println("Came in here for headheck -------------------------------->");

					PuzzleCanvas.screenType = 5;

					try{ midlet.scoreStore.saveProgress();  }catch (Exception e) {}

					releaseImages(); midlet.canvas.clearResourceCache();

					midlet.canvas.loadFontsFor(15);  midlet.canvas.loadFontsFor(10);
					midlet.canvas.loadFontsFor(12); midlet.canvas.loadFontsFor(14);
					midlet.canvas.loadFontsFor(19); midlet.gameScreen.loadImages(); midlet.gameScreen.loadTheme(sectionId);
					midlet.canvas.loadFontSize(0, sectionId);
					midlet.canvas.controller.stop();  midlet.gameScreen.tutStep=0; midlet.gameScreen.tutorialMode=false;
					midlet.canvas.lowTimeWarning=false; if(GameScreen.state!=3){ midlet.canvas.loadSection(hasPlayed); } midlet.canvas.activePopup=-1; midlet.canvas.textRenderer.highlighted = midlet.canvas.foundClues; if (pendingPopup != -1) { midlet.canvas.activePopup = pendingPopup; }
					pendingPopup = -1;
					if(midlet.canvas.activePopup==0){ midlet.canvas.startBarWipe(sectionId); midlet.canvas.resetPopupBar();
					GameScreen.state = 0; midlet.gameScreen.popupIndex=0; midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
					midlet.canvas.controller.stop();
					}
					if(midlet.canvas.activePopup==6){
						midlet.gameScreen.resetCurtain();   midlet.gameScreen.popupIndex=2; midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex); midlet.gameScreen.quitRequested=true; midlet.canvas.controller.stop();
					}


				}else{
					System.out.println("Came in here for stomack pain -------------------------------->");
					try{
						releaseImages();
						midlet.canvas.clearResourceCache(); midlet.gameScreen.releaseWordImages(); midlet.gameScreen.loadImages();midlet.gameScreen.loadTheme(sectionId);
						midlet.canvas.loadFontSize(0, sectionId);
						midlet.canvas.loadFontsFor(15);  midlet.canvas.loadFontsFor(10);
						midlet.canvas.loadFontsFor(12); midlet.canvas.loadFontsFor(14);
						midlet.canvas.loadFontsFor(19);
					}catch (Exception e) { }

					System.out.println("Came in here for stomack pain -------------------------------->");
					PuzzleCanvas.screenType = 5;
					midlet.canvas.controller.stop();
					midlet.canvas.lowTimeWarning=false;
					if (pendingPopup != -1) { midlet.canvas.activePopup = pendingPopup; }
					pendingPopup = -1;
				}

				System.out.println("Came in here for stomack pain -------------------------------->");
				break;

			case 1: //Sound Setting - In pause menu
				if(midlet.canvas.soundEnabled==false){ midlet.canvas.soundEnabled=true;
				midlet.canvas.controller.play((byte) 0);  }else{midlet.canvas.soundEnabled=false; midlet.canvas.controller.stop(); }
				break;

			case 2: // Help in menu when paused
				// paused makes goBack from help return to this pause menu with item 2 selected.
				paused=true;
				menuIndex = 1;
				currentItems = menuTexts[menuIndex];
				selections[menuIndex] = 0;
				menuTextWidth = measureText(0, 12);
				textX = (short) (menuLeft + 2+ menuTextWidth);
				break;
			case 3:  // goodies screen from pause menu
				midlet.gameScreen.releaseWordImages();
				// paused is set here so that goBack from the goodies page returns to the pause
				// menu.
				releaseImages(); loadMenuImages(); midlet.canvas.clearResourceCache(); midlet.canvas.loadFontSize(0, 5); midlet.canvas.loadFontsFor(14);  paused=true; midlet.gameScreen.bonusGranted=false;
				screenState = 6;
				menuIndex = 6;
				goodieSelected=1; midlet.canvas.activePopup=-1; if(midlet.canvas.soundEnabled==true&&paused==false){ midlet.canvas.controller.play((byte) 0); }
				break;
			case 4: // ask before leaving to the main menu
				leavePrompt=true;
				midlet.canvas.activePopup=-1;
				// screenType 4 shows the prompt over the pause menu, and the settings are saved
				// before any answer.
				PuzzleCanvas.screenType = 4;
				try{   midlet.scoreStore.saveSettings();	}catch (Exception e) { }
				break;
			}
			break;
		case 5:
			// Selecting in menu 5 starts the section at puzzle 1 with the same setup as a fresh
			// section start.
			midlet.canvas.puzzleIndex = 1;
			midlet.gameScreen.loadTheme(sectionId);
			PuzzleCanvas.screenType = 5;
			midlet.gameScreen.resetPuzzleState();
			midlet.gameScreen.setupPowerUps(sectionId);
			midlet.canvas.loadSection(false); midlet.canvas.activePopup=0;
			midlet.canvas.startBarWipe(sectionId);
			midlet.canvas.resetPopupBar();
			GameScreen.state=0; midlet.gameScreen.popupIndex=0;
			midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
			midlet.canvas.controller.stop();
			break;
		default:
			break;
		}

		// Outside tutorial mode the captions follow the new menuIndex, and menus 3 and 5 also pick
		// a random caption.
		if(!midlet.gameScreen.tutorialMode){
			if(menuIndex==3||menuIndex==5){
				currentFacts = factTexts[menuIndex];
				factIndex =midlet.canvas.randomByte(currentFacts.length);
			}else{
				currentFacts = factTexts[menuIndex];
			}
		}
	}

	private void drawLockAt(Graphics g, int x, int y) { //to draw puzzle locks
		g.drawImage(lockImage, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Clears to white, draws the backdrop on every page except goodies, then the page for
	 * screenState.
	 */
	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
		drawn = false;
		if(screenState!=6){
			drawBackdrop(g);
		}

		switch (screenState) {
		case 0:
			// menu list with the sliding highlight
			int itemY = itemTops[menuIndex];
			// Row height is the first font image's height plus 10; e.g. a 14 px font with itemTop
			// 55 puts the third visible row at 55 + 2*24 = 103.
			int lineHeight = 10+midlet.canvas.resources.fontImages[0].getHeight();

				for (int i = scrollOffsets[menuIndex]; i < (scrollOffsets[menuIndex] + visibleCounts[menuIndex])& (i < currentItems.length); i++){
				if(currentItems[i].equals("SOUND")){
					soundOffset=25;
				}else{
					soundOffset=0;
				}
				// Without a slide, the selected item is drawn with its bar at textX and the other
				// rows right-aligned at rightX.
				if (!animating) {
					int rowY = itemY + (i - scrollOffsets[menuIndex]) * lineHeight;
					int textY = rowY+2;

					if (i == selections[menuIndex]) {
						int highlightX = textX - measureText(i, 12) - 2-soundOffset;
						 g.setColor(0xFFFFFF);
						drawHighlight(g,highlightX,rowY);
						if(currentItems[i].equals("SOUND")){
							if(midlet.canvas.soundEnabled==false){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], " OFF", textX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}else if(midlet.canvas.soundEnabled==true){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], " ON", textX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}
						}
						// In menus 0, 1 and 4 the selected text uses fontImages[0]; the other
						// menus use fontImages[1].
						if(menuIndex==0||menuIndex==4||menuIndex==1){
							midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], currentItems[i], textX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
						}else{
							midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], textX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
						}
					} else {
						// In menus 2 and 3 an unselected row is drawn only when menuIndex is 2, so
						// a row in menu 3 shows only while selected or sliding.
						if(menuIndex==3||menuIndex==2){
							if(menuIndex==2){
								// In the section list, every item past submenuMax[2] is drawn in
								// resources.fontImages[2] with a lock placed left of the text.
								if(i>submenuMax[menuIndex]){
									drawLockAt(g, rightX-midlet.canvas.textRenderer.measureWidth(currentItems[0])-soundOffset-20, textY);
									midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
								}else{
									midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
								}

							}

						}else{
							midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);

						}if(currentItems[i].equals("SOUND")){
							if(midlet.canvas.soundEnabled==false){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], " OFF", rightX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}else if(midlet.canvas.soundEnabled==true){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], " ON", rightX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}
						}

					}
				} else if (animating) {
					// draw the new selection and the previous one while the highlight slides
					int rowY = itemY + (i - scrollOffsets[menuIndex]) * lineHeight;
					int textY = rowY+2;

					// During a slide the new selection's bar follows textX as slideHighlight moves
					// it left.
					if (i == selections[menuIndex]) {
						int highlightX = textX - measureText(i, 12) - 2-soundOffset;
						 g.setColor(0xFFFFFF);
						System.out.println("herere----------->>>2");
						drawHighlight(g,highlightX,rowY);
						if(menuIndex==3||menuIndex==2){
							if(menuIndex==2){
								if(i>submenuMax[menuIndex]){
									drawLockAt(g, rightX-midlet.canvas.textRenderer.measureWidth(currentItems[0])-soundOffset-20, textY);
									midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
								}else{
									midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
								}

							}

						}else{
							if(menuIndex==0||menuIndex==4||menuIndex==1){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], currentItems[i], textX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
							}else{
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], textX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
							}
						}
						if(currentItems[i].equals("SOUND")){
							if(midlet.canvas.soundEnabled==false){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], " OFF", textX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}else if(midlet.canvas.soundEnabled==true){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], " ON", textX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}
						}
					}

					// The previous item moves right with prevTextX; its bar is drawn only while
					// prevTextX is left of rightX, so it vanishes once the text arrives.
					if (i == prevSelection) {
						int highlightX = prevTextX - measureText(i, 12) - 2-soundOffset;
						if(prevTextX<rightX){
							 g.setColor(255,255,255);
							System.out.println("herere----------->>>3");
							drawHighlight(g,highlightX,rowY);
						}
						if(menuIndex==3||menuIndex==2){
							if(menuIndex==2){
								if(i>submenuMax[menuIndex]){
									drawLockAt(g, rightX-midlet.canvas.textRenderer.measureWidth(currentItems[0])-soundOffset-20, textY);
									midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
								}else{
									midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
								}

							}

						}else{
							midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], prevTextX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);

						}
						if(currentItems[i].equals("SOUND")){
							if(midlet.canvas.soundEnabled==false){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], " OFF", prevTextX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}else if(midlet.canvas.soundEnabled==true){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], " ON", prevTextX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}
						}

					} else if (!(i == selections[menuIndex] || i == prevSelection )) {

							if(menuIndex==3||menuIndex==2){
								if(menuIndex==2){
									if(i>submenuMax[menuIndex]){
										drawLockAt(g, rightX-midlet.canvas.textRenderer.measureWidth(currentItems[0])-soundOffset-20, textY);
										midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
									}else{
										midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);
									}

								}

							}else{
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i], rightX-soundOffset, textY,	Graphics.TOP | Graphics.RIGHT, 12);

							}
						if(currentItems[i].equals("SOUND")){
							if(midlet.canvas.soundEnabled==false){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], " OFF", rightX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}else if(midlet.canvas.soundEnabled==true){
								midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], " ON", rightX, textY, Graphics.TOP | Graphics.RIGHT, 12);
							}
						}

					}
				}
			}
			// The caption is the fact for the selected row, or the random factIndex in menu 3,
			// laid out and drawn in the frame near the bottom.
			if(menuIndex!=3){
				midlet.canvas.textRenderer.caption = currentFacts[selections[menuIndex]];
			}else{
				midlet.canvas.textRenderer.caption = currentFacts[factIndex];
			}
			midlet.canvas.textRenderer.layoutCaption(180, 60, null, 10);
			midlet.canvas.textRenderer.drawCaption(g, 60, 255, midlet.canvas.resources.frameImages[1], 20,10);

			// The leave prompt band is drawn over the list with menuTexts[9][0]; its fonts are
			// reloaded on each paint while it shows.
			if(menuIndex==4&&leavePrompt==true){
				midlet.canvas.clearResourceCache(); midlet.canvas.loadFontsFor(14); midlet.canvas.loadFontsFor(10);
				midlet.canvas.loadFontSize(0, 5);
				midlet.gameScreen.paintPopupBand(g); midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], menuTexts[9][0], PuzzleCanvas.centerX, PuzzleCanvas.centerY-12+10, Graphics.TOP | Graphics.HCENTER, 12);
			}

			if(quitPrompt){
				midlet.canvas.loadFontSize(0, 5);
				midlet.gameScreen.paintPopupBand(g); midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], menuTexts[8][0], PuzzleCanvas.centerX, PuzzleCanvas.centerY-12+10, Graphics.TOP | Graphics.HCENTER, 12);
			}
			// The confirm prompt uses two lines from menuTexts[10], placed above and below the
			// screen centre.
			if(confirmPending==true){
				midlet.gameScreen.paintPopupBand(g); midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], menuTexts[10][0], PuzzleCanvas.centerX, PuzzleCanvas.centerY-12-2, Graphics.TOP | Graphics.HCENTER, 12);
				midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], menuTexts[10][1], PuzzleCanvas.centerX, PuzzleCanvas.centerY+2, Graphics.TOP | Graphics.HCENTER, 12);
			}

			break;

		// Text pages draw a black panel, a highlight bar with the title, the laid-out lines, and a
		// caption from the last factTexts row.
		case 1:
			g.setColor(0x000000);
			g.fillRect(59, 72, 177, 171);
			drawHighlight(g, 50, 86);
			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0],"ABOUT", 54, 88, Graphics.LEFT | Graphics.TOP, 12);
			midlet.canvas.textRenderer.drawLines(g, 67, 108, midlet.canvas.resources.fontImages[1], Graphics.LEFT | Graphics.TOP, 12);
			currentFacts = factTexts[factTexts.length-1];
			midlet.canvas.textRenderer.caption = currentFacts[3];
			midlet.canvas.textRenderer.layoutCaption(180, 60, null, 10);
			midlet.canvas.textRenderer.drawCaption(g, 60, 255, midlet.canvas.resources.frameImages[1], 20,10);
			break;
		case 2:
			g.setColor(0x000000);
			g.fillRect(59, 72, 177, 171);
			drawHighlight(g, 50, 86);
			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0],"HOW TO PLAY", 54, 88, Graphics.LEFT | Graphics.TOP, 12);
			midlet.canvas.textRenderer.drawLines(g, 67, 108, midlet.canvas.resources.fontImages[1], Graphics.LEFT | Graphics.TOP, 12);
			currentFacts = factTexts[factTexts.length - 1];
			midlet.canvas.textRenderer.caption = currentFacts[1];
			midlet.canvas.textRenderer.layoutCaption(180, 60, null, 10);
			midlet.canvas.textRenderer.drawCaption(g, 60, 255, midlet.canvas.resources.frameImages[1], 20,10);
			break;
		case 3: //Stats screen
			drawStats(g);
			break;
		// Same layout as how to play, but the caption is currentFacts[factIndex].
		case 5:
			g.setColor(0x000000);
			g.fillRect(59, 72, 177, 171);
			drawHighlight(g, 50, 86);
			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0],"HOW TO PLAY", 54, 88, Graphics.LEFT | Graphics.TOP, 12);
			midlet.canvas.textRenderer.drawLines(g, 67, 108, midlet.canvas.resources.fontImages[1], Graphics.LEFT | Graphics.TOP, 12);
			midlet.canvas.textRenderer.caption = currentFacts[factIndex];
			midlet.canvas.textRenderer.layoutCaption(180, 60, null, 10);
			midlet.canvas.textRenderer.drawCaption(g, 60, 255, midlet.canvas.resources.frameImages[1], 20,10);
			break;
		case 6:
			drawGoodies(g);
			break;
		case 7:
			g.setColor(0x000000);
			g.fillRect(59, 72, 177, 171);
			drawHighlight(g, 50, 86);
			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0],"CONTROLS", 54, 88, Graphics.LEFT | Graphics.TOP, 12);
			midlet.canvas.textRenderer.drawLines(g, 67, 108, midlet.canvas.resources.fontImages[1], Graphics.LEFT | Graphics.TOP, 12);
			currentFacts = factTexts[factTexts.length - 1];
			midlet.canvas.textRenderer.caption = currentFacts[0];
			midlet.canvas.textRenderer.layoutCaption(180, 60, null, 10);
			midlet.canvas.textRenderer.drawCaption(g, 60, 255, midlet.canvas.resources.frameImages[1], 20,10);
			break;
		default:
			break;
		}
		drawn=true;
	}

	/**
	 * Steps the carousel 20 px per frame: moving left from goodie 1, x goes 120, 100 ... 20, jumps
	 * to 210 as goodie 15, then 190 ... 110 and settles at 120; the index wraps 1 to 15 and back.
	 */
	private void drawGoodies(Graphics g) {

		if (scrollingLeft) {
			switch (animStep) {
			case 0:
				if (goodieX > 30) {
					goodieX -= 20;
				} else {
					goodieX = 210;
					animStep = 1;
					if (goodieSelected > 1) {
						goodieSelected--;
					} else {
						goodieSelected = 15;
					}
				}
				break;
			case 1:
				if (goodieX > 120) {
					goodieX -= 20;
				} else {
					goodieX = 120;
					animStep = 0;
					scrollingLeft = false;
				}
			}
		} else if (scrollingRight) {
			switch (animStep) {
			case 0:
				if (goodieX < 210) {
					goodieX += 20;
				} else {
					goodieX = 30;
					animStep = 1;
					if (goodieSelected < 15) {
						goodieSelected++;
					} else {
						goodieSelected = 1;
					}
				}
				break;
			case 1:
				if (goodieX < 120) {
					goodieX += 20;
				} else {
					goodieX = 120;
					animStep = 0;
					scrollingRight = false;
				}
			}

		} else {
			goodieX = 120;
		}

		g.drawImage(midlet.gameScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(midlet.gameScreen.background, 0, PuzzleCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

		g.setColor(0x000000);
		g.fillRect(0, 35, PuzzleCanvas.screenWidth, 230);
		midlet.canvas.loadFontSize( 0, 5);
		g.drawImage(midlet.canvas.resources.backgroundImages[5], 0, 15, Graphics.TOP | Graphics.LEFT);
		g.drawImage(midlet.canvas.resources.backgroundImages[5], 0, 245, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.fillRect(30, 60, 180, 250-60);

		// An unlocked goodie shows its image, loaded from goodieN.png with N = goodieSelected,
		// clipped to the white panel, and its name above it.
		if (goodieUnlocked[goodieSelected - 1]) {	//when drawing goodie
			g.setClip(30, 60, 180, 180);

			if (goodieUnlocked[goodieSelected - 1]) {

				goodieImage = GameScreen.loadImage(goodieImage, "/goodies/goodie" + (goodieSelected - 1 + 1) + ".png");
				g.drawImage(goodieImage, goodieX, PuzzleCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
			}

			g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);

			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], goodieNames[goodieSelected - 1], PuzzleCanvas.centerX, 50, Graphics.HCENTER | Graphics.BOTTOM, 12);
			goodieImage = null;

		} else {
			// A locked goodie shows the lock and the name of the section that unlocks it.
			g.setClip(30, 60, 180, 180);
			if (goodieLockImage == null) {
				goodieLockImage = GameScreen.loadImage(goodieLockImage, "/goodies/lock.png");
			}
			g.drawImage(goodieLockImage, goodieX, PuzzleCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
			// each section unlocks three goodies
			if (goodieSelected < 4) {
				unlockTier = 0;
			} else if (goodieSelected < 7) {
				unlockTier = 1;
			} else if (goodieSelected < 10) {
				unlockTier = 2;
			} else if (goodieSelected < 13) {
				unlockTier = 3;
			} else if (goodieSelected < 16) {
				unlockTier = 4;
			}

			g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);

			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2],
					"Unlock in " + midlet.canvas.sectionNames[unlockTier], PuzzleCanvas.centerX, 50, Graphics.HCENTER | Graphics.BOTTOM,
					12);
		}

		// Fifteen dots 15 px apart: the selected one larger and light grey, other unlocked ones
		// red, other locked ones dark grey.
		g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
		for (byte i = 0; i < 15; i++) {

			int dotOffsetX = 0, dotSize = 0;
			int y = 0;

			if (i == (goodieSelected - 1)) {
				dotOffsetX = 9;
				dotSize = 10;
				y = 259;
				g.setColor(0xEBEBEB);

			} else {
				dotOffsetX = 10;
				dotSize = 8;
				y = 260;
				g.setColor(0x434343);
			}

			if (goodieUnlocked[i] == true && i != goodieSelected - 1) {
				g.setColor(0xff0000);
			}
			g.fillArc((15 * i) + dotOffsetX, y, dotSize, dotSize, 0, 360);}
		// Arrows at both sides show the carousel can be moved.
		midlet.canvas.textRenderer. drawScrollArrow(g, 2, 1, 150);
		midlet.canvas.textRenderer. drawScrollArrow(g, 3, 230, 150);
	}

	/**
	 * Labels from currentItems go at x 50 and values at x 160 in the same rows: times played,
	 * moves, hints, average time ("-" when 0) and points.
	 */
	private void drawStats(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
		g.drawImage(midlet.gameScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		midlet.gameScreen.paintThemeBackground(g, midlet.menu.sectionId);

		midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "GAME STATS",
				PuzzleCanvas.centerX, statsTitleY, Graphics.HCENTER | Graphics.TOP, 12);
		g.setColor(255, 0, 0);
		midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], midlet.canvas.sectionNames[statsIndex],
				PuzzleCanvas.centerX, statsSectionY, Graphics.HCENTER | Graphics.TOP, 12);
		// The arrows' vertical centre comes from canvas.effectWidth plus 55.
		int arrowY = midlet.canvas.effectWidth + 55;
		for(int i=0;i<currentItems.length;i++){
			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], currentItems[i],
					50, statsStartY + statsTop + (i*statsRowSpacing), Graphics.LEFT | Graphics.TOP, 12);
		}
		midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], ": " + statPlayed[statsIndex],
				160, statsStartY + statsTop + (0), Graphics.LEFT | Graphics.TOP, 12);
		midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], ": " + statMoves[statsIndex],
				160, statsStartY + statsTop + (statsRowSpacing), Graphics.LEFT | Graphics.TOP, 12);
		midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], ": " + statHints[statsIndex],
				160, statsStartY + statsTop + (2 * statsRowSpacing), Graphics.LEFT | Graphics.TOP, 12);
		if (statAvgTime[statsIndex] == 0) {
			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], ": -",
					160, statsStartY + statsTop + (3 * statsRowSpacing), Graphics.LEFT | Graphics.TOP, 12);
		} else {
			midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], ": " + statAvgTime[statsIndex],
					160, statsStartY + statsTop + (3 * statsRowSpacing), Graphics.LEFT | Graphics.TOP, 12);
		}
		midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], ": " + points,
				160, statsStartY + statsTop + (4 * statsRowSpacing), Graphics.LEFT | Graphics.TOP, 12);


		// Draw arrows for switching sections
		g.translate(0, -2);
		g.setColor(255, 255, 255);
		g.fillRect(60, arrowY - 5, 1, 11);
		g.fillRect(59, arrowY - 4, 1, 9);
		g.fillRect(58, arrowY - 3, 1, 7);
		g.fillRect(57, arrowY - 2, 1, 5);
		g.fillRect(56, arrowY - 1, 1, 3);
		g.fillRect(55, arrowY, 1, 1);
		g.setColor(255, 255, 255);
		g.fillRect(181, arrowY, 1, 1);
		g.fillRect(180, arrowY - 1, 1, 3);
		g.fillRect(179, arrowY - 2, 1, 5);
		g.fillRect(178, arrowY - 3, 1, 7);
		g.fillRect(177, arrowY - 4, 1, 9);
		g.fillRect(176, arrowY - 5, 1, 11);

		g.translate(0, 2);

	}

	/**
	 * Only the list pages (screenState 0 and 5) act on select; other pages ignore it.
	 */
	public final void select() {
		switch (screenState) {
		case 0:
		case 5:
			activate(menuIndex, selections[menuIndex]);
			break;
		default:
			break;
		}
	}

	/**
	 * Back leaves a prompt first if one is open; otherwise it returns to the page or menu the
	 * current one came from.
	 */
	public final void goBack() {
		System.out.println("sssssssssssssssssssssssssssssssssssssssss          "+screenState);
		switch (screenState) {
		case 0:
			switch (menuIndex) {
			case 0:
				if (quitPrompt) {
					quitPrompt = false;
				}
				break;
			case 1:
				// Help opened from the pause menu goes back to the pause menu (screenType 4) with
				// help selected; otherwise to the main menu.
				if(paused){
					System.out.println("from paused help");
					PuzzleCanvas.screenType = 4;
					screenState = 0;
					menuIndex = 4; selections[menuIndex] = 2;
					currentItems = menuTexts[menuIndex];
					midlet.canvas.controller.stop();
				}else  if(!paused){
					System.out.println("herre in  menu back");
					menuIndex = 0;
					currentItems = menuTexts[menuIndex];
				}
				break;
			case 2:
				// While a section confirm shows, back only cancels it and stays in the section
				// list.
				if (confirmPending==true) {
					confirmPending=false;
				} else {
					menuIndex = 0;
					currentItems = menuTexts[menuIndex];

				}
				break;
			case 3:
				// Menu 3 is reset to its top and left for the section list.
				scrollOffsets[menuIndex] = 0;
				selections[menuIndex] = 0;
				menuIndex = 2;
				currentItems = menuTexts[menuIndex];
				break;
			case 4:
				if (leavePrompt) {
					leavePrompt = false;
				}
				break;
			default:
				break;
			}
			break;

		case 1:
		case 2:
		case 7:
			screenState = 0;
			break;
		case 3: //From stats screen go back to menu selector
			System.out.println("333333333333333333333333333333333333333333");
			// The stats page used game screen images, so both sets are freed and the menu images
			// reloaded before the main menu shows.
			releaseImages(); midlet.gameScreen.releaseImages();
			loadImages();
			menuIndex = 0;
			currentItems = menuTexts[menuIndex];
			screenState = 0;
			break;
		case 5:
			screenState = 0;
			scrollOffsets[menuIndex] = 0;
			selections[menuIndex] = 0;
			menuIndex = 2;
			currentItems = menuTexts[menuIndex];
			break;
		case 6:
			System.out.println("gggggggggggggggggggggggggggggggggggggggggggggg");
			// From goodies: back to the pause menu if opened there, to the main menu if no bonus
			// was granted, else on to the next puzzle.
			if(paused==true){
				releaseImages(); midlet.gameScreen.releaseImages(); midlet.canvas.clearResourceCache(); loadImages();
				midlet.canvas.loadFontsFor(14); midlet.canvas.loadFontsFor(10);
				PuzzleCanvas.screenType = 4;
				midlet.menu.screenState=0;
				midlet.menu.menuIndex=4;
				paused=false;
				midlet.canvas.controller.stop();

			}else{
				if(midlet.gameScreen.bonusGranted==false){
					releaseImages(); midlet.gameScreen.releaseImages(); midlet.canvas.clearResourceCache(); loadImages();
					midlet.canvas.loadFontsFor(14); midlet.canvas.loadFontsFor(10);
					menuIndex = 0;
					currentItems = menuTexts[menuIndex];
					screenState = 0;
					System.out.println("2.......");
				}else{
					// continue with the next puzzle after a completed one
					PuzzleCanvas.screenType = 5;
					// After a completed puzzle, puzzleIndex rises by one up to 15, except in
					// puzzleSection 5 and 6.
					if(midlet.canvas.puzzleSection!=5&&midlet.canvas.puzzleSection!=6&&midlet.canvas.puzzleIndex<15){
						midlet.canvas.puzzleIndex = midlet.canvas.puzzleIndex+1;
					}
					midlet.gameScreen.resetPuzzleState();
					// A finished random-mode round awards the score and leaves random mode.
					// Reaching clue level 15 switches the section into random mode (puzzleSection 6)
					// and reloads it. Otherwise the next clue starts.
					if(midlet.canvas.bonusMode==true){
						midlet.canvas.resetGridEffect();
						midlet.canvas.activePopup=7;
						midlet.gameScreen.popupIndex=9;
						midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
						midlet.canvas.bonusMode=false;
					}else if(midlet.canvas.puzzleIndex>=15){
						midlet.canvas.bonusMode=true;
						midlet.canvas.timerPaused=true;
						midlet.canvas.selectPressed = false;
						midlet.canvas.selectionStarted= false;
						midlet.canvas.puzzleSection=6;
						System.out.println("*********************      midlet.menu.puzzleSection  "+midlet.menu.sectionId);
						midlet.gameScreen.releaseImages(); midlet.gameScreen.loadImages(); midlet.gameScreen.loadTheme(midlet.menu.sectionId);
						midlet.canvas.loadFontSize( 0, midlet.menu.sectionId);  midlet.canvas.loadSection(false);
						midlet.gameScreen.resetPuzzleState();
						midlet.canvas.inputPaused =false;
						midlet.canvas.lastMatch =false;
						midlet.canvas.selectPressed = false;
						midlet.canvas.startBarWipe(midlet.menu.sectionId);
						midlet.canvas.resetPopupBar();
						PuzzleCanvas.screenType = 5;
						// Entering random mode reloads the section and opens popup 16 at state 0.
						GameScreen.state = 0; midlet.gameScreen.popupIndex=16;
						midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
						midlet.canvas.activePopup=0;
					}else{
						// A normal next clue restarts input flags, power-ups and the section with
						// popup 0.
						midlet.canvas.activePopup=0;
						midlet.canvas.selectPressed = false;
						midlet.canvas.selectionStarted= false;
						midlet.gameScreen.setupPowerUps(midlet.menu.sectionId);
						midlet.canvas.loadSection(false);
						midlet.canvas.inputPaused =false;
						midlet.canvas.lastMatch =false;
						midlet.canvas.selectPressed = false;
						midlet.canvas.startBarWipe(midlet.menu.sectionId);
						midlet.canvas.resetPopupBar();

						GameScreen.state=0; midlet.gameScreen.popupIndex=0;
						midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
					}
				}
			}
			break;
		default:
			break;
		}

		// Captions follow menuIndex after back, with a random pick for menus 3 and 5.
		if(menuIndex==3||menuIndex==5){
			currentFacts = factTexts[menuIndex];
			factIndex = midlet.canvas.randomByte(currentFacts.length);
		}else{
			currentFacts = factTexts[menuIndex];
		}
	}

	/**
	 * The fire key does the same as select.
	 */
	private void fireKey() {
		select();
	}
	/**
	 * Each move stores the old item and text edge, changes the selection, sets textX to rightX so
	 * the new item slides in, and speeds up the footballs.
	 */
	private void moveUp() {
		switch (screenState) {
		case 0:
			switch (menuIndex) {
			case 0: //on main menu move
				if (quitPrompt) break; // no scrolling while quit?
				prevSelection = (byte) selections[menuIndex];
				prevTextX = textX;
				if (selections[menuIndex] > minSelection) {
					selections[menuIndex]--;
				} else {
					// Wrapping up jumps to the last item and scrolls so it is the bottom row, e.g.
					// 8 items with 7 visible gives offset 8-7+1 = 1; the offset is never below
					// minSelection.
					selections[menuIndex] = currentItems.length - 1;
					scrollOffsets[menuIndex] = selections[menuIndex]- visibleCounts[menuIndex] + 1;
					if (scrollOffsets[menuIndex] < minSelection) {
						scrollOffsets[menuIndex] = minSelection;
					}
				}
				textX = rightX;
				menuTextWidth = measureText(selections[menuIndex], 12);//measured text width
				scrollSpeed++;
				scrollingUp = true;
				animating = true;
				break;
			case 1:
				if (leavePrompt) {return; }

				prevSelection = (byte) selections[menuIndex];
				prevTextX = textX;

				if (selections[menuIndex] > 0) {
					selections[menuIndex]--;
					// Stepping up scrolls one row only while the selection is still past the first
					// page.
					if (selections[menuIndex] >= visibleCounts[menuIndex] - 1) {
						scrollOffsets[menuIndex] = scrollOffsets[menuIndex]
								- 1;
					}
				} else {
					selections[menuIndex] = currentItems.length - 1;
					scrollOffsets[menuIndex] = selections[menuIndex]
							- visibleCounts[menuIndex] + 1;
					if (scrollOffsets[menuIndex] < 0) {
						scrollOffsets[menuIndex] = 0;
					}
				}
				textX = rightX;
				menuTextWidth = measureText(selections[menuIndex],
						12);
				scrollSpeed++;
				scrollingUp = true;
				animating = true;
				break;
			case 2:
			case 3:
				// locked section list
				if ((submenuMax[menuIndex] < 1) && menuIndex == 2) {return; }

				prevSelection = (byte) selections[menuIndex];
				prevTextX = textX;

				if (selections[menuIndex] > 0) {
					selections[menuIndex]--;
					if (selections[menuIndex] >= visibleCounts[menuIndex] - 1) {
						scrollOffsets[menuIndex] = scrollOffsets[menuIndex]
								- 1;
					}
				} else {
					if (menuIndex == 2) {
						selections[menuIndex] = submenuMax[menuIndex];
					}
					scrollOffsets[menuIndex] = selections[menuIndex]
							- visibleCounts[menuIndex] + 1;
					if (scrollOffsets[menuIndex] < 0) {
						scrollOffsets[menuIndex] = 0;
					}
				}
				textX = rightX;
				menuTextWidth = measureText(selections[menuIndex],
						12);
				scrollSpeed++;
				scrollingUp = true;
				animating = true;
				break;
			case 4: //on submenu up
				System.out.println("hererrer in submenu up");
				if (leavePrompt) {return; }

				prevSelection = (byte) selections[menuIndex];
				prevTextX = textX;

				if (selections[menuIndex] > 0) {
					System.out.println(selections[menuIndex]+">"+visibleCounts[menuIndex]+"currentMenuNumber "+menuIndex);
					selections[menuIndex]--;
					if (selections[menuIndex] >= visibleCounts[menuIndex]) {
						scrollOffsets[menuIndex] = scrollOffsets[menuIndex]
								- 1;
					}
				} else {
					System.out.println("hererrer in submenu up2222222222");
					selections[menuIndex] = currentItems.length - 1;
					scrollOffsets[menuIndex] = selections[menuIndex]
							- visibleCounts[menuIndex] + 1;
					if (scrollOffsets[menuIndex] < 0) {
						scrollOffsets[menuIndex] = 0;
					}
				}
				textX = rightX;
				menuTextWidth = measureText(selections[menuIndex],
						12);
				scrollSpeed++;
				scrollingUp = true;
				animating = true;
				break;
			}
			break;

		case 1:
		case 2:
		case 4:
		case 5:
		case 7:
			// On text pages up and down scroll the laid-out text instead.
			midlet.canvas.textRenderer.scroll(-1);
			break;
		}
	}

	/**
	 * Moves every ball by scrollSpeed in the current direction and wraps them: with spacing 34,
	 * first -34 and last 272, a ball moving down to 306 returns to -34, and one moving up to -68
	 * or less returns to 272.
	 */
	public final void scrollBalls() {
		if (!scrollingUp) {
			scrollDelta = scrollSpeed;
		} else if (scrollingUp) {
			scrollDelta = (short) -scrollSpeed;
		}
		for (int i = 0; i < ballCount; i++) {
			ballYs[i] += scrollDelta;
			// wrap footballs that left the scrolling area
			if (ballYs[i] >= lastBallY + ballSpacing && !scrollingUp) {
				ballYs[i] = firstBallY;
			} else if (ballYs[i] <= 2 * firstBallY && scrollingUp) {
				ballYs[i] = lastBallY;
			}
		}
		if (scrollSpeed > 1) {
			scrollSpeed--;
		}
	}

	/**
	 * Each call moves the old text 35 px right and the new text 35 px left, clamping both; e.g.
	 * with rightX 224 and target 132, textX goes 224, 189, 154, 132, and the slide ends after
	 * three calls.
	 */
	public final void slideHighlight() {
		if (animating) {
			// previous item slides right, new selection slides left into place
			if (prevTextX < rightX) {
				prevTextX += menuLeft / 2;
			}
			if (prevTextX >= rightX) {
				prevTextX = rightX;
			}
			if (textX > menuLeft + 2 + menuTextWidth) {
				textX -= menuLeft / 2;
			}
			if (textX <= menuLeft + 2 + menuTextWidth) {
				textX = (short) (menuLeft + 2 + menuTextWidth);
			}
			if (prevTextX >= rightX && textX <= menuLeft + 2 + menuTextWidth) {
				animating = false;
			}
		}
	}

	/**
	 * Down steps toward submenuMax and wraps to the top: the main menu returns to minSelection,
	 * other menus to item 0 with offset 0.
	 */
	private void moveDown() {
		switch (screenState) {
		case 0:
			switch (menuIndex) {
			case 0: //On main menu move
				if (quitPrompt) break; // no scrolling while quit?

				prevSelection = (byte) selections[menuIndex];
				prevTextX = textX;
				if (selections[menuIndex] < submenuMax[menuIndex]) {
					selections[menuIndex]++;

				} else {
					selections[menuIndex] = minSelection;
					scrollOffsets[menuIndex] = minSelection;
				}
				textX = rightX;
				menuTextWidth = measureText(selections[menuIndex],
						12);
				scrollSpeed++;
				scrollingUp = false;
				animating = true;
				break;
			case 1:
			case 2:
				if (leavePrompt) {return; }
				if((submenuMax[menuIndex] < 1)&&menuIndex==2){return;} //if the selection box is locked down

				prevSelection = (byte) selections[menuIndex];
				prevTextX = textX;
				if (selections[menuIndex] < submenuMax[menuIndex]) {
					selections[menuIndex]++;
					// The page scrolls one row once the selection passes the visible rows, e.g.
					// with 3 visible, item 3 sets offset 1.
					if (selections[menuIndex] >= visibleCounts[menuIndex]) {
						scrollOffsets[menuIndex] = scrollOffsets[menuIndex]
								+ 1;
					}
				} else {
					selections[menuIndex] = 0;
					scrollOffsets[menuIndex] = 0;
				}
				textX= rightX;
				menuTextWidth = measureText(selections[menuIndex],12);
				scrollSpeed++;
				scrollingUp = false;
				animating = true;
				break;



			case 4:
				System.out.println("here in down ---->>");
				if (leavePrompt) {return; }
				if((submenuMax[menuIndex] < 1)&&menuIndex==2){return;}

				prevSelection = (byte) selections[menuIndex];
				prevTextX = textX;
				System.out.println("ha ha ha ha "+menuIndex);
				System.out.println(selections[menuIndex]+"<"+submenuMax[menuIndex]);
				if (selections[menuIndex] < submenuMax[menuIndex]) {
					System.out.println(selections[menuIndex]+">="+visibleCounts[menuIndex]);
					selections[menuIndex]++;
					if (selections[menuIndex] >= visibleCounts[menuIndex]) {
						scrollOffsets[menuIndex] = scrollOffsets[menuIndex]
								+ 1;
					}
				} else {
					System.out.println("here in down ---->>222222222");
					selections[menuIndex] = 0;
					scrollOffsets[menuIndex] = 0;
				}
				textX= rightX;
				menuTextWidth = measureText(selections[menuIndex],12);
				scrollSpeed++;
				scrollingUp = false;
				animating = true;
				break;
			}
			break;

		case 1:
		case 2:
		case 4:
		case 5:
		case 7:

			midlet.canvas.textRenderer.scroll(-2);
			break;
		}
	}
	/**
	 * Left toggles sound on main item 4, lowers volume on pause item 1 (soundChoice 3 to 1, then
	 * mute; from mute it starts at 3), starts a goodies slide, or steps stats from 0 back to 4.
	 */
	private void moveLeft() {
		switch (menuIndex) {
		case 0:

			switch (selections[menuIndex]) {
			case 4:
				if(midlet.canvas.soundEnabled==false){ midlet.canvas.soundEnabled=true; midlet.canvas.controller.play((byte) 0); }else{midlet.canvas.soundEnabled=false; midlet.canvas.controller.stop(); }

				break;
			}
			break;
		case 4:
			// volume down
			switch (selections[menuIndex]){
			case 1:
				if(midlet.canvas.soundEnabled==false){ midlet.canvas.soundEnabled=true; midlet.canvas.soundChoice=3;midlet.canvas.controller.stop(); midlet.canvas.controller.play((byte) 0); }else{
					if (midlet.canvas.soundChoice > 1) {
						midlet.canvas.soundChoice--;
						midlet.canvas.controller.stop(); midlet.canvas.controller.play((byte) 0);
					}else{midlet.canvas.soundEnabled=false; midlet.canvas.controller.stop(); }
				}
				break;
			}
			break;
		case 6:
			scrollingLeft = true;
			break;
		case 7:
			if (statsIndex > 0) {
				statsIndex--;
			} else {
				statsIndex = 4;
			}
			break;
		}
	}
	/**
	 * Right mirrors moveLeft: volume rises 1 to 3 and then mutes, a muted sound restarts at 1, and
	 * stats wrap from 4 to 0.
	 */
	private void moveRight() {
		switch (menuIndex) {
		case 0:
			switch (selections[menuIndex]) {
			case 4:
				if(midlet.canvas.soundEnabled==false){ midlet.canvas.soundEnabled=true; midlet.canvas.controller.play((byte) 0); }else{midlet.canvas.soundEnabled=false; midlet.canvas.controller.stop(); }
				break;
			}
			break;
		case 4:
			// volume up
			switch (selections[menuIndex]){
			case 1:

				if(midlet.canvas.soundEnabled==false){ midlet.canvas.soundEnabled=true; midlet.canvas.soundChoice=1;midlet.canvas.controller.stop(); midlet.canvas.controller.play((byte) 0); }else{
					if (midlet.canvas.soundChoice < 3) {
						midlet.canvas.soundChoice++;
						midlet.canvas.controller.stop(); midlet.canvas.controller.play((byte) 0);
					}else{midlet.canvas.soundEnabled=false; midlet.canvas.controller.stop(); }
				}
				break;
			}
			break;
		case 6:
			scrollingRight = true;
			break;
		case 7:
			if (statsIndex < 4) {
				statsIndex++;
			} else {
				statsIndex = 0;
			}
			break;
		}
	}

	/**
	 * While a prompt is open the banner shows the yes label (3) instead of select, and the goodies
	 * page offers a continue banner when a bonus was granted.
	 */
	public final void drawSoftKeys(Graphics g) {
		switch (screenState) {
		case 0:
		case 5:
			if (menuIndex == 0) {
				if (quitPrompt) {
					midlet.canvas.drawBanner(g, 1, 3); // yes
				}else{
					midlet.canvas.drawBanner(g, 1, 6); // Select
				}
			} else if (menuIndex == 4) {
				if (!leavePrompt) {
					midlet.canvas.drawBanner(g, 1, 6);
				}else{
					midlet.canvas.drawBanner(g, 1, 3);
				}
			}else if (menuIndex == 2) {
				if (confirmPending) {
					midlet.canvas.drawBanner(g, 1, 3);
				}else{
					midlet.canvas.drawBanner(g, 1, 0);
				}
			} else{
				midlet.canvas.drawBanner(g, 1, 0);
			}
			break;
		case 1:
		case 2:
		case 3:
		case 7:
			midlet.canvas.drawBanner(g, 6, 0);
			break;

		case 4:
			if (leavePrompt) {
				midlet.canvas.drawBanner(g, 1, 3);
			}else{
				midlet.canvas.drawBanner(g, 1, 6);
			}
			break;
		case 6:
			if (midlet.gameScreen.bonusGranted) {
				midlet.canvas.drawBanner(g, 6, 5);
			}else{
				midlet.canvas.drawBanner(g, 6, 0);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Each negative device code shares a case with a number key: 5 selects, 8 down, 6 right, 4
	 * left, 2 up.
	 */
	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case -20:
		case Canvas.KEY_NUM5:
			fireKey();
			break;
		case -6:
		case Canvas.KEY_NUM8:
			moveDown();
			break;
		case -5:
		case Canvas.KEY_NUM6:
			moveRight();
			break;
		case -2:
		case Canvas.KEY_NUM4:
			moveLeft();
			break;
		case -1:
		case Canvas.KEY_NUM2:
			moveUp();
			break;

		default:
			break;
		}
		// Runs after every key, so any menu switch made by a handler shows that menu's captions on
		// the next paint.
		currentFacts = factTexts[menuIndex];
	}




}
