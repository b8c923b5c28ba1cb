package galriren;

/** A version-symbol section (SHT_GNU_versym): raw bytes tied to a symbol table. */
public interface RelocationSection extends Section {
    SymbolTable getSymbolTable();

    byte[] getRelocationData();
}
