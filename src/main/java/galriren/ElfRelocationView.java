package galriren;

/** A relocation entry. */
public interface ElfRelocationView {
    int getKind();

    int getIndex();

    Symbol getSection();

    void accept(ElfVisitor visitor);
}
