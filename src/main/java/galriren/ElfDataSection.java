package galriren;

import java.util.Arrays;

/**
 * Section with an entry size and a byte payload data. It is visited through visitNoBits.
 */
public final class ElfDataSection extends ElfSection implements ElfDataSectionView {
    private int entrySize;
    public byte[] data;

    /**
     * entrySize is stored here; the header fields before it go to ElfSection.
     */
    public ElfDataSection(byte[] name, int type, int flags, Address address, int size, int alignment, int entrySize, byte[] data) {
        super(name, type, flags, address, size, alignment);
        this.entrySize = entrySize;
        this.data = data;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitNoBits(this);
    }

    @Override
    public final byte[] getData() {
        return data;
    }

    /**
     * Covers data content and entrySize on top of the base fields. Keep it in step with equals.
     */
    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(data);
        result = 31 * result + entrySize;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfDataSection)) return false;

        ElfDataSection that = (ElfDataSection) o;

        if (!bytesEqual(data, that.data)) return false;
        if (entrySize != that.entrySize) return false;

        return true;
    }

    @Override
    public final int getEntrySize() {
        return entrySize;
    }
}
