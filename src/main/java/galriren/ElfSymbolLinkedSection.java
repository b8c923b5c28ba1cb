/*
 * Equality and hashing extend ElfSection's with the data contents and the symbol table. The table
 * is compared through its own equals and hashCode, not through ElfSection's hashOf and sameOrEqual
 * as in the other linked sections.
 */
package galriren;

import java.util.Arrays;

/**
 * Section with payload data and a symbol table. It is visited through visitDynamicSection.
 */
public class ElfSymbolLinkedSection extends ElfSection implements ElfSymbolLinkedSectionView {
    /**
     * The constructor does not set this; it is assigned after construction.
     */
    public ElfSymbolTable symbolTable;
    private byte[] data;

    public ElfSymbolLinkedSection(byte[] name, int type, int flags, Address address, int size, int alignment, byte[] data) {
        super(name, type, flags, address, size, alignment);
        this.data = data;
    }

    @Override
    public final byte[] getData() {
        return data;
    }
    @Override
    public final SymbolTable getSymbolTable() {
        // Checked only with assertions enabled. Otherwise an unset symbol table is returned as null.
        assert symbolTable != null;
        return symbolTable;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitDynamicSection(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(data);
        // A null table contributes 0, in line with safeEquals treating two null tables as equal.
        result = 31 * result + (symbolTable == null ? 0 : symbolTable.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfSymbolLinkedSection)) return false;

        ElfSymbolLinkedSection that = (ElfSymbolLinkedSection) o;

        // Byte contents are compared, so two sections built from distinct but equal arrays are
        // equal.
        if (!bytesEqual(data, that.data)) return false;
        if (!safeEquals(symbolTable, that.symbolTable)) return false;

        return true;
    }
}
