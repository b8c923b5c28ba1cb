package galriren;

/** A relocation entry with an addend. */
public interface ElfRelocationAddendView extends ElfRelocationView {
    int getAddend();
}
