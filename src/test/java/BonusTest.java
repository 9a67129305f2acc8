import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 * The parts of play after the first puzzles, in the order a player meets them (by name): the
 * podium round of TRAINING, the flaming word of its puzzle 13, a goodie, the bonus round after
 * puzzle 15 and the next section it opens; then the glowing and freezing words of CHANGING; the
 * unlock and goodie rules; the win screen last. Progress (puzzle numbers, scores so far) is set
 * through the game's own fields; every step is then taken with the keypad (5 fire, the keys
 * around it move).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusTest
{
    private static final MainMidlet midlet = Emulator.startToMenu();
    private static final PuzzleCanvas canvas = midlet.canvas;
    private static final GameScreen screen = midlet.gameScreen;

    // Each 5 closes one open message (bonus intro, podium info, banner notices) before it marks.
    private static void clearMessages()
    {
        for (int i = 0; i < 10; i++)
        {
            Emulator.await(() -> canvas.activePopup == -1 && !screen.popupShown
                    && (GameScreen.state == 1 || GameScreen.state == 11));
            if (GameScreen.state == 1 && !canvas.timerPaused && !screen.goalWordShown && !screen.freezeWordShown
                    && !screen.flamingWordShown && !screen.glowingWordShown
                    && (canvas.puzzleSection != 5 || screen.podiumInfoShown))
            {
                return;
            }
            Emulator.press(53);
        }
    }

    private static void select(int word)
    {
        clearMessages();
        Emulator.select(Emulator.line(word));
    }

    // Marks the first open word with all others counted as found: the puzzle ends, 5 shows the
    // result.
    private static void finish()
    {
        int word = 0;
        while (canvas.foundClues[word])
        {
            word++;
        }
        canvas.foundCount = canvas.clueCount - 2;
        select(word);
        Emulator.await(() -> screen.puzzleSolved && canvas.wipeState == 1);
        Emulator.press(53);
        Emulator.await(() -> GameScreen.state == 3 && canvas.activePopup == -1);
    }

    // The play screen is painted once more; its paint catches and prints any exception.
    private static void assertPaintsCleanly()
    {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(printed));
        try
        {
            screen.paint(Image.createImage(240, 300).getGraphics());
        }
        finally
        {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
    }

    @Test
    public void aThePodiumRoundTakesThePlaceOfPuzzle13AndPlayGoesOnAfterIt()
    {
        Emulator.press(53); // NEW GAME
        Emulator.press(53); // TRAINING, which opens with the tutorial
        Emulator.awaitScreen(5);
        screen.tutStep = 9; // progress: the tutorial's last step starts the first puzzle
        Emulator.startPlay();
        canvas.puzzleIndex = 11; // progress: puzzle 12
        finish();
        int solved = midlet.scoreStore.solvedByLevel[0];
        Emulator.press(53);
        assertEquals(5, canvas.puzzleSection);
        assertTrue(screen.bonusRound);
        assertTrue(screen.podiumPlayed[0]);
        assertEquals(12, canvas.puzzleIndex);
        assertEquals(14, screen.popupIndex);
        assertEquals("PASSING", canvas.clueWords[0]); // block 0 of section5Puzzle.txt
        Emulator.startPlay();
        Emulator.press(53); // closes the podium info, marks nothing
        assertTrue(screen.podiumInfoShown);
        assertFalse(canvas.selectionStarted);
        finish();
        // 20 a puzzle left (3), 25 a word past the goal, and the time score
        assertEquals(60 + (canvas.clueCount - 1) * 25 + canvas.timeMultiplier * canvas.timeLeft, canvas.score);
        assertEquals(solved, midlet.scoreStore.solvedByLevel[0]);
        Emulator.press(53);
        assertEquals(0, canvas.puzzleSection);
        assertFalse(screen.bonusRound);
        assertEquals(12, canvas.puzzleIndex);
        assertEquals(0, screen.popupIndex);
        assertEquals("KIT", canvas.clueWords[0]);
    }

    @Test
    public void bTheFlamingWordShowsItsBannerThenSetsAFireHintOnAWordWorth50()
    {
        Emulator.startPlay();
        assertTrue(screen.hintRequested);
        Emulator.await(() -> canvas.activePopup == 1); // FIRE UP WITH FLAMING WORD
        assertEquals(4, canvas.elapsedSeconds);
        assertEquals(3, screen.popupIndex);
        assertTrue(screen.flamingWordShown);
        Emulator.await(() -> canvas.activePopup == -1);
        canvas.elapsedSeconds = 15;
        Emulator.await(() -> screen.hintActive);
        int hinted = screen.hintTarget;
        assertFalse(canvas.foundClues[hinted]);
        select(hinted);
        assertTrue(canvas.foundClues[hinted]);
        assertFalse(screen.hintActive);
        assertEquals(50, canvas.roundScore);
        assertTrue(screen.burstActive || screen.frameActive);
        int[] line = Emulator.line(hinted);
        assertEquals(2, canvas.bonusCells[line[1] - 1][line[0] - 1]);
        assertEquals(2, canvas.bonusCells[line[3] - 1][line[2] - 1]);
        assertPaintsCleanly();
    }

    @Test
    public void cPassingTheSectionScoreThresholdGrantsAGoodieShownOnItsPage()
    {
        midlet.scoreStore.scoresByLevel[0] = 2400; // progress: the section's score so far
        finish();
        assertTrue(screen.bonusGranted);
        assertEquals(5000, canvas.goodieThreshold);
        assertEquals(1, midlet.menu.goodieCounts[0]);
        assertTrue(midlet.menu.goodieUnlocked[0]);
        Emulator.press(53);
        assertEquals(4, PuzzleCanvas.screenType);
        assertEquals(6, midlet.menu.screenState);
        assertEquals(1, midlet.menu.goodieSelected);
        Emulator.press(-22); // on to the next puzzle
        assertEquals(5, PuzzleCanvas.screenType);
        assertEquals(13, canvas.puzzleIndex);
        Emulator.startPlay();
    }

    @Test
    public void dAfterPuzzle15TheBonusRoundTakesItsWordsInOrderAndEndsInItsSummary()
    {
        midlet.scoreStore.scoresByLevel[0] = 2600; // progress: short of the next goodie (5000)
        canvas.puzzleIndex = 14; // progress: puzzle 15
        finish();
        int solved = midlet.scoreStore.solvedByLevel[0];
        Emulator.press(53);
        assertTrue(canvas.bonusMode);
        assertEquals(6, canvas.puzzleSection);
        assertEquals(15, canvas.puzzleIndex);
        assertEquals(15, screen.popupIndex);
        assertEquals("TRAINER", canvas.clueWords[0]); // block 0 of section6Puzzle.txt
        // The bonus HUD has its clock at the top left.
        assertEquals(26, screen.timerX);
        assertEquals(18, screen.timerY);
        Emulator.startPlay();
        // The bonus intro holds the clock until 5.
        assertEquals(16, screen.popupIndex);
        assertTrue(canvas.timerPaused);
        int left = canvas.timeLeft;
        Emulator.sleep(1000);
        assertEquals(left, canvas.timeLeft);
        Emulator.press(53);
        assertFalse(canvas.timerPaused);
        select(1);
        assertFalse(canvas.foundClues[1]);
        select(0);
        assertTrue(canvas.foundClues[0]);
        assertEquals(1, canvas.bonusFoundCount);
        assertEquals(50, canvas.roundScore);
        canvas.foundCount = canvas.clueCount - 2;
        select(1);
        // Each word is worth 50 here; the words' points join the time bonus.
        int words = (canvas.clueCount - 1) * 50;
        Emulator.await(() -> screen.puzzleSolved);
        assertEquals(words + canvas.roundScore, canvas.score);
        Emulator.await(() -> canvas.wipeState == 1);
        Emulator.press(53);
        assertEquals(solved, midlet.scoreStore.solvedByLevel[0]);
        Emulator.await(() -> canvas.activePopup == -1);
        Emulator.press(53);
        assertEquals(7, canvas.activePopup);
        assertEquals(9, screen.popupIndex);
    }

    @Test
    public void eTheBonusSummaryOpensTheNextSection()
    {
        Emulator.await(() -> canvas.gridEffectState == 1);
        Emulator.press(53);
        assertEquals(4, PuzzleCanvas.screenType);
        assertEquals(2, midlet.menu.menuIndex);
        assertEquals(1, midlet.menu.sectionId);
        assertEquals(1, midlet.menu.submenuMax[2]);
        assertEquals(1, midlet.menu.selections[2]);
        assertFalse(canvas.bonusMode);
        assertEquals(0, canvas.puzzleIndex);
        assertEquals(2500, canvas.goodieThreshold);
    }

    @Test
    public void fTheGlowingWordOfChangingShowsItsBannerThenTheWordCellsGlow()
    {
        midlet.menu.submenuMax[2] = 2; // progress: CHANGING is open
        Emulator.press(56, 53);
        Emulator.awaitScreen(5);
        assertEquals(2, midlet.menu.sectionId);
        Emulator.startPlay();
        Emulator.await(() -> canvas.activePopup == 4); // USE THE GLOWING POWERUP
        assertEquals(12, screen.popupIndex);
        assertTrue(screen.glowingWordShown);
        Emulator.await(() -> canvas.activePopup == -1);
        canvas.elapsedSeconds = 9;
        Emulator.await(() -> canvas.bonusBlink);
        int[] line = Emulator.line(0);
        assertTrue(canvas.clueCells[line[0] - 1][line[1] - 1]);
        assertPaintsCleanly();
    }

    @Test
    public void gTheFreezingWordShowsItsBannerAndTheFreezeStopsTheClock()
    {
        clearMessages();
        // No puzzle setup asks for the freezing word; its flag opens the banner at 4 s all the same.
        screen.freezeWordPending = true;
        canvas.elapsedSeconds = 3;
        Emulator.await(() -> canvas.activePopup == 2); // FREEZING BONUS TIME
        assertEquals(4, screen.popupIndex);
        assertTrue(screen.freezeWordShown);
        Emulator.await(() -> canvas.activePopup == -1);
        // A freeze as a found goal or hint word starts it: the clock holds through the countdown.
        screen.countdownValue = 109;
        screen.frameActive = true;
        int left = canvas.timeLeft;
        Emulator.sleep(1500);
        assertEquals(left, canvas.timeLeft);
        assertTrue(screen.countdownValue < 109);
        // Its last ten ticks tint the whole screen.
        Emulator.await(() -> screen.countdownValue < 0);
        assertPaintsCleanly();
        Emulator.await(() -> !screen.frameActive);
        Emulator.await(() -> canvas.timeLeft < left);
        clearMessages();
    }

    @Test
    public void hTheFirstSectionsOpenTheirPodiumRoundOnlyFromTheirPuzzleNumbers()
    {
        int[][] cases = {
            {0, 11, 0}, {0, 12, 1}, {0, 13, 0},
            {1, 9, 0}, {1, 10, 1}, {1, 14, 1},
            {2, 13, 0}, {2, 14, 1},
            {3, 13, 0}, {3, 14, 1},
            {4, 13, 0}, {4, 14, 1},
        };
        for (int[] c : cases)
        {
            String at = "section " + c[0] + " index " + c[1];
            midlet.menu.sectionId = c[0];
            canvas.puzzleIndex = c[1];
            screen.podiumPlayed[c[0]] = false;
            // no points so far: only the puzzle number opens it
            midlet.menu.points = 0;
            screen.resetPuzzleState();
            canvas.loadSection(false);
            assertEquals(at, c[2] == 1 ? 5 : c[0], canvas.puzzleSection);
            assertEquals(at, c[2] == 1, screen.bonusRound);
            assertEquals(at, c[2] == 1, screen.podiumPlayed[c[0]]);
            // Each podium round is played once.
            screen.resetPuzzleState();
            canvas.loadSection(false);
            assertEquals(at, c[0], canvas.puzzleSection);
        }
        // a grand total past the section's mark opens it before its puzzle number, at the higher rate
        canvas.puzzleIndex = 5;
        screen.podiumPlayed[4] = false;
        midlet.menu.points = 100000;
        screen.resetPuzzleState();
        canvas.loadSection(false);
        assertEquals(5, canvas.puzzleSection);
        assertTrue(canvas.highScoreBonus);
        screen.resetPuzzleState();
        canvas.loadSection(false);
    }

    @Test
    public void iGoodiesComeAt2500_5000_7500PointsAndAtMostThreeASection()
    {
        midlet.menu.sectionId = 3;
        canvas.puzzleSection = 3;
        canvas.goodieThreshold = 2500;
        midlet.scoreStore.scoresByLevel[3] = 0;
        int[] scores = {2600, 1400, 1100, 2500, 20000};
        boolean[] granted = {true, false, true, true, false};
        int[] thresholds = {5000, 5000, 7500, 7500, 7500};
        for (int i = 0; i < scores.length; i++)
        {
            screen.bonusGranted = false;
            canvas.score = scores[i];
            canvas.timeLeft = 100;
            screen.puzzleSolved = true; // the puzzle is done; 5 records it
            GameScreen.state = 1;
            Emulator.press(53);
            assertEquals(3, GameScreen.state);
            assertEquals("puzzle " + i, granted[i], screen.bonusGranted);
            assertEquals("puzzle " + i, thresholds[i], canvas.goodieThreshold);
        }
        assertEquals(3, midlet.menu.goodieCounts[3]);
        assertTrue(midlet.menu.goodieUnlocked[9] && midlet.menu.goodieUnlocked[10] && midlet.menu.goodieUnlocked[11]);
        assertFalse(midlet.menu.goodieUnlocked[12]);
    }

    @Test
    public void zTheLastSectionsBonusSummaryShowsTheWinScreenWithConfetti()
    {
        // progress: the last section's bonus round is over and its summary is up
        midlet.menu.sectionId = 4;
        canvas.bonusMode = true;
        canvas.puzzleSection = 6;
        GameScreen.state = 3;
        canvas.resetGridEffect();
        canvas.activePopup = 7;
        Emulator.await(() -> canvas.gridEffectState == 1);
        Emulator.press(53);
        assertEquals(14, GameScreen.state);
        int y = screen.confettiY[0];
        Emulator.await(() -> screen.confettiY[0] != y);
        assertPaintsCleanly();
        Emulator.press(53);
        assertEquals(4, PuzzleCanvas.screenType);
        assertEquals(0, midlet.menu.menuIndex);
    }
}
