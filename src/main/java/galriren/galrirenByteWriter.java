/*
 * Accumulates output bytes in memory, with helpers for space-padded text fields and big-endian
 * 32-bit integers. takeCount reserves a zero-filled four-byte slot, and getCount and setCount read
 * or move the write position, so a value can be written into the slot later.
 */
package galriren;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class galrirenByteWriter
        extends
        ByteArrayOutputStream {

    /**
     * Writes the decimal digits left-aligned and padded with trailing spaces; for example, n=42
     * and width=5 gives "42" followed by three spaces.
     */
    public final void writeNumber(int n, int width) {
        final String s = Integer.toString(n);
        writePadded(s, width);
    }

    public final void writePadded(String s, int width) {
        final int len = s.length();

        // With assertions disabled, a string longer than width is written whole, with no
        // truncation and no padding.
        assert len <= width;

        // Each char becomes one byte, so a char above 0xFF fails the range assertion in write.
        for (char c : s.toCharArray())
            write(c);

        for (int p = len; p < width; p++)
            write(' ');
    }

    public final void writeBytesTerminated(byte[] bytes, int b) {
        for (byte i : bytes)
            write(i & 0xFF);
        write(b);
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    // Reserves a 4-byte slot and returns its position
    public final int takeCount() {
        // The slot is four zero bytes, which the assertion in write accepts if setCount later
        // rewinds here to overwrite it.
        final int offset = count;
        writeInt32BE(0);
        return offset;
    }

    public final void writeInt32BE(int data) {
        // Each shift is masked to its low byte, so >>> and >> give the same result here.
        write(0xFF & (data >>> 24)); /* big-endian */
        write(0xFF & (data >> 16));
        write(0xFF & (data >> 8));
        write(0xFF & data);
    }

    @Override
    public final void write(int wide) {

        assert wide == (wide & 0xFF);
        // Requires the target position to be at the end of the buffer or still zero, so rewriting
        // after setCount only works over zero bytes.
        assert count == buf.length || buf[count] == 0;

        super.write(wide);
    }

    @Override
    public final void write(byte[] b) {
        // ByteArrayOutputStream never fails here, but the inherited signature declares
        // IOException, so it is rethrown as an AssertionError.
        try {
            super.write(b);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
