/*
 * Models a string section whose contents are zero-terminated byte strings, each found by its
 * offset. readString scans from an offset to the next zero byte and passes that range to the
 * Interner. Equality and hashing add the contents to the base section fields.
 */
package galriren;

import java.util.Arrays;

public final class ElfStringTable extends ElfSection implements StringTable {
    public byte[] contents;

    public ElfStringTable(byte[] name, int type, int flags, Address address, int size, int alignment, byte[] contents) {
        super(name, type, flags, address, size, alignment);
        this.contents = contents;
    }

    @Override
    public final byte[] getContents() {
        return this.contents;
    }

    // Reads the zero-terminated string starting at the given offset.
    public final byte[] readString(Interner strings, int start) {
        int end = start;
        // Example: with contents {0,'a','b',0} and start 1, the scan stops at end 3. A start that
        // points at a zero byte gives an empty range. If no zero byte follows start, the read past
        // the end throws ArrayIndexOutOfBoundsException.
        while (this.contents[end] != 0) {
            end++;
        }
        return (byte[]) strings.internRange(this.contents, start, end);
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitData(this);
    }

    @Override
    public final int hashCode() {
        return (super.hashCode() * 31) + Arrays.hashCode(this.contents);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof ElfStringTable)) {
            return false;
        }
        return bytesEqual(this.contents, ((ElfStringTable) obj).contents);
    }
}
