package galriren;

import java.util.Arrays;

/**
 * Section with payload data3 and a symbol table tail. It is visited through visitDynamicSection.
 */
public class ElfSymbolLinkedSection extends ElfSection implements ElfSymbolLinkedSectionView {
    public ElfSymbolTable tail;
    private byte[] data3;

    /**
     * Arguments reach ElfSection by position. Their names differ from the other section
     * constructors, but the positions match.
     */
    public ElfSymbolLinkedSection(byte[] data, int idx, int align, Address ident, int size, int type, byte[] data3) {
        super(data, idx, align, ident, size, type);
        this.data3 = data3;
    }

    @Override
    public final byte[] getData3() {
        return data3;
    }
    @Override
    public final SymbolTable getTail() {
        // Checked only with assertions enabled. Otherwise an unset tail is returned as null.
        assert tail != null;
        return tail;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitDynamicSection(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(data3);
        result = 31 * result + (tail == null ? 0 : tail.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfSymbolLinkedSection)) return false;

        ElfSymbolLinkedSection that = (ElfSymbolLinkedSection) o;

        if (!bytesEqual(data3, that.data3)) return false;
        if (!safeEquals(tail, that.tail)) return false;

        return true;
    }
}
