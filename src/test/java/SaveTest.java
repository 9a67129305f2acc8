import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 * Leave a game and resume it, and the two RMS stores SaveData writes and reads. The RMS is in
 * memory for this JVM, so a second SaveData.getInstance reads what the first one wrote, as the
 * next start of the MIDlet does. The tests run in name order: the first one sees the stores as a
 * first start leaves them, before anything is saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest
{
    private static MainMidlet midlet;

    @BeforeClass
    public static void startToMenu()
    {
        midlet = Emulator.startToMenu();
    }

    @Test
    public void a_firstStartWithEmptyStoresGivesTheDefaults() throws Exception
    {
        SaveData first = midlet.scoreStore;
        for (int i = 0; i < 5; i++)
        {
            assertEquals(0, first.solvedByLevel[i] + first.scoresByLevel[i] + first.bestTimeByLevel[i] + first.totalTimeByLevel[i]);
            assertEquals(-1, first.bestLevels[i]);
        }
        // Continue (main-menu item 0) stays hidden, and only the first section is open.
        assertEquals(false, midlet.menu.hasPlayed);
        assertEquals(1, midlet.menu.selections[0]);
        assertArrayEquals(new int[] {7, 2, 0, 0, 4}, midlet.menu.submenuMax);
        // Each store now holds the empty record 1 that the saves overwrite with setRecord.
        assertNull(record("wordit122"));
        assertNull(record("sound"));
        // Reading the empty records again keeps the values in memory.
        midlet.canvas.soundChoice = 2;
        midlet.canvas.soundEnabled = true;
        SaveData again = SaveData.getInstance(midlet);
        assertEquals(-1, again.bestLevels[0]);
        assertEquals(2, midlet.canvas.soundChoice);
        assertEquals(true, midlet.canvas.soundEnabled);
        midlet.canvas.soundChoice = 0;
        midlet.canvas.soundEnabled = false;
    }

    @Test
    public void b_leaveToTheMainMenuAndResumeKeepsThePuzzle()
    {
        // Section 1 open, as after the first section.
        midlet.menu.submenuMax[2] = 1;
        Emulator.press(-21); // NEW GAME
        Emulator.press(56);
        Emulator.press(-21); // section 1
        Emulator.awaitScreen(5);
        Emulator.startPlay(); // 5 closes the start popup once it is up
        assertEquals(1, GameScreen.state);
        Emulator.select(Emulator.line(0));
        assertEquals(1, midlet.canvas.foundCount);
        String[][] letters = copy(midlet.canvas.gridLetters);
        byte[][] found = copy(midlet.canvas.foundCells);
        boolean[] clues = (boolean[])midlet.canvas.foundClues.clone();

        Emulator.press(-21); // pause menu
        assertEquals(4, PuzzleCanvas.screenType);
        assertEquals(4, midlet.menu.menuIndex);
        Emulator.paint(); // the menu's images are back for it
        int timeLeft = midlet.canvas.timeLeft;
        Emulator.press(56, 56, 56, 56);
        Emulator.press(-21); // MAIN MENU asks first
        assertEquals(true, midlet.menu.leavePrompt);
        Emulator.press(-21);
        assertEquals(0, midlet.menu.menuIndex);
        assertEquals(0, midlet.menu.selections[0]); // Continue shows and is selected
        Emulator.sleep(1500);
        assertEquals(timeLeft, midlet.canvas.timeLeft); // the clock waits in the menu

        Emulator.press(-21); // Continue
        assertEquals(5, PuzzleCanvas.screenType);
        assertEquals(1, GameScreen.state);
        assertArrayEquals(letters, midlet.canvas.gridLetters);
        assertArrayEquals(found, midlet.canvas.foundCells);
        assertArrayEquals(clues, midlet.canvas.foundClues);
        assertEquals(1, midlet.canvas.foundCount);
        assertTrue(midlet.canvas.timeLeft >= timeLeft - 1 && midlet.canvas.timeLeft <= timeLeft);
    }

    @Test
    public void c_saveThenAFreshSaveDataRestoresTheValues() throws Exception
    {
        // Per-section stats and goodies as a finished puzzle leaves them, then the way out of the
        // game: leaving saves the progress, the sound item turns sound on, and MAIN MENU closes
        // the store (the sound settings are written).
        SaveData store = midlet.scoreStore;
        store.solvedByLevel[1] = 2;
        store.scoresByLevel[1] = 1500;
        store.scoresByLevel[3] = 20;
        store.bestTimeByLevel[1] = 40;
        store.totalTimeByLevel[1] = 95;
        midlet.menu.goodieUnlocked[4] = true;
        midlet.menu.goodieCounts[1] = 2;
        Emulator.press(-21); // pause menu: progress saved
        Emulator.press(56);
        Emulator.press(-21); // SOUND on
        Emulator.press(56, 56, 56);
        Emulator.press(-21); // MAIN MENU: settings saved
        Emulator.press(-21);
        assertEquals(true, midlet.canvas.soundEnabled);
        byte[][] found = copy(midlet.canvas.foundCells);
        boolean[] clues = (boolean[])midlet.canvas.foundClues.clone();
        int puzzleIndex = midlet.canvas.puzzleIndex;

        midlet.canvas.soundEnabled = false;
        midlet.menu.goodieUnlocked[4] = false;
        midlet.menu.goodieCounts[1] = 0;
        midlet.menu.submenuMax[2] = 0;
        midlet.menu.hasPlayed = false;
        midlet.menu.sectionId = 0;
        midlet.menu.points = 0;
        midlet.canvas.puzzleIndex = 9;
        midlet.canvas.foundCells = new byte[10][10];
        midlet.canvas.foundClues = null;

        SaveData restored = SaveData.getInstance(midlet);
        assertEquals(2, restored.solvedByLevel[1]);
        assertEquals(1500, restored.scoresByLevel[1]);
        assertEquals(20, restored.scoresByLevel[3]);
        assertEquals(40, restored.bestTimeByLevel[1]);
        assertEquals(95, restored.totalTimeByLevel[1]);
        assertEquals(1520, midlet.menu.points);
        assertEquals(true, midlet.menu.goodieUnlocked[4]);
        assertEquals(2, midlet.menu.goodieCounts[1]);
        assertEquals(1, midlet.menu.submenuMax[2]);
        assertEquals(true, midlet.menu.hasPlayed);
        assertEquals(1, midlet.menu.sectionId);
        assertEquals(puzzleIndex, midlet.canvas.puzzleIndex);
        assertArrayEquals(found, midlet.canvas.foundCells);
        assertArrayEquals(clues, midlet.canvas.foundClues);
        assertEquals(true, midlet.canvas.soundEnabled);
    }

    private static byte[] record(String name) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try
        {
            assertEquals(1, store.getNumRecords());
            return store.getRecord(1);
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    private static String[][] copy(String[][] a)
    {
        String[][] b = new String[a.length][];
        for (int i = 0; i < a.length; i++)
        {
            b[i] = (String[])a[i].clone();
        }
        return b;
    }

    private static byte[][] copy(byte[][] a)
    {
        byte[][] b = new byte[a.length][];
        for (int i = 0; i < a.length; i++)
        {
            b[i] = (byte[])a[i].clone();
        }
        return b;
    }
}
