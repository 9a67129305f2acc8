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
