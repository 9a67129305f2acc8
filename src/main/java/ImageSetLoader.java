/*
 * Loads PNG images from ".msr" resource files, optionally recolours each one's palette, and stores
 * it in one of four image arrays. An ".msr" file starts with a little-endian table of chunk
 * offsets followed by the chunk bytes, and only chunk 0 is ever read here. loadImageSet drives one
 * full cycle: openResource, then setGrayscale and addPaletteEntry to build a colour map, then
 * readChunk and applyPalette, then Image.createImage, and finally resetPalette and closeResource.
 * The stream, offset table, read position and palette live in instance fields shared by every
 * step, so each call must finish before the next one starts.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageSetLoader
{
    /**
     * Forward-only stream over the current resource. readChunk reopens it when it needs to move
     * backwards.
     */
    public InputStream resourceStream;
    public String resourceName;
    /**
     * Holds count + 1 absolute byte offsets, so chunk i spans chunkOffsets[i] up to chunkOffsets[i
     * + 1]. It is null between loads.
     */
    public int[] chunkOffsets;
    /**
     * Byte position the code believes the stream is at, counted from the start of the resource.
     * readChunk compares it with a chunk's offset to decide whether to skip forward or reopen.
     */
    public int streamPos;
    /**
     * When set, applyPalette turns every palette entry that has no colour mapping into its grey
     * average.
     */
    public boolean grayscale;
    /**
     * paletteKeys[i] is a 24-bit RGB to look for and paletteValues[i] is the RGB that replaces it.
     * Only the first paletteCount slots are valid.
     */
    public int[] paletteKeys;
    public int[] paletteValues;
    public int paletteCount;
    /**
     * Lookup table for the PNG chunk CRC. Only buildCrcTable fills it, and resetPalette drops it
     * again.
     */
    public int[] crcTable;

    public Image[] frameImages;
    public Image[] fontImages;
    public Image[] iconImages;
    public Image[] backgroundImages;

    public ImageSetLoader()
    {
        this.chunkOffsets = null;
        this.streamPos = 0;
        // These sizes fix how many variants each set can hold: background 6, font 9, frame 2, icon
        // 2. The index chosen in loadImageSet must stay within them.
        this.frameImages = new Image[2];
        this.fontImages = new Image[9];
        this.iconImages = new Image[2];
        this.backgroundImages = new Image[6];
    }

    // Loads the first image of "<name>.msr", recolours its palette for the given variant
    // and stores it in the image set selected by setId.
    public final void loadImageSet(String name, int index, int setId)
    {
        byte[] data;
        // Must come first: it fills chunkOffsets and streamPos, which the chunk-size arithmetic
        // and readChunk below depend on.
        openResource(name);
        // Only set ids 0, 10, 12 and 19 load anything. Any other id still opens and closes the
        // resource but changes no image.
        switch(setId)
        {
            case 0:
                if (index == 0)
                {
                    // setGrayscale runs before addPaletteEntry because it clears earlier entries
                    // and builds the CRC table. Variant 0 maps the colour onto itself, so the
                    // image keeps its colours but still goes through applyPalette.
                    setGrayscale(false);
                    addPaletteEntry(11141120, 11141120);
                }
                else
                {
                    if (index == 1)
                    {
                        setGrayscale(false);
                        addPaletteEntry(11141120, 351141);
                    }
                    else
                    {
                        if (index == 2)
                        {
                            setGrayscale(false);
                            addPaletteEntry(11141120, 6723840);
                        }
                        else
                        {
                            if (index == 3)
                            {
                                setGrayscale(false);
                                addPaletteEntry(11141120, 4211009);
                            }
                            else
                            {
                                if (index == 4)
                                {
                                    setGrayscale(false);
                                    addPaletteEntry(11141120, 13212416);
                                }
                                else
                                {
                                    if (index == 5)
                                    {
                                        setGrayscale(false);
                                        addPaletteEntry(11141120, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                // Chunk 0's length is the gap between the first two offsets. For example, offsets
                // [12, 512] give a 500-byte buffer.
                data = new byte[this.chunkOffsets[1] - this.chunkOffsets[0]];
                readChunk(0, data);
                // An index with no variant branch leaves the palette empty and crcTable null. This
                // test then skips recolouring and the image is created from the bytes exactly as
                // stored.
                if(this.paletteCount > 0 || this.grayscale)
                {
                    applyPalette(data);
                }
                if(index == 0)
                {
                    // createImage decodes the possibly recoloured PNG bytes. Each variant gets its
                    // own Image, so the same file can be loaded once per colour.
                    this.backgroundImages[0] = Image.createImage(data, 0, data.length);
                }
                if(index == 1)
                {
                    this.backgroundImages[1] = Image.createImage(data, 0, data.length);
                }
                if(index == 2)
                {
                    this.backgroundImages[2] = Image.createImage(data, 0, data.length);
                }
                if(index == 3)
                {
                    this.backgroundImages[3] = Image.createImage(data, 0, data.length);
                }
                if(index == 4)
                {
                    this.backgroundImages[4] = Image.createImage(data, 0, data.length);
                }
                if(index == 5)
                {
                    this.backgroundImages[5] = Image.createImage(data, 0, data.length);
                }
                break;
            // Frame set: index 0 and index 1 each map the same source colour to a different
            // target.
            case 10:
                if (index == 0)
                {
                    setGrayscale(false);
                    addPaletteEntry(16777215, 0);
                }
                else if (index == 1)
                {
                    setGrayscale(false);
                    addPaletteEntry(16777215, 16777215);
                }
                data = new byte[this.chunkOffsets[1] - this.chunkOffsets[0]];
                readChunk(0, data);
                if(this.paletteCount > 0 || this.grayscale)
                {
                    applyPalette(data);
                }
                if(index == 0)
                {
                    this.frameImages[0] = Image.createImage(data, 0, data.length);
                }
                if(index == 1)
                {
                    this.frameImages[1] = Image.createImage(data, 0, data.length);
                }
                break;
            // Icon set has a single variant, which maps its colour onto itself.
            case 19:
                if (index == 0)
                {
                    setGrayscale(false);
                    addPaletteEntry(8722965, 8722965);
                }
                data = new byte[this.chunkOffsets[1] - this.chunkOffsets[0]];
                readChunk(0, data);
                if(this.paletteCount > 0 || this.grayscale)
                {
                    applyPalette(data);
                }
                if(index == 0)
                {
                    this.iconImages[0] = Image.createImage(data, 0, data.length);
                }
                break;
            // Font set: indexes 0 to 7 each replace the same source colour with a different target
            // colour; index 8 keeps the strip's own colours.
            case 12:
                if (index == 0)
                {
                    setGrayscale(false);
                    addPaletteEntry(16777215, 0);
                }
                else
                {
                    if (index == 1)
                    {
                        setGrayscale(false);
                        addPaletteEntry(16777215, 16777215);
                    }
                    else
                    {
                        if (index == 2)
                        {
                            setGrayscale(false);
                            addPaletteEntry(16777215, 16776960);
                        }
                        else
                        {
                            if (index == 3)
                            {
                                setGrayscale(false);
                                addPaletteEntry(16777215, 9961480);
                            }
                            else
                            {
                                if (index == 4)
                                {
                                    setGrayscale(false);
                                    addPaletteEntry(16777215, 5089779);
                                }
                                else
                                {
                                    if (index == 5)
                                    {
                                        setGrayscale(false);
                                        addPaletteEntry(16777215, 4371296);
                                    }
                                    else
                                    {
                                        if (index == 6)
                                        {
                                            setGrayscale(false);
                                            addPaletteEntry(16777215, 10000536);
                                        }
                                        else
                                        {
                                            if (index == 7)
                                            {
                                                setGrayscale(false);
                                                addPaletteEntry(16777215, 14456858);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Same chunk-0 read as the other sets. The palette chosen above decides only the
                // colours, never which bytes are read.
                data = new byte[this.chunkOffsets[1] - this.chunkOffsets[0]];
                readChunk(0, data);

                if(this.paletteCount > 0 || this.grayscale)
                {
                    applyPalette(data);
                }
                if(index == 0)
                {
                    this.fontImages[0] = Image.createImage(data, 0, data.length);
                }
                if(index == 1)
                {
                    this.fontImages[1] = Image.createImage(data, 0, data.length);
                }
                if(index == 2)
                {
                    this.fontImages[2] = Image.createImage(data, 0, data.length);
                }
                if(index == 3)
                {
                    this.fontImages[3] = Image.createImage(data, 0, data.length);
                }
                if(index == 4)
                {
                    this.fontImages[4] = Image.createImage(data, 0, data.length);
                }
                if(index == 5)
                {
                    this.fontImages[5] = Image.createImage(data, 0, data.length);
                }
                if(index == 6)
                {
                    this.fontImages[6] = Image.createImage(data, 0, data.length);
                }
                if(index == 7)
                {
                    this.fontImages[7] = Image.createImage(data, 0, data.length);
                }
                if(index == 8)
                {
                    this.fontImages[8] = Image.createImage(data, 0, data.length);
                }
                break;
        }
        // Clearing the palette and CRC table here means the next loadImageSet call starts empty,
        // whatever set or index it asks for.
        System.gc();
        resetPalette();
        closeResource();
    }

    // Opens the resource and reads its little-endian table of chunk offsets.
    private void openResource(String name)
    {
        // The caller passes the bare name, and the ".msr" suffix is appended here. The full name
        // is kept so readChunk can reopen the same resource.
        this.resourceName = new StringBuffer().append(name).append(".msr").toString();
        try
        {
            int count;
            this.resourceStream = this.getClass().getResourceAsStream(this.resourceName);
            // The header is a little-endian count followed by count + 1 offsets. With count 1 the
            // header takes 4 + 8 = 12 bytes, which matches a first offset of 12.
            count = this.readLeInt();
            this.chunkOffsets = new int[count + 1];
            for (int i = 0; i < this.chunkOffsets.length; i++)
            {
                this.chunkOffsets[i] = this.readLeInt();
            }
        }
        catch(Exception e)
        {
        }
        // The code treats the stream as already standing at chunk 0 once the offset table has been
        // read. This matches a first offset equal to the header size.
        this.streamPos = this.chunkOffsets[0];
    }

    private void readChunk(int chunk, byte[] buffer)
    {
        try
        {
            // Reading forward is done by skipping the gap. Going back is impossible on this
            // stream, so the resource is reopened and the full absolute offset is skipped from
            // byte zero.
            if(this.streamPos <= this.chunkOffsets[chunk])
            {
                if(this.streamPos < this.chunkOffsets[chunk])
                {
                    this.skipBytes(this.chunkOffsets[chunk] - this.streamPos);
                }
            }
            else
            {
                this.resourceStream.close();
                this.resourceStream = this.getClass().getResourceAsStream(this.resourceName);
                this.skipBytes(this.chunkOffsets[chunk]);
            }
            for (int done = 0, step = 0; done < buffer.length && step >= 0; done += step)
            {
                step = this.resourceStream.read(buffer, done, buffer.length - done);
            }
            // The loop above read the whole chunk, so a following request for chunk + 1 needs no
            // skip at all.
            this.streamPos = this.chunkOffsets[chunk + 1];
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }

    private void skipBytes(int count)
    {
        // Skips by reading into a scratch buffer at most 1000 bytes at a time, counting the bytes
        // each read returns. A 2500-byte skip reads 1000, then 1000, then 500.
        byte[] buffer = new byte[1000];
        try
        {
            int step = 1;
            for(; count > 0 && step > 0; count -= step)
            {
                step = this.resourceStream.read(buffer, 0, count > 1000?1000:count);
            }
        }
        catch(Exception e)
        {
        }
        System.gc();
    }

    private void setGrayscale(boolean grayscale)
    {
        this.grayscale = grayscale;
        // Clears whatever colour mapping was left by an earlier variant before new entries are
        // added.
        this.resetPalette();
        // This is the only place the CRC table is built. That is why loadImageSet calls
        // setGrayscale before any palette work.
        this.buildCrcTable();
    }

    private void addPaletteEntry(int fromColor, int toColor)
    {
        // Storage is created lazily with seven slots. Entries keep their call order, and the first
        // matching key wins in applyPalette.
        if (this.paletteKeys == null)
        {
            this.paletteKeys = new int[7];
            this.paletteValues = new int[7];
        }
        this.paletteKeys[this.paletteCount] = fromColor;
        this.paletteValues[this.paletteCount++] = toColor;
    }

    private void resetPalette()
    {
        this.paletteKeys = null;
        this.paletteValues = null;
        this.paletteCount = 0;
        this.crcTable = null;
        // Dropping crcTable means applyPalette cannot run again until setGrayscale rebuilds the
        // table.
        this.grayscale = false;
    }

    // Recolours the PNG's PLTE chunk in place and rewrites the chunk's CRC.
    private void applyPalette(byte[] png)
    {
        // The returned index points at the four type bytes "PLTE". The entry bytes start four
        // bytes later.
        int paletteStart = this.findChunk(png, "PLTE");
        // In PNG the four bytes just before the chunk type are the chunk's data length, and each
        // palette entry is 3 bytes. A 48-byte PLTE therefore holds 16 colours.
        int colorCount = PngChunks.readInt(png, paletteStart - 4) / 3;
        int pos = paletteStart + 4;
        for (int color = 0; color < colorCount; color++, pos += 3)
        {
            boolean replaced = false;
            // Shifting out the lowest of the four bytes read at pos leaves this entry's three
            // bytes as one 0xRRGGBB value, ready to compare with paletteKeys.
            int rgb = PngChunks.readInt(png, pos) >>> 8;
            // Only the first matching entry is applied, and the break stops the search. A
            // duplicate key later in the list never takes effect.
            for (int entry = 0; entry < this.paletteCount; entry++)
            {
                if(rgb == this.paletteKeys[entry])
                {
                    replaced = true;
                    png[pos] = (byte)(this.paletteValues[entry] >>> 16 & 255);
                    png[pos + 1] = (byte)(this.paletteValues[entry] >>> 8 & 255);
                    png[pos + 2] = (byte)(this.paletteValues[entry] & 255);
                    break;
                }
            }
            // Grey conversion touches only entries that no mapping replaced, so mapped colours
            // stay exact.
            if(!replaced && this.grayscale)
            {
                // The grey level is the plain channel mean. For example, (30, 60, 90) sums to 180
                // and becomes 60 in all three channels.
                int sum = (rgb >>> 16 & 255) + (rgb >>> 8 & 255) + (rgb & 255);
                byte gray = (byte)(sum / 3);
                png[pos] = gray;
                png[pos + 1] = gray;
                png[pos + 2] = gray;
            }
        }
        // The PNG chunk CRC covers the type and data but not the length. For 16 colours that is 4
        // + 48 = 52 bytes from paletteStart, and the CRC is written just after the data at
        // paletteStart + 52. Without this step a decoder would reject the edited chunk.
        PngChunks.writeCrc(png, paletteStart + colorCount * 3 + 4, this.computeCrc(png, paletteStart, colorCount * 3 + 4));
    }

    private int findChunk(byte[] data, String chunkType)
    {
        // Searches the whole file for the type name's bytes and returns the first occurrence, or
        // -1 if there is none.
        return indexOfBytes(data, chunkType.getBytes());
    }

    private static int indexOfBytes(byte[] data, byte[] pattern)
    {
        // Plain byte search: at each start it extends the match one byte at a time and returns as
        // soon as every pattern byte has matched.
        for(int start = 0; start < data.length; ++start)
        {
            int matched = 0;
            while (data[start + matched] == pattern[matched])
            {
                ++matched;
                if(matched == pattern.length)
                {
                    return start;
                }
            }
        }
        return -1;
    }

    private void buildCrcTable()
    {
        this.crcTable = new int[256];
        // Builds the standard byte-wise CRC-32 table that PNG uses. Each of the 256 entries is the
        // remainder after eight shift-or-xor steps with the reflected polynomial.
        for (int n = 0; n < 256; ++n)
        {
            int c = n;
            for (int bit = 0; bit < 8; ++bit)
            {
                if ((c & 1) == 1)
                {
                    c = -306674912 ^ c >>> 1;
                    continue;
                }
                c >>>= 1;
            }
            this.crcTable[n] = c;
        }
    }

    private int updateCrc(int crc, byte[] data, int offset, int length)
    {
        int c = crc;
        for (int i = 0; i < length; ++i)
        {
            // Processes one byte per step: the low byte of crc xor the data byte picks a table
            // entry, which is xored with the crc shifted right eight bits.
            c = this.crcTable[(c ^ data[i + offset]) & 255] ^ c >>> 8;
        }
        return c;
    }

    private int computeCrc(byte[] data, int offset, int length)
    {
        // Starts from all ones and inverts the result, as CRC-32 requires. The value therefore
        // matches the checksum a PNG decoder recomputes.
        return this.updateCrc(-1, data, offset, length) ^ -1;
    }

    private int readLeInt() throws Exception
    {
        byte[] bytes = new byte[4];
        // Little-endian: bytes 0C 00 00 00 give 12, and the last byte supplies the top eight bits.
        this.resourceStream.read(bytes);
        return
                (bytes[0] & 255) +
                ((bytes[1] & 255) << 8) +
                ((bytes[2] & 255) << 16) +
                ((bytes[3] & 255) << 24);
    }

    private void closeResource()
    {
        // Forgetting the offset table means no later readChunk can use offsets from a file that is
        // already closed.
        this.chunkOffsets = null;
        try
        {
            this.resourceStream.close();
        }
        catch (Exception e)
        {
        }
        System.gc();
    }
}
