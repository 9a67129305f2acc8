import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 * Plays the first puzzles of the second section (LOUNGE) with the keypad: the keys around 5 move
 * the cursor, 5 marks the first and then the last letter of a word. Grid cells are (column, row),
 * 1-based. By name: the grid rule runs on the menu, then the puzzle is played, finished, and the
 * next one runs out of time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    private static final MainMidlet midlet = Emulator.startToMenu();
    private static final PuzzleCanvas canvas = midlet.canvas;

    private static void select(int[] line)
    {
        // The message after the fourth find holds play until 5.
        if (GameScreen.state == 11)
        {
            Emulator.press(53);
        }
        Emulator.select(line);
    }

    private static int index(String word)
    {
        return Arrays.asList(canvas.clueWords).indexOf(word);
    }

    private static void assertCellsFound(int[] line)
    {
        int dc = Integer.signum(line[2] - line[0]), dr = Integer.signum(line[3] - line[1]);
        for (int c = line[0], r = line[1]; ; c += dc, r += dr)
        {
            assertEquals(1, canvas.foundCells[r - 1][c - 1]);
            if (c == line[2] && r == line[3])
            {
                break;
            }
        }
    }

    @Test
    public void aCluesAreReadFromTheGridAlongEachOfTheEightDirections()
    {
        // Puzzle 10 of the last section holds a word in each direction; its goal is shown.
        midlet.menu.sectionId = 4;
        canvas.puzzleIndex = 9;
        midlet.gameScreen.tutorialMode = false;
        canvas.goalFound = true;
        canvas.loadSection(false);
        assertArrayEquals(new String[] {"CORNER", "KIERAN", "SHOT", "FLAG", "SCORE", "WINGER", "DEFENDER",
                "DAVID", "CROSS", "GOAL"}, canvas.clueWords);
        assertEquals(10, canvas.clueCount);
        canvas.goalFound = false;
    }

    @Test
    public void bAWordMarkedWithTheKeysIsFoundAndAWrongLineIsNot()
    {
        midlet.menu.submenuMax[2] = 1; // progress: LOUNGE is open
        Emulator.press(53); // NEW GAME
        Emulator.press(56); // LOUNGE
        Emulator.press(53);
        Emulator.awaitScreen(5);
        Emulator.startPlay();
        assertEquals(1, canvas.puzzleSection);
        assertEquals(0, canvas.puzzleIndex);
        assertEquals("TELLY", canvas.clueWords[2]);
        // The goal is hidden under Z X Z X and does not count while hidden.
        assertEquals("ZXZX", canvas.clueWords[canvas.clueWords.length - 1]);
        select(new int[] {2, 4, 5, 4});
        select(new int[] {1, 1, 1, 5});
        assertEquals(0, canvas.foundCount);
        assertFalse(canvas.selectionStarted);
        select(new int[] {10, 1, 6, 1}); // TELLY, right to left
        assertEquals(1, canvas.foundCount);
        assertTrue(canvas.foundClues[2]);
        assertCellsFound(new int[] {10, 1, 6, 1});
        // Marking it again does not count twice.
        select(new int[] {6, 1, 10, 1});
        assertEquals(1, canvas.foundCount);
    }

    @Test
    public void cAllWordsGiveTheResultAndFireGoesToTheNextPuzzle()
    {
        // With TELLY (left) before and TROPHY (right) in the next puzzle, lines in all eight
        // directions are marked, some words from their last letter.
        int[][] lines = {
            {10, 7, 5, 2}, // TROPHY up-left
            {9, 10, 9, 2}, // PROGRAMME up
            {1, 6, 5, 10}, // MEDAL down-right
            {2, 8, 7, 3}, // SYLVAN from its end: up-right
            {6, 6, 2, 10}, // CARDS down-left
            {7, 5, 7, 10}, // COFFEE from its end: down
            {10, 6, 10, 2}, // RELAX up
            {8, 2, 8, 10}, // AUTOGRAPH down
        };
        String[] words = {"TROPHY", "PROGRAMME", "MEDAL", "SYLVAN", "CARDS", "COFFEE", "RELAX", "AUTOGRAPH"};
        for (int i = 0; i < lines.length; i++)
        {
            select(lines[i]);
            assertTrue(words[i], canvas.foundClues[index(words[i])]);
            assertCellsFound(lines[i]);
        }
        assertEquals(9, canvas.foundCount);
        // The last find ends the puzzle: 400 for finishing within 120 s, and 3 per second left.
        Emulator.await(() -> midlet.gameScreen.puzzleSolved && canvas.wipeState == 1);
        int elapsed = canvas.elapsedSeconds;
        assertEquals(400 + 3 * canvas.timeLeft, canvas.score);
        Emulator.press(53);
        assertEquals(3, GameScreen.state);
        assertEquals(1, midlet.scoreStore.solvedByLevel[1]);
        assertEquals(canvas.score, midlet.scoreStore.scoresByLevel[1]);
        assertEquals(elapsed, midlet.scoreStore.bestTimeByLevel[1]);
        assertEquals(elapsed, midlet.scoreStore.totalTimeByLevel[1]);
        Emulator.await(() -> canvas.activePopup == -1);
        Emulator.press(53);
        assertEquals(1, canvas.puzzleIndex);
        assertEquals(0, GameScreen.state);
        assertEquals("PHOTO", canvas.clueWords[0]);
        assertEquals(0, canvas.foundCount);
        Emulator.startPlay();
    }

    @Test
    public void dTheClockRunsOutToTimeUpAndFireStartsThePuzzleAgain()
    {
        int left = canvas.timeLeft;
        Emulator.await(() -> canvas.timeLeft < left);
        select(new int[] {5, 1, 10, 1}); // TROPHY, left to right
        assertEquals(1, canvas.foundCount);
        assertCellsFound(new int[] {5, 1, 10, 1});
        canvas.timeLeft = 2;
        Emulator.await(() -> canvas.activePopup == 6);
        assertEquals(0, canvas.timeLeft);
        assertTrue(midlet.gameScreen.quitRequested);
        assertEquals(2, midlet.gameScreen.popupIndex);
        // 5 is taken once the curtain is down.
        Emulator.await(() -> midlet.gameScreen.curtainPhase == 1
                && midlet.gameScreen.curtainHeights[midlet.gameScreen.curtainHeights.length - 2] >= 136);
        Emulator.press(53);
        assertFalse(midlet.gameScreen.quitRequested);
        assertEquals(1, canvas.puzzleIndex);
        assertEquals(canvas.sectionTime1, canvas.timeLeft);
        assertEquals(0, canvas.foundCount);
        assertFalse(canvas.foundClues[index("TROPHY")]);
    }
}
