package galriren;

/** A section group (SHT_GROUP): its signature symbol, symbol table and member sections. */
public interface ElfSymbolSectionView extends Section {
    Symbol getHeader();

    SymbolTable getTail();

    Section[] getChildren();
}
