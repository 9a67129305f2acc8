import org.microemu.app.Headless;

/*
 * Gives tests the MicroEmulator device (lcdui images, RMS in memory), headless, once per JVM.
 */
public final class Emulator
{
    private static boolean started;

    public static synchronized void start()
    {
        if (!started)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--device", "wordsearch/device.xml", "--rms", "memory"});
            started = true;
        }
    }
}
