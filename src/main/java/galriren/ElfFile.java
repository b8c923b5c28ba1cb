/*
 * Root node of an ELF model. It holds the header values, a section array that starts with just the
 * given string table, and an empty segment array, and it dispatches to visitFile. Equality and
 * hashing cover every header field and both arrays element by element. copy and clone both return
 * a copy whose sections have been copied through copySection.
 */
package galriren;

import java.util.Arrays;

public final class ElfFile extends ElfNode implements ElfFileView {
    private int offset;
    private int size;
    private int align;
    private ElfStringTable head;
    public int kind;

    public ElfSection[] elements;
    public ElfSegment[] segments;

    private Address ident;
    private int flagA;
    private int flagB;
    private int flagC;
    private int flagD;

    /**
     * Note the parameter order: flagD comes before flagB and flagC, unlike the field order.
     */
    public ElfFile(int kind, int offset, int align, Address ident, int size, int flagA, int flagD, int flagB, int flagC, ElfStringTable head) {
        this.kind = kind;
        this.offset = offset;
        this.align = align;
        this.ident = ident;
        this.size = size;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.head = head;
        // The string table is always the first element of a new file; deepCopy relies on head
        // being one of the elements so that it can repoint it.
        this.elements = new ElfSection[] { this.head };
        this.segments = new ElfSegment[0];
    }

    @Override
    public final int getKind() {
        return kind;
    }
    /**
     * The header getters read fields whose names do not match: machine comes from offset and
     * version from align, and further down flags comes from size.
     */
    @Override
    public final int getMachine() {
        return offset;
    }
    @Override
    public final int getVersion() {
        return align;
    }
    @Override
    public final Address getEntry() {
        return ident;
    }
    @Override
    public final int getDataEncoding() {
        return flagD;
    }
    @Override
    public final int getOsAbi() {
        return flagB;
    }
    @Override
    public final int getAbiVersion() {
        return flagC;
    }
    @Override
    public final int getFileClass() {
        return flagA;
    }
    @Override
    public final int getFlags() {
        return size;
    }

    @Override
    public final Section[] getElements() {
        return elements;
    }

    @Override
    public final Segment[] getSegments() {
        return segments;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitFile(this);
    }

    @Override
    public final int hashCode() {
        int result = 1;
        result = 31 * result + flagC;
        result = 31 * result + flagA;
        result = 31 * result + flagD;
        result = 31 * result + (ident == null ? 0 : ident.hashCode());
        result = 31 * result + size;
        result = 31 * result + offset;
        result = 31 * result + flagB;
        result = 31 * result + Arrays.hashCode(elements);
        result = 31 * result + Arrays.hashCode(segments);
        result = 31 * result + kind;
        result = 31 * result + align;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (! (o instanceof ElfFile)) return false;

        ElfFile that = (ElfFile) o;

        if (this.flagC != that.flagC) return false;
        if (this.flagA != that.flagA) return false;
        if (this.flagD != that.flagD) return false;
        if (! safeEquals(this.ident, that.ident)) return false;
        if (this.size != that.size) return false;
        if (this.offset != that.offset) return false;
        if (this.flagB != that.flagB) return false;

        if (!arraysEqual(this.elements, that.elements)) return false;
        if (!arraysEqual(this.segments, that.segments)) return false;

        if (this.kind != that.kind) return false;
        if (this.align != that.align) return false;

        return true;
    }

    private ElfFile deepCopy() {
        ElfFile clone = (ElfFile) super.copy();
        // The array is cloned before its slots are replaced, so the original file keeps its own
        // sections; segments is not cloned, so the copy shares that array.
        clone.elements = clone.elements.clone();
        for (int i = -1; ++i < clone.elements.length;) {
            ElfSection element = clone.elements[i];
            clone.elements[i] = element.copySection();
            // Compares against the original element, because clone.head still points at the
            // original's table until this line swaps in its copy.
            if (element == clone.head) clone.head = (ElfStringTable) clone.elements[i];
        }
        return clone;
    }

    @Override
    public final ElfNode copy() {
        return deepCopy();
    }

    @Override
    public final Object clone() {
        return deepCopy();
    }
}
