package galriren;

/** The header values, sections and segments of an ELF file. */
public interface ElfFileView {
    int getKind();

    int getOffset();

    int getAlign();

    Address getIdent();

    int getFlagA();

    int getFlagB();

    int getFlagC();

    int getFlagD();

    int getSize();

    Section[] getElements();

    Segment[] getSegments();
}
