import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The rules the menus' and play screen's texts rest on: reading the data files and breaking text
 * into rows with the bitmap fonts (no Font: the glyph tables' widths).
 */
public class TextPagerTest
{
    private final TextPager pager = new TextPager(null);

    @BeforeClass
    public static void device()
    {
        Emulator.start();
    }

    @Test(timeout = 10000)
    public void aTableWhoseLastLineHasNoNewlineIsRead() throws Exception
    {
        File dir = new File(TextPagerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream out = new FileOutputStream(new File(dir, "table.txt"));
        out.write("1\n2\nKIT\nGOAL".getBytes("ISO-8859-1"));
        out.close();
        assertArrayEquals(new String[][] {{"KIT", "GOAL"}}, pager.loadTable("table.txt"));
    }

    @Test(timeout = 10000)
    public void textIsBrokenIntoRows()
    {
        // an empty text is one empty row
        pager.text = "";
        pager.layoutText(150, 130, null, 12);
        assertEquals(1, pager.lineCount);
        // words too long for a row are cut, each cut a new pass over all the words before it
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 80; i++)
        {
            text.append("GO ");
        }
        for (int i = 0; i < 6; i++)
        {
            text.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ");
        }
        pager.text = text.toString().trim();
        pager.layoutText(150, 130, null, 12);
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < pager.lineCount; i++)
        {
            rows.append(pager.lines.elementAt(i));
        }
        assertEquals(text.toString().replace(" ", ""), rows.toString().replace(" ", ""));
    }

    @Test(timeout = 10000)
    public void aCaptionShorterThanItsAreaIsDrawn()
    {
        pager.caption = "GOAL";
        pager.layoutCaption(180, 60, null, 10);
        pager.drawCaption(Image.createImage(240, 300).getGraphics(), 60, 255, Image.createImage(10, 10), 20, 10);
        assertEquals(1, pager.captionRows.size());
    }
}
