package galriren;

import java.util.Arrays;

/**
 * Section listing relocations, with links to a symbol table tail and the data section data5. All
 * are public fields set after construction.
 */
public class ElfRelocationSection extends ElfSection implements ElfRelocationSectionView {
    public ElfSymbolTable tail;
    public ElfRelocation[] children;
    public ElfDataSection data5;

    public ElfRelocationSection(byte[] e, int offset, int size, Address parent, int name, int flag) {
        super(e, offset, size, parent, name, flag);
    }
    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitRelocations(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // children are compared element-wise, so element order affects equality and the hash.
        result = 31 * result + Arrays.hashCode(children);
        result = 31 * result + hashOf(tail);
        result = 31 * result + hashOf(data5);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfRelocationSection)) return false;

        ElfRelocationSection that = (ElfRelocationSection) o;

        if (!arraysEqual(children, that.children)) return false;
        if (!sameOrEqual(tail, that.tail)) return false;
        if (!sameOrEqual(data5, that.data5)) return false;

        return true;
    }

    @Override
    public final ElfRelocationView[] getChildren() {
        assert children != null;
        return children;
    }
    @Override
    public final Section getData5() {
        return data5;
    }
    @Override
    public final SymbolTable getTail() {
        return tail;
    }
}
