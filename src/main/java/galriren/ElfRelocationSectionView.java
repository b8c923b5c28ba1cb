package galriren;

/** A relocation section (SHT_REL, SHT_RELA). */
public interface ElfRelocationSectionView extends Section {
    ElfRelocationView[] getChildren();

    Section getData5();

    SymbolTable getTail();
}
