package galriren;

/**
 * Relocation carrying an extra info value that takes part in equality and hashing.
 */
public final class ElfRelocationAddend extends ElfRelocation implements ElfRelocationAddendView {
    private int info;

    public ElfRelocationAddend(int offset, ElfSymbol section, int addend, int info) {
        // ElfRelocation stores these as index, section and kind. So getIndex returns offset and
        // getKind returns addend.
        super(offset, section, addend);
        this.info = info;
    }
    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitRelocationAddend(this);
    }

    @Override
    public final int getInfo() {
        return info;
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + info;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfRelocationAddend)) return false;

        ElfRelocationAddend that = (ElfRelocationAddend) o;

        if (info != that.info) return false;

        return true;
    }
}
