package galriren;

/** A hash section (SHT_HASH, SHT_GNU_HASH) with its symbol table. */
public interface ElfSymbolLinkedSectionView extends Section {
    byte[] getData();

    SymbolTable getSymbolTable();
}
