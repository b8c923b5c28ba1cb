/*
 * Models a symbol section whose symbols array and string table are linked in after construction
 * through public fields, and whose getters assert the links when assertions are on. Equality and
 * hashing add the symbols, element by element, and the string table to the base section fields.
 */
package galriren;

import java.util.Arrays;

public class ElfSymbolTable extends ElfSection implements SymbolTable {
    public ElfStringTable stringTable;
    public ElfSymbol[] symbols;
    private static boolean assertionsDisabled = !ElfSymbolTable.class.desiredAssertionStatus();

    public ElfSymbolTable(byte[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    @Override
    public final Symbol[] getSymbols() {
        if (assertionsDisabled || this.symbols != null) {
            return this.symbols;
        }
        throw new AssertionError();
    }

    @Override
    public final StringTable getStringTable() {
        // Returns the same object as getStringSection, typed as the StringTable interface.
        return getStringSection();
    }

    public final ElfStringTable getStringSection() {
        if (assertionsDisabled || this.stringTable != null) {
            return this.stringTable;
        }
        throw new AssertionError();
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitSymbolTable(this);
    }

    // Index 0 is the undefined symbol.
    public final ElfSymbol getSymbol(int id) {
        // Index 0 returns null without reading the array, so it works even before symbols is set.
        // Any other index reads the array directly, and an index outside it throws
        // ArrayIndexOutOfBoundsException.
        if (id == 0) {
            return null;
        }
        if (assertionsDisabled || this.symbols != null) {
            return this.symbols[id];
        }
        throw new AssertionError();
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode calls each symbol's own hashCode, so it matches the element-wise
        // comparison that equals uses.
        return (((super.hashCode() * 31) + Arrays.hashCode(this.symbols)) * 31) + ElfSection.hashOf(this.stringTable);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj) || !(obj instanceof ElfSymbolTable)) {
            return false;
        }
        ElfSymbolTable that = (ElfSymbolTable) obj;
        if (arraysEqual(this.symbols, that.symbols) && ElfSection.sameOrEqual(this.stringTable, that.stringTable)) {
            return true;
        }
        return false;
    }
}
