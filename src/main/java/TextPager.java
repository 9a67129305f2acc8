/*
 * Wraps text into display lines and paints them with a bitmap font strip, one clipped glyph at a
 * time, and also reads plain-text resources from the application archive. layoutText and
 * layoutCaption turn a string into rows by writing '|' break markers into it and splitting on
 * them. drawLines and the drawCaption methods then pass those rows to drawString, which positions
 * each row by its anchor and draws it glyph by glyph. Measuring and drawing read glyphOffsets and
 * glyphWidths, which loadGlyphTable swaps per font size, so measureWidth gives widths for
 * whichever size was loaded last. scroll moves topLine, which drawLines uses as its first row.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph tables, fontSize, lineGap and selected are shared by the methods and overwritten as they
 * run. loadGlyphTable sets the tables and fontSize, and layoutText, drawLines and layoutCaption
 * reset lineGap. drawLines sets selected for each row, and drawString clears it after use. Layout
 * has to run before drawing, since the layout methods are what fill lines and captionRows.
 */
public final class TextPager {

	/** Font size used when measuring and rendering glyphs */
	public int fontSize = 12;

	/** Index of the first visible line (after scrolling) */
	public int topLine;

	/** Number of lines that fit on screen at once */
	public int visibleLines;

	/** All line substrings after layout */
	public Vector lines = new Vector(1);

	/** The text as given, before layout breaks it into lines */
	public String sourceText = " ";

	/** Total number of lines in this pager */
	public int lineCount;

	/** Per-line highlight flags */
	public boolean[] highlighted;

	/** True while painting a highlighted line */
	public boolean selected;

	/** Horizontal pixels between glyphs */
	public int charSpacing;

	/** Length of the string last drawn */
	public int textLength;

	/** Glyph offset lookup table */
	public int[] glyphOffsets;

	/** Glyph width lookup table */
	public int[] glyphWidths;

	/** Owning MIDlet */
	public MainMidlet midlet;

	/** Vertical pixels between lines */
	public int lineGap = 5;

	/** The raw input text */
	public String text;

	/** Current vertical scroll position in pixels */
	public int scrollY = 64;

	/** Pixels moved per scroll step */
	public int scrollStep = 5;

	/** Caption text currently shown */
	public String caption;

	/** Number of caption rows that fit in the caption area */
	public int captionLines = 0;

	/** Caption split into rows */
	public Vector captionRows = new Vector(1);

	/**
	 * Keeps the owning MIDlet, which drawLines and drawString reach for the hint state, the
	 * alternate font image and the bullet image.
	 */
	public TextPager(MainMidlet theMIDlet) {
		midlet = theMIDlet;
	}

	/**
	 * Trimming drops a trailing '\r' from CRLF files as well as surrounding spaces. At end of
	 * stream it returns whatever was read, possibly an empty string. Each byte becomes one char,
	 * so multi-byte characters are not decoded.
	 */
	private static String readLine(InputStream is) throws IOException {
		// read characters up to the next newline or the end of the stream
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = is.read()) != '\n' && c != -1) {
			sb.append((char) c);
		}
		return sb.toString().trim();
	}

	/**
	 * Reads one counted group: a line holding the count, then that many lines. A count line that
	 * is not a number throws NumberFormatException, which loadTable catches.
	 */
	private String[] readStringArray(final InputStream is) throws IOException {
		// read a counted set of strings from an external data file into memory
		int count = Integer.parseInt(readLine(is));
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = readLine(is);
		}
		return result;
	}

	/**
	 * Loads a table of string groups from a resource at the archive root. The first line gives the
	 * number of groups, and each group is read by readStringArray; for example "2\n1\nA\n2\nB\nC"
	 * yields {{"A"}, {"B","C"}}. Any exception, including a missing resource where the stream is
	 * null, is printed, and the method returns null after trying to close the stream.
	 */
	public final String[][] loadTable(String resourceName) {
		InputStream is = getClass().getResourceAsStream(
				new StringBuffer().append("/").append(resourceName).toString());
		try {
			int count = Integer.parseInt(readLine(is));
			String[][] result = new String[count][];

			for (int i = 0; i < count; i++) {
				result[i] = readStringArray(is);
			}
			is.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				is.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads a whole resource as text up to the first '~' or the end, one byte per char, trimmed of
	 * surrounding whitespace. An IOException while reading prints the stack trace and returns an
	 * empty string.
	 */
	public final String readText(String resourceName) {
		String value = "";
		try {

			DataInputStream in = new DataInputStream(getClass()
					.getResourceAsStream(
							new StringBuffer().append("/").append(resourceName)
									.toString()));
			/* read data up to the '~' terminator or the end of the stream */
			StringBuffer result = new StringBuffer();
			int c;
			while ((c = in.read()) != '~' && c != -1) {
				result.append((char) c);
			}

			value = result.toString().trim();
			in.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return value;
	}

	/**
	 * Selects the offset and width tables for sizes 8, 10, 11, 12 and 18 and records the size in
	 * the fontSize field. Any other size keeps the tables and fontSize from the previous call, and
	 * before any call the tables are null. Entries are indexed by glyphIndex, and each offset is
	 * the glyph's left column in the strip image: for size 8, index 0 starts at column 0 and is 1
	 * pixel wide, so index 1 starts at column 1.
	 */
	private void loadGlyphTable(int fontSize) {
		switch (fontSize) {
		case 8:
			int offsets[] = { 0, 1, 5, 10, 14, 20, 24, 25, 27, 29, 52, 32, 34,
					36, 37, 40, 44, 46, 50, 54, 58, 62, 66, 70, 74, 78, 79, 81,
					83, 87, 89, 93, 99, 103, 107, 112, 117, 121, 125, 130, 135,
					136, 139, 143, 147, 153, 157, 162, 167, 172, 177, 182, 187,
					192, 197, 204, 210, 215, 220, 222, 225, 227, 230, 235, 237,
					241, 245, 248, 252, 256, 258, 262, 266, 267, 268, 272, 273,
					279, 283, 287, 291, 295, 297, 301, 304, 308, 312, 319, 324,
					328, 332, 334, 335, 337, 342 },

			widths[] = { 1, 4, 5, 4, 6, 4, 1, 2, 2, 3, 4, 2, 2, 1, 3, 4, 2, 4, 4,
					4, 4, 4, 4, 4, 4, 1, 2, 2, 4, 2, 4, 6, 4, 4, 5, 5, 4, 4, 5,
					5, 1, 4, 4, 4, 6, 4, 5, 5, 5, 5, 5, 5, 5, 5, 7, 6, 5, 5, 2,
					3, 2, 3, 5, 2, 4, 4, 3, 4, 4, 2, 4, 4, 1, 1, 4, 1, 6, 4, 4,
					4, 4, 2, 4, 3, 4, 4, 7, 5, 4, 4, 2, 1, 2, 5, 9 };

			glyphOffsets = offsets;
			glyphWidths = widths;
			this.fontSize = 8;
			break;

		case 10:
			// offsets and widths are declared in case 8 but are in scope for the whole switch, so
			// the later cases assign new arrays to them instead of redeclaring them.
			offsets = new int[] { 0, 2, 7, 12, 17, 23, 28, 30, 32, 34, 38, 41,
					43, 46, 47, 52, 57, 60, 65, 70, 76, 81, 86, 91, 96, 101,
					102, 103, 107, 112, 115, 120, 129, 134, 139, 145, 151, 156,
					161, 167, 173, 175, 180, 186, 191, 199, 205, 211, 217, 223,
					229, 235, 241, 247, 254, 262, 268, 274, 280, 282, 286, 288,
					296, 293, 302, 307, 312, 317, 322, 327, 330, 335, 340, 342,
					345, 350, 352, 360, 365, 370, 375, 380, 383, 388, 392, 397,
					402, 410, 415, 420, 425, 428, 430, 433, 439 };

			widths = new int[] { 2, 5, 5, 5, 6, 5, 2, 2, 2, 4, 3, 2, 3, 1, 5, 5,
					3, 5, 5, 6, 5, 5, 5, 5, 5, 1, 3, 5, 5, 5, 5, 9, 5, 5, 6, 6,
					5, 5, 6, 6, 2, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 7, 8, 6,
					6, 6, 2, 4, 3, 5, 6, 3, 5, 5, 5, 5, 5, 3, 5, 5, 2, 3, 5, 2,
					8, 5, 5, 5, 5, 3, 5, 4, 5, 5, 8, 5, 5, 5, 3, 2, 4, 6, 11 };

			glyphOffsets = offsets;
			glyphWidths = widths;
			this.fontSize = 10;
			break;

		case 11:
			offsets = new int[] { 0, 2, 7, 13, 18, 26, 32, 34, 37, 40, 43, 48,
					50, 53, 55, 58, 63, 66, 71, 76, 82, 87, 92, 97, 102, 107,
					109, 111, 117, 123, 129, 135, 144, 149, 154, 159, 164, 168,
					172, 177, 182, 184, 187, 193, 198, 205, 210, 215, 220, 225,
					230, 235, 239, 244, 249, 258, 263, 269, 274, 277, 281, 284,
					289, 295, 298, 303, 308, 313, 318, 323, 326, 331, 336, 338,
					341, 346, 348, 355, 360, 365, 370, 375, 378, 383, 386, 391,
					396, 404, 409, 414, 418, 421, 422, 425 };

			widths = new int[] { 2, 5, 6, 5, 8, 6, 2, 3, 3, 3, 5, 2, 3, 2, 3, 5,
					3, 5, 5, 6, 5, 5, 5, 5, 5, 2, 2, 6, 6, 6, 6, 9, 5, 5, 5, 5,
					4, 4, 5, 5, 2, 3, 6, 5, 7, 5, 5, 5, 5, 5, 5, 4, 5, 5, 9, 5,
					6, 5, 3, 4, 3, 5, 6, 3, 5, 5, 5, 5, 5, 3, 5, 5, 2, 3, 5, 2,
					7, 5, 5, 5, 5, 3, 5, 3, 5, 5, 8, 5, 5, 4, 3, 1, 3, 6 };

			glyphOffsets = offsets;
			glyphWidths = widths;
			this.fontSize = 11;
			break;

		case 12:
			offsets = new int[] { 0, 1, 4, 10, 15, 24, 29, 30, 32, 34, 37, 42,
					43, 45, 46, 49, 54, 57, 62, 67, 72, 77, 82, 87, 92, 97, 98,
					99, 104, 109, 114, 119, 130, 144, 158, 172, 186, 200, 214,
					228, 242, 256, 270, 284, 298, 312, 326, 340, 354, 368, 382,
					396, 410, 424, 438, 452, 466, 480, 494, 496, 499, 501, 505,
					511, 513, 518, 523, 528, 533, 538, 541, 546, 551, 552, 555,
					559, 560, 567, 572, 577, 582, 587, 590, 595, 598, 603, 609,
					618, 623, 628, 632, 636, 637, 641, 647 };

			widths = new int[] { 1, 3, 6, 5, 9, 5, 1, 2, 2, 3, 5, 1, 2, 1, 3, 5,
					3, 5, 5, 5, 5, 5, 5, 5, 5, 1, 1, 5, 5, 5, 5, 11, 14, 14, 14,
					14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
					14, 14, 14, 14, 14, 14, 14, 14, 2, 3, 2, 4, 6, 2, 5, 5, 5,
					5, 5, 3, 5, 5, 1, 3, 4, 1, 7, 5, 5, 5, 5, 3, 5, 3, 5, 6, 9,
					5, 5, 4, 4, 1, 4, 6, 9 };

			glyphOffsets = offsets;
			glyphWidths = widths;
			this.fontSize = 12;
			break;

		case 18:
			offsets = new int[] { 0, 6, 15, 28, 38, 52, 63, 69, 78, 86, 94, 106,
					113, 121, 127, 136, 146, 153, 162, 172, 182, 191, 201, 211,
					221, 231, 237, 244, 255, 265, 276, 285, 301, 312, 322, 332,
					342, 351, 360, 371, 381, 387, 395, 405, 414, 427, 437, 448,
					458, 470, 480, 489, 497, 507, 518, 532, 543, 553, 563, 571,
					580, 588, 598, 609, 614, 623, 632, 640, 649, 659, 667, 676,
					685, 691, 697, 707, 713, 725, 734, 744, 753, 762, 769, 777,
					785, 794, 804, 816, 826, 836, 845, 853, 860, 868 };

			widths = new int[] { 6, 9, 13, 10, 14, 11, 6, 8, 8, 8, 12, 7, 8, 6,
					9, 10, 7, 9, 10, 10, 9, 10, 10, 10, 10, 6, 7, 11, 10, 11, 9,
					16, 11, 10, 10, 10, 9, 9, 11, 10, 6, 8, 10, 9, 13, 10, 11,
					10, 12, 10, 9, 8, 10, 11, 14, 11, 10, 10, 8, 9, 8, 10, 11,
					5, 9, 9, 8, 9, 10, 8, 9, 9, 6, 6, 10, 6, 12, 9, 10, 9, 9,
					7, 8, 8, 9, 10, 12, 10, 10, 9, 8, 7, 8, 12 };

			glyphOffsets = offsets;
			glyphWidths = widths;
			this.fontSize = 18;
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps text to width pixels, measuring with the loaded glyph table when f is null or with f
	 * otherwise, and stores the result both as '|'-marked text and as the lines Vector. A pass
	 * walks the characters, adding widths to x and recording break positions. When x passes width,
	 * the last break becomes '|' and scanning resumes after it, unless the word since that break
	 * is wider than width - 10; then a '|' is spliced into text and the whole pass restarts.
	 */
	public final void layoutText(int width, int height, Font f,
			int nominalFontSize) {

		/* Make sure the correct glyphs are selected */
		loadGlyphTable(nominalFontSize);

		int x = 0, gidx, lineStart;
		boolean done = false;
		topLine = 0;
		char[] txt = text.toCharArray();

		String lineText = null;
		int[] wordIndex = null;
		int lastBreak = -1, i = 0;
		String newText = null;
		if (GameScreen.state == 6) {
			this.lineGap = 10;
		} else {
			this.lineGap = 5;
		}
		// visibleLines uses a fixed 10 pixel row plus lineGap, so height 100 with gap 5 gives 100
		// / 15 = 6 lines.
		visibleLines = height / (10 + lineGap);

		do {
			// wordIndex holds up to 240 break positions per pass. Breaks found in earlier passes
			// survive, because the rewritten text is built from txt, which already carries the '|'
			// substitutions.
			wordIndex = new int[240];
			lastBreak = -1;
			txt = text.toCharArray();
			done = false;
			for (i = 0; i < txt.length; i++) {
				if (f == null) {
					// gidx is computed for every character but used only for ordinary glyphs.
					// Spaces advance 5 pixels, matching measureWidth and drawString.
					gidx = glyphIndex(txt[i]);
					if (txt[i] == ' ') {
						lastBreak++;
						wordIndex[lastBreak] = i;
						x += 5;
					} else if (txt.length >= i + 3 && txt[i] == '<'
							&& txt[i + 1] == 'B' && txt[i + 2] == '>') {
						// A "<B>" tag is skipped as a whole, its '>' is recorded as a break, and x
						// restarts at 0, so text after the tag is measured from zero.
						i = i + 2;
						lastBreak++;
						wordIndex[lastBreak] = i;
						x = 0;
					} else if (txt[i] == '|') {
						// In bitmap mode an existing '|' resets the width but is not recorded as a
						// break, while the system font branch below records it.
						x = 0;
					} else {
						x += glyphWidths[gidx] + 1;
					}
				} else {
					// With a system font, spaces and '|' are both break points. Backticks become
					// apostrophes in txt, which is written back to text at the end.
					if (txt[i] == ' ' || txt[i] == '|') {
						if (txt[i] == '|') {
							x = 0;
						}
						lastBreak++;
						wordIndex[lastBreak] = i;
					} else if (txt[i] == '`') {
						txt[i] = '\'';
					}
					x += f.charWidth(txt[i]);
				}

				if (x > width) {
					if (f == null) {
						// The word from the last break up to the overflowing character is measured
						// on its own. If even that exceeds width - 10, moving it to a new line
						// cannot help, so a '|' is inserted two characters before i; for example,
						// i = 12 splits the text before index 10, and the restarted pass sees the
						// longer text.
						if ((measureWidth(text.substring(wordIndex[lastBreak],
								i))) > width - 10) {
							lineText = new String(txt);
							newText = lineText.substring(0, i - 2);
							lineText = lineText.substring(i - 2);
							text = new StringBuffer().append(newText)
									.append("|").append(lineText).toString();

							done = false;
							x = 0;
							break;
						} else {
							// Otherwise the last break becomes the line end, and setting i to it
							// makes the loop's i++ continue with the first character of the moved
							// word. Example with 5 pixel glyphs (including spacing) and width 40:
							// "aaaa bbbb cccc" reaches 45 at i = 8, and " bbb" measures 21, which
							// fits, so txt[4] becomes '|'. The same happens at index 9, giving
							// "aaaa", "bbbb" and "cccc".
							x = 0;
							txt[wordIndex[lastBreak]] = '|';
							i = wordIndex[lastBreak];
						}
					} else {
						// Same split rule as the bitmap branch, measured with the system font's
						// stringWidth.
						if ((f.stringWidth(text.substring(wordIndex[lastBreak],
								i))) > width - 10) {
							lineText = new String(txt);
							newText = lineText.substring(0, i - 2);
							lineText = lineText.substring(i - 2);
							text = new StringBuffer().append(newText)
									.append("|").append(lineText).toString();
							done = false;
							x = 0;

							break;
						} else {
							x = 0;
							txt[wordIndex[lastBreak]] = '|';
							i = wordIndex[lastBreak];
						}
					}
				}
				// done is set only when the scan reaches the last character, so a pass that ends
				// with a forced split makes the outer loop run again on the rewritten text. An
				// empty text ends after one pass.
				if (i == txt.length - 1) {
					done = true;
				}
			}
		} while (done == false && txt.length > 0);
		// The marked text replaces text and is split at each '|'. The segment after the last
		// marker is always added, so text without markers gives one line and a trailing '|' gives
		// an empty last line.
		text = new String(txt);
		lines.removeAllElements();
		lineStart = 0;
		for (i = 0; i < txt.length; i++) {
			if (txt[i] == '|') {
				lineText = text.substring(lineStart, i);
				lines.addElement(lineText);
				lineStart = i + 1;
			}
		}

		lines.addElement(text.substring(lineStart, text.length()));
		lineCount = lines.size();
	}

	/**
	 * Draws lines from topLine onward, at most visibleLines of them, advancing each row by the
	 * fontSize field plus lineGap. Because drawString loads the table for the fontSize argument,
	 * that field matches the argument for supported sizes.
	 */
	public final void drawLines(Graphics g, final int xx, final int yy,
			final Image font, final int align, final int fontSize) {
		if (GameScreen.state == 6) {
			this.lineGap = 10;
		} else {
			this.lineGap = 5;
		}
		int i, y;
		int a = 0;
		y = yy;
		for (i = topLine, a = 0; i < lines.size() && a < visibleLines; i++, a++) {
			final String line = (String) lines.elementAt(i);
			// A highlighted row sets selected, which drawString reads to underline the row when
			// GameScreen.state is 6.
			if (highlighted != null && i < highlighted.length - 1
					&& highlighted[i]) {
				selected = true;
			} else {
				selected = false;
			}
			// While a hint is active and PuzzleCanvas.screenType is 5, the row equal to the game
			// screen's hintTarget is drawn with the canvas resources' fontImages[2] instead of
			// font.
			if (midlet.gameScreen.hintActive
					&& i == midlet.gameScreen.hintTarget
					&& PuzzleCanvas.screenType == 5) {
				drawString(g, midlet.canvas.resources.fontImages[2], line, xx, y, align, fontSize);
			} else {
				drawString(g, font, line, xx, y, align, fontSize);
			}
			y += (this.fontSize + this.lineGap);
		}

		/* Draw top/bottom arrows */
		if (GameScreen.state != 6) {
			// Arrows are skipped when the state is 6. The up arrow shows when rows are hidden
			// above, and the down arrow while topLine is below lineCount - visibleLines; for
			// example, 10 lines with 6 visible allows topLine up to 4.
			if (topLine > 0) {
				drawScrollArrow(g, 0, 104, 136);
			}

			if (topLine < lineCount - visibleLines) {
				drawScrollArrow(g, 1, 109, 136);
			}
		}
	}

	/**
	 * Draws small grey triangles for directions 0 and 1 and white ones for 2 and any other value.
	 * Up and down are three rows 5, 3 and 1 pixels wide, with the tip at baseY or baseY + 2. Left
	 * and right stack eight 1 pixel columns of heights 1, 3, up to 15, centred on baseY, with the
	 * tip at baseX for left and baseX + 7 for right.
	 */
	public static void drawScrollArrow(final Graphics g, final int direction,
			final int baseX, final int baseY) {
		g.setColor(0x00666666);
		if (direction == 0) { // Up
			g.drawLine(baseX, baseY + 2, baseX + 4, baseY + 2);
			g.drawLine(baseX + 1, baseY + 1, baseX + 4 - 1, baseY + 1);
			g.drawLine(baseX + 4 / 2, baseY, baseX + 4 / 2, baseY);
		} else if (direction == 1) { // Down
			g.drawLine(baseX, baseY, baseX + 4, baseY);
			g.drawLine(baseX + 1, baseY + 1, baseX + 4 - 1, baseY + 1);
			g.drawLine(baseX + 4 / 2, baseY + 2, baseX + 4 / 2, baseY + 2);
		} else if (direction == 2) { // Left
			{
				g.setColor(0x00ffffff);
				final int verticalHeight = 1;
				int diff = 8;
				for (int i = 0; i < diff; i++) {
					g.fillRect(baseX + i, baseY - i, verticalHeight, (i * 2)+verticalHeight);
				}
			}
		} else { // Right
			{
				g.setColor(0x00ffffff);
				final int verticalHeight = 1;
				int diff = 8;
				for (int i = 0; i < diff; i++) {
					g.fillRect(baseX + (diff-1) - i, baseY - i, verticalHeight, (i * 2)+verticalHeight);
				}
			}
		}
	}

	// Get the glyph index into the font information
	private static int glyphIndex(char ch) {
		if (ch == '\u00a9') {
			return 94;
		} else {
			return ch - '!';
		}
	}

	/**
	 * Sums glyph width plus 1 spacing pixel per character and 5 per space, then adds 1; two glyphs
	 * 4 pixels wide give 4+1+4+1+1 = 11. A character whose index falls outside the loaded table
	 * throws inside the try and adds only the spacing pixel.
	 */
	public final int measureWidth(final String str) {
		int w = 0, i;
		final int length = str.length();
		for (i = 0; i < length; i++) {
			final char curChar;
			int gidx;
			if ((curChar = str.charAt(i)) != ' ') {
				gidx = glyphIndex(curChar);
				try {
					w += glyphWidths[gidx]; // width of the character
				} catch (Exception e) {
				}
				w += 1; // character spacing
			} else {
				w += 5; // width of a space
			}
		}
		return w + 1;
	}

	/**
	 * Draws one glyph by clipping to its box at (x, y) and drawing the strip shifted left by the
	 * glyph's offset, so only that glyph shows through. The clip is left at that box on return.
	 */
	public final void drawGlyph(Graphics g, Image im, char ch, int x, int y,
			int fontSize) {
		/* Make sure the appropriate glyph table is selected */
		loadGlyphTable(fontSize);
		int gidx = glyphIndex(ch);
		/* Clip for the glyph width */
		g.setClip(x, y, glyphWidths[gidx], im.getHeight());
		g.drawImage(im, x - glyphOffsets[gidx], y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Loads the table for fontSize first, so the width holds for that size whatever was loaded
	 * before. That table also stays selected for later measureWidth calls.
	 */
	public final int measureText(String text, int fontSize) {
		/* Make sure the appropriate glyph table is selected */
		loadGlyphTable(fontSize);

		return measureWidth(text);
	}

	/**
	 * Positions the text by its anchor, then draws each glyph through a clip as in drawGlyph. It
	 * advances by glyph width plus charSpacing, and by 5 pixels per space, the same spacing
	 * measureWidth counts.
	 */
	public final void drawString(Graphics g, Image im, String text, int x,
			int y, int align, int fontSize) {

		/* Make sure the appropriate glyph table is selected */
		loadGlyphTable(fontSize);

		int textStartX = 0, textStartY = 0;
		int i;
		/* Calculate absolute start (x,y) co-ordinate for text */
		int textWidth = measureWidth(text), textHeight = im.getHeight();

		// Anchors other than TOP or BOTTOM combined with LEFT, HCENTER or RIGHT match no case and
		// leave the start at 0. For example, HCENTER at x = 104 with a 41 pixel width starts at
		// 104 - 20 = 84.
		switch (align) {
		case Graphics.TOP | Graphics.HCENTER:
		case Graphics.BOTTOM | Graphics.HCENTER:
			textStartX = x - (textWidth >> 1);
			break;
		case Graphics.TOP | Graphics.LEFT:
		case Graphics.BOTTOM | Graphics.LEFT:
			textStartX = x;
			break;
		case Graphics.TOP | Graphics.RIGHT:
		case Graphics.BOTTOM | Graphics.RIGHT:
			textStartX = x - textWidth;
			break;
		default:
		}

		switch (align) {
		case Graphics.TOP | Graphics.HCENTER:
		case Graphics.TOP | Graphics.LEFT:
		case Graphics.TOP | Graphics.RIGHT:
			textStartY = y;
			break;

		case Graphics.BOTTOM | Graphics.HCENTER:
		case Graphics.BOTTOM | Graphics.LEFT:
		case Graphics.BOTTOM | Graphics.RIGHT:
			// BOTTOM anchors move up by the height of the strip image.
			textStartY = y - textHeight;
			break;
		default:
		}

		boolean hasBullet = false;
		int lineStartX = textStartX;
		// Everything up to and including the first "<B>" is dropped, and the bullet image
		// footballSmall is drawn 20 pixels left of and 2 pixels above the text start.
		if (text.indexOf("<B>") != -1) {
			text = text.substring(text.indexOf("<B>") + 3, text.length());
			hasBullet = true;
		}
		if (hasBullet) {
			g.drawImage(midlet.canvas.footballSmall, textStartX - 20,
					textStartY - 2, Graphics.TOP | Graphics.LEFT);
		}

		/* Draw individual characters */
		charSpacing = 1;

		textLength = text.length();

		/* Clip the font strip to each glyph and draw it */
		for (i = 0; i < textLength; ++i) {
			char ch;
			if ((ch = text.charAt(i)) != ' ') {
				int gidx = glyphIndex(ch);
				g.setClip(textStartX, textStartY, glyphWidths[gidx],
						textHeight);
				g.drawImage(im, textStartX - glyphOffsets[gidx], textStartY,
						Graphics.TOP | Graphics.LEFT);
				// The clip is reset to the full screen after each glyph, so later drawing is not
				// confined to the last glyph box.
				g.setClip(0, 0, PuzzleCanvas.screenWidth,
						PuzzleCanvas.screenHeight);
				textStartX += (glyphWidths[gidx]) + charSpacing;
			} else {
				textStartX += 5;
			}
		}
		// A selected row in state 6 gets a white bar 2 pixels high, 4 pixels below its top,
		// starting 5 pixels left of the line and 8 pixels wider than it. selected is then cleared,
		// so the bar applies to this one call.
		if (selected && GameScreen.state == 6) {
			g.setColor(0xffffff);
			g.fillRect(lineStartX - 5, textStartY + 4,
					measureWidth(text) + 8, 2);
			selected = false;
		}
	}

	/**
	 * Direction -1 moves up one line and -2 moves down one, keeping topLine between 0 and
	 * lineCount - visibleLines. scrollY moves by scrollStep along with it, and other values do
	 * nothing.
	 */
	public final void scroll(int direction) {
		switch (direction) {
		case -1:
			if (topLine > 0) {
				topLine--;
				scrollY -= this.scrollStep;
			}
			break;
		case -2:
			if (topLine < lineCount - visibleLines) {
				topLine++;
				scrollY += this.scrollStep;
			}
			break;
		}
	}

	/**
	 * Applies the same wrapping as layoutText to caption and fills captionRows. It forces lineGap
	 * to 5 and leaves topLine alone.
	 */
	public final void layoutCaption(int width, int height, Font f,
			int nominalFontSize) {

		/* Make sure the correct glyphs are selected */
		loadGlyphTable(nominalFontSize);

		int x, gidx, lineStart;
		boolean done = false;
		x = 0;

		char[] txt = caption.toCharArray();

		String lineText = null;
		int[] wordIndex = null;
		int lastBreak = -1, i = 0;
		String newText = null;
		lineStart = 0;

		lineGap = 5;

		// Uses the fontSize just loaded, so size 12 with height 60 gives 60 / 17 = 3 rows.
		captionLines = height / (fontSize + lineGap);
		do {
			wordIndex = new int[240];
			lastBreak = -1;
			txt = caption.toCharArray();
			done = false;
			for (i = 0; i < txt.length; i++) {
				if (f == null) {
					gidx = glyphIndex(txt[i]);
					if (txt[i] == ' ') {
						lastBreak++;
						wordIndex[lastBreak] = i;
						x += 5;
					} else if (txt.length >= i + 3 && txt[i] == '<'
							&& txt[i + 1] == 'B' && txt[i + 2] == '>') {
						i = i + 2;
						lastBreak++;
						wordIndex[lastBreak] = i;
						x = 0;
					} else if (txt[i] == '|') {
						x = 0;
					} else {
						x += glyphWidths[gidx] + 1;
					}
				} else {
					if (txt[i] == ' ' || txt[i] == '|') {
						if (txt[i] == '|') {
							x = 0;
						}
						lastBreak++;
						wordIndex[lastBreak] = i;
					} else if (txt[i] == '`') {
						txt[i] = '\'';
					}
					x += f.charWidth(txt[i]);
				}

				// Overflow handling matches layoutText: either a break point becomes '|', or a
				// word too wide for width - 10 is split two characters before i and the pass
				// restarts.
				if (x > width) {
					if (f == null) {
						if ((measureWidth(caption.substring(
								wordIndex[lastBreak], i))) > width - 10) {
							lineText = new String(txt);
							newText = lineText.substring(0, i - 2);
							lineText = lineText.substring(i - 2);
							caption = new StringBuffer().append(newText).append(
									"|").append(lineText).toString();

							done = false;
							x = 0;
							break;
						} else {
							x = 0;
							txt[wordIndex[lastBreak]] = '|';
							i = wordIndex[lastBreak];
						}
					} else {
						if ((f.stringWidth(caption.substring(
								wordIndex[lastBreak], i))) > width - 10) {
							lineText = new String(txt);
							newText = lineText.substring(0, i - 2);
							lineText = lineText.substring(i - 2);
							caption = new StringBuffer().append(newText).append(
									"|").append(lineText).toString();

							done = false;
							x = 0;
							break;
						} else {
							x = 0;
							txt[wordIndex[lastBreak]] = '|';
							i = wordIndex[lastBreak];
						}
					}
				}
				if (i == txt.length - 1) {
					done = true;
				}
			}
		} while (done == false && txt.length > 0);
		// The caption keeps its '|' markers and is split on them, and the final segment is always
		// added.
		caption = new String(txt);

		captionRows.removeAllElements();
		lineStart = 0;
		for (i = 0; i < txt.length; i++) {
			if (txt[i] == '|') {
				lineText = caption.substring(lineStart, i);
				captionRows.addElement(lineText);
				lineStart = i + 1;
			}
		}

		captionRows.addElement(caption.substring(lineStart, caption.length()));

	}

	/**
	 * Draws at most captionLines rows, starting from the first, each fontHeight + 2 pixels below
	 * the last. The local lineGap hides the field, which stays unchanged.
	 */
	public final void drawCaption(Graphics g, final int xx, final int yy,
			final Image font, final int align, final int fontSize) {

		int lineOffsetY = 0;

		int fontHeight = font.getHeight();
		int lineGap = 2;

		for (int i = 0; i < captionLines && i < captionRows.size(); i++) {
			final String line = (String) captionRows.elementAt(i);
			drawString(g, font, line, xx, yy + lineOffsetY, align, fontSize);
			lineOffsetY += (fontHeight + lineGap);
		}
	}

	/**
	 * Centres the block vertically on y = 104 at x = 104, with rows packed at the image height; a
	 * 12 pixel image with 3 rows starts at 104 - 18 = 86. numRows counts every row, even when
	 * captionLines limits how many are drawn.
	 */
	public final void drawCaptionCentered(Graphics g, final Image font,
			final int align, final int fontSize) {
		int numRows = captionRows.size();
		int fontHeight = font.getHeight();

		int lineOffsetY = 0;
		int startX = 104;

		int startY = 104 - ((font.getHeight() >> 1) * numRows);
		int i, a;
		for (i = a = 0; i < captionRows.size() && a < captionLines; i++, a++) {
			final String line = (String) captionRows.elementAt(i);
			drawString(g, font, line, startX, startY + lineOffsetY,
					align, fontSize);
			lineOffsetY += (fontHeight);
		}
	}

	/**
	 * Works like drawCaptionCentered but centres on yy, with 8 extra pixels between rows when
	 * PuzzleCanvas.screenType is 7. The initial 104 in startY is always overwritten.
	 */
	public final void drawCaptionSpaced(Graphics g, final Image font,
			final int yy, final int align, final int fontSize) {
		int numRows = captionRows.size();
		int fontHeight = font.getHeight();

		int startY = 104, lineOffsetY = 0;
		int startX = 104;
		startY = yy - ((font.getHeight() >> 1) * numRows);
		int i, a;
		for (i = a = 0; i < captionRows.size() && a < captionLines; i++, a++) {
			final String line = (String) captionRows.elementAt(i);
			drawString(g, font, line, startX, startY + lineOffsetY,
					align, fontSize);
			if (PuzzleCanvas.screenType == 7) {
				lineOffsetY += (fontHeight + 8);
			} else {
				lineOffsetY += (fontHeight);
			}

		}
	}

}
