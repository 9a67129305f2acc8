/*
 * Starts the game from scratch, answers the sound prompt with -21 and passes the splash with 5,
 * then expects sound on and the main menu's items.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void soundPromptThenSplashLeadToTheMainMenu()
    {
        MainMidlet midlet = Emulator.startGame();
        Emulator.awaitScreen(2);
        // The sound check below relies on this key answering the sound prompt with sound on.
        Emulator.press(-21);
        Emulator.awaitScreen(3);
        Emulator.press(53);
        Emulator.awaitScreen(4);
        assertEquals(true, midlet.canvas.soundEnabled);
        assertEquals("NEW GAME", midlet.menu.currentItems[1]);
        assertEquals("EXIT", midlet.menu.currentItems[7]);
    }
}
