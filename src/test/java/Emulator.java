import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Gives tests the MicroEmulator device (lcdui images, RMS in memory), headless, once per JVM, and
 * starts the game in it the way the phone does: through MainMidlet. The helpers below act on that
 * game with the keys, as a player does.
 */
public final class Emulator
{
    private static boolean started;
    private static MainMidlet game;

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
        game = (MainMidlet)midlet;
        return game;
    }

    // Waits up to 20 s for the canvas to reach a screen (1 logo, 2 sound prompt, 3 splash, 4 menu,
    // 5 game).
    public static void awaitScreen(int screen)
    {
        waitFor(() -> PuzzleCanvas.screenType == screen, 20000);
        assertEquals(screen, PuzzleCanvas.screenType);
    }

    // Waits up to 15 s for the condition.
    public static void await(BooleanSupplier condition)
    {
        assertTrue(waitFor(condition, 15000));
    }

    private static boolean waitFor(BooleanSupplier condition, long ms)
    {
        for (long i = 0; i < ms / 25 && !condition.getAsBoolean(); i++)
        {
            sleep(25);
        }
        return condition.getAsBoolean();
    }

    // Starts the game and answers the sound prompt with sound off and the splash with key 5.
    public static MainMidlet startToMenu()
    {
        startGame();
        awaitScreen(2);
        press(-22);
        awaitScreen(3);
        press(53);
        awaitScreen(4);
        return game;
    }

    // Runs on the display's event thread, as the window delivers keys and paints, so a key never
    // lands in the middle of a paint (a paint may load the theme strips while a key loads the
    // fonts); what the job throws fails the test.
    public static void serially(Runnable job)
    {
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(game).callSerially(() -> {
            try
            {
                job.run();
            }
            catch (Throwable t)
            {
                thrown[0] = t;
            }
            done.countDown();
        });
        try
        {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        if (thrown[0] != null)
        {
            throw new AssertionError(thrown[0]);
        }
    }

    // Key presses as the device sends them, one at a time, each followed by a canvas tick (50 ms).
    public static void press(int... keys)
    {
        for (int key : keys)
        {
            serially(() -> {
                game.canvas.keyPressed(key);
                game.canvas.keyReleased(key);
            });
            sleep(60);
        }
    }

    // A frame of the current screen, painted on the event thread.
    public static Image paint()
    {
        Image frame = Image.createImage(240, 300);
        serially(() -> game.canvas.paint(frame.getGraphics()));
        return frame;
    }

    public static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    // The loading wipe waits for 5 once its bar is full; play (state 1) starts when it has gone.
    public static void startPlay()
    {
        PuzzleCanvas canvas = game.canvas;
        await(() -> canvas.wipeState == 1 && canvas.popupBarHeight >= canvas.popupBarMaxHeight);
        press(53);
        await(() -> GameScreen.state == 1 && canvas.activePopup == -1);
    }

    // The grid cells (column, row; 1-based) of clue word i's first and last letters.
    public static int[] line(int word)
    {
        return Arrays.copyOfRange(game.canvas.clueCoords, word * 4, word * 4 + 4);
    }

    // Moves the cursor with the keypad around 5: 1 2 3 up, 4 6 across, 7 8 9 down.
    public static void moveTo(int col, int row)
    {
        PuzzleCanvas canvas = game.canvas;
        for (int i = 0; i < 200 && (canvas.cursorCol != col || canvas.cursorRow != row); i++)
        {
            int dc = Integer.signum(col - canvas.cursorCol);
            int dr = Integer.signum(row - canvas.cursorRow);
            press(53 + 3 * dr + dc);
        }
        assertEquals(col, canvas.cursorCol);
        assertEquals(row, canvas.cursorRow);
    }

    // Marks a line's first letter, then its last, with 5. 5 only asks for the check; the canvas
    // does it on its next tick.
    public static void select(int[] line)
    {
        for (int end = 0; end < 4; end += 2)
        {
            moveTo(line[end], line[end + 1]);
            press(53);
            await(() -> !game.canvas.selectPressed);
            sleep(50);
        }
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
