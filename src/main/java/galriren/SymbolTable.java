package galriren;

/** A symbol table section (SHT_SYMTAB, SHT_DYNSYM). */
public interface SymbolTable extends Section {
    Symbol[] getSymbols();

    StringTable getStringTable();
}
