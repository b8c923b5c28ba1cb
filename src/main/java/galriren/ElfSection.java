/*
 * Models one section of an ELF file as a mutable node whose public fields other code fills in,
 * exposed through final getters for Section. Equality and hashing use the same set of fields.
 * Linked and group sections are compared recursively, and the owning segment is compared only by
 * its header, so sections that compare equal also hash alike. Copying always goes through
 * copySection, whether copy or clone is called.
 */
package galriren;

import java.util.Arrays;

/**
 * Base of all section kinds. Equality and hash cover the header fields, group, link and the
 * segment header.
 */
public abstract class ElfSection extends ElfNode implements Section {
    public byte[] name;
    public int type;
    public int flags;
    public Address address;
    public int alignment;
    public int size;
    public int segmentOffset;
    public ElfSection link;
    public ElfSymbolSection group;
    /**
     * Starts at -1 and is left out of both isEqualTo and computeHash, so sections that differ only
     * in index compare equal.
     */
    public int index = -1;
    public ElfSegment segment;

    public ElfSection(byte[] name, int type, int flags, Address address, int size, int alignment) {
        this.name = name;
        this.type = type;
        this.flags = flags;
        this.address = address;
        this.size = size;
        this.alignment = alignment;
    }

    @Override
    public final int getSegmentOffset() {
        return this.segmentOffset;
    }

    @Override
    public final byte[] getName() {
        return this.name;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final Address getAddress() {
        return this.address;
    }

    @Override
    public final Section getLink() {
        return this.link;
    }

    @Override
    public final int getAlignment() {
        return this.alignment;
    }

    @Override
    public final int getFlags() {
        return this.flags;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public abstract void accept(ElfVisitor visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any subclass instance passes this check, so only the fields compared in isEqualTo decide
        // the result.
        if (!(o instanceof ElfSection)) {
            return false;
        }
        return isEqualTo((ElfSection) o);
    }

    public final boolean isEqualTo(ElfSection other) {
        // Names are compared by reference, so two separately built arrays holding the same text
        // make sections unequal; the same array object must be shared. Segments count as equal
        // when both are absent, when they are the same object, or when matchesHeader accepts them.
        return safeEquals(this.address, other.address) && this.alignment == other.alignment && this.flags == other.flags && sameOrEqual(this.group, other.group) && sameOrEqual(this.link, other.link) && this.name == other.name && this.segmentOffset == other.segmentOffset && (this.segment == other.segment || (this.segment != null && other.segment != null && this.segment.matchesHeader(other.segment))) && this.size == other.size && this.type == other.type;
    }

    /**
     * True when both are the same object, including both null. When only one of them is null it
     * gives false.
     */
    public static boolean sameOrEqual(ElfSection a, ElfSection b) {
        return a == b || (a != null && b != null && a.isEqualTo(b));
    }

    public static int hashOf(ElfSection o) {
        // Mirrors sameOrEqual: a null section hashes to 0, just as two nulls count as equal there.
        if (o == null) {
            return 0;
        }
        return o.computeHash();
    }

    @Override
    public int hashCode() {
        return computeHash();
    }

    public final int computeHash() {
        // Hashes the name by content while isEqualTo compares it by reference; arrays that are the
        // same reference have the same content, so the hash stays consistent with equality. The
        // segment adds only computeHeaderHash, matching the matchesHeader check.
        int hash2 = (((((((((((((((((((1 * 31) + (this.address == null ? 0 : this.address.hashCode())) * 31) + this.alignment) * 31) + this.flags) * 31) + hashOf(this.group)) * 31) + hashOf(this.link)) * 31) + Arrays.hashCode(this.name)) * 31) + this.segmentOffset) * 31) + (this.segment == null ? 0 : this.segment.computeHeaderHash())) * 31) + this.size) * 31) + this.type;
        return hash2;
    }

    /**
     * The group section gets its own copy. All other fields are whatever the parent copy returns.
     */
    public final ElfSection copySection() {
        ElfSection dup = (ElfSection) super.copy();
        if (dup.group != null) {
            dup.group = (ElfSymbolSection) dup.group.copySection();
        }
        return dup;
    }

    @Override
    public final ElfNode copy() {
        return copySection();
    }

    @Override
    public Object clone() {
        return copySection();
    }
}
