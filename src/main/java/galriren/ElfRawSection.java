package galriren;

import java.util.Arrays;

public class ElfRawSection extends ElfSection implements RawSection {
    private int entrySize;
    private byte[] payload;
    public ElfStringTable stringTable;
    private static boolean assertionsDisabled = !ElfRawSection.class.desiredAssertionStatus();

    public ElfRawSection(byte[] data, int type, int sectionIndex, Address address, int flags, int linkPlaceholder, int payloadCode, byte[] payload2) {
        super(data, type, sectionIndex, address, flags, linkPlaceholder);
        this.entrySize = payloadCode;
        this.payload = payload2;
    }

    @Override
    public final int getEntrySize() {
        return this.entrySize;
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
        // stringTable is assigned after construction. With assertions on, reading it while still
        // null fails.
        if (assertionsDisabled || this.stringTable != null) {
            return this.stringTable;
        }
        throw new AssertionError();
    }

    @Override
    public int hashCode() {
        // Payload, entrySize and stringTable are added to the base hash, the same three fields
        // that equals checks.
        return ((((super.hashCode() * 31) + Arrays.hashCode(this.payload)) * 31) + this.entrySize) * 31 + ElfSection.hashOf(this.stringTable);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj) || !(obj instanceof ElfRawSection)) {
            return false;
        }
        ElfRawSection that = (ElfRawSection) obj;
        // ElfStringTable.sameOrEqual is the inherited ElfSection helper, so two null string tables
        // count as equal.
        if (bytesEqual(this.payload, that.payload) && this.entrySize == that.entrySize && ElfStringTable.sameOrEqual(this.stringTable, that.stringTable)) {
            return true;
        }
        return false;
    }
}
