import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// By name: the first-game test leaves the game in a puzzle, so it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest
{
    private static MainMidlet midlet;

    @BeforeClass
    public static void start()
    {
        midlet = Emulator.startToMenu();
    }

    // From the main menu (or the help page a tutorial returns to): HELP, then TUTORIAL.
    private static void openTutorial()
    {
        if (midlet.menu.menuIndex == 0)
        {
            for (int i = 0; i < 8 && midlet.menu.selections[0] != 2; i++)
            {
                Emulator.press(56);
            }
            Emulator.press(53);
        }
        for (int i = 0; i < 8 && midlet.menu.selections[1] != 2; i++)
        {
            Emulator.press(56);
        }
        Emulator.press(53);
        Emulator.awaitScreen(5);
        assertTrue(midlet.gameScreen.tutorialMode);
        assertEquals(0, midlet.gameScreen.tutStep);
    }

    private static String letterAtCursor()
    {
        return midlet.canvas.gridLetters[midlet.canvas.cursorRow - 1][midlet.canvas.cursorCol - 1];
    }

    // The caption is the popup text as laid out, with '|' at its line breaks.
    private static String caption()
    {
        return midlet.canvas.textRenderer.caption.replace('|', ' ');
    }

    @Test
    public void stepsAdvanceOnTheirKeysAndTheTutorialEndsOnTheHelpMenu()
    {
        openTutorial();
        assertEquals(midlet.gameScreen.popupTexts[0][0], caption());
        Emulator.press(-22);
        assertEquals(0, midlet.gameScreen.tutStep);
        Emulator.press(53, 53, 53, 53, 53, 53);
        assertEquals(6, midlet.gameScreen.tutStep);
        assertEquals(midlet.gameScreen.popupTexts[6][0], caption());
        // Steps 6 and 7 wait for 5 on the G, then on the L, of GOAL at row 4, columns 4 to 7.
        Emulator.press(53);
        assertEquals(6, midlet.gameScreen.tutStep);
        Emulator.press(56, 56, 56, 54, 54, 54);
        assertEquals("G", letterAtCursor());
        Emulator.press(53);
        assertEquals(7, midlet.gameScreen.tutStep);
        Emulator.press(54, 54);
        Emulator.press(53);
        assertEquals(7, midlet.gameScreen.tutStep);
        Emulator.press(54);
        assertEquals("L", letterAtCursor());
        Emulator.press(53);
        assertEquals(8, midlet.gameScreen.tutStep);
        Emulator.press(53);
        Emulator.awaitScreen(4);
        assertEquals(1, midlet.menu.menuIndex);
        assertEquals(2, midlet.menu.selections[1]);
        // The help menu it returns to has its images again and paints.
        Emulator.paint();
    }

    @Test
    public void exitPopupStaysOnRightAndLeavesOnLeft()
    {
        openTutorial();
        Emulator.press(53, 53, 53);
        Emulator.press(-21);
        assertTrue(midlet.gameScreen.tutorialPopupActive);
        assertEquals(midlet.gameScreen.popupTexts[10][0], caption());
        // While the popup is open, moves and 5 are ignored.
        Emulator.press(56, 53);
        assertEquals(1, midlet.canvas.cursorRow);
        assertEquals(3, midlet.gameScreen.tutStep);
        Emulator.press(-22);
        assertFalse(midlet.gameScreen.tutorialPopupActive);
        assertEquals(3, midlet.gameScreen.tutStep);
        assertEquals(midlet.gameScreen.popupTexts[3][0], caption());
        Emulator.press(-21, -21);
        Emulator.awaitScreen(4);
        assertEquals(1, midlet.menu.menuIndex);
    }

    @Test
    public void tutorialOfTheFirstGameEndsInItsFirstPuzzle()
    {
        Emulator.press(-22);
        assertEquals(0, midlet.menu.menuIndex);
        for (int i = 0; i < 8 && midlet.menu.selections[0] != 1; i++)
        {
            Emulator.press(50);
        }
        Emulator.press(53, 53);
        Emulator.awaitScreen(5);
        assertTrue(midlet.gameScreen.tutorialMode);
        assertFalse(midlet.gameScreen.tutorialExit);
        midlet.gameScreen.tutStep = 8;
        Emulator.press(53);
        Emulator.await(() -> !midlet.gameScreen.tutorialMode);
        assertFalse(midlet.gameScreen.tutorialMode);
        assertEquals(5, PuzzleCanvas.screenType);
        assertEquals(0, GameScreen.state);
        assertEquals(0, midlet.canvas.activePopup);
        assertEquals(0, midlet.canvas.puzzleIndex);
    }
}
