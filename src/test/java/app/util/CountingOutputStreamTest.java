/*
 * Checks that CountingOutputStream counts single bytes, whole arrays and array slices, and that a
 * bad range throws without changing the count.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountingOutputStreamTest {

    @Test
    public void countsEveryWrittenByteAndRejectsABadRange() {
        CountingOutputStream out = new CountingOutputStream();
        out.write(7);
        out.write(new byte[3]);
        out.write(new byte[5], 3, 2);
        // 1 + 3 + 2 = 6 bytes.
        assertEquals(6, out.getCount());
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[5], 4, 2));
        // Offset 1 plus Integer.MAX_VALUE overflows int and must still be rejected.
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[5], 1, Integer.MAX_VALUE));
        assertEquals(6, out.getCount());
    }
}
