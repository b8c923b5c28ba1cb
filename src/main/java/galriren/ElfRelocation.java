package galriren;

/**
 * Relocation entry referring to a symbol. equals and hashCode cover kind, index and section.
 */
public class ElfRelocation extends ElfNode implements ElfRelocationView {
    private int kind;
    private int index;
    private ElfSymbol section;

    public ElfRelocation(int index, ElfSymbol section, int kind) {
        this.index = index;
        this.section = section;
        this.kind = kind;
    }

    @Override
    public void accept(ElfVisitor visitor) {
        visitor.visitRelocation(this);
    }

    /**
     * Unsigned shift keeps the upper 24 bits, e.g. 0x00001203 gives 0x12.
     */
    public static int highBits(int info) {
        return info >>> 8;
    }

    /**
     * Keeps the low 8 bits, e.g. 0x00001203 gives 0x03.
     */
    public static int lowBits(int info) {
        return info & 0xff;
    }

    @Override
    public int hashCode() {
        int result;
        // 31 + kind equals 31 * 1 + kind, the usual start value of 1.
        result = 31 + kind;
        result = 31 * result + index;
        result = 31 * result + (section == null ? 0 : section.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (! (o instanceof ElfRelocation)) return false;

        ElfRelocation that = (ElfRelocation) o;

        if (kind != that.kind) return false;
        if (index != that.index) return false;
        if (!safeEquals(section, that.section)) return false;

        return true;
    }

    @Override
    public final int getKind() {
        return kind;
    }
    @Override
    public final int getIndex() {
        return index;
    }
    @Override
    public final Symbol getSection() {
        return section;
    }
}
