/*
 * Runs the in-game side of a word-search puzzle. The static state number picks what paint draws
 * (puzzle grid, result sheet, word list, reward popup, intro, win screen) and how the key handlers
 * react. Almost all puzzle data lives on midlet.canvas and midlet.menu. This class keeps layouts,
 * loaded images and counters for its own animations: power-up banner, curtain, fire bar, burst,
 * freeze frame, confetti and tutorial. keyPressed routes keys to fireKey, the move methods and the
 * diagonal moves, while leftSoftKey and rightSoftKey handle quitting, the word list and moving on.
 * A solved puzzle passes through fireKey to recordResult and state 3; rightSoftKey then loads the
 * next puzzle or the bonus round, and advanceLocation opens the next location or the win screen.
 * loadTexts, loadImages and loadTheme must run before painting, since the paint code reads the
 * tables and images they fill.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen {

    // ========= DISPLAY / STATE =========

    public static int state;
    /**
     * Filled by loadTexts and read as gameTexts[popupIndex][column] by paintPopupText and
     * paintPopupScreen; popupIndex picks the row and the column comes from rewardIndex or the
     * section id.
     */
    public String[][] gameTexts; // in-game popup texts
    /**
     * Indexed by tutStep for the step captions; row 10 holds the caption shown when leftSoftKey
     * opens the tutorial exit popup.
     */
    public String[][] popupTexts; // tutorial popup texts
    /**
     * Sprite sheet cut into parts by burstRects; loaded in loadImages and dropped again by
     * releaseImages.
     */
    public Image burstImage;
    /**
     * Sheet holding the five freeze frame parts listed in frameRects; paintFrame clips each part
     * out of it.
     */
    public Image frameImage;
    /**
     * Marker drawn over grid cells whose bonusCells value is 2, but only once the hint target clue
     * is found and the fire bar is no longer running.
     */
    public Image hintImage;
    public int hintStartCol;
    public int hintEndCol;
    public int hintStartRow;
    public int hintEndRow;
    /**
     * The next fire press in state 1 records the result through recordResult, moves to the result
     * screen (state 3) and clears this flag.
     */
    public boolean puzzleSolved;
    /**
     * Arms a pending quit. The next fire press or soft key in state 1 switches the curtain to its
     * closing phase and then either ends the bonus round or runs loadSection again.
     */
    public boolean quitRequested;
    /**
     * fireKey clears the four ...WordShown flags one per press, in the order goal, freeze,
     * flaming, glowing, before any other fire handling, so each flag that is set costs one extra
     * press.
     */
    public boolean flamingWordShown;
    /**
     * Set by setupPowerUps for puzzle 13 of location 0 and cleared only by resetFlags.
     */
    public boolean flamingWordPending = false;
    public boolean freezeWordShown;
    /**
     * Cleared by resetFlags; resetPuzzleState leaves it alone, like the other pending flags.
     */
    public boolean freezeWordPending;
    public boolean goalWordShown;
    public boolean goalWordPending = false;
    /**
     * Compared in setupPowerUps: with 3 at puzzle 14 of location 1 and with 2 at puzzle 15 of
     * locations 2 and 3, where it decides whether goalFound is set.
     */
    public byte bonusCounter = 0;
    /**
     * When it is 2 or more at a puzzle with no fixed power-up, setupPowerUps sets it back to 0 and
     * requests a hint; advanceLocation also zeroes it.
     */
    public byte hintCounter = 0;
    /**
     * Same pattern as hintCounter, but it enables the glow, at locations 2 and 3.
     */
    public byte rowHintCounter = 0;
    /**
     * At location 4 it does the same for goalFound once it reaches 2.
     */
    public byte powerUpCounter = 0;
    public boolean glowingWordShown;
    public boolean glowingWordPending = false;
    public boolean tutorialMode = true; // if false start right from levels
    /**
     * Decides what tutorial step 9 does: false starts the first real puzzle, true restores the
     * saved cursor and returns to the menu.
     */
    public boolean tutorialExit;
    /**
     * Shared blink counter for the cursor frame in paintGame and in tutorial steps 6 and 7,
     * running 0..40; even values draw the frame in style 0, odd values in style 1 (25 px wide in
     * paintGame).
     */
    public int frameTickBlink;
    public boolean showIntro; // flag to show game intro screen
    public boolean showOutro; // flag to show game outro screen
    public MainMidlet midlet;
    public int tutStep = 0; // current step within the tutorial flow
    /**
     * tutStep to restore when the right soft key closes the tutorial exit popup; leftSoftKey
     * copies the step in when it opens the popup.
     */
    public int savedStep = 0;
    /**
     * Cycles 0, 1, 2; the win character is drawn only on 1, so it shows on one frame in three.
     */
    public int winBlink = 0;

    // ========= CONFETTI =========

    public int[] confettiSrcX = { 0, 14, 28, 32, 37, 42 };
    /**
     * Entry k of the four confetti tables is the source rectangle of type k in confettiImage; all
     * y values are 0, so the types sit side by side in one row. Type 2, for example, is the 4×15
     * strip at x 28.
     */
    public int[] confettiSrcY = { 0, 0, 0, 0, 0, 0 };
    /**
     * Also used by updateConfetti to find where a piece touches the right edge.
     */
    public int[] confettiWidths = { 14, 14, 4, 5, 5, 5 };
    public int[] confettiHeights = { 13, 13, 15, 3, 4, 4 };
    /**
     * Counts updateConfetti calls; drift changes happen at driftTick1, 2 and 3, and reaching
     * driftTick3 sets it back to 0, so the pattern repeats every 30 updates.
     */
    public int confettiTick;
    /**
     * The five per-piece arrays are created by initConfetti with confettiCount entries;
     * paintConfetti and updateConfetti must not run before it.
     */
    public int[] confettiSpeedY;
    public int[] confettiSpeedX;
    public int[] confettiType;
    public int[] confettiX;
    public int[] confettiY;
    // number of confetti pieces
    public static int confettiCount = 60;
    // number of confetti kinds
    public static int confettiTypes = 6;
    // min step along x axis
    public static int minDriftX = -2;
    // max step along x axis
    public static int maxDriftX = 2;
    // min speed along y axis
    public static int minFallSpeed = 2;
    // max speed along y axis
    public static int maxFallSpeed = 4;
    // ticks at which the drift direction is changed
    public static int driftTick1 = 10;
    public static int driftTick2 = 20;
    public static int driftTick3 = 30;
    // top left corner x axes
    public int startX;
    // top left corner y axes
    public int startY;
    /**
     * One generator shared by all instances; nextRandom and randomBetween draw from it.
     */
    public static Random random = new Random();

    // ========= YOU WIN FLASH =========

    public int textY = 287;
    /**
     * 0 or 1 selects the draw offset flashDrawX; once it passes 1 the flash jumps to a new random
     * place and starts again at 0.
     */
    public int flashPhase = 0;
    /**
     * Runs 0..10 and back to 0; flashPhase advances on even values only, so each phase stays for
     * about two calls.
     */
    public int flashTick = 0;
    /**
     * Top-left corner of the clip for the current flash: x anywhere across the screen and y below
     * 190, both from canvas.randomInt.
     */
    public int flashX;
    public int flashY;
    /**
     * Half the sprite width and the full height, recomputed on each paintFlash call.
     */
    public int flashWidth;
    public int flashHeight;
    public int flashDrawX; // X offset for sprite clipping in flash

    // ========= LIST / RESULT =========

    public int listTitleX = 62;
    public int listTitleY = 51;
    /**
     * Runs 0..20 in paintResult; the GOODIE COLLECTED line is drawn on even values, which makes it
     * blink.
     */
    public byte goodieBlink = 0;
    /**
     * Set by recordResult when a goodie unlocks; in state 3 the right soft key then opens the
     * goodie menu screen instead of the next puzzle.
     */
    public boolean bonusGranted = false;
    /**
     * Result rows sit at resultRowY + k × resultLineHeight: k 1 puzzle number, 2 time, 3 score, 4
     * grand total, 6 goodie notice. With these values the time row is at y 160 and its value at x
     * 150.
     */
    public int resultTitleY = 65;
    public int resultRowY = 120;
    public int resultLineHeight = 20;
    public int resultLabelX = 50;
    public int resultValueOffset = 100;

    // ========= DIGITS =========

    public int digitIndex = 0;
    /**
     * Strip of eleven 10 px glyphs used for the timers: digits 0 to 9, then the glyph used for any
     * other character.
     */
    public Image digitalNumber;
    /**
     * Larger strip with a 14 px pitch used by the freeze countdown (font 2).
     */
    public Image freezeDigits;
    /**
     * Glyph k starts at x 10k in digitalNumber; index 10 is the non-digit glyph that digitOf
     * returns for ':'.
     */
    public int[] digitSrcX = { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
    public int[] digitWidths = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    public int digitHeight = 15;
    /**
     * Same layout for freezeDigits with a 14 px pitch, so glyph k starts at x 14k.
     */
    public int[] bigDigitSrcX = { 0, 14, 28, 42, 56, 70, 84, 98, 112, 126, 140 };
    public int[] bigDigitWidths = { 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 };
    public int bigDigitHeight = 23;
    /**
     * HUD timer origin: minutes and colon start here, the seconds at timerX + 32.
     */
    public int timerX = 154;
    public int timerY = 25;
    /**
     * Counted up in paintGame and set back to 0 at 10.
     */
    public int countdownBlinkCounter = 0;

    // ========= IMAGES =========

    public Image hudImage;
    // hud for tutorial.
    public Image hudTutorial;
    /**
     * Theme grid loaded by loadTheme; its height also places the black strip under the grid while
     * the fire hint runs.
     */
    public Image gridImage;
    public Image selectionBox;
    public Image tickerTape;
    public Image background;
    public Image listBackground;
    /**
     * Loaded by loadTheme whatever the theme; drawn centred behind the podium grid.
     */
    public Image podiumWatermark;
    public Image podiumSelectionBox;
    public Image podiumTickerTape;
    public Image podiumGrid;
    /**
     * Loaded with the other game images; drawn at the top centre by paintBonusHud in bonus
     * puzzles.
     */
    public Image bonusHud;
    /**
     * youWinBg, winCharacter, flashSprite and confettiImage are loaded only when loadImages runs
     * with state 14.
     */
    public Image youWinBg;
    public Image winCharacter;
    public Image flashSprite;
    public Image confettiImage;

    // ========= LAYOUT =========

    // hud setup
    public int hudOffsetX = 18;
    /**
     * HUD image top-left corner; the puzzle label and counter are drawn centred on x 60 over it.
     */
    public int hudOffsetY = 6;
    // grid setup
    public int gridX = 20;
    /**
     * Top-left of the grid image; the letters start at (20, 64).
     */
    public int gridY = 60;
    /**
     * Top of the black box that replaces the background in podium puzzles.
     */
    public int podiumBoxY = 49;
    /**
     * Top of the ticker tape strip; clue text is drawn at y 271 inside it, and tutorial step 1
     * outlines 24 px from here.
     */
    public int tickerY = 264;
    // row band
    public int rowBandY = 62;
    /**
     * The coloured band covers y 62 to 262 behind the grid.
     */
    public int rowBandHeight = 201;
    // theme strips
    public int topStripY = 39;
    /**
     * The theme strip image is drawn at these two y values, above and below the row band.
     */
    public int bottomStripY = 240;
    // popup band
    public int popupBandY = 113;
    /**
     * The popup band is black from y 113 for 93 px, between strips drawn at popupTopStripY and
     * popupBottomStripY.
     */
    public int popupBandHeight = 93;
    public int popupTopStripY = 90;
    public int popupBottomStripY = 182;

    // ========= GAME ENGINE =========

    public int glowRow;
    public int glowCol;
    /**
     * While armed, paintGame is still looking for a free cell to glow.
     */
    public boolean blinkPending = false;
    /**
     * Counts glows drawn; when it passes 5 it is reset and blinkPending is armed again, so another
     * glow search begins.
     */
    public int glowCounter;
    // Countdown timer value
    public int timerMinutes;
    /**
     * timerMinutes and timerSeconds are recomputed from canvas.timeLeft on every paint of the game
     * or the word list; 75 seconds gives 1 and 15.
     */
    public int timerSeconds;

    // Bonus progress bar
    public int barX = 5;
    /**
     * The bar spans x 5 to 205, and its frame is drawn 2 px wider on each side.
     */
    public int barY = 42;
    public int barHeight = 6;
    public int barWidth = 200;
    /**
     * Pixels of bar fill per unit of bonusTicks. It stays 0 unless set elsewhere, which leaves the
     * fill empty.
     */
    public int barStep = 0;
    // Flag for low-time warning
    public boolean barWarning;

    /**
     * Frames the list popup has been shown; once it passes 40 the popup closes, so it lasts 41
     * frames.
     */
    public int popupTimer = 0;
    /**
     * While true keyPressed ignores every key, and outside the tutorial the move and soft key
     * actions of state 1 are skipped.
     */
    public boolean popupShown = false;
    /**
     * When true the ticker shows no clues at all.
     */
    public boolean hideClues = false;
    /**
     * In podium puzzles the first fire press only sets this, which uses up the press.
     */
    public boolean podiumInfoShown = false;

    // ========= CURTAIN =========

    public byte curtainPhase;
    /**
     * Band height is curtainStep × curtainSize, so the band reaches 100 px at the largest size of
     * 5.
     */
    public int curtainStep = 20;
    public int curtainSize = 0;
    /**
     * resetCurtain gives even columns the dark colour and odd columns the light one.
     */
    public static int curtainLight = 0xCCCCCC;
    public static int curtainDark = 0x999999;
    /**
     * Ten entries, matching screenWidth / 24 columns on a 240 px wide screen.
     */
    public int[] curtainColors = new int[10];
    public int curtainX;
    /**
     * Height of each 24 px column beyond the band; shiftCurtain builds a new array for it on each
     * update in phase 1.
     */
    public int[] curtainHeights = new int[10];
    public int curtainTop;
    public int curtainBottom;
    public int curtainColumns;
    /**
     * Space between the band bottom and the screen bottom, computed in paintCurtain: with height
     * 300 and size 5 the band ends at 200, so the gap is 100. The quit paths set every column to
     * it before phase 2.
     */
    public int curtainGap;
    public byte curtainFrames = 0;

    // ========= POWER-UP BANNER =========

    public int bannerX1 = -230;
    public int bannerX2 = -210;
    public int bannerY1 = 185;
    public int bannerY2 = 243;
    public int bannerH1 = 7;
    public int bannerH2 = 5;
    public int bannerX3 = 190;
    public int bannerX4 = 180;
    public int bannerX5 = 190;
    public int bannerY3 = 177;
    public int bannerY4 = 193;
    public int bannerY5 = 258;
    public int bannerH3 = 5;
    public int bannerH4 = 48;
    public int bannerH5 = 2;
    public int bannerWidth = 240;
    /**
     * Banner caption x; updateBanner steps it through fixed positions to animate the text in.
     */
    public int bannerTextX = -20;
    public int bannerTextY = 223;
    /**
     * Icon x; the icon is drawn with a BOTTOM|LEFT anchor at bannerIconY + icon height, so its top
     * lands on bannerIconY.
     */
    public int bannerIconX = 250;
    public int bannerIconY = 129;
    /**
     * Added to every banner x; grows by 20 per update while the banner slides out.
     */
    public int bannerShift = 0;
    /**
     * Updates since the banner opened; 0 to 5 are fixed placement steps, then it counts on to 51.
     */
    public byte bannerStep = 0;

    // ========= POPUP / REWARD =========

    public int popupIndex;
    /**
     * Last value returned by pickReward; popup numbers that pickReward does not list leave it
     * unchanged.
     */
    public int popupChoice;
    /**
     * Column of gameTexts shown by the reward popup and over the curtain.
     */
    public int rewardIndex = 0;
    public boolean confettiRevealed = false;
    // one a section: its podium round has opened (it plays once)
    public boolean[] podiumPlayed = { false, false, false, false, false };
    // set by the canvas when a section's podium round (puzzleSection 5) unlocks
    public boolean bonusRound;
    // set by the canvas when the podium round of section 3 or 4 unlocks; nothing reads it
    public boolean extendedBonus;
    public boolean glowEnabled = false;
    /**
     * While true the fire bar burns under the grid and the hint target clue shows in the highlight
     * font; updateFire clears it when the last fire row goes out.
     */
    public boolean hintActive;
    public boolean hintRequested = false;
    /**
     * Index into clueWords and foundClues of the hinted clue.
     */
    public byte hintTarget;

    // ========= FIRE HINT =========

    public int fireColumn;
    /**
     * One counter per column index; each paint of a column raises it, and the higher it is the
     * more rows light, until it wraps at 8.
     */
    private int[] fireLevels = new int[8];
    /**
     * Calls to updateFire since the last reset; it stops growing at step × 7 + 24.
     */
    private int fireTick = 0;
    /**
     * fireRow7 (top, y 259) down to fireRow1 (bottom, y 283) tell which flame rows may still be
     * drawn; updateFire switches them off from the top down.
     */
    private boolean fireRow7 = true;
    private boolean fireRow6 = true;
    private boolean fireRow5 = true;
    private boolean fireRow4 = true;
    private boolean fireRow3 = true;
    private boolean fireRow2 = true;
    private boolean fireRow1 = true;

    // ========= BURST =========

    public boolean burstActive;
    /**
     * Frame of the burst animation, 0 to 10; frame 10 draws nothing and ends the burst.
     */
    public byte burstFrame = 0;
    // x, y, width, height of each part in the burst image
    public int[][] burstRects = { { 0, 0, 37, 46 }, { 37, 0, 60, 44 }, { 97, 0, 44, 35 }, { 62, 95, 46, 10 },
            { 0, 73, 62, 25 }, { 62, 73, 74, 22 }, { 0, 46, 104, 27 } };
    /**
     * Indices into burstRects for each part of the burst image.
     */
    public static byte burstMain = 0;
    public static byte burstLeft = 1;
    public static byte burstRight = 2;
    public static byte burstThin = 3;
    public static byte burstCenter = 4;
    public static byte burstSide = 5;
    public static byte burstWide = 6;

    // ========= FRAME / COUNTDOWN =========

    public boolean frameActive;
    /**
     * Shown as value / 10 in big digits while positive, so 109 displays 10 and 45 displays 4; from
     * -1 to -10 the screen gets a tint instead.
     */
    public short countdownValue = 109;
    /**
     * Created once with 240 × 320 ARGB values and refilled on each tinted frame.
     */
    public int[] overlayPixels;
    // x, y, width, height of each part in the frame image
    public int[][] frameRects = { { 73, 0, 240, 45 }, { 73, 45, 240, 45 }, { 0, 0, 34, 230 }, { 34, 0, 39, 230 },
            { 73, 90, 208, 45 } };
    /**
     * Indices into frameRects.
     */
    public static byte frameTop = 0;
    public static byte frameBottom = 1;
    public static byte frameLeft = 2;
    public static byte frameRight = 3;
    public static byte frameHeader = 4;
    /**
     * Where the freeze countdown digits start, inside the black box drawn at (94, 17).
     */
    public int countdownX = 110;
    public int countdownY = 20;

    // ========= TUTORIAL =========

    public int tutorialTick;
    /**
     * arrowX and arrowY place the step 1 arrow; later steps overwrite them.
     */
    public int arrowX = 197;
    public int arrowY = 262;
    public int arrow2X = 196;
    public int arrow2Y = 35;
    public Image tutorialArrow;
    /**
     * Tutorial highlight box; each step sets its own values, and from step 8 paintGame draws four
     * selection boxes starting at boxX, boxY.
     */
    public int boxX = 80;
    public int boxY = 120;
    public int boxWidth = 20;
    public int boxHeight = 20;
    /**
     * Filled by loadTexts wherever still null; paintTutorial uses entries 0 to 2 to draw the
     * arrows.
     */
    public WobbleEffect[] tutorialSprites = new WobbleEffect[4];
    /**
     * True while the tutorial exit popup is open; it blocks cursor moves and changes the soft key
     * labels.
     */
    public boolean tutorialPopupActive = false;

    /**
     * Keeps the midlet for all later access to canvas, menu and score store, resets the shared
     * state to 0 and loads the background. If bg.png fails the error is printed and background
     * stays null until loadTexts tries again.
     */
    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        state = 0;
        try {
            if (background == null) {
                background = Image.createImage("/bg.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the two text tables through the canvas text renderer, so midlet.canvas must exist
     * before this runs. Effect objects are created only where missing, so a second call keeps the
     * existing ones.
     */
    public final void loadTexts() {
        gameTexts = midlet.canvas.textRenderer.loadTable("inGame_5.txt");
        for (int i = 0; i < tutorialSprites.length; i++) {
            if (tutorialSprites[i] == null) {
                tutorialSprites[i] = new WobbleEffect();
            }
        }
        popupTexts = midlet.canvas.textRenderer.loadTable("tutPopUp.txt");
        try {
            if (background == null) {
                background = Image.createImage("/bg.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        // States 0 and 1 both paint the puzzle screen, with the tutorial layer on top in the
        // tutorial. Any state not listed draws nothing.
        switch (state) {
        case 0:
        case 1:
            paintGame(g);
            if (tutorialMode) {
                paintTutorial(g, tutStep);
                return;
            }
            break;
        case 3:
            paintResult(g);
            return;
        case 6:
            paintWordList(g);
            return;
        case 11:
            System.out.println("in paint game " + midlet.canvas.goalMessagePending);
            // With a goal message pending the reward popup is drawn over the game; otherwise it is
            // drawn alone over whatever the frame already holds.
            if (!midlet.canvas.goalMessagePending) {
                paintRewardPopup(g);
                return;
            }
            paintGame(g);
            paintRewardPopup(g);
            return;
        case 12:
            // The intro state draws the menu background with the current overlay.
            paintIntro(g);
            break;
        case 14:
            // You Win screen
            paintYouWin(g);
            return;
        default:
            break;
        }
    }

    /**
     * Zeroes the four stored statistics of the current location.
     */
    public final void resetLocationStats() {
        midlet.scoreStore.solvedByLevel[midlet.menu.sectionId] = 0;
        midlet.scoreStore.bestTimeByLevel[midlet.menu.sectionId] = 0;
        midlet.scoreStore.scoresByLevel[midlet.menu.sectionId] = 0;
        midlet.scoreStore.totalTimeByLevel[midlet.menu.sectionId] = 0;
    }

    /**
     * Adds the finished puzzle to the score store for the current location, rebuilds the overall
     * points and may unlock a goodie.
     */
    private void recordResult() {
        int location = 0;
        // Only indices 0–4 are mapped. Any other sectionId leaves location at 0, so its result
        // would land in slot 0.
        if (midlet.menu.sectionId == 0) {
            location = 0;
        } else if (midlet.menu.sectionId == 1) {
            location = 1;
        } else if (midlet.menu.sectionId == 2) {
            location = 2;
        } else if (midlet.menu.sectionId == 3) {
            location = 3;
        } else if (midlet.menu.sectionId == 4) {
            location = 4;
        }
        // Podium (5) and bonus (6) puzzles add score and time but are not counted as solved
        // puzzles.
        if (midlet.canvas.puzzleSection != 5 && midlet.canvas.puzzleSection != 6) {
            midlet.scoreStore.solvedByLevel[location]++;
        }
        midlet.scoreStore.scoresByLevel[location] += midlet.canvas.score;
        // A best time of 0 means none is stored yet, so the first result is taken as it is; after
        // that only a faster time replaces it, e.g. best 95 and elapsed 80 gives 80.
        if (midlet.scoreStore.bestTimeByLevel[location] == 0) {
            midlet.scoreStore.bestTimeByLevel[location] = midlet.canvas.elapsedSeconds;
        } else if (midlet.scoreStore.bestTimeByLevel[location] > midlet.canvas.elapsedSeconds) {
            midlet.scoreStore.bestTimeByLevel[location] = midlet.canvas.elapsedSeconds;
        }
        midlet.scoreStore.totalTimeByLevel[location] += midlet.canvas.elapsedSeconds;
        // points is rebuilt from all five location scores rather than added to.
        midlet.menu.points = 0;
        for (int i = 0; i < 5; i++) {
            midlet.menu.points += midlet.scoreStore.scoresByLevel[i];
        }
        // A goodie needs the location's stored score above goodieThreshold and fewer than 3
        // goodies there. The threshold then steps from 2500 to 5000 to 7500 and stays at 7500, so
        // a score of 2600 unlocks the first goodie and the next needs more than 5000.
        if (midlet.scoreStore.scoresByLevel[midlet.menu.sectionId] > midlet.canvas.goodieThreshold
                && midlet.menu.goodieCounts[midlet.menu.sectionId] < 3) {
            bonusGranted = true;
            midlet.menu.paused = false;
            if (midlet.canvas.goodieThreshold <= 2500) {
                midlet.canvas.goodieThreshold = 5000;
            } else if (midlet.canvas.goodieThreshold <= 5000) {
                midlet.canvas.goodieThreshold = 7500;
            }
            // goodieUnlocked is a flat array with 3 slots per location. After the increment, count is
            // 1..3, so the slot is location*3 + count - 1. Example: the second goodie at location
            // 2 sets goodieUnlocked[7].
            byte count = ++midlet.menu.goodieCounts[midlet.menu.sectionId];
            midlet.menu.goodieUnlocked[midlet.menu.sectionId * 3 + (count - 1)] = true;
        }
    }

    /**
     * Draws the menu background and the current overlay while the intro or outro flag is set; the
     * intro wins if both are.
     */
    private void paintIntro(Graphics g) {
        if (showIntro) {
            g.drawImage(midlet.menu.menuBackground, 0, 0, 0);
            paintOverlay(g, midlet.canvas.activePopup);
            return;
        }
        if (showOutro) {
            g.drawImage(midlet.menu.menuBackground, 0, 0, 0);
            paintOverlay(g, midlet.canvas.activePopup);
        }
    }

    /**
     * Black popup band with the gameTexts caption at column rewardIndex in font 1.
     */
    private void paintRewardPopup(Graphics g) {
        paintPopupBand(g);
        paintPopupText(g, rewardIndex, 1);
    }

    private static int nextRandom() {
        return random.nextInt();
    }

    /**
     * The range is inclusive. Java's % keeps the sign of nextInt, so the remainder lies between
     * -(span - 1) and span - 1, and Math.abs maps it to 0..span - 1. For min -2 and max 2 the span
     * is 5, giving -2..2.
     */
    private static int randomBetween(int min, int max) {
        return Math.abs(nextRandom() % (max + 1 - min)) + min;
    }

    /**
     * Allocates fresh arrays and gives each piece a fall speed of 2 to 4, a drift of -2 to 2, a
     * type 0 to 5 and a start anywhere on the screen, edges included.
     */
    private void initConfetti() {
        confettiTick = 0;
        startX = 0;
        startY = 0;
        confettiSpeedY = new int[confettiCount];
        confettiSpeedX = new int[confettiCount];
        confettiType = new int[confettiCount];
        confettiX = new int[confettiCount];
        confettiY = new int[confettiCount];
        for (int i = 0; i < confettiCount; i++) {
            confettiSpeedY[i] = randomBetween(minFallSpeed, maxFallSpeed);
            confettiSpeedX[i] = randomBetween(minDriftX, maxDriftX);
            confettiType[i] = randomBetween(0, confettiTypes - 1);
            confettiX[i] = randomBetween(startX, startX + PuzzleCanvas.screenWidth);
            confettiY[i] = randomBetween(startY, startY + PuzzleCanvas.screenHeight);
        }
    }

    /**
     * Each piece is clipped to its type's size and the sheet is drawn offset by the type's source
     * corner, so only that cell shows; anchor 20 is TOP|LEFT. The clip is restored after every
     * piece.
     */
    private void paintConfetti(Graphics g) {
        for (int i = confettiCount - 1; i >= 0; i--) {
            g.setClip(confettiX[i], confettiY[i], confettiWidths[confettiType[i]], confettiHeights[confettiType[i]]);
            g.drawImage(confettiImage, confettiX[i] - confettiSrcX[confettiType[i]],
                    confettiY[i] - confettiSrcY[confettiType[i]], 20);
            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
        }
    }

    /**
     * Moves every piece by its speeds, bouncing off the sides and wrapping from the bottom back
     * above the top, then on the drift ticks re-rolls the drift of a random block of pieces.
     */
    public final void updateConfetti() {
        confettiTick++;
        for (int i = 0; i < confettiCount; i++) {
            // Off the left edge the drift becomes +2, past the right edge -2; the move below
            // applies in the same call.
            if (confettiX[i] < 0) {
                confettiSpeedX[i] = maxDriftX;
            } else if (confettiX[i] + confettiWidths[confettiType[i]] > PuzzleCanvas.screenWidth) {
                confettiSpeedX[i] = minDriftX;
            }
            // A piece below the screen restarts one piece height above the top, keeping its x and
            // speeds.
            if (confettiY[i] > PuzzleCanvas.screenHeight) {
                confettiY[i] = -confettiHeights[confettiType[i]];
            }
            confettiX[i] += confettiSpeedX[i];
            confettiY[i] += confettiSpeedY[i];
        }
        // change the drift of a random range of pieces
        if (confettiTick == driftTick1) {
            // With 60 pieces the start falls in 0..30 and the end in 30..60; the loop stops before
            // the end, so the end may equal confettiCount.
            int from = randomBetween(0, confettiCount / 2);
            int to = randomBetween(confettiCount / 2, confettiCount);
            for (int i = from; i < to; i++) {
                confettiSpeedX[i] = randomBetween(minDriftX, maxDriftX);
            }
            return;
        }
        if (confettiTick == driftTick2) {
            // Here the start is 15..30 and the end 45..60.
            int from = randomBetween(confettiCount / 4, confettiCount / 2);
            int to = randomBetween(confettiCount / 2 + confettiCount / 4, confettiCount);
            for (int i = from; i < to; i++) {
                confettiSpeedX[i] = randomBetween(minDriftX, maxDriftX);
            }
            return;
        }
        if (confettiTick == driftTick3) {
            // Start 0..30 and end 45..60; this tick also restarts the 30-update cycle.
            int from = randomBetween(0, confettiCount / 2);
            int to = randomBetween(confettiCount / 2 + confettiCount / 4, confettiCount);
            for (int i = from; i < to; i++) {
                confettiSpeedX[i] = randomBetween(minDriftX, maxDriftX);
            }
            confettiTick = 0;
        }
    }

    /**
     * Win screen, drawn back to front: background, flashes, confetti, blinking character and the
     * total points.
     */
    private void paintYouWin(Graphics g) {
        winBlink++;
        if (winBlink > 2) {
            winBlink = 0;
        }
        g.drawImage(youWinBg, 0, 0, 20);
        // Each paintFlash call also advances the flash counters, so the 15 calls move the flash
        // through several phases and places within one frame.
        for (int i = 0; i < 15; i++) {
            paintFlash(g);
        }
        paintConfetti(g);
        if (winBlink == 1) {
            g.drawImage(winCharacter, 12, 55, 20);
        }
        // score display
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                "YOUR SCORE - " + midlet.menu.points, PuzzleCanvas.centerX, textY, 17, 12);
    }

    private void paintFlash(Graphics g) {
        flashWidth = flashSprite.getWidth() / 2;
        flashHeight = flashSprite.getHeight();
        if (flashPhase > 1) {
            flashPhase = 0;
            flashX = midlet.canvas.randomInt(PuzzleCanvas.screenWidth);
            flashY = midlet.canvas.randomInt(190);
        }
        // The draw x is shifted by flashDrawX inside a clip one frame wide; anchor 17 is
        // TOP|HCENTER.
        if (flashPhase == 0) {
            flashDrawX = 0;
        } else {
            flashDrawX = flashWidth;
        }
        g.setClip(flashX, flashY, flashWidth, flashHeight);
        g.drawImage(flashSprite, flashX - flashDrawX, flashY, 17);
        g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
        if (flashTick % 2 == 0) {
            flashPhase++;
        }
        flashTick++;
        if (flashTick > 10) {
            flashTick = 0;
        }
    }

    /**
     * Loads the resource only when img is null and returns img otherwise. Any exception is
     * swallowed, so a failed load returns null and callers have to cope with a null image.
     */
    public static Image loadImage(Image img, String file) {
        try {
            if (img == null) {
                img = Image.createImage(file);
            }
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * Word list screen: background, title by puzzle kind, the laid-out list, a scrollbar for long
     * lists, the blinking timer and the overlay.
     */
    private void paintWordList(Graphics g) {
        if (listBackground == null) {
            listBackground = loadImage(listBackground, "/list_bg.png");
        }
        // To paint the background of the list
        g.drawImage(listBackground, 0, 0, 0);
        // Podium (5) and bonus (6) puzzles get their own title; other puzzles show their 1-based
        // number.
        if (midlet.canvas.puzzleSection == 5) {
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                    midlet.canvas.sectionNames[midlet.menu.sectionId] + " > PODIUM PUZZLE ", listTitleX,
                    listTitleY, 20, 10);
        } else if (midlet.canvas.puzzleSection == 6) {
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                    midlet.canvas.sectionNames[midlet.menu.sectionId] + " > BONUS PUZZLE ", listTitleX,
                    listTitleY, 20, 10);
        } else {
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                    midlet.canvas.sectionNames[midlet.menu.sectionId] + " > PUZZLE "
                            + (midlet.canvas.puzzleIndex + 1),
                    listTitleX, listTitleY, 20, 10);
        }
        midlet.canvas.textRenderer.drawLines(g, 144, 81, midlet.canvas.resources.fontImages[1], 20, 12);
        // The timer reads 0M:SS; 75 seconds left gives "01:" and "15", and seconds under 10 get a
        // leading 0.
        timerMinutes = midlet.canvas.timeLeft / 60;
        timerSeconds = midlet.canvas.timeLeft % 60;
        // To draw the scrollbar
        if (midlet.canvas.clueCount - 1 > 9) {
            // This bar is drawn only when clueCount - 1 is above 9. clueCount counts one entry
            // beyond the listed words.
            g.setColor(255, 0, 0);
            g.fillRect(227, 68, 1, 199);
            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
            // The up arrow shows while lines are hidden above, the down arrow while topLine is
            // below lineCount - visibleLines.
            if (midlet.canvas.textRenderer.topLine > 0) {
                midlet.canvas.textRenderer.drawScrollArrow(g, 0, 232, 68);
            }
            if (midlet.canvas.textRenderer.topLine < midlet.canvas.textRenderer.lineCount
                    - midlet.canvas.textRenderer.visibleLines) {
                midlet.canvas.textRenderer.drawScrollArrow(g, 1, 223, 268);
            }
        }
        // Display the timer value, blinking in the last seconds
        int timerRow = PuzzleCanvas.screenHeight - 25;
        // In the last 10 seconds the timer is drawn only on even tickCounter values, so it blinks.
        if (midlet.canvas.timeLeft <= 10) {
            if (midlet.canvas.tickCounter % 2 == 0) {
                drawDigits(g, 10, timerRow, "0" + timerMinutes + ":", 1);
                if (timerSeconds < 10) {
                    drawDigits(g, 42, timerRow, "0" + timerSeconds, 1);
                } else {
                    drawDigits(g, 42, timerRow, "" + timerSeconds, 1);
                }
            }
        } else {
            drawDigits(g, 10, timerRow, "0" + timerMinutes + ":", 1);
            if (timerSeconds < 10) {
                drawDigits(g, 42, timerRow, "0" + timerSeconds, 1);
            } else {
                drawDigits(g, 42, timerRow, "" + timerSeconds, 1);
            }
        }
        paintOverlay(g, midlet.canvas.activePopup);
    }

    // puzzle result screen
    private void paintResult(Graphics g) {
        // Result sheet: white fill, background image and theme strips, then the title, location,
        // puzzle number, labels with their values, the goodie notice and the overlay.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
        g.drawImage(background, 0, 0, 20);
        paintThemeBackground(g, midlet.menu.sectionId);
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "Goal!!!", PuzzleCanvas.centerX,
                resultTitleY, 17, 12);
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                "" + midlet.canvas.sectionNames[midlet.menu.sectionId], PuzzleCanvas.centerX, resultRowY, 17, 12);
        // The puzzle number is left out for podium puzzles and bonus rounds.
        if (midlet.canvas.puzzleSection != 5 && !midlet.canvas.bonusMode) {
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    "Puzzle : " + (midlet.canvas.puzzleIndex + 1), PuzzleCanvas.centerX, resultRowY + resultLineHeight, 17, 12);
        }
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "Time Taken ",
                resultLabelX, resultRowY + resultLineHeight * 2, 20, 12);
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "Score ", resultLabelX,
                resultRowY + resultLineHeight * 3, 20, 12);
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "Grand Total ",
                resultLabelX, resultRowY + resultLineHeight * 4, 20, 12);
        // paintResult advances the blink counter itself, so the blink rate follows the repaint
        // rate.
        goodieBlink++;
        if (goodieBlink > 20) {
            goodieBlink = 0;
        }
        if (goodieBlink % 2 == 0 && bonusGranted) {
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "GOODIE COLLECTED",
                    PuzzleCanvas.centerX, resultRowY + resultLineHeight * 6, 17, 12);
        }
        // Elapsed time as 0M:SS, e.g. 125 seconds gives ": 02:05"; only the seconds get a padding
        // branch.
        int minutes = midlet.canvas.elapsedSeconds / 60;
        int seconds;
        if ((seconds = midlet.canvas.elapsedSeconds % 60) < 10) {
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    ": 0" + minutes + ":0" + seconds, resultLabelX + resultValueOffset,
                    resultRowY + resultLineHeight * 2, 20, 12);
        } else {
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    ": 0" + minutes + ":" + seconds, resultLabelX + resultValueOffset,
                    resultRowY + resultLineHeight * 2, 20, 12);
        }
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                ": " + midlet.canvas.score, resultLabelX + resultValueOffset,
                resultRowY + resultLineHeight * 3, 20, 12);
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                ": " + midlet.menu.points, resultLabelX + resultValueOffset,
                resultRowY + resultLineHeight * 4, 20, 12);
        paintOverlay(g, midlet.canvas.activePopup);
    }

    /**
     * Font 1 advances 12 px per character and font 2 16 px; any other font number draws nothing.
     */
    private void drawDigits(Graphics g, int x, int y, String text, int font) {
        for (int i = 0; i < text.length(); i++) {
            switch (font) {
            case 1:
                drawDigit(g, text.charAt(i), x + i * 12, y, font);
                break;
            case 2:
                drawDigit(g, text.charAt(i), x + i * 16, y, font);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Maps a character to its glyph index in the digit strips; anything that is not 0 to 9 gets
     * 10.
     */
    private static int digitOf(char c) {
        if (c == '0') {
            return 0;
        }
        if (c == '1') {
            return 1;
        }
        if (c == '2') {
            return 2;
        }
        if (c == '3') {
            return 3;
        }
        if (c == '4') {
            return 4;
        }
        if (c == '5') {
            return 5;
        }
        if (c == '6') {
            return 6;
        }
        if (c == '7') {
            return 7;
        }
        if (c == '8') {
            return 8;
        }
        if (c == '9') {
            return 9;
        }
        return 10; // any other character, e.g. ':'
    }

    /**
     * Clips to one glyph cell at (x, y) and draws the whole strip shifted left by the glyph's
     * source x. For '7' in font 1 the clip is 10×15 and the strip is drawn at x - 70.
     */
    private void drawDigit(Graphics g, char c, int x, int y, int font) {
        switch (font) {
        case 1:
            digitIndex = digitOf(c);
            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenWidth);
            g.setClip(x, y, digitWidths[digitIndex], digitHeight);
            g.drawImage(digitalNumber, x - digitSrcX[digitIndex], y, 20);
            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenWidth);
            return;
        case 2:
            digitIndex = digitOf(c);
            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenWidth);
            g.setClip(x, y, bigDigitWidths[digitIndex], bigDigitHeight);
            g.drawImage(freezeDigits, x - bigDigitSrcX[digitIndex], y, 20);
            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenWidth);
            break;
        default:
            break;
        }
    }

    /**
     * Drops the game's image references, including the canvas word sprites, so the next loadImages
     * call reloads them; background is kept. System.gc only asks the VM to collect.
     */
    public final void releaseImages() {
        hudImage = null;
        hudTutorial = null;
        digitalNumber = null;
        freezeDigits = null;
        listBackground = null;
        burstImage = null;
        frameImage = null;
        hintImage = null;
        podiumSelectionBox = null;
        podiumTickerTape = null;
        podiumGrid = null;
        confettiImage = null;
        youWinBg = null;
        winCharacter = null;
        flashSprite = null;
        tutorialArrow = null;
        gridImage = null;
        selectionBox = null;
        tickerTape = null;
        podiumWatermark = null;
        releaseWordImages();
        bonusHud = null;
        System.gc();
    }

    public final void releaseWordImages() {
        midlet.canvas.glowingWordSprite = null;
        midlet.canvas.glowingWord = null;
    }

    /**
     * Loads the glowing word sprite into the canvas once; a failed load is ignored and leaves it
     * null.
     */
    private void loadGlowImage() {
        try {
            if (midlet.canvas.glowingWordSprite == null) {
                midlet.canvas.glowingWordSprite = Image.createImage("/glowing_word_spr_01.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the canvas cache, loads fonts, then loads images for the current state: game images
     * for any state but 14, win screen images for 14. Images already present are kept, except
     * winCharacter, which is loaded again on each call.
     */
    public final void loadImages() {
        try {
            midlet.canvas.clearResourceCache();
            midlet.canvas.loadFontsFor(10);
            midlet.canvas.loadFontsFor(12);
            midlet.canvas.loadFontsFor(14);
            midlet.canvas.loadFontsFor(15);
            midlet.canvas.loadFontsFor(19);
            midlet.canvas.loadFontsFor(midlet.menu.sectionId);
            if (state != 14) {
                /* Load images that are used throughout the game */
                if (hudImage == null) {
                    // createImage throws on a missing file, so the first failure in this try skips
                    // every later load; only the loadImage calls fail quietly.
                    hudImage = Image.createImage("/hud.png");
                }
                if (hudTutorial == null) {
                    hudTutorial = Image.createImage("/hudTutorial.png");
                }
                if (digitalNumber == null) {
                    digitalNumber = Image.createImage("/digital_number.png");
                }
                if (freezeDigits == null) {
                    freezeDigits = Image.createImage("/digits_Freeze.png");
                }
                if (tutorialArrow == null) {
                    tutorialArrow = Image.createImage("/arrowTutorial.png");
                }
                if (bonusHud == null) {
                    bonusHud = Image.createImage("/bonus_hud.png");
                }
                // The power-up images: burst, freeze frame and hint marker.
                burstImage = loadImage(burstImage, "/burst.png");
                frameImage = loadImage(frameImage, "/freeze_frame.png");
                hintImage = loadImage(hintImage, "/hint_marker.png");
                // Glowing word puzzles (sections 2 and 4) need the glow sprite.
                if (midlet.canvas.puzzleSection == 2 || midlet.canvas.puzzleSection == 4) {
                    loadGlowImage();
                }
                // Podium puzzles need their grid, ticker, selection box and glow sprite; bonus
                // puzzles (6) load the same set without the glow sprite.
                if (midlet.canvas.puzzleSection == 5) {
                    midlet.canvas.loadFontSize(0, 5);
                    if (podiumGrid == null) {
                        podiumGrid = Image.createImage("/grid_podium.png");
                    }
                    if (podiumTickerTape == null) {
                        podiumTickerTape = Image.createImage("/podium_ticker_tape.png");
                    }
                    if (podiumSelectionBox == null) {
                        podiumSelectionBox = Image.createImage("/podium_selection_box.png");
                    }
                    if (midlet.canvas.glowingWordSprite == null) {
                        midlet.canvas.glowingWordSprite = Image.createImage("/glowing_word_spr_01.png");
                    }
                }
                if (midlet.canvas.puzzleSection == 6) {
                    midlet.canvas.loadFontSize(0, 5);
                    if (podiumGrid == null) {
                        podiumGrid = Image.createImage("/grid_podium.png");
                    }
                    if (podiumTickerTape == null) {
                        podiumTickerTape = Image.createImage("/podium_ticker_tape.png");
                    }
                    if (podiumSelectionBox == null) {
                        podiumSelectionBox = Image.createImage("/podium_selection_box.png");
                    }
                }
            }
            if (state == 14) {
                System.out.println("comeing YOU_WIN ************************************");
                if (youWinBg == null) {
                    youWinBg = Image.createImage("/youwin_bg_03.png");
                }
                if (flashSprite == null) {
                    flashSprite = Image.createImage("/c_flash.png");
                }
                if (confettiImage == null) {
                    confettiImage = Image.createImage("/confetti.png");
                }
                winCharacter = Image.createImage("/ch3.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the theme images again on every call, without the null checks used elsewhere; the
     * paths carry the theme number, so theme 2 reads /theme2/grid2.png. An IOException stops at
     * the failing image and leaves the rest as they were.
     */
    public final void loadTheme(int theme) {
        try {
            podiumWatermark = Image.createImage("/podium_watermark.png");
            gridImage = Image.createImage("/theme" + theme + "/grid" + theme + ".png");
            selectionBox = Image.createImage("/theme" + theme + "/selection_box" + theme + ".png");
            tickerTape = Image.createImage("/theme" + theme + "/ticker_tape" + theme + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bonus puzzles on the game screen (screenType 5) get a black screen with the bonus HUD,
     * except on the result screen; otherwise the theme strip is drawn above and below the grid.
     * Then the theme colour is set and the row band filled.
     */
    public final void paintThemeBackground(Graphics g, int theme) {
        if (midlet.canvas.puzzleSection == 6 && PuzzleCanvas.screenType == 5) {
            g.setColor(0x000000);
            g.fillRect(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
            if (state != 3) {
                paintBonusHud(g);
            }
        } else {
            midlet.canvas.loadFontSize(0, theme);
            // top strip
            g.drawImage(midlet.canvas.resources.backgroundImages[theme], 0, topStripY, 20);
            // bottom strip
            g.drawImage(midlet.canvas.resources.backgroundImages[theme], 0, bottomStripY, 20);
        }
        // Themes 0 to 5 each have a band colour; any other value keeps the colour already set on
        // g.
        switch (theme) {
        case 0:
            g.setColor(0xAA0000);
            break;
        case 1:
            g.setColor(0x055BA5);
            break;
        case 2:
            g.setColor(0x669900);
            break;
        case 3:
            g.setColor(0x404141);
            break;
        case 4:
            g.setColor(0xC99B00);
            break;
        case 5:
            g.setColor(0x000000);
            break;
        default:
            break;
        }
        // position of row
        if (PuzzleCanvas.screenType == 4) {
            // On screenType 4 the band is always filled; otherwise bonus puzzles skip it, so their
            // black background stays.
            g.fillRect(0, rowBandY, PuzzleCanvas.screenWidth, rowBandHeight);
            return;
        }
        if (midlet.canvas.puzzleSection != 6) {
            g.fillRect(0, rowBandY, PuzzleCanvas.screenWidth, rowBandHeight);
        }
    }

    /**
     * Black band in the middle of the screen framed by the theme 5 strips; callers draw their text
     * into it afterwards.
     */
    public final void paintPopupBand(Graphics g) {
        midlet.canvas.loadFontSize(0, 5);
        g.drawImage(midlet.canvas.resources.backgroundImages[5], 0, popupTopStripY, 20);
        g.drawImage(midlet.canvas.resources.backgroundImages[5], 0, popupBottomStripY, 20);
        g.setColor(0);
        g.fillRect(0, popupBandY, PuzzleCanvas.screenWidth, popupBandHeight);
    }

    // bonus puzzle hud
    private void paintBonusHud(Graphics g) {
        // Bonus HUD: the image, then for locations 1 and 3 a framed progress bar, then the score
        // and word count text.
        g.drawImage(bonusHud, PuzzleCanvas.centerX, 0, 17);
        if (midlet.menu.sectionId == 1 || midlet.menu.sectionId == 3) {
            // The warning latches on once bonusTicks passes 20 (location 1) or 60 (location 3).
            // Nothing here turns it off again.
            if (midlet.menu.sectionId == 1 && midlet.canvas.bonusTicks > 20
                    || midlet.menu.sectionId == 3 && midlet.canvas.bonusTicks > 60) {
                barWarning = true;
            }
            // The bar is built in layers: a black clearing strip, a grey frame, a black inner
            // line, a grey track, then the fill.
            g.setColor(0);
            g.fillRect(0, barY - 1, PuzzleCanvas.screenWidth, barHeight + 2);
            g.setColor(0x333333);
            g.fillRect(barX - 2, barY, barWidth + 4, barHeight);
            g.setColor(0);
            g.fillRect(barX - 1, barY + 1, barWidth + 2, barHeight - 2);
            g.setColor(0x333333);
            g.fillRect(barX, barY + 2, barWidth, barHeight - 4);
            // Once the warning is on, the fill alternates white and amber with tickCounter.
            if (barWarning) {
                if (midlet.canvas.tickCounter % 2 == 0) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(0xFFCC33);
                }
            } else {
                g.setColor(0xFFCC33);
            }
            // The fill grows with bonusTicks, at barStep px per unit.
            g.fillRect(barX, barY + 2, midlet.canvas.bonusTicks * barStep, barHeight - 4);
        }
        // score
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                "SCORE : " + midlet.canvas.roundScore, 152, 13, 20, 10);
        // word count
        if (midlet.canvas.foundCount < 0) {
            // The word total is clueCount - 1, matching the entries the ticker and list show.
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                    "WORDS : 0" + midlet.canvas.foundCount + "/" + (midlet.canvas.clueCount - 1), 151, 30, 20,
                    10);
            return;
        }
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                "WORDS : " + midlet.canvas.foundCount + "/" + (midlet.canvas.clueCount - 1), 151, 30, 20, 10);
    }

    /**
     * Draws the whole puzzle screen in layers: background and HUD, grid image, timer, per-cell
     * boxes and highlights, letters, a random glow, the clue ticker, cursor and selection line,
     * then power-up effects, overlays and popups. Any exception is printed and ends the frame
     * early.
     */
    private void paintGame(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
        try {
            // Cell (row, col) is drawn at gridLeft + col × cellSize, gridTop + row × cellSize,
            // plus small offsets.
            int gridLeft = midlet.canvas.cursorHomeX - 1;
            int gridTop = midlet.canvas.cursorHomeY;
            // Letters start at (20, 64) and step by cellSize both ways, independent of
            // cursorHomeX/Y.
            int letterY = 64;
            // During the loading or pause screens only the overlays and popups are drawn.
            if (!midlet.canvas.loadingScreen && !midlet.canvas.pauseScreen) {
                // The grid is skipped only when input is both blocked and paused.
                if (!midlet.canvas.inputBlocked || !midlet.canvas.inputPaused) {
                    // Podium puzzles outside the tutorial replace the background with a black box
                    // and a dark grey outline.
                    if (midlet.canvas.puzzleSection == 5 && !tutorialMode) {
                        g.setColor(0);
                        g.fillRect(0, podiumBoxY, PuzzleCanvas.screenWidth, 235);
                        g.setColor(38, 38, 38);
                        g.drawRect(1, podiumBoxY + 1, PuzzleCanvas.screenWidth - 2, 233);
                    } else {
                        g.drawImage(background, 0, 0, 20);
                    }
                    // The tutorial has its own HUD; bonus puzzles draw none here, their HUD comes
                    // from paintThemeBackground.
                    if (tutorialMode) {
                        g.drawImage(hudTutorial, hudOffsetX, hudOffsetY, 20);
                    } else if (midlet.canvas.puzzleSection != 6) {
                        // hud
                        if (hudImage == null) {
                            hudImage = loadImage(hudImage, "/hud.png");
                        }
                        g.drawImage(hudImage, hudOffsetX, hudOffsetY, 20);
                        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                                "Puzzle", 60, 10, 17, 10);
                        if (midlet.canvas.puzzleSection == 5) {
                            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                    "Podium", 60, 27, 17, 12);
                        } else {
                            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                                    (midlet.canvas.puzzleIndex + 1) + " / 15", 60, 27, 17, 12);
                        }
                    }
                    // Black strip 62 px high under the grid, where the fire bar burns.
                    if (hintActive) {
                        g.setColor(0);
                        g.fillRect(0, gridY + gridImage.getHeight() + 1, PuzzleCanvas.screenWidth, 62);
                    }
                    // Grid and ticker come in three sets: podium art, podium art over the bonus
                    // background, or theme art (theme 0 in the tutorial, the current location
                    // otherwise).
                    if (midlet.canvas.puzzleSection == 5 && !tutorialMode) {
                        g.drawImage(podiumWatermark, PuzzleCanvas.centerX,
                                PuzzleCanvas.centerY - podiumWatermark.getHeight() / 2, 17);
                        g.drawImage(podiumGrid, gridX, gridY, 20);
                        g.drawImage(podiumTickerTape, 0, tickerY, 20);
                    } else if (midlet.canvas.puzzleSection == 6 && PuzzleCanvas.screenType == 5 && !tutorialMode) {
                        paintThemeBackground(g, midlet.menu.sectionId);
                        g.drawImage(podiumGrid, gridX, gridY, 20);
                        g.drawImage(podiumTickerTape, 0, tickerY, 20);
                    } else if (tutorialMode) {
                        paintThemeBackground(g, 0);
                        g.drawImage(gridImage, gridX, gridY, 20);
                        g.drawImage(tickerTape, 0, tickerY, 20);
                    } else {
                        paintThemeBackground(g, midlet.menu.sectionId);
                        g.drawImage(gridImage, gridX, gridY, 20);
                        g.drawImage(tickerTape, 0, tickerY, 20);
                    }

                    /* To paint the timer */
                    if (!tutorialMode) {
                        // Outside the tutorial the timer shows, and bonus puzzles skip its label;
                        // in the tutorial, from step 8 four selection boxes mark a sample word
                        // instead.
                        if (midlet.canvas.puzzleSection != 6) {
                            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.frameImages[1],
                                    " Time : ", 180, 10, 17, 10);
                        }
                        timerMinutes = midlet.canvas.timeLeft / 60;
                        timerSeconds = midlet.canvas.timeLeft % 60;
                        if (midlet.canvas.timeLeft <= 10) {
                            if (midlet.canvas.tickCounter % 2 == 0) {
                                drawDigits(g, timerX, timerY, "0" + timerMinutes + ":", 1);
                                if (timerSeconds < 10) {
                                    drawDigits(g, timerX + 32, timerY, "0" + timerSeconds, 1);
                                } else {
                                    drawDigits(g, timerX + 32, timerY, "" + timerSeconds, 1);
                                }
                            }
                        } else {
                            drawDigits(g, timerX, timerY, "0" + timerMinutes + ":", 1);
                            if (timerSeconds < 10) {
                                drawDigits(g, timerX + 32, timerY, "0" + timerSeconds, 1);
                            } else {
                                drawDigits(g, timerX + 32, timerY, "" + timerSeconds, 1);
                            }
                        }
                    } else if (tutorialMode && tutStep >= 8 && !tutorialPopupActive) {
                        for (int i = 0; i < 4; i++) {
                            g.drawImage(selectionBox, boxX + i * midlet.canvas.cellSize, boxY, 20);
                        }
                    }

                    /* Paint the grid and the elements */
                    for (int row = 0; row < midlet.canvas.gridRows; row++) {
                        // Letters start at x 20 on each row and step by cellSize, and rows step by
                        // cellSize from y 64.
                        int letterX = 20;
                        for (int col = 0; col < midlet.canvas.gridCols; col++) {
                            /* To draw the selection box */
                            if (midlet.canvas.foundCells[row][col] == 1 && !tutorialMode) {
                                // Cells marked 1 in foundCells get a selection box; podium and
                                // bonus puzzles use the podium version.
                                if (midlet.canvas.puzzleSection != 5 && midlet.canvas.puzzleSection != 6
                                        || tutorialMode) {
                                    g.drawImage(selectionBox, gridLeft + 3 + col * midlet.canvas.cellSize,
                                            gridTop + 2 + row * midlet.canvas.cellSize, 20);
                                } else {
                                    g.drawImage(podiumSelectionBox, gridLeft + 3 + col * midlet.canvas.cellSize,
                                            gridTop + 2 + row * midlet.canvas.cellSize, 20);
                                }
                            }
                            /* Found letters */
                            if (midlet.canvas.highlightCells[row][col] && !tutorialMode) {
                                // Found cells blink as a solid square in the location's colour
                                // while lastMatch is on and matchTicks is above 1. Locations 5 and
                                // 6 use black. The colours match the row band table in
                                // paintThemeBackground.
                                if (midlet.canvas.lastMatch) {
                                    if (midlet.canvas.matchTicks > 1) {
                                        if (midlet.menu.sectionId != 5
                                                && midlet.menu.sectionId != 6) {
                                            if (midlet.menu.sectionId == 0) {
                                                g.setColor(0xAA0000);
                                            } else if (midlet.menu.sectionId == 1) {
                                                g.setColor(0x055BA5);
                                            } else if (midlet.menu.sectionId == 2) {
                                                g.setColor(0x669900);
                                            } else if (midlet.menu.sectionId == 3) {
                                                g.setColor(0x404141);
                                            } else if (midlet.menu.sectionId == 4) {
                                                g.setColor(0xC99B00);
                                            }
                                        } else {
                                            g.setColor(0);
                                        }
                                        g.fillRect(gridLeft + 3 + col * midlet.canvas.cellSize,
                                                gridTop + 2 + row * midlet.canvas.cellSize, 19, 19);
                                    }
                                } else if (midlet.canvas.puzzleSection != 5 && midlet.menu.sectionId != 6) {
                                    // Without a match the cell keeps a selection box 1 px further
                                    // left than the foundCells box; podium puzzles and section 6
                                    // use the podium box.
                                    g.drawImage(selectionBox, gridLeft + 2 + col * midlet.canvas.cellSize,
                                            gridTop + 2 + row * midlet.canvas.cellSize, 20);
                                } else {
                                    g.drawImage(podiumSelectionBox, gridLeft + 2 + col * midlet.canvas.cellSize,
                                            gridTop + 2 + row * midlet.canvas.cellSize, 20);
                                }
                            }
                            // The hint marker appears on bonus cells only after the hinted clue is
                            // found and the fire bar is over.
                            if (midlet.canvas.bonusCells[row][col] == 2 && !hintActive
                                    && midlet.canvas.foundClues[hintTarget] && !tutorialMode) {
                                g.drawImage(hintImage, gridLeft + 2 + col * midlet.canvas.cellSize,
                                        gridTop + 1 + row * midlet.canvas.cellSize, 20);
                            }
                            // Glow sprites appear on every third blinkTicks value while bonusBlink
                            // is on; introBlink lights every cell.
                            if (midlet.canvas.bonusBlink && midlet.canvas.blinkTicks % 3 == 0) {
                                if (midlet.canvas.introBlink) {
                                    g.drawImage(midlet.canvas.glowingWordSprite,
                                            gridLeft + 2 + col * midlet.canvas.cellSize,
                                            gridTop + 2 + row * midlet.canvas.cellSize, 20);
                                } else if (midlet.canvas.clueCells[col][row]) {
                                    // clueCells is indexed column first, unlike selection, found
                                    // and bonusCells.
                                    g.drawImage(midlet.canvas.glowingWordSprite,
                                            gridLeft + 2 + col * midlet.canvas.cellSize,
                                            gridTop + 2 + row * midlet.canvas.cellSize, 20);
                                }
                            }
                            // Each cell holds a string, and only its first character is drawn.
                            midlet.canvas.textRenderer.drawGlyph(g, midlet.canvas.resources.fontImages[1],
                                    midlet.canvas.gridLetters[row][col].charAt(0), letterX, letterY, 12);
                            // drawGlyph may change the clip, so it is reset to the full 240×300
                            // area before the next cell.
                            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
                            g.setColor(255, 255, 255);
                            letterX += midlet.canvas.cellSize;
                        }
                        letterY += midlet.canvas.cellSize;
                    }

                    // random glowing cell
                    if (blinkPending) {
                        // While armed, a new random cell is picked every frame until one can be
                        // shown: an even pulseTicks and an unselected cell.
                        glowRow = midlet.canvas.randomByte(10);
                        glowCol = midlet.canvas.randomByte(10);
                    }
                    // The glow shows only on even pulseTicks and on a cell not marked in
                    // foundCells; drawing it disarms the search.
                    if (midlet.canvas.pulseTicks % 2 == 0 && midlet.canvas.foundCells[glowRow][glowCol] == 0
                            && blinkPending) {
                        blinkPending = false;
                        g.drawImage(midlet.canvas.glowingWordSprite, gridLeft + 2 + glowCol * midlet.canvas.cellSize,
                                gridTop + 2 + glowRow * midlet.canvas.cellSize, 20);
                        glowCounter++;
                        if (glowCounter > 5) {
                            glowCounter = 0;
                            blinkPending = true;
                        }
                    }

                    // clue ticker
                    midlet.canvas.tickerWordCount = 7;
                    // The ticker scrolls 2 px left every paint. Clues are laid out from tickerX
                    // each frame, starting at tickerIndex.
                    midlet.canvas.tickerDrawX = midlet.canvas.tickerX -= 2;
                    // The ticker loop below works on these copies, so tickerIndex itself is not
                    // moved here.
                    midlet.canvas.tickerDrawIndex = midlet.canvas.tickerIndex;
                    // The bonus round at location 0 shows only the next goal word, the one at
                    // bonusFoundCount, centred, and nothing once all are found.
                    if (midlet.canvas.bonusMode && midlet.menu.sectionId == 0 && !tutorialMode) {
                        if (midlet.canvas.bonusFoundCount < midlet.canvas.clueCount - 1) {
                            // goal word showing
                            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2],
                                    midlet.canvas.clueWords[midlet.canvas.bonusFoundCount], PuzzleCanvas.centerX, 271,
                                    17, 12);
                        }
                    } else if (midlet.canvas.bonusMode && midlet.menu.sectionId == 1 && !tutorialMode) {
                        // The location 1 bonus round shows a single clue chosen through unsolvedCursor,
                        // in the highlight font.
                        if (midlet.canvas.unsolvedIndices != null) {
                            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2],
                                    midlet.canvas.clueWords[midlet.canvas.unsolvedIndices[midlet.canvas.unsolvedCursor]],
                                    PuzzleCanvas.centerX, 271, 17, 12);
                        }
                    } else if (!hideClues) {
                        // The draw index wraps to 0 once it reaches the last array entry, so that
                        // entry is never shown; the clueCount - 1 entry is also skipped below.
                        for (int i = 0; i < midlet.canvas.tickerWordCount; i++) {
                            if (!tutorialMode) {
                                if (midlet.canvas.tickerDrawIndex >= midlet.canvas.clueWords.length - 1) {
                                    midlet.canvas.tickerDrawIndex = 0;
                                }
                            } else if (midlet.canvas.tickerDrawIndex >= midlet.canvas.tutorialWords.length - 1) {
                                midlet.canvas.tickerDrawIndex = 0;
                            }
                            // the goodie row is not displayed
                            if (midlet.canvas.tickerDrawIndex != midlet.canvas.clueCount - 1) {
                                // The entry at clueCount - 1 is skipped without taking space, and
                                // the tutorial shows its clues only up to step 2.
                                if (tutorialMode) {
                                    if (tutStep <= 2) {
                                        midlet.canvas.textRenderer.drawString(g,
                                                midlet.canvas.resources.fontImages[1],
                                                midlet.canvas.tutorialWords[midlet.canvas.tickerDrawIndex],
                                                midlet.canvas.tickerDrawX, 271, 20, 12);
                                    }
                                } else if (!midlet.canvas.foundClues[midlet.canvas.tickerDrawIndex]) {
                                    // The hinted clue uses font 2 while the fire bar runs; the
                                    // bonus puzzle at location 2 shows squadNames in place of
                                    // clueWords.
                                    if (hintActive && midlet.canvas.tickerDrawIndex == hintTarget) {
                                        midlet.canvas.textRenderer.drawString(g,
                                                midlet.canvas.resources.fontImages[2],
                                                midlet.canvas.clueWords[hintTarget], midlet.canvas.tickerDrawX, 271, 20,
                                                12);
                                    } else if (midlet.canvas.puzzleSection == 6
                                            && midlet.menu.sectionId == 2) {
                                        midlet.canvas.textRenderer.drawString(g,
                                                midlet.canvas.resources.fontImages[1],
                                                midlet.canvas.squadNames[midlet.canvas.tickerDrawIndex],
                                                midlet.canvas.tickerDrawX, 271, 20, 12);
                                    } else {
                                        // not found yet
                                        midlet.canvas.textRenderer.drawString(g,
                                                midlet.canvas.resources.fontImages[1],
                                                midlet.canvas.clueWords[midlet.canvas.tickerDrawIndex],
                                                midlet.canvas.tickerDrawX, 271, 20, 12);
                                    }
                                } else if (midlet.canvas.puzzleSection == 6 && midlet.menu.sectionId == 2) {
                                    // found state
                                    midlet.canvas.textRenderer.drawString(g,
                                            midlet.canvas.resources.fontImages[midlet.menu.sectionId + 3],
                                            midlet.canvas.squadNames[midlet.canvas.tickerDrawIndex],
                                            midlet.canvas.tickerDrawX, 271, 20, 12);
                                } else {
                                    // found state
                                    midlet.canvas.textRenderer.drawString(g,
                                            midlet.canvas.resources.fontImages[midlet.menu.sectionId + 3],
                                            midlet.canvas.clueWords[midlet.canvas.tickerDrawIndex],
                                            midlet.canvas.tickerDrawX, 271, 20, 12);
                                }
                                // The small football is drawn tickerPadding px left of each clue;
                                // the tutorial shows it only up to step 2, like its text.
                                if (!tutorialMode) {
                                    g.drawImage(midlet.canvas.footballSmall,
                                            midlet.canvas.tickerDrawX - midlet.canvas.tickerPadding, 269, 20);
                                } else if (tutorialMode && tutStep <= 2) {
                                    g.drawImage(midlet.canvas.footballSmall,
                                            midlet.canvas.tickerDrawX - midlet.canvas.tickerPadding, 269, 20);
                                }
                                // advance to the next clue position
                                if (tutorialMode) {
                                    // The next clue starts after this one's width plus
                                    // tickerGap, measured on the same array that was drawn.
                                    midlet.canvas.tickerDrawX = midlet.canvas.tickerDrawX
                                            + midlet.canvas.textRenderer.measureText(
                                                    midlet.canvas.tutorialWords[midlet.canvas.tickerDrawIndex], 12)
                                            + midlet.canvas.tickerGap;
                                } else if (midlet.canvas.puzzleSection == 6 && midlet.menu.sectionId == 2) {
                                    midlet.canvas.tickerDrawX = midlet.canvas.tickerDrawX
                                            + midlet.canvas.textRenderer.measureText(
                                                    midlet.canvas.squadNames[midlet.canvas.tickerDrawIndex], 12)
                                            + midlet.canvas.tickerGap;
                                } else {
                                    midlet.canvas.tickerDrawX = midlet.canvas.tickerDrawX
                                            + midlet.canvas.textRenderer.measureText(
                                                    midlet.canvas.clueWords[midlet.canvas.tickerDrawIndex], 12)
                                            + midlet.canvas.tickerGap;
                                }
                            }
                            midlet.canvas.tickerDrawIndex++;
                        }
                    }

                    /* To draw the cursor */
                    if (!tutorialMode) {
                        // The cursor frame is drawn once plainly, then again below in a style that
                        // alternates with frameTickBlink.
                        PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 23, 23, midlet.canvas.cursorX,
                                midlet.canvas.cursorY + 3, 0);
                        /* To paint the start of the selection */
                        if (midlet.canvas.anchorVisible) {
                            g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
                            // startCol and startRow are 1-based, hence the -1 before
                            // scaling by cellSize.
                            PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 23, 23,
                                    gridLeft + 1 + (midlet.canvas.startCol - 1) * midlet.canvas.cellSize,
                                    gridTop + (midlet.canvas.startRow - 1) * midlet.canvas.cellSize + 3,
                                    0);
                        }
                        // The counter wraps after 40; even values then draw the 23 px frame in
                        // style 0 and odd values a 25 px frame in style 1.
                        if (frameTickBlink < 40) {
                            frameTickBlink++;
                        } else {
                            frameTickBlink = 0;
                        }
                        if (frameTickBlink % 2 == 0) {
                            PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 23, 23, midlet.canvas.cursorX,
                                    midlet.canvas.cursorY + 3, 0);
                        } else {
                            PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 25, 23, midlet.canvas.cursorX,
                                    midlet.canvas.cursorY + 3, 1);
                        }
                    }
                    // selection line
                    if (!tutorialMode && midlet.canvas.anchorVisible && midlet.canvas.endPointSet) {
                        // Line from the anchor to the centre of the cursor cell, once both ends
                        // are set.
                        g.setColor(225, 204, 51);
                        g.drawLine(midlet.canvas.anchorX - 1, midlet.canvas.anchorY + 3,
                                midlet.canvas.cursorX - 1 + midlet.canvas.cellSize / 2,
                                midlet.canvas.cursorY + 3 + midlet.canvas.cellSize / 2);
                        g.drawLine(midlet.canvas.anchorX - 1, midlet.canvas.anchorY + 3,
                                midlet.canvas.cursorX - 1 + midlet.canvas.cellSize / 2,
                                midlet.canvas.cursorY + 3 + midlet.canvas.cellSize / 2);
                    }
                    if (hintActive && !tutorialMode) {
                        // With step 30 the rows go out from the top once fireTick passes 60, 90,
                        // 120, 150, 180 and 210, and the last row, with the hint, after 230.
                        updateFire((byte) 30);
                        // Segments are 5 px apart from x 0; each one raises a random column's
                        // counter, so the flame heights vary along the bar.
                        for (int i = 0; i < PuzzleCanvas.screenWidth - 4; i++) {
                            fireColumn = midlet.canvas.randomByte(7);
                            paintFireColumn(g, i * 5, fireColumn);
                        }
                    }
                    if (burstActive && !tutorialMode) {
                        paintBurst(g);
                    }
                    if (frameActive && !tutorialMode) {
                        paintFrame(g);
                    }
                }
                // Counts paints while the grid area runs and goes back to 0 at 10.
                countdownBlinkCounter++;
                if (countdownBlinkCounter != 5 && countdownBlinkCounter == 10) {
                    countdownBlinkCounter = 0;
                }
            }
            // Overlays are drawn even while the grid is skipped, so wipes and banners stay visible
            // during loading.
            paintOverlay(g, midlet.canvas.activePopup);
            /* show the popup message screen */
            if (midlet.canvas.activePopup == -1 && popupShown && !midlet.canvas.timerPaused && !tutorialMode) {
                // The list popup shows only with no overlay, a running timer and outside the
                // tutorial, and hides itself once its frame count passes 40.
                popupTimer++;
                if (popupTimer > 40) {
                    popupShown = false;
                    popupTimer = 0;
                }
                paintListPopup(g);
            }
            // While the timer is paused the popup band shows the location's entry from gameTexts
            // row popupIndex.
            if (midlet.canvas.timerPaused && midlet.canvas.activePopup == -1 && !tutorialMode) {
                paintPopupBand(g);
                paintPopupText(g, midlet.menu.sectionId, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Popup band with the text renderer's current lines, starting 5 px into the band.
     */
    private void paintListPopup(Graphics g) {
        paintPopupBand(g);
        midlet.canvas.textRenderer.drawLines(g, PuzzleCanvas.centerX, popupBandY + 5,
                midlet.canvas.resources.fontImages[1], 20, 12);
    }

    // The canvas calls this every 41 ticks while any popup stays open. Each overlay already
    // closes itself (updateBanner, updateCurtain) or on a key, so nothing is forced here.
    public final void closePopup() {
    }

    /**
     * Prepares the curtain for a new opening: phase 0, no band, every column at height 0 and
     * alternating colours.
     */
    public final void resetCurtain() {
        curtainPhase = 0;
        curtainSize = 0;
        for (byte i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                curtainColors[i] = curtainDark;
            } else {
                curtainColors[i] = curtainLight;
            }
            curtainHeights[i] = 0;
        }
    }

    /**
     * Grey band centred vertically, curtainStep × curtainSize high; size 5 on a 300 px screen
     * spans y 100 to 200.
     */
    private void paintCurtainBand(Graphics g) {
        g.setColor(0xCCCCCC);
        g.fillRect(0, (PuzzleCanvas.screenHeight >> 1) - (curtainStep * curtainSize >> 1), PuzzleCanvas.screenWidth,
                curtainStep * curtainSize);
    }

    /**
     * Draws screenWidth / 24 columns, each 24 px wide, above and below the band, then the caption
     * at rewardIndex.
     */
    private void paintCurtain(Graphics g) {
        curtainColumns = PuzzleCanvas.screenWidth / 24;
        for (byte i = 0; i < curtainColumns; i++) {
            curtainFrames++;
            g.setColor(curtainColors[i]);
            curtainTop = (PuzzleCanvas.screenHeight >> 1) - (curtainStep * curtainSize >> 1) - curtainHeights[i];
            curtainBottom = (PuzzleCanvas.screenHeight >> 1) + (curtainStep * curtainSize >> 1);
            curtainGap = PuzzleCanvas.screenHeight - curtainBottom;
            curtainX = i * 24;
            // Phase 1: each column grows away from the band, upward from its top edge and downward
            // from its bottom edge.
            if (curtainPhase == 1) {
                g.fillRect(curtainX, curtainTop, 24, curtainHeights[i]);
                g.fillRect(curtainX, curtainBottom, 24, curtainHeights[i]);
            } else {
                // exit from both sides
                int upperY = 0;
                int lowerY = 0;
                int upperHeight = 0;
                int lowerHeight = 0;
                // Left-half columns are pinned to the top and bottom screen edges and right-half
                // columns stay against the band, so the two halves pull back in opposite
                // directions.
                if (i < curtainHeights.length >> 1) {
                    upperHeight = curtainHeights[i];
                    upperY = 0;
                    lowerY = curtainBottom + (PuzzleCanvas.screenHeight - (curtainBottom + curtainHeights[i]));
                    lowerHeight = curtainHeights[i];
                } else if (i >= curtainHeights.length >> 1) {
                    upperY = curtainTop + ((PuzzleCanvas.screenHeight >> 1) - (curtainStep * curtainSize >> 1)
                            - (curtainTop + curtainHeights[i]));
                    upperHeight = curtainHeights[i];
                    lowerHeight = curtainHeights[i];
                    lowerY = curtainBottom;
                }
                g.fillRect(curtainX, upperY, 24, upperHeight);
                g.fillRect(curtainX, lowerY, 24, lowerHeight);
                // Column 4 is the last of the left half; once it reaches 0 the closing ends and
                // the band starts to shrink.
                if (curtainHeights[4] == 0) {
                    curtainPhase = 4;
                }
            }
        }
        paintPopupText(g, rewardIndex, 0);
    }

    /**
     * Advances the curtain one step per call; painting only reads the state this leaves.
     */
    public final void updateCurtain() {
        switch (curtainPhase) {
        case 0:
            // The band grows one step per call up to size 5, then the columns start dropping.
            if (curtainSize < 5) {
                curtainSize++;
                return;
            }
            curtainPhase = 1;
            return;
        case 1:
            // In phase 1 the heights travel right one column per call while column 0 gains 34 up
            // to 136: from all zeros they read 34, then 68, 34, then 102, 68, 34, and column 8
            // reaches 136 after 12 calls. The key handlers wait for that.
            curtainHeights = shiftCurtain(curtainHeights, 0, curtainHeights.length);
            return;
        case 2:
            try {
                int[] half;
                // Phase 2 shifts the left five columns and mirrors them onto the right five, so
                // both ends close together.
                System.arraycopy(half = shiftCurtain(curtainHeights, 0, curtainHeights.length >> 1), 0,
                        curtainHeights, 0, half.length);
                for (int i = 0; i < half.length; i++) {
                    curtainHeights[curtainHeights.length - 1 - i] = half[i];
                }
                return;
            } catch (Exception e) {
                break;
            }
        case 4:
            // Once the band has shrunk to nothing the overlay is closed by setting activePopup to
            // -1.
            if (curtainSize > 0) {
                curtainSize--;
                return;
            }
            midlet.canvas.activePopup = -1;
            return;
        default:
            break;
        }
    }

    /**
     * Returns a copy of length entries of heights starting at from, moved one place right with
     * entry 0 kept, then grows entry 0 by 34 in phase 1 (while it is at most 102) or cuts it by
     * half the gap in phase 2 (while it is above 0).
     */
    private int[] shiftCurtain(int[] heights, int from, int length) {
        int[] shifted = new int[length];
        System.arraycopy(heights, from, shifted, 0, shifted.length);
        for (int i = length - 1; i > 0; i--) {
            shifted[i] = shifted[i - 1];
        }
        if (curtainPhase == 1) {
            if (shifted[0] <= 102) {
                shifted[0] += 34;
            }
        } else if (curtainPhase == 2 && shifted[0] > 0) {
            // With a gap of 100 a column goes 100, 50, 0 over two calls.
            shifted[0] -= curtainGap >> 1;
        }
        return shifted;
    }

    /**
     * Five white stripes, the caption in font 0 and the icon, every x moved by bannerShift.
     */
    private void paintBanner(Graphics g, String text, Image icon) {
        // Draw the decorative background rectangles and text
        g.setColor(255, 255, 255);
        g.fillRect(bannerX1 + bannerShift, bannerY1, bannerWidth, bannerH1);
        g.fillRect(bannerX2 + bannerShift, bannerY2, bannerWidth, bannerH2);
        g.fillRect(bannerX3 + bannerShift, bannerY3, bannerWidth, bannerH3);
        g.fillRect(bannerX4 + bannerShift, bannerY4, bannerWidth, bannerH4);
        g.fillRect(bannerX5 + bannerShift, bannerY5, bannerWidth, bannerH5);
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[0], text,
                bannerTextX + bannerShift, bannerTextY, 20, 12);
        g.drawImage(icon, bannerIconX + bannerShift, bannerIconY + icon.getHeight(), 36);
    }

    /**
     * Step 0 moves the stripes 140 px towards the screen, step 1 snaps them to x 0 and puts the
     * caption off the left edge, and steps 2 to 5 set the caption and icon to fixed places. The
     * banner then holds until bannerStep passes 40, shifts 20 px right per call after that, and
     * once bannerStep passes 50 resets its shift and step and closes.
     */
    public final void updateBanner() {
        switch (bannerStep) {
        case 0:
            bannerX1 += 140;
            bannerX2 += 140;
            bannerX3 -= 140;
            bannerX4 -= 140;
            bannerX5 -= 140;
            bannerStep++;
            return;
        case 1:
            bannerX1 = 0;
            bannerX2 = 0;
            bannerX3 = 0;
            bannerX4 = 0;
            bannerX5 = 0;
            bannerTextX = -240;
            bannerStep++;
            return;
        case 2:
            // text position
            bannerTextX = 182;
            bannerStep++;
            return;
        case 3:
            bannerTextX = -62;
            bannerIconX = 120;
            bannerStep++;
            return;
        case 4:
            bannerTextX = 12;
            bannerIconX = 2;
            bannerStep++;
            return;
        case 5:
            bannerTextX = 9;
            bannerIconX = 11;
            bannerStep++;
            return;
        default:
            bannerStep++;
            if (bannerStep > 40) {
                bannerShift += 20;
            }
            if (bannerStep > 50) {
                bannerShift = 0;
                bannerStep = 0;
                midlet.canvas.activePopup = -1;
            }
            return;
        }
    }

    /**
     * Draws the overlay numbered by the argument: 0 the bar wipe, 1 to 4 the power-up banners, 6
     * the curtain, 7 the canvas grid effect. Banners load their icon on demand and draw only in
     * state 1 on the game screen (screenType 5).
     */
    public final void paintOverlay(Graphics g, int overlay) {
        switch (overlay) {
        case 0:
            midlet.canvas.paintBarWipe(g);
            break;
        case 1: // flaming word
            if (midlet.canvas.flamingWord == null) {
                midlet.canvas.flamingWord = loadImage(midlet.canvas.flamingWord,
                        "/flaming_word.png");
            }
            if (state == 1 && PuzzleCanvas.screenType == 5) {
                paintBanner(g, "FIRE UP WITH FLAMING WORD", midlet.canvas.flamingWord);
            }
            break;
        case 2: // freezing word
            if (midlet.canvas.freezeWord == null) {
                midlet.canvas.freezeWord = loadImage(midlet.canvas.freezeWord, "/freeze_word.png");
            }
            if (state == 1 && PuzzleCanvas.screenType == 5) {
                paintBanner(g, "FREEZING BONUS TIME", midlet.canvas.freezeWord);
            }
            break;
        case 3: // goal word
            if (midlet.canvas.goalWord == null) {
                midlet.canvas.goalWord = loadImage(midlet.canvas.goalWord, "/goal_word.png");
            }
            if (state == 1 && PuzzleCanvas.screenType == 5) {
                paintBanner(g, "SPOT THE GOAL POWERUP", midlet.canvas.goalWord);
            }
            break;
        case 4: // glowing word
            if (midlet.canvas.glowingWord == null) {
                midlet.canvas.glowingWord = loadImage(midlet.canvas.glowingWord, "/glowing_word.png");
            }
            if (state == 1 && PuzzleCanvas.screenType == 5) {
                paintBanner(g, "USE THE GLOWING POWERUP", midlet.canvas.glowingWord);
            }
            break;
        case 6:
            paintCurtainBand(g);
            // Curtain columns are drawn only in phases 1 and 2; in phases 0 and 4 only the band
            // shows.
            if (curtainPhase != 1 && curtainPhase != 2) {
                break;
            }
            paintCurtain(g);
            break;
        case 7:
            midlet.canvas.paintGridEffect(g);
            break;
        default:
            break;
        }
        // purge
        midlet.canvas.glowingWord = null;
        // After every overlay paint three word icons are dropped, so those banners load their
        // image again on each frame; flamingWord is kept.
        midlet.canvas.goalWord = null;
        midlet.canvas.freezeWord = null;
    }

    /**
     * Chooses a gameTexts column for the popup number and stores it in popupChoice. Popups 1 and 2
     * compare the elapsed time with fifths of timeLeft: with 100 seconds left, 30 elapsed gives 0,
     * and 10 elapsed matches no threshold and gives a random 0 to 4.
     */
    public final int pickReward(int popup) {
        switch (popup) {
        case 0:
            popupChoice = midlet.canvas.puzzleIndex;
            break;
        case 1:
        case 2:
            // reward depends on the time taken
            if (midlet.canvas.timeLeft / 5 <= midlet.canvas.elapsedSeconds) {
                popupChoice = 0;
                break;
            }
            if (midlet.canvas.timeLeft / 5 * 2 <= midlet.canvas.elapsedSeconds) {
                popupChoice = 1;
                break;
            }
            if (midlet.canvas.timeLeft / 5 * 3 <= midlet.canvas.elapsedSeconds) {
                popupChoice = 2;
                break;
            }
            if (midlet.canvas.timeLeft / 5 * 4 <= midlet.canvas.elapsedSeconds) {
                popupChoice = 3;
                break;
            }
            if (midlet.canvas.timeLeft / 5 * 5 <= midlet.canvas.elapsedSeconds) {
                popupChoice = 4;
                break;
            }
            popupChoice = randomBetween(0, 4);
            break;
        case 3:
            popupChoice = 0;
            break;
        case 4:
            popupChoice = 0;
            break;
        case 5:
            popupChoice = 0;
            break;
        case 6:
            popupChoice = 0;
            break;
        case 7:
            popupChoice = 0;
            break;
        case 8:
            popupChoice = 0;
            break;
        case 9:
            // Popup 9 takes a value from canvas.randomByte(3).
            popupChoice = midlet.canvas.randomByte(3);
            break;
        case 10:
            popupChoice = 0;
            break;
        case 12:
        case 13:
            popupChoice = 0;
            break;
        case 14:
        case 15:
            // Popups 14 and 15 use one column per location.
            popupChoice = midlet.menu.sectionId;
            break;
        default:
            break;
        }
        return popupChoice;
    }

    /**
     * Sets the soft key labels for the state through canvas.drawBanner; cases that break out of
     * the switch end with the pair (6, 6).
     */
    public final void paintSoftKeys(Graphics g) {
        switch (state) {
        case 1:
            if (tutorialMode) {
                // Tutorial labels depend on the step: the default pair at step 0, one pair while
                // the exit popup is open, one from step 8, and one for steps 6 and 7.
                if (tutStep == 0) {
                    break;
                }
                if (tutorialPopupActive) {
                    midlet.canvas.drawBanner(g, 1, 3);
                    return;
                }
                if (tutStep >= 8) {
                    midlet.canvas.drawBanner(g, 6, 5);
                    return;
                }
                if (tutStep != 6 && tutStep != 7) {
                    midlet.canvas.drawBanner(g, 3, 5);
                    return;
                }
                midlet.canvas.drawBanner(g, 3, 6);
                return;
            }
            // With an overlay open no labels are drawn; bonus puzzles pick their pair by location,
            // and a paused bonus puzzle or a completed puzzle takes the default pair.
            if (midlet.canvas.activePopup == -1) {
                if (midlet.canvas.puzzleSection == 6) {
                    if (midlet.canvas.timerPaused) {
                        break;
                    }
                    if (midlet.menu.sectionId != 2 && midlet.menu.sectionId != 4) {
                        midlet.canvas.drawBanner(g, 4, 6);
                        return;
                    }
                    midlet.canvas.drawBanner(g, 4, 2);
                    return;
                }
                if (midlet.canvas.puzzleComplete) {
                    break;
                }
                midlet.canvas.drawBanner(g, 4, 2);
                return;
            }
            return;
        case 3:
            if (midlet.canvas.activePopup == -1) {
                midlet.canvas.drawBanner(g, 4, 5);
                return;
            }
            return;
        case 6:
            midlet.canvas.drawBanner(g, 6, 0);
            return;
        case 11:
            break;
        default:
            return;
        }
        midlet.canvas.drawBanner(g, 6, 6);
    }

    /**
     * Acts only with no overlay, or with the curtain open and at rest. In state 1 it confirms a
     * quit, opens or confirms the tutorial exit, or leaves the puzzle for the menu; in state 3 it
     * returns to the menu. Progress is saved on both menu paths and save errors are ignored.
     */
    public final void leftSoftKey() {
        if (midlet.canvas.activePopup == -1 || midlet.canvas.activePopup == 6) {
            // ignore keys while the curtain is moving
            if (midlet.canvas.activePopup == 6 && (curtainPhase == 0 || curtainPhase == 4 || curtainPhase == 2
                    || curtainPhase == 1 && curtainHeights[curtainHeights.length - 2] < 136)) {
                return;
            }
            switch (state) {
            case 1:
                // These actions need a running timer and no list popup, except in the tutorial,
                // where they always apply.
                if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                    if (quitRequested) {
                        // Confirmed quit: the curtain switches to closing with every column at the
                        // gap height, then either the bonus round ends with its time bonus or
                        // loadSection and resetSectionTimer run for the current location and
                        // controller.stop() is called.
                        curtainPhase = 2;
                        for (int i = 0; i < curtainHeights.length; i++) {
                            curtainHeights[i] = curtainGap;
                        }
                        midlet.canvas.reverseWipe = true;
                        quitRequested = false;
                        if (midlet.canvas.bonusMode) {
                            midlet.canvas.bonusMode = false;
                            midlet.canvas.addTimeBonus();
                            finishBonusRound();
                            return;
                        }
                        midlet.canvas.selectPressed = false;
                        midlet.canvas.selectionStarted = false;
                        midlet.canvas.loadSection(false);
                        midlet.canvas.inputPaused = false;
                        midlet.canvas.lastMatch = false;
                        midlet.canvas.selectPressed = false;
                        midlet.canvas.resetSectionTimer(midlet.menu.sectionId);
                        midlet.canvas.controller.stop();
                        return;
                    }
                    // Steps 1 to 7 open the exit popup and remember the step; a second press while
                    // it is open jumps to step 9, which paintTutorial turns into leaving the
                    // tutorial.
                    if (tutorialMode && tutStep > 0 && tutStep < 8 && !tutorialPopupActive) {
                        tutorialPopupActive = true;
                        savedStep = tutStep;
                        midlet.canvas.textRenderer.caption = popupTexts[10][0];
                        midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth - 12, 100, null, 12);
                        return;
                    }
                    if (tutorialMode && tutorialPopupActive) {
                        tutStep = 9;
                        return;
                    }
                    // Outside the tutorial an unfinished puzzle returns to the menu screen with
                    // entry 4 selected, marked as played.
                    if (!tutorialMode && !midlet.canvas.puzzleComplete) {
                        if (midlet.canvas.activePopup != -1) {
                            return;
                        }
                        try {
                            // Failures of menu.loadImages are ignored, so the return to the menu
                            // still happens.
                            midlet.menu.loadImages();
                        } catch (Exception e) {
                        }
                        System.out.println("sssssssssssss4444444444444444444444");
                        PuzzleCanvas.screenType = 4;
                        midlet.menu.screenState = 0;
                        midlet.menu.menuIndex = 4;
                        midlet.menu.selections[midlet.menu.menuIndex] = 0;
                        midlet.menu.currentItems = midlet.menu.menuTexts[midlet.menu.menuIndex];
                        midlet.canvas.controller.stop();
                        midlet.menu.hasPlayed = true;
                        midlet.menu.applyPlayedState();
                        midlet.menu.menuTextWidth = midlet.menu.measureText(0, 12);
                        midlet.menu.textX = (short) (midlet.menu.menuLeft + 2
                                + midlet.menu.menuTextWidth);
                        try {
                            midlet.scoreStore.saveProgress();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    break;
                }
                return;
            case 3:
                System.out.println("sssssssssssssss5555555555555555555555555555555");
                try {
                    midlet.menu.loadImages();
                } catch (Exception e) {
                }
                // From the result screen the same menu return happens without stopping the
                // controller.
                PuzzleCanvas.screenType = 4;
                midlet.menu.screenState = 0;
                midlet.menu.menuIndex = 4;
                midlet.menu.selections[midlet.menu.menuIndex] = 0;
                midlet.menu.currentItems = midlet.menu.menuTexts[midlet.menu.menuIndex];
                midlet.menu.hasPlayed = true;
                midlet.menu.applyPlayedState();
                try {
                    midlet.scoreStore.saveProgress();
                    return;
                } catch (Exception e) {
                    break;
                }
            default:
                break;
            }
        }
    }

    /**
     * Clears the per-puzzle power-up state: shown flags, the hint and its fire bar, glow, goal,
     * outro and podium flags, and closes any overlay. The ...Pending flags are kept.
     */
    public final void resetPuzzleState() {
        flamingWordShown = false;
        hintRequested = false;
        hintActive = false;
        fireColumn = 0;
        fireTick = 0;
        fireRow7 = true;
        fireRow6 = true;
        fireRow5 = true;
        fireRow4 = true;
        fireRow3 = true;
        fireRow2 = true;
        fireRow1 = true;
        for (int i = 0; i < fireLevels.length; i++) {
            fireLevels[i] = 0;
        }
        midlet.canvas.goalFound = false;
        goalWordShown = false;
        glowEnabled = false;
        confettiRevealed = false;
        showOutro = false;
        podiumInfoShown = false;
        bonusRound = false;
        midlet.canvas.activePopup = -1;
        blinkPending = false;
    }

    /**
     * Like resetPuzzleState for the hint and fire state, but it also clears every ...Pending flag
     * and leaves the overlay, outro and podium flags alone.
     */
    public final void resetFlags() {
        flamingWordShown = false;
        flamingWordPending = false;
        hintRequested = false;
        hintActive = false;
        fireColumn = 0;
        fireTick = 0;
        fireRow7 = true;
        fireRow6 = true;
        fireRow5 = true;
        fireRow4 = true;
        fireRow3 = true;
        fireRow2 = true;
        fireRow1 = true;
        for (int i = 0; i < fireLevels.length; i++) {
            fireLevels[i] = 0;
        }
        midlet.canvas.goalFound = false;
        goalWordShown = false;
        glowEnabled = false;
        freezeWordPending = false;
        goalWordPending = false;
        glowingWordPending = false;
        glowEnabled = false;
    }

    // enables the power-ups for the next puzzle of the given location
    public final void setupPowerUps(int location) {
        // Works on the 1-based puzzle number. Listed puzzles get fixed power-ups; the rest fall
        // back on the counters, which are reset when they trigger.
        switch (location) {
        case 0:
            switch (midlet.canvas.puzzleIndex + 1) {
            // Puzzle 13 falls through, so it gets both the flaming word and a hint; 14 and 15 get
            // only the hint.
            case 13:
                flamingWordPending = true;
            case 14:
            case 15:
                hintRequested = true;
                break;
            default:
                break;
            }
            return;
        case 1:
            switch (midlet.canvas.puzzleIndex + 1) {
            case 1:
            case 5:
            case 9:
                hintRequested = true;
                return;
            // Puzzle 11 sets goalFound and queues the goal word banner; 12 and 13 only set
            // goalFound.
            case 11:
                midlet.canvas.goalFound = true;
                goalWordPending = true;
                return;
            case 12:
            case 13:
                midlet.canvas.goalFound = true;
                return;
            case 14:
                if (bonusCounter == 3) {
                    midlet.canvas.goalFound = true;
                    return;
                }
                break;
            default:
                if (hintCounter >= 2) {
                    hintCounter = 0;
                    hintRequested = true;
                    return;
                }
                break;
            }
            break;
        case 2:
            switch (midlet.canvas.puzzleIndex + 1) {
            case 1:
                glowingWordPending = true;
                glowEnabled = true;
                return;
            case 2:
            case 7:
                midlet.canvas.goalFound = true;
                return;
            case 5:
            case 9:
            case 13:
                glowEnabled = true;
                return;
            case 15:
                if (bonusCounter == 2) {
                    midlet.canvas.goalFound = true;
                    return;
                }
                break;
            default:
                // Here the hint and the glow are checked one after the other, so one puzzle
                // can receive both.
                if (hintCounter >= 2) {
                    hintCounter = 0;
                    hintRequested = true;
                }
                if (rowHintCounter >= 2) {
                    rowHintCounter = 0;
                    glowEnabled = true;
                    return;
                }
                break;
            }
            break;
        case 3:
            switch (midlet.canvas.puzzleIndex + 1) {
            case 1:
            case 5:
            case 9:
            case 13:
                hintRequested = true;
                return;
            // Puzzles 2 and 7 at location 3 get no power-up, not even the counter fallback.
            case 2:
            case 7:
                return;
            case 3:
            case 8:
                midlet.canvas.goalFound = true;
                return;
            // Puzzle 15 always enables the glow, and adds goalFound when bonusCounter is 2.
            case 15:
                glowEnabled = true;
                if (bonusCounter == 2) {
                    midlet.canvas.goalFound = true;
                    return;
                }
                break;
            default:
                if (hintCounter >= 2) {
                    hintCounter = 0;
                    hintRequested = true;
                }
                if (rowHintCounter >= 2) {
                    rowHintCounter = 0;
                    glowEnabled = true;
                    return;
                }
                break;
            }
            break;
        case 4:
            switch (midlet.canvas.puzzleIndex + 1) {
            case 1:
            case 5:
            case 9:
            case 13:
                midlet.canvas.goalFound = true;
                return;
            case 2:
            case 6:
            case 10:
                hintRequested = true;
                return;
            case 3:
            case 8:
            case 15:
                glowEnabled = true;
                return;
            default:
                if (hintCounter >= 2) {
                    hintCounter = 0;
                    hintRequested = true;
                }
                // Location 4 uses powerUpCounter for goalFound where locations 2 and 3 use the
                // glow counter.
                if (powerUpCounter >= 2) {
                    powerUpCounter = 0;
                    midlet.canvas.goalFound = true;
                }
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Ends a bonus round: reward text for popup 0, bonus mode off, then on to the next location or
     * the win screen.
     */
    private void finishBonusRound() {
        midlet.gameScreen.popupIndex = 0;
        midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
        midlet.canvas.bonusMode = false;
        advanceLocation();
    }

    /**
     * Acts only with no overlay. In the tutorial it steps tutStep or closes the exit popup; in
     * play it confirms a quit or opens the word list; on the result screen it moves to the goodie
     * screen, the next puzzle, the bonus round or the bonus summary. It also closes the word list
     * and skips the intro.
     */
    public final void rightSoftKey() {
        if (midlet.canvas.activePopup == -1) {
            switch (state) {
            case 1:
                if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                    try {
                        if (tutorialMode) {
                            if (tutStep == 0) {
                                return;
                            }
                            // Closing the exit popup restores the saved step and lays out its
                            // caption.
                            if (tutorialPopupActive) {
                                tutorialPopupActive = false;
                                tutStep = savedStep;
                                midlet.canvas.textRenderer.caption = popupTexts[tutStep][0];
                                midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth - 12, 100, null, 12);
                            } else if (tutStep < 6) {
                                tutStep++;
                            } else if (tutStep == 6) {
                                // Steps 6 and 7 wait for the cursor on a given cell before moving
                                // on: x 79, then x 139, both at y 119 here.
                                if (midlet.canvas.cursorX == 79 && midlet.canvas.cursorY == 119) {
                                    tutStep++;
                                }
                            } else if (tutStep == 7) {
                                if (midlet.canvas.cursorX == 139 && midlet.canvas.cursorY == 119) {
                                    tutStep++;
                                }
                            } else if (tutStep == 8) {
                                tutStep++;
                            }
                            // Every tutorial press lays out the caption for the resulting step,
                            // even when the step did not change.
                            midlet.canvas.textRenderer.caption = popupTexts[tutStep][0];
                            midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth - 12, 100, null, 12);
                            return;
                        }
                        // Confirmed quit: the same curtain close as the other keys, but outside a
                        // bonus round it goes to the main menu (entry 0).
                        if (quitRequested) {
                            curtainPhase = 2;
                            for (int i = 0; i < curtainHeights.length; i++) {
                                curtainHeights[i] = curtainGap;
                            }
                            midlet.canvas.reverseWipe = true;
                            quitRequested = false;
                            if (midlet.canvas.bonusMode) {
                                midlet.canvas.bonusMode = false;
                                midlet.canvas.addTimeBonus();
                                finishBonusRound();
                                break;
                            }
                            // Go back to the main menu
                            PuzzleCanvas.screenType = 4;
                            midlet.menu.screenState = 0;
                            midlet.menu.menuIndex = 0;
                            midlet.menu.currentItems = midlet.menu.menuTexts[midlet.menu.menuIndex];
                            midlet.menu.hasPlayed = false;
                            midlet.menu.applyPlayedState();
                            midlet.canvas.reverseWipe = true;
                            break;
                        }
                        // This reduces to: (bonusMode and location neither 2 nor 4) or
                        // puzzleComplete. So the word list opens in normal play, and in bonus rounds
                        // only at locations 2 and 4.
                        if (midlet.canvas.bonusMode && (!midlet.canvas.bonusMode
                                || midlet.menu.sectionId != 2 && midlet.menu.sectionId != 4)
                                || midlet.canvas.puzzleComplete) {
                            return;
                        }
                        if (midlet.canvas.activePopup == -1) {
                            // Show the word list
                            midlet.canvas.textRenderer.text = midlet.canvas.clueListText;
                            // The list shows clueListText with the found clues highlighted,
                            // scrolled to the top, in a 180×180 layout; state 6 draws it.
                            midlet.canvas.textRenderer.sourceText = midlet.canvas.clueListText;
                            midlet.canvas.textRenderer.topLine = 0;
                            midlet.canvas.textRenderer.highlighted = midlet.canvas.foundClues;
                            midlet.canvas.textRenderer.layoutText(180, 180, null, 12);
                            state = 6;
                            return;
                        }
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                return;
            case 3:
                // A new goodie goes to menu screen 6 first. The selected entry is sectionId × 3 +
                // goodieCounts, using the count recordResult already raised, so the second goodie
                // at location 2 selects 8.
                if (bonusGranted) {
                    PuzzleCanvas.screenType = 4;
                    midlet.menu.screenState = 6;
                    midlet.menu.menuIndex = 6;
                    // reward index
                    midlet.menu.goodieSelected = midlet.menu.sectionId * 3
                            + midlet.menu.goodieCounts[midlet.menu.sectionId];
                    return;
                }
                // Only normal puzzles move on, and the index never goes past 15.
                if (midlet.canvas.puzzleSection != 5 && midlet.canvas.puzzleSection != 6
                        && midlet.canvas.puzzleIndex < 15) {
                    midlet.canvas.puzzleIndex = midlet.canvas.puzzleIndex + 1;
                }
                resetPuzzleState();
                // Finishing a bonus round shows the bonus summary (overlay 7). fireKey's state-3
                // branch then moves on with advanceLocation once gridEffectState is 1.
                if (midlet.canvas.bonusMode) {
                    // The summary effect restarts before overlay 7 shows it, with its text from
                    // popup 9.
                    midlet.canvas.resetGridEffect();
                    midlet.canvas.activePopup = 7;
                    midlet.gameScreen.popupIndex = 9;
                    midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                    return;
                }
                // last puzzle of the location starts the bonus round
                if (midlet.canvas.puzzleIndex >= 15) {
                    // Solving puzzle 15 (index 14 → 15) switches to the bonus round of the same
                    // location, with puzzleSection 6.
                    midlet.canvas.bonusMode = true;
                    // The bonus round starts with the timer paused and the bar wipe overlay, and
                    // releaseImages then loadImages bring in the section 6 images.
                    midlet.canvas.timerPaused = true;
                    midlet.canvas.activePopup = 0;
                    midlet.canvas.selectPressed = false;
                    midlet.canvas.selectionStarted = false;
                    midlet.canvas.puzzleSection = 6;
                    releaseImages();
                    loadImages();
                    loadTheme(midlet.menu.sectionId);
                    midlet.canvas.loadSection(false);
                    midlet.canvas.inputPaused = false;
                    midlet.canvas.lastMatch = false;
                    midlet.canvas.selectPressed = false;
                    midlet.canvas.startBarWipe(midlet.menu.sectionId);
                    midlet.canvas.resetPopupBar();
                    // State 0 waits for loading. fireKey moves to state 1 once popupBarHeight
                    // reaches popupBarMaxHeight and, in a bonus round, also raises the bonus intro.
                    state = 0;
                    midlet.gameScreen.popupIndex = 15;
                    midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                    return;
                }
                // Normal next puzzle: clear the tutorial popup flag, open the bar wipe overlay,
                // choose power-ups and load the puzzle; state 0 waits for the wipe, with popup 14
                // for podium puzzles and 0 otherwise.
                tutorialPopupActive = false;
                midlet.canvas.activePopup = 0;
                midlet.canvas.selectPressed = false;
                midlet.canvas.selectionStarted = false;
                // Power-ups are chosen before loadSection builds the next puzzle.
                setupPowerUps(midlet.menu.sectionId);
                midlet.canvas.loadSection(false);
                midlet.canvas.inputPaused = false;
                midlet.canvas.lastMatch = false;
                midlet.canvas.selectPressed = false;
                midlet.canvas.startBarWipe(midlet.menu.sectionId);
                midlet.canvas.resetPopupBar();
                if (midlet.canvas.puzzleSection == 5) {
                    state = 0;
                    midlet.gameScreen.popupIndex = 14;
                } else {
                    state = 0;
                    midlet.gameScreen.popupIndex = 0;
                }
                midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                return;
            case 6:
                // Closing the word list returns to play.
                state = 1;
                break;
            case 12:
                // skip the intro
                if (showIntro) {
                    // Skipping the intro goes to menu entry 2.
                    PuzzleCanvas.screenType = 4;
                    midlet.menu.menuIndex = 2;
                    midlet.canvas.reverseWipe = true;
                    midlet.menu.screenState = 0;
                    return;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Moves the cursor up one row in play, wrapping from row 1 to row 10; in the word list it
     * scrolls instead. Rows are 1-based and cursorY moves by cellSize per row.
     */
    private void moveUp() {
        switch (state) {
        case 1:
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                if (midlet.canvas.cursorRow > 1) {
                    midlet.canvas.cursorRow--;
                    midlet.canvas.cursorY = midlet.canvas.cursorY - midlet.canvas.cellSize;
                    return;
                }
                // wrap to the last row
                midlet.canvas.cursorRow = 10;
                // Row 1 to row 10 is nine rows down: with a cellSize of 20, cursorY grows by 180.
                midlet.canvas.cursorY = 10 * midlet.canvas.cellSize + midlet.canvas.cursorY
                        - midlet.canvas.cellSize;
                return;
            }
            return;
        case 3:
            return;
        case 6:
            midlet.canvas.textRenderer.scroll(-1);
            break;
        default:
            break;
        }
    }

    /**
     * Moves the cursor down one row, wrapping from row 10 back to row 1 at cursorHomeY; in the
     * word list it scrolls.
     */
    private void moveDown() {
        switch (state) {
        case 1:
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                if (midlet.canvas.cursorRow < 10) {
                    midlet.canvas.cursorRow++;
                    midlet.canvas.cursorY = midlet.canvas.cursorY + midlet.canvas.cellSize;
                    return;
                }
                // wrap to the first row
                midlet.canvas.cursorRow = 1;
                midlet.canvas.cursorY = midlet.canvas.cursorHomeY;
                return;
            }
            return;
        case 3:
            return;
        case 6:
            midlet.canvas.textRenderer.scroll(-2);
            break;
        default:
            break;
        }
    }

    /**
     * Moves the cursor one column left, wrapping from column 1 to column 10.
     */
    private void moveLeft() {
        switch (state) {
        case 1:
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                if (midlet.canvas.cursorCol > 1) {
                    midlet.canvas.cursorCol--;
                    midlet.canvas.cursorX = midlet.canvas.cursorX - midlet.canvas.cellSize;
                    return;
                }
                // wrap to the last column
                midlet.canvas.cursorCol = 10;
                // Column 10 is placed at 10 cellSize units from x 0, not from cursorHomeX.
                midlet.canvas.cursorX = 10 * midlet.canvas.cellSize;
                break;
            }
            return;
        default:
            break;
        }
    }

    /**
     * Moves the cursor one column right, wrapping from column 10 back to cursorHomeX.
     */
    private void moveRight() {
        switch (state) {
        case 1:
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                if (midlet.canvas.cursorCol < 10) {
                    midlet.canvas.cursorCol++;
                    midlet.canvas.cursorX = midlet.canvas.cursorX + midlet.canvas.cellSize;
                    return;
                }
                // wrap to the first column
                midlet.canvas.cursorCol = 1;
                midlet.canvas.cursorX = midlet.canvas.cursorHomeX;
                break;
            }
            return;
        default:
            break;
        }
    }

    /* go on to the next location, or to the win screen after the last one */
    private void advanceLocation() {
        // Clears the puzzle counters and resets goodieThreshold to 2500, then either opens the
        // next location in the menu or, after location 4, starts the win screen. Progress is saved
        // in both cases and the power-up counters are zeroed.
        System.out.println("nnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
        midlet.canvas.puzzleIndex = 0;
        midlet.canvas.levelProgress = 0;
        midlet.canvas.goodieThreshold = 2500;
        midlet.canvas.bonusMode = false;
        // Locations 0 to 3 lead to the menu with the next location selected and unlocked, and
        // controller.play(0) runs when sound is on.
        if (midlet.menu.sectionId < 4) {
            PuzzleCanvas.screenType = 4;
            midlet.menu.loadImages();
            midlet.menu.menuIndex = 2;
            midlet.menu.currentItems = midlet.menu.menuTexts[midlet.menu.menuIndex];
            midlet.menu.screenState = 0;
            midlet.menu.sectionId++;
            // The fact text is picked with menuIndex, which was just set to 2.
            midlet.menu.currentFacts = midlet.menu.factTexts[midlet.menu.menuIndex];
            // submenuMax only grows, so replaying an earlier location does not lock later ones.
            if (midlet.menu.submenuMax[midlet.menu.menuIndex] < midlet.menu.sectionId) {
                midlet.menu.submenuMax[midlet.menu.menuIndex] = midlet.menu.sectionId;
            }
            midlet.menu.selections[2] = midlet.menu.sectionId;
            midlet.menu.hasPlayed = false;
            // For normal play, puzzleSection equals the location index (0–4). 5 and 6 mark podium and
            // bonus puzzles.
            midlet.canvas.puzzleSection = midlet.menu.sectionId;
            midlet.menu.menuTextWidth = midlet.menu.measureText(0, 12);
            midlet.menu.textX = (short) (midlet.menu.menuLeft + 2 + midlet.menu.menuTextWidth);
            midlet.canvas.activePopup = -1;
            if (midlet.canvas.soundEnabled) {
                midlet.canvas.controller.play((byte) 0);
            }
        } else {
            System.out.println("888888888888888888888888888888888888888888");
            midlet.menu.hasPlayed = false;
            // After the last location the confetti is set up and state 14 is set before
            // loadImages, so loadImages takes its win screen branch.
            initConfetti();
            midlet.canvas.activePopup = -1;
            state = 14;
            releaseImages();
            loadImages();
        }
        midlet.menu.applyPlayedState();
        try {
            midlet.scoreStore.saveProgress();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        hintCounter = 0;
        rowHintCounter = 0;
        powerUpCounter = 0;
    }

    /**
     * Handles the fire key. Presses are ignored while the bar wipe runs, while the curtain moves
     * and while a power-up banner (overlays 1 to 4) is up; otherwise the state decides.
     */
    public final void fireKey() {
        if (midlet.canvas.activePopup == 0
                && (midlet.canvas.wipeState == 0 || midlet.canvas.wipeState == 2)) {
            return;
        }
        // ignore keys while the curtain is moving
        if (midlet.canvas.activePopup == 6 && (curtainPhase == 0 || curtainPhase == 4 || curtainPhase == 2
                || curtainPhase == 1 && curtainHeights[curtainHeights.length - 2] < 136)) {
            return;
        }
        if (midlet.canvas.activePopup != 1 && midlet.canvas.activePopup != 2
                && midlet.canvas.activePopup != 3 && midlet.canvas.activePopup != 4) {
            switch (state) {
            case 0:
                // Loading ends once the wipe rests in state 1 and the popup bar is fully grown; a
                // bonus round then starts paused with popup 16.
                if (midlet.canvas.wipeState == 1 && midlet.canvas.popupBarHeight >= midlet.canvas.popupBarMaxHeight) {
                    midlet.canvas.reverseWipe = true;
                    state = 1;
                    if (midlet.canvas.bonusMode) {
                        midlet.canvas.timerPaused = true;
                        midlet.gameScreen.popupIndex = 16;
                        return;
                    }
                }
                break;
            case 1:
                System.out.println("iiiiiiiiiii------- " + midlet.canvas.cursorY + "----- "
                        + midlet.canvas.cursorX);
                if (tutorialMode) {
                    System.out.println("rrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
                    if (!tutorialPopupActive) {
                        // Same tutorial stepping as rightSoftKey, but steps 6 and 7 check y 116
                        // instead of 119.
                        if (tutStep < 6) {
                            tutStep++;
                        } else if (tutStep == 6) {
                            if (midlet.canvas.cursorX == 79 && midlet.canvas.cursorY == 116) {
                                tutStep++;
                            }
                        } else if (tutStep == 7) {
                            if (midlet.canvas.cursorX == 139 && midlet.canvas.cursorY == 116) {
                                tutStep++;
                            }
                        } else if (tutStep == 8) {
                            tutStep++;
                        }
                        midlet.canvas.textRenderer.caption = popupTexts[tutStep][0];
                        midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth - 12, 100, null, 12);
                        return;
                    }
                    break;
                }
                // The first press after a pause restarts the timer; at location 3 it also opens
                // the list popup.
                if (midlet.canvas.timerPaused) {
                    midlet.canvas.timerPaused = false;
                    if (midlet.menu.sectionId == 3) {
                        popupShown = true;
                        return;
                    }
                    break;
                }
                // Each check below uses up the press: podium info, then the shown banners, a
                // pending quit, a solved puzzle and any open overlay. Only when none applies does
                // the press count as a selection.
                if (!podiumInfoShown && midlet.canvas.puzzleSection == 5) {
                    podiumInfoShown = true;
                    return;
                }
                if (goalWordShown) {
                    goalWordShown = false;
                    return;
                }
                if (freezeWordShown) {
                    freezeWordShown = false;
                    return;
                }
                if (flamingWordShown) {
                    flamingWordShown = false;
                    return;
                }
                if (glowingWordShown) {
                    glowingWordShown = false;
                    return;
                }
                // Confirmed quit: curtain close, then the end of the bonus round or loadSection
                // and resetSectionTimer, without stopping the controller.
                if (quitRequested) {
                    curtainPhase = 2;
                    for (int i = 0; i < curtainHeights.length; i++) {
                        curtainHeights[i] = curtainGap;
                    }
                    midlet.canvas.reverseWipe = true;
                    quitRequested = false;
                    if (midlet.canvas.bonusMode) {
                        midlet.canvas.bonusMode = false;
                        midlet.canvas.addTimeBonus();
                        finishBonusRound();
                        return;
                    }
                    midlet.canvas.selectPressed = false;
                    midlet.canvas.selectionStarted = false;
                    midlet.canvas.loadSection(false);
                    midlet.canvas.inputPaused = false;
                    midlet.canvas.lastMatch = false;
                    midlet.canvas.selectPressed = false;
                    midlet.canvas.resetSectionTimer(midlet.menu.sectionId);
                    return;
                }
                if (puzzleSolved) {
                    recordResult();
                    midlet.canvas.reverseWipe = true;
                    state = 3;
                    puzzleSolved = false;
                    return;
                }
                if (midlet.canvas.activePopup != -1) {
                    return;
                }
                // The selection flag is set before an invalid-word notice is cleared, so the
                // clearing press still sets it.
                midlet.canvas.selectPressed = true;
                if (midlet.canvas.invalidWord) {
                    midlet.canvas.invalidWord = false;
                    return;
                }
                break;
            case 3:
                // On the bonus summary, once the grid effect reports 1 the press moves to the next
                // location.
                if (midlet.canvas.activePopup == 7 && midlet.canvas.gridEffectState == 1) {
                    midlet.canvas.gridEffectState = 2;
                    advanceLocation();
                    midlet.canvas.reverseWipe = true;
                    return;
                }
                // Otherwise fire on the result screen does what the right soft key does.
                rightSoftKey();
                break;
            case 11:
                state = 1;
                return;
            case 14:
                // back to the main menu
                PuzzleCanvas.screenType = 4;
                // state 0 is reset for the next game, the game images are freed and the menu loads
                // its own.
                state = 0;
                midlet.menu.screenState = 0;
                midlet.menu.menuIndex = 0;
                midlet.menu.currentItems = midlet.menu.menuTexts[midlet.menu.menuIndex];
                if (midlet.canvas.soundEnabled) {
                    midlet.canvas.controller.play((byte) 0);
                }
                releaseImages();
                midlet.menu.loadImages();
                return;
            default:
                break;
            }
            return;
        }
    }

    /**
     * Lays out gameTexts[popupIndex][index] over the whole screen and draws it centred at y 150
     * with the first icon font.
     */
    public final void paintPopupScreen(Graphics g, int index) {
        System.out.println("showpopupScreen    " + popupIndex + "  index   " + index);
        midlet.canvas.textRenderer.caption = gameTexts[popupIndex][index];
        if (midlet.canvas.textRenderer.caption == null) {
            midlet.canvas.textRenderer.caption = gameTexts[popupIndex][index];
        }
        midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight, null, 19);
        midlet.canvas.textRenderer.drawCaptionSpaced(g, midlet.canvas.resources.iconImages[0], 150, 17, 19);
    }

    /**
     * State 11 uses a fixed caption; every other state reads gameTexts[popupIndex][index].
     */
    private void paintPopupText(Graphics g, int index, int font) {
        if (state == 11) {
            midlet.canvas.textRenderer.caption = "View the \"list\" to spot unmarked words.";
        } else {
            System.out.println(" gameLabel    " + gameTexts + "showpopupScreen  " + popupIndex + "index  " + index);
            midlet.canvas.textRenderer.caption = gameTexts[popupIndex][index];
        }
        midlet.canvas.textRenderer.layoutCaption(PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight, null, 12);
        midlet.canvas.textRenderer.drawCaptionSpaced(g, midlet.canvas.resources.fontImages[font], 150, 17, 12);
    }

    /* handle key press */
    public final void keyPressed(int key) {
        // Routes a key code: '5', '2', '4', '6' and '8', each paired with a negative code, go to
        // fire and the four moves; '1', '3', '7' and '9' move diagonally; '#' may open the clue
        // page; '0' and other keys do nothing. While popupShown is set, or a puzzle is complete
        // outside the tutorial, every key is ignored.
        if (popupShown) {
            return;
        }
        // puzzleComplete blocks keys outside the tutorial only.
        if (midlet.canvas.puzzleComplete && !tutorialMode) {
            return;
        }
        switch (key) {
        case -20:
        case '5':
            fireKey();
            return;
        case -6:
        case '8':
            moveDown();
            return;
        case -5:
        case '6':
            moveRight();
            return;
        case -2:
        case '4':
            moveLeft();
            return;
        case -1:
        case '2':
            moveUp();
            return;
        case '#':
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                // '#' shows the next page of clues in a bonus round at location 3, once: pageMode
                // goes from 0 to 1, and the popup it opens also locks input until it times out.
                if (!popupShown && midlet.canvas.pageMode == 0 && midlet.canvas.bonusMode
                        && midlet.menu.sectionId == 3) {
                    midlet.canvas.pageMode = 1;
                    midlet.canvas.showClueList();
                    popupShown = true;
                }
                break;
            }
            return;
        case '0':
            return;
        case '1':
            // Diagonal moves have the same guards as the straight ones but do not wrap: at an edge
            // the key does nothing.
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                // Up-left needs row and column above 1, and both coordinates move by one cell.
                if (state == 1 && midlet.canvas.cursorRow > 1 && midlet.canvas.cursorCol > 1) {
                    midlet.canvas.cursorRow--;
                    midlet.canvas.cursorCol--;
                    midlet.canvas.cursorY = midlet.canvas.cursorY - midlet.canvas.cellSize;
                    midlet.canvas.cursorX = midlet.canvas.cursorX - midlet.canvas.cellSize;
                    return;
                }
                break;
            }
            return;
        case '3':
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                if (state == 1 && midlet.canvas.cursorRow > 1 && midlet.canvas.cursorCol < 10) {
                    midlet.canvas.cursorRow--;
                    midlet.canvas.cursorCol++;
                    midlet.canvas.cursorY = midlet.canvas.cursorY - midlet.canvas.cellSize;
                    midlet.canvas.cursorX = midlet.canvas.cursorX + midlet.canvas.cellSize;
                    return;
                }
                break;
            }
            return;
        case '7':
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                if (state == 1 && midlet.canvas.cursorRow < 10 && midlet.canvas.cursorCol > 1) {
                    midlet.canvas.cursorRow++;
                    midlet.canvas.cursorCol--;
                    midlet.canvas.cursorY = midlet.canvas.cursorY + midlet.canvas.cellSize;
                    midlet.canvas.cursorX = midlet.canvas.cursorX - midlet.canvas.cellSize;
                    return;
                }
                break;
            }
            return;
        case '9':
            if (tutorialMode && tutorialPopupActive) {
                return;
            }
            if (midlet.canvas.activePopup != -1) {
                return;
            }
            if (!midlet.canvas.timerPaused && !popupShown || tutorialMode) {
                if (state == 1 && midlet.canvas.cursorRow < 10 && midlet.canvas.cursorCol < 10) {
                    midlet.canvas.cursorRow++;
                    midlet.canvas.cursorCol++;
                    midlet.canvas.cursorY = midlet.canvas.cursorY + midlet.canvas.cellSize;
                    midlet.canvas.cursorX = midlet.canvas.cursorX + midlet.canvas.cellSize;
                    return;
                }
                break;
            }
            return;
        default:
            break;
        }
    }

    /**
     * Draws random entries until one is not found yet. It only ends if an unfound entry lies
     * within randomByte's range.
     */
    public final byte pickUnfoundWord() {
        byte word;
        do {
            word = midlet.canvas.randomByte(midlet.canvas.foundClues.length - 1);
        } while (midlet.canvas.foundClues[word]);
        return word;
    }

    // switches the fire rows off one after another
    private void updateFire(byte step) {
        // With step s, row 7 goes out after 2s calls and each lower row s later; row 1 and
        // hintActive follow 20 calls after row 2. fireTick is private and reset only by
        // resetPuzzleState and resetFlags.
        if (fireTick > step * 2) {
            fireRow7 = false;
        }
        if (fireTick > step * 3) {
            fireRow6 = false;
        }
        if (fireTick > step * 4) {
            fireRow5 = false;
        }
        if (fireTick > step * 5) {
            fireRow4 = false;
        }
        if (fireTick > step * 6) {
            fireRow3 = false;
        }
        if (fireTick > step * 7) {
            fireRow2 = false;
        }
        if (fireTick > step * 7 + 20) {
            fireRow1 = false;
            hintActive = false;
        }
        if (fireTick < step * 7 + 24) {
            fireTick++;
        }
    }

    /**
     * Raises the column's counter and lights one more row per level: level 2 lights the bottom row
     * at y 283, each level after that adds a row 4 px higher, and level 8 adds the top row at y
     * 259 and restarts at 0. Rows that updateFire switched off stay dark.
     */
    private void paintFireColumn(Graphics g, int x, int column) {
        fireLevels[column]++;
        if (fireLevels[column] > 1) {
            g.setColor(0xFF0000);
            if (fireRow1) {
                g.fillRect(1 + x, 283, 4, 2);
            }
        }
        if (fireLevels[column] > 2) {
            g.setColor(0xFF0000);
            if (fireRow2) {
                g.fillRect(1 + x, 279, 4, 2);
            }
        }
        if (fireLevels[column] > 3) {
            g.setColor(0xFF6600);
            if (fireRow3) {
                g.fillRect(1 + x, 275, 4, 2);
            }
        }
        if (fireLevels[column] > 4) {
            g.setColor(0xFF9900);
            if (fireRow4) {
                g.fillRect(1 + x, 271, 4, 2);
            }
        }
        if (fireLevels[column] > 5) {
            g.setColor(0xFFCC00);
            if (fireRow5) {
                g.fillRect(1 + x, 267, 4, 2);
            }
        }
        if (fireLevels[column] > 6) {
            g.setColor(0xFFFF00);
            if (fireRow6) {
                g.fillRect(1 + x, 263, 4, 2);
            }
        }
        if (fireLevels[column] > 7) {
            g.setColor(0xFFFF00);
            if (fireRow7) {
                g.fillRect(1 + x, 259, 4, 2);
            }
            fireLevels[column] = 0;
        }
    }

    /**
     * Plays an 11-frame burst centred on the screen using the centre part's size, (89, 138) on a
     * 240×300 screen. Frames 4 to 6 repeat the wide part, and frame 10 draws nothing and switches
     * the burst off.
     */
    private void paintBurst(Graphics g) {
        int x = PuzzleCanvas.screenWidth / 2 - burstRects[burstCenter][2] / 2;
        int y = PuzzleCanvas.screenHeight / 2 - burstRects[burstCenter][3] / 2;
        if (burstFrame == 0) {
            g.setClip(x, y, burstRects[burstMain][2], burstRects[burstMain][3]);
            g.drawImage(burstImage, x - burstRects[burstMain][0], y - burstRects[burstMain][1], 20);
        } else if (burstFrame == 1) {
            g.setClip(x - 13, y + 3, burstRects[burstLeft][2], burstRects[burstLeft][3]);
            g.drawImage(burstImage, x - 13 - burstRects[burstLeft][0], y + 3 - burstRects[burstLeft][1], 20);
            g.setClip(x - 5, y + 19, burstRects[burstThin][2], burstRects[burstThin][3]);
            g.drawImage(burstImage, x - 5 - burstRects[burstThin][0], y + 19 - burstRects[burstThin][1], 20);
        } else if (burstFrame == 2) {
            g.setClip(x - 4, y + 7, burstRects[burstRight][2], burstRects[burstRight][3]);
            g.drawImage(burstImage, x - 4 - burstRects[burstRight][0], y + 7 - burstRects[burstRight][1], 20);
            g.setClip(x - 12, y + 11, burstRects[burstCenter][2], burstRects[burstCenter][3]);
            g.drawImage(burstImage, x - 12 - burstRects[burstCenter][0], y + 11 - burstRects[burstCenter][1], 20);
        } else if (burstFrame == 3) {
            g.setClip(x - 18, y + 13, burstRects[burstSide][2], burstRects[burstSide][3]);
            g.drawImage(burstImage, x - 18 - burstRects[burstSide][0], y + 13 - burstRects[burstSide][1], 20);
        } else if (burstFrame != 4 && burstFrame != 5 && burstFrame != 6) {
            if (burstFrame == 7) {
                g.setClip(x - 23, y - 11, burstRects[burstWide][2], burstRects[burstWide][3]);
                g.drawImage(burstImage, x - 23 - burstRects[burstWide][0], y - 11 - burstRects[burstWide][1], 20);
            } else if (burstFrame == 8) {
                g.setClip(x - 18, y - 27, burstRects[burstSide][2], burstRects[burstSide][3]);
                g.drawImage(burstImage, x - 18 - burstRects[burstSide][0], y - 27 - burstRects[burstSide][1], 20);
            } else if (burstFrame == 9) {
                g.setClip(x - 4, y - 31, burstRects[burstThin][2], burstRects[burstThin][3]);
                g.drawImage(burstImage, x - 4 - burstRects[burstThin][0], y - 31 - burstRects[burstThin][1], 20);
            }
        } else {
            g.setClip(x - 23, y + 9, burstRects[burstWide][2], burstRects[burstWide][3]);
            g.drawImage(burstImage, x - 23 - burstRects[burstWide][0], y + 9 - burstRects[burstWide][1], 20);
        }
        if (burstFrame <= 9) {
            burstFrame++;
            return;
        }
        burstFrame = 0;
        burstActive = false;
    }

    /**
     * Freeze frame: five parts clipped out of frameImage (top, bottom, left, right, header), a
     * black box for the countdown, then either the countdown digits or, for values -1 to -10, a
     * full-screen translucent tint.
     */
    private void paintFrame(Graphics g) {
        g.setClip(0, 0, frameRects[frameTop][2], frameRects[frameTop][3]);
        g.drawImage(frameImage, 0 - frameRects[frameTop][0], 0 - frameRects[frameTop][1], 20);
        g.setClip(0, PuzzleCanvas.screenHeight - frameRects[frameBottom][3], frameRects[frameBottom][2],
                frameRects[frameBottom][3]);
        g.drawImage(frameImage, 0 - frameRects[frameBottom][0],
                PuzzleCanvas.screenHeight - frameRects[frameBottom][3] - frameRects[frameBottom][1], 20);
        g.setClip(0, 45, frameRects[frameLeft][2], frameRects[frameLeft][3]);
        g.drawImage(frameImage, 0 - frameRects[frameLeft][0], 45 - frameRects[frameLeft][1], 20);
        g.setClip(201, 45, frameRects[frameRight][2], frameRects[frameRight][3]);
        g.drawImage(frameImage, 201 - frameRects[frameRight][0], 45 - frameRects[frameRight][1], 20);
        g.setClip(14, 6, frameRects[frameHeader][2], frameRects[frameHeader][3]);
        g.drawImage(frameImage, 14 - frameRects[frameHeader][0], 6 - frameRects[frameHeader][1], 20);
        g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(94, 17, 53, 38);
        // Integer division drops the last digit: 109 shows 10 and 9 shows 0.
        if (countdownValue > 0) {
            drawDigits(g, countdownX, countdownY, "" + countdownValue / 10, 2);
        }
        // For values -1..-10 the whole screen is tinted. Alpha 0x7F lets about half of the
        // game show through.
        if (countdownValue < 0 && countdownValue >= -10) {
            // translucent overlay over the whole screen
            if (overlayPixels == null) {
                overlayPixels = new int[240 * 320];
            }
            // drawRGB with processAlpha true blends the 0x7F alpha; the buffer row length is 240.
            for (int i = 0; i < overlayPixels.length; i++) {
                overlayPixels[i] = 0x7F0096FA;
            }
            g.drawRGB(overlayPixels, 0, 240, 0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight, true);
        }
    }

    /**
     * Draws the tutorial layer for a step: the title, then arrows, outlines and sample ticker text
     * for that step, and the caption popup. Step 9 is also where the tutorial ends, run from
     * paint.
     */
    private void paintTutorial(Graphics g, int step) {
        midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1], "TUTORIAL", PuzzleCanvas.centerX, 25, 17,
                12);
        switch (step) {
        case 0:
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY);
            }
            break;
        case 1:
            // blinking frame around the ticker tape
            tutorialTick++;
            if (tutorialTick >= 40) {
                tutorialTick = 0;
            }
            if (tutorialTick % 4 == 0) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0xFF9900);
            }
            g.drawRect(0, tickerY, PuzzleCanvas.screenWidth, 24);
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            tutorialSprites[0].drawWobble(g, arrowX, arrowY - 20, tutorialArrow);
            break;
        case 2:
            // Step 2 outlines the whole grid area.
            boxX = 19;
            boxY = 58;
            boxWidth = 204;
            boxHeight = 202;
            tutorialSprites[0].drawWobble(g, arrow2X, arrow2Y, tutorialArrow);
            drawThickRect(g, boxX, boxY, boxWidth, boxHeight);
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            break;
        case 3:
            arrowX = 110;
            arrowY = 266;
            boxX = 80;
            boxY = 120;
            boxWidth = 80;
            boxHeight = 20;
            tutorialSprites[0].drawWobble(g, 162, 94, tutorialArrow);
            drawThickRect(g, boxX, boxY, boxWidth, boxHeight);
            // Steps 3 to 8 draw a fixed sample ticker, with one word drawn again in the highlight
            // font over its place at x 75.
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 19, 271, 20, 12);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], "GOAL", 75, 271, 20,
                    12);
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            break;
        case 4:
            arrowX = 110;
            arrowY = 266;
            boxX = 80;
            boxY = 120;
            boxWidth = 80;
            boxHeight = 20;
            tutorialSprites[0].drawWobble(g, 162, 94, tutorialArrow);
            tutorialSprites[1].drawWobble(g, 103, 178, tutorialArrow);
            tutorialSprites[2].drawWobble(g, 165, 156, tutorialArrow);
            drawThickRect(g, boxX, boxY, boxWidth, boxHeight);
            // The extra outlines trace a vertical run and a diagonal of cells at 20 px steps.
            drawThickRect(g, 80, 120, 20, 80);
            drawThickRect(g, 100, 140, 20, 20);
            drawThickRect(g, 120, 160, 20, 20);
            drawThickRect(g, 140, 180, 20, 20);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 19, 271, 20, 12);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], "GOAL", 75, 271, 20,
                    12);
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            break;
        case 5:
            arrowX = 110;
            arrowY = 266;
            tutorialSprites[0].drawWobble(g, 42, 38, tutorialArrow);
            drawThickRect(g, 81, 121, 20, 20);
            drawThickRect(g, 61, 101, 20, 20);
            drawThickRect(g, 41, 81, 20, 20);
            drawThickRect(g, 21, 63, 20, 20);
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 19, 271, 20, 12);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], "GOAL", 75, 271, 20,
                    12);
            break;
        case 6:
            // single letter select
            boxX = 80;
            boxY = 120;
            boxWidth = 20;
            boxHeight = 20;
            drawThickRect(g, boxX, boxY, boxWidth, boxHeight);
            if (step >= 6) {
                frameTickBlink++;
                if (frameTickBlink > 40) {
                    frameTickBlink = 0;
                }
                if (frameTickBlink % 2 == 0) {
                    PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 23, 23, midlet.canvas.cursorX,
                            midlet.canvas.cursorY + 3, 0);
                } else {
                    PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 23, 23, midlet.canvas.cursorX,
                            midlet.canvas.cursorY + 3, 1);
                }
            }
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 19, 271, 20, 12);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], "GOAL", 75, 271, 20,
                    12);
            break;
        case 7:
            boxX = 80;
            boxY = 120;
            boxWidth = 80;
            boxHeight = 20;
            // Step 7 outlines a four-cell word, marks both end cells and draws a line from the
            // first cell's centre to the cursor.
            g.drawRect(boxX, boxY, boxWidth, boxHeight);
            g.drawRect(boxX + 1, boxY + 1, boxWidth, boxHeight);
            drawThickRect(g, boxX, boxY, 20, boxHeight);
            drawThickRect(g, boxX + 60, boxY, 20, boxHeight);
            g.drawLine(boxX + 10, boxY + 10, midlet.canvas.cursorX + 10, midlet.canvas.cursorY + 10);
            if (step >= 6) {
                frameTickBlink++;
                if (frameTickBlink > 40) {
                    frameTickBlink = 0;
                }
                if (frameTickBlink % 2 == 0) {
                    PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 23, 23, midlet.canvas.cursorX,
                            midlet.canvas.cursorY + 3, 0);
                } else {
                    PuzzleCanvas.drawFrame(g, midlet.canvas.greenLine, 23, 23, midlet.canvas.cursorX,
                            midlet.canvas.cursorY + 3, 1);
                }
            }
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    "SYLVAN          CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 19, 271, 20, 12);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], "GOAL", 75, 271, 20,
                    12);
            tutorialSprites[0].drawWobble(g, 162, 94, tutorialArrow);
            break;
        case 8:
            System.out.println("here in GOLA ----");
            boxX = 80;
            boxY = 120;
            boxWidth = 80;
            boxHeight = 20;
            if (!tutorialPopupActive) {
                paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
            }
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[1],
                    "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 19, 271, 20, 12);
            midlet.canvas.textRenderer.drawString(g, midlet.canvas.resources.fontImages[2], "GOAL", 75, 271, 20,
                    12);
            break;
        case 9: // leave the tutorial
            // Without tutorialExit the first real puzzle starts: theme, power-ups and puzzle load,
            // the bar wipe opens and state 0 waits for it. Clearing tutorialMode keeps this branch
            // from running again.
            if (tutorialMode && !tutorialExit) {
                // start the first real puzzle
                midlet.canvas.puzzleIndex = 0;
                tutorialMode = false;
                midlet.canvas.tutorialActive = false;
                loadTheme(midlet.menu.sectionId);
                PuzzleCanvas.screenType = 5;
                midlet.gameScreen.resetPuzzleState();
                setupPowerUps(midlet.menu.sectionId);
                midlet.canvas.loadSection(false);
                midlet.canvas.activePopup = 0;
                midlet.canvas.startBarWipe(midlet.menu.sectionId);
                midlet.canvas.resetPopupBar();
                state = 0;
                midlet.gameScreen.popupIndex = 0;
                midlet.gameScreen.rewardIndex = midlet.gameScreen.pickReward(midlet.gameScreen.popupIndex);
                System.out.println("in this looop.....1");
                midlet.canvas.loadFontsFor(15);
                midlet.canvas.loadFontsFor(10);
                midlet.canvas.loadFontsFor(12);
                midlet.canvas.loadFontsFor(19);
                midlet.canvas.loadFontsFor(14);
                break;
            }
            // With tutorialExit set the menu comes back at entry 1 with item 2 selected, the
            // controller plays again only when sound is on and the menu is not paused, and the
            // cursor returns to its saved position.
            if (tutorialMode && tutorialExit) {
                // return to the menu
                System.out.println("------return tutorial---------------");
                midlet.menu.loadImages();
                tutorialExit = false;
                PuzzleCanvas.screenType = 4;
                midlet.menu.screenState = 0;
                midlet.menu.menuIndex = 1;
                midlet.menu.selections[midlet.menu.menuIndex] = 2;
                midlet.menu.currentItems = midlet.menu.menuTexts[midlet.menu.menuIndex];
                midlet.canvas.controller.stop();
                if (midlet.canvas.soundEnabled && !midlet.menu.paused) {
                    midlet.canvas.controller.play((byte) 0);
                }
                midlet.canvas.cursorX = midlet.canvas.savedCursorX;
                midlet.canvas.cursorY = midlet.canvas.savedCursorY;
                midlet.canvas.cursorCol = midlet.canvas.savedCursorCol;
                midlet.canvas.cursorRow = midlet.canvas.savedCursorRow;
            }
            break;
        default:
            break;
        }
        // An open exit popup is drawn last, over the step's own graphics.
        if (tutorialPopupActive) {
            paintTutorialPopup(g, PuzzleCanvas.centerY + 80);
        }
    }

    /**
     * Black band 60 px high centred on y, with the current caption centred in it.
     */
    private void paintTutorialPopup(Graphics g, int y) {
        g.setColor(0);
        g.fillRect(0, y - 30, PuzzleCanvas.screenWidth, 60);
        midlet.canvas.textRenderer.drawCaptionSpaced(g, midlet.canvas.resources.fontImages[1], y, 17, 12);
    }

    /**
     * Four outlines, each one pixel further down and right, give a white frame about 4 px thick.
     */
    private static void drawThickRect(Graphics g, int x, int y, int width, int height) {
        g.setColor(255, 255, 255);
        g.drawRect(x - 1, y - 1, width, height);
        g.drawRect(x, y, width, height);
        g.drawRect(x + 1, y + 1, width, height);
        g.drawRect(x + 2, y + 2, width, height);
    }
}
