package galriren;

import java.util.Arrays;

/**
 * Models a section that holds raw relocation bytes, tied to a symbol table that is linked after
 * construction through the public field. getSymbolTable asserts that the link exists when
 * assertions are enabled. accept routes to the visitor's visitDynamicEntries method. Equality and
 * hashing extend the base section comparison with the relocation bytes, compared by content, and
 * the symbol table.
 */
public class ElfRelocationDataSection extends ElfSection implements RelocationSection {
    private final byte[] relocationData;
    public ElfSymbolTable symbolTable;
    private static boolean assertionsDisabled = !ElfRelocationDataSection.class.desiredAssertionStatus();

    public ElfRelocationDataSection(byte[] name, int type, int flags, Address address, int size, int alignment, byte[] payload) {
        super(name, type, flags, address, size, alignment);
        // The caller's array is stored directly, so changes the caller makes later show through
        // getRelocationData.
        this.relocationData = payload;
    }

    @Override
    public final SymbolTable getSymbolTable() {
        if (assertionsDisabled || this.symbolTable != null) {
            return this.symbolTable;
        }
        throw new AssertionError();
    }

    @Override
    public final byte[] getRelocationData() {
        return this.relocationData;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitDynamicEntries(this);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: it hashes the same two extra parts, the bytes by content
        // and the symbol table.
        return (((super.hashCode() * 31) + Arrays.hashCode(this.relocationData)) * 31) + ElfSection.hashOf(this.symbolTable);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj) || !(obj instanceof ElfRelocationDataSection)) {
            return false;
        }
        ElfRelocationDataSection that = (ElfRelocationDataSection) obj;
        if (bytesEqual(this.relocationData, that.relocationData) && ElfSection.sameOrEqual(this.symbolTable, that.symbolTable)) {
            return true;
        }
        return false;
    }
}
