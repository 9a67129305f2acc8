import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Gives tests the MicroEmulator device (lcdui images, RMS in memory), headless, once per JVM, and
 * starts the game in it the way the phone does: through MainMidlet.
 */
public final class Emulator
{
    private static boolean started;

    private static void boot(String midlet)
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(midlet == null
                ? new String[] {"--device", "wordsearch/device.xml", "--rms", "memory"}
                : new String[] {"--device", "wordsearch/device.xml", "--rms", "memory",
                        "--appclassloader", "system", "--propertiesjad", "host/wordsearch.jad", midlet});
        started = true;
    }

    public static synchronized void start()
    {
        if (!started)
        {
            boot(null);
        }
    }

    // Starts MainMidlet; one game per JVM (surefire forks a JVM per test class).
    public static synchronized MainMidlet startGame()
    {
        boot("MainMidlet");
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return (MainMidlet)midlet;
    }

    // Waits up to 20 s for the canvas to reach a screen (1 logo, 2 sound prompt, 3 splash, 4 menu,
    // 5 game).
    public static void awaitScreen(int screen)
    {
        for (int i = 0; i < 400 && PuzzleCanvas.screenType != screen; i++)
        {
            sleep(50);
        }
        org.junit.Assert.assertEquals(screen, PuzzleCanvas.screenType);
    }

    // Starts the game and answers the sound prompt with sound off and the splash with key 5.
    public static MainMidlet startToMenu()
    {
        MainMidlet midlet = startGame();
        awaitScreen(2);
        midlet.canvas.keyPressed(-22);
        awaitScreen(3);
        midlet.canvas.keyPressed(53);
        awaitScreen(4);
        return midlet;
    }

    // A key press as the device sends it, then a few canvas ticks.
    public static void press(MainMidlet midlet, int key)
    {
        midlet.canvas.keyPressed(key);
        midlet.canvas.keyReleased(key);
        sleep(200);
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
