/*
 * Section carrying raw data plus a link to a string table, dispatched to visitStringTable.
 * Equality and hashing add the data bytes and the link, with the link going through ElfSection's
 * hashOf and sameOrEqual.
 */
package galriren;

import java.util.Arrays;

public class ElfStringLinkedSection extends ElfSection implements ElfStringLinkedSectionView {
    private byte[] data;
    /**
     * The constructor does not set this; it must be assigned before getStringTable is called.
     */
    public ElfStringTable stringTable;

    public ElfStringLinkedSection(byte[] name, int type, int flags, Address address, int size, int alignment, byte[] data) {
        super(name, type, flags, address, size, alignment);
        this.data = data;
    }

    @Override
    public final byte[] getData() {
        return data;
    }
    @Override
    public final StringTable getStringTable() {
        assert stringTable != null;
        return stringTable;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitStringTable(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(data);
        result = 31 * result + hashOf(stringTable);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfStringLinkedSection)) return false;

        ElfStringLinkedSection that = (ElfStringLinkedSection) o;

        // Compares data contents, not array identity, in line with Arrays.hashCode in hashCode.
        if (!bytesEqual(data, that.data)) return false;
        if (!sameOrEqual(stringTable, that.stringTable)) return false;

        return true;
    }
}
