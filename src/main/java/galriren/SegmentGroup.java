/*
 * Adapts a Segment to ElfGroup for the ordering code. LOAD means segment type 1, the ELF
 * loadable-segment type. items is filled in after construction, and getItems asserts that it has
 * been set when assertions are on.
 */
package galriren;

final class SegmentGroup implements ElfGroup {
    public OrderedElement[] items;
    private Segment segment;
    /**
     * Reads the assertion status of ElfWriter rather than of this class.
     */
    private static boolean assertionsDisabled = !ElfWriter.class.desiredAssertionStatus();

    public SegmentGroup(Segment segment2) {
        this.segment = segment2;
    }

    @Override
    public final ElfItem[] getItems() {
        if (assertionsDisabled || this.items != null) {
            return this.items;
        }
        throw new AssertionError();
    }

    @Override
    public final boolean isLoad() {
        return this.segment.getType() == 1;
    }

    @Override
    public final boolean isAligned() {
        // Only LOAD segments with at least one section qualify, and the first section's
        // getSegmentOffset() must be positive.
        if (!isLoad()) {
            return false;
        }
        Section[] sections = this.segment.getSections();
        if (sections.length == 0) {
            return false;
        }
        return sections[0].getSegmentOffset() > 0;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        ElfItem[] items2 = getItems();
        int length = items2.length;
        for (int i = 0; i < length; i++) {
            ElfItem item = items2[i];
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(item);
        }
        // Example: a LOAD segment with items named .text and .data prints as LOAD-[.text,.data].
        return (isLoad() ? "LOAD-" : "") + "[" + builder.toString() + "]";
    }
}
