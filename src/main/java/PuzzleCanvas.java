import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run() is the per-tick entry point; paint, the key callbacks and showNotify read and change the
 * same public fields between ticks, and the screen size and screenType are static.
 */
public final class PuzzleCanvas extends Canvas implements Runnable {

     /**
      * Counts image-loading steps inside loadImages: the logo case resets it to 0 and raises it
      * once per image, while the splash case raises it without resetting it.
      */
     public int loadStep = 0;
     public int spareCount;
     public static int screenWidth = 240;
     public static int screenHeight = 300;
     public static int centerX = 120;
     public static int centerY = 150;
     /**
      * Screen ids whose images loadImages frees before loading another screen; clearImages has
      * cases only for 1 and 3, so id 2 frees nothing.
      */
     public byte[] screenIds = {1, 2, 3};
     public byte copyrightTicks = 0;
     public Image clubLogo;
     public Image logo;
     public Image splashScreen;
     public Image copyrightImage;
     public Image glowingWordSprite;
     public Image pressImage;
     public Image greenLine;
     public Image footballSmall;
     public boolean splashShown;
     /**
      * Pixels added to or taken from the lead wipe bar per step, and also the starting height of
      * bar 0 in startBarWipe.
      */
     public short animSpeed = 40;
     public byte wipeIndex;
     /**
      * Bar-wipe phase: -10 is idle, so paintBarWipe draws nothing; 0 means bars dropping from the
      * top, 1 the screen held covered, and 2 bars retreating to the bottom edge.
      */
     public int wipeState = -10;
     /**
      * Ten bars 24 pixels wide span the 240-pixel screen; startBarWipe sets bar i at x = i * 24.
      */
     public int[] wipeBarX = new int[10];
     public int[] wipeBarHeight = new int[10];
     public int[] wipeBarColor = new int[10];
     /**
      * Direction of the palette walk in startBarWipe; it keeps its last value between calls, so
      * the next wipe starts from there.
      */
     public boolean colorDescending;
     public int leadBarHeight;
     /**
      * One four-colour palette per section id; finishPuzzle passes midlet.menu.sectionId to
      * startBarWipe, so ids 0 to 4 each pick a row.
      */
     public int[][] barPalettes = {{7274496, 10027008, 13369344, 16711680}, {51, 102, 153, 204}, {13056, 26112, 39168, 52224},
               {0, 3355443, 6710886, 10066329}, {12685824, 15248896, 16761097, 16766814}};
     public boolean wipeActive;
     public boolean reverseWipe;
     public short popupBarY;
     public short popupBarHeight;
     public int popupBarColor;
     public short popupBarMaxHeight;
     /**
      * Left edge of the leading ticker word; 300 places it just past the right edge of the
      * 240-pixel screen when a puzzle loads.
      */
     public int tickerX = 300;
     public int tickerDrawX;
     public int tickerWordCount;
     public int tickerDrawIndex;
     public int tickerIndex = 0;
     /**
      * Pixels left between ticker words; a word must scroll its own width plus this gap past x 0
      * before the ticker moves to the next word.
      */
     public int tickerGap = 30;
     public int tickerPadding = 20;
     public String[] clueWords;
     public boolean[] foundClues;
     public boolean soundEnabled;
     public static int screenType;
     public TextPager textRenderer;
     public MainMidlet midlet;
     public ImageSetLoader resources;
     public MidiPlayer controller;
     public Image buttonImage;
     public int effectWidth;
     public Image flamingWord;
     public Image freezeWord;
     public Image glowingWord;
     public Image goalWord;
     public short[] wordSlide;
     public byte gridEffectState;
     public byte gridEffectStep;
     public byte gridEffectRows;
     public byte gridEffectLast;
     public short gridEffectX;
     public short gridEffectSize;
     public short gridEffectShift;
     public boolean gridLinesVisible;
     public boolean gridCollapsing;
     public boolean gridEffectDone;
     public int puzzleSection;
     /**
      * Open overlay, or -1 for none: 0 is the bar wipe, 1 to 4 the sliding word banners, 6 the
      * curtain and 7 the grid effect. The puzzle clock in update runs only while it is -1.
      */
     public int activePopup;
     public Font font;
     public int progressFrameX;
     public int progressFrameY;
     public int progressFrameWidth;
     public int progressFrameHeight;
     public int progressFillX;
     public int progressFillY;
     public int progressFillWidth;
     public int progressFillHeight;
     public int progressFillMax;
     public int[] ballFrameOffsets;
     public int[] ballFrameWidths;
     public int[] ballFrameHeights;
     public int[] ballPathX;
     public int[] ballPathY;
     public int[] tmX;
     public int[] tmY;
     public int tmWidth;
     public int tmHeight;
     public int logoX;
     public int logoY;
     public int logoHoldTicks;
     public int[] ballFrameSequence;
     public int logoFrame;
     public boolean logoAnimDone;
     public Image logoBall;
     public Image tmLogo;
     public boolean soundAsked;
     /**
      * Units left on the puzzle clock; update lowers it once every 14 ticks in normal play and
      * once every 10 in game state 6.
      */
     public int timeLeft;
     /**
      * Ticks left until the next clock step; resetting it to 0 makes the next counted tick step
      * the clock at once, since it is decremented before the test.
      */
     public int tickCounter;
     public int sectionTime0;
     public int sectionTime1;
     public int sectionTime2;
     public int sectionTime3;
     public int sectionTime4;
     public int splashTimer;
     public int blinkTicks;
     public boolean bonusBlink;
     public boolean introBlink;
     public int pulseTicks;
     public int matchTicks;
     public int matchBlinks;
     public boolean matchBlinkDone;
     public boolean hidden;
     public boolean resumePending;
     public boolean goalMessagePending;
     public boolean lowTimeWarning;
     public int popupTicks;
     public boolean selectionLocked;
     public boolean lastMatch;
     public int soundChoice;
     public boolean selectPressed;
     public boolean endPointSet;
     public int startCol;
     public int endCol;
     public int startRow;
     public int endRow;
     public boolean selectionStarted;
     public boolean anchorVisible;
     public int foundCount;
     public int anchorX;
     public int anchorY;
     /**
      * Per-cell marks indexed [row][col] with zero-based indices; markLine writes mode 1 here for
      * found words, and loadSection clears the grid unless it is refilling.
      */
     public byte[][] foundCells;
     /**
      * Same layout as foundCells; markLine writes mode 2 here for the word a paid hint pointed at.
      */
     public byte[][] bonusCells;
     public int clueCount;
     /**
      * Pixel position of the cursor cell's top-left corner; handleSelect adds half of cellSize to
      * it to place the anchor dot in the cell's centre.
      */
     public int cursorX;
     public int cursorY;
     public int cursorHomeX;
     public int cursorHomeY;
     public int gridCols;
     public int gridRows;
     /**
      * One-based cursor cell; selections store these values and markLine receives them minus one.
      */
     public int cursorCol;
     public int cursorRow;
     public int cellSize;
     public int puzzleIndex;
     public int maxPuzzle0;
     public int maxPuzzle1;
     public int maxPuzzle2;
     public int maxPuzzle3;
     public int maxPuzzle4;
     public int maxBonusPuzzle;
     public boolean gridInitialised;
     public String[][] gridLetters;
     /**
      * Clue endpoints in groups of four one-based numbers: start column, start row, end column,
      * end row. After moveGoalToEnd the last group is the word reading GOAL.
      */
     public int[] clueCoords;
     public String clueListText;
     public String clueMarkup;
     public int clueStartCol;
     public int clueStartRow;
     public int clueEndCol;
     public int clueEndRow;
     public boolean inputBlocked;
     public boolean inputDisabled;
     public boolean inputPaused;
     // Used only by GameScreen, which reads or clears them; nothing here sets them.
     public boolean loadingScreen;
     public boolean pauseScreen;
     public boolean invalidWord;
     public boolean tutorialActive;
     public int levelProgress;
     public String[] sectionNames;
     public boolean highScoreBonus;
     public byte randomSlot;
     public String[] tutorialWords;
     public String[] squadNames;
     public int savedCursorX;
     public int savedCursorY;
     public int savedCursorCol;
     public int savedCursorRow;
     public String[] clueStrings;
     public StringBuffer pageBuffer;
     public int clueStringCount;
     public byte pageMode;
     public int pageItemCount;
     public int pageStart;
     public int[] pageClueIds;
     public int blanksToAdd;
     public int[] reorderedCoords;
     /**
      * Endpoints of the word reading GOAL, copied out by moveGoalToEnd and used by
      * placeGoalLetters and isMatch.
      */
     public int[] goalCoords;
     public boolean goalFound;
     /**
      * Letters that placeGoalLetters writes over the goal word's four cells while goalFound is
      * false, so the grid does not show the word.
      */
     public String[] goalLetters;
     public int elapsedSeconds;
     public int bonusTicks;
     public int savedTime;
     public int timeMultiplier;
     public boolean goalMessageShown;
     public byte completeDelay;
     public boolean puzzleComplete;
     /**
      * True for cells covered by any clue except the last, the goal; markClueCells fills it during
      * loadSection.
      */
     public boolean[][] clueCells;
     public int remainingPuzzles;
     public int goodieThreshold;
     /**
      * Cells lit by the selection in progress or by a matched word; update rebuilds them on every
      * tick while a selection is open.
      */
     public boolean[][] highlightCells;
     public int score;
     public int roundScore;
     public boolean bonusMode;
     public boolean timerPaused;
     public int bonusFoundCount;
     public int bonusClueOffset;
     public int[] unsolvedIndices;
     public int unsolvedCursor;
     public boolean bonusLocked;
     public boolean goalJustFound;
     public boolean goalCounted;
     public boolean stopReading;
     /**
      * All 100 grid letters in row-major order as read from the puzzle file; cell (col, row), both
      * one-based, is at (row - 1) * 10 + col - 1.
      */
     public String[] gridCells;
     public Random random;
     /**
      * Banner frames packed side by side in buttonImage: each offset is the sum of the widths
      * before it, for example 20 + 18 = 38 for frame 2.
      */
     public int[] bannerOffsets;
     public int[] bannerWidths;
     public int[] bannerHeights;


     public PuzzleCanvas(MainMidlet midlet) {
          this.effectWidth = 43;
          this.wordSlide = new short[10];
          this.puzzleSection = 0;
          this.activePopup = -1;
          // Face 64, style 0 and size 0 are the MIDP constants for a proportional, plain, medium
          // font.
          this.font = Font.getFont(64, 0, 0);
          this.progressFrameX = 15;
          this.progressFrameY = 180;
          this.progressFrameWidth = 210;
          this.progressFrameHeight = 5;
          // The fill starts two pixels inside the frame, at x 17, and grows to progressFillMax
          // 206, which inside the frame's 210 leaves two pixels on each side.
          this.progressFillX = this.progressFrameX + 2;
          this.progressFillY = 183;
          this.progressFillWidth = 1;
          this.progressFillHeight = 1;
          this.progressFillMax = 206;
          // Ball frames sit side by side in logo_ball.png: each offset is the sum of the earlier
          // widths, so 0, 10, then 24 = 10 + 14 and so on.
          this.ballFrameOffsets = new int[]{0, 10, 24, 40, 59, 80, 104};
          this.ballFrameWidths = new int[]{10, 14, 16, 19, 21, 24, 24};
          this.ballFrameHeights = new int[]{11, 15, 17, 20, 22, 25, 23};
          // Ball positions for logo frames 0 to 39; after frame 19 x stays at 171 while y bobs,
          // and entry 0 is never drawn because its sequence value is 0.
          this.ballPathX = new int[]{0, 11, 18, 45, 73, 96, 128, 156, 181, 204, 224, 230, 221, 213, 205, 198, 190, 183, 174, 171,
                    171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171, 171};
          this.ballPathY = new int[]{0, 75, 90, 107, 133, 154, 141, 128, 115, 106, 103, 126, 130, 136, 133, 129, 133, 139, 151, 159,
                    153, 146, 142, 139, 146, 159, 151, 149, 153, 159, 155, 153, 159, 154, 153, 159, 155, 157, 156, 157};
          // Trade-mark positions for logo frames 36 to 39, moving up 10 pixels each frame.
          this.tmX = new int[]{195, 195, 195, 195};
          this.tmY = new int[]{172, 162, 152, 142};
          this.tmWidth = 11;
          this.tmHeight = 4;
          this.logoX = 36;
          this.logoY = 133;
          // Ball strip frame for each logo frame: 0 draws no ball and n draws strip frame n - 1.
          // Its forty entries match the forty path points.
          this.ballFrameSequence = new int[]{0, 6, 6, 6, 6, 6, 5, 5, 4, 3, 2, 1, 2, 2, 3, 4, 5, 5, 6, 7, 6, 6, 6, 6, 6, 7, 6, 6, 6, 7, 6, 6,
                    7, 6, 6, 7, 6, 6, 6, 6};
          this.logoFrame = 0;
          this.logoAnimDone = false;
          this.soundAsked = false;
          // Starting clock value for each section, read by resetSectionTimer and loadSection.
          this.tickCounter = 20;
          this.sectionTime0 = 180;
          this.sectionTime1 = 180;
          this.sectionTime2 = 180;
          this.sectionTime3 = 180;
          this.sectionTime4 = 180;
          this.splashTimer = 0;
          this.blinkTicks = 0;
          this.bonusBlink = false;
          this.introBlink = true;
          this.matchBlinkDone = false;
          this.hidden = false;
          this.resumePending = false;
          this.goalMessagePending = false;
          this.lowTimeWarning = false;
          this.popupTicks = 0;
          this.selectionLocked = false;
          this.lastMatch = false;
          this.soundChoice = 2;
          this.selectPressed = false;
          this.endPointSet = false;
          this.selectionStarted = false;
          this.anchorVisible = false;
          this.foundCount = 0;
          this.foundCells = new byte[10][10];
          this.bonusCells = new byte[10][10];
          this.clueCount = 0;
          this.cursorX = 19;
          this.cursorY = 56;
          this.cursorHomeX = 19;
          this.cursorHomeY = 56;
          this.gridCols = 10;
          this.gridRows = 10;
          this.cursorCol = 1;
          this.cursorRow = 1;
          this.cellSize = 20;
          this.puzzleIndex = 0;
          // Highest puzzle index loadSection will read for each section; past it, no new grid is
          // read and gridCells keeps the previous letters.
          this.maxPuzzle0 = 15;
          this.maxPuzzle1 = 15;
          this.maxPuzzle2 = 15;
          this.maxPuzzle3 = 15;
          this.maxPuzzle4 = 15;
          this.maxBonusPuzzle = 15;
          this.gridInitialised = false;
          this.gridLetters = new String[10][10];
          this.clueStartCol = 0;
          this.clueStartRow = 0;
          this.clueEndCol = 0;
          this.clueEndRow = 0;
          this.inputBlocked = false;
          this.inputDisabled = false;
          this.inputPaused = false;
          this.sectionNames = new String[]{"Training Ground", "Player's Lounge", "Changing Room", "Player's Tunnel", "The Pitch"};
          this.highScoreBonus = false;
          this.randomSlot = 0;
          this.tutorialWords = new String[]{"SYLVAN", "GOAL", "CRISTIANO", "GOAL", "LOUIS", "GOAL", "SYLVAN", "GOAL", "TOMASZ"};
          this.squadNames = new String[]{"DAVID", "SYLVAN", "RYAN", "RIO", "TOMASZ", "KIERAN", "CRISTIANO", "WAYNE", "LOUIS"};
          this.savedCursorX = 0;
          this.savedCursorY = 0;
          this.savedCursorCol = 0;
          this.savedCursorRow = 0;
          this.clueStrings = new String[20];
          this.pageBuffer = new StringBuffer();
          this.clueStringCount = 0;
          this.pageMode = 0;
          this.pageItemCount = 0;
          this.pageStart = 0;
          this.pageClueIds = null;
          this.blanksToAdd = 0;
          this.goalFound = false;
          this.goalLetters = new String[]{"Z", "X", "Z", "X"};
          this.bonusTicks = 1;
          this.savedTime = 0;
          this.goalMessageShown = false;
          this.completeDelay = 0;
          this.puzzleComplete = false;
          this.clueCells = new boolean[10][10];
          this.goodieThreshold = 2000;
          this.highlightCells = new boolean[10][10];
          this.bonusMode = false;
          this.timerPaused = false;
          this.bonusFoundCount = 0;
          this.bonusClueOffset = 0;
          this.unsolvedIndices = null;
          this.unsolvedCursor = 0;
          this.goalJustFound = false;
          this.goalCounted = false;
          this.stopReading = false;
          this.gridCells = new String[100];
          this.random = new Random();
          this.bannerOffsets = new int[]{0, 20, 38, 54, 71, 86};
          this.bannerWidths = new int[]{20, 18, 16, 17, 15, 15};
          this.bannerHeights = new int[]{19, 13, 16, 14, 10, 15};
          // Whatever size full-screen mode reports, the statics are then set to 240 x 300 with the
          // centre at 120, 150, and every layout here uses those numbers.
          setFullScreenMode(true);
          screenWidth = 240;
          screenHeight = 300;
          centerX = screenWidth / 2;
          centerY = screenHeight / 2;
          this.midlet = midlet;
          this.textRenderer = new TextPager(midlet);
          // Startup begins on the menu-loading screen, whose update step builds the menu and game
          // objects.
          screenType = 6;
          this.controller = new MidiPlayer(this);
          this.activePopup = -1;
          // The first tick comes after 50 ms and then one every 50 ms; RepaintTask receives this
          // canvas, and the per-tick logic lives in run().
          new Timer().schedule(new RepaintTask(this), 50L, 50L);
     }

     /**
      * Places the popup bar as a zero-height white strip at y 150, the middle of the screen.
      * updatePopupBar then grows it 16 pixels per tick and moves its top up 8, so it stays
      * centred: heights 16, 32 up to 112 with y 94, where growth stops because 112 passes the 108
      * limit.
      */
     public final void resetPopupBar() {
          this.popupBarColor = 16777215;
          this.popupBarY = 150;
          this.popupBarHeight = 0;
          this.wipeActive = false;
          this.popupBarMaxHeight = 108;
          this.reverseWipe = false;
     }

     /**
      * Steps the overlay named by popup once per tick: the bar wipe, the game screen's curtain, or
      * the grid effect. Banner ids 1 to 4 and -1 have nothing to do here.
      */
     private void advancePopup(int popup) {
          switch (popup) {
          case 0:
               this.stepBarWipe();
               return;
          case 6:
               this.midlet.gameScreen.updateCurtain();
               return;
          case 7:
               this.stepGridEffect();
               break;
          default:
               break;
          }
     }

     /**
      * Sets the grid effect back to its growing phase with no rows and a column offset of 9, which
      * centres the smallest 6-pixel square in each 24-pixel column. gridEffectSize,
      * gridEffectShift and gridCollapsing keep their old values.
      */
     public final void resetGridEffect() {
          this.gridEffectState = 0;
          this.gridEffectStep = 0;
          this.gridEffectRows = 0;
          this.gridEffectX = 9;
          this.gridLinesVisible = false;
          this.gridEffectDone = false;
     }

     /**
      * Draws black squares in a grid of 24-pixel cells, mirrored top and bottom, plus grey grid
      * lines. Square size is 6 + 4 * step and its left edge moves 2 pixels left per step, so each
      * square stays centred in its column: step 0 is 6 pixels at x 9 and step 3 is 18 pixels at x
      * 3, both centred on 12. Top squares centre 16 pixels below their row, and bottom squares use
      * screenHeight - (top + size), which centres them at 284, the mirror of 16.
      */
     public final void paintGridEffect(Graphics graphics) {
          int rowY = 0;
          graphics.setColor(0);
          // States 0 and 1 are the growing phase and state 2 is the collapse; any other state
          // draws no squares.
          if (this.gridEffectState != 0 && this.gridEffectState != 1) {
               if (this.gridEffectState == 2) {
                    // The effect is assumed finished, and any row pair whose top is still at or
                    // above its bottom clears the flag again, so the collapse ends only after
                    // every pair has crossed.
                    this.gridEffectDone = true;
                    int offset = 0;
                    // Rows run from gridEffectStep to gridEffectLast, each one 24-pixel row
                    // further from its edge than the one before, so in the collapse the smallest
                    // squares sit nearest the edges.
                    for (int step = this.gridEffectStep; step <= this.gridEffectLast; step++) {
                         int size = 6 + step * 4;
                         int top = 13 - step * 2;
                         // Shifting top also shrinks bottom by the same amount, so the upper rows
                         // move down and the mirrored rows move up toward them.
                         if (this.gridCollapsing) {
                              top += this.gridEffectShift;
                         }
                         int bottom = screenHeight - (top + size);
                         rowY = top + offset;
                         int bottomY = bottom - offset;
                         if (top <= bottom) {
                              this.gridEffectDone = false;
                              for (int col = 0; col < 10; col++) {
                                   int x = this.gridEffectX - step * 2 + col * 24;
                                   graphics.fillRect(x, rowY, size, size);
                                   graphics.fillRect(x, bottomY, size, size);
                              }
                         }
                         offset += 24;
                    }
               }
          } else {
               // In the growing phase the last step is the current step plus the rows added so
               // far; step 0 sits furthest from the edge at (last - step) * 24, and bigger steps
               // come nearer the edge. With step 4 and 2 rows, last is 6, step 0 is drawn at y 13
               // + 144 = 157 and step 6 at y 1.
               int last = this.gridEffectStep + this.gridEffectRows;
               for (int step = 0; step <= last; step++) {
                    int size = 6 + step * 4;
                    int top = 13 - step * 2;
                    int bottom = screenHeight - (top + size);
                    rowY = top + (last - step) * 24;
                    int bottomY = bottom - (last - step) * 24;
                    for (int col = 0; col < 10; col++) {
                         int x = this.gridEffectX - step * 2 + col * 24;
                         graphics.fillRect(x, rowY, size, size);
                         graphics.fillRect(x, bottomY, size, size);
                    }
               }
          }
          // Lines are drawn only while edge, one row past the last drawn row, lies above the
          // middle (edge < 150); once edge reaches the middle the flag is cleared.
          if (this.gridLinesVisible) {
               int edge = rowY + 24;
               this.gridLinesVisible = false;
               if (screenHeight - edge > edge) {
                    this.gridLinesVisible = true;
                    int lineCount = this.gridEffectRows;
                    // The collapse draws twice as many lines and first blacks out the band between
                    // edge and its mirror.
                    if (this.gridEffectState == 2) {
                         lineCount <<= 1;
                         int gap = Math.abs(edge - (screenHeight - edge));
                         graphics.setColor(0);
                         graphics.fillRect(0, edge, screenWidth, gap);
                    }
                    graphics.setColor(3355443);
                    for (int line = 0; line < lineCount; line++) {
                         int y = line * 24;
                         // 288 is the bottom of twelve 24-pixel rows, so a line at y from the top
                         // is mirrored to 288 - y.
                         int mirrorY = 288 - y;
                         if (this.gridEffectState == 2) {
                              // During the collapse the lines start at edge and go downward,
                              // clamped at the mirrored edge so none go past it.
                              y = edge + y;
                              int limit = screenHeight - edge;
                              if (y > limit) {
                                   y = limit;
                              }
                         } else {
                              graphics.drawLine(0, mirrorY - 1, screenWidth, mirrorY - 1);
                              graphics.drawLine(0, mirrorY, screenWidth, mirrorY);
                         }
                         // Each line is two pixels thick, drawn at y - 1 and y.
                         graphics.drawLine(0, y - 1, screenWidth, y - 1);
                         graphics.drawLine(0, y, screenWidth, y);
                    }
                    // Vertical lines fall every 24 pixels: during the collapse they span the
                    // middle band, otherwise they run from each edge as deep as the rows added so
                    // far.
                    for (int col = 0; col < 10; col++) {
                         int x = col * 24;
                         int topHeight = this.gridEffectRows * 24;
                         int bottomStart = screenHeight - topHeight;
                         if (this.gridEffectState == 2) {
                              int toY = screenHeight - edge;
                              graphics.drawLine(x - 1, edge, x - 1, toY);
                              graphics.drawLine(x, edge, x, toY);
                         } else {
                              graphics.drawLine(x - 1, 0, x - 1, topHeight);
                              graphics.drawLine(x, 0, x, topHeight);
                              graphics.drawLine(x - 1, screenHeight, x - 1, bottomStart);
                              graphics.drawLine(x, screenHeight, x, bottomStart);
                         }
                    }
               }
          }
     }

     /**
      * Advances the grid effect by one tick. While growing, the step rises from 0 until
      * gridEffectSize reaches at least 20 (10, 14, 18, 22). Then the lines appear and one row is
      * added per tick until the top depth rows * 24 and its mirror 288 - rows * 24 come within 24
      * pixels. With 6 rows both are 144, so state 1 begins and wipeActive opens the popup bar. In
      * state 2, step and rows fall back to zero, then each tick shifts the rows 24 pixels inward
      * until paintGridEffect reports that all pairs have crossed, and the state becomes -1.
      */
     private void stepGridEffect() {
          if (this.gridEffectState == 0) {
               if (this.gridEffectSize < 20) {
                    this.gridEffectStep++;
                    this.gridEffectSize = (short) (6 + this.gridEffectStep * 4);
               } else if (!this.gridLinesVisible && this.gridEffectSize >= 20) {
                    this.gridLinesVisible = true;
                    this.gridEffectRows = 0;
               }
               int top = this.gridEffectRows * 24;
               int bottom = 288 - top;
               // Returns early while the lines are still hidden, meaning the squares are still
               // growing, or once the two edges have met; only the meeting case moves on to state
               // 1.
               if (!this.gridLinesVisible || top >= bottom || Math.abs(top - bottom) < 24) {
                    if (top >= bottom || Math.abs(top - bottom) < 24) {
                         this.gridEffectState = 1;
                         this.wipeActive = true;
                    }
                    return;
               }
               this.gridEffectRows++;
               // Remembers the step reached, which the collapse uses as the last row to draw.
               this.gridEffectLast = this.gridEffectStep;
          } else if (this.gridEffectState == 2) {
               if (this.gridEffectStep > 0) {
                    this.gridEffectStep--;
                    this.gridEffectRows--;
               } else if (this.gridEffectStep <= 0 && !this.gridCollapsing) {
                    this.gridCollapsing = true;
               }
               // While collapsing, gridEffectLast is lowered only after the grid lines have gone,
               // so the rows first slide inward and then drop one per tick.
               if (this.gridCollapsing && this.gridEffectLast >= 0) {
                    if (!this.gridLinesVisible) {
                         this.gridEffectLast--;
                    }
                    this.gridEffectShift += 24;
               }
               // gridEffectDone was set by the previous paintGridEffect call, so the state changes
               // one tick after the last pair has crossed on screen.
               if (this.gridEffectDone) {
                    this.gridEffectState = -1;
               }
          }
     }

     /**
      * Sets ten slide positions for a word banner: even slots start at 300, past the right edge,
      * and odd slots at 0.
      */
     private void resetWordSlide(int popup) {
          for (int i = 0; i < 10; i++) {
               this.wordSlide[i] = (short) (i % 2 == 0 ? 300 : 0);
          }
          this.flamingWord.getWidth();
          this.flamingWord.getHeight();
     }

     /**
      * Prepares the bar wipe with palette row palette. All ten bars get height 0 and x = i * 24,
      * colours are assigned by walking the palette up and down, and bar 0 gets animSpeed so
      * stepBarWipe has something to cascade. With colorDescending false on entry and four colours,
      * the bars get indices 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, and the flag is left true for the next
      * call.
      */
     public final void startBarWipe(int palette) {
          int length = this.barPalettes[palette].length;
          this.wipeState = 0;
          int colorIndex = 0;
          // Read before the loop zeroes the heights, so it holds bar 0 as the previous wipe left
          // it.
          this.leadBarHeight = this.wipeBarHeight[0];
          this.wipeIndex = 0;
          for (int i = 0; i < 10; i++) {
               this.wipeBarHeight[i] = 0;
               this.wipeBarX[i] = i * 24;
               this.wipeBarColor[i] = this.barPalettes[palette][colorIndex];
               // colours run up and down the palette
               if (!this.colorDescending) {
                    if (colorIndex < length) {
                         colorIndex++;
                    }
                    // Reaching the top turns the walk around in the same pass, and the descending
                    // block below then steps down at once, so the top colour is used once per
                    // turn.
                    if (colorIndex >= length) {
                         colorIndex = length - 1;
                         this.colorDescending = true;
                    }
               }
               if (this.colorDescending) {
                    if (colorIndex > 0) {
                         colorIndex--;
                    }
                    if (colorIndex <= 0) {
                         colorIndex = 0;
                         this.colorDescending = false;
                    }
               }
          }
          this.wipeBarHeight[0] = this.animSpeed;
     }

     /**
      * Draws the ten bars while a wipe is running. In states 0 and 1 the bars hang from the top;
      * in state 2 they stand on the bottom edge, and a bar whose height is zero or below draws
      * nothing, since fillRect ignores such sizes.
      */
     public final void paintBarWipe(Graphics graphics) {
          if (this.wipeState != -10) {
               for (int i = 0; i < 10; i++) {
                    // Sets a full-screen clip so that a clip left by earlier drawing cannot cut
                    // the bars.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(this.wipeBarColor[i]);
                    if (this.wipeState != 2) {
                         graphics.fillRect(this.wipeBarX[i], 0, 24, this.wipeBarHeight[i]);
                    } else {
                         graphics.fillRect(this.wipeBarX[i], screenHeight - this.wipeBarHeight[i], 24, this.wipeBarHeight[i]);
                    }
               }
          }
     }

     /**
      * Moves the wipe by one tick. Each phase copies heights one bar to the right, from the
      * highest active bar down so that no value is copied twice, then changes bar 0 and rotates
      * the colours one place so they appear to travel along the bars. The phase checks are
      * separate ifs, so a switch to state 1 is followed by a state 1 step in the same call.
      */
     private void stepBarWipe() {
          if (this.wipeState == 0) {
               // In state 0 with wipeIndex k only bars 0 to k shift, so the drop spreads one bar
               // further each tick. Starting from bar 0 at 40, one tick leaves bar 1 at 40 and bar
               // 0 at 80.
               for (int bar = this.wipeIndex; bar >= 0; bar--) {
                    if (bar + 1 < 10) {
                         this.wipeBarHeight[bar + 1] = this.wipeBarHeight[bar];
                    }
               }
               // Bar 0 grows by 40 per tick while it is below 300; the test comes before the
               // addition, so 280 becomes 320.
               if (this.wipeBarHeight[0] < screenHeight) {
                    this.wipeBarHeight[0] += this.animSpeed;
               }
               this.wipeIndex++;
               this.wipeBarColor = rotateRight(this.wipeBarColor, true);
               this.leadBarHeight = this.wipeBarHeight[0];
               // After ten ticks every bar has started, so the wipe moves to the hold phase.
               if (this.wipeIndex >= 10) {
                    this.wipeState = 1;
                    this.wipeIndex = 0;
               }
          }
          // State 1: bar 0 is held at screenHeight and the heights ripple along the bars. When bar
          // 9 equals screenHeight the screen is covered and wipeActive lets the popup bar open.
          if (this.wipeState == 1) {
               for (int bar = 9; bar >= 0; bar--) {
                    if (bar + 1 < 10) {
                         this.wipeBarHeight[bar + 1] = this.wipeBarHeight[bar];
                    }
               }
               this.wipeBarHeight[0] = screenHeight;
               this.wipeIndex++;
               if (this.wipeBarHeight[9] == screenHeight) {
                    this.wipeActive = true;
               }
               this.wipeBarColor = rotateRight(this.wipeBarColor, true);
               this.leadBarHeight = this.wipeBarHeight[0];
          }
          // State 2 is entered from updatePopupBar once the popup bar has closed, with wipeIndex
          // back at 0. Bar 0 shrinks by 40 per tick and the drop spreads one bar further per tick,
          // up to bar 9.
          if (this.wipeState == 2) {
               for (int bar = this.wipeIndex; bar >= 0; bar--) {
                    if (bar + 1 < 10) {
                         this.wipeBarHeight[bar + 1] = this.wipeBarHeight[bar];
                    }
               }
               this.wipeBarHeight[0] -= this.animSpeed;
               if (this.wipeIndex < 9) {
                    this.wipeIndex++;
               }
               this.wipeBarColor = rotateRight(this.wipeBarColor, true);
               this.leadBarHeight = this.wipeBarHeight[0];
          }
          // The wipe ends once bar 0 has sunk to -300, which from 300 takes 15 ticks of 40.
          // Clearing activePopup lets the puzzle clock in update run again.
          if (this.leadBarHeight <= -screenHeight && this.wipeState == 2) {
               this.wipeState = -10;
               this.activePopup = -1;
          }
     }

     /**
      * Moves every element one place to the right in place and wraps the last to the front, so {a,
      * b, c} becomes {c, a, b}; with rotate false the array is left untouched. It returns the
      * array it was given, and every caller here passes the ten-element wipeBarColor.
      */
     private static int[] rotateRight(int[] values, boolean rotate) {
          int length = values.length;
          if (rotate) {
               int last = values[length - 1];
               for (int i = length - 1; i > 0; i--) {
                    values[i] = values[i - 1];
               }
               values[0] = last;
          }
          return values;
     }

     /**
      * Loads the images one screen needs after freeing those of every other id in screenIds. Each
      * image is created only while its field is null, so calling again reloads nothing, except
      * flamingWord on screen 4, which is created on every call. A missing resource makes
      * Image.createImage throw IOException, which is printed and skips the rest of that case.
      */
     private void loadImages(int screen) {
          for (int i = 0; i < this.screenIds.length; i++) {
               if (this.screenIds[i] != screen) {
                    this.clearImages(this.screenIds[i]);
               }
          }

          try {
               switch (screen) {

               //-- Logo screen
               case 1:
                    this.loadStep = 0;
                    this.advanceProgress();
                    if (this.clubLogo == null) {
                         this.clubLogo = Image.createImage("/manuLogo.png");
                    }
                    this.loadStep++;
                    if (this.logo == null) {
                         this.logo = Image.createImage("/logo.png");
                    }
                    this.loadStep++;
                    this.loadStep++;
                    if (this.logoBall == null) {
                         this.logoBall = Image.createImage("/logo_ball.png");
                    }
                    this.loadStep++;
                    if (this.tmLogo == null) {
                         this.tmLogo = Image.createImage("/tm.png");
                    }
                    this.loadStep++;
                    break;

               //-- Splash screen
               case 3:
                    if (this.copyrightImage == null) {
                         this.copyrightImage = Image.createImage("/copyright.png");
                    }
                    if (this.splashScreen == null) {
                         this.splashScreen = Image.createImage("/splashscreen.png");
                    }
                    this.loadStep++;
                    if (this.pressImage == null) {
                         this.pressImage = Image.createImage("/press_5.png");
                    }
                    break;

               case 4:
                    this.flamingWord = Image.createImage("/flaming_word.png");
                    if (this.footballSmall == null) {
                         this.footballSmall = Image.createImage("/football_small.png");
                    }
                    if (this.greenLine == null) {
                         this.greenLine = Image.createImage("/green_line.png");
                    }
                    break;

               //-- Menu loading
               case 6:
                    // Menu loading: starts the MIDI player, then has the midlet build its objects
                    // while the menu and game screen free their images and load texts. Any
                    // exception there is ignored, so the button image and the resource loader are
                    // still set up.
                    this.controller.init();
                    try {
                         this.midlet.createObjects();
                         this.midlet.menu.releaseImages();
                         this.midlet.gameScreen.loadTexts();
                         this.midlet.gameScreen.releaseImages();
                    } catch (Exception ex) {
                    }
                    if (this.buttonImage == null) {
                         this.buttonImage = Image.createImage("/button.png");
                    }
                    if (this.resources == null) {
                         System.out.println("333333333333333333333333333333333");
                         this.resources = new ImageSetLoader();
                    }
                    break;

               default:
                    break;
               }
          } catch (IOException ex) {
               ex.printStackTrace();
          }
     }

     /**
      * Drops the image references of screen 1 or 3 so the garbage collector can reclaim them;
      * other ids only reach the finally block, which calls System.gc whatever the id.
      */
     private void clearImages(int screen) {
          try {
               switch (screen) {

               //-- Logo screen
               case 1:
                    this.clubLogo = null;
                    this.logo = null;
                    this.logoBall = null;
                    this.tmLogo = null;
                    System.out.println("*************** LOGO*******************");
                    Runtime.getRuntime().gc();
                    break;

               //-- Splash screen
               case 3:
                    this.copyrightImage = null;
                    this.splashScreen = null;
                    this.pressImage = null;
                    Runtime.getRuntime().gc();
                    System.out.println("*************** SPLASH *******************");
                    break;

               default:
                    break;
               }
          } finally {
               System.gc();
          }
     }

     /**
      * Draws the current screen, then the soft-key overlay on every screen but the logo, then the
      * popup bar on top when wipeActive is set outside the menu and the tutorial. The overlay call
      * is wrapped, so an exception there is printed and the popup bar still draws.
      */
     public final void paint(Graphics graphics) {
          switch (screenType) {

          //-- Logo screen
          case 1:
               this.paintLogo(graphics);
               break;

          //-- Ask for sound
          case 2:
               this.paintSoundPrompt(graphics);
               break;

          //-- Splash screen
          case 3:
               this.paintSplash(graphics);
               break;

          //-- Menu screen
          case 4:
               this.midlet.menu.paint(graphics);
               break;

          //-- Game screen
          case 5:
               this.midlet.gameScreen.paint(graphics);
               break;

          //-- Menu loading
          case 6:
               this.paintMenuLoading(graphics);
               break;

          //-- Copyright notice
          case 7:
               this.paintCopyright(graphics);
               break;

          default:
               break;
          }

          if (screenType != 1) {
               try {
                    this.paintCurrent(graphics);
               } catch (Exception ex) {
                    ex.printStackTrace();
               }
          }

          if (this.wipeActive && screenType != 4 && !this.midlet.gameScreen.tutorialMode) {
               this.paintPopupBar(graphics);
          }

          // A garbage collection is requested after every frame.
          try {
               System.gc();
          } catch (Exception ex) {
               System.out.println("" + ex);
          }
     }

     /**
      * Fills the popup bar and, once it is more than 19 pixels tall and not closing, has the game
      * screen draw the popup for rewardIndex inside it. abs works out to popupBarHeight as a
      * positive number; with 16 added per tick the content first appears at height 32, on the
      * second tick.
      */
     private void paintPopupBar(Graphics graphics) {
          graphics.setColor(this.popupBarColor);
          graphics.fillRect(0, this.popupBarY, screenWidth, this.popupBarHeight);
          int abs = Math.abs(this.popupBarY - (this.popupBarY + this.popupBarHeight));
          if (!this.reverseWipe && abs > 19) {
               graphics.setColor(0);
               this.midlet.gameScreen.paintPopupScreen(graphics, this.midlet.gameScreen.rewardIndex);
          }
     }

     /**
      * Lengthens the loading bar by 25 while it is under 181 (progressFillMax - 25) and asks for a
      * repaint. From 1 the widths run 26, 51 up to 176 and 201, so the bar never passes its
      * 206-pixel maximum.
      */
     private void advanceProgress() {
          if (this.progressFillWidth < this.progressFillMax - 25) {
               this.progressFillWidth += 25;
          }
          this.repaint();
     }

     /**
      * Anchor 17 is HCENTER | TOP, so the text is centred on the screen's middle column and hangs
      * from y 150. The frame is drawn in grey and the red fill inside it shows progressFillWidth.
      */
     private void paintMenuLoading(Graphics graphics) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.setColor(6710886);
          graphics.setFont(this.font);
          graphics.drawString("Loading....", centerX, centerY, 17);
          graphics.setColor(6710886);
          graphics.drawRect(this.progressFrameX, this.progressFrameY, this.progressFrameWidth, this.progressFrameHeight);
          graphics.setColor(16711680);
          graphics.fillRect(this.progressFillX, this.progressFillY, this.progressFillWidth, this.progressFillHeight);
     }

     /**
      * While the animation runs, each paint draws one logo frame and then advances logoFrame, so
      * the animation speed follows paint calls, not update ticks. The ball is cut from the strip
      * by clipping to the frame's box at the path point and drawing the strip shifted left by the
      * frame's offset. At logoFrame 9 the sequence gives 3, which is strip frame 2, so the clip is
      * 16 x 17 at (204, 106) and the strip is drawn at x 180. Once logoAnimDone is set, only the
      * club logo is drawn.
      */
     private void paintLogo(Graphics graphics) {
          graphics.setColor(255, 255, 255);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          if (!this.logoAnimDone) {
               int frame = this.ballFrameSequence[this.logoFrame];
               if (frame > 0) {
                    graphics.setClip(this.ballPathX[this.logoFrame], this.ballPathY[this.logoFrame], this.ballFrameWidths[frame - 1], this.ballFrameHeights[frame - 1]);
                    graphics.drawImage(this.logoBall, this.ballPathX[this.logoFrame] - this.ballFrameOffsets[frame - 1], this.ballPathY[this.logoFrame], 20);
               }
               // the trade mark appears in the last frames of the ball animation
               int tmFrame = this.logoFrame - 36;
               if (tmFrame >= 0) {
                    graphics.setClip(this.tmX[tmFrame], this.tmY[tmFrame], this.tmWidth, this.tmHeight);
                    graphics.drawImage(this.tmLogo, this.tmX[tmFrame], this.tmY[tmFrame], 20);
               }
               this.logoFrame++;
               if (this.logoFrame >= 39) {
                    this.logoFrame = 39;
                    this.logoHoldTicks++;
                    if (this.logoHoldTicks >= 20) {
                         this.logoAnimDone = true;
                    }
               }
               // Clip back to the full screen before the logo, which the ball and trade-mark clips
               // would otherwise cut.
               graphics.setClip(0, 0, screenWidth, screenHeight);
               graphics.drawImage(this.logo, this.logoX, this.logoY, 20);
               return;
          }
          // Anchor 17 is HCENTER | TOP; subtracting half the image height centres the logo
          // vertically on y 150.
          graphics.drawImage(this.clubLogo, centerX, centerY - this.clubLogo.getHeight() / 2, 17);
     }

     /**
      * Uses fontImages[0], which update loads with loadFontsFor(12) just before switching to this
      * screen, and the caption laid out at the same time.
      */
     private void paintCopyright(Graphics graphics) {
          graphics.setColor(255, 255, 255);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          this.textRenderer.drawCaptionSpaced(graphics, this.resources.fontImages[0], centerY, 17, 12);
     }

     /**
      * Loads one image set by size and slot. Only size 0 checks whether the slot is already
      * filled; the other sizes load the set again on every call. Sizes 14 and 15 pass 12 as the
      * last argument, and sizes or slots not listed load nothing, for example size 10 with slot 0.
      */
     public final void loadFontSize(int size, int index) {
          switch (size) {
          case 0:
               if (this.resources.backgroundImages[index] == null) {
                    this.resources.loadImageSet("theme", index, 0);
               }
               return;
          case 10:
               if (index == 1) {
                    this.resources.loadImageSet("10px", 1, 10);
               }
               return;
          case 12:
               if (index == 0) {
                    this.resources.loadImageSet("12px", 0, 12);
               }
               if (index == 1) {
                    this.resources.loadImageSet("12px", 1, 12);
               }
               if (index == 2) {
                    this.resources.loadImageSet("12px", 2, 12);
               }
               if (index == 3) {
                    this.resources.loadImageSet("12px", 3, 12);
               }
               if (index == 4) {
                    this.resources.loadImageSet("12px", 4, 12);
               }
               if (index == 5) {
                    this.resources.loadImageSet("12px", 5, 12);
               }
               if (index == 6) {
                    this.resources.loadImageSet("12px", 6, 12);
               }
               if (index == 7) {
                    this.resources.loadImageSet("12px", 7, 12);
               }
               return;
          case 14:
               if (index == 1) {
                    this.resources.loadImageSet("14px", 1, 12);
               }
               if (index == 0) {
                    this.resources.loadImageSet("14px", 0, 12);
               }
               if (index == 2) {
                    this.resources.loadImageSet("14px", 2, 12);
               }
               return;
          case 15:
               if (index == 0) {
                    this.resources.loadImageSet("15px", 0, 12);
               }
               if (index == 1) {
                    this.resources.loadImageSet("15px", 1, 12);
               }
               return;
          case 19:
               if (index == 0) {
                    this.resources.loadImageSet("19px", 0, 19);
               }
               return;
          default:
               return;
          }
     }

     /**
      * Makes sure the image sets a screen needs are present, loading only slots that are still
      * null, so paint code can call it every frame. Sizes 12, 14 and 15 share one set: the 12px
      * files in slots 0 to 2 plus a per-section slot.
      */
     public final void loadFontsFor(int size) {
          switch (size) {
          case 0:
               if (this.resources.backgroundImages[0] == null) {
                    this.resources.loadImageSet("theme", 0, 0);
               }
               if (this.resources.backgroundImages[1] == null) {
                    this.resources.loadImageSet("theme", 1, 0);
               }
               if (this.resources.backgroundImages[2] == null) {
                    this.resources.loadImageSet("theme", 2, 0);
               }
               if (this.resources.backgroundImages[3] == null) {
                    this.resources.loadImageSet("theme", 3, 0);
               }
               if (this.resources.backgroundImages[4] == null) {
                    this.resources.loadImageSet("theme", 4, 0);
               }
               if (this.resources.backgroundImages[5] == null) {
                    this.resources.loadImageSet("theme", 5, 0);
               }
               return;
          case 10:
               if (this.resources.frameImages[1] == null) {
                    this.resources.loadImageSet("10px", 1, 10);
               }
               return;
          case 12:
          case 14:
          case 15:
               if (this.resources.fontImages[0] == null) {
                    this.resources.loadImageSet("12px", 0, 12);
               }
               if (this.resources.fontImages[1] == null) {
                    this.resources.loadImageSet("12px", 1, 12);
               }
               if (this.resources.fontImages[2] == null) {
                    this.resources.loadImageSet("12px", 2, 12);
               }
               if (screenType != 2 && screenType != 7 && this.resources.fontImages[this.midlet.menu.sectionId + 3] == null) {
                    this.resources.loadImageSet("12px", this.midlet.menu.sectionId + 3, 12);
               }
               return;
          case 19:
               if (this.resources.iconImages[0] == null) {
                    this.resources.loadImageSet("19px", 0, 19);
               }
               return;
          default:
               return;
          }
     }

     /**
      * Empties all four image arrays of the resource loader, so later loadFontsFor calls read the
      * sets from their files again. Every startup screen change in this class calls it before the
      * next screen's sets are loaded.
      */
     public final void clearResourceCache() {
          for (int i = 0; i < this.resources.frameImages.length; i++) {
               this.resources.frameImages[i] = null;
          }
          for (int i = 0; i < this.resources.fontImages.length; i++) {
               this.resources.fontImages[i] = null;
          }
          for (int i = 0; i < this.resources.iconImages.length; i++) {
               this.resources.iconImages[i] = null;
          }
          for (int i = 0; i < this.resources.backgroundImages.length; i++) {
               this.resources.backgroundImages[i] = null;
          }
          System.gc();
     }

     /**
      * Draws nothing until update has set soundAsked on leaving the menu-loading screen; the left
      * soft key then turns sound on and the right one turns it off.
      */
     private void paintSoundPrompt(Graphics graphics) {
          if (this.soundAsked) {
               graphics.setColor(255, 255, 255);
               graphics.fillRect(0, 0, screenWidth, screenHeight);
               this.loadFontsFor(14);
               this.textRenderer.drawString(graphics, this.resources.fontImages[0], "Activate Sound?", centerX, centerY, 17, 12);
          }
     }

     private void paintSplash(Graphics graphics) {
          if (!this.splashShown) {
               System.out.println("here inpaintSplash");
               graphics.drawImage(this.splashScreen, 0, 0, 20);
               graphics.setColor(0);
               graphics.fillRect(0, 288, screenWidth, 17);
               graphics.drawImage(this.copyrightImage, centerX, 299, 33);
               graphics.drawImage(this.pressImage, centerX, 290, 33);
               this.splashShown = true;
               this.clearImages(3);
          }
     }

     /**
      * Opens the popup bar 16 pixels per tick while not reversed and closes it at the same rate
      * once reverseWipe is set, keeping it centred by moving the top 8 pixels. From 112 it takes
      * seven ticks to reach 0, and on the next tick it hands over to the bar wipe's retreat (state
      * 2 from bar 0) and calls resetPopupBar, which clears wipeActive and reverseWipe.
      */
     private void updatePopupBar() {
          System.out.println("-----------------------------------xxxxxxxxxxxxxxxx------------------");
          if (this.popupBarHeight <= this.popupBarMaxHeight && !this.reverseWipe) {
               this.popupBarY -= 8;
               this.popupBarHeight += 16;
          }
          if (this.reverseWipe && this.popupBarHeight > 0) {
               this.popupBarY += 8;
               this.popupBarHeight -= 16;
               return;
          }
          if (this.popupBarHeight <= 0 && this.reverseWipe) {
               this.wipeActive = false;
               this.wipeState = 2;
               this.wipeIndex = 0;
               this.resetPopupBar();
          }
     }

     /**
      * One timer tick. After a return from hiding it repaints and either restarts the menu music,
      * unless the menu is on item 4 or a bonus was granted, or raises the low-time warning if play
      * resumed with 10 or less left. Then, unless the canvas is hidden, it runs update and moves
      * the popup bar; a repaint is always requested.
      */
     public final void run() {
          if (this.resumePending) {
               this.repaint();
               if (this.soundEnabled && screenType == 4 && this.midlet.menu.menuIndex != 4 && !this.midlet.gameScreen.bonusGranted) {
                    this.controller.play((byte) 0);
                    this.repaint();
               } else if (this.soundEnabled && screenType == 5 && this.timeLeft <= 10 && !this.midlet.gameScreen.quitRequested && !this.puzzleComplete && GameScreen.state == 1) {
                    this.lowTimeWarning = true;
               }
               this.resumePending = false;
               this.hidden = false;
          }
          if (!this.hidden) {
               this.update();
               if (this.wipeActive && screenType != 4 && !this.midlet.gameScreen.tutorialMode) {
                    this.updatePopupBar();
               }
          }
          this.repaint();
     }

     /**
      * Called when the canvas becomes visible. A canvas hidden earlier gets resumePending so run
      * can restore the music, and the splash images are reloaded for screen 3. In the game screen,
      * a return while play is running or has just ended switches to the menu at item 4. Each game
      * branch needs screenType 5 and sets it to 4, so at most one of them runs.
      */
     public final void showNotify() {
          System.out.println("screenType::::::::::::" + screenType);
          if (this.hidden) {
               this.resumePending = true;
          }
          if (screenType == 3) {
               this.loadImages(3);
               this.splashShown = false;
          }
          // Game state 6: back to the menu at item 4 with its text animation restarted; textX ends
          // as menuLeft + 2 plus the width measured for item 0, since the second measurement
          // overwrites the first.
          if (screenType == 5 && GameScreen.state == 6) {
               System.out.println("333333333333333333################333333333333333333333333333");
               screenType = 4;
               this.midlet.gameScreen.releaseImages();
               this.midlet.menu.releaseImages();
               this.midlet.menu.loadImages();
               this.midlet.menu.screenState = 0;
               this.midlet.menu.menuIndex = 4;
               this.midlet.menu.selections[this.midlet.menu.menuIndex] = 0;
               this.midlet.menu.currentItems = this.midlet.menu.menuTexts[this.midlet.menu.menuIndex];
               this.midlet.canvas.controller.stop();
               this.midlet.menu.textX = this.midlet.menu.rightX;
               this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(this.midlet.menu.selections[this.midlet.menu.menuIndex], 12);
               this.midlet.menu.scrollSpeed++;
               this.midlet.menu.scrollingUp = true;
               this.midlet.menu.animating = true;
               this.midlet.menu.redrawPending = true;
               this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(0, 12);
               this.midlet.menu.textX = (short) (this.midlet.menu.menuLeft + 2 + this.midlet.menu.menuTextWidth);
          }
          // State 11 is set by handleSelect after the fourth find: the same menu return, plus
          // reward popup 13 picked and goalMessagePending set.
          if (GameScreen.state == 11 && screenType == 5) {
               screenType = 4;
               this.midlet.gameScreen.releaseImages();
               this.midlet.menu.releaseImages();
               this.midlet.menu.loadImages();
               this.midlet.menu.screenState = 0;
               this.midlet.menu.menuIndex = 4;
               this.midlet.menu.selections[this.midlet.menu.menuIndex] = 0;
               this.midlet.menu.currentItems = this.midlet.menu.menuTexts[this.midlet.menu.menuIndex];
               this.midlet.canvas.controller.stop();
               this.midlet.menu.textX = this.midlet.menu.rightX;
               this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(this.midlet.menu.selections[this.midlet.menu.menuIndex], 12);
               this.midlet.menu.scrollSpeed++;
               this.midlet.menu.scrollingUp = true;
               this.midlet.menu.animating = true;
               this.midlet.menu.redrawPending = true;
               this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(0, 12);
               this.midlet.menu.textX = (short) (this.midlet.menu.menuLeft + 2 + this.midlet.menu.menuTextWidth);
               this.midlet.gameScreen.popupIndex = 13;
               this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
               this.goalMessagePending = true;
          }
          try {
               // A return during play with no wipe, curtain or grid effect open leaves the game
               // for the menu and ends the method here.
               if (screenType == 5 && !this.midlet.gameScreen.tutorialMode && GameScreen.state == 1 && this.midlet.canvas.activePopup != 0 && this.midlet.canvas.activePopup != 6 && this.midlet.canvas.activePopup != 7) {
                    System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                    screenType = 4;
                    this.midlet.gameScreen.releaseImages();
                    this.midlet.menu.releaseImages();
                    this.midlet.menu.loadImages();
                    this.midlet.menu.screenState = 0;
                    this.midlet.menu.menuIndex = 4;
                    this.midlet.menu.selections[this.midlet.menu.menuIndex] = 0;
                    this.midlet.menu.currentItems = this.midlet.menu.menuTexts[this.midlet.menu.menuIndex];
                    this.midlet.canvas.controller.stop();
                    this.midlet.menu.textX = this.midlet.menu.rightX;
                    this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(this.midlet.menu.selections[this.midlet.menu.menuIndex], 12);
                    this.midlet.menu.scrollSpeed++;
                    this.midlet.menu.scrollingUp = true;
                    this.midlet.menu.animating = true;
                    this.midlet.menu.redrawPending = true;
                    this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(0, 12);
                    this.midlet.menu.textX = (short) (this.midlet.menu.menuLeft + 2 + this.midlet.menu.menuTextWidth);
                    return;
               }
               // With the wipe or time-up popup open before the level is complete, the popup id is
               // moved into menu.pendingPopup and the popup is cleared.
               if (screenType == 5 && !this.midlet.gameScreen.tutorialMode && (GameScreen.state == 1 || GameScreen.state == 0) && (this.midlet.canvas.activePopup == 0 || this.midlet.canvas.activePopup == 6) && !this.midlet.gameScreen.puzzleSolved) {
                    System.out.println("rrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
                    screenType = 4;
                    this.midlet.gameScreen.releaseImages();
                    this.midlet.menu.releaseImages();
                    this.midlet.menu.loadImages();
                    this.midlet.menu.screenState = 0;
                    this.midlet.menu.menuIndex = 4;
                    this.midlet.menu.selections[this.midlet.menu.menuIndex] = 0;
                    this.midlet.menu.currentItems = this.midlet.menu.menuTexts[this.midlet.menu.menuIndex];
                    this.midlet.canvas.controller.stop();
                    this.midlet.menu.textX = this.midlet.menu.rightX;
                    this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(this.midlet.menu.selections[this.midlet.menu.menuIndex], 12);
                    this.midlet.menu.scrollSpeed++;
                    this.midlet.menu.scrollingUp = true;
                    this.midlet.menu.animating = true;
                    this.midlet.menu.redrawPending = true;
                    this.midlet.menu.menuTextWidth = this.midlet.menu.measureText(0, 12);
                    this.midlet.menu.textX = (short) (this.midlet.menu.menuLeft + 2 + this.midlet.menu.menuTextWidth);
                    this.midlet.menu.pendingPopup = this.activePopup;
                    this.activePopup = -1;
               }
          } catch (Exception ex) {
               ex.printStackTrace();
          }
     }

     /**
      * Marks the canvas hidden, so run skips update until showNotify and the next tick, and stops
      * the music.
      */
     public final void hideNotify() {
          this.hidden = true;
          this.controller.stop();
     }

     /**
      * Advances the current screen by one tick; the popup timeout at the end runs whatever the
      * screen.
      */
     private void update() {
          switch (screenType) {

          //-- Logo screen animation
          case 1:
               if (this.logoAnimDone) {
                    this.logoFrame--;
               }
               if (this.logoFrame <= -1) {
                    try {
                         screenType = 7;
                         this.clearImages(1);
                         this.clearResourceCache();
                         this.loadFontsFor(12);
                         this.textRenderer.caption = "This game and its content are copyright material of Redfield Rovers - \u00a9 2008 Redfield Rovers Limited";
                         this.textRenderer.layoutCaption(screenWidth - 20, screenHeight, null, 12);
                    } catch (Exception ex) {
                         ex.printStackTrace();
                    }
               }
               break;

          case 3:
               this.splashTimer += 800;
               break;

          case 4:
               // On menu screen 0 the highlight slides every tick, and the balls scroll only once
               // the menu has been drawn; until then a repaint is requested.
               if (this.midlet.menu.screenState == 0) {
                    this.midlet.menu.slideHighlight();
                    if (this.midlet.menu.drawn) {
                         this.midlet.menu.scrollBalls();
                    } else {
                         this.repaint();
                    }
               }
               this.advancePopup(this.activePopup);
               break;

          case 5:
               switch (GameScreen.state) {
               case 0:
               case 2:
               case 3:
                    this.advancePopup(this.activePopup);
                    break;

               case 1:
                    // The game screen animates word banners 1 to 4 itself.
                    if (this.activePopup == 1 || this.activePopup == 2 || this.activePopup == 3 || this.activePopup == 4) {
                         this.midlet.gameScreen.updateBanner();
                    }
                    // An open selection is redrawn each tick from its start cell to the cursor, so
                    // the highlight follows cursor moves; markLine takes zero-based indices, hence
                    // the minus one.
                    if (this.selectionStarted) {
                         for (int row = 0; row < this.gridRows; row++) {
                              for (int col = 0; col < this.gridCols; col++) {
                                   this.highlightCells[row][col] = false;
                              }
                         }
                         this.markLine(this.startRow - 1, this.startCol - 1, this.cursorRow - 1, this.cursorCol - 1, (byte) 3);
                    }
                    // After a match, matchTicks counts ticks and each time it passes 2 one blink
                    // is counted, so three blinks take nine ticks. matchBlinkDone then clears all
                    // highlights on every tick until handleSelect starts a new selection.
                    if (this.lastMatch) {
                         this.matchTicks++;
                    }
                    if (this.matchBlinks < 3) {
                         if (this.matchTicks > 2) {
                              this.matchTicks = 0;
                              this.matchBlinks++;
                         }
                    } else {
                         this.matchBlinkDone = true;
                    }
                    if (this.matchBlinkDone) {
                         for (int row = 0; row < this.gridRows; row++) {
                              for (int col = 0; col < this.gridCols; col++) {
                                   this.highlightCells[row][col] = false;
                              }
                         }
                    }
                    // A select press is handled on the next tick unless input is paused or
                    // blocked; until then selectPressed stays set, since only handleSelect clears
                    // it here.
                    if (this.selectPressed && !this.inputPaused && !this.inputBlocked) {
                         this.handleSelect();
                    }
                    // scroll the word ticker and wrap to the next word
                    if (this.midlet.gameScreen.tutorialMode) {
                         if (this.tutorialWords != null) {
                              // A word leaves the ticker once its width plus the gap has passed x
                              // 0, and tickerX moves forward by that amount so it marks the next
                              // word's left edge. A 40-pixel word with gap 30 leaves at tickerX
                              // -71, and the next word starts at -1.
                              if (this.tickerX < -this.textRenderer.measureText(this.tutorialWords[this.tickerIndex], 12) - this.tickerGap) {
                                   this.tickerX = this.tickerX + this.textRenderer.measureText(this.tutorialWords[this.tickerIndex], 12) + this.tickerGap;
                                   this.tickerIndex++;
                              }
                              // Wrapping at length - 1 means the last tutorial word never becomes
                              // the leading word.
                              if (this.tickerIndex >= this.tutorialWords.length - 1) {
                                   this.tickerIndex = 0;
                              }
                         }
                    } else if (this.midlet.canvas.puzzleSection == 6 && this.midlet.menu.sectionId == 2) {
                         // Puzzle section 6 in menu section 2 scrolls the squad names and wraps at
                         // their full length.
                         if (this.squadNames != null) {
                              if (this.tickerX < -this.textRenderer.measureText(this.squadNames[this.tickerIndex], 12) - this.tickerGap) {
                                   this.tickerX = this.tickerX + this.textRenderer.measureText(this.squadNames[this.tickerIndex], 12) + this.tickerGap;
                                   this.tickerIndex++;
                              }
                              if (this.tickerIndex >= this.squadNames.length) {
                                   this.tickerIndex = 0;
                              }
                         }
                    } else if (this.clueWords != null) {
                         if (this.tickerX < -this.textRenderer.measureText(this.clueWords[this.tickerIndex], 12) - this.tickerGap) {
                              this.tickerX = this.tickerX + this.textRenderer.measureText(this.clueWords[this.tickerIndex], 12) + this.tickerGap;
                              this.tickerIndex++;
                         }
                         // Clues wrap before the last entry, the goal word that moveGoalToEnd put
                         // at the end.
                         if (this.tickerIndex >= this.clueWords.length - 1) {
                              this.tickerIndex = 0;
                         }
                    }
                    // The clock runs only with no frame effect, the puzzle unsolved, no popup, not
                    // in the tutorial, not paused and not complete. Every 14 ticks one unit comes
                    // off timeLeft and is added to elapsedSeconds, and in bonus mode bonusTicks
                    // also rises unless popupShown is set.
                    if (!this.midlet.gameScreen.frameActive && !this.midlet.gameScreen.puzzleSolved && this.activePopup == -1 && !this.midlet.gameScreen.tutorialMode && !this.timerPaused && !this.puzzleComplete) {
                         this.tickCounter--;
                         if (this.tickCounter <= 0) {
                              this.tickCounter = 14;
                              this.timeLeft--;
                              this.elapsedSeconds++;
                              if (this.bonusMode && !this.midlet.gameScreen.popupShown) {
                                   this.bonusTicks++;
                              }
                         }
                         // Time up: the curtain popup opens with reward 2, and quitRequested keeps
                         // this from firing again on later ticks.
                         if (!this.midlet.gameScreen.tutorialMode && this.timeLeft <= 0 && !this.midlet.gameScreen.quitRequested) {
                              this.activePopup = 6;
                              this.midlet.gameScreen.resetCurtain();
                              this.midlet.gameScreen.popupIndex = 2;
                              this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                              this.midlet.gameScreen.quitRequested = true;
                              this.controller.stop();
                         }
                    } else if (!this.midlet.gameScreen.puzzleSolved) {
                         // While the clock is held and the puzzle unsolved, countdownValue falls
                         // once per tick; from the 109 set by loadSection it reaches -11 after 120
                         // ticks, and the next tick clears frameActive, ending the frame effect.
                         if (this.midlet.gameScreen.countdownValue >= -10) {
                              this.midlet.gameScreen.countdownValue--;
                         } else {
                              this.midlet.gameScreen.frameActive = false;
                         }
                    }
                    // The low-time warning is raised at 10 or less, only with no popup open, and
                    // stays set until loadSection clears it.
                    if (this.timeLeft <= 10 && !this.midlet.gameScreen.quitRequested && !this.puzzleComplete && this.activePopup == -1 && !this.lowTimeWarning) {
                         this.lowTimeWarning = true;
                    }
                    // Each pending word popup opens when elapsedSeconds is 4. The test holds on
                    // every tick while elapsedSeconds stays 4, but the pending flag is cleared on
                    // the first, so each popup opens once; if several are pending, later ones
                    // replace activePopup in the order freeze, goal, flaming, glowing.
                    if (this.elapsedSeconds == 4 && this.midlet.gameScreen.freezeWordPending) {
                         this.resetWordSlide(2);
                         this.activePopup = 2;
                         this.midlet.gameScreen.popupIndex = 4;
                         this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                         this.midlet.gameScreen.freezeWordPending = false;
                         this.advancePopup(this.activePopup);
                         this.midlet.gameScreen.freezeWordShown = true;
                    }
                    if (this.elapsedSeconds == 4 && this.midlet.gameScreen.goalWordPending) {
                         this.midlet.gameScreen.goalWordShown = true;
                         this.resetWordSlide(3);
                         this.activePopup = 3;
                         this.midlet.gameScreen.popupIndex = 10;
                         this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                         this.midlet.gameScreen.goalWordPending = false;
                         this.advancePopup(this.activePopup);
                    }
                    if (this.elapsedSeconds == 4 && this.midlet.gameScreen.flamingWordPending) {
                         this.resetWordSlide(1);
                         this.activePopup = 1;
                         this.midlet.gameScreen.popupIndex = 3;
                         this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                         this.midlet.gameScreen.flamingWordPending = false;
                         this.advancePopup(this.activePopup);
                         this.midlet.gameScreen.flamingWordShown = true;
                    }
                    // At 16 a requested hint becomes active on a word the game screen picks;
                    // clearing hintRequested makes this happen once.
                    if (this.elapsedSeconds == 16 && this.midlet.gameScreen.hintRequested) {
                         this.midlet.gameScreen.hintRequested = false;
                         this.midlet.gameScreen.hintActive = true;
                         this.midlet.gameScreen.hintTarget = this.midlet.gameScreen.pickUnfoundWord();
                    }
                    if (this.elapsedSeconds == 4 && this.midlet.gameScreen.glowingWordPending) {
                         this.midlet.gameScreen.glowingWordShown = true;
                         this.resetWordSlide(4);
                         this.activePopup = 4;
                         this.midlet.gameScreen.popupIndex = 12;
                         this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                         this.midlet.gameScreen.glowingWordPending = false;
                         this.advancePopup(this.activePopup);
                    }
                    // Without glow, reward 12 is picked again on every tick while elapsedSeconds
                    // is 16, since no flag changes here.
                    if (this.elapsedSeconds == 16 && !this.midlet.gameScreen.glowEnabled) {
                         this.midlet.gameScreen.popupIndex = 12;
                         this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                    }
                    if (this.midlet.gameScreen.glowEnabled && this.elapsedSeconds == 10) {
                         this.bonusBlink = true;
                    }
                    // In bonus mode the clue target or clue page changes on a bonusTicks schedule.
                    if (this.bonusMode) {
                         this.rotateBonusClues();
                    }
                    // finishPuzzle runs on the 11th tick after puzzleComplete is set and clears
                    // that flag, so it runs once.
                    if (this.puzzleComplete) {
                         this.completeDelay++;
                         if (this.completeDelay > 10) {
                              this.finishPuzzle();
                         }
                    }
                    // introBlink goes off once blinkTicks passes 25; past 80 bonusBlink goes off
                    // and the counter restarts from 0.
                    this.blinkTicks++;
                    if (this.blinkTicks > 25) {
                         this.introBlink = false;
                         if (this.blinkTicks > 80) {
                              this.bonusBlink = false;
                              this.blinkTicks = 0;
                         }
                    }
                    // pulseTicks cycles from 0 to 20.
                    this.pulseTicks++;
                    if (this.pulseTicks > 20) {
                         this.pulseTicks = 0;
                    }
                    this.advancePopup(this.activePopup);
                    break;

               // Game state 6 has its own clock, one unit per 10 ticks. At time up it switches to
               // state 1 and opens the curtain popup as above, and its low-time warning starts
               // below 9 rather than at 10.
               case 6:
                    if (!this.midlet.gameScreen.frameActive && !this.midlet.gameScreen.puzzleSolved && this.activePopup == -1) {
                         this.tickCounter--;
                         if (this.tickCounter <= 0) {
                              this.tickCounter = 10;
                              this.timeLeft--;
                              this.elapsedSeconds++;
                         }
                         if (this.timeLeft <= 0 && !this.midlet.gameScreen.quitRequested) {
                              GameScreen.state = 1;
                              this.activePopup = 6;
                              this.midlet.gameScreen.resetCurtain();
                              this.midlet.gameScreen.popupIndex = 2;
                              this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                              this.midlet.gameScreen.quitRequested = true;
                              this.controller.stop();
                         }
                    } else if (!this.midlet.gameScreen.puzzleSolved) {
                         if (this.midlet.gameScreen.countdownValue >= -10) {
                              this.midlet.gameScreen.countdownValue--;
                         } else {
                              this.midlet.gameScreen.frameActive = false;
                         }
                    }
                    if (this.puzzleComplete) {
                         this.completeDelay++;
                         if (this.completeDelay > 10) {
                              this.finishPuzzle();
                         }
                    }
                    if (this.timeLeft < 9 && !this.midlet.gameScreen.quitRequested && !this.puzzleComplete && this.activePopup == -1 && !this.lowTimeWarning) {
                         this.lowTimeWarning = true;
                    }
                    this.advancePopup(this.activePopup);
                    break;

               case 14:
                    this.midlet.gameScreen.updateConfetti();
                    break;

               default:
                    break;
               }
               break;

          // Menu loading builds everything in one tick, then fills the bar. progressFillWidth is
          // set to its maximum of 206, above 176, so the test always passes: the first time, the
          // sound prompt opens with the 14-pixel sets loaded, and if this screen runs again after
          // the prompt was answered, the logo is loaded and shown.
          case 6:
               this.advanceProgress();
               this.loadImages(6);
               this.progressFillWidth = this.progressFillMax;
               this.repaint();
               this.serviceRepaints();
               if (this.progressFillWidth > this.progressFillMax - 30) {
                    if (!this.soundAsked) {
                         try {
                              screenType = 2;
                              this.soundAsked = true;
                              this.clearResourceCache();
                              this.loadFontsFor(14);
                              break;
                         } catch (Exception ex) {
                              ex.printStackTrace();
                              break;
                         }
                    }
                    this.loadImages(1);
                    screenType = 1;
               }
               break;

          case 7:
               this.copyrightTicks++;
               if (this.copyrightTicks > 30) {
                    this.clearResourceCache();
                    this.loadImages(3);
                    this.splashTimer = 0;
                    screenType = 3;
               }
               break;

          default:
               break;
          }
          // close a popup that has stayed open too long
          if (this.activePopup != -1) {
               this.popupTicks++;
          } else {
               this.popupTicks = 0;
          }
          // A popup open for more than 40 ticks in a row is closed by the game screen; the counter
          // resets whenever no popup is open.
          if (this.popupTicks > 40) {
               this.midlet.gameScreen.closePopup();
               this.popupTicks = 0;
          }
     }

     /**
      * Passes section ids 0 to 4 through and maps every other value to 5; 7 and -1 both give 5.
      */
     private static int clampIndex(int section) {
          if (section == 0) {
               return 0;
          }
          if (section == 1) {
               return 1;
          }
          if (section == 2) {
               return 2;
          }
          if (section == 3) {
               return 3;
          }
          if (section == 4) {
               return 4;
          }
          return 5;
     }

     /**
      * Restarts the clock for a section: elapsedSeconds becomes 0, tickCounter 0 so the first
      * counted tick steps the clock, and timeLeft the section's start time. Section 5 uses
      * sectionTime4, and any other value changes nothing.
      */
     public final void resetSectionTimer(int section) {
          if (section == 0) {
               this.elapsedSeconds = 0;
               this.tickCounter = 0;
               this.timeLeft = this.sectionTime0;
               return;
          }
          if (section == 1) {
               this.elapsedSeconds = 0;
               this.tickCounter = 0;
               this.timeLeft = this.sectionTime1;
               return;
          }
          if (section == 2) {
               this.elapsedSeconds = 0;
               this.tickCounter = 0;
               this.timeLeft = this.sectionTime2;
               return;
          }
          if (section == 3) {
               this.elapsedSeconds = 0;
               this.tickCounter = 0;
               this.timeLeft = this.sectionTime3;
               return;
          }
          if (section == 4) {
               this.elapsedSeconds = 0;
               this.tickCounter = 0;
               this.timeLeft = this.sectionTime4;
               return;
          }
          if (section == 5) {
               this.elapsedSeconds = 0;
               this.tickCounter = 0;
               this.timeLeft = this.sectionTime4;
          }
     }

     /**
      * Sets up a puzzle. The first block resets scores, the ticker and bonus counters in every
      * case. With refill false it also may unlock the section's bonus round, resets the selection,
      * cursor and clock (banking unused time) and clears the found grids; with refill true those
      * stay. The remaining steps run in a fixed order: pick the puzzle section, read the letters,
      * read the clues and move the goal to the end, overwrite the goal letters, copy them to the
      * grid, then build the clue lists.
      */
     public final void loadSection(boolean refill) {
          System.out.println("fill grid called");
          this.lowTimeWarning = false;
          this.tickerIndex = 0;
          this.tickerDrawIndex = 0;
          this.clueCount = 0;
          this.tickerX = 300;
          this.selectionLocked = false;
          this.lastMatch = false;
          this.selectPressed = false;
          this.endPointSet = false;
          this.midlet.gameScreen.puzzleSolved = false;
          this.midlet.gameScreen.quitRequested = false;
          this.roundScore = 0;
          this.score = 0;
          this.midlet.gameScreen.barWarning = false;
          this.bonusFoundCount = 0;
          this.bonusClueOffset = 0;
          this.bonusTicks = 0;
          this.pageItemCount = 0;
          this.pageStart = 0;
          this.pageClueIds = null;
          this.unsolvedCursor = 0;
          this.bonusLocked = false;
          this.highScoreBonus = false;
          if (!refill) {
               this.midlet.gameScreen.barWarning = false;
               this.bonusFoundCount = 0;
               this.bonusClueOffset = 0;
               this.bonusTicks = 0;
               this.pageItemCount = 0;
               this.pageStart = 0;
               this.pageClueIds = null;
               this.unsolvedCursor = 0;
               this.bonusLocked = false;
               // unlock the section's bonus round once enough puzzles or points are reached
               if (!this.midlet.canvas.bonusMode) {
                    switch (this.midlet.menu.sectionId) {
                    case 0:
                         // Section 0 unlocks its bonus round once, after puzzle 7, with 2400
                         // points or on reaching puzzle 12; reaching it by points sets
                         // highScoreBonus, which raises the per-word rate in addTimeBonus. Every
                         // unlock switches puzzleSection to 5 and reloads the game screen's images
                         // and theme.
                         if (this.midlet.canvas.puzzleIndex > 7 && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] && (this.midlet.menu.points >= 2400 || this.midlet.canvas.puzzleIndex == 12)) {
                              this.midlet.gameScreen.bonusRound = true;
                              this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                              this.puzzleSection = 5;
                              this.midlet.gameScreen.releaseImages();
                              this.midlet.gameScreen.loadImages();
                              this.midlet.gameScreen.loadTheme(this.midlet.menu.sectionId);
                              if (this.midlet.menu.points >= 2400) {
                                   this.highScoreBonus = true;
                              }
                         }
                         break;
                    case 1:
                         // Section 1 unlocks once, with more than 9 puzzles or 18000 points,
                         // whichever comes first; when the points are reached there is no minimum
                         // puzzle count.
                         if (this.midlet.canvas.puzzleIndex <= 9 && this.midlet.menu.points < 18000 || this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                              break;
                         }
                         this.midlet.gameScreen.bonusRound = true;
                         this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                         this.puzzleSection = 5;
                         this.midlet.gameScreen.releaseImages();
                         this.midlet.gameScreen.loadImages();
                         this.midlet.gameScreen.loadTheme(this.midlet.menu.sectionId);
                         if (this.midlet.menu.points >= 18000) {
                              this.highScoreBonus = true;
                         }
                         break;
                    case 2:
                         // Section 2 unlocks past puzzle 6 with 45000 points, or at puzzle 14
                         // whatever the points.
                         if ((this.midlet.canvas.puzzleIndex > 6 && this.midlet.menu.points >= 45000 || this.midlet.canvas.puzzleIndex >= 14) && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                              this.midlet.gameScreen.bonusRound = true;
                              this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                              this.puzzleSection = 5;
                              this.midlet.gameScreen.releaseImages();
                              this.midlet.gameScreen.loadImages();
                              this.midlet.gameScreen.loadTheme(this.midlet.menu.sectionId);
                              if (this.midlet.menu.points >= 45000) {
                                   this.highScoreBonus = true;
                              }
                         }
                         break;
                    case 3:
                         // Sections 3 and 4 unlock past puzzle 4 with 75000 or 100000 points, or
                         // past puzzle 13, and also set extendedBonus.
                         if ((this.midlet.canvas.puzzleIndex > 4 && this.midlet.menu.points >= 75000 || this.midlet.canvas.puzzleIndex > 13) && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                              this.midlet.gameScreen.bonusRound = true;
                              this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                              this.puzzleSection = 5;
                              this.midlet.gameScreen.releaseImages();
                              this.midlet.gameScreen.loadImages();
                              this.midlet.gameScreen.loadTheme(this.midlet.menu.sectionId);
                              this.midlet.gameScreen.extendedBonus = true;
                              if (this.midlet.menu.points >= 75000) {
                                   this.highScoreBonus = true;
                              }
                         }
                         break;
                    case 4:
                         if ((this.midlet.canvas.puzzleIndex > 4 && this.midlet.menu.points >= 100000 || this.midlet.canvas.puzzleIndex > 13) && !this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId]) {
                              this.midlet.gameScreen.bonusRound = true;
                              this.midlet.gameScreen.podiumPlayed[this.midlet.menu.sectionId] = true;
                              this.puzzleSection = 5;
                              this.midlet.gameScreen.releaseImages();
                              this.midlet.gameScreen.loadImages();
                              this.midlet.gameScreen.loadTheme(this.midlet.menu.sectionId);
                              this.midlet.gameScreen.extendedBonus = true;
                              if (this.midlet.menu.points >= 100000) {
                                   this.highScoreBonus = true;
                              }
                         }
                         break;
                    default:
                         break;
                    }
               }
          }
          // Outside a bonus, the puzzle section follows the menu's section id, clamped so unknown
          // ids use 5.
          if (!this.midlet.gameScreen.bonusRound && !this.bonusMode) {
               this.puzzleSection = clampIndex(this.midlet.menu.sectionId);
          }
          if (!refill) {
               this.startRow = 0;
               this.startCol = 0;
               this.endRow = 0;
               this.endCol = 0;
               this.selectionStarted = false;
               this.goalCounted = false;
               this.cursorX = this.cursorHomeX;
               this.cursorY = this.cursorHomeY;
               this.foundCount = 0;
               this.cursorCol = 1;
               this.cursorRow = 1;
               // unused time of the previous puzzle is carried over
               if (this.midlet.canvas.puzzleSection == 5) {
                    // A section 0 puzzle finished with elapsedSeconds at 100 banks 180 - 100 = 80
                    // when the next puzzle loads; nothing is banked before the first puzzle.
                    if (this.puzzleIndex > 0) {
                         this.savedTime += this.sectionTime4 - this.elapsedSeconds;
                    }
                    this.elapsedSeconds = 0;
                    this.tickCounter = 0;
                    this.timeLeft = this.sectionTime4;
               } else if (this.midlet.canvas.puzzleSection == 6) {
                    // Section 6 starts from 120, or from 120 plus the bank once it holds 120 or
                    // more, and totals above 400 drop to 300: a bank of 150 gives 270, a bank of
                    // 300 gives 420 and so 300, and a bank of 100 gives 120.
                    this.elapsedSeconds = 0;
                    this.tickCounter = 0;
                    if (this.savedTime < 120) {
                         this.timeLeft = 120;
                    } else {
                         this.timeLeft = 120 + this.savedTime;
                    }
                    if (this.timeLeft > 400) {
                         this.timeLeft = 300;
                    }
               } else if (this.midlet.menu.sectionId == 0) {
                    if (this.puzzleIndex > 0) {
                         this.savedTime += this.sectionTime0 - this.elapsedSeconds;
                    }
                    this.elapsedSeconds = 0;
                    this.tickCounter = 0;
                    this.timeLeft = this.sectionTime0;
               } else if (this.midlet.menu.sectionId == 1) {
                    if (this.puzzleIndex > 0) {
                         this.savedTime += this.sectionTime1 - this.elapsedSeconds;
                    }
                    this.elapsedSeconds = 0;
                    this.tickCounter = 0;
                    this.timeLeft = this.sectionTime1;
               } else if (this.midlet.menu.sectionId == 2) {
                    if (this.puzzleIndex > 0) {
                         this.savedTime += this.sectionTime2 - this.elapsedSeconds;
                    }
                    this.elapsedSeconds = 0;
                    this.tickCounter = 0;
                    this.timeLeft = this.sectionTime2;
               } else if (this.midlet.menu.sectionId == 3) {
                    if (this.puzzleIndex > 0) {
                         this.savedTime += this.sectionTime3 - this.elapsedSeconds;
                    }
                    this.elapsedSeconds = 0;
                    this.tickCounter = 0;
                    this.timeLeft = this.sectionTime3;
               } else if (this.midlet.menu.sectionId == 4) {
                    if (this.puzzleIndex > 0) {
                         this.savedTime += this.sectionTime4 - this.elapsedSeconds;
                    }
                    this.elapsedSeconds = 0;
                    this.tickCounter = 0;
                    this.timeLeft = this.sectionTime4;
               }
               for (int row = 0; row < this.gridRows; row++) {
                    for (int col = 0; col < this.gridCols; col++) {
                         this.highlightCells[row][col] = false;
                    }
               }
          }
          int cellCounter = 0;
          int maxPuzzle = 0;
          // Highest readable puzzle for the current puzzle section; both bonus sections share
          // maxBonusPuzzle.
          switch (this.puzzleSection) {
          case 0:
               maxPuzzle = this.maxPuzzle0;
               break;
          case 1:
               maxPuzzle = this.maxPuzzle1;
               break;
          case 2:
               maxPuzzle = this.maxPuzzle2;
               break;
          case 3:
               maxPuzzle = this.maxPuzzle3;
               break;
          case 4:
               maxPuzzle = this.maxPuzzle4;
               break;
          case 5:
          case 6:
               maxPuzzle = this.maxBonusPuzzle;
               break;
          default:
               break;
          }
          // Normal puzzles are read by puzzleIndex. The tutorial always reads block 0 of its own
          // file and parks the cursor at home after saving where it was, and a bonus round reads
          // the block numbered by the section id. Past maxPuzzle nothing is read and gridCells
          // keeps the last puzzle's letters.
          if (!this.midlet.gameScreen.bonusRound && !this.bonusMode || this.midlet.gameScreen.tutorialMode) {
               if (this.midlet.gameScreen.tutorialMode) {
                    this.loadPuzzleSection(0, 0);
                    this.savedCursorX = this.cursorX;
                    this.savedCursorY = this.cursorY;
                    this.savedCursorCol = this.cursorCol;
                    this.savedCursorRow = this.cursorRow;
                    this.cursorCol = 1;
                    this.cursorRow = 1;
                    this.cursorX = this.cursorHomeX;
                    this.cursorY = this.cursorHomeY;
               } else if (this.puzzleIndex <= maxPuzzle) {
                    this.loadPuzzleSection(this.puzzleIndex, this.puzzleSection);
               }
          } else {
               this.loadPuzzleSection(this.midlet.menu.sectionId, this.puzzleSection);
          }
          // Clue lines follow the same numbering as the puzzle blocks: line puzzleIndex, or the
          // section id in a bonus round; maxPuzzle is looked up again by the menu's section id for
          // the clue read.
          if (!this.midlet.gameScreen.tutorialMode) {
               if (this.midlet.menu.sectionId == 0) {
                    maxPuzzle = this.maxPuzzle0;
               } else if (this.midlet.menu.sectionId == 1) {
                    maxPuzzle = this.maxPuzzle1;
               } else if (this.midlet.menu.sectionId == 2) {
                    maxPuzzle = this.maxPuzzle2;
               } else if (this.midlet.menu.sectionId == 3) {
                    maxPuzzle = this.maxPuzzle3;
               } else if (this.midlet.menu.sectionId == 4) {
                    maxPuzzle = this.maxPuzzle4;
               }
               if (!this.midlet.gameScreen.bonusRound && !this.bonusMode || this.midlet.gameScreen.tutorialMode) {
                    if (this.puzzleIndex <= maxPuzzle && !this.midlet.gameScreen.tutorialMode) {
                         this.clueCoords = this.readClueCoords("section" + this.puzzleSection + "Clue.txt", this.puzzleIndex);
                         this.clueCoords = this.moveGoalToEnd(this.clueCoords);
                    }
               } else {
                    this.clueCoords = this.readClueCoords("section" + this.puzzleSection + "Clue.txt", this.midlet.menu.sectionId);
                    this.clueCoords = this.moveGoalToEnd(this.clueCoords);
                    this.goalFound = false;
               }
               // Must follow moveGoalToEnd, which finds the goal by reading GOAL from gridCells;
               // after placeGoalLetters has overwritten those cells the word would no longer read
               // GOAL.
               if (!this.goalFound) {
                    this.placeGoalLetters();
               }
          }
          for (int row = 0; row < 10; row++) {
               for (int col = 0; col < 10; col++) {
                    // gridCells is row-major, so counter n fills row n / 10, column n % 10.
                    this.gridLetters[row][col] = this.gridCells[cellCounter];
                    if (!refill) {
                         this.foundCells[row][col] = 0;
                         this.bonusCells[row][col] = 0;
                         this.clueCells[row][col] = false;
                    }
                    cellCounter++;
               }
          }
          // Builds the clue lists from the coordinates. The goal is the last group, so its cells
          // stay out of clueCells, and while goalFound is false its text reads as the replacement
          // letters.
          if (!this.midlet.gameScreen.tutorialMode) {
               StringBuffer buffer = new StringBuffer();
               this.clueWords = new String[this.clueCoords.length / 4];
               if (!refill) {
                    this.foundClues = new boolean[this.clueWords.length];
               }
               this.clueStringCount = 0;
               // An exception from markClueCells, such as an index outside the 10 x 10 grid, is
               // ignored and the word is still read.
               for (int i = 0; i < this.clueCoords.length; i += 4) {
                    this.clueStartCol = this.clueCoords[i];
                    this.clueStartRow = this.clueCoords[i + 1];
                    this.clueEndCol = this.clueCoords[i + 2];
                    this.clueEndRow = this.clueCoords[i + 3];
                    if (i < this.clueCoords.length - 4) {
                         try {
                              this.markClueCells(this.clueStartCol - 1, this.clueStartRow - 1, this.clueEndCol - 1, this.clueEndRow - 1);
                         } catch (Exception ex) {
                         }
                    }
                    String word = this.readWord(this.clueStartCol, this.clueStartRow, this.clueEndCol, this.clueEndRow);
                    this.clueStrings[this.clueStringCount] = word;
                    this.clueStringCount++;
                    // Each word is appended as <B>WORD|, and clueListText is cut at the last '<'
                    // (char 60), so it lists every word but the last: for words ABC and DEF it is
                    // <B>ABC|.
                    buffer.append("<B>" + word + "|");
                    this.clueWords[i / 4] = word;
                    this.clueMarkup = buffer.toString().trim();
                    this.clueListText = this.clueMarkup.substring(0, this.clueMarkup.lastIndexOf(60));
                    // clueCount includes the goal group, and handleSelect treats the puzzle as
                    // done at clueCount - 1 finds.
                    this.clueCount++;
               }
               this.midlet.gameScreen.bonusGranted = false;
               this.midlet.gameScreen.hideClues = false;
               this.midlet.gameScreen.popupShown = false;
               // randomInt(4) gives a value from 0 to 3.
               this.randomSlot = (byte) this.randomInt(4);
               this.midlet.gameScreen.hintCounter = 0;
               // Bonus rounds replace the clue list: section 3 shows pages of four, section 2 the
               // squad names and section 4 words with blanked letters.
               if (this.bonusMode) {
                    if (this.midlet.menu.sectionId == 3) {
                         this.showClueList();
                    }
                    if (this.midlet.menu.sectionId == 2) {
                         this.clueListText = "";
                         for (int i = 0; i < this.squadNames.length; i++) {
                              this.clueListText = this.clueListText + "<B>" + this.squadNames[i] + "|";
                         }
                    }
                    if (this.midlet.menu.sectionId == 4) {
                         this.blankOutLetters();
                    }
               }
               // Section 6 moves the timer display, and sections 1 and 3 also size the bar and
               // centre it: width 200 gives x 20 and width 240 gives x 0. Section 1 also builds
               // its first list of unsolved clues.
               if (this.puzzleSection == 6) {
                    this.midlet.gameScreen.timerX = 26;
                    this.midlet.gameScreen.timerY = 18;
                    if (this.midlet.menu.sectionId == 1) {
                         this.midlet.gameScreen.barStep = 8;
                         this.midlet.gameScreen.barWidth = 200;
                         this.midlet.gameScreen.barX = (screenWidth - this.midlet.gameScreen.barWidth) / 2;
                         this.collectUnsolved();
                    } else if (this.midlet.menu.sectionId == 3) {
                         this.midlet.gameScreen.barStep = 4;
                         this.midlet.gameScreen.barWidth = 240;
                         this.midlet.gameScreen.barX = (screenWidth - this.midlet.gameScreen.barWidth) / 2;
                    }
               } else {
                    this.midlet.gameScreen.timerX = 154;
                    this.midlet.gameScreen.timerY = 25;
               }
          }
          if (this.puzzleSection == 5 || this.bonusMode || this.midlet.gameScreen.tutorialMode) {
               this.midlet.gameScreen.resetFlags();
          }
          // Each puzzle starts with no frame or burst effect and with countdownValue at 109, the
          // start of the frame effect's timeout in update.
          this.midlet.gameScreen.frameActive = false;
          this.midlet.gameScreen.burstActive = false;
          this.midlet.gameScreen.countdownValue = 109;
     }

     /**
      * Builds the next page of up to four clue words for the paged bonus. While pageStart is 4 or
      * less, the page is the next four words in order and pageStart moves on by four, so calls
      * give words 0 to 3, then 4 to 7. After that each page is the first four words still unfound,
      * leaving out the last word. pageClueIds records which clue each line shows for isMatch, and
      * the page is laid out with foundClues marking finished words.
      */
     public final void showClueList() {
          if (this.pageBuffer.length() > 0) {
               this.pageBuffer.delete(0, this.pageBuffer.length());
          }
          if (this.pageStart <= 4) {
               this.pageClueIds = new int[4];
               int slot = 0;
               for (int index = this.pageStart; index < this.pageStart + 4; index++) {
                    this.pageBuffer.append("<B>" + this.clueWords[index] + "|");
                    this.pageClueIds[slot] = index;
                    slot++;
               }
               this.pageStart += 4;
          } else {
               int remaining = 0;
               int slot = 0;
               this.pageItemCount = 0;
               for (int i = 0; i < this.foundClues.length - 1; i++) {
                    if (!this.foundClues[i]) {
                         remaining++;
                    }
               }
               // Two remaining words give a two-slot page, while six give four slots and the fifth
               // unfound word stops the loop; with nothing left pageClueIds is null.
               if (remaining > 0) {
                    if (remaining >= 4) {
                         this.pageClueIds = new int[4];
                    } else {
                         this.pageClueIds = new int[remaining];
                    }
                    for (int i = 0; i < this.foundClues.length - 1; i++) {
                         if (!this.foundClues[i]) {
                              if (this.pageItemCount >= 4) {
                                   this.pageItemCount = 0;
                                   break;
                              }
                              this.pageItemCount++;
                              this.pageBuffer.append("<B>" + this.clueWords[i] + "|");
                              this.pageClueIds[slot] = i;
                              slot++;
                         }
                    }
               } else {
                    this.pageClueIds = null;
               }
          }
          this.textRenderer.text = this.pageBuffer.toString();
          this.textRenderer.sourceText = this.textRenderer.text;
          this.textRenderer.topLine = 0;
          this.textRenderer.highlighted = this.foundClues;
          this.textRenderer.layoutText(120, 150, null, 12);
          this.midlet.gameScreen.hideClues = true;
     }

     /**
      * Hides letters in each clue word for section 4's bonus: one blank for 4 letters, two for 5
      * or 6, three for any other length. Positions are random and can repeat, so a word may end up
      * with fewer blanks than planned. The list text leaves out the last word.
      */
     private void blankOutLetters() {
          for (int i = 0; i < this.clueWords.length; i++) {
               switch (this.clueWords[i].length()) {
               case 4:
                    this.blanksToAdd = 1;
                    break;
               case 5:
               case 6:
                    this.blanksToAdd = 2;
                    break;
               default:
                    this.blanksToAdd = 3;
                    break;
               }
               StringBuffer buffer = new StringBuffer(this.clueWords[i]);
               while (this.blanksToAdd >= 1) {
                    buffer.setCharAt(this.randomInt(this.clueWords[i].length()), '_');
                    this.blanksToAdd--;
               }
               this.clueWords[i] = buffer.toString();
          }
          this.clueListText = "";
          for (int i = 0; i < this.clueWords.length - 1; i++) {
               this.clueListText = this.clueListText + "<B>" + this.clueWords[i] + "|";
          }
     }

     /**
      * Returns the groups with the one reading GOAL, forwards or backwards, moved to the end and
      * the rest kept in order, and copies that group into goalCoords: groups A, G, B with G the
      * goal become A, B, G. If no group spells the goal, the result keeps its zero fill and
      * goalCoords stays all zeros; an exception prints the group offset reached.
      */
     private int[] moveGoalToEnd(int[] coords) {
          int i = 0;
          try {
               this.reorderedCoords = new int[coords.length];
               this.goalCoords = new int[4];
               for (i = 0; i < coords.length; i += 4) {
                    this.clueStartCol = coords[i];
                    this.clueStartRow = coords[i + 1];
                    this.clueEndCol = coords[i + 2];
                    this.clueEndRow = coords[i + 3];
                    String word = this.readWord(this.clueStartCol, this.clueStartRow, this.clueEndCol, this.clueEndRow);
                    if (word.equals("GOAL") || word.equals("LAOG")) {
                         System.arraycopy(coords, 0, this.reorderedCoords, 0, i);
                         System.arraycopy(coords, i + 4, this.reorderedCoords, i, coords.length - (i + 4));
                         System.arraycopy(coords, i, this.reorderedCoords, coords.length - 4, 4);
                         System.arraycopy(coords, i, this.goalCoords, 0, 4);
                    }
               }
          } catch (Exception ex) {
               System.out.println("in the goal " + i);
          }
          return this.reorderedCoords;
     }

     /**
      * Writes goalLetters over the goal's cells in gridCells, walking from start to end in
      * whichever of eight directions they lie, one letter per cell. A goal from (3, 5) to (6, 5)
      * writes cells 42 to 45. Start equal to end matches no case and writes nothing, and the
      * diagonal walks are driven by x, so they expect equal column and row distances.
      */
     private void placeGoalLetters() {
          int startX = this.goalCoords[0];
          int startY = this.goalCoords[1];
          int endX = this.goalCoords[2];
          int endY = this.goalCoords[3];
          if (startX == endX && startY < endY) {
               int y = startY;
               int letter = 0;
               while (y <= endY) {
                    int cell = cellIndex(startX, y);
                    this.gridCells[cell] = this.goalLetters[letter];
                    y++;
                    letter++;
               }
               return;
          }
          if (startY == endY && startX < endX) {
               int x = startX;
               int letter = 0;
               while (x <= endX) {
                    int cell = cellIndex(x, startY);
                    this.gridCells[cell] = this.goalLetters[letter];
                    x++;
                    letter++;
               }
               return;
          }
          if (startX == endX && startY > endY) {
               int y = startY;
               int letter = 0;
               while (y >= endY) {
                    int cell = cellIndex(startX, y);
                    this.gridCells[cell] = this.goalLetters[letter];
                    y--;
                    letter++;
               }
               return;
          }
          if (startY == endY && startX > endX) {
               int x = startX;
               int letter = 0;
               while (x >= endX) {
                    int cell = cellIndex(x, startY);
                    this.gridCells[cell] = this.goalLetters[letter];
                    x--;
                    letter++;
               }
               return;
          }
          if (startX < endX && startY < endY) {
               int y = startY;
               int x = startX;
               int letter = 0;
               while (x <= endX) {
                    int cell = cellIndex(x, y);
                    this.gridCells[cell] = this.goalLetters[letter];
                    y++;
                    x++;
                    letter++;
               }
               return;
          }
          if (startX > endX && startY > endY) {
               int y = startY;
               int x = startX;
               int letter = 0;
               while (x >= endX) {
                    int cell = cellIndex(x, y);
                    this.gridCells[cell] = this.goalLetters[letter];
                    y--;
                    x--;
                    letter++;
               }
               return;
          }
          if (startX > endX && startY < endY) {
               int y = startY;
               int x = startX;
               int letter = 0;
               while (x >= endX) {
                    int cell = cellIndex(x, y);
                    this.gridCells[cell] = this.goalLetters[letter];
                    y++;
                    x--;
                    letter++;
               }
               return;
          }
          if (startX < endX && startY > endY) {
               int y = startY;
               int x = startX;
               int letter = 0;
               while (x <= endX) {
                    int cell = cellIndex(x, y);
                    this.gridCells[cell] = this.goalLetters[letter];
                    y--;
                    x++;
                    letter++;
               }
          }
     }

     /**
      * Converts one-based column x and row y to a row-major index: (1, 1) gives 0, (10, 10) gives
      * 99 and (3, 5) gives 42.
      */
     private static int cellIndex(int x, int y) {
          return (y - 1) * 10 + x - 1;
     }

     /**
      * Reads letters from start to end in the same eight directions as placeGoalLetters, so a
      * reversed span reads backwards; a single cell gives the empty string.
      */
     private String readWord(int startX, int startY, int endX, int endY) {
          String word = "";
          if (startX == endX && startY < endY) {
               for (int y = startY; y <= endY; y++) {
                    word = word + this.letterAt(startX, y);
               }
          } else if (startY == endY && startX < endX) {
               for (int x = startX; x <= endX; x++) {
                    word = word + this.letterAt(x, startY);
               }
          } else if (startX == endX && startY > endY) {
               for (int y = startY; y >= endY; y--) {
                    word = word + this.letterAt(startX, y);
               }
          } else if (startY == endY && startX > endX) {
               for (int x = startX; x >= endX; x--) {
                    word = word + this.letterAt(x, startY);
               }
          } else if (startX < endX && startY < endY) {
               int y = startY;
               for (int x = startX; x <= endX; x++) {
                    word = word + this.letterAt(x, y);
                    y++;
               }
          } else if (startX > endX && startY > endY) {
               int y = startY;
               for (int x = startX; x >= endX; x--) {
                    word = word + this.letterAt(x, y);
                    y--;
               }
          } else if (startX > endX && startY < endY) {
               int y = startY;
               for (int x = startX; x >= endX; x--) {
                    word = word + this.letterAt(x, y);
                    y++;
               }
          } else if (startX < endX && startY > endY) {
               int y = startY;
               for (int x = startX; x <= endX; x++) {
                    word = word + this.letterAt(x, y);
                    y--;
               }
          }
          return word;
     }

     /**
      * Uses the same indexing as cellIndex.
      */
     private String letterAt(int x, int y) {
          return this.gridCells[(y - 1) * 10 + x - 1];
     }

     /**
      * Draws frame number frame from a horizontal strip of equal-width frames by clipping to the
      * frame box at (x, y) and shifting the image left by frame * frameWidth. With width 16 and
      * frame 2 at x 50, the image is drawn at x 18 and only 50 to 66 shows. Anchor 0 counts as TOP
      * | LEFT in MIDP, and the clip is left full-screen afterwards.
      */
     public static void drawFrame(Graphics graphics, Image image, int frameWidth, int frameHeight, int x, int y, int frame) {
          graphics.setClip(0, 0, screenWidth, screenHeight);
          graphics.setClip(x, y, frameWidth, frameHeight);
          graphics.drawImage(image, x - frame * frameWidth, y, 0);
          graphics.setClip(0, 0, screenWidth, screenHeight);
     }

     /**
      * Scores the finished puzzle and opens the end-of-puzzle popup, a bar wipe (popup 0) in the
      * section's palette with reward 1. Clearing puzzleComplete and completeDelay stops update
      * from calling it again.
      */
     private void finishPuzzle() {
          // addTimeBonus must come first because it sets the timeMultiplier used next. Section 0
          // with 100 elapsed and 80 left adds 400 with multiplier 3, so 240 joins the round's
          // points in roundScore.
          this.addTimeBonus();
          this.roundScore += this.timeMultiplier * this.timeLeft;
          this.score += this.roundScore;
          this.activePopup = 0;
          this.resetPopupBar();
          this.startBarWipe(this.midlet.menu.sectionId);
          this.midlet.gameScreen.popupIndex = 1;
          this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
          this.midlet.gameScreen.puzzleSolved = true;
          this.completeDelay = 0;
          this.puzzleComplete = false;
     }

     /**
      * Handles one select press. The first press fixes the start cell and shows an anchor in the
      * cell's centre; the second fixes the end and checks the pair with isMatch. Because the first
      * press leaves endPointSet false, a single press never reaches the check. A failed check
      * clears the highlight, and a match marks the word and may finish the puzzle.
      */
     private void handleSelect() {
          this.lastMatch = false;
          this.selectPressed = false;
          if (this.selectionStarted) {
               this.anchorVisible = false;
               this.endPointSet = true;
               this.endRow = this.cursorRow;
               this.endCol = this.cursorCol;
          } else {
               // With cursorX at 19 and cellSize 20 the anchor sits at x 29.
               this.anchorX = this.cursorX + this.cellSize / 2;
               this.anchorY = this.cursorY + this.cellSize / 2;
               this.selectionStarted = true;
               this.anchorVisible = true;
               this.matchBlinks = 0;
               this.matchBlinkDone = false;
               this.startRow = this.cursorRow;
               this.startCol = this.cursorCol;
          }
          if (this.selectionStarted && this.endPointSet) {
               this.selectionStarted = false;
               this.endPointSet = false;
               this.lastMatch = this.isMatch();
               if (!this.lastMatch) {
                    for (int row = 0; row < this.gridRows; row++) {
                         for (int col = 0; col < this.gridCols; col++) {
                              this.highlightCells[row][col] = false;
                         }
                    }
               }
               if (this.lastMatch) {
                    // A goal find flagged by isMatch is not counted, so foundCount counts only the
                    // other words.
                    if (!this.goalJustFound) {
                         this.foundCount++;
                    }
                    this.goalJustFound = false;
                    // markLine takes zero-based rows and columns.
                    this.markLine(this.startRow - 1, this.startCol - 1, this.endRow - 1, this.endCol - 1, (byte) 1);
                    this.startRow = 0;
                    this.startCol = 0;
                    this.endRow = 0;
                    this.endCol = 0;
                    // Puzzle section 6 rescores every find through addClueScore, and addTimeBonus
                    // moves that total into score at the end.
                    if (this.puzzleSection == 6) {
                         this.addClueScore();
                    }
                    if (this.midlet.canvas.soundEnabled) {
                         this.controller.play((byte) 1);
                    }
                    // Since clueCount includes the goal, the puzzle completes when all the other
                    // words are found: for 9 groups, that is 8 finds.
                    if (this.foundCount >= this.clueCount - 1) {
                         this.puzzleComplete = true;
                         return;
                    }
                    // After the fourth find, outside bonus rounds and only once, game state 11
                    // with reward 13 shows the goal message.
                    if (this.foundCount == 4 && !this.goalMessageShown && !this.bonusMode) {
                         System.out.println("herere     ha ha ha");
                         this.midlet.gameScreen.popupIndex = 13;
                         this.midlet.gameScreen.rewardIndex = this.midlet.gameScreen.pickReward(this.midlet.gameScreen.popupIndex);
                         GameScreen.state = 11;
                         this.goalMessageShown = true;
                    }
               }
          }
     }

     /**
      * Sets clueCells along one clue from zero-based start to end. In every direction the loop
      * walks with x rising, starting from whichever end has the smaller x, so a span and its
      * reverse mark the same cells.
      */
     private void markClueCells(int startX, int startY, int endX, int endY) {
          if (startX == endX) {
               if (startY < endY) {
                    for (int y = startY; y <= endY; y++) {
                         this.clueCells[startX][y] = true;
                    }
                    return;
               }
               for (int y = endY; y <= startY; y++) {
                    this.clueCells[startX][y] = true;
               }
               return;
          }
          if (startY == endY) {
               if (startX < endX) {
                    for (int x = startX; x <= endX; x++) {
                         this.clueCells[x][startY] = true;
                    }
                    return;
               }
               for (int x = endX; x <= startX; x++) {
                    this.clueCells[x][startY] = true;
               }
               return;
          }
          if (startX < endX && startY < endY) {
               int x = startX;
               int y = startY;
               while (x <= endX) {
                    this.clueCells[x][y] = true;
                    x++;
                    y++;
               }
               return;
          }
          if (endX < startX && endY < startY) {
               int x = endX;
               int y = endY;
               while (x <= startX) {
                    this.clueCells[x][y] = true;
                    x++;
                    y++;
               }
               return;
          }
          if (endX > startX && startY > endY) {
               int x = startX;
               int y = startY;
               while (x <= endX) {
                    this.clueCells[x][y] = true;
                    x++;
                    y--;
               }
               return;
          }
          if (startX > endX && endY > startY) {
               int x = endX;
               int y = endY;
               while (x <= startX) {
                    this.clueCells[x][y] = true;
                    x++;
                    y--;
               }
          }
     }

     /**
      * Sets roundScore, replacing any earlier value, to foundCount times a per-section rate: 50
      * for sections 0 and 1, 100 for 2 and 3, 150 for 4, and 0 for other ids. Section 2 with 5
      * words found gives 500, and each later find raises the total.
      */
     private void addClueScore() {
          this.roundScore = 0;
          switch (this.midlet.menu.sectionId) {
          case 0:
               this.roundScore += this.foundCount * 50;
               return;
          case 1:
               this.roundScore += this.foundCount * 50;
               return;
          case 2:
               this.roundScore += this.foundCount * 100;
               return;
          case 3:
               this.roundScore += this.foundCount * 100;
               return;
          case 4:
               this.roundScore += this.foundCount * 150;
               break;
          default:
               break;
          }
     }

     /**
      * Adds the completion bonus to score and sets the timeMultiplier that finishPuzzle uses.
      * Regular sections pay by elapsedSeconds in three bands, up to 120, up to 180 and beyond,
      * with multipliers 3, 2 and 1. Sections 0 and 1 pay 400, 300 or 150, sections 2 and 4 pay
      * 300, 200 or 100, and section 3 pays 500, 300 or 250. Bonus section 5 leaves timeMultiplier
      * as it was.
      */
     public final void addTimeBonus() {
          // Section 6 adds the clue points from addClueScore, once, and leaves timeMultiplier as it
          // was.
          if (this.puzzleSection == 6) {
               this.score += this.roundScore;
               this.roundScore = 0;
               return;
          }
          // An elapsedSeconds of 150 in section 0 falls in the second band, which adds 300 and
          // sets multiplier 2.
          if (this.puzzleSection == 0) {
               if (this.elapsedSeconds <= 120) {
                    this.score += 400;
                    this.timeMultiplier = 3;
                    return;
               }
               if (this.elapsedSeconds <= 180) {
                    this.score += 300;
                    this.timeMultiplier = 2;
                    return;
               }
               if (this.elapsedSeconds > 180) {
                    this.score += 150;
                    this.timeMultiplier = 1;
                    return;
               }
          } else if (this.puzzleSection == 5) {
               // In the bonus round, roundScore gains (clueCount - 1) times a rate that is higher
               // with highScoreBonus, and score gains a fixed amount for each of the 15 puzzles
               // not reached. Section 2 with highScoreBonus, 9 groups and puzzleIndex 10 adds 8 *
               // 125 = 1000 to roundScore and 5 * 60 = 300 to score.
               if (this.midlet.menu.sectionId == 0) {
                    if (this.highScoreBonus) {
                         this.roundScore += (this.clueCount - 1) * 75;
                    } else {
                         this.roundScore += (this.clueCount - 1) * 25;
                    }
                    this.remainingPuzzles = 15 - this.puzzleIndex;
                    this.score += this.remainingPuzzles * 20;
                    return;
               }
               if (this.midlet.menu.sectionId == 1) {
                    if (this.highScoreBonus) {
                         this.roundScore += (this.clueCount - 1) * 100;
                    } else {
                         this.roundScore += (this.clueCount - 1) * 50;
                    }
                    this.remainingPuzzles = 15 - this.puzzleIndex;
                    this.score += this.remainingPuzzles * 40;
                    return;
               }
               if (this.midlet.menu.sectionId == 2) {
                    if (this.highScoreBonus) {
                         this.roundScore += (this.clueCount - 1) * 125;
                    } else {
                         this.roundScore += (this.clueCount - 1) * 75;
                    }
                    this.remainingPuzzles = 15 - this.puzzleIndex;
                    this.score += this.remainingPuzzles * 60;
                    return;
               }
               if (this.midlet.menu.sectionId == 3) {
                    if (this.highScoreBonus) {
                         this.roundScore += (this.clueCount - 1) * 150;
                    } else {
                         this.roundScore += (this.clueCount - 1) * 100;
                    }
                    this.remainingPuzzles = 15 - this.puzzleIndex;
                    this.score += this.remainingPuzzles * 80;
                    return;
               }
               if (this.midlet.menu.sectionId == 4) {
                    if (this.highScoreBonus) {
                         this.roundScore += (this.clueCount - 1) * 175;
                    } else {
                         this.roundScore += (this.clueCount - 1) * 125;
                    }
                    this.remainingPuzzles = 15 - this.puzzleIndex;
                    this.score += this.remainingPuzzles * 100;
                    return;
               }
          } else if (this.puzzleSection == 1) {
               if (this.elapsedSeconds <= 120) {
                    this.score += 400;
                    this.timeMultiplier = 3;
                    return;
               }
               if (this.elapsedSeconds <= 180) {
                    this.score += 300;
                    this.timeMultiplier = 2;
                    return;
               }
               if (this.elapsedSeconds > 180) {
                    this.score += 150;
                    this.timeMultiplier = 1;
                    return;
               }
          } else if (this.puzzleSection == 2) {
               if (this.elapsedSeconds <= 120) {
                    this.score += 300;
                    this.timeMultiplier = 3;
                    return;
               }
               if (this.elapsedSeconds <= 180) {
                    this.score += 200;
                    this.timeMultiplier = 2;
                    return;
               }
               if (this.elapsedSeconds > 180) {
                    this.score += 100;
                    this.timeMultiplier = 1;
                    return;
               }
          } else if (this.puzzleSection == 3) {
               if (this.elapsedSeconds <= 120) {
                    this.score += 500;
                    this.timeMultiplier = 3;
                    return;
               }
               if (this.elapsedSeconds <= 180) {
                    this.score += 300;
                    this.timeMultiplier = 2;
                    return;
               }
               if (this.elapsedSeconds > 180) {
                    this.score += 250;
                    this.timeMultiplier = 1;
                    return;
               }
          } else if (this.puzzleSection == 4) {
               if (this.elapsedSeconds <= 120) {
                    this.score += 300;
                    this.timeMultiplier = 3;
                    return;
               }
               if (this.elapsedSeconds <= 180) {
                    this.score += 200;
                    this.timeMultiplier = 2;
                    return;
               }
               if (this.elapsedSeconds > 180) {
                    this.score += 100;
                    this.timeMultiplier = 1;
               }
          }
     }

     // mode 1 marks found cells, mode 2 bonus cells, mode 3 the current highlight
     private void markLine(int fromRow, int fromCol, int toRow, int toCol, byte mode) {
          // Rows and columns are zero-based. Straight lines are always marked, and a single cell
          // falls into the first branch and marks just that cell. On diagonals, mode 3 lights
          // cells only when the row and column distances are equal, so from (2, 2) to (5, 4)
          // nothing is highlighted, while modes 1 and 2 mark regardless.
          if (fromRow == toRow) {
               if (fromCol < toCol) {
                    for (int col = fromCol; col <= toCol; col++) {
                         if (mode == 1) {
                              this.foundCells[fromRow][col] = mode;
                         } else if (mode == 2) {
                              this.bonusCells[fromRow][col] = mode;
                         } else if (mode == 3) {
                              this.highlightCells[fromRow][col] = true;
                         }
                    }
                    return;
               }
               for (int col = toCol; col <= fromCol; col++) {
                    if (mode == 1) {
                         this.foundCells[fromRow][col] = mode;
                    } else if (mode == 2) {
                         this.bonusCells[fromRow][col] = mode;
                    } else if (mode == 3) {
                         this.highlightCells[fromRow][col] = true;
                    }
               }
               return;
          }
          if (fromCol == toCol) {
               if (fromRow < toRow) {
                    for (int row = fromRow; row <= toRow; row++) {
                         if (mode == 1) {
                              this.foundCells[row][fromCol] = mode;
                         } else if (mode == 2) {
                              this.bonusCells[row][fromCol] = mode;
                         } else if (mode == 3) {
                              this.highlightCells[row][fromCol] = true;
                         }
                    }
                    return;
               }
               for (int row = toRow; row <= fromRow; row++) {
                    if (mode == 1) {
                         this.foundCells[row][fromCol] = mode;
                    } else if (mode == 2) {
                         this.bonusCells[row][fromCol] = mode;
                    } else if (mode == 3) {
                         this.highlightCells[row][fromCol] = true;
                    }
               }
               return;
          }
          // Each diagonal case walks with the row rising, starting from whichever end has the
          // smaller row.
          if (fromRow < toRow && fromCol < toCol) {
               int row = fromRow;
               int col = fromCol;
               while (row <= toRow) {
                    if (mode == 1) {
                         this.foundCells[row][col] = mode;
                    } else if (mode == 2) {
                         this.bonusCells[row][col] = mode;
                    } else if (mode == 3 && Math.abs(fromRow - toRow) == Math.abs(toCol - fromCol)) {
                         this.highlightCells[row][col] = true;
                    }
                    row++;
                    col++;
               }
               return;
          }
          if (toRow < fromRow && toCol < fromCol) {
               int row = toRow;
               int col = toCol;
               while (row <= fromRow) {
                    if (mode == 1) {
                         this.foundCells[row][col] = mode;
                    } else if (mode == 2) {
                         this.bonusCells[row][col] = mode;
                    } else if (mode == 3 && Math.abs(fromRow - toRow) == Math.abs(toCol - fromCol)) {
                         this.highlightCells[row][col] = true;
                    }
                    row++;
                    col++;
               }
               return;
          }
          if (toRow > fromRow && fromCol > toCol) {
               int row = fromRow;
               int col = fromCol;
               while (row <= toRow) {
                    if (mode == 1) {
                         this.foundCells[row][col] = mode;
                    } else if (mode == 2) {
                         this.bonusCells[row][col] = mode;
                    } else if (mode == 3 && Math.abs(fromRow - toRow) == Math.abs(toCol - fromCol)) {
                         this.highlightCells[row][col] = true;
                    }
                    row++;
                    col--;
               }
               return;
          }
          if (fromRow > toRow && toCol > fromCol) {
               int row = toRow;
               int col = toCol;
               while (row <= fromRow) {
                    if (mode == 1) {
                         this.foundCells[row][col] = mode;
                    } else if (mode == 2) {
                         this.bonusCells[row][col] = mode;
                    } else if (mode == 3 && Math.abs(fromRow - toRow) == Math.abs(toCol - fromCol)) {
                         this.highlightCells[row][col] = true;
                    }
                    row++;
                    col--;
               }
          }
     }

     /**
      * Lists the indices of unfound clues, leaving out the last one, the goal: foundClues {true,
      * false, true, false, false} gives {1, 3}. With none left the list is null.
      */
     private void collectUnsolved() {
          int remaining = 0;
          this.unsolvedIndices = null;
          for (int i = 0; i < this.foundClues.length - 1; i++) {
               if (!this.foundClues[i]) {
                    remaining++;
               }
          }
          if (remaining > 0) {
               this.unsolvedIndices = new int[remaining];
               int slot = 0;
               for (int i = 0; i < this.foundClues.length - 1; i++) {
                    if (!this.foundClues[i]) {
                         this.unsolvedIndices[slot] = i;
                         slot++;
                    }
               }
          }
     }

     /**
      * Section 1 moves to the next unsolved clue each time bonusTicks reaches a positive multiple
      * of 26, rebuilding the list after its end, and section 3 shows the next clue page at 61.
      * Both reset bonusTicks, so each change comes 26 or 61 clock steps after the last one, and in
      * section 1 a find also resets the count. Sections 0 and 2 do nothing here.
      */
     private void rotateBonusClues() {
          switch (this.midlet.menu.sectionId) {
          case 0:
               return;
          case 1:
               if (this.bonusTicks % 26 == 0 && this.bonusTicks > 0) {
                    this.midlet.gameScreen.barWarning = false;
                    if (this.unsolvedCursor < this.unsolvedIndices.length - 1) {
                         this.unsolvedCursor++;
                    } else {
                         this.collectUnsolved();
                         this.unsolvedCursor = 0;
                    }
                    this.bonusTicks = 0;
                    return;
               }
               break;
          case 2:
               return;
          case 3:
               if (this.bonusTicks % 61 == 0 && this.bonusTicks > 0) {
                    this.midlet.gameScreen.barWarning = false;
                    this.showClueList();
                    // While popupShown is set, update stops counting bonusTicks.
                    this.midlet.gameScreen.popupShown = true;
                    this.bonusTicks = 0;
               }
               break;
          default:
               break;
          }
     }

     /**
      * Checks the selection from (startCol, startRow) to (endCol, endRow), in either direction,
      * against the clues the current mode allows, and marks a matched clue as found. A clue
      * already found never matches again.
      */
     private boolean isMatch() {
          if (this.bonusMode && this.midlet.menu.sectionId == 0) {
               // clues must be found in order
               for (int offset = this.bonusClueOffset; offset < this.bonusClueOffset + 4; offset += 4) {
                    this.clueStartCol = this.clueCoords[offset];
                    this.clueStartRow = this.clueCoords[offset + 1];
                    this.clueEndCol = this.clueCoords[offset + 2];
                    this.clueEndRow = this.clueCoords[offset + 3];
                    if ((this.clueStartCol != this.startCol || this.clueStartRow != this.startRow || this.clueEndCol != this.endCol || this.clueEndRow != this.endRow)
                              && (this.clueStartCol != this.endCol || this.clueStartRow != this.endRow || this.clueEndCol != this.startCol || this.clueEndRow != this.startRow)
                              || this.foundClues[offset / 4]) {
                         return false;
                    }
                    this.foundClues[offset / 4] = true;
                    if (this.midlet.menu.sectionId == 0) {
                         this.bonusTicks = 0;
                         if (this.bonusClueOffset < this.clueCoords.length - 1 && !this.bonusLocked) {
                              this.bonusFoundCount++;
                              this.bonusClueOffset += 4;
                              return true;
                         }
                         return false;
                    }
               }
          } else {
               if (this.bonusMode && this.midlet.menu.sectionId == 1) {
                    // Section 1 accepts only the clue at unsolvedIndices[unsolvedCursor]. A find moves
                    // to the next one, and past the end the list is rebuilt from the clues still
                    // open.
                    this.clueStartCol = this.clueCoords[this.unsolvedIndices[this.unsolvedCursor] * 4];
                    this.clueStartRow = this.clueCoords[this.unsolvedIndices[this.unsolvedCursor] * 4 + 1];
                    this.clueEndCol = this.clueCoords[this.unsolvedIndices[this.unsolvedCursor] * 4 + 2];
                    this.clueEndRow = this.clueCoords[this.unsolvedIndices[this.unsolvedCursor] * 4 + 3];
                    if ((this.clueStartCol == this.startCol && this.clueStartRow == this.startRow && this.clueEndCol == this.endCol && this.clueEndRow == this.endRow
                              || this.clueStartCol == this.endCol && this.clueStartRow == this.endRow && this.clueEndCol == this.startCol && this.clueEndRow == this.startRow)
                              && !this.foundClues[this.unsolvedIndices[this.unsolvedCursor]]) {
                         this.foundClues[this.unsolvedIndices[this.unsolvedCursor]] = true;
                         if (this.unsolvedCursor < this.unsolvedIndices.length - 1) {
                              this.unsolvedCursor++;
                         } else {
                              this.collectUnsolved();
                              this.unsolvedCursor = 0;
                         }
                         this.bonusTicks = 0;
                         return true;
                    }
                    return false;
               }
               if (this.bonusMode && this.midlet.menu.sectionId == 3) {
                    // Section 3 accepts only the clues on the current page. When the page is fully
                    // found and words remain, the next page is built and popupShown is set; when
                    // none remain, true is returned at once.
                    for (int i = 0; i < this.pageClueIds.length; i++) {
                         this.clueStartCol = this.clueCoords[this.pageClueIds[i] * 4];
                         this.clueStartRow = this.clueCoords[this.pageClueIds[i] * 4 + 1];
                         this.clueEndCol = this.clueCoords[this.pageClueIds[i] * 4 + 2];
                         this.clueEndRow = this.clueCoords[this.pageClueIds[i] * 4 + 3];
                         if ((this.clueStartCol == this.startCol && this.clueStartRow == this.startRow && this.clueEndCol == this.endCol && this.clueEndRow == this.endRow
                                   || this.clueStartCol == this.endCol && this.clueStartRow == this.endRow && this.clueEndCol == this.startCol && this.clueEndRow == this.startRow)
                                   && !this.foundClues[this.pageClueIds[i]]) {
                              this.foundClues[this.pageClueIds[i]] = true;
                              int pageOpen = 0;
                              for (int j = 0; j < this.pageClueIds.length; j++) {
                                   if (!this.foundClues[this.pageClueIds[j]]) {
                                        pageOpen = 1;
                                        break;
                                   }
                              }
                              if (pageOpen == 0) {
                                   int remaining = 0;
                                   for (int k = 0; k < this.foundClues.length - 1; k++) {
                                        if (!this.foundClues[k]) {
                                             remaining++;
                                        }
                                   }
                                   if (remaining == 0) {
                                        return true;
                                   }
                                   this.showClueList();
                                   this.midlet.gameScreen.popupShown = true;
                              }
                              return true;
                         }
                    }
               } else {
                    // In normal play each group is tested in order. While goalFound is false, a
                    // selection of the goal span is refused outright; once it is true, the first
                    // such selection sets goalJustFound so that handleSelect does not count it.
                    for (int i = 0; i < this.clueCoords.length; i += 4) {
                         this.clueStartCol = this.clueCoords[i];
                         this.clueStartRow = this.clueCoords[i + 1];
                         this.clueEndCol = this.clueCoords[i + 2];
                         this.clueEndRow = this.clueCoords[i + 3];
                         // the goal word only counts once the other words have revealed it
                         if (!this.goalFound) {
                              if (this.goalCoords[0] == this.startCol && this.goalCoords[1] == this.startRow && this.goalCoords[2] == this.endCol && this.goalCoords[3] == this.endRow
                                        || this.goalCoords[0] == this.endCol && this.goalCoords[1] == this.endRow && this.goalCoords[2] == this.startCol && this.goalCoords[3] == this.startRow) {
                                   return false;
                              }
                         } else if ((this.goalCoords[0] == this.startCol && this.goalCoords[1] == this.startRow && this.goalCoords[2] == this.endCol && this.goalCoords[3] == this.endRow
                                   || this.goalCoords[0] == this.endCol && this.goalCoords[1] == this.endRow && this.goalCoords[2] == this.startCol && this.goalCoords[3] == this.startRow) && !this.goalCounted) {
                              this.goalJustFound = true;
                              this.goalCounted = true;
                         }
                         if ((this.clueStartCol == this.startCol && this.clueStartRow == this.startRow && this.clueEndCol == this.endCol && this.clueEndRow == this.endRow
                                   || this.clueStartCol == this.endCol && this.clueStartRow == this.endRow && this.clueEndCol == this.startCol && this.clueEndRow == this.startRow)
                                   && !this.foundClues[i / 4]) {
                              this.foundClues[i / 4] = true;
                              // Finding the last group, the goal, after it was revealed pays a
                              // section bonus (15, 30, 60, 120, 180 or 240 for sections 0 to 5),
                              // starts a random effect and raises the bonus counter.
                              if (i / 4 == this.clueWords.length - 1 && this.goalFound) {
                                   if (this.puzzleSection == 0) {
                                        this.roundScore += 15;
                                   } else if (this.puzzleSection == 1) {
                                        this.roundScore += 30;
                                   } else if (this.puzzleSection == 2) {
                                        this.roundScore += 60;
                                   } else if (this.puzzleSection == 3) {
                                        this.roundScore += 120;
                                   } else if (this.puzzleSection == 4) {
                                        this.roundScore += 180;
                                   } else if (this.puzzleSection == 5) {
                                        this.roundScore += 240;
                                   }
                                   this.triggerRandomEffect();
                                   this.midlet.gameScreen.bonusCounter++;
                              }
                              // Pays once the hint's target word is found: 50 in sections 0 and 1,
                              // 100 in sections 2 to 4 and nothing in others. hintActive is then
                              // cleared so it pays once, and the hinted word's cells are marked
                              // with mode 2.
                              if (this.midlet.gameScreen.hintActive && this.foundClues[this.midlet.gameScreen.hintTarget]) {
                                   if (this.puzzleSection == 0) {
                                        this.roundScore += 50;
                                   } else if (this.puzzleSection == 1) {
                                        this.roundScore += 50;
                                   } else if (this.puzzleSection == 2) {
                                        this.roundScore += 100;
                                   } else if (this.puzzleSection == 3) {
                                        this.roundScore += 100;
                                   } else if (this.puzzleSection == 4) {
                                        this.roundScore += 100;
                                   }
                                   this.triggerRandomEffect();
                                   this.midlet.gameScreen.hintActive = false;
                                   this.midlet.gameScreen.hintStartCol = this.clueCoords[this.midlet.gameScreen.hintTarget * 4];
                                   this.midlet.gameScreen.hintStartRow = this.clueCoords[this.midlet.gameScreen.hintTarget * 4 + 1];
                                   this.midlet.gameScreen.hintEndCol = this.clueCoords[this.midlet.gameScreen.hintTarget * 4 + 2];
                                   this.midlet.gameScreen.hintEndRow = this.clueCoords[this.midlet.gameScreen.hintTarget * 4 + 3];
                                   this.markLine(this.midlet.gameScreen.hintStartRow - 1, this.midlet.gameScreen.hintStartCol - 1, this.midlet.gameScreen.hintEndRow - 1, this.midlet.gameScreen.hintEndCol - 1, (byte) 2);
                              }
                              return true;
                         }
                    }
               }
          }
          return false;
     }

     private void triggerRandomEffect() {
          // randomByte(2) returns 0 or 1, so exactly one of the two effects starts.
          byte effect = this.randomByte(2);
          if (effect == 0) {
               this.midlet.gameScreen.burstActive = true;
          }
          if (effect == 1) {
               this.midlet.gameScreen.frameActive = true;
          }
     }

     /**
      * Reads the numbers on line skipLines of a resource file by skipping the earlier lines and
      * then parsing the count and values. A parse or read error is printed and the result stays
      * null, and the stream is closed in the finally block.
      */
     private int[] readClueCoords(String fileName, int skipLines) {
          InputStream stream = this.getClass().getResourceAsStream("/" + fileName);
          int[] coords = null;
          try {
               for (int i = 0; i < skipLines; i++) {
                    skipLine(stream);
               }
               coords = this.readNumbers(stream);
          } catch (NumberFormatException ex) {
               ex.printStackTrace();
          } catch (IOException ex) {
               ex.printStackTrace();
          } finally {
               try {
                    stream.close();
               } catch (IOException ex) {
                    ex.printStackTrace();
               }
          }
          return coords;
     }

     // the first number of a line gives the count of numbers that follow
     private int[] readNumbers(InputStream stream) throws IOException {
          int count = Integer.parseInt(this.readToken(stream, ','));
          int[] values = new int[count];
          for (int i = 0; i < count; i++) {
               values[i] = Integer.parseInt(this.readToken(stream, ','));
               if (this.stopReading) {
                    break;
               }
          }
          return values;
     }

     /**
      * Consumes characters up to and including the next newline; the text is returned, but
      * readClueCoords ignores it.
      */
     private static String skipLine(InputStream stream) throws IOException {
          StringBuffer buffer = new StringBuffer();
          char ch;
          while ((ch = (char) stream.read()) != '\n') {
               buffer.append(ch);
          }
          return buffer.toString().trim();
     }

     /**
      * Collects characters until the separator, a newline or '$' and returns them trimmed, so a
      * carriage return before the newline is dropped: "12\r" gives "12". A '$' sets stopReading,
      * and any other end clears it.
      */
     private String readToken(InputStream stream, char separator) throws IOException {
          StringBuffer buffer = new StringBuffer();
          while (true) {
               char ch = (char) stream.read();
               if (ch == '$') {
                    this.stopReading = true;
               } else {
                    if (ch != separator && ch != '\n') {
                         buffer.append(ch);
                         continue;
                    }
                    this.stopReading = false;
               }
               return buffer.toString().trim();
          }
     }

     /**
      * Reads one puzzle's cells into gridCells from the tutorial file or from
      * section<N>Puzzle.txt. The file is scanned for '$' marks and the (puzzle + 1)th one starts
      * the block, so puzzle 0 starts at the first '$' and puzzle 2 at the third. Each ',' or
      * newline closes a cell, empty or not, '\r' is dropped, and '~' stores the last cell and
      * stops. Any exception, such as a block of more than 100 cells, ends the read silently,
      * keeping what was stored.
      */
     private void loadPuzzleSection(int puzzle, int section) {
          System.out.println("puzzleSection " + section);
          InputStream file;
          if (this.midlet.gameScreen.tutorialMode) {
               file = this.getClass().getResourceAsStream("/tutorial.txt");
          } else {
               file = this.getClass().getResourceAsStream("/section" + section + "Puzzle.txt");
          }
          int cellCount = 0;
          String cell = "";
          int blockCount = 0;
          try {
               // puzzles are separated by '$', a puzzle ends with '~'
               search:
               while (true) {
                    char ch = (char) file.read();
                    if (ch != '$' || blockCount != puzzle) {
                         if (ch != '$') {
                              continue;
                         }
                         if (blockCount != puzzle) {
                              blockCount++;
                              continue;
                         }
                    }
                    while (true) {
                         char next = (char) file.read();
                         if (next != '\n' && next != '~' && next != ',') {
                              if (next != '\r') {
                                   cell = cell + next;
                              }
                              continue;
                         }
                         this.gridCells[cellCount] = new StringBuffer().append("").append(cell).toString();
                         cell = "";
                         cellCount++;
                         if (next == '~') {
                              break search;
                         }
                    }
               }
          } catch (Exception ex) {
          } finally {
               try {
                    file.close();
               } catch (IOException ex) {
                    ex.printStackTrace();
               }
          }
          System.out.println("read content reaaaaaaaaaaaaaaaaaadddddddddddddddddddddd");
     }

     public final void keyReleased(int keyCode) {
     }

     /**
      * Repeats are passed on only in game state 1, so holding a key keeps acting during play while
      * the other screens ignore repeats.
      */
     public final void keyRepeated(int keyCode) {
          if (screenType == 5 && GameScreen.state == 1) {
               this.midlet.gameScreen.keyPressed(keyCode);
          }
     }

     public final void keyPressed(int keyCode) {
          System.out.println(" keyh code is  :::::    " + keyCode);
          // On the splash, key 5 releases the splash fonts and opens the menu.
          if (screenType == 3 && keyCode == KEY_NUM5) {
               try {
                    this.clearResourceCache();
               } catch (Exception ex) {
               }
               this.midlet.menu.loadMenus();
               this.midlet.menu.applyPlayedState();
               this.loadImages(4);
               screenType = 4;
               this.splashTimer = 0;
               if (this.soundEnabled) {
                    this.controller.play((byte) 0);
               }
               return;
          }
          // soft keys
          if (keyCode != -21 && keyCode != 21) {
               // Any other key is sent on twice, first as the game action that getGameAction maps
               // it to and then as the raw code, so the menu and game handlers receive both
               // values.
               if (keyCode != -22 && keyCode != 22) {
                    this.handleGameAction(this.getGameAction(keyCode));
                    this.handleGameAction(keyCode);
                    return;
               }
               this.handleRightSoftKey();
               return;
          }
          this.handleLeftSoftKey();
     }

     /**
      * On the sound prompt this turns sound on (soundChoice 2) and goes straight to the logo
      * screen; in the menu it selects, and in the game the game screen handles it.
      */
     private void handleLeftSoftKey() {
          switch (screenType) {
          case 2:
               System.out.println("in ask suond");
               this.loadImages(1);
               screenType = 1;
               this.soundEnabled = true;
               this.soundChoice = 2;
               System.out.println("in ask soound ------------");
               return;
          case 4:
               this.midlet.menu.select();
               return;
          case 5:
               this.midlet.gameScreen.leftSoftKey();
               break;
          default:
               break;
          }
     }

     /**
      * On the sound prompt this turns sound off (soundChoice 0) and goes to the logo; in the menu
      * it goes back, and in the game the game screen handles it.
      */
     private void handleRightSoftKey() {
          switch (screenType) {
          case 2:
               this.loadImages(1);
               screenType = 1;
               this.soundChoice = 0;
               this.soundEnabled = false;
               return;
          case 4:
               this.midlet.menu.goBack();
               return;
          case 5:
               this.midlet.gameScreen.rightSoftKey();
               break;
          default:
               break;
          }
     }

     private void handleGameAction(int key) {
          switch (screenType) {
          case 4:
               this.midlet.menu.handleKey(key);
               return;
          case 5:
               this.midlet.gameScreen.keyPressed(key);
               break;
          default:
               break;
          }
     }

     /**
      * Soft-key overlays are drawn only with no popup open: banners 1 and 3 on the sound prompt,
      * nothing on the splash, and the menu's or the game's own soft keys.
      */
     private void paintCurrent(Graphics graphics) {
          if (this.activePopup == -1) {
               switch (screenType) {
               case 2:
                    this.drawBanner(graphics, 1, 3);
                    return;
               case 3:
                    return;
               case 4:
                    this.midlet.menu.drawSoftKeys(graphics);
                    return;
               case 5:
                    this.midlet.gameScreen.paintSoftKeys(graphics);
                    break;
               default:
                    break;
               }
          }
     }

     /**
      * nextInt can be negative and % keeps the sign, so the remainder lies between -(bound - 1)
      * and bound - 1, and Math.abs folds it into 0 to bound - 1: -7 % 2 is -1, which gives 1. The
      * byte cast holds for bounds up to 128.
      */
     public final byte randomByte(int bound) {
          return (byte) Math.abs((byte) (this.random.nextInt() % bound));
     }

     /**
      * Uses the same folding as randomByte without the byte cast, so randomInt(4) gives 0 to 3.
      */
     public final int randomInt(int bound) {
          return Math.abs(this.random.nextInt() % bound);
     }

     /**
      * Draws banner left at x 5 and banner right flush with the right edge; banner 3, 17 pixels
      * wide, lands at x 223. Id 6 means no banner, the right one is skipped while a popup is open,
      * and when both are 6 a white strip covers the bottom 15 pixels.
      */
     public final void drawBanner(Graphics graphics, int left, int right) {
          this.paintBanner(graphics, 5, left);
          if (right != 6 && this.activePopup == -1) {
               this.paintBanner(graphics, screenWidth - this.bannerWidths[right], right);
          }
          if (left == 6 && right == 6) {
               graphics.setColor(255, 255, 255);
               graphics.fillRect(0, 285, screenWidth, 15);
          }
     }

     /**
      * Cuts frame banner out of buttonImage by clipping to its box standing on the bottom edge and
      * drawing the strip shifted left by its offset: banner 2 at x 5 clips (5, 284, 16, 16) and
      * draws the strip at x -33.
      */
     private void paintBanner(Graphics graphics, int x, int banner) {
          if (banner != 6) {
               graphics.setClip(x, screenHeight - this.bannerHeights[banner], this.bannerWidths[banner], this.bannerHeights[banner]);
               graphics.drawImage(this.buttonImage, x - this.bannerOffsets[banner], screenHeight - this.bannerHeights[banner], 20);
               graphics.setClip(0, 0, screenWidth, screenHeight);
          }
     }
}
