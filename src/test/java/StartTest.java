import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    // Waits up to 20 s for the canvas to reach a screen.
    static void awaitScreen(int screen)
    {
        for (int i = 0; i < 400 && PuzzleCanvas.screenType != screen; i++)
        {
            Emulator.sleep(50);
        }
        assertEquals(screen, PuzzleCanvas.screenType);
    }

    @Test
    public void soundPromptThenSplashLeadToTheMainMenu()
    {
        MainMidlet midlet = Emulator.startGame();
        awaitScreen(2);
        midlet.canvas.keyPressed(-21);
        awaitScreen(3);
        midlet.canvas.keyPressed(53);
        awaitScreen(4);
        assertEquals(true, midlet.canvas.soundEnabled);
        assertEquals("NEW GAME", midlet.menu.currentItems[1]);
        assertEquals("EXIT", midlet.menu.currentItems[7]);
    }
}
