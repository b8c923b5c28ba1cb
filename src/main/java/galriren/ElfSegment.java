/*
 * Models a program segment: its header values and the sections it spans. The header-only
 * comparison lives in matchesHeader and computeHeaderHash, so callers can compare two segments
 * without walking their sections. equals and hashCode then add the sections in array order. index
 * starts at -1, and several fields are public so other code can set them after construction.
 */
package galriren;

public final class ElfSegment extends ElfNode implements Segment {
    private int type;
    public Address virtualAddress;
    private Address physicalAddress;
    private int fileSize;
    private int flags;
    private int memSize;
    public int alignment;
    public int index = -1;
    public ElfSection[] sections;

    public ElfSegment(int type, Address virtualAddress, Address physicalAddress, int fileSize, int memSize, int flags, int alignment, ElfSection[] sections) {
        this.type = type;
        this.virtualAddress = virtualAddress;
        this.physicalAddress = physicalAddress;
        this.fileSize = fileSize;
        this.memSize = memSize;
        this.flags = flags;
        this.alignment = alignment;
        this.sections = sections;
    }

    /**
     * Compares every header field but none of the sections; the two addresses go through
     * safeEquals instead of a direct equals call.
     */
    public final boolean matchesHeader(ElfSegment other) {
        return this.alignment == other.alignment && this.fileSize == other.fileSize && this.flags == other.flags && this.memSize == other.memSize && safeEquals(this.physicalAddress, other.physicalAddress) && this.type == other.type && safeEquals(this.virtualAddress, other.virtualAddress);
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        // Starts from the header hash and folds in each section's computeHash in array order, so
        // the same sections in another order usually give a different hash.
        int i = computeHeaderHash();
        for (ElfSection section : this.sections) {
            i = (i * 31) + section.computeHash();
        }
        return i;
    }

    public final int computeHeaderHash() {
        // Uses the usual multiply-by-31 scheme starting from 31, with a null address counting as
        // 0. The int arithmetic overflows and wraps silently.
        return ((((((31 + this.alignment) * 31 + this.fileSize) * 31 + this.flags) * 31 + this.memSize) * 31 + (this.physicalAddress == null ? 0 : this.physicalAddress.hashCode())) * 31 + this.type) * 31 + (this.virtualAddress == null ? 0 : this.virtualAddress.hashCode());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ElfSegment)) {
            return false;
        }
        ElfSegment other = (ElfSegment) obj;
        // The header is checked first, so a header mismatch skips the section walk.
        if (!matchesHeader(other)) {
            return false;
        }
        ElfSection[] sections2 = this.sections;
        ElfSection[] otherSections = other.sections;
        int length = sections2.length;
        // Sections must match in count and then pairwise by position through isEqualTo; the same
        // sections in a different order compare unequal.
        if (length != otherSections.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!sections2[i].isEqualTo(otherSections[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Address getVirtualAddress() {
        return this.virtualAddress;
    }

    @Override
    public final Address getPhysicalAddress() {
        return this.physicalAddress;
    }

    @Override
    public final int getFileSize() {
        return this.fileSize;
    }

    @Override
    public final int getMemSize() {
        return this.memSize;
    }

    @Override
    public final int getFlags() {
        return this.flags;
    }

    @Override
    public final int getAlignment() {
        return this.alignment;
    }

    @Override
    public final Section[] getSections() {
        return this.sections;
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitSegment(this);
    }
}
