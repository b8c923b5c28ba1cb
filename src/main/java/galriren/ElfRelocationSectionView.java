package galriren;

/** A relocation section (SHT_REL, SHT_RELA). */
public interface ElfRelocationSectionView extends Section {
    ElfRelocationView[] getRelocations();

    Section getRelocatedSection();

    SymbolTable getSymbolTable();
}
