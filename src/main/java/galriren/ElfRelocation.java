/*
 * Relocation node holding a type, an offset and a symbol; it dispatches to visitRelocation and
 * offers two static helpers that split a packed info value.
 */
package galriren;

/**
 * Relocation entry referring to a symbol. equals and hashCode cover type, offset and symbol.
 */
public class ElfRelocation extends ElfNode implements ElfRelocationView {
    private int type;
    private int offset;
    private ElfSymbol symbol;

    /**
     * Arguments come as offset, symbol, type, which is not the field order.
     */
    public ElfRelocation(int offset, ElfSymbol symbol, int type) {
        this.offset = offset;
        this.symbol = symbol;
        this.type = type;
    }

    @Override
    public void accept(ElfVisitor visitor) {
        visitor.visitRelocation(this);
    }

    public static int highBits(int info) {
        // The unsigned shift keeps the top 24 bits without sign extension: 0x1234 gives 0x12, and
        // a negative info still gives a non-negative result.
        return info >>> 8;
    }

    public static int lowBits(int info) {
        // Keeps the low 8 bits: 0x1234 gives 0x34.
        return info & 0xff;
    }

    @Override
    public int hashCode() {
        int result;
        // 31 + type equals 31 * 1 + type, the usual start value of 1.
        result = 31 + type;
        result = 31 * result + offset;
        result = 31 * result + (symbol == null ? 0 : symbol.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (! (o instanceof ElfRelocation)) return false;

        ElfRelocation that = (ElfRelocation) o;

        if (type != that.type) return false;
        if (offset != that.offset) return false;
        if (!safeEquals(symbol, that.symbol)) return false;

        return true;
    }

    @Override
    public final int getType() {
        return type;
    }
    @Override
    public final int getOffset() {
        return offset;
    }
    @Override
    public final Symbol getSymbol() {
        return symbol;
    }
}
