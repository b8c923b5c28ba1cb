package galriren;

/**
 * Section of type SHT_NOBITS: it has a size but no bytes in the file.
 */
public final class ElfNoBitsSection extends ElfSection {
    public ElfNoBitsSection(byte[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitUnknownSection(this);
    }
}
