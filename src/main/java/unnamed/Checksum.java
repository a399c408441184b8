package unnamed;

/**
 * The CRC-32 that PNG chunks carry (polynomial 0xEDB88320, as in ISO 3309), computed from a table
 * built on first use; CLDC has no java.util.zip.
 */
public final class Checksum {
    private static int[] table;

    public static int crc(byte[] data, int offset, int length) {
        if (table == null) {
            int[] entries = new int[256];
            for (int n = 0; n < 256; ++n) {
                int c = n;
                for (int k = 0; k < 8; ++k) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                entries[n] = c;
            }
            table = entries;
        }

        int c = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; ++i) {
            c = table[(c ^ data[i]) & 255] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }
}
