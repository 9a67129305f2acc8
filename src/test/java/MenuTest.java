/*
 * Drives the menu only through key codes and then reads the menu's and canvas's public fields to
 * see where it landed. The joystick codes are asked of the canvas once the game is up, and choose
 * walks the main menu's cursor with them. Tests that change shared state, such as the score store,
 * the open-section count or goodie flags, set it just before they act and reset it afterwards
 * where later tests depend on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 * The main menu's jobs, reached by keys as a player reaches them. One game runs for the class, so
 * the tests run in name order: the menu screens first, then a section is played and its pause menu
 * used, and Exit ends the MIDlet last. Sound starts off (the prompt is answered "off").
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    /**
     * Raw soft-key codes, used as they are; startToMenu also presses -22 to answer the sound
     * prompt.
     */
    private static final int SELECT = -21, BACK = -22;
    // the joystick's codes, as the device (host/wordsearch/device.xml) sends them
    private static int UP, DOWN, LEFT, RIGHT, FIRE;

    private static MainMidlet midlet;

    @BeforeClass
    public static void toMenu()
    {
        midlet = Emulator.startToMenu();
        // getKeyCode needs the canvas, so these lookups can only run once startToMenu has built
        // it.
        UP = midlet.canvas.getKeyCode(Canvas.UP);
        DOWN = midlet.canvas.getKeyCode(Canvas.DOWN);
        LEFT = midlet.canvas.getKeyCode(Canvas.LEFT);
        RIGHT = midlet.canvas.getKeyCode(Canvas.RIGHT);
        FIRE = midlet.canvas.getKeyCode(Canvas.FIRE);
    }

    // Moves the main menu's cursor down to an item and selects it with the joystick.
    private static void choose(int item)
    {
        assertEquals(4, PuzzleCanvas.screenType);
        assertEquals(0, midlet.menu.menuIndex);
        // The loop is capped at 8 presses, so an item the cursor never reaches fails at the assert
        // instead of looping forever.
        for (int i = 0; i < 8 && midlet.menu.selections[0] != item; i++)
        {
            Emulator.press(DOWN);
        }
        assertEquals(item, midlet.menu.selections[0]);
        Emulator.press(FIRE);
    }

    // Text as laid out by TextPager, whose line breaks replace spaces.
    private static String shownText()
    {
        // Restores spaces where the pager broke lines, so a sentence can be matched even when it
        // spans lines.
        return midlet.canvas.textRenderer.text.replace('|', ' ');
    }

    private static void assertMainMenu()
    {
        assertEquals(0, midlet.menu.screenState);
        assertEquals(0, midlet.menu.menuIndex);
        assertEquals("NEW GAME", midlet.menu.currentItems[1]);
    }

    @Test
    public void a_helpShowsControlsAndHowToPlayScrolled()
    {
        choose(2);
        assertEquals("CONTROLS", midlet.menu.currentItems[0]);
        Emulator.press(FIRE);
        assertEquals(7, midlet.menu.screenState);
        assertTrue(shownText().startsWith("2 4 6 8 or joystick: move the cursor."));
        Emulator.paint();
        Emulator.press(DOWN);
        assertEquals(1, midlet.canvas.textRenderer.topLine);
        Emulator.press(UP);
        assertEquals(0, midlet.canvas.textRenderer.topLine);
        Emulator.press(BACK);
        assertEquals(0, midlet.menu.screenState);
        assertEquals(1, midlet.menu.menuIndex);
        Emulator.press(DOWN, FIRE);
        assertEquals(2, midlet.menu.screenState);
        assertTrue(shownText().startsWith("Each grid hides the words on the ticker."));
        Emulator.paint();
        Emulator.press(BACK, BACK);
        assertMainMenu();
    }

    @Test
    public void b_goodiesShowTheEarnedOnesAndLockTheOthers()
    {
        // Marks goodie 1 as earned directly, so its dot colour can be checked.
        midlet.menu.goodieUnlocked[1] = true;
        choose(3);
        assertEquals(6, midlet.menu.screenState);
        assertEquals(1, midlet.menu.goodieSelected);
        Image frame = Emulator.paint();
        // one dot a goodie along the bottom: the selected one light, earned ones red, others grey
        assertEquals(0xEBEBEB, Emulator.pixel(frame, 14, 264));
        assertEquals(0xFF0000, Emulator.pixel(frame, 29, 264));
        assertEquals(0x434343, Emulator.pixel(frame, 44, 264));
        // left from the first wraps to the last, which the fifth section earns
        Emulator.press(LEFT);
        // The left move is animated, so the test waits for the scroll to finish before it reads
        // the selection.
        Emulator.await(() -> !midlet.menu.scrollingLeft);
        assertEquals(15, midlet.menu.goodieSelected);
        Emulator.paint();
        assertEquals(4, midlet.menu.unlockTier);
        Emulator.press(BACK);
        assertMainMenu();
    }

    @Test
    public void c_soundItemTurnsTheMusicOnAndOff()
    {
        choose(4);
        // The FIRE in choose turned sound on from its off start. The next FIRE turns it off again
        // and leaves the cursor on the main menu.
        assertTrue(midlet.canvas.soundEnabled);
        assertFalse(midlet.canvas.controller.stopped);
        Emulator.press(FIRE);
        assertFalse(midlet.canvas.soundEnabled);
        assertTrue(midlet.canvas.controller.stopped);
        assertMainMenu();
    }

    @Test
    public void d_statsShowEachSectionFromTheScoreStore()
    {
        choose(5);
        assertEquals(3, midlet.menu.screenState);
        // assertSame proves the stats screen reads the store's own arrays, so a change in the
        // store shows without reloading.
        assertSame(midlet.scoreStore.solvedByLevel, midlet.menu.statPlayed);
        assertSame(midlet.scoreStore.scoresByLevel, midlet.menu.statMoves);
        assertSame(midlet.scoreStore.bestTimeByLevel, midlet.menu.statHints);
        assertEquals(0, midlet.menu.statsIndex);
        Emulator.paint();
        Emulator.press(RIGHT);
        assertEquals(1, midlet.menu.statsIndex);
        // From 1, LEFT goes to 0 and then wraps to 4, the last of the five sections.
        Emulator.press(LEFT, LEFT);
        assertEquals(4, midlet.menu.statsIndex);
        Emulator.press(BACK);
        assertMainMenu();
    }

    @Test
    public void e_statsAverageTheTimeOverGamesPlayed()
    {
        midlet.scoreStore.solvedByLevel[2] = 4;
        midlet.scoreStore.totalTimeByLevel[2] = 301;
        choose(5);
        // The average is found by integer division: 301 / 4 = 75.25, which gives 75.
        assertEquals(75, midlet.menu.statAvgTime[2]);
        // never played: 0, which the screen shows as "-"
        assertEquals(0, midlet.menu.statAvgTime[3]);
        Emulator.press(BACK);
        // Restores the store so later tests see it unchanged.
        midlet.scoreStore.solvedByLevel[2] = 0;
        midlet.scoreStore.totalTimeByLevel[2] = 0;
    }

    @Test
    public void f_aboutShowsTheDescriptorStrings()
    {
        choose(6);
        assertEquals(1, midlet.menu.screenState);
        // Read from the descriptor's Owner-Web property in the MainMidlet constructor.
        assertEquals("www.club.example", midlet.ownerWeb);
        String text = shownText();
        assertTrue(text.startsWith("Word Search Version 1.0 "));
        assertTrue(text.contains(" Published by: Sample Studio "));
        assertTrue(text.endsWith(" Web: www.club.example Mobile: wap.club.example"));
        Emulator.paint();
        Emulator.press(DOWN);
        assertEquals(1, midlet.canvas.textRenderer.topLine);
        Emulator.press(BACK);
        assertMainMenu();
    }

    @Test
    public void g_lockedSectionsAreRefused()
    {
        choose(1);
        // NEW GAME opens the section list at menuIndex 2. With submenuMax[2] at 0, only section 0
        // is open, so DOWN and then UP stay on it.
        assertEquals(2, midlet.menu.menuIndex);
        Emulator.press(DOWN, UP);
        assertEquals(0, midlet.menu.selections[2]);
        // sections 0 to 2 open: the cursor wraps past the open ones only
        midlet.menu.submenuMax[2] = 2;
        // From 0, UP wraps to the highest open section, submenuMax[2] = 2, and DOWN from 2 wraps
        // back to 0.
        Emulator.press(UP);
        assertEquals(2, midlet.menu.selections[2]);
        Emulator.press(DOWN);
        assertEquals(0, midlet.menu.selections[2]);
        midlet.menu.submenuMax[2] = 0;
        Emulator.press(BACK);
        assertMainMenu();
    }

    @Test
    public void h_chosenSectionStartsItsPuzzles()
    {
        // Opens sections 0 and 1, so DOWN then FIRE picks section 1.
        midlet.menu.submenuMax[2] = 1;
        choose(1);
        Emulator.press(DOWN, FIRE);
        assertEquals(5, PuzzleCanvas.screenType);
        assertEquals(1, midlet.menu.sectionId);
        assertEquals(1, midlet.canvas.puzzleSection);
        assertEquals(0, midlet.canvas.puzzleIndex);
        assertFalse(midlet.gameScreen.tutorialMode);
        // State 0 holds until the loading wipe is dismissed.
        assertEquals(0, GameScreen.state);
    }

    @Test
    public void i_pauseMenuVolumeSteps()
    {
        assertEquals(5, PuzzleCanvas.screenType);
        // 5 starts the puzzle once the bar has opened; the left soft key then opens the pause
        // menu once no popup shows
        Emulator.startPlay();
        // SELECT is pressed again and again, 100 ms apart and at most 100 times, until the pause
        // menu shows (screenType 4).
        for (int i = 0; i < 100 && PuzzleCanvas.screenType != 4; i++)
        {
            Emulator.press(SELECT);
            Emulator.sleep(100);
        }
        assertEquals(4, midlet.menu.menuIndex);
        Emulator.press(DOWN);
        assertEquals("SOUND", midlet.menu.currentItems[midlet.menu.selections[4]]);
        // Still off from the sound test above.
        assertFalse(midlet.canvas.soundEnabled);
        // RIGHT steps the choice up from off: off → 1 → 2 → 3, and past 3 it turns sound off. LEFT
        // from off goes back to 3 and then to 2, which the two LEFT presses below check.
        Emulator.press(RIGHT);
        assertTrue(midlet.canvas.soundEnabled);
        assertEquals(1, midlet.canvas.soundChoice);
        Emulator.press(RIGHT, RIGHT);
        assertEquals(3, midlet.canvas.soundChoice);
        assertFalse(midlet.canvas.controller.stopped);
        Emulator.press(RIGHT);
        assertFalse(midlet.canvas.soundEnabled);
        assertTrue(midlet.canvas.controller.stopped);
        Emulator.press(LEFT, LEFT);
        assertTrue(midlet.canvas.soundEnabled);
        assertEquals(2, midlet.canvas.soundChoice);
        // leave the game for the main menu
        Emulator.press(DOWN, DOWN, DOWN, FIRE, SELECT);
        assertMainMenu();
    }

    @Test
    public void z_exitAsksFirstAndConfirmingSavesAndEnds() throws Exception
    {
        choose(7);
        assertTrue(midlet.menu.quitPrompt);
        // BACK dismisses the prompt without ending the game; FIRE on the still-selected Exit asks
        // again.
        Emulator.press(BACK);
        assertFalse(midlet.menu.quitPrompt);
        assertTrue(midlet.menu.running);
        Emulator.press(FIRE);
        // Gives the choice a value that differs from its current state, so the saved record can be
        // told apart.
        midlet.canvas.soundChoice = 3;
        Emulator.press(SELECT);
        assertFalse(midlet.menu.running);
        // With false, opening fails unless the game created the store. Record 1 holds the choice
        // as an int followed by the enabled flag, and both are read in that order.
        RecordStore store = RecordStore.openRecordStore("sound", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(3, saved.readInt());
        assertEquals(midlet.canvas.soundEnabled, saved.readBoolean());
    }
}
