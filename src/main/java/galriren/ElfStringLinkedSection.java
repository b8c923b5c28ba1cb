package galriren;

import java.util.Arrays;

/**
 * Section with its own byte payload plus a link to a string table. The link is a public field set
 * after construction, and both take part in equality and hashing.
 */
public class ElfStringLinkedSection extends ElfSection implements ElfStringLinkedSectionView {
    private byte[] data2;
    public ElfStringTable link2;

    public ElfStringLinkedSection(byte[] e, int offset, int size, Address parent, int name, int flag, byte[] data2) {
        super(e, offset, size, parent, name, flag);
        this.data2 =  data2;
    }

    @Override
    public final byte[] getData2() {
        return data2;
    }
    @Override
    public final StringTable getLink() {
        // Checked only when assertions are enabled. Otherwise a link that was never assigned comes
        // back as null.
        assert link2 != null;
        return link2;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitStringTable(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(data2);
        result = 31 * result + hashOf(link2);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (! (o instanceof ElfStringLinkedSection)) return false;

        ElfStringLinkedSection that = (ElfStringLinkedSection) o;

        if (!bytesEqual(data2, that.data2)) return false;
        if (!sameOrEqual(link2, that.link2)) return false;

        return true;
    }
}
