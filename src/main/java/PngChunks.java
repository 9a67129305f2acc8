/*
 * Reads and writes the big-endian 32-bit values of PNG chunks (lengths, CRCs).
 */
public final class PngChunks
{
    public static int readInt(byte[] data, int offset)
    {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16
                | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255);
    }

    public static void writeCrc(byte[] data, int offset, int crc)
    {
        data[offset] = (byte)(crc >>> 24);
        data[offset + 1] = (byte)(crc >>> 16);
        data[offset + 2] = (byte)(crc >>> 8);
        data[offset + 3] = (byte)crc;
    }
}
