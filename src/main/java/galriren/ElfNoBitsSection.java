package galriren;

/**
 * Section of type SHT_NOBITS: it has a size but no bytes in the file.
 */
public final class ElfNoBitsSection extends ElfSection {
    public ElfNoBitsSection(byte[] data, int type, int sectionIndex, Address address, int flags, int linkPlaceholder) {
        super(data, type, sectionIndex, address, flags, linkPlaceholder);
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitUnknownSection(this);
    }
}
