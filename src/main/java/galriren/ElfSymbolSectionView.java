package galriren;

/** A section group (SHT_GROUP): its signature symbol, symbol table and member sections. */
public interface ElfSymbolSectionView extends Section {
    Symbol getSignature();

    SymbolTable getSymbolTable();

    Section[] getMembers();
}
