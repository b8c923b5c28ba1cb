/*
 * Section grouping member sections under a signature symbol and a symbol table, dispatched to
 * visitSymbolSection. Equality and hashing extend ElfSection's with the member array element by
 * element. The signature and the table are compared through their own equals and hashCode.
 */
package galriren;

import java.util.Arrays;

/**
 * Section holding member sections, a signature symbol and a symbol table. All three are public
 * fields filled after construction.
 */
public class ElfSymbolSection extends ElfSection implements ElfSymbolSectionView {
    public ElfSection[] members;
    public ElfSymbol signature;
    public ElfSymbolTable symbolTable;

    public ElfSymbolSection(byte[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    @Override
    public final Symbol getSignature() {
        // Each getter asserts that its field was assigned; with assertions disabled an unset field
        // comes back as null.
        assert signature != null;
        return signature;
    }
    @Override
    public final SymbolTable getSymbolTable() {
        assert symbolTable != null;
        return symbolTable;
    }
    @Override
    public final Section[] getMembers() {
        assert members != null;
        return members;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitSymbolSection(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Members are hashed in order, so the same sections in a different order give a different
        // hash and compare unequal.
        result = 31 * result + Arrays.hashCode(members);
        result = 31 * result + (signature == null ? 0 : signature.hashCode());
        result = 31 * result + (symbolTable == null ? 0 : symbolTable.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfSymbolSection)) return false;

        ElfSymbolSection that = (ElfSymbolSection) o;

        // arraysEqual calls each member's own equals, so nested sections are compared in full.
        if (!arraysEqual(members, that.members)) return false;
        if (!safeEquals(signature, that.signature)) return false;
        if (!safeEquals(symbolTable, that.symbolTable)) return false;

        return true;
    }
}
