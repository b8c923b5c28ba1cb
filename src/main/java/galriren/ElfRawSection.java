/*
 * Models a section kept as an opaque payload, plus an info word and a string table linked in
 * afterwards through the public field. Visitors are sent to visitRawSection. Equality and hashing
 * add the payload contents, info and string table to the base section fields.
 */
package galriren;

import java.util.Arrays;

public class ElfRawSection extends ElfSection implements RawSection {
    private int info;
    private byte[] payload;
    public ElfStringTable stringTable;
    /**
     * True when assertions are off for this class; the getter below then returns the field even if
     * it is still null.
     */
    private static boolean assertionsDisabled = !ElfRawSection.class.desiredAssertionStatus();

    public ElfRawSection(byte[] name, int type, int flags, Address address, int size, int alignment, int info, byte[] payload) {
        super(name, type, flags, address, size, alignment);
        this.info = info;
        this.payload = payload;
    }

    @Override
    public final int getInfo() {
        return this.info;
    }

    @Override
    public final byte[] getPayload() {
        return this.payload;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitRawSection(this);
    }

    @Override
    public final StringTable getStringTable() {
        // With assertions on, asking before stringTable is linked throws AssertionError instead of
        // returning null.
        if (assertionsDisabled || this.stringTable != null) {
            return this.stringTable;
        }
        throw new AssertionError();
    }

    @Override
    public int hashCode() {
        return ((((super.hashCode() * 31) + Arrays.hashCode(this.payload)) * 31) + this.info) * 31 + ElfSection.hashOf(this.stringTable);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Base-class equality is checked first, then the runtime type, so the cast below cannot
        // fail.
        if (!super.equals(obj) || !(obj instanceof ElfRawSection)) {
            return false;
        }
        ElfRawSection that = (ElfRawSection) obj;
        // All three parts must match; the payload is compared by content rather than by reference.
        if (bytesEqual(this.payload, that.payload) && this.info == that.info && ElfStringTable.sameOrEqual(this.stringTable, that.stringTable)) {
            return true;
        }
        return false;
    }
}
