/*
 * Drives the game's front-end menus: a scrolling list menu with a sliding highlight, the help,
 * about and controls text screens, a per-section stats screen and a carousel of collectible
 * goodies. screenState chooses which view paint draws, and menuIndex chooses the row of menuText
 * shown and the entry used in each per-menu array. Key presses reach handleKey, which calls the
 * move, adjust and confirm helpers; confirming runs onSelect, which changes menu state or hands
 * control to the game through midlet.canvas, midlet.gameScreen and the static
 * GameCanvas.screenState and GameScreen.state. The public updateBalls and updateSlide advance the
 * background balls and the highlight slide by one step per call, and paint draws the frame that
 * results. The constructor needs midlet.canvas.textRenderer to exist already, because the menu
 * tables and their measurements come from it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStoreException;

/**
 * All menu state sits in public fields that other objects read and write, so changing a field's
 * meaning affects code beyond these methods.
 */
public final class MenuScreen {

    /**
     * Which view paint draws and which branch select, back and the move helpers take: 0 list menu,
     * 1 about, 2 how to play, 3 stats, 5 facts, 6 goodies, 7 controls. This is separate from the
     * static GameCanvas.screenState, which onSelect and back set to switch the whole canvas
     * between game and menu.
     */
    public int screenState;
    /**
     * Row of menuText on show, and the index into the per-menu arrays visibleCounts,
     * firstVisibleIndexes, rowStartY and selectedIndexes. The code uses 0 main menu, 1 help, 2
     * slot selection, 4 in-game menu, 5, 6 goodies and 7 stats; maxIndexes has only five entries,
     * so it is read only for menus 0 to 4.
     */
    public int menuIndex;

    // Selected item index per menu level
    public int[] selectedIndexes;

    /**
     * Back reference through which every other part of the game is reached: canvas, gameScreen,
     * scoreStore and menu.
     */
    public MainMidlet midlet;

    /**
     * All of these images are loaded in loadImages; if one of them fails to load, the ones after
     * it stay null.
     */
    public Image footballImage;
    public Image menuBackground;
    public Image menuLogo;
    public Image blackStripImage;
    public Image lockIcon;
    /**
     * Cleared at the start of paint and set after the screen-specific drawing, so it is false
     * while a frame is only half drawn.
     */
    public boolean painted;
    /**
     * Copied from footballImage in loadImages; drawBalls uses them as the clip size for each ball.
     */
    public int footballWidth, footballHeight;

    // Layout constants
    public short stripY = 157;
    /**
     * Fixed pixel positions of the logo and of the column of footballs on the menu background.
     */
    public short logoX = 7;
    public short logoY = 164;
    public short ballX = 7;
    public short firstBallY = 2;
    public short ballGap = 4;
    /**
     * Pixels each ball moves per updateBalls call. Every menu move adds one and every updateBalls
     * call takes one off, down to 1, so quick key presses briefly speed the column up.
     */
    public byte scrollSpeed = 1;
    /**
     * ballSpacing is the ball height plus ballGap. ballCount is enough balls to cover viewHeight
     * with spares for wrapping; both are set in loadImages.
     */
    public int ballSpacing, ballCount, viewHeight = 164;
    /**
     * Current y of each ball, set by layoutBalls and moved by updateBalls.
     */
    public short[] ballYs;
    /**
     * Signed step used by updateBalls: +scrollSpeed when moving down, -scrollSpeed when moving up.
     */
    public short scrollDelta;
    /**
     * y of the last ball after layoutBalls; updateBalls uses it as the wrap point in both
     * directions.
     */
    public short lastBallY;
    /**
     * scrollingUp follows the last menu move and sets the ball direction. animating stays true
     * until updateSlide has brought both sliding items to rest.
     */
    public boolean scrollingUp, animating;

    // Text drawing variables
    public short textRightX, targetX;
    /**
     * Overwritten on every drawHighlight call, so the value set here only lasts until the first
     * highlight is drawn.
     */
    public int highlightColor = 0xFFCC00;
    /**
     * highlightWidth is recomputed per bar as the distance from the bar's left edge to textRightX,
     * so every bar runs to the same right edge; the height is fixed at 15 in loadImages.
     */
    public short highlightWidth, highlightHeight;
    /**
     * Width of the selected item's text. Its rest position, menuX + 2 + textWidth, is where
     * targetX (the selected item's right edge) stops sliding; unselected items are right-aligned
     * at textRightX.
     */
    public short textWidth;
    /**
     * Row that just lost the selection, cast to byte when stored. previousX is its right edge,
     * which updateSlide moves back towards textRightX while paint draws the row there.
     */
    public byte previousIndex;
    public short previousX;

    // Left edge of the menu text area
    public short menuX = 55;

    // Each menu has a string array of items
    public String[][] menuText;
    /**
     * Row of menuText for the current menu. menuText itself comes from menu.txt, and rows 8 to 11
     * hold popup messages. Every place that changes menuIndex must reassign currentItems too,
     * since paint and measureItem index it directly.
     */
    public String[] currentItems;

    // Visible items count per menu (scrollable area)
    public int[] visibleCounts = {8, 3, 5, 5, 5, 0, 0, 0, 0};

    // First visible item index for scroll offset per menu
    public int[] firstVisibleIndexes = {1, 0, 0, 0, 0, 0, 0, 0, 0};

    // Starting y coordinate of rows on screen per menu
    public int[] rowStartY = {15, 55, 40, 40, 40, 0, 0, 0, 0};

    // Whether the first main menu item is shown
    public boolean hasPlayed = false;
    /**
     * Lowest selectable row of the main menu, set by applyPlayedState. While hasPlayed is false,
     * row 0 is hidden: selection, window start and minIndex are 1, and visibleCounts[0] is 7.
     */
    public int minIndex = 0;

    /**
     * Facts table from facts.txt, indexed by menuIndex just as menuText is. currentFacts is the
     * row for the current menu.
     */
    public String[][] factsText;
    public String[] currentFacts;
    /**
     * Random fact index chosen whenever menuIndex becomes 5; paint uses it for the slot menu
     * caption and for screen 5.
     */
    public int factIndex;

    /**
     * Section, 0 to 4, whose figures the stats screen shows; the left and right keys step it with
     * wrap-around.
     */
    public int statsIndex;
    /**
     * Set by the first select on a slot whose stored score is above zero, or on any slot once
     * hasPlayed is true. A second select starts the slot; back closes the popup.
     */
    public boolean showingPopup = false;
    /**
     * Popup id saved for when play resumes; -1 means none. The resume paths copy it into
     * canvas.activePopup and then clear it.
     */
    public int pendingScreen = -1;
    /**
     * While true, the move, adjust, select and back helpers return at once. Only the confirm key,
     * through dismissOverlay, clears it.
     */
    public boolean overlayVisible = false;
    /**
     * Extra right margin for the row being drawn. paint sets it to 20 on the SOUND row, to leave
     * room for the volume bars, and to 0 on other rows.
     */
    public int iconOffset = 2;

    /**
     * The 8s are only initial values. Entering the stats screen replaces the first three arrays
     * with scoreStore's arrays by reference and fills statAvgTime.
     */
    public int[] statPlayed = {8,8,8,8,8};
    public int[] statMoves  =  {8,8,8,8,8};
    public int[] statHints =  {8,8,8,8,8};
    public int[] statAvgTime = {8,8,8,8,8}; // average time
    /**
     * Slot chosen in the slot menu. It is passed to loadTheme, startBarWipe and setupPowerUps when
     * a game starts or resumes.
     */
    public int selectedSlot=0;
    /**
     * Shown in the fifth row of the stats screen; nothing here assigns it.
     */
    public int scoreValue;
    public int focusState;
    /**
     * 1-based number of the goodie on show, from 1 to 15, so arrays are read at goodieIndex - 1.
     * goodieX is the image centre, at rest at 104. goodieAnimPhase is 0 while the old goodie
     * slides out and 1 while the new one slides in.
     */
    public int goodieIndex = 1;
    public int goodieX = 104;
    public byte goodieAnimPhase = 0;
    /**
     * Filled from goodie1.png to goodie15.png in loadImages.
     */
    public Image[] goodieImages = new Image[15];
    public Image lockedGoodieImage;
    /**
     * Captions shown above an unlocked goodie, in the same order as goodieImages.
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
        "Crest Pendant and Chain - Gold"
    };
    /**
     * Goodies come in groups of three per section: section s owns entries s*3 to s*3+2, which the
     * slot menu clears when a section restarts.
     */
    public boolean[] goodieUnlocked = new boolean[15];
    /**
     * Indexed by selectedSlot; the slot menu resets that slot's entry to 0 when it starts a game.
     */
    public byte[] slotStates = new byte[5]; // one entry per slot
    /**
     * Worked out from goodieIndex in drawGoodies: goodies 1-3 map to 0, 4-6 to 1, and so on up to
     * 13-15 to 4.
     */
    public int unlockTier; // section whose name is shown for a locked goodie
    /**
     * Stats rows start at statsTop + statsOffsetY = 85 and are statsRowSpacing apart: 85, 100,
     * 115, 130, 145.
     */
    public int statsOffsetY = 40;
    private int statsTop = 45;
    private int statsRowSpacing = 15;
    /**
     * quitPrompt is the main menu's exit confirmation and confirmPending is the in-game menu's
     * quit confirmation; each needs a second select to act. inSubmenu marks help or goodies opened
     * from the in-game menu, so that back returns there instead of to the main menu.
     */
    public boolean quitPrompt = false;
    public boolean confirmPending = false;
    public boolean inSubmenu=false;

    /**
     * Highest row the cursor can reach in menus 0 to 4. In the slot menu (2), rows above this
     * value are drawn locked and cannot be selected; with 0 only the first slot is reachable.
     */
    public int[] maxIndexes = {7, 2, 0, 0, 4}; // Highest selectable item per menu

    /**
     * Set by the left and right keys on the goodies screen. drawGoodies advances the slide on each
     * paint and clears the flag when the new goodie reaches the centre.
     */
    public boolean goodieScrollingLeft;
    public boolean goodieScrollingRight;


    /**
     * The order matters: the tables must load and currentItems must be set before loadImages,
     * which measures row 0 of the current menu.
     */
    public MenuScreen(MainMidlet midlet) {

        this.midlet = midlet;
        screenState = 0; // Start on menu list
        focusState = 1;
        // Load text menus from resource file "menu.txt"
        menuText = midlet.canvas.textRenderer.loadTable("menu.txt");
        // Facts are looked up with the same menuIndex as the menu rows, so both files need
        // matching row order.
        factsText = midlet.canvas.textRenderer.loadTable("facts.txt");

        // One remembered cursor position per menu row, all starting at 0.
        selectedIndexes = new int[menuText.length];
        menuIndex = 0;    // Start with the main menu

        currentItems = menuText[menuIndex];
        currentFacts = factsText[menuIndex];

        // Besides loading images, this lays out the balls and sets the first highlight rest
        // position.
        loadImages();
    }



    /**
     * Loads every image and then works out the ball layout and the first slide target. Any
     * IOException is printed and the rest of the method is skipped, which leaves later fields such
     * as ballYs unset.
     */
    private void loadImages() {
        try {
            for (int i = 0; i < goodieImages.length; i++) {
                goodieImages[i] = Image
                        .createImage("/goodies/goodie" + (i + 1) + ".png");
            }
            lockedGoodieImage = Image.createImage("/goodies/lock.png");
            Image.createImage("/back.png");
            Image.createImage("/select.png");
            blackStripImage = Image.createImage("/black_strip.png");
            footballImage = Image.createImage("/football.png");
            menuBackground = Image.createImage("/menu_bg.png");
            menuLogo = Image.createImage("/manu_logo.png");
            lockIcon = Image.createImage("/lock.png");

            footballWidth = footballImage.getWidth();
            footballHeight = footballImage.getHeight();

            // Example: a 20 px ball with ballGap 4 gives a spacing of 24.
            ballSpacing = footballHeight + ballGap;

            // Enough balls to fill viewHeight plus two spares and one more for a partial gap. With
            // spacing 24: 164 / 24 = 6, plus 2 gives 8; 164 % 24 = 20 is not zero, so ballCount is
            // 9.
            ballCount = (viewHeight / ballSpacing) + 2;
            if (viewHeight % ballSpacing != 0) {
                ballCount++;
            }

            ballYs = new short[ballCount];
            // Must follow the array allocation above, since layoutBalls writes every slot.
            layoutBalls();

            // Right edge at which unselected items are right-aligned, and the point where
            // highlight bars end.
            textRightX = (short) (GameCanvas.screenWidth - 8);

            // Example: with menuX 55 and a row 0 width of 40, the rest position targetX is 55 + 2
            // + 40 = 97.
            textWidth = measureItem(0, 11);
            targetX = (short) (menuX + 2 + textWidth);

            highlightHeight = 15;

            Math.abs(menuX - textRightX);

            // The menu starts at rest, with no slide running.
            scrollingUp = false;
            animating = false;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the first ball one spacing above the top edge and the rest one spacing apart, so the
     * column enters smoothly. With spacing 24 and 9 balls the ys are -24, 0, 24 … 168; firstBallY
     * becomes -24 and lastBallY 168.
     */
    private void layoutBalls() {
        firstBallY = (short) -ballSpacing;
        for (int i = 0; i < ballCount; i++) {
            ballYs[i] = (short) (firstBallY + i * ballSpacing);
            lastBallY = ballYs[i];
        }
    }

    /**
     * drawBalls leaves the clip set to the last ball drawn, so the clip is reset to the full
     * screen before the strip and logo are drawn over the lower part.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawBalls(g);

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(blackStripImage, 0, stripY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(menuLogo, logoX, logoY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Each ball is drawn under its own clip, and balls at or below viewHeight are skipped so they
     * do not cover the strip area.
     */
    private void drawBalls(Graphics g) {
        for (int i = 0; i < ballCount; i++) {
            short y = ballYs[i];
            if (y < viewHeight) {
                g.setClip(ballX, y, footballWidth, footballHeight);
                g.drawImage(footballImage, ballX, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Fills a bar from startX to textRightX. The current colour is saved and restored so text
     * drawn afterwards keeps the caller's colour.
     */
    private void drawHighlight(Graphics g, int startX, int startY) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        highlightWidth = (short) Math.abs(startX - textRightX);
        int oldColor = g.getColor();

        // Change highlight color only for level 2 (index 2)
        if (menuIndex == 0 || menuIndex != 2) {
            highlightColor = 0xFFCC00;  // Orange
        } else {
            highlightColor = 0xFE1717;  // Red
        }

        g.setColor(highlightColor);
        g.fillRect(startX, startY, highlightWidth, highlightHeight);
        g.setColor(oldColor);
    }

    /**
     * Measures the text width of menu item string using text painter.
     */
    public final short measureItem(int itemIndex, int fontHeight) {
        // Measures the row of the current menu, so itemIndex must be valid for currentItems; the
        // second argument is passed on to measureText as the height.
        return (short) midlet.canvas.textRenderer.measureText(currentItems[itemIndex], fontHeight);
    }

    /**
     * Refresh the main menu's visible window depending on unlock state.
     * If locked, the first item is hidden and 7 items are shown from index 1.
     */
    public final void applyPlayedState() {
        // Before the first completed game, row 0 of the main menu stays hidden and the window
        // shows rows 1 to 7.
        if (!hasPlayed) {
            selectedIndexes[0] = 1;
            visibleCounts[0] = 7;
            firstVisibleIndexes[0] = 1;
            minIndex = 1;
            return;
        }
        // Once hasPlayed is set, all eight rows from 0 are shown and selectable.
        selectedIndexes[0] = 0;
        visibleCounts[0] = 8;
        firstVisibleIndexes[0] = 0;
        minIndex = 0;
    }

    /**
     * Executes the action for selecting the highlighted menu item.
     *
     * @param menuLevel      The menu level selected
     * @param actionIndex    The selected item index within the menu
     */
    private void onSelect(int menuLevel, int actionIndex) {
        // After the switch, currentFacts is refreshed for whatever menu is now current, because
        // most branches change menuIndex.
        switch (menuLevel) {
            // === Level 0: Main Menu ===
            case 0:
                // With the exit prompt up, select means yes: settings are saved, ignoring any
                // failure, and the MIDlet is destroyed.
                if (quitPrompt) {
                    try {
                        midlet.scoreStore.saveSettings();
                    } catch (Exception e) {
                    }
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                    break;
                }
                switch (actionIndex) {
                    case 0: // Start
                        // Switches the canvas back to the game view. Progress is saved first; a
                        // save error is only printed and play goes on.
                        GameCanvas.screenState = 4;
                        try {
                            midlet.scoreStore.saveProgress();
                        } catch (RecordStoreException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        midlet.gameScreen.loadTheme(selectedSlot);
                        midlet.canvas.controller.stop();
                        // The section is reloaded unless the game is in state 3.
                        if (GameScreen.state != 3)
                            midlet.canvas.loadSection(hasPlayed);
                        midlet.canvas.activePopup = -1;
                        // Restores the highlight state from the clues already found, so the
                        // resumed board shows earlier progress.
                        midlet.canvas.textRenderer.highlighted = midlet.canvas.foundClues;
                        midlet.gameScreen.tutorialMode = false;
                        // A popup saved in pendingScreen takes priority over the cleared one, and
                        // pendingScreen is then reset to -1 so it is used once.
                        if (pendingScreen != -1) {
                            midlet.canvas.activePopup = pendingScreen;
                        }
                        pendingScreen = -1;

                        // Popup 0 restarts the bar wipe and picks a reward for popup index 0;
                        // popup 6 resets the curtain, picks a reward for index 2 and sets
                        // quitRequested.
                        if (midlet.canvas.activePopup == 0) {
                            midlet.canvas.startBarWipe(selectedSlot);
                            midlet.canvas.resetPopupBar();
                            GameScreen.state = 0;
                            midlet.gameScreen.popupIndex = 0;
                            midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                            midlet.canvas.controller.stop();
                        }
                        if (midlet.canvas.activePopup == 6) {
                            midlet.gameScreen.resetCurtain();
                            midlet.gameScreen.popupIndex = 2;
                            midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                            midlet.gameScreen.quitRequested = true;
                            midlet.canvas.controller.stop();
                        }
                        break;

                    case 1: // New Game
                        // Opens the slot menu on its first row and recomputes the rest position so
                        // the highlight fits that row.
                        menuIndex = 2;
                        currentItems = menuText[menuIndex];
                        selectedIndexes[menuIndex] = 0;
                        textWidth = measureItem(selectedIndexes[menuIndex], 11);
                        targetX = (short) (menuX + 2 + textWidth);
                        break;

                    case 2: // Help
                        // Debug output to the console only.
                        System.out.println("Help called from 00000000000000000000000000000");
                        // Help opened from the main menu, so back from help returns to the main
                        // menu.
                        inSubmenu = false;
                        menuIndex = 1;
                        currentItems = menuText[menuIndex];
                        selectedIndexes[menuIndex] = 0;
                        textWidth = measureItem(selectedIndexes[menuIndex], 11);
                        targetX = (short) (menuX + 2 + textWidth);
                        break;

                    case 3: // Goodies
                        // Opens the goodies carousel on goodie 1. inSubmenu is false, so back from
                        // it returns to the main menu.
                        screenState = 6;
                        menuIndex = 6;
                        midlet.gameScreen.loadTheme(selectedSlot);
                        inSubmenu = false;
                        midlet.gameScreen.bonusGranted = false;
                        goodieIndex = 1;
                        break;

                    case 4: // Sound toggle
                        // Sound cycles off → level 1 → 2 → 3 → off on each select; every step that
                        // leaves sound on calls controller.play((byte) 0).
                        if (!midlet.canvas.soundEnabled) {
                            midlet.canvas.soundEnabled = true;
                            midlet.canvas.soundChoice = 1;
                            midlet.canvas.controller.play((byte) 0);
                        } else if (midlet.canvas.soundChoice < 3) {
                            midlet.canvas.soundChoice++;
                            midlet.canvas.controller.play((byte) 0);
                        } else {
                            midlet.canvas.soundEnabled = false;
                            midlet.canvas.controller.stop();
                        }
                        break;

                    case 5: // Stats screen
                        // Shows the first section's figures and loads the theme artwork that
                        // drawStats draws behind them.
                        statsIndex = 0;
                        midlet.gameScreen.loadTheme(selectedSlot);
                        screenState = 3; // Stats screen state

                        // The three arrays are assigned by reference, so the stats screen reads
                        // scoreStore's own arrays: solved counts, scores and best times per level.
                        statPlayed=midlet.scoreStore.solvedByLevel;
                        statMoves=midlet.scoreStore.scoresByLevel;
                        statHints=midlet.scoreStore.bestTimeByLevel;
                        // Average time is the total time divided by the solved count, in integer
                        // arithmetic, and 0 when nothing is solved. For example 250 over 3 gives
                        // 83; drawStats shows " - " for 0.
                        for (int i = 0; i < 5; i++) {
                            if (statPlayed[i] != 0)
                                statAvgTime[i] = midlet.scoreStore.totalTimeByLevel[i]/ statPlayed[i];
                            else
                                statAvgTime[i] = 0;
                        }

                        // Row 7 of menuText supplies the stats row labels.
                        menuIndex = 7;
                        currentItems = menuText[menuIndex];
                        break;

                    case 6: // About
                        screenState = 1;
                        // Builds the about text as one string with '|' between its parts, then
                        // lays it out for drawLines.
                        midlet.canvas.textRenderer.text = midlet.gamename + "|Version " + midlet.version + "|" +
                                "Developed by:" + "Game Software \u00A9" + " |" + "Example Studio Inc.|" +
                                "Published by:|" + midlet.vendor + "|" +
                                "www.publisher.example|For Support Contact:|" +
                                "help@publisher.example|" +
                                "\u00A9 2008 Example Club|Web:|" + midlet.ownerWeb
                                + "|" + "Mobile:|" + midlet.ownerWap;
                        // Resetting topLine starts the text from its first line each time the
                        // screen opens.
                        midlet.canvas.textRenderer.topLine = 0;
                        midlet.canvas.textRenderer.layoutText(150, 100, null, 8);
                        break;

                    case 7: // Exit
                        // Only raises the exit prompt; a second select on the main menu, handled
                        // above, exits.
                        quitPrompt=true;
                        break;
                }
                break;

            // === Level 1: Help submenu ===
            case 1:
                // Controls and How to play load a text file into the renderer, reset its scroll
                // and switch to screen 7 or 2, which draw that text.
                switch (actionIndex) {
                    case 0: // Controls
                        screenState = 7;
                        midlet.canvas.textRenderer.text = midlet.canvas.textRenderer.readText("control.txt");
                        midlet.canvas.textRenderer.topLine = 0;
                        midlet.canvas.textRenderer.layoutText(100, 100, null, 12);
                        break;

                    case 1: // How to play
                        screenState = 2;
                        midlet.canvas.textRenderer.text = midlet.canvas.textRenderer.readText("help.txt");
                        midlet.canvas.textRenderer.topLine = 0;
                        midlet.canvas.textRenderer.layoutText(100, 100, null, 8);
                        break;

                    case 2: // Tutorial
                        // The tutorial always uses theme 0 and starts the game in state 1.
                        midlet.gameScreen.loadTheme(0);
                        midlet.gameScreen.tutStep = 0;
                        midlet.gameScreen.tutorialMode = true;
                        midlet.gameScreen.tutorialExit = true;
                        midlet.gameScreen.tutorialPopupActive =false;

                        GameCanvas.screenState = 4;
                        midlet.canvas.loadSection(false);
                        midlet.canvas.activePopup = -1;

                        GameScreen.state = 1;

                        // While sound is on and the menu is not paused, the music player's volume
                        // is set to 0 for the tutorial.
                        if(midlet.canvas.soundEnabled && !midlet.menu.paused){
                            VolumeControl volume = (VolumeControl) midlet.canvas.controller.player.getControl("VolumeControl");
                            volume.setLevel(0);
                        }
                        // The first tutorial caption comes from popupTexts[0][0] and is laid out
                        // 10 px narrower than the screen.
                        midlet.canvas.textRenderer.caption = midlet.gameScreen.popupTexts[midlet.gameScreen.tutStep][0];

                        midlet.canvas.textRenderer.layoutCaption(GameCanvas.screenWidth - 10, 100, null, 10);
                        break;
                }
                break;

            // === Level 2: Slot selection ===
            case 2:
                // Java applies && before ||, so this reads (score <= 0 && !hasPlayed) ||
                // showingPopup. A fresh slot starts at once; otherwise the first select only shows
                // the popup and the second one starts the slot.
                if ((midlet.scoreStore.scoresByLevel[selectedIndexes[menuLevel]] <= 0) && !hasPlayed || showingPopup) {
                    showingPopup = false;
                    selectedSlot = selectedIndexes[menuLevel];
                    midlet.canvas.puzzleSection = selectedSlot;

                    // Restarting a section clears its three goodies. For sectionId 2 that is
                    // entries 6, 7 and 8.
                    slotStates[selectedSlot] = 0;
                    for (int i = 0; i < 3; i++) {
                        midlet.menu.goodieUnlocked[midlet.menu.sectionId * 3 + i] = false;
                    }

                    // Reset all game states
                    midlet.gameScreen.resetLocationStats();
                    // Resets the per-section game values before the new start.
                    midlet.canvas.goodieThreshold = 2500;

                    midlet.canvas.bonusMode = false;
                    // Slot 0 is played as the tutorial; every other slot starts a normal game.
                    if(selectedSlot == 0){
                        midlet.gameScreen.tutorialMode = true;
                    }else{
                        midlet.gameScreen.tutorialMode = false;
                    }

                    // Tutorial start: first caption, theme 0, game state 1. The break leaves the
                    // slot case early.
                    if(midlet.gameScreen.tutorialMode){
                        midlet.gameScreen.tutStep = 0;
                        midlet.canvas.textRenderer.caption =  midlet.gameScreen.popupTexts[midlet.gameScreen.tutStep][0];
                        midlet.canvas.textRenderer.layoutCaption(GameCanvas.screenWidth - 12, 100, null, 12);
                        midlet.gameScreen.loadTheme(0);
                        midlet.gameScreen.tutorialPopupActive =false;
                        GameCanvas.screenState = 4;
                        midlet.canvas.loadSection(false);
                        midlet.canvas.activePopup = -1;

                        GameScreen.state = 1;
                        midlet.canvas.controller.stop();
                        break;

                    }else{
                        // Normal start: puzzle 0 and bonus counter 0, then theme, puzzle reset and
                        // power-ups for the slot, and popup 0 with a fresh bar wipe and reward.
                        midlet.canvas.puzzleIndex = 0;
                        midlet.gameScreen.bonusCounter = 0;
                        midlet.gameScreen.loadTheme(selectedSlot);
                        GameCanvas.screenState = 4;

                        midlet.gameScreen.resetPuzzleState();
                        midlet.gameScreen.setupPowerUps(selectedSlot);
                        midlet.canvas.loadSection(false);
                        midlet.canvas.activePopup = 0;
                        midlet.canvas.startBarWipe(selectedSlot);
                        midlet.canvas.resetPopupBar();
                        GameScreen.state = 0;
                        midlet.gameScreen.popupIndex = 0;
                        midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                        midlet.canvas.controller.stop();
                    }

                } else showingPopup = true;
                // Reached both after a start and after the popup was raised.
                break;

            // === Level 4: In-game menu ===
            case 4:
                // With the quit confirmation up, select confirms: the main menu returns with
                // hasPlayed set, so row 0 becomes visible, and music restarts if sound is on.
                if (confirmPending) {
                    menuIndex = 0;
                    currentItems = menuText[menuIndex];
                    hasPlayed = true;
                    applyPlayedState();
                    confirmPending = false;
                    if (midlet.canvas.soundEnabled) {
                        midlet.canvas.controller.play((byte) 0);
                    }
                    break;
                }
                // Same value as actionIndex, because select passes selectedIndexes[menuIndex].
                int currentItem = selectedIndexes[menuIndex];
                switch (currentItem) {
                    case 0: // Resume
                        // Resume after visiting help or goodies from the in-game menu repeats the
                        // full Start path of the main menu: save, theme, section reload and
                        // pending-popup handling.
                        if(inSubmenu){
                            midlet.canvas.lowTimeWarning = false;
                            GameCanvas.screenState = 4;
                            try {
                                midlet.scoreStore.saveProgress();
                            } catch (RecordStoreException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            midlet.gameScreen.loadTheme(selectedSlot);
                            midlet.canvas.controller.stop();
                            if(GameScreen.state!=3)
                                midlet.canvas.loadSection(hasPlayed);
                            midlet.canvas.activePopup = -1;
                            midlet.canvas.textRenderer.highlighted = midlet.canvas.foundClues;
                            midlet.gameScreen.tutorialMode = false;
                            if (pendingScreen != -1) {
                                midlet.canvas.activePopup = pendingScreen;
                            }
                            pendingScreen = -1;

                            if (midlet.canvas.activePopup == 0) {
                                midlet.canvas.startBarWipe(selectedSlot);
                                midlet.canvas.resetPopupBar();
                                GameScreen.state = 0;
                                midlet.gameScreen.popupIndex = 0;
                                midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                                midlet.canvas.controller.stop();
                            }
                            if (midlet.canvas.activePopup == 6) {
                                midlet.gameScreen.resetCurtain();
                                midlet.gameScreen.popupIndex = 2;
                                midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                                midlet.gameScreen.quitRequested = true;
                                midlet.canvas.controller.stop();
                            }
                            break;
                        }
                        // Plain resume: back to the game view, music stopped, low-time warning
                        // cleared and any saved popup restored.
                        GameCanvas.screenState = 4;
                        midlet.canvas.controller.stop();
                        midlet.canvas.lowTimeWarning = false;
                        if (pendingScreen != -1) {
                            midlet.canvas.activePopup = pendingScreen;
                        }
                        pendingScreen = -1;
                        break;

                    case 1: // Sound toggle
                        if (!midlet.canvas.soundEnabled) {
                            midlet.canvas.soundEnabled = true;
                            midlet.canvas.soundChoice = 1;
                            midlet.canvas.controller.play((byte) 0);
                        } else if (midlet.canvas.soundChoice < 3) {
                            midlet.canvas.soundChoice++;
                            midlet.canvas.controller.play((byte) 0);
                        } else {
                            midlet.canvas.soundEnabled = false;
                            midlet.canvas.controller.stop();
                        }
                        break;

                    case 2: // Help
                        // inSubmenu makes back from help return to the in-game menu. This path
                        // measures with height 12, while the main menu uses 11.
                        inSubmenu = true;
                        menuIndex = 1;
                        currentItems = menuText[menuIndex];
                        selectedIndexes[1]=0;
                        textWidth = measureItem(selectedIndexes[menuIndex], 12);
                        targetX = (short)(menuX + 2 + textWidth);
                        break;

                    case 3: // Goodies
                        // Goodies opened in-game: inSubmenu routes back to the in-game menu, and
                        // bonusGranted is cleared so back does not take the bonus path.
                        inSubmenu = true;
                        midlet.gameScreen.bonusGranted = false;
                        screenState = 6;
                        menuIndex = 6;
                        goodieIndex = 1;
                        if(midlet.canvas.soundEnabled && !inSubmenu)
                            midlet.canvas.controller.play((byte) 0);
                        midlet.canvas.activePopup = -1;
                        break;

                    case 4: // Quit
                        // Only raises the quit confirmation and saves settings, ignoring errors;
                        // the next select is handled at the top of this case.
                        confirmPending = true;
                        midlet.canvas.activePopup = -1;
                        try {
                            midlet.scoreStore.saveSettings();
                        } catch (Exception e) {
                        }
                        break;
                }
                break;

            // === Level 5: Continue with the selected slot ===
            case 5:
                // Starts the selected slot the same way as the normal slot-menu start, without
                // resetting the bonus counter.
                midlet.canvas.puzzleIndex = 0;
                midlet.gameScreen.loadTheme(selectedSlot);
                GameCanvas.screenState = 4;

                midlet.gameScreen.resetPuzzleState();
                midlet.gameScreen.setupPowerUps(selectedSlot);
                midlet.canvas.loadSection(false);
                midlet.canvas.activePopup = 0;
                midlet.canvas.startBarWipe(selectedSlot);
                midlet.canvas.resetPopupBar();
                GameScreen.state = 0;
                midlet.gameScreen.popupIndex = 0;
                midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                midlet.canvas.controller.stop();
                break;
        }

        // Entering menu 5 also picks a random fact with randomByte(length); other menus only
        // switch to their facts row.
        if (menuIndex == 5) {
            currentFacts = factsText[menuIndex];
            factIndex = midlet.canvas.randomByte(currentFacts.length);
        } else {
            currentFacts = factsText[menuIndex];
        }
    }

    /**
     * Draws up to three volume bars from right to left at x, x - 2w and x - 4w, with heights h,
     * 2h/3 and h/3 and their bottoms at y + h + 3. Level 1 fills only the shortest bar, 2 the two
     * shortest and 3 all of them. With w 3 and h 9 the bars are 9, 6 and 3 px tall.
     */
    private static void drawSoundBars(Graphics g, int level, int x, int y, int w, int h, boolean selected) {
        if (selected) {
            g.setColor(0, 0, 0);          // black when selected
        } else {
            g.setColor(0xFF, 0xFF, 0xFF); // white otherwise
        }

        if (level == 3) {
            g.fillRect(x, y + 3, w, h);
            g.fillRect(x - w * 2, y + h / 3 + 3, w, h * 2 / 3);
            g.fillRect(x - w * 4, y + h * 2 / 3 + 3, w, h / 3);
        } else if (level == 2) {
            g.fillRect(x - w * 2, y + h / 3 + 3, w, h * 2 / 3);
            g.fillRect(x - w * 4, y + h * 2 / 3 + 3, w, h / 3);
        } else if (level == 1) {
            g.fillRect(x - w * 4, y + h * 2 / 3 + 3, w, h / 3);
        }
    }

    /**
     * Draws the padlock with its top-left corner at x, y.
     */
    private void drawLockIcon(Graphics g, int x, int y) {
        g.drawImage(lockIcon, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public final void paint(Graphics g) {
        // Clear screen
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Marks the frame as in progress until the screen-specific drawing below has finished.
        painted = false;

        // Every view starts from the menu background, the balls, the strip and the logo, and then
        // draws over them.
        drawBackground(g);
        int i=0;
        switch (screenState) {
            case 0: // Draw list menu items
                // Rows start at rowStartY for this menu and are one font height plus 6 px apart.
                // With a 10 px font, row i sits at y + (i - first) * 16.
                int y = rowStartY[menuIndex];
                int height =  ((midlet.canvas.resources.fontImages[0].getHeight()) + 6);

                // Walks the visible window, from firstVisibleIndexes up to that plus
                // visibleCounts, cut short at the number of items. The two tests are joined with
                // the non-short-circuit &, so both are evaluated.
                for (i = firstVisibleIndexes[menuIndex];
                        (i < ((firstVisibleIndexes[menuIndex]) + (visibleCounts[menuIndex])) &
                                (i < currentItems.length)); i++) {
                    // The SOUND row leaves room for the volume bars
                    if (currentItems[i].equals("SOUND")) {
                        iconOffset = 20;
                    } else {
                        iconOffset = 0;
                    }
                    // At rest the selected row is right-aligned at targetX over its highlight, and
                    // every other row is right-aligned at textRightX.
                    if (!animating) {
                        int rowY = y + (i - firstVisibleIndexes[menuIndex]) * height;
                        int textY = rowY + 2;   // fixed text vertical offset

                        if (i == selectedIndexes[menuIndex]) {
                            // The bar starts 2 px left of the text: targetX minus the text width,
                            // 2 and iconOffset. It runs to textRightX, so on the SOUND row it also
                            // covers the bars or OFF.
                            drawHighlight(g, targetX - measureItem(i, 11) - 2 - iconOffset, rowY);
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundEnabled) {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], "OFF", targetX, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    // Highlighted SOUND bars (selected)
                                    drawSoundBars(g, midlet.canvas.soundChoice, targetX, textY - 2, 3, 9, true);
                                }
                            }
                            // The selected row uses fontImages[0] in menus 0, 1 and 4 and
                            // fontImages[1] everywhere else.
                            if (menuIndex != 0 && menuIndex != 4 && menuIndex != 1) {
                                midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                        currentItems[i], targetX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                            } else {
                                // Default color
                                midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0],
                                        currentItems[i], targetX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                            }
                        } else {
                            if (menuIndex == 2) {
                                // In the slot menu, rows above maxIndexes[2] get the fontImages[2]
                                // face and a padlock placed from the width of row 0, so every lock
                                // lines up in one column.
                                if (i > maxIndexes[menuIndex]) {
                                    drawLockIcon(g, textRightX - midlet.canvas.textRenderer.measureWidth(currentItems[0]) - iconOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2],
                                            currentItems[i], textRightX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                            currentItems[i], textRightX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                }
                            } else {
                                midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                        currentItems[i], textRightX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                            }
                            // Unselected SOUND bars
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundEnabled) {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "OFF", textRightX, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    drawSoundBars(g, midlet.canvas.soundChoice, textRightX, textY - 2, 3, 9, false);
                                }
                            }
                        }
                    } else if (animating) {
                        // While sliding, the new selection is drawn at the moving targetX and the
                        // row that lost the selection at previousX; all other rows stay at
                        // textRightX.
                        int rowY = y + (i - firstVisibleIndexes[menuIndex]) * height;
                        int textY = rowY + 2;   // fixed text offset

                        // Newly selected item sliding in
                        if (i == selectedIndexes[menuIndex]) {
                            drawHighlight(g, targetX - measureItem(i, 11) - 2 - iconOffset, rowY);

                            if (menuIndex == 2) {
                                if (i > maxIndexes[menuIndex]) {
                                    drawLockIcon(g, textRightX - midlet.canvas.textRenderer.measureWidth(currentItems[0]) - iconOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2],
                                            currentItems[i], targetX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                            currentItems[i], targetX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                }
                            } else if (menuIndex == 0 || menuIndex == 4 || menuIndex == 1) {
                                midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0],
                                        currentItems[i], targetX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                            } else {
                                midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                        currentItems[i], targetX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                            }

                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundEnabled) {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], "OFF", targetX, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    // Highlighted SOUND bars (selected)
                                    drawSoundBars(g, midlet.canvas.soundChoice, targetX, textY - 2, 3, 9, true);
                                }
                            }
                        }

                        // Previously selected item sliding back
                        if (i == previousIndex) {
                            int previousStartX = previousX - measureItem(i, 11) - 2 - iconOffset;
                            // The old row keeps its highlight only until it has slid back to
                            // textRightX.
                            if (previousX < textRightX) {
                                drawHighlight(g, previousStartX, rowY);
                            }
                            if (menuIndex == 2) {
                                if (i > maxIndexes[menuIndex]) {
                                    drawLockIcon(g, textRightX - midlet.canvas.textRenderer.measureWidth(currentItems[0]) - iconOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2],
                                            currentItems[i], previousX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                            currentItems[i], previousX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                }
                            } else {
                                midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                        currentItems[i], previousX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                            }

                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundEnabled) {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "OFF", previousX, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    drawSoundBars(g, midlet.canvas.soundChoice, previousX, textY - 2, 3, 9, true);
                                }
                            }
                        } else if (i != selectedIndexes[menuIndex] && i != previousIndex) {
                            // unselected
                            if (menuIndex == 2) {
                                if (i > maxIndexes[menuIndex]) {
                                    drawLockIcon(g, textRightX - midlet.canvas.textRenderer.measureWidth(currentItems[0]) - iconOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2],
                                            currentItems[i], textRightX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                            currentItems[i], textRightX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                }
                            } else {
                                midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                        currentItems[i], textRightX - iconOffset, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                            }
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundEnabled) {
                                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "OFF", textRightX, textY, (Graphics.RIGHT | Graphics.TOP), 11);
                                } else {
                                    // Unselected SOUND bars
                                    drawSoundBars(g, midlet.canvas.soundChoice, textRightX, textY - 2, 3, 9, false);
                                }
                            }
                        }
                    }
                }
                // Facts of the selection
                if (menuIndex != 2) {
                    // The caption shows the fact for the selected row, except in the slot menu,
                    // which shows the random factIndex. The facts row must therefore hold at least
                    // as many entries as the menu.
                    midlet.canvas.textRenderer.caption = currentFacts[selectedIndexes[menuIndex]];
                } else {
                    midlet.canvas.textRenderer.caption = currentFacts[factIndex];
                }

                // The caption is laid out to a 125 px width and drawn in the strip at 45, 165.
                midlet.canvas.textRenderer.layoutCaption(125, 50, null, 8);
                midlet.canvas.textRenderer.drawCaption(g, 45, 165, midlet.canvas.resources.frameImages[1], 20, 8);

                // Confirmation popups
                if (menuIndex == 4 && confirmPending) {
                    // Confirmation popups are drawn over the list: in-game quit uses menuText[9],
                    // main menu exit uses menuText[8], and the slot popup uses the two lines of
                    // menuText[10].
                    midlet.gameScreen.paintPopupBand(g);
                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1], menuText[9][0], GameCanvas.centerX, GameCanvas.centerY - 5, (Graphics.HCENTER | Graphics.TOP), 10);
                }
                if (quitPrompt) {
                    midlet.gameScreen.paintPopupBand(g);
                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1], menuText[8][0], GameCanvas.centerX, GameCanvas.centerY - 5, (Graphics.HCENTER | Graphics.TOP), 10);
                }
                if (showingPopup) {
                    midlet.gameScreen.paintPopupBand(g);
                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1], menuText[10][0], GameCanvas.centerX, GameCanvas.centerY - 10 - 2, (Graphics.HCENTER | Graphics.TOP), 10);
                    midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1], menuText[10][1], GameCanvas.centerX, GameCanvas.centerY + 2, (Graphics.HCENTER | Graphics.TOP), 10);
                }
                break;


            case 1: // About screen
                // The about, how-to-play and controls screens share one layout: a black panel, a
                // highlighted title bar from x 43, the title, the laid-out text and the caption
                // strip.
                g.setColor(0x0000);
                g.fillRect(52, 29, 153, 114);

                drawHighlight(g, 43, 39);
                midlet.canvas.textRenderer.drawString(g,  midlet.canvas.resources.fontImages[0], "ABOUT",  45, 41, (Graphics.LEFT | Graphics.TOP), 11);
                midlet.canvas.textRenderer.drawLines(g, 59, 60, midlet.canvas.resources.frameImages[1], 20, 8);
                midlet.canvas.textRenderer.drawCaption(g, 45, 165, midlet.canvas.resources.frameImages[1], 20, 8);
                break;

            case 2: // How to play screen
                g.setColor(0x0000);
                g.fillRect(52, 29, 153, 114);

                drawHighlight(g, 43, 39);
                midlet.canvas.textRenderer.drawString(g,  midlet.canvas.resources.fontImages[0], "HOW TO PLAY",  45, 41, (Graphics.LEFT | Graphics.TOP), 11);
                midlet.canvas.textRenderer.drawLines(g, 59, 60, midlet.canvas.resources.frameImages[1], 20, 8);
                midlet.canvas.textRenderer.drawCaption(g, 45, 165, midlet.canvas.resources.frameImages[1], 20, 8);
                break;

            case 3:
                // The stats screen draws its own full background.
                drawStats(g);
                break;

            case 5: // Facts menu screen
                g.setColor(0x000000);
                g.fillRect(52, 29, 153, 114);

                drawHighlight(g, 43, 39);
                midlet.canvas.textRenderer.drawString(g,
                        midlet.canvas.resources.fontImages[0], "HOW TO PLAY", 45, 41,
                        (Graphics.LEFT | Graphics.TOP), 11);
                midlet.canvas.textRenderer.drawLines(g, 59, 60,
                        midlet.canvas.resources.frameImages[1], 20, 8);

                // Screen 5 shows the randomly chosen fact in the caption strip beneath the
                // laid-out text.
                midlet.canvas.textRenderer.caption = currentFacts[factIndex];
                midlet.canvas.textRenderer.layoutCaption(125, 50, null, 8);
                midlet.canvas.textRenderer.drawCaption(g, 45, 165,
                        midlet.canvas.resources.frameImages[1], 20, 8);

                break;

            case 6:
                // Goodies Screen
                drawGoodies(g);
                break;

            case 7: // Control Screen
                g.setColor(0x0000);
                g.fillRect(52, 29, 153, 114);

                drawHighlight(g, 43, 39);
                midlet.canvas.textRenderer.drawString(g,  midlet.canvas.resources.fontImages[0], "CONTROLS",  45, 41, (Graphics.LEFT | Graphics.TOP), 11);

                midlet.canvas.textRenderer.drawLines(g, 59, 60, midlet.canvas.resources.frameImages[1], 20, 8);
                midlet.canvas.textRenderer.drawCaption(g, 45, 165, midlet.canvas.resources.frameImages[1], 20, 8);
                break;
        }
        // Screen drawing is done; popups from the game screen are painted over it, except on the
        // in-game menu.
        painted = true;
        if (menuIndex != 4) {
            midlet.gameScreen.paintOverlay(g, midlet.canvas.activePopup);
        }

        // The overlay redraws the menu background over everything and shows the two-line message
        // in menuText[11] on a popup band; all input except the confirm key is ignored while it
        // shows.
        if (overlayVisible) {
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(blackStripImage, 0, stripY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(menuLogo, logoX, logoY, Graphics.LEFT | Graphics.TOP);
            midlet.gameScreen.paintPopupBand(g);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1], menuText[11][0], GameCanvas.centerX, GameCanvas.centerY - 10, (Graphics.HCENTER | Graphics.TOP), 10);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1], menuText[11][1], GameCanvas.centerX, GameCanvas.centerY + 5, (Graphics.HCENTER | Graphics.TOP), 10);
        }
    }


    /**
     * Moves the carousel one step per paint and then draws it. Moving left, x drops by 20 until it
     * is at or below 20 (104, 84, 64, 44, 24, 4), then jumps to 188 with the previous goodie and
     * falls 188, 168 … 88 before snapping to 104.
     */
    private void drawGoodies(Graphics g) {

        if (goodieScrollingLeft) {
            switch (goodieAnimPhase) {
                case 0: // Slide the current goodie out to the left
                    if (goodieX > 20)
                        goodieX -= 20;
                    else {
                        // Bring the previous goodie in from the right
                        goodieX = 188;
                        goodieAnimPhase = 1;
                        // Left goes to the previous goodie, wrapping from 1 to 15.
                        if (goodieIndex > 1) {
                            goodieIndex--;
                        } else {
                            goodieIndex = 15;
                        }
                    }
                    break;
                case 1: // Move the new goodie onto the center
                    if (goodieX > 104) {
                        goodieX -= 20;
                    } else {
                        goodieX = 104;
                        goodieAnimPhase = 0;
                        goodieScrollingLeft = false;
                    }
                    break;
            }
        } else if (goodieScrollingRight) {
            // Moving right mirrors this: x grows by 20 until it is at or above 188 (104 … 184,
            // 204), then restarts at 20 with the next goodie and climbs 20 … 120 before snapping
            // to 104.
            switch (goodieAnimPhase) {
                case 0: // Slide the current goodie out to the right
                    if (goodieX < 188)
                        goodieX += 20;
                    else {
                        // Bring the next goodie in from the left
                        goodieX = 20;
                        goodieAnimPhase = 1;
                        // Right goes to the next goodie, wrapping from 15 to 1.
                        if (goodieIndex < 15) {
                            goodieIndex++;
                        } else {
                            goodieIndex = 1;
                        }
                    }
                    break;
                case 1: // Move the new goodie onto the center
                    if (goodieX < 104) {
                        goodieX += 20;
                    } else {
                        goodieX = 104;
                        goodieAnimPhase = 0;
                        goodieScrollingRight = false;
                    }
                    break;
            }
        } else {
            // default
            goodieX = 104;
        }

        // The game background is drawn twice, once anchored to the top and once to the bottom at y
        // 208, framing a black band from y 32 to 176 that holds a white panel from 20 to 188
        // across.
        g.drawImage(midlet.gameScreen.background,0,0,Graphics.TOP| Graphics.LEFT);
        g.drawImage(midlet.gameScreen.background,0,208,Graphics.BOTTOM| Graphics.LEFT);

        g.setColor(0x000000);
        g.fillRect(0,32,208, 144);

        g.drawImage(midlet.canvas.resources.backgroundImages[5], 0, 13,Graphics.LEFT | Graphics.TOP);
        g.drawImage(midlet.canvas.resources.backgroundImages[5], 0, 150,Graphics.LEFT | Graphics.TOP);

        g.setColor(0xffffff);
        g.fillRect(20, 44, 168, 120);

        if (goodieUnlocked[goodieIndex - 1]) {
            // Draws the goodie
            g.setClip(20, 14, 168, 180);
            // The clip keeps a sliding image inside the panel's 20 to 188 range; the clip is reset
            // to the full 208 square before the caption is drawn.
            g.drawImage(goodieImages[goodieIndex - 1], goodieX, GameCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER);

            g.setClip(0, 0, 208, 208);
            midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[2],goodieNames[goodieIndex - 1],104,22,(Graphics.HCENTER| Graphics.TOP),11);

        } else {
            // Draws the locked goodie
            g.setClip(20, 14, 168, 180);
            // A locked goodie shows the lock picture and, above it, the name of the section that
            // unlocks it.
            g.drawImage(lockedGoodieImage, goodieX, GameCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER);

            // Example: goodie 8 is below 10 but not below 7, so unlockTier is 2 and the caption
            // reads "Unlock in " plus sectionNames[2].
            if (goodieIndex < 4)
                unlockTier = 0;
            else if (goodieIndex < 7)
                unlockTier = 1;
            else if (goodieIndex < 10)
                unlockTier = 2;
            else if (goodieIndex < 13)
                unlockTier = 3;
            else if (goodieIndex < 16)
                unlockTier = 4;

            g.setClip(0, 0, 208, 208);
            midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[2],"Unlock in " +midlet.canvas.sectionNames[unlockTier],104,22,(Graphics.HCENTER| Graphics.TOP),11);
        }

        g.setClip(0, 0, 208, 208);

        // Page indicator dots
        for (byte dot = 0; dot < 15; dot++) {
            // Fifteen page dots, 11 px apart from x 22. The current one is larger (9 px) and
            // light; the others are 8 px, shifted right by 1 to share its centre, and dark or, if
            // unlocked, red.
            boolean isCurrent = (dot == goodieIndex - 1);
            int dx, dy, size;
            if (isCurrent) {
                // Current goodie (light, larger)
                dx = 22 + dot*11;
                dy = 177;
                size = 9;
                g.setColor(0xEBEBEB);
            } else {
                // Other goodies (dark, smaller)
                dx = 23 + dot*11;
                dy = 177;
                size = 8;
                g.setColor(0x434343);
            }

            // Override color for unlocked goodies
            if (goodieUnlocked[dot] && !isCurrent) {
                g.setColor(0xFF0000); // red color
            }

            g.fillArc(dx, dy, size, size, 0, 360);
        }

        TextPager.drawScrollArrow(g,2,1,104);
        TextPager.drawScrollArrow(g,3,198,104);
    }

    /**
     * Draw stats screen
     */
    private void drawStats(Graphics g) {
        // Clear screen
        g.setColor(0xFF, 0xFF, 0xFF);
        // Draws the stats for section statsIndex: theme background and grid, title, section name,
        // the labels from currentItems at x 49, and the values at x 144 on the same rows.
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.drawImage(midlet.gameScreen.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The theme background comes from midlet.menu.sectionId, not from statsIndex, so it does
        // not change while browsing sections.
        midlet.gameScreen.paintThemeBackground(g, midlet.menu.sectionId);

        g.drawImage(midlet.gameScreen.gridImage, midlet.gameScreen.gridX, midlet.gameScreen.gridY, Graphics.LEFT | Graphics.TOP);
        midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],"GAME STATS",104,35,(Graphics.HCENTER| Graphics.TOP),11);

        g.setColor(0xff0000);
        midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],midlet.canvas.sectionNames[statsIndex],104,57,(Graphics.HCENTER| Graphics.TOP),11);
        // The two white arrows are centred on effectWidth + 20: a left-pointing triangle with its
        // tip at x 39 and a right-pointing one with its tip at x 165, each 11 px tall at its base.
        int arrowY = midlet.canvas.effectWidth + 20;
        // Draw labels
        for (int j = 0; j < currentItems.length; j++) {
            midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],currentItems[j],49, statsTop +statsOffsetY+( j * statsRowSpacing),Graphics.LEFT | Graphics.TOP,11);
        }

        // The value rows, in order: solved count, score, best time, average time, and scoreValue.
        midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],": " + statPlayed[statsIndex],144,(statsTop +statsOffsetY+ ( 0 * statsRowSpacing)),Graphics.LEFT | Graphics.TOP,11);
        midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],": " + statMoves[statsIndex],144,(statsTop +statsOffsetY+ ( 1 * statsRowSpacing)),Graphics.LEFT | Graphics.TOP,11);
        midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],": " +   statHints[statsIndex],144,(statsTop +statsOffsetY+ ( 2 * statsRowSpacing)),Graphics.LEFT | Graphics.TOP,11);
        // An average of 0 means nothing has been solved in that section, so a dash is shown
        // instead.
        if (statAvgTime[statsIndex] == 0)
            midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],": " + " - ",144,(statsTop +statsOffsetY+ ( 3 * statsRowSpacing)),Graphics.LEFT | Graphics.TOP,11);
        else
            midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],": " + statAvgTime[statsIndex],144,(statsTop +statsOffsetY+ ( 3 * statsRowSpacing)),Graphics.LEFT | Graphics.TOP,11);
        midlet.canvas.textRenderer.drawString(g,midlet.canvas.resources.fontImages[1],": " + scoreValue,144,(statsTop +statsOffsetY+ ( 4 * statsRowSpacing)),Graphics.LEFT | Graphics.TOP,11);

        // Side arrows
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(44,  (arrowY -5), 1, 11);
        g.fillRect(43,  (arrowY-4), 1, 9);
        g.fillRect(42,  (arrowY-3), 1, 7);
        g.fillRect(41,  (arrowY-2), 1, 5);
        g.fillRect(40,  (arrowY-1), 1, 3);
        g.fillRect(39,  (arrowY), 1, 1);

        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(165, (arrowY), 1, 1);
        g.fillRect(164, (arrowY-1), 1, 3);
        g.fillRect(163, (arrowY-2), 1, 5);
        g.fillRect(162, (arrowY-3), 1, 7);
        g.fillRect(161, (arrowY-4), 1, 9);
        g.fillRect(160, (arrowY-5), 1, 11);
    }


    /**
     * Confirms current screen selection.
     */
    public final void select() {
        // Select works only on the list menu and screen 5; on the other screens it does nothing.
        if (overlayVisible) {
            return;
        }
        switch (screenState) {
            case 0: // Menu list
            case 5:
                onSelect(menuIndex, selectedIndexes[menuIndex]);
                break;

            default:
                break;
        }
    }

    /**
     * Moves navigation back to appropriate parent screen.
     */
    public final void back() {
        if (overlayVisible) {
            return;
        }

        switch (screenState) {
            case 0: // Menu list
                switch (menuIndex) {
                    case 0: // Main menu
                        // On the main menu, back only cancels the exit prompt.
                        if (quitPrompt) quitPrompt = false;
                        break;
                    case 1: // Help submenu
                        // Help opened in-game returns to the game's menu view: GameCanvas state 3,
                        // in-game menu 4 with its Help row selected, music stopped.
                        if (inSubmenu) {
                            GameCanvas.screenState = 3;
                            screenState = 0;
                            menuIndex =4;
                            selectedIndexes[menuIndex] =2;
                            currentItems = menuText[menuIndex];
                            midlet.canvas.controller.stop();
                            break;
                        }
                        if (!inSubmenu) {
                            // Help opened from the main menu goes back to the main menu, where the
                            // cursor is kept.
                            menuIndex = 0;
                            currentItems = menuText[menuIndex];
                            break;
                        }
                        break;

                    case 2: // Slot selection menu
                        // Back first closes the slot popup; only when no popup is up does it leave
                        // for the main menu.
                        if (showingPopup) showingPopup = false;
                        else {
                            menuIndex = 0;
                            currentItems = menuText[menuIndex];
                        }
                        break;
                    case 4: // In-game menu
                        // The in-game menu cannot be left with back; it only cancels the quit
                        // confirmation.
                        if (confirmPending) confirmPending = false;
                        break;
                    default :
                        break;
                }
                break;

            case 1: // about screen
            case 2: // how to play screen
            case 7: // control screen
                // Text screens return to the list they were opened from, since menuIndex is
                // unchanged.
                screenState = 0;
                break;

            case 3: // Return from stats screen
                // Leaving stats returns to the main menu and restarts music if sound is on.
                menuIndex = 0;
                currentItems = menuText[menuIndex];
                screenState = 0;
                if(midlet.canvas.soundEnabled)
                    midlet.canvas.controller.play((byte) 0);
                break;

            case 5: // Return from facts menu to slot selection menu
                screenState = 0;
                // The window and cursor of menu 5 are reset while menuIndex still refers to it;
                // only then does the menu switch to the slot menu.
                firstVisibleIndexes[menuIndex] = 0;
                selectedIndexes[menuIndex] = 0;
                menuIndex = 2;
                currentItems = menuText[menuIndex];
                break;
            case 6: // Return from goodies menu
                // Goodies can be left in three ways: opened in-game goes back to the in-game menu,
                // opened with no bonus granted goes back to the main menu, and with bonusGranted
                // set it carries on with the game.
                if(inSubmenu){
                    GameCanvas.screenState = 3;
                    midlet.menu.screenState = 0;
                    midlet.menu.menuIndex=4;
                    inSubmenu = false;
                    midlet.canvas.controller.stop();
                    break;
                }
                if(!midlet.gameScreen.bonusGranted){
                    menuIndex = 0;
                    currentItems = menuText[menuIndex];
                    screenState = 0;
                    if(midlet.canvas.soundEnabled)
                        midlet.canvas.controller.play((byte) 0);
                    break;
                }
                GameCanvas.screenState = 4;
                // Moves to the next puzzle unless the section is 5 or 6 or the index has already
                // reached 15, so it stops at 15.
                if(midlet.canvas.puzzleSection != 5 && midlet.canvas.puzzleSection != 6 && midlet.canvas.puzzleIndex<15){
                    midlet.canvas.puzzleIndex = midlet.canvas.puzzleIndex+1;
                }
                midlet.gameScreen.resetPuzzleState();
                // At the end of a bonus round, popup 7 with popup index 9 is shown and bonusMode
                // is cleared.
                if(midlet.canvas.bonusMode){
                    midlet.canvas.resetGridEffect();
                    midlet.canvas.activePopup = 7;
                    midlet.gameScreen.popupIndex = 9;
                    midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                    midlet.canvas.bonusMode = false;
                    break;
                }

                // After 15 puzzles, with the podium already played in this section, the game
                // enters bonus section 6 with the timer paused and shows popup 16.
                if(midlet.canvas.puzzleIndex>=15 && midlet.gameScreen.podiumPlayed[midlet.menu.sectionId]){
                    midlet.canvas.bonusMode = true;
                    midlet.canvas.timerPaused = true;
                    midlet.canvas.selectPressed = false;
                    midlet.canvas.selectionStarted = false;
                    midlet.canvas.puzzleSection = 6;
                    midlet.canvas.loadSection(false);
                    midlet.gameScreen.resetPuzzleState();
                    midlet.canvas.inputPaused = false;
                    midlet.canvas.lastMatch = false;
                    midlet.canvas.selectPressed = false;
                    midlet.canvas.startBarWipe(midlet.menu.sectionId);
                    midlet.canvas.resetPopupBar();
                    GameCanvas.screenState = 4;
                    GameScreen.state = 0;
                    midlet.gameScreen.popupIndex = 16;
                    midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                    midlet.canvas.activePopup = 0;
                    break;
                }

                // Otherwise play goes on in the same section: power-ups set up, section reloaded,
                // input resumed and popup 0 with a fresh bar wipe.
                midlet.canvas.activePopup = 0;
                midlet.canvas.selectPressed = false;
                midlet.canvas.selectionStarted = false;
                midlet.gameScreen.setupPowerUps(midlet.menu.sectionId);
                midlet.canvas.loadSection(false);
                midlet.canvas.inputPaused = false;
                midlet.canvas.lastMatch = false;
                midlet.canvas.selectPressed = false;
                midlet.canvas.startBarWipe(midlet.menu.sectionId);
                midlet.canvas.resetPopupBar();
                GameScreen.state = 0;
                midlet.gameScreen.popupIndex = 0;
                midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                break;
            default :
                break;
        }

        // Update facts text for menu and caption
        if (menuIndex == 5) {
            // As in onSelect: entering menu 5 draws a new random fact, and any other menu only
            // switches its facts row.
            currentFacts = factsText[menuIndex];
            factIndex = midlet.canvas.randomByte(currentFacts.length);
        } else {
            currentFacts = factsText[menuIndex];
        }
    }

    /** Dismiss overlay screen, or confirm the selection when none is shown. */
    private void dismissOverlay() {
        // The confirm key closes a visible overlay and does nothing else; music restarts if sound
        // is on and no bonus was granted. With no overlay it acts as select.
        if (overlayVisible) {
            overlayVisible = false;
            if (midlet.canvas.soundEnabled && !midlet.gameScreen.bonusGranted) {
                midlet.canvas.controller.play((byte) 0);
            }
        } else {
            select();
        }
    }

    /** Move selection up (decrement) */
    private void moveSelectionUp() {
        // Moving up saves the old row and its x for the slide back, sets targetX to textRightX so
        // the new row slides in from the right, measures the new row's rest width, raises
        // scrollSpeed and sends the balls upward.
        if (overlayVisible) {
            return;
        }

        switch (screenState) {
            case 0: // menu list (with scroll)
                switch (menuIndex) {
                    case 0:
                        // Navigation is frozen while the exit prompt is up.
                        if (quitPrompt) return;

                        previousIndex = (byte) selectedIndexes[menuIndex];
                        previousX = targetX;

                        // The main menu stops at minIndex, so the hidden row 0 is skipped before
                        // the first game. From the top it wraps to the last row and places the
                        // window so that row is the bottom one: with 8 items and 7 visible, the
                        // selection is 7 and the window starts at 1.
                        if (selectedIndexes[menuIndex] > minIndex) {
                            selectedIndexes[menuIndex]--;
                        } else {
                            // Jump to bottom of list
                            selectedIndexes[menuIndex] = currentItems.length - 1;
                            firstVisibleIndexes[menuIndex] = selectedIndexes[menuIndex] - visibleCounts[menuIndex] + 1;
                            if (firstVisibleIndexes[menuIndex] < minIndex) {
                                firstVisibleIndexes[menuIndex] = minIndex;
                            }
                        }

                        targetX = textRightX;
                        textWidth = measureItem(selectedIndexes[menuIndex], 11);
                        scrollSpeed++;
                        scrollingUp = true;
                        animating = true;
                        return;

                    case 1:
                        if (confirmPending) return;

                        previousIndex = (byte) selectedIndexes[menuIndex];
                        previousX = targetX;

                        if (selectedIndexes[menuIndex] > 0) {
                            selectedIndexes[menuIndex]--;
                            // The window scrolls up once the cursor is inside the overflow part.
                            // With 3 visible rows, moving from row 3 to row 2 gives 2 >= 2, so
                            // firstVisibleIndexes drops by one.
                            if (selectedIndexes[menuIndex] >= visibleCounts[menuIndex] - 1) {
                                firstVisibleIndexes[menuIndex]--;
                            }
                        } else {
                            selectedIndexes[menuIndex] = currentItems.length - 1;
                            firstVisibleIndexes[menuIndex] = selectedIndexes[menuIndex] - visibleCounts[menuIndex] + 1;
                            if (firstVisibleIndexes[menuIndex] < 0) {
                                firstVisibleIndexes[menuIndex] = 0;
                            }
                        }

                        targetX = textRightX;
                        textWidth = measureItem(selectedIndexes[menuIndex], 11);
                        scrollSpeed++;
                        scrollingUp = true;
                        animating = true;
                        return;

                    case 2:
                        // With only the first slot unlocked, up does nothing in the slot menu.
                        if ((maxIndexes[menuIndex] < 1) && (menuIndex == 2)) return;

                        previousIndex = (byte) selectedIndexes[menuIndex];
                        previousX = targetX;

                        if (selectedIndexes[menuIndex] > 0) {
                            selectedIndexes[menuIndex]--;
                            if (selectedIndexes[menuIndex] >= visibleCounts[menuIndex] - 1) {
                                firstVisibleIndexes[menuIndex]--;
                            }
                        } else {
                            // Wrapping up from the top of the slot menu lands on the highest
                            // unlocked slot, never on a locked row.
                            if (menuIndex == 2) {
                                selectedIndexes[menuIndex] = maxIndexes[menuIndex];
                            }
                            firstVisibleIndexes[menuIndex] = selectedIndexes[menuIndex] - visibleCounts[menuIndex] + 1;
                            if (firstVisibleIndexes[menuIndex] < 0) {
                                firstVisibleIndexes[menuIndex] = 0;
                            }
                        }

                        targetX = textRightX;
                        textWidth = measureItem(selectedIndexes[menuIndex], 11);
                        scrollSpeed++;
                        scrollingUp = true;
                        animating = true;
                        return;

                    case 4: // In-game menu
                        if (confirmPending) return;

                        previousIndex = (byte) selectedIndexes[menuIndex];
                        previousX = targetX;

                        if (selectedIndexes[menuIndex] > 0) {
                            selectedIndexes[menuIndex]--;
                            if (selectedIndexes[menuIndex] >= visibleCounts[menuIndex] - 1) {
                                firstVisibleIndexes[menuIndex]--;
                            }
                        } else {
                            selectedIndexes[menuIndex] = currentItems.length - 1;
                            firstVisibleIndexes[menuIndex] = selectedIndexes[menuIndex] - visibleCounts[menuIndex] + 1;
                            if (firstVisibleIndexes[menuIndex] < 0) {
                                firstVisibleIndexes[menuIndex] = 0;
                            }
                        }

                        targetX = textRightX;
                        // The in-game menu measures rows with height 12, the same as its other
                        // paths.
                        textWidth = measureItem(selectedIndexes[menuIndex], 12);
                        scrollSpeed++;
                        scrollingUp = true;
                        animating = true;
                        break;
                }
                break;

            case 1: // about screen
            case 2:
            case 4:
            case 5: // facts screen
            case 7: // control screen
                // On text screens, up scrolls the text renderer with -1 and down with -2.
                midlet.canvas.textRenderer.scroll(-1);
                break;

        }
    }


    /** Move selection down (increment) */
    private void moveSelectionDown() {
        // Moving down follows the same steps as moving up, with the balls moving downward.
        if (overlayVisible) {
            return;
        }

        switch (screenState) {
            case 0: // menu list (with scroll)
                switch (menuIndex) {
                    case 0: // Main menu
                        if (quitPrompt) return;

                        previousIndex = (byte) selectedIndexes[menuIndex];
                        previousX = targetX;

                        // The main menu goes down to maxIndexes[0] and then wraps to minIndex with
                        // the window reset, so row 0 stays skipped until hasPlayed is set.
                        if (selectedIndexes[menuIndex] < maxIndexes[menuIndex]) {
                            selectedIndexes[menuIndex]++;
                        } else {
                            // Jump to top
                            selectedIndexes[menuIndex] = minIndex;
                            firstVisibleIndexes[menuIndex] = minIndex;
                        }

                        targetX = textRightX;
                        textWidth = measureItem(selectedIndexes[menuIndex], 11);
                        scrollSpeed++;
                        scrollingUp = false;
                        animating = true;
                        return;

                    case 1:
                    case 2: // Submenu
                        // The help and slot menus share this path; the confirmPending test matters
                        // only when that flag was left set by the in-game menu.
                        if (confirmPending) return;

                        if ((maxIndexes[menuIndex] < 1) && (menuIndex == 2)) return;

                        previousIndex = (byte) selectedIndexes[menuIndex];
                        previousX = targetX;

                        if (selectedIndexes[menuIndex] < maxIndexes[menuIndex]) {
                            selectedIndexes[menuIndex]++;
                            // The window scrolls down when the cursor passes the last visible row.
                            // In the slot menu the cursor cannot pass maxIndexes[2]; with a
                            // maximum of 2 it cycles 0, 1, 2, 0.
                            if (selectedIndexes[menuIndex] >= visibleCounts[menuIndex]) {
                                firstVisibleIndexes[menuIndex]++;
                            }
                        } else {
                            selectedIndexes[menuIndex] = 0;
                            firstVisibleIndexes[menuIndex] = 0;
                        }

                        targetX = textRightX;
                        textWidth = measureItem(selectedIndexes[menuIndex], 11);
                        scrollSpeed++;
                        scrollingUp = false;
                        animating = true;
                        return;

                    case 4: // In-game menu
                        if (confirmPending) return;

                        if ((maxIndexes[menuIndex] < 1) && (menuIndex == 2)) return;

                        previousIndex = (byte) selectedIndexes[menuIndex];
                        previousX = targetX;

                        if (selectedIndexes[menuIndex] < maxIndexes[menuIndex]) {
                            selectedIndexes[menuIndex]++;
                            if (selectedIndexes[menuIndex] >= visibleCounts[menuIndex]) {
                                firstVisibleIndexes[menuIndex]++;
                            }
                        } else {
                            selectedIndexes[menuIndex] = 0;
                            firstVisibleIndexes[menuIndex] = 0;
                        }

                        targetX = textRightX;
                        // Same stepping as above for the in-game menu, measured with height 12.
                        textWidth = measureItem(selectedIndexes[menuIndex], 12);
                        scrollSpeed++;
                        scrollingUp = false;
                        animating = true;
                        break;
                }
                break;

            case 1: // about screen
            case 2:
            case 4:
            case 5: // facts screen
            case 7: // control screen
                midlet.canvas.textRenderer.scroll(-2);
                break;

        }
    }

    /**
     * Moves the background balls one animation step.
     */
    public final void updateBalls() {
        // Each ball moves by scrollDelta. Going down, a ball at or beyond lastBallY + ballSpacing
        // wraps to firstBallY; going up, a ball at or above 2 * firstBallY wraps to lastBallY.
        // With spacing 24 the upward wrap happens at -48.
        if (!scrollingUp) {
            scrollDelta = scrollSpeed;
        } else if (scrollingUp) {
            scrollDelta = (short) -scrollSpeed;
        }
        for (int i = 0; i < ballCount; i++) {
            ballYs[i] += scrollDelta;
            if (ballYs[i] >= lastBallY + ballSpacing && !scrollingUp) {
                ballYs[i] = firstBallY;
            } else if (ballYs[i] <= 2 * firstBallY && scrollingUp) {
                ballYs[i] = lastBallY;
            }
        }
        // Speed falls back by one per call to a floor of 1, so the column keeps drifting slowly in
        // the last direction.
        if (scrollSpeed > 1) {
            scrollSpeed--;
        }
    }

    /**
     * Slides the selected and previously selected items toward their rest positions.
     */
    public final void updateSlide() {
        // Each call moves the old row right and the new row left by menuX / 2, which is 27 for
        // menuX 55, clamping each at its rest point. Example: with rest 97 and targetX starting at
        // 200, the steps are 173, 146, 119, then 92, clamped to 97. animating ends once both rows
        // have stopped.
        if (animating) {
            if (previousX < textRightX) {
                previousX += menuX / 2;
            }
            if (previousX >= textRightX) {
                previousX = textRightX;
            }
            if (targetX > menuX + 2 + textWidth) {
                targetX -= menuX / 2;
            }
            if (targetX <= menuX + 2 + textWidth) {
                targetX = (short) (menuX + 2 + textWidth);
            }
            // Both conditions must hold, so a slide keeps running until the slower of the two rows
            // has arrived.
            if (previousX >= textRightX && targetX <= menuX + 2 + textWidth) {
                animating = false;
            }
        }
    }

    /**
     * Decrease sound level or toggle sound on/off, or browse goodies and stats to the left.
     */
    private void adjustValueLeft() {
        // Left steps sound down, pages the goodies back, or moves the stats section back,
        // depending on menuIndex.
        if (overlayVisible) {
            return;
        }

        switch (menuIndex) {
            case 0:
                switch (selectedIndexes[menuIndex]) {
                    case 4: // Sound option in Main menu

                        // Sound cycles the other way: off → level 3 → 2 → 1 → off. Turning it off
                        // from the main menu also sets soundChoice to 0; the in-game path leaves
                        // soundChoice unchanged.
                        if (!midlet.canvas.soundEnabled) {
                            midlet.canvas.soundEnabled = true;
                            midlet.canvas.soundChoice = 3;
                            midlet.canvas.controller.play((byte) 0);
                        } else if (midlet.canvas.soundChoice > 1) {
                            midlet.canvas.soundChoice--;
                            midlet.canvas.controller.play((byte) 0);
                        } else {
                            midlet.canvas.soundEnabled = false;
                            midlet.canvas.controller.stop();
                            midlet.canvas.soundChoice = 0;
                        }
                        break;
                }
                break;

            case 4:
                switch (selectedIndexes[menuIndex]) {
                    case 1: // Sound option in in-game menu

                        if (!midlet.canvas.soundEnabled) {
                            midlet.canvas.soundEnabled = true;
                            midlet.canvas.soundChoice = 3;
                            midlet.canvas.controller.play((byte) 0);
                        } else if (midlet.canvas.soundChoice > 1) {
                            midlet.canvas.soundChoice--;
                            midlet.canvas.controller.play((byte) 0);
                        } else {
                            midlet.canvas.soundEnabled = false;
                            midlet.canvas.controller.stop();
                        }
                        break;
                }
                break;
            case 6: // goodie screen
                // Only starts the slide; drawGoodies moves it forward on each paint.
                goodieScrollingLeft = true;
                break;
            case 7: // stats screen
                // Section index wraps from 0 to 4.
                if (statsIndex > 0)
                    statsIndex--;
                else
                    statsIndex = 4;
                break;
        }
    }

    /** Increase sound level or toggle sound on, or browse goodies and stats to the right. */
    private void adjustValueRight() {
        // Right mirrors the left key: sound off → 1 → 2 → 3 → off, goodies slide right, stats
        // section wraps from 4 to 0.
        if (overlayVisible) {
            return;
        }

        switch (menuIndex) {
            case 0:
                switch (selectedIndexes[menuIndex]) {
                    case 4: // Sound option in Main menu

                        if (!midlet.canvas.soundEnabled) {
                            midlet.canvas.soundEnabled = true;
                            midlet.canvas.soundChoice = 1;
                            midlet.canvas.controller.play((byte) 0);
                        } else if (midlet.canvas.soundChoice < 3) {
                            midlet.canvas.soundChoice++;
                            midlet.canvas.controller.play((byte) 0);
                        } else {
                            midlet.canvas.soundEnabled = false;
                            midlet.canvas.controller.stop();
                        }
                        break;
                }
                break;
            case 4:
                switch(selectedIndexes[menuIndex]) {
                    case 1: // Sound option in in-game menu

                        if (!midlet.canvas.soundEnabled) {
                            midlet.canvas.soundEnabled = true;
                            midlet.canvas.soundChoice = 1;
                            midlet.canvas.controller.play((byte) 0);
                        } else if (midlet.canvas.soundChoice < 3) {
                            midlet.canvas.soundChoice++;
                            midlet.canvas.controller.play((byte) 0);
                        } else {
                            midlet.canvas.soundEnabled = false;
                            midlet.canvas.controller.stop();
                        }
                        break;
                }

                break;
            case 6: // goodie screen
                goodieScrollingRight = true;
                break;
            case 7 : // stats screen
                if (statsIndex < 4) {
                    statsIndex++;
                } else
                    statsIndex = 0;
                break;
        }
    }

    /** Draws soft key labels depending on current screen */
    public final void drawSoftKeys(Graphics g) {

        // Draws the soft-key banner as a pair of ids for the current state. Prompts use (1, 3),
        // the main and in-game menus (1, 6), other lists (1, 0), the text and stats screens (6,
        // 0), and goodies after a bonus (6, 5).
        if (overlayVisible) {
            midlet.canvas.drawBanner(g, 6, 6);
            return;
        }

        switch (screenState) {
            case 0:
            case 5:
                // Every path in this branch returns, so the list cases never fall through into
                // case 1.
                if (menuIndex == 0) {
                    if (quitPrompt) {
                        midlet.canvas.drawBanner(g, 1, 3);
                        return;
                    } else {
                        midlet.canvas.drawBanner(g, 1, 6);
                        return;
                    }
                } else {
                    if (menuIndex == 4) {
                        if (!confirmPending) {
                            midlet.canvas.drawBanner(g, 1, 6);
                            return;
                        } else {
                            midlet.canvas.drawBanner(g, 1, 3);
                            return;
                        }
                    } else {
                        if (menuIndex == 2) {
                            if (showingPopup) {
                                midlet.canvas.drawBanner(g, 1, 3);
                                return;
                            } else {
                                midlet.canvas.drawBanner(g, 1, 0);
                                return;
                            }
                        } else {
                            midlet.canvas.drawBanner(g, 1, 0);
                            return;
                        }
                    }
                }
            case 1:
            case 2:
            case 3:
            case 7:
                midlet.canvas.drawBanner(g, 6, 0);
                return;
            // State 4 shows the confirmation pair while confirmPending is set.
            case 4:
                if (confirmPending) {
                    midlet.canvas.drawBanner(g, 1, 3);
                    return;
                } else {
                    midlet.canvas.drawBanner(g, 1, 6);
                    return;
                }
            case 6:
                if (midlet.gameScreen.bonusGranted) {
                    midlet.canvas.drawBanner(g, 6, 5);
                    return;
                } else {
                    midlet.canvas.drawBanner(g, 6, 0);
                    return;
                }
        }
    }

    /** Handles key input based on active state/screen */
    public final void handleKey(int keyCode) {
        // Keypad 2, 8, 4, 6 and 5 share each action with the negative codes -1 to -5. After any
        // key, currentFacts is re-read for the current menu so the caption follows menu changes;
        // factIndex is left unchanged here.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1: // Move selection up
                moveSelectionUp();
                break;

            case -2: // Move selection down
            case Canvas.KEY_NUM8:
                moveSelectionDown();
                break;
            case Canvas.KEY_NUM4: // Left
            case -3:
                adjustValueLeft();
                break;
            case Canvas.KEY_NUM6: // Right
            case -4:
                adjustValueRight();
                break;

            case -5: // Fire: confirm or dismiss overlay
            case Canvas.KEY_NUM5:
                dismissOverlay();
                break;

        }

        // Update facts text for the current menu
        currentFacts = factsText[menuIndex];
    }

}
