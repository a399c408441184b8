/*
 * Tests rules that need no running phone. digitCount gives the digit count, with 0 for zero and
 * for negatives. Mark clamps its amount and hits. Checksum is compared with the CRC stored in a
 * real PNG. The stage tables are loaded by calling GameplayScreen's private loaders on an instance
 * made without its constructor, then checked column by column for all 16 stage columns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Test;

import com.fenvinix.title.Phone;

/** The rules that play rests on which need no running phone: counts, marks, CRCs and the stage tables. */
public class RulesTest {

    @Test
    public void digitCountCountsDecimalDigitsAndGivesZeroForZero() {
        assertEquals(0, GameplayScreen.digitCount(0));
        assertEquals(1, GameplayScreen.digitCount(7));
        assertEquals(3, GameplayScreen.digitCount(305));
        assertEquals(6, GameplayScreen.digitCount(999999));
        assertEquals(0, GameplayScreen.digitCount(-5));
    }

    @Test
    public void aMarkNeverGoesBelowZeroNorItsHitsPastItsTarget() {
        // A new Mark here has amount 0 and target 0. The first consume calls stay at 0, and the
        // first hit is not counted.
        Mark mark = new Mark((byte) 0, (byte) 0, (byte) 1, 0, 0, (byte) 0);
        mark.consume();
        mark.consume();
        assertEquals(0, mark.getAmount());
        mark.registerHit();
        assertEquals(0, mark.getHits());
        mark.increaseTarget();
        mark.increaseTarget();
        mark.registerHit();
        mark.registerHit();
        mark.registerHit();
        // After the two increases the target is 2, so the third hit is dropped.
        assertEquals(2, mark.getHits());
        assertEquals(2, mark.getTarget());
    }

    @Test
    public void checksumIsTheCrcThatPngChunksCarry() throws Exception {
        InputStream in = RulesTest.class.getResourceAsStream("/images/game/back.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        byte[] png = out.toByteArray();
        // The IHDR chunk: length at 8, type and 13 data bytes from 12, its CRC at 29.
        int stored = ((png[29] & 255) << 24) | ((png[30] & 255) << 16) | ((png[31] & 255) << 8) | (png[32] & 255);
        // The CRC covers the chunk's 4 type bytes and 13 data bytes, 17 bytes from offset 12. This
        // is the CRC-32 that PNG defines.
        assertEquals(stored, Checksum.crc(png, 12, 17));
    }

    private static Object load(String loader, Object table, int file) throws Exception {
        // The loader is found by the table's array type, so a String[][], int[][], short[][] or
        // byte[][] table each selects its own overload.
        Method method = GameplayScreen.class.getDeclaredMethod(loader, table.getClass(), int.class);
        method.setAccessible(true);
        // Phone.bare skips the constructor, which would run a scene. The loader fills the given
        // table from the numbered file in place, and that same table is returned.
        method.invoke(Phone.bare(GameplayScreen.class), table, new Integer(file));
        return table;
    }

    @Test
    public void stageTablesLoadEveryColumnWithKindsThatCanSpawn() throws Exception {
        String[][] names = (String[][]) load("loadStrings", new String[2][12], 0);
        int[][] times = (int[][]) load("loadInts", new int[3][16], 3);
        short[][] groups = (short[][]) load("loadShorts", new short[6][16], 4);
        byte[][] ranges = (byte[][]) load("loadBytes", new byte[7][16], 5);
        byte[][] marks = (byte[][]) load("loadBytes", new byte[12][16], 6);
        byte[][] bossMarks = (byte[][]) load("loadBytes", new byte[3][16], 7);
        short[][] intervals = (short[][]) load("loadShorts", new short[3][16], 9);
        byte[][] rewards = (byte[][]) load("loadBytes", new byte[2][4], 13);
        for (int kind = 0; kind < 12; ++kind) {
            assertTrue(names[0][kind].length() > 0);
            // Row 1 of the names table holds each kind's own index as text.
            assertEquals(kind, Byte.parseByte(names[1][kind]));
        }
        assertEquals(2, rewards[0][1]);
        for (int column = 0; column < 16; ++column) {
            assertTrue("seconds", times[1][column] > 0);
            assertTrue("target", times[2][column] > 0);
            assertTrue("groups", groups[0][column] >= 1 && groups[0][column] <= 3);
            assertTrue("reload", intervals[0][column] > 0);
            int first = ranges[0][column];
            int last = ranges[1][column];
            // Drop and Faller groups are padded to seven from the first kind.
            assertTrue(first >= 1 && last >= first && first - 1 + Math.max(7 - (last - first + 1), 0) <= 12);
            for (int kind = 0; kind < 12; ++kind) {
                // Kinds are 1-based in the range rows, so only zero-based kinds first - 1 through
                // last - 1 may carry marks.
                assertTrue("marks of kinds out of range", marks[kind][column] == 0 || kind >= first - 1 && kind < last);
            }
            for (int kind = 0; kind < 3; ++kind) {
                // Thrower marks use rows 2 and 3 of the range table in the same way.
                assertTrue("thrower marks", bossMarks[kind][column] == 0 || kind >= ranges[2][column] - 1 && kind < ranges[3][column]);
            }
        }
    }
}
