/*
 * Holds relocations together with links to a symbol table and to the relocated data section, and
 * dispatches to visitRelocations. equals and hashCode extend ElfSection's with the relocations
 * element by element. The two links go through ElfSection's hashOf and sameOrEqual.
 */
package galriren;

import java.util.Arrays;

/**
 * Section listing relocations, with links to a symbol table and the relocated data section. All
 * are public fields set after construction.
 */
public class ElfRelocationSection extends ElfSection implements ElfRelocationSectionView {
    public ElfSymbolTable symbolTable;
    public ElfRelocation[] relocations;
    public ElfDataSection relocatedSection;

    /**
     * Sets only the header; relocations, symbolTable and relocatedSection stay null until they are
     * assigned.
     */
    public ElfRelocationSection(byte[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }
    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitRelocations(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // relocations are compared element-wise, so element order affects equality and the hash.
        result = 31 * result + Arrays.hashCode(relocations);
        result = 31 * result + hashOf(symbolTable);
        result = 31 * result + hashOf(relocatedSection);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfRelocationSection)) return false;

        ElfRelocationSection that = (ElfRelocationSection) o;

        // Each relocation is compared with its own equals, so ElfRelocationAddend entries also
        // compare their addends.
        if (!arraysEqual(relocations, that.relocations)) return false;
        if (!sameOrEqual(symbolTable, that.symbolTable)) return false;
        if (!sameOrEqual(relocatedSection, that.relocatedSection)) return false;

        return true;
    }

    @Override
    public final ElfRelocationView[] getRelocations() {
        // Checked only with assertions enabled; otherwise an unset array comes back as null.
        assert relocations != null;
        return relocations;
    }
    @Override
    public final Section getRelocatedSection() {
        return relocatedSection;
    }
    @Override
    public final SymbolTable getSymbolTable() {
        return symbolTable;
    }
}
