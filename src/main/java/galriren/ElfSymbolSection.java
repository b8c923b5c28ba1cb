package galriren;

import java.util.Arrays;

/**
 * Section holding child sections, a header symbol and a symbol table tail. All three are public
 * fields filled after construction.
 */
public class ElfSymbolSection extends ElfSection implements ElfSymbolSectionView {
    public ElfSection[] children;
    public ElfSymbol header;
    public ElfSymbolTable tail;

    public ElfSymbolSection(byte[] e, int offset, int size, Address parent, int name, int flag) {
        super(e, offset, size, parent, name, flag);
    }

    @Override
    public final Symbol getHeader() {
        // Asserts run only with assertions enabled. Otherwise an unset field is returned as null.
        assert header != null;
        return header;
    }
    @Override
    public final SymbolTable getTail() {
        assert tail != null;
        return tail;
    }
    @Override
    public final Section[] getChildren() {
        assert children != null;
        return children;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitSymbolSection(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Arrays.hashCode uses each element's hashCode, matching the element-wise arraysEqual.
        result = 31 * result + Arrays.hashCode(children);
        // A null field hashes to 0, consistent with safeEquals treating two nulls as equal.
        result = 31 * result + (header == null ? 0 : header.hashCode());
        result = 31 * result + (tail == null ? 0 : tail.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfSymbolSection)) return false;

        ElfSymbolSection that = (ElfSymbolSection) o;

        if (!arraysEqual(children, that.children)) return false;
        if (!safeEquals(header, that.header)) return false;
        if (!safeEquals(tail, that.tail)) return false;

        return true;
    }
}
