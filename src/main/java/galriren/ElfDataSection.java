package galriren;

import java.util.Arrays;

/**
 * Section with extra flags and a byte payload data4. It is visited through visitNoBits.
 */
public final class ElfDataSection extends ElfSection implements ElfDataSectionView {
    private int flags2;
    public byte[] data4;

    /**
     * flags is stored separately from type, which goes to ElfSection.
     */
    public ElfDataSection(byte[] data, int idx, int align, Address ident, int size, int type, int flags, byte[] data4) {
        super(data, idx, align, ident, size, type);
        this.flags2 = flags;
        this.data4 = data4;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitNoBits(this);
    }

    @Override
    public final byte[] getData4() {
        return data4;
    }

    /**
     * Covers data4 content and flags2 on top of the base fields. Keep it in step with equals.
     */
    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(data4);
        result = 31 * result + flags2;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfDataSection)) return false;

        ElfDataSection that = (ElfDataSection) o;

        if (!bytesEqual(data4, that.data4)) return false;
        if (flags2 != that.flags2) return false;

        return true;
    }

    @Override
    public final int getFlags() {
        return flags2;
    }
}
