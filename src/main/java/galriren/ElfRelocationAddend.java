/*
 * Extends the relocation with an addend and dispatches to visitRelocationAddend instead of
 * visitRelocation.
 */
package galriren;

/**
 * Relocation carrying an addend that takes part in equality and hashing.
 */
public final class ElfRelocationAddend extends ElfRelocation implements ElfRelocationAddendView {
    private int addend;

    public ElfRelocationAddend(int offset, ElfSymbol symbol, int type, int addend) {
        super(offset, symbol, type);
        this.addend = addend;
    }
    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitRelocationAddend(this);
    }

    @Override
    public final int getAddend() {
        return addend;
    }

    @Override
    public final int hashCode() {
        // Starts from the base hash, so type, offset and symbol still count.
        int result = super.hashCode();
        result = 31 * result + addend;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The base check already requires an ElfRelocation with equal type, offset and symbol; the
        // second instanceof then narrows to this subclass before addend is read.
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfRelocationAddend)) return false;

        ElfRelocationAddend that = (ElfRelocationAddend) o;

        if (addend != that.addend) return false;

        return true;
    }
}
