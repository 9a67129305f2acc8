/*
 * Checks how ImageSetLoader recolours image variants by building a tiny one-chunk resource file on
 * disk and reading back single pixels of the loaded image. Each test writes the file through load,
 * which loads it at once, so each assertion sees the palette that test just wrote.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageSetLoaderTest
{
    @BeforeClass
    public static void device()
    {
        // Boots the headless device without a MIDlet, only once per JVM, so lcdui images can be
        // created and read.
        Emulator.start();
    }

    // Writes "<name>.msr" on the classpath: one chunk, an indexed PNG 2 px wide whose pixels are
    // palette entries 0 and 1; then loads it as variant `index` of the image set `setId`.
    private static ImageSetLoader load(String name, int colour0, int colour1, int index, int setId)
            throws Exception
    {
        // The two palette colours are split into channels; each byte cast keeps only the low 8
        // bits of the shift.
        byte[] r = {(byte)(colour0 >> 16), (byte)(colour1 >> 16)};
        byte[] g = {(byte)(colour0 >> 8), (byte)(colour1 >> 8)};
        byte[] b = {(byte)colour0, (byte)colour1};
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 2, r, g, b));
        // Pixel x=1 takes palette entry 1; pixel 0 stays at the raster's default entry 0.
        image.getRaster().setSample(1, 0, 0, 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Resolves the directory holding the test classes, which the loader reads resources from.
        File dir = new File(ImageSetLoaderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".msr"));
        // The header is three little-endian ints: a chunk count of 1, then the chunk's start and
        // end offsets. That makes 12 bytes, so the PNG begins at offset 12.
        int start = 12;
        out.write(new byte[] {1, 0, 0, 0, (byte)start, 0, 0, 0});
        int end = start + png.size();
        out.write(new byte[] {(byte)end, (byte)(end >> 8), (byte)(end >> 16), (byte)(end >> 24)});
        png.writeTo(out);
        out.close();
        ImageSetLoader loader = new ImageSetLoader();
        loader.loadImageSet(name, index, setId);
        return loader;
    }

    @Test
    public void fontSetIsRecolouredByItsIndex() throws Exception
    {
        ImageSetLoader loader = load("testfont", 0xFFFFFF, 0x123456, 2, 12);
        assertEquals(0xFFFF00, Emulator.pixel(loader.fontImages[2], 0, 0));
        // the last variant keeps the strip's colours
        loader = load("testfont", 0xFFFFFF, 0x123456, 8, 12);
        assertEquals(0xFFFFFF, Emulator.pixel(loader.fontImages[8], 0, 0));
    }

    @Test
    public void onlyTheKeyColourOfAThemeChanges() throws Exception
    {
        ImageSetLoader loader = load("testtheme", 0x00FF00, 0xAA0000, 1, 0);
        assertEquals(0x00FF00, Emulator.pixel(loader.backgroundImages[1], 0, 0));
        // Palette entry 1 is replaced in variant 1 of set 0, while entry 0 keeps its colour.
        assertEquals(0x055BA5, Emulator.pixel(loader.backgroundImages[1], 1, 0));
    }
}
