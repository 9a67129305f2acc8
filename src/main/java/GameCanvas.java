import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * As a Nokia FullCanvas the whole display is drawn here and the soft keys arrive as raw key codes,
 * which is why keyPressed tests -6 and -7 itself.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public int lastFrame;
    /**
     * The 208 defaults are replaced in the constructor by the measured canvas size. The effect,
     * banner and splash code below uses the literals 208 and 104 directly, so those layouts keep a
     * 208-pixel square whatever size is measured.
     */
    public static int screenWidth = 208;
    public static int screenHeight = 208;
    public static int centerX = 104;
    public static int centerY = 104;
    public byte copyrightTicks = 0;
    public Image clubLogo;
    public Image logo;
    public Image splashScreen;
    public Image copyrightImage;
    public Image glowingWordSprite;
    public Image pressImage;
    public Image greenLine;
    public Image smallBall;

    // banner wipe
    public short scrollSpeed = 40;
    /**
     * Number of wipe columns already moving in the opening and clearing phases; it bounds the
     * shift loops in updateWipe, so columns to its right stay still until their turn.
     */
    public byte stepIndex;
    /**
     * paintWipe draws nothing while the value is -10. updateBanner sets 2 once the banner has
     * fully retracted, and updateWipe sets -10 again when clearing ends.
     */
    public int wipeState = -10; // 0 opening, 1 filling, 2 clearing, -10 idle
    /**
     * Eight columns 26 pixels wide; 8 × 26 = 208 covers the screen width exactly.
     */
    public int[] wipeX = new int[8];
    public int[] wipeHeight = new int[8];
    public int[] wipeColor = new int[8];
    /**
     * Direction of the palette walk in startWipe, true while stepping back down. It is a field, so
     * its value carries over into the next startWipe call.
     */
    public boolean colorPeaked;
    /**
     * Height of column 0 after each wipe step. The clearing phase ends when this falls to minus
     * the screen height.
     */
    public int wipeLead;
    /**
     * Five palettes of four shades each. endRound picks one with the menu's sectionId, so section
     * ids 0 to 4 each have their own wipe colours.
     */
    public int[][] colorPalettes = {
            {0x6F0000, 0x990000, 0xCC0000, 0xFF0000},
            {0x33, 0x66, 0x99, 0xCC},
            {0x3300, 0x6600, 0x9900, 0xCC00},
            {0x000000, 0x333333, 0x666666, 0x999999},
            {0xC19200, 0xE8AE00, 0xFFC109, 0xFFD75E}};
    /**
     * Set when the wipe has covered the screen or the tile cover is complete. While it is true,
     * run grows the banner and paint draws it, except in the menu and the tutorial.
     */
    public boolean bannerVisible;
    public boolean bannerRetracting;
    /**
     * The banner grows 16 pixels per tick while its top moves up 8, so it stays centred on y =
     * 104.
     */
    public short bannerHeight;
    public short bannerY;
    public int bannerColor;
    /**
     * Growth stops on the first tick the height goes above this value: 0, 16, … 112, that is eight
     * ticks, leaving bannerY at 40.
     */
    public short bannerLimit;

    // scrolling ticker
    public int scrollX = 40;
    public int tickerStart;
    public int tickerEnd;
    public int clueIndex;
    public int tickerIndex = 0;
    /**
     * Pixels of blank space between two ticker words.
     */
    public int scrollGap = 30;
    public int margin = 20;

    /**
     * One spelled word per clue, in clueData order. After findGoal the last entry is the goal
     * clue, and the ticker, the clue list and the page logic all leave that last entry out.
     */
    public String[] clueTexts;
    /**
     * Solved flags parallel to clueTexts. It is kept across a startSection call with keepProgress
     * true, and it is also handed to the text pager so solved entries can be drawn differently.
     */
    public boolean[] clueSolved;
    public boolean soundEnabled;
    public static int screenState;
    public TextPager textPainter;
    public Thread gameThread;
    public MainMidlet midlet;
    public ImageSetLoader fontLoader;
    public MidiPlayer midiPlayer;
    public Image buttonImage;
    public int hudHeight;
    public Image flamingWord;
    public Image freezeWord;
    public Image glowingWord;
    public Image goalWord;

    // shutter cut scene
    public short[] rowOffsets;
    /**
     * True while the word bar slides. It becomes true once the shutter opening has widened to 78
     * pixels.
     */
    public boolean barMoving;
    public short barY;
    public short barWidth;
    /**
     * Bar phase: 0 rising, 1 parked at the centre of the screen, 2 leaving. runPendingEffect stops
     * calling updateShutter while this is 1, so the parked bar stays put until the phase changes.
     */
    public byte barPhase;
    public short barSpeed;
    public byte barStage;
    public short shutterX;
    public short shutterSpan;

    // tile transition
    public byte transitionPhase;
    public byte transitionRow;
    public byte transitionDepth;
    public byte transitionLimit;
    public short transitionX;
    public short transitionStep;
    public short transitionOffset;
    /**
     * coverReady means the squares are full size and whole rows are being filled. coverVisible
     * means the uncovering squares have begun sliding by transitionOffset. coverDone is set by
     * paintTransition when no square row was left to draw.
     */
    public boolean coverReady;
    public boolean coverVisible;
    public boolean coverDone;

    /**
     * Puzzle kind: 0 to 4 follow the menu section id through clampIndex, and 5 is the bonus round
     * chosen in startSection. awardRound and paintHud also give 6 its own handling, and
     * startSection sets a different timer layout for it.
     */
    public int sectionKind;
    /**
     * Active effect: -1 none, 0 colour wipe, 1 to 4 shutter with a power word, 6 curtain in the
     * game screen, 7 tile transition. While it is not -1 the round timer stops and popupTicks
     * counts up.
     */
    public int pendingMode;
    /**
     * True while paint runs. The loop thread reads it to skip a repaint request that would overlap
     * a paint in progress.
     */
    public boolean painting;
    public Font font;

    // loading bar
    public int loadBarX;
    public int loadBarY;
    public int loadBarWidth;
    public int loadBarHeight;
    public int loadFillX;
    public int loadFillY;
    public int loadFillWidth;
    public int loadFillHeight;
    public int loadFillMax;

    // intro animation
    public int[] iconOffsetX;
    public int[] iconWidths;
    public int[] iconHeights;
    /**
     * Ball position for each of the 40 intro steps. The ball moves right, comes back and then
     * stays at x = 145.
     */
    public int[] iconX;
    public int[] iconY;
    public int[] markerX;
    public int[] markerY;
    public int markerWidth;
    public int markerHeight;
    public int logoX;
    public int logoY;
    public int introFrames;
    /**
     * Frame number for each intro step, 1-based; 0 means no ball is drawn on that step.
     */
    public int[] iconSteps;
    /**
     * Current intro step. paintIntro raises it up to 39, and updateState then counts it down to -1
     * to end the intro.
     */
    public int iconIndex;
    public boolean introDone;
    public Image logoBall;
    public Image tmImage;
    public int introState;
    /**
     * False until the first load finishes, so only that first load leads to the sound prompt; any
     * later load goes straight to the intro.
     */
    public boolean firstRunDone;

    // splash screen
    public Image player1Image;
    public Image player2Image;
    public Image player3Image;
    public Image player4Image;
    public Image splashWordIt;
    public int player1X;
    public int player1Y;
    public int player2X;
    public int player2Y;
    public int player3X;
    public int player3Y;
    public int player4X;
    public int player4Y;
    public int splashWordY;

    // round timing
    public int secondsLeft;
    /**
     * Ticks left until the next second passes: 5 per second in game state 1 and 10 in state 6.
     */
    public int roundTimer;
    /**
     * Seconds allowed per puzzle for menu sections 0 to 4. Section 5 and the puzzleSection 5 path
     * also use sectionTime4.
     */
    public int sectionTime0;
    public int sectionTime1;
    public int sectionTime2;
    public int sectionTime3;
    public int sectionTime4;

    /**
     * wasHidden is set when the canvas is hidden and stops the per-tick update. resumeRequested is
     * set when it shows again, so run can repaint and restart music once.
     */
    public boolean wasHidden;
    public boolean resumeRequested;
    /**
     * Makes the low-time cue play once. It is cleared after the cue starts, and nothing here sets
     * it back to true.
     */
    public boolean canPlayCue;
    /**
     * Grows by 800 each splash tick and is reset to 0 when the splash starts and when it ends.
     */
    public int splashCounter;
    /**
     * Tick counter for the hint display. hintOn turns off after 25 ticks, and showHint is cleared
     * with the counter reset after 80.
     */
    public int hintTicks;
    public boolean showHint;
    public boolean hintOn;
    public int tickCounter;
    /**
     * Tick count and blink count for the highlight left after a correct selection. Three blinks of
     * three ticks each end it.
     */
    public int matchTicks;
    public int matchBlinks;
    public boolean matchBlinkDone;
    /**
     * Consecutive ticks with an effect pending. After more than 50 the game screen's popup is
     * closed.
     */
    public int popupTicks;
    public boolean selectionCleared;
    public boolean lastMatch;
    /**
     * 2 when sound was accepted at the prompt and 0 when it was declined.
     */
    public int soundMenuState;
    /**
     * Set on a select press during play; the next game tick passes it to processSelection, which
     * clears it.
     */
    public boolean selectPressed;
    public boolean endPointSet;
    /**
     * Board coordinates of the selection, 1-based, column first. They are 0 when no selection is
     * under way.
     */
    public int startCol;
    public int endCol;
    public int startRow;
    public int endRow;
    public boolean selectionStarted;
    public boolean anchorVisible;
    public int solvedCount;
    /**
     * Pixel centre of the start cell, computed from the cursor position when the first press is
     * made.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Per-cell marks indexed [row][col]: 1 in foundCells for solved words, 2 in cellHints for the
     * revealed hint word.
     */
    public byte[][] foundCells;
    public byte[][] cellHints;
    /**
     * Number of clue groups loaded, the goal clue included. The puzzle is complete when clueCount
     * - 1 words are solved.
     */
    public int clueCount;
    /**
     * Cursor pixel position. It starts at the home position (17, 32), the top-left cell of a grid
     * of 14-pixel cells.
     */
    public int cursorX;
    public int cursorY;
    public int cursorHomeX;
    public int cursorHomeY;
    public int boardCols;
    public int boardRows;
    /**
     * Board cell under the cursor, 1-based.
     */
    public int selectCol;
    public int selectRow;
    public int cellSize;
    /**
     * Puzzle number within the current section file. It selects both the puzzle block and the clue
     * line.
     */
    public int stage;
    /**
     * Highest stage that may be loaded for each kind. startSection skips loading when stage is
     * above it.
     */
    public int limitSection0;
    public int limitSection1;
    public int limitSection2;
    public int limitSection3;
    public int limitSection4;
    public int limitSection5;
    public boolean boardLocked;
    public String[][] cellLabels;
    /**
     * Clue coordinates as groups of four: startCol, startRow, endCol, endRow, all 1-based.
     * findGoal moves the goal group to the end.
     */
    public int[] clueData;
    /**
     * Clue list markup of the form "<B>word|" per entry; startSection leaves the final goal entry
     * out of clueListText.
     */
    public String clueListText;
    public String clueMarkup;
    /**
     * Scratch copy of the clue group being examined. findGoal, startSection and checkAnswer
     * overwrite it one group at a time.
     */
    public int clueStartCol;
    public int clueStartRow;
    public int clueEndCol;
    public int clueEndRow;
    public boolean inputBlocked;
    public boolean helpVisible;
    public boolean inputPaused;
    public String[] sectionNames;
    public boolean bonusUnlocked;
    /**
     * Random value 0 to 3 chosen for each new puzzle.
     */
    public byte randomSlot;
    public String[] tutorialWords;
    public String[] squadNames;
    public int savedCursorX;
    public int savedCursorY;
    public int savedCursorCol;
    public int savedCursorRow;
    /**
     * Room for 20 spelled clue words. clueStringCount restarts at 0 for each puzzle, and a puzzle
     * with more than 20 groups would overrun it.
     */
    public String[] clueStrings;
    /**
     * Reused buffer for the paged clue list in showClueList.
     */
    public StringBuffer buffer;
    public int clueStringCount;
    public byte toggleState;
    /**
     * Paging state for bonus section 3. pageOffset steps through the first fixed pages, and
     * pageIndices holds the clue indices shown on the current page.
     */
    public int pageItemCount;
    public int pageOffset;
    public int[] pageIndices;
    public int letterHideCount;
    /**
     * reorderedClues is what findGoal returns; goalClue holds the four coordinates of the goal
     * group.
     */
    public int[] reorderedClues;
    public int[] goalClue;
    /**
     * When false, markGoalPath rewrites the goal line's letters and checkAnswer refuses a
     * selection along that line.
     */
    public boolean hasGoal;
    public String[] goalLetters;
    /**
     * Seconds counted this puzzle. The power word effects start at 4, the glow hint at 10, the
     * hard-word hint at 16, and awardRound picks its tier from it.
     */
    public int elapsed;
    /**
     * In bonus mode, seconds since the last bonus step. updateRound acts when it reaches 26 or 61,
     * depending on the section.
     */
    public int roundTicks;
    /**
     * Set by awardRound to 3, 2 or 1 according to speed. endRound multiplies it by the seconds
     * left.
     */
    public int bonusTier;
    /**
     * Unused seconds gathered from earlier puzzles. startSection adds to it and uses it to
     * lengthen the puzzleSection 6 timer.
     */
    public int totalTime;
    public boolean milestoneReached;
    /**
     * Ticks since puzzleComplete was set; endRound runs once it passes 15.
     */
    public byte completeDelay;
    public boolean puzzleComplete;
    /**
     * Cells covered by non-goal clue lines, indexed [col][row] by markLine.
     */
    public boolean[][] clueCells;
    public int remainingPuzzles;
    public int maxScore;
    /**
     * Cells of the selection preview and of the blinking match, indexed [row][col].
     */
    public boolean[][] highlightCells;
    public int score;
    /**
     * Score for the current puzzle before it is added to score: goal and hint bonuses, per-clue
     * points and the time bonus.
     */
    public int roundBonus;
    public boolean bonusMode;
    public boolean timerPaused;
    public int bonusFoundCount;
    /**
     * Offset into clueData of the clue currently wanted in bonus section 0; it moves in steps of
     * 4.
     */
    public int clueCursor;
    public int hintCooldown;
    /**
     * Indices of unsolved non-goal clues for bonus section 1; unsolvedCursor points at the one
     * that is currently accepted.
     */
    public int[] unsolvedIndices;
    public int unsolvedCursor;
    public boolean skipNext;
    /**
     * goalFound marks that the last accepted selection was the goal line, so it is not counted in
     * solvedCount. goalCounted stops that happening twice.
     */
    public boolean goalFound;
    public boolean goalCounted;
    /**
     * Set by readToken when it meets '$', which ends the number list early.
     */
    public boolean stopParsing;
    /**
     * Letters of the 10×10 board, row-major: the cell at 1-based (col, row) is index (row-1)*10 +
     * col-1.
     */
    public String[] cellText;
    public Random random;
    /**
     * Soft key icons from a single strip image: icon n starts at buttonOffsetX[n] and has the size
     * given by the other two arrays.
     */
    public int[] buttonOffsetX;
    public int[] buttonWidths;
    public int[] buttonHeights;

    static {
        int[] glyphStarts = {321, 332, 342, 352, 362, 371, 379, 390, 400, 402, 410, 420, 428, 439, 449, 460, 469, 480,
                491, 500, 510, 520, 531, 544, 553, 563, 572, 588, 592, 594, 604, 612, 614, 617, 624, 634, 646, 649, 649};
        int[] glyphWidths = {11, 10, 10, 10, 9, 8, 11, 10, 2, 8, 10, 8, 11, 10, 11, 9, 11, 11, 9, 10, 10, 11, 13, 9, 10,
                9, 16, 3, 2, 10, 7, 2, 2, 6, 9, 11, 2, 14, 14};
    }

    /**
     * Sets every default and then starts the loop thread. Nothing is loaded here: the first tick,
     * in state 5, loads the images and fonts.
     */
    public GameCanvas(MainMidlet midlet) {
        hudHeight = 43;
        rowOffsets = new short[13];
        sectionKind = 0;
        pendingMode = -1;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        loadBarX = 15;
        loadBarY = 124;
        loadBarWidth = 178;
        loadBarHeight = 5;
        loadFillX = loadBarX + 2;
        loadFillY = 127;
        loadFillWidth = 1;
        loadFillHeight = 1;
        loadFillMax = 174;
        iconOffsetX = new int[]{0, 8, 19, 31, 45, 61, 79};
        iconWidths = new int[]{8, 11, 12, 14, 16, 18, 18};
        iconHeights = new int[]{9, 12, 13, 15, 17, 19, 17};
        iconX = new int[]{0, 13, 33, 54, 70, 94, 124, 143, 160, 172, 188, 171, 166, 160, 152, 150, 148, 146, 145, 145,
                145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145, 145};
        iconY = new int[]{42, 53, 66, 85, 100, 91, 81, 71, 65, 63, 75, 80, 87, 85, 82, 85, 89, 98, 104, 99, 94, 91, 89,
                94, 104, 98, 96, 99, 104, 101, 99, 104, 100, 99, 104, 101, 102, 102, 102, 102};
        markerX = new int[]{160, 160, 160, 160};
        markerY = new int[]{110, 106, 99, 91};
        markerWidth = 9;
        markerHeight = 3;
        logoX = 42;
        logoY = 85;
        iconSteps = new int[]{0, 6, 6, 6, 6, 6, 5, 5, 4, 3, 2, 1, 2, 2, 3, 4, 5, 5, 6, 7, 6, 6, 6, 6, 6, 7, 6, 6, 6, 7,
                6, 6, 7, 6, 6, 7, 6, 6, 6, 6};
        iconIndex = 0;
        introState = 0;
        firstRunDone = false;
        player1X = 37;
        player1Y = 30;
        player2X = 3;
        player2Y = 31;
        player3X = 90;
        player3Y = 28;
        player4X = 49;
        player4Y = 1;
        splashWordY = 90;
        roundTimer = 20;
        sectionTime0 = 180;
        sectionTime1 = 180;
        sectionTime2 = 180;
        sectionTime3 = 180;
        sectionTime4 = 180;
        wasHidden = false;
        resumeRequested = false;
        canPlayCue = true;
        splashCounter = 0;
        hintTicks = 0;
        showHint = false;
        hintOn = true;
        matchBlinkDone = false;
        popupTicks = 0;
        selectionCleared = false;
        lastMatch = false;
        soundMenuState = 2;
        selectPressed = false;
        endPointSet = false;
        selectionStarted = false;
        anchorVisible = false;
        solvedCount = 0;
        foundCells = new byte[10][10];
        cellHints = new byte[10][10];
        clueCount = 0;
        cursorX = 17;
        cursorY = 32;
        cursorHomeX = 17;
        cursorHomeY = 32;
        boardCols = 10;
        boardRows = 10;
        selectCol = 1;
        selectRow = 1;
        cellSize = 14;
        stage = 0;
        limitSection0 = 15;
        limitSection1 = 15;
        limitSection2 = 15;
        limitSection3 = 15;
        limitSection4 = 15;
        limitSection5 = 15;
        boardLocked = false;
        cellLabels = new String[10][10];
        clueStartCol = 0;
        clueStartRow = 0;
        clueEndCol = 0;
        clueEndRow = 0;
        inputBlocked = false;
        helpVisible = false;
        inputPaused = false;
        sectionNames = new String[]{"Training Ground", "Player's Lounge", "Changing Room", "Player's Tunnel", "The Pitch"};
        bonusUnlocked = false;
        randomSlot = 0;
        tutorialWords = new String[]{"SYLVAN", "GOAL", "CRISTIANO", "GOAL", "LOUIS", "GOAL", "SYLVAN", "GOAL", "TOMASZ"};
        squadNames = new String[]{"DAVID", "SYLVAN", "RYAN", "RIO", "TOMASZ", "KIERAN", "CRISTIANO", "WAYNE", "LOUIS"};
        savedCursorX = 0;
        savedCursorY = 0;
        savedCursorCol = 0;
        savedCursorRow = 0;
        clueStrings = new String[20];
        buffer = new StringBuffer();
        clueStringCount = 0;
        toggleState = 0;
        pageItemCount = 0;
        pageOffset = 0;
        pageIndices = null;
        letterHideCount = 0;
        hasGoal = false;
        goalLetters = new String[]{"Z", "X", "Z", "X"};
        roundTicks = 1;
        totalTime = 0;
        milestoneReached = false;
        completeDelay = 0;
        puzzleComplete = false;
        clueCells = new boolean[10][10];
        maxScore = 1000;
        highlightCells = new boolean[10][10];
        bonusMode = false;
        timerPaused = false;
        bonusFoundCount = 0;
        clueCursor = 0;
        hintCooldown = 0;
        unsolvedIndices = null;
        unsolvedCursor = 0;
        goalFound = false;
        goalCounted = false;
        stopParsing = false;
        cellText = new String[100];
        random = new Random();
        buttonOffsetX = new int[]{0, 11, 23, 34, 45, 54};
        buttonWidths = new int[]{11, 12, 11, 11, 9, 9};
        buttonHeights = new int[]{10, 10, 10, 10, 8, 9};
        // Replaces the 208 defaults with the real canvas size; the centre is half of each.
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        this.midlet = midlet;
        this.textPainter = new TextPager(midlet);
        // Start on the loading screen so that the first updateState call performs the asset load.
        screenState = 5;
        this.midiPlayer = new MidiPlayer(midlet.canvas);
        pendingMode = -1;
        // Started last, so every field above is assigned before run first reads them.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Returns the banner to a white, zero-height band at y = 104, ready to grow from the middle of
     * the screen.
     */
    public final void resetBanner() {
        bannerColor = 0xFFFFFF;
        bannerY = 104;
        bannerHeight = 0;
        bannerVisible = false;
        bannerLimit = 108;
        bannerRetracting = false;
    }

    /**
     * Advances the active effect by one tick. The wipe is skipped only when the menu shows page 4
     * while not in game. Shutter modes 1 to 4 stop advancing while the bar is parked (barPhase 1).
     * Mode 6 is the game screen's curtain and mode 7 the tile cover. Mode -1 and any other value
     * do nothing.
     */
    private void runPendingEffect(int mode) {
        switch (mode) {
            case 0:
                if (this.midlet.menu.menuIndex == 4 && screenState != 4) {
                    break;
                }
                updateWipe();
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                if (barPhase != 1) {
                    updateShutter();
                    return;
                }
                break;
            case 6:
                this.midlet.gameScreen.updateCurtain();
                return;
            case 7:
                updateTransition();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the tile cover back to its first phase, with column squares starting at x = 9.
     * transitionStep is not reset, so after one run a second cover fills at once without the
     * growing stage.
     */
    public final void resetTransition() {
        transitionPhase = 0;
        transitionRow = 0;
        transitionDepth = 0;
        transitionX = 9;
        coverReady = false;
        coverDone = false;
    }

    /**
     * Draws the tile cover in black across 13 columns spaced 16 pixels apart, with a copy mirrored
     * from the bottom edge. Square k is 4 + 4k pixels wide, placed 13 - 2k into its 16-pixel slot,
     * so every size shares the centre at 15. With depth 2 the squares of sizes 4, 8 and 12 sit at
     * y = 45, 27 and 9: the smallest lead and the larger ones trail towards the edge.
     */
    public final void paintTransition(Graphics g) {
        int y1 = 0;
        g.setColor(0);

        if (transitionPhase == 0 || transitionPhase == 1) {
            int depth = transitionRow + transitionDepth;
            for (int k = 0; k <= depth; k++) {
                int size = 4 + k * 4;
                int offset = 13 - k * 2;
                int bottom = 208 - (offset + size);
                y1 = offset + (depth - k) * 16;
                int y2 = bottom - (depth - k) * 16;
                for (int col = 0; col < 13; col++) {
                    int x = transitionX - k * 2 + col * 16;
                    g.fillRect(x, y1, size, size);
                    g.fillRect(x, y2, size, size);
                }
            }
        } else if (transitionPhase == 2) {
            // Assume the cover is gone; any row still drawn below sets this back to false, and
            // updateTransition ends the effect once it stays true.
            coverDone = true;
            int shift = 0;
            // While uncovering, each row slides by transitionOffset towards the centre. A row is
            // skipped once its top copy has passed its mirrored bottom copy.
            for (int k = transitionRow; k <= transitionLimit; k++) {
                int size = 4 + k * 4;
                int offset = 13 - k * 2;
                if (coverVisible) {
                    offset += transitionOffset;
                }
                int bottom = 208 - (offset + size);
                y1 = offset + shift;
                int y2 = bottom - shift;
                if (offset <= bottom) {
                    coverDone = false;
                    for (int col = 0; col < 13; col++) {
                        int x = transitionX - k * 2 + col * 16;
                        g.fillRect(x, y1, size, size);
                        g.fillRect(x, y2, size, size);
                    }
                }
                shift += 16;
            }
        }
        // Once rows are full, the solid area is drawn as grey two-pixel grid lines every 16
        // pixels. top is one slot below the last square drawn, and the grid is only drawn while
        // that point is still in the upper half.
        if (coverReady) {
            int top = y1 + 16;
            coverReady = false;
            if (208 - top > top) {
                coverReady = true;
                int lines = transitionDepth;
                // Uncovering doubles the line count and paints the band between top and its mirror
                // black, so the middle stays solid while the outer rows clear.
                if (transitionPhase == 2) {
                    lines <<= 1;
                    int gap = Math.abs(top - (208 - top));
                    g.setColor(0);
                    g.fillRect(0, top, 208, gap);
                }
                g.setColor(0x333333);

                for (int k = 0; k < lines; k++) {
                    int lineY = k * 16;
                    int mirrorY = 208 - lineY;
                    if (transitionPhase == 2) {
                        lineY = top + lineY;
                        int limit = 208 - top;
                        if (lineY > limit) {
                            lineY = limit;
                        }
                    } else if (transitionPhase != 2) {
                        g.drawLine(0, mirrorY - 1, 208, mirrorY - 1);
                        g.drawLine(0, mirrorY, 208, mirrorY);
                    }
                    g.drawLine(0, lineY - 1, 208, lineY - 1);
                    g.drawLine(0, lineY, 208, lineY);
                }
                for (int k = 0; k < 13; k++) {
                    int x = k * 16;
                    int span = transitionDepth * 16;
                    int mirror = 208 - span;
                    if (transitionPhase == 2) {
                        int lineBottom = 208 - top;
                        g.drawLine(x - 1, top, x - 1, lineBottom);
                        g.drawLine(x, top, x, lineBottom);
                    } else if (transitionPhase != 2) {
                        g.drawLine(x - 1, 0, x - 1, span);
                        g.drawLine(x, 0, x, span);
                        g.drawLine(x - 1, 208, x - 1, mirror);
                        g.drawLine(x, 208, x, mirror);
                    }
                }
            }
        }
    }

    /**
     * Advances the tile cover by one tick. Phase 0 first grows the squares: transitionStep = 4 + 4
     * × transitionRow reaches 12 at row 2, and on the next tick coverReady starts row filling.
     * Each later tick adds one filled row from both edges. Tracing depth: at 6 the edges are 96
     * and 112, 16 apart, so it goes on to 7, where 112 ≥ 96 switches to phase 1 and shows the
     * banner.
     */
    private void updateTransition() {
        if (transitionPhase == 0) {
            if (transitionStep < 12) {
                transitionRow++;
                transitionStep = (short) (4 + transitionRow * 4);
            } else if (!coverReady && transitionStep >= 12) {
                coverReady = true;
                transitionDepth = 0;
            }
            int coverY = transitionDepth * 16;
            int bottom = 208 - coverY;
            if (!coverReady || coverY >= bottom || Math.abs(coverY - bottom) < 16) {
                if (coverY >= bottom || Math.abs(coverY - bottom) < 16) {
                    transitionPhase = 1;
                    bannerVisible = true;
                }
                return;
            }
            transitionDepth++;
            transitionLimit = transitionRow;
        } else if (transitionPhase == 2) {
            if (transitionRow > 0) {
                transitionRow--;
                transitionDepth--;
            } else if (transitionRow <= 0 && !coverVisible) {
                coverVisible = true;
            }
            if (coverVisible && transitionLimit >= 0) {
                if (!coverReady) {
                    transitionLimit--;
                }
                transitionOffset += 16;
            }
            if (coverDone) {
                transitionPhase = -1;
            }
        }
    }

    /**
     * Prepares the shutter effect: even rows start off the right edge at 208 and odd rows at 0,
     * and the bar starts at y = 228, below the screen. Its travel length is taken from the flaming
     * word image for every effect number.
     */
    private void initShutter(int effect) {
        shutterX = 100;
        shutterSpan = 13;
        for (int i = 0; i < 13; i++) {
            rowOffsets[i] = (short) ((i % 2 == 0) ? 208 : 0);
        }
        barStage = 0;
        barMoving = false;
        barPhase = 0;
        barY = 228;
        barWidth = (short) flamingWord.getWidth();
        flamingWord.getHeight();
        barSpeed = 26;
    }

    // shutter and word bar animation shown when a power ball starts
    private void updateShutter() {
        if (barStage == 0) {
            for (int i = 0; i < 13; i++) {
                rowOffsets[i] += (i % 2 == 0) ? -26 : 26;
            }
            if (rowOffsets[0] <= 0) {
                barStage = 1;
            }
        }
        if (barStage == 1) {
            shutterX -= 6;
            shutterSpan += 13;
            if (shutterSpan >= 78) {
                barMoving = true;
            }
        }
        if (barStage == 2) {
            if (shutterSpan > 0) {
                shutterX += 13;
                shutterSpan -= 26;
            }
            for (int i = 0; i < 13; i++) {
                rowOffsets[i] += (i % 2 == 0) ? -26 : 26;
            }
            if (rowOffsets[0] <= -208) {
                pendingMode = -1;
            }
        }
        // The bar rises 26 pixels a tick and parks at 104 - barWidth/2. With a width of 60 it
        // stops at 74: from 228 it passes 202, 176, 150, 124, 98, 72 and is set back to 74 on the
        // sixth tick.
        if (barMoving) {
            barY -= barSpeed;
            int boxY = 104 - barWidth / 2;
            if (barY <= boxY && barPhase == 0) {
                barPhase = 1;
                barY = (short) boxY;
            }
            if (barPhase == 2 && barY + barWidth < 0) {
                barMoving = false;
            }
        }
    }

    // banner wipe initialisation
    public final void startWipe(int selectPalette) {
        int paletteLength = colorPalettes[selectPalette].length;
        wipeState = 0;
        int selectedColor = 0;
        wipeLead = wipeHeight[0];
        stepIndex = 0;

        for (int i = 0; i < 8; i++) {
            wipeHeight[i] = 0;
            wipeX[i] = i * 26;
            wipeColor[i] = colorPalettes[selectPalette][selectedColor];

            // walk the palette up and down
            if (!colorPeaked) {
                if (selectedColor < paletteLength) {
                    selectedColor++;
                }
                if (selectedColor >= paletteLength) {
                    selectedColor = paletteLength - 1;
                    colorPeaked = true;
                }
            }
            if (colorPeaked) {
                if (selectedColor > 0) {
                    selectedColor--;
                }
                if (selectedColor <= 0) {
                    selectedColor = 0;
                    colorPeaked = false;
                }
            }
        }
        wipeHeight[0] = scrollSpeed;
    }

    /**
     * In the opening and filling phases the columns hang from the top edge. In the clearing phase
     * each column is drawn from the bottom edge with its current height, so the coloured area
     * shrinks down out of view.
     */
    public final void paintWipe(Graphics g) {
        if (wipeState != -10) {
            for (int index = 0; index < 8; index++) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(wipeColor[index]);
                if (wipeState != 2) {
                    g.fillRect(wipeX[index], 0, 26, wipeHeight[index]);
                } else {
                    g.fillRect(wipeX[index], screenHeight - wipeHeight[index], 26, wipeHeight[index]);
                }
            }
        }
    }

    /**
     * Moves the wipe one tick. In each phase every moving column takes the height its left
     * neighbour had, and the loops run right to left so each value shifts one column instead of
     * spreading. Opening: after two ticks the heights are 120, 80, 40, a staircase. Filling keeps
     * column 0 at full height and shows the banner once column 7 reaches 208. Clearing shrinks
     * column 0 by 40 a tick.
     */
    private void updateWipe() {
        if (wipeState == 0) {
            for (int index = stepIndex; index >= 0; index--) {
                if (index + 1 < 8) {
                    wipeHeight[index + 1] = wipeHeight[index];
                }
            }
            if (wipeHeight[0] < screenHeight) {
                wipeHeight[0] += scrollSpeed;
            }
            stepIndex++;
            wipeColor = rotateArray(wipeColor, true);
            wipeLead = wipeHeight[0];

            if (stepIndex >= 8) {
                wipeState = 1;
                stepIndex = 0;
            }
        }

        if (wipeState == 1) {
            for (int index = 7; index >= 0; index--) {
                if (index + 1 < 8) {
                    wipeHeight[index + 1] = wipeHeight[index];
                }
            }
            wipeHeight[0] = screenHeight;
            stepIndex++;
            if (wipeHeight[7] >= 208) {
                bannerVisible = true;
            }
            wipeColor = rotateArray(wipeColor, true);
            wipeLead = wipeHeight[0];
        }

        if (wipeState == 2) {
            for (int index = stepIndex; index >= 0; index--) {
                if (index + 1 < 8) {
                    wipeHeight[index + 1] = wipeHeight[index];
                }
            }
            wipeHeight[0] -= scrollSpeed;
            if (stepIndex < 7) {
                stepIndex++;
            }
            wipeColor = rotateArray(wipeColor, true);
            wipeLead = wipeHeight[0];
        }
        // Only column 0 decides when clearing ends: from 208, falling 40 a tick, it reaches -232
        // on the eleventh tick, which is the first value at or below -208.
        if (wipeLead <= -screenHeight && wipeState == 2) {
            wipeState = -10;
            pendingMode = -1;
        }
    }

    // rotates the wipe colours by one step
    private static int[] rotateArray(int[] a, boolean rotate) {
        int l = a.length;
        if (rotate) {
            int temp = a[l - 1];
            for (int i = l - 1; i > 0; i--) {
                a[i] = a[i - 1];
            }
            a[0] = temp;
        }
        return a;
    }

    /**
     * Opens tracks 0 and 3, the two indices later passed to play when the menu starts and for the
     * low-time cue.
     */
    private void playStartup() {
        this.midiPlayer.openTrack(0);
        this.midiPlayer.openTrack(3);
    }

    /**
     * Only asset set 5 has a case. It loads music, fonts and every image in one pass and moves the
     * loading bar on between groups. An IOException ends the pass at the failing image, so the
     * images after it stay null.
     */
    private void loadAssets(int assetSet) {
        try {
            switch (assetSet) {
                case 5:
                    playStartup();
                    advanceLoadBar();
                    fontLoader = new ImageSetLoader();
                    loadFonts();
                    advanceLoadBar();
                    flamingWord = Image.createImage("/flaming_word.png");
                    freezeWord = Image.createImage("/freeze_word.png");
                    glowingWord = Image.createImage("/glowing_word.png");
                    goalWord = Image.createImage("/goal_word.png");
                    Image.createImage("/arrows.png");
                    smallBall = Image.createImage("/football_small.png");
                    clubLogo = Image.createImage("/manULogo.png");
                    logo = Image.createImage("/logo.png");
                    Image.createImage("/dots.png");
                    Image.createImage("/congratulation.png");
                    advanceLoadBar();
                    Image.createImage("/Timeover.png");
                    Image.createImage("/arrow.png");
                    copyrightImage = Image.createImage("/copyright.png");
                    pressImage = Image.createImage("/press_5.png");
                    Image.createImage("/tickmark.png");
                    Image.createImage("/bullet_galexy.png");
                    Image.createImage("/bullet_jungle.png");
                    advanceLoadBar();
                    Image.createImage("/list_jungle.png");
                    Image.createImage("/list_galexy.png");
                    Image.createImage("/watch2.png");
                    Image.createImage("/watch1.png");
                    buttonImage = Image.createImage("/button.png");
                    greenLine = Image.createImage("/green_line.png");
                    glowingWordSprite = Image.createImage("/glowing_word_spr_01.png");
                    logoBall = Image.createImage("/logo_ball.png");
                    tmImage = Image.createImage("/tm.png");
                    advanceLoadBar();
                    splashScreen = Image.createImage("/splashscreen.png");
                    splashWordIt = Image.createImage("/splash_word_it.png");
                    player1Image = Image.createImage("/player1.png");
                    player2Image = Image.createImage("/player2.png");
                    player3Image = Image.createImage("/player3.png");
                    player4Image = Image.createImage("/player4.png");
                    advanceLoadBar();
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the current screen, then the soft key overlay except during the intro, then the banner
     * on top. painting is true for the whole call so the loop thread does not ask for another
     * paint meanwhile. An exception in the overlay is caught so the banner still draws.
     */
    public final void paint(Graphics g) {
        painting = true;
        switch (screenState) {
            case 0:
                paintIntro(g);
                break;
            case 1:
                paintSoundPrompt(g);
                break;
            case 2:
                paintSplash(g);
                break;
            case 3:
                this.midlet.menu.paint(g);
                break;
            case 4:
                this.midlet.gameScreen.paint(g);
                break;
            case 5:
                paintLoading(g);
                break;
            case 6:
                paintMessage(g);
                break;
            default:
                break;
        }
        if (screenState != 0) {
            try {
                paintOverlay(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bannerVisible && screenState != 3 && !this.midlet.gameScreen.tutorialMode) {
            paintBanner(g);
        }
        painting = false;
    }

    /**
     * White screen with the laid-out caption centred vertically. Any exception thrown while
     * drawing the caption is swallowed, which leaves just the white fill.
     */
    private void paintMessage(Graphics g) {
        try {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            textPainter.drawCaptionSpaced(g, fontLoader.frameImages[0], centerY, Graphics.TOP | Graphics.HCENTER, 10);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the banner band. bandLen is simply the banner height; the popup content is drawn over
     * it only when the band is taller than 18 pixels and is not retracting.
     */
    private void paintBanner(Graphics g) {
        g.setColor(bannerColor);
        g.fillRect(0, bannerY, 208, bannerHeight);
        int bandLen = Math.abs(bannerY - (bannerY + bannerHeight));
        if (!bannerRetracting && bandLen > 18) {
            g.setColor(0);
            this.midlet.gameScreen.paintPopupScreen(g, this.midlet.gameScreen.rewardIndex);
        }
    }

    /**
     * Grows the red fill by 25 while it is narrower than 149, so the widths go 1, 26, 51, 76, 101,
     * 126, 151 and then stop. The loading state finally sets the full 174.
     */
    public final void advanceLoadBar() {
        if (loadFillWidth < loadFillMax - 25) {
            loadFillWidth += 25;
        }
        repaint();
    }

    /**
     * Black screen, grey "Loading...." text at the centre, a grey outline and the red fill inside
     * it.
     */
    private void paintLoading(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x666666);
        g.setFont(font);
        g.drawString("Loading....", centerX, centerY - 5, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x666666);
        g.drawRect(loadBarX, loadBarY, loadBarWidth, loadBarHeight);
        g.setColor(0xFF0000);
        g.fillRect(loadFillX, loadFillY, loadFillWidth, loadFillHeight);
    }

    /**
     * Each call moves the intro on by one step, so the animation speed follows the paint rate
     * rather than the tick count. On a white screen it draws the current ball frame clipped out of
     * the strip, the trademark mark on steps 36 to 39, and the logo. After step 39 has been held
     * for 35 paints, introDone switches to the club logo, which stays for the 40 ticks updateState
     * needs to count iconIndex down from 39 to -1.
     */
    private void paintIntro(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (introState < 0) {
            return;
        }
        if (!introDone) {
            int frame = iconSteps[iconIndex];
            if (frame > 0) {
                // Clip to the frame's box and move the strip left by the frame's offset so only
                // that frame shows. Step 1 uses frame 6: 18 × 19 pixels, taken from x = 79 in the
                // strip.
                g.setClip(iconX[iconIndex], iconY[iconIndex], iconWidths[frame - 1], iconHeights[frame - 1]);
                g.drawImage(logoBall, iconX[iconIndex] - iconOffsetX[frame - 1], iconY[iconIndex], Graphics.TOP | Graphics.LEFT);
            }
            // the trademark sign appears during the last frames
            int tmIndex = iconIndex - 36;
            if (tmIndex >= 0) {
                g.setClip(markerX[tmIndex], markerY[tmIndex], markerWidth, markerHeight);
                g.drawImage(tmImage, markerX[tmIndex], markerY[tmIndex], Graphics.TOP | Graphics.LEFT);
            }
            iconIndex++;
            if (iconIndex >= 39) {
                iconIndex = 39;
                introFrames++;
                if (introFrames >= 35) {
                    introDone = true;
                }
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(logo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.drawImage(clubLogo, centerX, centerY - clubLogo.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Loads the bitmap font and theme image sets in a fixed order. The third argument matches the
     * pixel size in the set's name and is 0 for the theme sets.
     */
    private void loadFonts() {
        fontLoader.loadImageSet("8px", 1, 8);
        fontLoader.loadImageSet("10px", 0, 10);
        fontLoader.loadImageSet("10px", 1, 10);
        fontLoader.loadImageSet("10px", 2, 10);
        fontLoader.loadImageSet("10px", 3, 10);
        fontLoader.loadImageSet("10px", 4, 10);
        fontLoader.loadImageSet("10px", 5, 10);
        fontLoader.loadImageSet("10px", 6, 10);
        fontLoader.loadImageSet("10px", 7, 10);
        fontLoader.loadImageSet("12px", 0, 12);
        fontLoader.loadImageSet("12px", 1, 12);
        fontLoader.loadImageSet("11px", 1, 11);
        fontLoader.loadImageSet("11px", 0, 11);
        fontLoader.loadImageSet("11px", 2, 11);
        fontLoader.loadImageSet("18px", 0, 18);
        fontLoader.loadImageSet("theme", 0, 0);
        fontLoader.loadImageSet("theme", 1, 0);
        fontLoader.loadImageSet("theme", 2, 0);
        fontLoader.loadImageSet("theme", 3, 0);
        fontLoader.loadImageSet("theme", 4, 0);
        fontLoader.loadImageSet("theme", 5, 0);
    }

    /**
     * White screen with the sound question centred; paintOverlay adds the two soft key icons.
     */
    private void paintSoundPrompt(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        textPainter.drawString(g, fontLoader.fontImages[0], "Activate Sound?", centerX, centerY,
                Graphics.TOP | Graphics.HCENTER, 11);
    }

    private void paintSplash(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(splashScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(player4Image, player4X, player4Y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(player3Image, player3X, player3Y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(player2Image, player2X, player2Y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(player1Image, player1X, player1Y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(splashWordIt, 0, splashWordY, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.fillRect(0, 188, 208, 20);
        g.drawImage(copyrightImage, 104, 208, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(pressImage, 104, 208 - copyrightImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Grows the banner while it is not retracting. When retracting, it shrinks 16 pixels a tick
     * and returns early, so the hand-over runs on the tick after the height reaches 0: it hides
     * the banner, starts the wipe's clearing phase from column 0 and resets the banner.
     */
    private void updateBanner() {
        if (bannerHeight <= bannerLimit && !bannerRetracting) {
            bannerY -= 8;
            bannerHeight += 16;
        }
        if (bannerRetracting && bannerHeight > 0) {
            bannerY += 8;
            bannerHeight -= 16;
            return;
        }
        if (bannerHeight <= 0 && bannerRetracting) {
            bannerVisible = false;
            wipeState = 2;
            stepIndex = 0;
            resetBanner();
        }
    }

    /**
     * Called when the canvas is shown again. A canvas that was hidden asks run to repaint and
     * restart music once. In the menu, except on page 4, the overlay is shown and the controller
     * stopped. During play, the two branches send the player to menu page 4 with its first item
     * selected.
     */
    public final void showNotify() {
        if (wasHidden) {
            resumeRequested = true;
        }
        if (screenState == 3 && this.midlet.menu.menuIndex != 4) {
            this.midlet.menu.overlayVisible = true;
            this.midlet.canvas.controller.stop();
        }
        // First case: playing (state 1 or 6) with a popup other than 0, 6 or 7 open. It resets the
        // menu scroll fields and returns without touching pendingMode.
        if (screenState == 4 && !this.midlet.gameScreen.tutorialMode
                && (GameScreen.state == 1 || GameScreen.state == 6)
                && this.midlet.canvas.activePopup != 0
                && this.midlet.canvas.activePopup != 6
                && this.midlet.canvas.activePopup != 7) {
            screenState = 3;
            this.midlet.menu.screenState = 0;
            this.midlet.menu.menuIndex = 4;
            this.midlet.menu.selections[this.midlet.menu.menuIndex] = 0;
            this.midlet.menu.currentItems = this.midlet.menu.menuTexts[this.midlet.menu.menuIndex];
            this.midlet.canvas.controller.stop();
            this.midlet.menu.textX = this.midlet.menu.rightX;
            this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(this.midlet.menu.selections[this.midlet.menu.menuIndex], 11);
            this.midlet.menu.scrollSpeed++;
            this.midlet.menu.scrollingUp = true;
            this.midlet.menu.animating = true;
            this.midlet.menu.redrawPending = true;
            System.out.println("Came inside here also ------------------->");
            this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(0, 11);
            this.midlet.menu.textX = (short) (this.midlet.menu.menuLeft + 2 + this.midlet.menu.menuTextWidth);
            return;
        }
        // Second case: state 1 or 0, popup 0 or 6 and the puzzle not yet solved. The pending
        // effect is handed to the menu as pendingPopup and cleared here, so it does not keep
        // running behind the menu.
        if (screenState == 4 && !this.midlet.gameScreen.tutorialMode
                && (GameScreen.state == 1 || GameScreen.state == 0)
                && (this.midlet.canvas.activePopup == 0 || this.midlet.canvas.activePopup == 6)
                && !this.midlet.gameScreen.puzzleSolved) {
            screenState = 3;
            this.midlet.menu.screenState = 0;
            this.midlet.menu.menuIndex = 4;
            this.midlet.menu.selections[this.midlet.menu.menuIndex] = 0;
            this.midlet.menu.currentItems = this.midlet.menu.menuTexts[this.midlet.menu.menuIndex];
            this.midlet.canvas.controller.stop();
            this.midlet.menu.textX = this.midlet.menu.rightX;
            this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(this.midlet.menu.selections[this.midlet.menu.menuIndex], 11);
            this.midlet.menu.scrollSpeed++;
            this.midlet.menu.scrollingUp = true;
            this.midlet.menu.animating = true;
            this.midlet.menu.redrawPending = true;
            this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(0, 11);
            this.midlet.menu.textX = (short) (this.midlet.menu.menuLeft + 2 + this.midlet.menu.menuTextWidth);
            this.midlet.menu.pendingPopup = pendingMode;
            pendingMode = -1;
        }
    }

    /**
     * Marks the canvas hidden, which stops the loop from running ticks, and stops the music.
     */
    public final void hideNotify() {
        wasHidden = true;
        midiPlayer.stop();
    }

    /**
     * Main loop. A resume repaints and restarts the right music; after that, each tick runs
     * updateState and the banner step, sleeps 60 ms and then paints synchronously with
     * serviceRepaints. A tick therefore lasts 60 ms plus the paint time. Exceptions are caught
     * inside the loop, so one failing tick does not end the thread.
     */
    public final void run() {
        while (true) {
            try {
                if (resumeRequested) {
                    repaint();
                    // On resume, music comes back only with sound on and not during the intro:
                    // menu music outside page 4 when no bonus was granted and no overlay is up, or
                    // the low-time cue if play is under 10 seconds and the cue has not been played
                    // yet.
                    if (!soundEnabled || screenState != 0) {
                        if (soundEnabled && screenState == 3 && this.midlet.menu.menuIndex != 4
                                && !this.midlet.gameScreen.bonusGranted && !this.midlet.menu.overlayVisible) {
                            this.midiPlayer.play((byte) 0);
                        } else if (soundEnabled && screenState == 4 && secondsLeft <= 10
                                && !this.midlet.gameScreen.quitRequested && !puzzleComplete && GameScreen.state == 1
                                && pendingMode == -1 && soundEnabled && canPlayCue) {
                            this.midiPlayer.play((byte) 3);
                            canPlayCue = false;
                        }
                    }
                    resumeRequested = false;
                    wasHidden = false;
                }

                if (!wasHidden) {
                    updateState();
                    if (bannerVisible && screenState != 3 && !this.midlet.gameScreen.tutorialMode) {
                        updateBanner();
                    }
                    Thread.sleep(60L);
                    if (!painting) {
                        repaint();
                        serviceRepaints();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances the current screen by one tick, then checks the popup watchdog. The game branch is
     * the largest: selection preview, match blink, ticker, round timer, power word and hint
     * triggers, bonus steps and the round end.
     */
    private void updateState() {
        switch (screenState) {
            case 0: // intro
                if (introDone) {
                    iconIndex--;
                }
                if (iconIndex <= -1) {
                    screenState = 6;
                    textPainter.caption = "This game and its content are copyright material of Redbrook Athletic - \u00a9 2008 Redbrook Athletic Holdings";
                    textPainter.layoutCaption(screenWidth - 20, screenHeight, null, 10);
                    midiPlayer.stop();
                }
                break;
            case 2: // splash
                splashCounter += 800;
                break;
            // The menu slides its highlight and scrolls its balls only on its first page, and only
            // after it has been drawn.
            case 3: // menu
                if (this.midlet.menu.screenState == 0) {
                    this.midlet.menu.slideHighlight();
                    if (this.midlet.menu.drawn) {
                        this.midlet.menu.scrollBalls();
                    }
                }
                runPendingEffect(pendingMode);
                break;
            case 4: // game
                switch (GameScreen.state) {
                    case 0:
                    case 2:
                    case 3:
                        runPendingEffect(pendingMode);
                        break;
                    case 1:
                        if (pendingMode == 1 || pendingMode == 2 || pendingMode == 3 || pendingMode == 4) {
                            this.midlet.gameScreen.updateBanner();
                        }
                        // Each tick the preview is rebuilt from scratch: clear every highlight,
                        // then mark the line from the start cell to the cell under the cursor.
                        // markCells takes rows first and 0-based values, hence the swapped order
                        // and the minus ones.
                        if (selectionStarted) {
                            for (int row = 0; row < boardRows; row++) {
                                for (int col = 0; col < boardCols; col++) {
                                    highlightCells[row][col] = false;
                                }
                            }
                            markCells(startRow - 1, startCol - 1, selectRow - 1, selectCol - 1, (byte) 3);
                        }
                        // After a correct match, matchTicks rises each tick and one blink passes
                        // every three ticks. After three blinks, about nine ticks, the highlight
                        // is cleared on every tick until a new selection starts.
                        if (lastMatch) {
                            matchTicks++;
                        }
                        if (matchBlinks < 3) {
                            if (matchTicks > 2) {
                                matchTicks = 0;
                                matchBlinks++;
                            }
                        } else {
                            matchBlinkDone = true;
                        }
                        if (matchBlinkDone) {
                            for (int row = 0; row < boardRows; row++) {
                                for (int col = 0; col < boardCols; col++) {
                                    highlightCells[row][col] = false;
                                }
                            }
                        }
                        if (selectPressed && !inputPaused && !inputBlocked) {
                            processSelection();
                        }
                        // ticker text scrolling
                        if (this.midlet.gameScreen.tutorialMode) {
                            if (tutorialWords != null) {
                                if (scrollX < -textPainter.measureText(tutorialWords[tickerIndex], 10) - scrollGap) {
                                    scrollX = scrollX + textPainter.measureText(tutorialWords[tickerIndex], 10) + scrollGap;
                                    tickerIndex++;
                                }
                                // Tutorial words and clue words wrap at length - 1, so the last
                                // entry, which for clues is the goal after findGoal, never scrolls
                                // by. The squad list wraps at its full length.
                                if (tickerIndex >= tutorialWords.length - 1) {
                                    tickerIndex = 0;
                                }
                            }
                        } else if (this.midlet.canvas.puzzleSection == 6 && this.midlet.menu.sectionId == 2) {
                            if (squadNames != null) {
                                if (scrollX < -textPainter.measureText(squadNames[tickerIndex], 10) - scrollGap) {
                                    scrollX = scrollX + textPainter.measureText(squadNames[tickerIndex], 10) + scrollGap;
                                    tickerIndex++;
                                }
                                if (tickerIndex >= squadNames.length) {
                                    tickerIndex = 0;
                                }
                            }
                        } else if (clueTexts != null) {
                            if (scrollX < -textPainter.measureText(clueTexts[tickerIndex], 10) - scrollGap) {
                                scrollX = scrollX + textPainter.measureText(clueTexts[tickerIndex], 10) + scrollGap;
                                tickerIndex++;
                            }
                            if (tickerIndex >= clueTexts.length - 1) {
                                tickerIndex = 0;
                            }
                        }
                        // round timer
                        if (!this.midlet.gameScreen.frameActive && !this.midlet.gameScreen.puzzleSolved && pendingMode == -1
                                && !this.midlet.gameScreen.tutorialMode && !timerPaused && !puzzleComplete) {
                            roundTimer--;
                            if (secondsLeft > 9) {
                                if (roundTimer <= 0) {
                                    roundTimer = 5;
                                    secondsLeft--;
                                    elapsed++;
                                    if (bonusMode && !this.midlet.gameScreen.popupShown) {
                                        roundTicks++;
                                    }
                                }
                            } else if (roundTimer <= 0) {
                                roundTimer = 5;
                                secondsLeft--;
                                elapsed++;
                                if (bonusMode && !this.midlet.gameScreen.popupShown) {
                                    roundTicks++;
                                }
                            }
                            // Time is up: start the curtain with popup 2. quitRequested keeps this
                            // from firing again on later ticks.
                            if (!this.midlet.gameScreen.tutorialMode && secondsLeft <= 0 && !this.midlet.gameScreen.quitRequested) {
                                pendingMode = 6;
                                this.midlet.gameScreen.resetCurtain();
                                this.midlet.gameScreen.popupIndex = 2;
                                this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                                this.midlet.gameScreen.quitRequested = true;
                                midiPlayer.stop();
                            }
                        } else if (!this.midlet.gameScreen.puzzleSolved) {
                            if (this.midlet.gameScreen.countdownValue >= -10) {
                                this.midlet.gameScreen.countdownValue--;
                            } else {
                                this.midlet.gameScreen.frameActive = false;
                            }
                        }
                        // The low-time cue plays once, when 10 or fewer seconds are left and
                        // nothing else is pending.
                        if (secondsLeft <= 10 && !this.midlet.gameScreen.quitRequested && !puzzleComplete && pendingMode == -1
                                && soundEnabled && canPlayCue) {
                            this.midiPlayer.play((byte) 3);
                            canPlayCue = false;
                        }
                        // freeze ball
                        if (elapsed == 4 && this.midlet.gameScreen.freezeWordPending) {
                            initShutter(2);
                            pendingMode = 2;
                            this.midlet.gameScreen.popupIndex = 4;
                            this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                            this.midlet.gameScreen.freezeWordPending = false;
                            runPendingEffect(pendingMode);
                            this.midlet.gameScreen.freezeWordShown = true;
                        }
                        // glowing ball
                        if (elapsed == 4 && this.midlet.gameScreen.goalWordPending) {
                            this.midlet.gameScreen.goalWordShown = true;
                            initShutter(3);
                            pendingMode = 3;
                            this.midlet.gameScreen.popupIndex = 10;
                            this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                            this.midlet.gameScreen.goalWordPending = false;
                            runPendingEffect(pendingMode);
                        }
                        // fire ball
                        if (elapsed == 4 && this.midlet.gameScreen.flamingWordPending) {
                            initShutter(1);
                            pendingMode = 1;
                            this.midlet.gameScreen.popupIndex = 3;
                            this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                            this.midlet.gameScreen.flamingWordPending = false;
                            runPendingEffect(pendingMode);
                            this.midlet.gameScreen.flamingWordShown = true;
                        }
                        // hard word: a random word is picked from the puzzle
                        if (elapsed == 16 && this.midlet.gameScreen.hintRequested) {
                            this.midlet.gameScreen.hintRequested = false;
                            this.midlet.gameScreen.hintActive = true;
                            this.midlet.gameScreen.hintTarget = this.midlet.gameScreen.pickUnfoundWord();
                        }
                        // goal ball
                        if (elapsed == 4 && this.midlet.gameScreen.glowingWordPending) {
                            this.midlet.gameScreen.glowingWordShown = true;
                            initShutter(4);
                            pendingMode = 4;
                            this.midlet.gameScreen.popupIndex = 12;
                            this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                            this.midlet.gameScreen.glowingWordPending = false;
                            runPendingEffect(pendingMode);
                        }
                        if (this.midlet.gameScreen.glowEnabled && elapsed == 10) {
                            showHint = true;
                        }
                        if (bonusMode) {
                            updateRound();
                        }
                        // After a finished puzzle, endRound runs on the sixteenth tick, leaving
                        // time for the last match to blink.
                        if (puzzleComplete && !this.midlet.gameScreen.tutorialMode) {
                            completeDelay++;
                            if (completeDelay > 15) {
                                endRound();
                            }
                        }
                        // hintOn goes off after 25 ticks; after 80 the hint is hidden and the
                        // counter starts again.
                        hintTicks++;
                        if (hintTicks > 25) {
                            hintOn = false;
                            if (hintTicks > 80) {
                                showHint = false;
                                hintTicks = 0;
                            }
                        }
                        // Counter that cycles from 0 to 20, 21 ticks per lap.
                        tickCounter++;
                        if (tickCounter > 20) {
                            tickCounter = 0;
                        }
                        runPendingEffect(pendingMode);
                        break;
                    // State 6 runs a slower timer of 10 ticks per second, about 0.6 s per second
                    // shown. Its timeout also switches back to state 1 so the curtain runs there.
                    case 6:
                        if (!this.midlet.gameScreen.frameActive && !this.midlet.gameScreen.puzzleSolved && pendingMode == -1 && !puzzleComplete) {
                            roundTimer--;
                            if (roundTimer <= 0) {
                                roundTimer = 10;
                                secondsLeft--;
                                elapsed++;
                            }
                            if (secondsLeft <= 0 && !this.midlet.gameScreen.quitRequested) {
                                GameScreen.state = 1;
                                pendingMode = 6;
                                this.midlet.gameScreen.resetCurtain();
                                this.midlet.gameScreen.popupIndex = 2;
                                this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                                this.midlet.gameScreen.quitRequested = true;
                                midiPlayer.stop();
                            }
                        } else if (!this.midlet.gameScreen.puzzleSolved) {
                            if (this.midlet.gameScreen.countdownValue >= -10) {
                                this.midlet.gameScreen.countdownValue--;
                            } else {
                                this.midlet.gameScreen.frameActive = false;
                            }
                        }
                        if (puzzleComplete && !this.midlet.gameScreen.tutorialMode) {
                            completeDelay++;
                            if (completeDelay > 15) {
                                endRound();
                            }
                        }
                        if (secondsLeft <= 10 && !this.midlet.gameScreen.quitRequested && !puzzleComplete && pendingMode == -1
                                && this.midlet.canvas.soundEnabled && canPlayCue) {
                            this.midiPlayer.play((byte) 3);
                            canPlayCue = false;
                        }
                        runPendingEffect(pendingMode);
                        break;
                    case 14:
                        this.midlet.gameScreen.updateConfetti();
                        break;
                    default:
                        break;
                }
                break;
            // The whole load happens inside one tick, so the loop pauses until it is done. The
            // first load goes to the sound prompt and any later one to the intro.
            case 5: // loading
                advanceLoadBar();
                this.midlet.createObjects();
                loadAssets(5);
                loadFillWidth = loadFillMax;
                repaint();
                if (!firstRunDone) {
                    screenState = 1;
                    firstRunDone = true;
                    break;
                }
                screenState = 0;
                break;
            case 6: // copyright message
                copyrightTicks++;
                if (copyrightTicks > 30) {
                    loadAssets(2);
                    splashCounter = 0;
                    screenState = 2;
                }
                break;
            default:
                break;
        }
        // Popup watchdog: counts consecutive ticks with an effect pending and closes the game
        // screen's popup after 51, then starts counting again.
        if (pendingMode != -1) {
            popupTicks++;
        } else {
            popupTicks = 0;
        }
        if (popupTicks > 50) {
            this.midlet.gameScreen.closePopup();
            popupTicks = 0;
        }
    }

    /**
     * Passes section ids 0 to 4 through unchanged and maps any other value to 5.
     */
    private static int clampIndex(int idx) {
        if (idx == 0) {
            return 0;
        }
        if (idx == 1) {
            return 1;
        }
        if (idx == 2) {
            return 2;
        }
        if (idx == 3) {
            return 3;
        }
        if (idx == 4) {
            return 4;
        }
        return 5;
    }

    // sets the time for the given section
    public final void setRoundTime(int section) {
        if (section == 0) {
            elapsed = 0;
            roundTimer = 0;
            secondsLeft = sectionTime0;
            return;
        }
        if (section == 1) {
            elapsed = 0;
            roundTimer = 0;
            secondsLeft = sectionTime1;
            return;
        }
        if (section == 2) {
            elapsed = 0;
            roundTimer = 0;
            secondsLeft = sectionTime2;
            return;
        }
        if (section == 3) {
            elapsed = 0;
            roundTimer = 0;
            secondsLeft = sectionTime3;
            return;
        }
        if (section == 4) {
            elapsed = 0;
            roundTimer = 0;
            secondsLeft = sectionTime4;
            return;
        }
        if (section == 5) {
            elapsed = 0;
            roundTimer = 0;
            secondsLeft = sectionTime4;
        }
    }

    /**
     * Prepares the next puzzle. With keepProgress false everything is reset: found marks,
     * selection, cursor, bonus counters and the clock. With keepProgress true the letters and clue
     * lists are rebuilt, but found cells, hints, clueSolved and the timer are kept. The board
     * letters must be loaded before findGoal and the clue spelling, because both read cellText.
     */
    public final void startSection(boolean keepProgress) {
        this.midlet.gameScreen.countdownValue = 150;
        this.midlet.gameScreen.tutStep = 0;
        tickerIndex = 0;
        clueIndex = 0;
        clueCount = 0;
        scrollX = screenWidth;
        selectionCleared = false;
        lastMatch = false;
        selectPressed = false;
        endPointSet = false;
        this.midlet.gameScreen.puzzleSolved = false;
        this.midlet.gameScreen.quitRequested = false;
        roundBonus = 0;
        score = 0;
        bonusUnlocked = false;
        if (!keepProgress) {
            this.midlet.gameScreen.barWarning = false;
            bonusFoundCount = 0;
            clueCursor = 0;
            hintCooldown = 0;
            roundTicks = 0;
            pageItemCount = 0;
            pageOffset = 0;
            pageIndices = null;
            unsolvedCursor = 0;
            skipNext = false;
            // Outside bonus mode, a puzzle can become the section's bonus round (sectionKind 5),
            // at most once per section because of podiumPlayed. Reaching the points threshold also
            // sets bonusUnlocked, which raises the per-clue rate in awardRound. In section 0,
            // puzzle 8 with 2400 points gives an unlocked bonus; puzzle 12 with 1000 points gives
            // a bonus without it.
            if (!this.midlet.canvas.bonusMode) {
                switch (this.midlet.menu.sectionId) {
                    case 0:
                        if (this.midlet.canvas.puzzleIndex > 7 && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]
                                && (this.midlet.menu.points >= 2400 || this.midlet.canvas.puzzleIndex == 12)) {
                            this.midlet.canvas.timerPaused = true;
                            this.midlet.gameScreen.bonusRound = true;
                            this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                            sectionKind = 5;
                            if (this.midlet.menu.points >= 2400) {
                                bonusUnlocked = true;
                            }
                        }
                        break;
                    case 1:
                        if ((this.midlet.canvas.puzzleIndex > 9 || this.midlet.menu.points >= 18000)
                                && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                            this.midlet.gameScreen.bonusRound = true;
                            this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                            sectionKind = 5;
                            if (this.midlet.menu.points >= 18000) {
                                bonusUnlocked = true;
                            }
                        }
                        break;
                    case 2:
                        if ((this.midlet.canvas.puzzleIndex > 6 && this.midlet.menu.points >= 45000 || this.midlet.canvas.puzzleIndex >= 14)
                                && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                            this.midlet.gameScreen.bonusRound = true;
                            this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                            sectionKind = 5;
                            if (this.midlet.menu.points >= 45000) {
                                bonusUnlocked = true;
                            }
                        }
                        break;
                    case 3:
                        if ((this.midlet.canvas.puzzleIndex > 4 && this.midlet.menu.points >= 75000 || this.midlet.canvas.puzzleIndex > 13)
                                && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                            this.midlet.gameScreen.bonusRound = true;
                            this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                            sectionKind = 5;
                            this.midlet.gameScreen.extendedBonus = true;
                            if (this.midlet.menu.points >= 75000) {
                                bonusUnlocked = true;
                            }
                        }
                        break;
                    case 4:
                        if ((this.midlet.canvas.puzzleIndex > 4 && this.midlet.menu.points >= 100000 || this.midlet.canvas.puzzleIndex > 13)
                                && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                            this.midlet.gameScreen.bonusRound = true;
                            this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                            sectionKind = 5;
                            this.midlet.gameScreen.extendedBonus = true;
                            if (this.midlet.menu.points >= 100000) {
                                bonusUnlocked = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Ordinary puzzles take their kind from the section id, so menu sections 0 to 4 map to
        // kinds 0 to 4.
        if (!this.midlet.gameScreen.bonusRound && !bonusMode) {
            sectionKind = clampIndex(this.midlet.menu.sectionId);
        }
        if (sectionKind == 5 || bonusMode || this.midlet.gameScreen.tutorialMode) {
            this.midlet.gameScreen.resetFlags();
        }

        if (!keepProgress) {
            bonusFoundCount = 0;
            clueCursor = 0;
            hintCooldown = 0;
            roundTicks = 0;
            startRow = 0;
            startCol = 0;
            endRow = 0;
            endCol = 0;
            selectionStarted = false;
            goalCounted = false;
            cursorX = cursorHomeX;
            cursorY = cursorHomeY;
            solvedCount = 0;
            selectCol = 1;
            selectRow = 1;
            // Each new puzzle adds the previous one's unused seconds to totalTime: 180 allowed and
            // 70 used adds 110. puzzleSection 6 gets 120 seconds plus totalTime once totalTime
            // reaches 120. With 150 saved it gets 270; with 300 saved the 420 is over 400 and
            // becomes 300.
            if (this.midlet.canvas.puzzleSection == 5) {
                if (this.midlet.canvas.puzzleIndex > 0) {
                    totalTime += sectionTime4 - elapsed;
                }
                elapsed = 0;
                roundTimer = 0;
                secondsLeft = sectionTime4;
            } else if (this.midlet.canvas.puzzleSection == 6) {
                elapsed = 0;
                roundTimer = 0;
                if (totalTime < 120) {
                    secondsLeft = 120;
                } else {
                    secondsLeft = 120 + totalTime;
                }
                if (secondsLeft > 400) {
                    secondsLeft = 300;
                }
            } else if (this.midlet.menu.sectionId == 0) {
                if (this.midlet.canvas.puzzleIndex > 0) {
                    totalTime += sectionTime0 - elapsed;
                }
                elapsed = 0;
                roundTimer = 0;
                secondsLeft = sectionTime0;
            } else if (this.midlet.menu.sectionId == 1) {
                if (this.midlet.canvas.puzzleIndex > 0) {
                    totalTime += sectionTime1 - elapsed;
                }
                elapsed = 0;
                roundTimer = 0;
                secondsLeft = sectionTime1;
            } else if (this.midlet.menu.sectionId == 2) {
                if (this.midlet.canvas.puzzleIndex > 0) {
                    totalTime += sectionTime2 - elapsed;
                }
                elapsed = 0;
                roundTimer = 0;
                secondsLeft = sectionTime2;
            } else if (this.midlet.menu.sectionId == 3) {
                if (this.midlet.canvas.puzzleIndex > 0) {
                    totalTime += sectionTime3 - elapsed;
                }
                elapsed = 0;
                roundTimer = 0;
                secondsLeft = sectionTime3;
            } else if (this.midlet.menu.sectionId == 4) {
                if (this.midlet.canvas.puzzleIndex > 0) {
                    totalTime += sectionTime4 - elapsed;
                }
                elapsed = 0;
                roundTimer = 0;
                secondsLeft = sectionTime4;
            }
            for (int row = 0; row < boardRows; row++) {
                for (int col = 0; col < boardCols; col++) {
                    highlightCells[row][col] = false;
                }
            }
        }

        // Highest stage allowed for this puzzle kind; kinds 5 and 6 share limitSection5.
        int textIndex = 0;
        int sectionLimit = 0;
        switch (sectionKind) {
            case 0:
                sectionLimit = limitSection0;
                break;
            case 1:
                sectionLimit = limitSection1;
                break;
            case 2:
                sectionLimit = limitSection2;
                break;
            case 3:
                sectionLimit = limitSection3;
                break;
            case 4:
                sectionLimit = limitSection4;
                break;
            case 5:
            case 6:
                sectionLimit = limitSection5;
                break;
            default:
                break;
        }

        // The tutorial always loads puzzle 0 of its own file and saves the cursor before moving it
        // home. Ordinary puzzles load block stage of their section file. Bonus rounds load the
        // block numbered by the section id from the file for their kind.
        if (!this.midlet.gameScreen.bonusRound && !bonusMode || this.midlet.gameScreen.tutorialMode) {
            if (this.midlet.gameScreen.tutorialMode) {
                loadPuzzleText(0, 0);
                savedCursorX = cursorX;
                savedCursorY = cursorY;
                savedCursorCol = selectCol;
                savedCursorRow = selectRow;
                selectCol = 1;
                selectRow = 1;
                cursorX = cursorHomeX;
                cursorY = cursorHomeY;
            } else if (stage <= sectionLimit) {
                loadPuzzleText(stage, sectionKind);
            }
        } else {
            loadPuzzleText(this.midlet.menu.sectionId, sectionKind);
        }

        // read the clue coordinates
        if (!this.midlet.gameScreen.tutorialMode) {
            // The limit is taken again from the section id before reading the clue line, so for
            // bonus kinds this check can use a different limit than the one used for the letters.
            if (this.midlet.menu.sectionId == 0) {
                sectionLimit = limitSection0;
            } else if (this.midlet.menu.sectionId == 1) {
                sectionLimit = limitSection1;
            } else if (this.midlet.menu.sectionId == 2) {
                sectionLimit = limitSection2;
            } else if (this.midlet.menu.sectionId == 3) {
                sectionLimit = limitSection3;
            } else if (this.midlet.menu.sectionId == 4) {
                sectionLimit = limitSection4;
            }
            if (!this.midlet.gameScreen.bonusRound && !bonusMode || this.midlet.gameScreen.tutorialMode) {
                if (stage <= sectionLimit && !this.midlet.gameScreen.tutorialMode) {
                    // The clue line uses the same index as the puzzle block; findGoal then moves
                    // the goal group to the end, reading the letters that were just loaded.
                    clueData = readIntArray("section" + sectionKind + "Clue.txt", stage);
                    clueData = findGoal(clueData);
                }
            } else {
                clueData = readIntArray("section" + sectionKind + "Clue.txt", this.midlet.menu.sectionId);
                clueData = findGoal(clueData);
            }
            // Without a goal the goal cells are overwritten, and this has to happen before the
            // copy into cellLabels and the clue spelling below, which both read cellText.
            if (!hasGoal) {
                markGoalPath();
            }
        }

        // Copies the row-major letter list into the grid: cell [row][col] takes cellText[row*10 +
        // col]. Marks are cleared only for a fresh start.
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                cellLabels[row][col] = cellText[textIndex];
                if (!keepProgress) {
                    foundCells[row][col] = 0;
                    cellHints[row][col] = 0;
                    clueCells[row][col] = false;
                }
                textIndex++;
            }
        }

        if (!this.midlet.gameScreen.tutorialMode) {
            StringBuffer sb = new StringBuffer();
            clueTexts = new String[clueData.length / 4];
            if (!keepProgress) {
                clueSolved = new boolean[clueTexts.length];
            }
            clueStringCount = 0;
            // Builds the clue words from the loaded coordinates. All groups but the last (the
            // goal) are marked in clueCells. clueListText drops everything from the last '<' on,
            // so it lists every word except the goal: "<B>A|<B>B|<B>G|" becomes "<B>A|<B>B|".
            for (int i = 0; i < clueData.length; i += 4) {
                clueStartCol = clueData[i];
                clueStartRow = clueData[i + 1];
                clueEndCol = clueData[i + 2];
                clueEndRow = clueData[i + 3];
                if (i < clueData.length - 4) {
                    markLine(clueStartCol - 1, clueStartRow - 1, clueEndCol - 1, clueEndRow - 1);
                }
                String word = spellWord(clueStartCol, clueStartRow, clueEndCol, clueEndRow);
                clueStrings[clueStringCount] = word;
                clueStringCount++;
                sb.append("<B>" + word + "|");
                clueTexts[i / 4] = word;
                clueMarkup = sb.toString().trim();
                clueListText = clueMarkup.substring(0, clueMarkup.lastIndexOf('<'));
                clueCount++;
            }
            this.midlet.gameScreen.bonusGranted = false;
            this.midlet.gameScreen.hideClues = false;
            this.midlet.gameScreen.popupShown = false;
            randomSlot = (byte) randomInt(4);
            this.midlet.gameScreen.hintCounter = 0;
            // Bonus sections change the list: section 3 shows pages of four, section 2 lists the
            // squad names, and section 4 hides letters in each word.
            if (bonusMode) {
                if (this.midlet.menu.sectionId == 3) {
                    showClueList();
                }
                if (this.midlet.menu.sectionId == 2) {
                    clueListText = "";
                    for (int i = 0; i < squadNames.length; i++) {
                        clueListText = clueListText + "<B>" + squadNames[i] + "|";
                    }
                }
                if (this.midlet.menu.sectionId == 4) {
                    maskClueWords();
                }
            }
            // Kind 6 moves the timer to the top left and sets the game screen's bar layout.
            // Section 1 of that kind also builds the first list of unsolved targets.
            if (sectionKind == 6) {
                this.midlet.gameScreen.timerX = 11;
                this.midlet.gameScreen.timerY = 10;
                if (this.midlet.menu.sectionId == 1) {
                    this.midlet.gameScreen.barStep = 4;
                    this.midlet.gameScreen.barWidth = 160;
                    this.midlet.gameScreen.barX = 8;
                    collectUnsolved();
                } else if (this.midlet.menu.sectionId == 3) {
                    this.midlet.gameScreen.barStep = 2;
                    this.midlet.gameScreen.barWidth = 160;
                    this.midlet.gameScreen.barX = 8;
                }
            } else {
                this.midlet.gameScreen.timerX = 111;
                this.midlet.gameScreen.timerY = 10;
            }
        }
        // Clears the reward frame and burst and rearms the game screen countdown at 150 for the
        // new puzzle.
        this.midlet.gameScreen.frameActive = false;
        this.midlet.gameScreen.burstActive = false;
        this.midlet.gameScreen.countdownValue = 150;
    }

    // shows the next page of up to four clues in bonus mode
    public final void showClueList() {
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        if (pageOffset <= 4) {
            pageIndices = new int[4];
            int slot = 0;
            for (int i = pageOffset; i < pageOffset + 4; i++) {
                buffer.append("<B>" + clueTexts[i] + "|");
                pageIndices[slot] = i;
                slot++;
            }
            pageOffset += 4;
        } else {
            int unsolved = 0;
            int slot = 0;
            pageItemCount = 0;
            for (int i = 0; i < clueSolved.length - 1; i++) {
                if (!clueSolved[i]) {
                    unsolved++;
                }
            }
            if (unsolved > 0) {
                if (unsolved >= 4) {
                    pageIndices = new int[4];
                } else {
                    pageIndices = new int[unsolved];
                }
                for (int i = 0; i < clueSolved.length - 1; i++) {
                    if (!clueSolved[i]) {
                        if (pageItemCount >= 4) {
                            pageItemCount = 0;
                            break;
                        }
                        pageItemCount++;
                        buffer.append("<B>" + clueTexts[i] + "|");
                        pageIndices[slot] = i;
                        slot++;
                    }
                }
            } else {
                pageIndices = null;
            }
        }
        textPainter.text = buffer.toString();
        textPainter.sourceText = textPainter.text;
        textPainter.topLine = 0;
        textPainter.highlighted = clueSolved;
        textPainter.layoutText(208, 84, null, 11);
        this.midlet.gameScreen.hideClues = true;
    }

    // hides random letters of each clue word
    private void maskClueWords() {
        for (int i = 0; i < clueTexts.length - 1; i++) {
            switch (clueTexts[i].length()) {
                case 4:
                    letterHideCount = 1;
                    break;
                case 5:
                case 6:
                    letterHideCount = 2;
                    break;
                default:
                    letterHideCount = 3;
                    break;
            }
            StringBuffer sb = new StringBuffer(clueTexts[i]);
            while (letterHideCount >= 1) {
                sb.setCharAt(randomInt(clueTexts[i].length()), '_');
                letterHideCount--;
            }
            clueTexts[i] = sb.toString();
        }
        clueListText = "";
        for (int i = 0; i < clueTexts.length; i++) {
            clueListText = clueListText + "<B>" + clueTexts[i] + "|";
        }
    }

    // moves the GOAL clue to the end of the clue list and remembers it
    private int[] findGoal(int[] clueData) {
        int i = 0;
        try {
            reorderedClues = new int[clueData.length];
            goalClue = new int[4];
            for (i = 0; i < clueData.length; i += 4) {
                clueStartCol = clueData[i];
                clueStartRow = clueData[i + 1];
                clueEndCol = clueData[i + 2];
                clueEndRow = clueData[i + 3];
                String word = spellWord(clueStartCol, clueStartRow, clueEndCol, clueEndRow);
                if (word.equals("GOAL") || word.equals("LAOG")) {
                    System.arraycopy(clueData, 0, reorderedClues, 0, i);
                    System.arraycopy(clueData, i + 4, reorderedClues, i, clueData.length - (i + 4));
                    System.arraycopy(clueData, i, reorderedClues, clueData.length - 4, 4);
                    System.arraycopy(clueData, i, goalClue, 0, 4);
                }
            }
        } catch (Exception e) {
            System.out.println("in the goal " + i);
        }
        return reorderedClues;
    }

    // overwrites the goal cells with the goal letters
    private void markGoalPath() {
        int startGoalCol = goalClue[0];
        int startGoalRow = goalClue[1];
        int endGoalCol = goalClue[2];
        int endGoalRow = goalClue[3];

        if (startGoalCol == endGoalCol && startGoalRow < endGoalRow) {
            int y = startGoalRow;
            int wordIndex = 0;
            while (y <= endGoalRow) {
                int pos = cellIndex(startGoalCol, y);
                cellText[pos] = goalLetters[wordIndex];
                y++;
                wordIndex++;
            }
        } else if (startGoalRow == endGoalRow && startGoalCol < endGoalCol) {
            int x = startGoalCol;
            int wordIndex = 0;
            while (x <= endGoalCol) {
                int pos = cellIndex(x, startGoalRow);
                cellText[pos] = goalLetters[wordIndex];
                x++;
                wordIndex++;
            }
        } else if (startGoalCol == endGoalCol && startGoalRow > endGoalRow) {
            int y = startGoalRow;
            int wordIndex = 0;
            while (y >= endGoalRow) {
                int pos = cellIndex(startGoalCol, y);
                cellText[pos] = goalLetters[wordIndex];
                y--;
                wordIndex++;
            }
        } else if (startGoalRow == endGoalRow && startGoalCol > endGoalCol) {
            int x = startGoalCol;
            int wordIndex = 0;
            while (x >= endGoalCol) {
                int pos = cellIndex(x, startGoalRow);
                cellText[pos] = goalLetters[wordIndex];
                x--;
                wordIndex++;
            }
        } else if (startGoalCol < endGoalCol && startGoalRow < endGoalRow) {
            int y = startGoalRow;
            int x = startGoalCol;
            int wordIndex = 0;
            while (x <= endGoalCol) {
                int pos = cellIndex(x, y);
                cellText[pos] = goalLetters[wordIndex];
                y++;
                x++;
                wordIndex++;
            }
        } else if (startGoalCol > endGoalCol && startGoalRow > endGoalRow) {
            int y = startGoalRow;
            int x = startGoalCol;
            int wordIndex = 0;
            while (x >= endGoalCol) {
                int pos = cellIndex(x, y);
                cellText[pos] = goalLetters[wordIndex];
                y--;
                x--;
                wordIndex++;
            }
        } else if (startGoalCol > endGoalCol && startGoalRow < endGoalRow) {
            int y = startGoalRow;
            int x = startGoalCol;
            int wordIndex = 0;
            while (x >= endGoalCol) {
                int pos = cellIndex(x, y);
                cellText[pos] = goalLetters[wordIndex];
                y++;
                x--;
                wordIndex++;
            }
        } else if (startGoalCol < endGoalCol && startGoalRow > endGoalRow) {
            int y = startGoalRow;
            int x = startGoalCol;
            int wordIndex = 0;
            while (x <= endGoalCol) {
                int pos = cellIndex(x, y);
                cellText[pos] = goalLetters[wordIndex];
                y--;
                x++;
                wordIndex++;
            }
        }
    }

    // index into the 10x10 cell text for 1-based coordinates
    private static int cellIndex(int col, int row) {
        return (row - 1) * 10 + col - 1;
    }

    /**
     * Reads the letters from the start cell to the end cell in one of eight directions. Diagonals
     * step one column and one row at a time and end when the column reaches the end column, so the
     * two spans must be equal. For (2, 5) to (5, 2) it reads (2,5), (3,4), (4,3), (5,2). When
     * start and end are the same cell no branch applies and the result is empty.
     */
    private String spellWord(int startCol, int startRow, int endCol, int endRow) {
        String word = "";
        if (startCol == endCol && startRow < endRow) {
            for (int y = startRow; y <= endRow; y++) {
                word = word + letterAt(startCol, y);
            }
        } else if (startRow == endRow && startCol < endCol) {
            for (int x = startCol; x <= endCol; x++) {
                word = word + letterAt(x, startRow);
            }
        } else if (startCol == endCol && startRow > endRow) {
            for (int y = startRow; y >= endRow; y--) {
                word = word + letterAt(startCol, y);
            }
        } else if (startRow == endRow && startCol > endCol) {
            for (int x = startCol; x >= endCol; x--) {
                word = word + letterAt(x, startRow);
            }
        } else if (startCol < endCol && startRow < endRow) {
            int y = startRow;
            for (int x = startCol; x <= endCol; x++) {
                word = word + letterAt(x, y);
                y++;
            }
        } else if (startCol > endCol && startRow > endRow) {
            int y = startRow;
            for (int x = startCol; x >= endCol; x--) {
                word = word + letterAt(x, y);
                y--;
            }
        } else if (startCol > endCol && startRow < endRow) {
            int y = startRow;
            for (int x = startCol; x >= endCol; x--) {
                word = word + letterAt(x, y);
                y++;
            }
        } else if (startCol < endCol && startRow > endRow) {
            int y = startRow;
            for (int x = startCol; x <= endCol; x++) {
                word = word + letterAt(x, y);
                y--;
            }
        }
        return word;
    }

    private String letterAt(int col, int row) {
        return cellText[(row - 1) * 10 + col - 1];
    }

    /**
     * Draws frame frameIndex from a horizontal strip of equal-width frames. With width 10 and
     * frame 2 the strip is drawn 20 pixels to the left, and the clip shows only its pixels 20 to
     * 29. The full 208 clip is restored afterwards.
     */
    public static void drawClippedImage(Graphics g, Image image, int width, int height, int screenX, int screenY, int frameIndex) {
        g.setClip(0, 0, 208, 208);
        g.setClip(screenX, screenY, width, height);
        g.drawImage(image, screenX - frameIndex * width, screenY, 0);
        g.setClip(0, 0, 208, 208);
    }

    // all clues found: add the score and start the closing wipe
    private void endRound() {
        awardRound();
        roundBonus += bonusTier * secondsLeft;
        score += roundBonus;
        pendingMode = 0;
        resetBanner();
        startWipe(this.midlet.menu.sectionId);
        this.midlet.gameScreen.popupIndex = 1;
        this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
        this.midlet.gameScreen.puzzleSolved = true;
        completeDelay = 0;
        puzzleComplete = false;
    }

    // first press marks the start cell, second press checks the selection
    private void processSelection() {
        lastMatch = false;
        selectPressed = false;
        if (selectionStarted) {
            anchorVisible = false;
            endPointSet = true;
            endRow = selectRow;
            endCol = selectCol;
        } else {
            anchorX = cursorX + cellSize / 2;
            anchorY = cursorY + cellSize / 2;
            selectionStarted = true;
            anchorVisible = true;
            matchBlinks = 0;
            matchBlinkDone = false;
            startRow = selectRow;
            startCol = selectCol;
        }
        if (selectionStarted && endPointSet) {
            selectionStarted = false;
            endPointSet = false;
            lastMatch = checkAnswer();
            if (!lastMatch) {
                for (int row = 0; row < boardRows; row++) {
                    for (int col = 0; col < boardCols; col++) {
                        highlightCells[row][col] = false;
                    }
                }
            }
            if (lastMatch) {
                if (!goalFound) {
                    solvedCount++;
                }
                goalFound = false;
                markCells(startRow - 1, startCol - 1, endRow - 1, endCol - 1, (byte) 1);
                startRow = 0;
                startCol = 0;
                endRow = 0;
                endCol = 0;
                if (sectionKind == 6) {
                    addClueScore();
                }
                if (this.midlet.canvas.soundEnabled) {
                    this.midiPlayer.play((byte) 1);
                }
                // Completing the puzzle returns before the milestone check, so a puzzle with five
                // words never shows the fourth-word message.
                if (solvedCount >= clueCount - 1) {
                    puzzleComplete = true;
                    return;
                }
                // milestone message after the fourth solved clue
                if (solvedCount == 4 && !milestoneReached && !bonusMode) {
                    this.midlet.gameScreen.popupIndex = 13;
                    this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                    GameScreen.state = 11;
                    milestoneReached = true;
                }
            }
        }
    }

    // marks the cells of a clue line
    private void markLine(int startCol, int startRow, int endCol, int endRow) {
        if (startCol == endCol) {
            if (startRow < endRow) {
                for (int row = startRow; row <= endRow; row++) {
                    clueCells[startCol][row] = true;
                }
                return;
            }
            for (int row = endRow; row <= startRow; row++) {
                clueCells[startCol][row] = true;
            }
            return;
        }
        if (startRow == endRow) {
            if (startCol < endCol) {
                for (int col = startCol; col <= endCol; col++) {
                    clueCells[col][startRow] = true;
                }
                return;
            }
            for (int col = endCol; col <= startCol; col++) {
                clueCells[col][startRow] = true;
            }
            return;
        }
        if (startCol < endCol && startRow < endRow) {
            int col = startCol;
            int row = startRow;
            while (col <= endCol) {
                clueCells[col][row] = true;
                col++;
                row++;
            }
            return;
        }
        if (endCol < startCol && endRow < startRow) {
            int col = endCol;
            int row = endRow;
            while (col <= startCol) {
                clueCells[col][row] = true;
                col++;
                row++;
            }
            return;
        }
        if (endCol > startCol && startRow > endRow) {
            int col = startCol;
            int row = startRow;
            while (col <= endCol) {
                clueCells[col][row] = true;
                col++;
                row--;
            }
            return;
        }
        if (startCol > endCol && endRow > startRow) {
            int col = endCol;
            int row = endRow;
            while (col <= startCol) {
                clueCells[col][row] = true;
                col++;
                row--;
            }
        }
    }

    /**
     * Recomputes roundBonus from the total solved so far rather than adding to it: 50 per word in
     * sections 0 and 1, 100 in 2 and 3, 150 in 4. Six words in section 2 give 600. Other section
     * ids leave it at 0.
     */
    private void addClueScore() {
        roundBonus = 0;
        switch (this.midlet.menu.sectionId) {
            case 0:
                roundBonus += solvedCount * 50;
                return;
            case 1:
                roundBonus += solvedCount * 50;
                return;
            case 2:
                roundBonus += solvedCount * 100;
                return;
            case 3:
                roundBonus += solvedCount * 100;
                return;
            case 4:
                roundBonus += solvedCount * 150;
                break;
            default:
                break;
        }
    }

    // adds the round score for the current section
    public final void awardRound() {
        if (sectionKind == 6) {
            score += roundBonus;
            roundBonus = 0;
            return;
        }
        if (sectionKind == 0) {
            if (elapsed <= 120) {
                score += 400;
                bonusTier = 3;
                return;
            }
            if (elapsed <= 180) {
                score += 300;
                bonusTier = 2;
                return;
            }
            if (elapsed > 180) {
                score += 150;
                bonusTier = 1;
                return;
            }
        } else if (sectionKind == 5) {
            if (this.midlet.menu.sectionId == 0) {
                if (bonusUnlocked) {
                    roundBonus += (clueCount - 1) * 75;
                } else {
                    roundBonus += (clueCount - 1) * 25;
                }
                remainingPuzzles = 15 - stage;
                score += remainingPuzzles * 20;
                return;
            }
            if (this.midlet.menu.sectionId == 1) {
                if (bonusUnlocked) {
                    roundBonus += (clueCount - 1) * 100;
                } else {
                    roundBonus += (clueCount - 1) * 50;
                }
                remainingPuzzles = 15 - stage;
                score += remainingPuzzles * 40;
                return;
            }
            if (this.midlet.menu.sectionId == 2) {
                if (bonusUnlocked) {
                    roundBonus += (clueCount - 1) * 125;
                } else {
                    roundBonus += (clueCount - 1) * 75;
                }
                remainingPuzzles = 15 - stage;
                score += remainingPuzzles * 60;
                return;
            }
            if (this.midlet.menu.sectionId == 3) {
                if (bonusUnlocked) {
                    roundBonus += (clueCount - 1) * 150;
                } else {
                    roundBonus += (clueCount - 1) * 100;
                }
                remainingPuzzles = 15 - stage;
                score += remainingPuzzles * 80;
                return;
            }
            if (this.midlet.menu.sectionId == 4) {
                if (bonusUnlocked) {
                    roundBonus += (clueCount - 1) * 175;
                } else {
                    roundBonus += (clueCount - 1) * 125;
                }
                remainingPuzzles = 15 - stage;
                score += remainingPuzzles * 100;
                return;
            }
        } else if (sectionKind == 1) {
            if (elapsed <= 120) {
                score += 400;
                bonusTier = 3;
                return;
            }
            if (elapsed <= 180) {
                score += 300;
                bonusTier = 2;
                return;
            }
            if (elapsed > 180) {
                score += 150;
                bonusTier = 1;
                return;
            }
        } else if (sectionKind == 2) {
            if (elapsed <= 120) {
                score += 300;
                bonusTier = 3;
                return;
            }
            if (elapsed <= 180) {
                score += 200;
                bonusTier = 2;
                return;
            }
            if (elapsed > 180) {
                score += 100;
                bonusTier = 1;
                return;
            }
        } else if (sectionKind == 3) {
            if (elapsed <= 120) {
                score += 500;
                bonusTier = 3;
                return;
            }
            if (elapsed <= 180) {
                score += 300;
                bonusTier = 2;
                return;
            }
            if (elapsed > 180) {
                score += 250;
                bonusTier = 1;
                return;
            }
        } else if (sectionKind == 4) {
            if (elapsed <= 120) {
                score += 300;
                bonusTier = 3;
                return;
            }
            if (elapsed <= 180) {
                score += 200;
                bonusTier = 2;
                return;
            }
            if (elapsed > 180) {
                score += 100;
                bonusTier = 1;
            }
        }
    }

    // mark type 1 = solved, 2 = hint, 3 = current selection
    private void markCells(int startRow, int startCol, int endRow, int endCol, byte markType) {
        if (startRow == endRow) {
            if (startCol < endCol) {
                for (int col = startCol; col <= endCol; col++) {
                    if (markType == 1) {
                        foundCells[startRow][col] = markType;
                    } else if (markType == 2) {
                        cellHints[startRow][col] = markType;
                    } else if (markType == 3) {
                        highlightCells[startRow][col] = true;
                    }
                }
                return;
            }
            for (int col = endCol; col <= startCol; col++) {
                if (markType == 1) {
                    foundCells[startRow][col] = markType;
                } else if (markType == 2) {
                    cellHints[startRow][col] = markType;
                } else if (markType == 3) {
                    highlightCells[startRow][col] = true;
                }
            }
            return;
        }
        if (startCol == endCol) {
            if (startRow < endRow) {
                for (int row = startRow; row <= endRow; row++) {
                    if (markType == 1) {
                        foundCells[row][startCol] = markType;
                    } else if (markType == 2) {
                        cellHints[row][startCol] = markType;
                    } else if (markType == 3) {
                        highlightCells[row][startCol] = true;
                    }
                }
                return;
            }
            for (int row = endRow; row <= startRow; row++) {
                if (markType == 1) {
                    foundCells[row][startCol] = markType;
                } else if (markType == 2) {
                    cellHints[row][startCol] = markType;
                } else if (markType == 3) {
                    highlightCells[row][startCol] = true;
                }
            }
            return;
        }
        if (startRow < endRow && startCol < endCol) {
            int row = startRow;
            int col = startCol;
            while (row <= endRow) {
                if (markType == 1) {
                    foundCells[row][col] = markType;
                } else if (markType == 2) {
                    cellHints[row][col] = markType;
                } else if (markType == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
                    highlightCells[row][col] = true;
                }
                row++;
                col++;
            }
            return;
        }
        if (endRow < startRow && endCol < startCol) {
            int row = endRow;
            int col = endCol;
            while (row <= startRow) {
                if (markType == 1) {
                    foundCells[row][col] = markType;
                } else if (markType == 2) {
                    cellHints[row][col] = markType;
                } else if (markType == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
                    highlightCells[row][col] = true;
                }
                row++;
                col++;
            }
            return;
        }
        if (endRow > startRow && startCol > endCol) {
            int row = startRow;
            int col = startCol;
            while (row <= endRow) {
                if (markType == 1) {
                    foundCells[row][col] = markType;
                } else if (markType == 2) {
                    cellHints[row][col] = markType;
                } else if (markType == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
                    highlightCells[row][col] = true;
                }
                row++;
                col--;
            }
            return;
        }
        if (startRow > endRow && endCol > startCol) {
            int row = endRow;
            int col = endCol;
            while (row <= startRow) {
                if (markType == 1) {
                    foundCells[row][col] = markType;
                } else if (markType == 2) {
                    cellHints[row][col] = markType;
                } else if (markType == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
                    highlightCells[row][col] = true;
                }
                row++;
                col--;
            }
        }
    }

    // collects the indexes of the clues not yet solved
    private void collectUnsolved() {
        int count = 0;
        unsolvedIndices = null;
        for (int i = 0; i < clueSolved.length - 1; i++) {
            if (!clueSolved[i]) {
                count++;
            }
        }
        if (count > 0) {
            unsolvedIndices = new int[count];
            int idx = 0;
            for (int i = 0; i < clueSolved.length - 1; i++) {
                if (!clueSolved[i]) {
                    unsolvedIndices[idx] = i;
                    idx++;
                }
            }
        }
    }

    /**
     * Bonus steps, counted in seconds since the last step. Section 1 moves the accepted target on
     * after 26 seconds and rebuilds the list after the last one. Section 3 turns the clue page
     * after 61 seconds unless a popup is already showing; toggleState flips each time but both
     * paths call showClueList. Sections 0 and 2 have no timed step.
     */
    private void updateRound() {
        switch (this.midlet.menu.sectionId) {
            case 0:
                return;
            case 1:
                if (roundTicks % 26 == 0 && roundTicks > 0) {
                    this.midlet.gameScreen.barWarning = false;
                    if (unsolvedCursor < unsolvedIndices.length - 1) {
                        unsolvedCursor++;
                    } else {
                        collectUnsolved();
                        unsolvedCursor = 0;
                    }
                    roundTicks = 0;
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                if (roundTicks % 61 == 0 && roundTicks > 0) {
                    this.midlet.gameScreen.barWarning = false;
                    if (!this.midlet.gameScreen.popupShown && toggleState == 0) {
                        toggleState = 1;
                        showClueList();
                        this.midlet.gameScreen.popupShown = true;
                    } else if (!this.midlet.gameScreen.popupShown && toggleState == 1) {
                        toggleState = 0;
                        showClueList();
                        this.midlet.gameScreen.popupShown = true;
                    }
                    roundTicks = 0;
                }
                break;
            default:
                break;
        }
    }

    // checks whether the selected line matches an unsolved clue
    private boolean checkAnswer() {
        if (bonusMode && this.midlet.menu.sectionId == 0) {
            // The loop runs once because the step equals the span. A correct pick moves clueCursor
            // to the next group unless skipNext is set.
            for (int index = clueCursor; index < clueCursor + 4; index += 4) {
                clueStartCol = clueData[index];
                clueStartRow = clueData[index + 1];
                clueEndCol = clueData[index + 2];
                clueEndRow = clueData[index + 3];
                if ((clueStartCol != startCol || clueStartRow != startRow || clueEndCol != endCol || clueEndRow != endRow)
                        && (clueStartCol != endCol || clueStartRow != endRow || clueEndCol != startCol || clueEndRow != startRow)
                        || clueSolved[index / 4]) {
                    return false;
                }
                clueSolved[index / 4] = true;
                if (this.midlet.menu.sectionId == 0) {
                    roundTicks = 0;
                    if (clueCursor < clueData.length - 1 && !skipNext) {
                        bonusFoundCount++;
                        clueCursor += 4;
                        return true;
                    }
                    return false;
                }
            }
        } else {
            if (bonusMode && this.midlet.menu.sectionId == 1) {
                clueStartCol = clueData[unsolvedIndices[unsolvedCursor] * 4];
                clueStartRow = clueData[unsolvedIndices[unsolvedCursor] * 4 + 1];
                clueEndCol = clueData[unsolvedIndices[unsolvedCursor] * 4 + 2];
                clueEndRow = clueData[unsolvedIndices[unsolvedCursor] * 4 + 3];
                if ((clueStartCol == startCol && clueStartRow == startRow && clueEndCol == endCol && clueEndRow == endRow
                        || clueStartCol == endCol && clueStartRow == endRow && clueEndCol == startCol && clueEndRow == startRow)
                        && !clueSolved[unsolvedIndices[unsolvedCursor]]) {
                    clueSolved[unsolvedIndices[unsolvedCursor]] = true;
                    if (unsolvedCursor < unsolvedIndices.length - 1) {
                        unsolvedCursor++;
                    } else {
                        collectUnsolved();
                        unsolvedCursor = 0;
                    }
                    roundTicks = 0;
                    return true;
                }
                return false;
            }
            if (bonusMode && this.midlet.menu.sectionId == 3) {
                System.out.println(clueCursor);
                System.out.println(hintCooldown);
                for (int i = 0; i < pageIndices.length; i++) {
                    clueStartCol = clueData[pageIndices[i] * 4];
                    clueStartRow = clueData[pageIndices[i] * 4 + 1];
                    clueEndCol = clueData[pageIndices[i] * 4 + 2];
                    clueEndRow = clueData[pageIndices[i] * 4 + 3];
                    if ((clueStartCol == startCol && clueStartRow == startRow && clueEndCol == endCol && clueEndRow == endRow
                            || clueStartCol == endCol && clueStartRow == endRow && clueEndCol == startCol && clueEndRow == startRow)
                            && !clueSolved[pageIndices[i]]) {
                        clueSolved[pageIndices[i]] = true;
                        int pageOpen = 0;
                        for (int j = 0; j < pageIndices.length; j++) {
                            if (!clueSolved[pageIndices[j]]) {
                                pageOpen = 1;
                                break;
                            }
                        }
                        // Once the page has no unsolved clue left, the next page is shown, or true
                        // is returned when no unsolved non-goal clue remains.
                        if (pageOpen == 0) {
                            int unsolved = 0;
                            for (int k = 0; k < clueSolved.length - 1; k++) {
                                if (!clueSolved[k]) {
                                    unsolved++;
                                }
                            }
                            if (unsolved == 0) {
                                System.out.println(" in the puzzle finish ");
                                return true;
                            }
                            showClueList();
                            this.midlet.gameScreen.popupShown = true;
                        }
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < clueData.length; i += 4) {
                    clueStartCol = clueData[i];
                    clueStartRow = clueData[i + 1];
                    clueEndCol = clueData[i + 2];
                    clueEndRow = clueData[i + 3];
                    // Without a goal, a selection along the goal line is refused. With one, the
                    // goal is flagged as found once, so processSelection does not count it as a
                    // solved word.
                    if (!hasGoal) {
                        if (goalClue[0] == startCol && goalClue[1] == startRow && goalClue[2] == endCol && goalClue[3] == endRow
                                || goalClue[0] == endCol && goalClue[1] == endRow && goalClue[2] == startCol && goalClue[3] == startRow) {
                            return false;
                        }
                    } else if ((goalClue[0] == startCol && goalClue[1] == startRow && goalClue[2] == endCol && goalClue[3] == endRow
                            || goalClue[0] == endCol && goalClue[1] == endRow && goalClue[2] == startCol && goalClue[3] == startRow)
                            && !goalCounted) {
                        goalFound = true;
                        goalCounted = true;
                    }
                    if ((clueStartCol == startCol && clueStartRow == startRow && clueEndCol == endCol && clueEndRow == endRow
                            || clueStartCol == endCol && clueStartRow == endRow && clueEndCol == startCol && clueEndRow == startRow)
                            && !clueSolved[i / 4]) {
                        clueSolved[i / 4] = true;
                        // Solving the last group, the goal, when a goal exists adds a bonus by
                        // kind: 15, 30, 60, 120, 180 or 240 for kinds 0 to 5. It also shows a
                        // reward card.
                        if (i / 4 == clueTexts.length - 1 && hasGoal) {
                            if (sectionKind == 0) {
                                roundBonus += 15;
                            } else if (sectionKind == 1) {
                                roundBonus += 30;
                            } else if (sectionKind == 2) {
                                roundBonus += 60;
                            } else if (sectionKind == 3) {
                                roundBonus += 120;
                            } else if (sectionKind == 4) {
                                roundBonus += 180;
                            } else if (sectionKind == 5) {
                                roundBonus += 240;
                            }
                            rewardClue();
                            this.midlet.gameScreen.bonusCounter++;
                        }
                        // Once the hard-word target is solved, by this selection or an earlier
                        // one, the hint bonus is paid (50 or 100 by kind), the hint is turned off
                        // and its cells get mark 2.
                        if (this.midlet.gameScreen.hintActive && clueSolved[this.midlet.gameScreen.hintTarget]) {
                            if (sectionKind == 0) {
                                roundBonus += 50;
                            } else if (sectionKind == 1) {
                                roundBonus += 50;
                            } else if (sectionKind == 2) {
                                roundBonus += 100;
                            } else if (sectionKind == 3) {
                                roundBonus += 100;
                            } else if (sectionKind == 4) {
                                roundBonus += 100;
                            }
                            rewardClue();
                            this.midlet.gameScreen.hintActive = false;
                            this.midlet.gameScreen.hintStartCol = clueData[this.midlet.gameScreen.hintTarget * 4];
                            this.midlet.gameScreen.hintStartRow = clueData[this.midlet.gameScreen.hintTarget * 4 + 1];
                            this.midlet.gameScreen.hintEndCol = clueData[this.midlet.gameScreen.hintTarget * 4 + 2];
                            this.midlet.gameScreen.hintEndRow = clueData[this.midlet.gameScreen.hintTarget * 4 + 3];
                            markCells(this.midlet.gameScreen.hintStartRow - 1, this.midlet.gameScreen.hintStartCol - 1,
                                    this.midlet.gameScreen.hintEndRow - 1, this.midlet.gameScreen.hintEndCol - 1, (byte) 2);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // randomly shows one of the two reward cards
    private void rewardClue() {
        byte card = randomByte(2);
        if (card == 0) {
            this.midlet.gameScreen.burstActive = true;
            return;
        }
        this.midlet.gameScreen.frameActive = true;
    }

    // reads the int list on the given line of a resource file
    private int[] readIntArray(String fileName, int skip) {
        InputStream is = getClass().getResourceAsStream("/" + fileName);
        int[] numbers = null;
        try {
            for (int i = 0; i < skip; i++) {
                readLine(is);
            }
            numbers = readIntArray(is);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return numbers;
    }

    // the first number gives the count of the numbers that follow
    private int[] readIntArray(InputStream is) throws IOException {
        int size = Integer.parseInt(readToken(is, ','));
        int[] numbers = new int[size];
        for (int i = 0; i < size; i++) {
            numbers[i] = Integer.parseInt(readToken(is, ','));
            if (stopParsing) {
                break;
            }
        }
        return numbers;
    }

    /**
     * Collects characters up to the next '\n' and trims them, which also removes a trailing '\r'.
     */
    private static String readLine(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        char ch;
        while ((ch = (char) is.read()) != '\n') {
            sb.append(ch);
        }
        return sb.toString().trim();
    }

    // reads up to the separator or a line end; '$' ends the list
    private String readToken(InputStream is, char separator) throws IOException {
        char ch;
        StringBuffer sb = new StringBuffer();
        while (true) {
            if ((ch = (char) is.read()) == '$') {
                stopParsing = true;
                break;
            } else if (ch == separator || ch == '\n') {
                stopParsing = false;
                break;
            }
            sb.append(ch);
        }
        return sb.toString().trim();
    }

    // loads the letters of the puzzle with the given index into cellText
    private void loadPuzzleText(int index, int sectionIndex) {
        InputStream in;
        if (this.midlet.gameScreen.tutorialMode) {
            in = getClass().getResourceAsStream("/tutorial.txt");
        } else {
            in = getClass().getResourceAsStream("/section" + sectionIndex + "Puzzle.txt");
        }
        int cellCount = 0;
        char lastChar;
        String text = "";
        int currentIndex = 0;
        try {
            // skip to the '$' marker of the wanted puzzle
            while (true) {
                if ((lastChar = (char) in.read()) == '$' && currentIndex == index) {
                    break;
                } else if (lastChar == '$') {
                    if (currentIndex == index) {
                        break;
                    }
                    currentIndex++;
                }
            }
            while (true) {
                if ((lastChar = (char) in.read()) == '\n' || lastChar == '~' || lastChar == ',') {
                    cellText[cellCount] = "" + text;
                    text = "";
                    cellCount++;
                    if (lastChar == '~') {
                        in.close();
                        return;
                    }
                } else if (lastChar != '\r') {
                    text += lastChar;
                }
            }
        } catch (Exception e) {
            System.out.println("ex=" + e);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * During play, a held key is passed on again as a new press.
     */
    public final void keyRepeated(int keyCode) {
        if (screenState == 4 && GameScreen.state == 1) {
            this.midlet.gameScreen.keyPressed(keyCode);
        }
    }

    /**
     * Fire or 5 on the splash clears the splash images, moves to the menu and starts the menu
     * music if sound is on. Other keys go to the left soft key, right soft key or general
     * handlers.
     */
    public final void keyPressed(int keyCode) {
        // fire or key 5 leaves the splash screen
        if (screenState == 2 && (keyCode == -5 || keyCode == KEY_NUM5)) {
            logo = null;
            clubLogo = null;
            splashScreen = null;
            this.midlet.menu.applyPlayedState();
            loadAssets(3);
            screenState = 3;
            splashCounter = 0;
            if (soundEnabled) {
                System.out.println("Play the sound from here -------------------------->");
                midiPlayer.play((byte) 0);
            }
            return;
        }
        if (keyCode != -6) { // not the left soft key
            if (keyCode != -7) { // not the right soft key
                handleKey(keyCode);
                return;
            }
            handleBack();
            return;
        }
        handleSelect();
    }

    /**
     * Left soft key: on the sound prompt it means yes and starts the intro with sound. Otherwise
     * it goes to the menu's select or the game's left soft key.
     */
    private void handleSelect() {
        switch (screenState) {
            case 1:
                screenState = 0;
                soundEnabled = true;
                soundMenuState = 2;
                return;
            case 3:
                this.midlet.menu.select();
                return;
            case 4:
                this.midlet.gameScreen.leftSoftKey();
                break;
            default:
                break;
        }
    }

    /**
     * Right soft key: on the sound prompt it means no, so the intro starts with sound off.
     */
    private void handleBack() {
        switch (screenState) {
            case 1:
                loadAssets(0);
                screenState = 0;
                soundMenuState = 0;
                soundEnabled = false;
                return;
            case 3:
                this.midlet.menu.goBack();
                return;
            case 4:
                this.midlet.gameScreen.rightSoftKey();
                break;
            default:
                break;
        }
    }

    /**
     * On the sound prompt only fire and 5 do anything, and both count as yes. In the menu and the
     * game keys are passed on.
     */
    private void handleKey(int keyCode) {
        switch (screenState) {
            case 1:
                switch (keyCode) {
                    case -5:
                    case KEY_NUM5:
                        handleSelect();
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                this.midlet.menu.handleKey(keyCode);
                return;
            case 4:
                this.midlet.gameScreen.keyPressed(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the soft key icons: icons 1 and 3 on the sound prompt, nothing on the splash, and the
     * menu's or game screen's own soft keys elsewhere.
     */
    private void paintOverlay(Graphics g) {
        switch (screenState) {
            case 1:
                paintHud(g, 1, 3);
                return;
            case 2:
                return;
            case 3:
                this.midlet.menu.drawSoftKeys(g);
                return;
            case 4:
                this.midlet.gameScreen.paintSoftKeys(g);
                break;
            default:
                break;
        }
    }

    /**
     * Java's % keeps the sign of nextInt, so the result is made positive afterwards: -7 % 2 = -1
     * gives 1. The result lies from 0 to max - 1.
     */
    public final byte randomByte(int max) {
        return (byte) Math.abs((byte) (random.nextInt() % max));
    }

    /**
     * Same as randomByte without the byte narrowing; randomInt(4) returns 0 to 3.
     */
    public final int randomInt(int max) {
        return Math.abs(random.nextInt() % max);
    }

    // draws the soft key icons; 6 means no icon
    public final void paintHud(Graphics g, int left, int right) {
        if (left != 6) {
            drawIcon(g, 2, left);
        }
        if (right != 6) {
            drawIcon(g, screenWidth - buttonWidths[right] - 2, right);
        }
        if (left == 6 && right == 6) {
            if (sectionKind != 6 && sectionKind != 5) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(0);
            }
            g.fillRect(0, 198, 208, 10);
        }
    }

    /**
     * Draws one icon from the button strip flush with the bottom of the screen: for icon 2 the
     * clip is 11 × 10 and the strip is moved 23 pixels left. The full clip is restored afterwards.
     */
    private void drawIcon(Graphics g, int x, int button) {
        if (button != 6) {
            g.setClip(x, screenHeight - buttonHeights[button], buttonWidths[button], buttonHeights[button]);
            g.drawImage(buttonImage, x - buttonOffsetX[button], screenHeight - buttonHeights[button], Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }
}
