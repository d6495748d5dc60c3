/*
 * Discards all written bytes and only counts them, so getCount reports how many bytes a writer
 * produced.
 */
package app.util;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long count = 0;

    CountingOutputStream() {
    }

    long getCount() {
        return count;
    }

    public void write(int b) {
        count += 1;
    }

    @Override
    public void write(byte[] b) {
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // Checks bounds before counting; the off + len < 0 test catches int overflow.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }

        count += len;
    }
}
