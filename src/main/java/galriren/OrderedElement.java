/*
 * Wraps a section as an orderable item whose group starts null until assigned. toString decodes
 * the section's name bytes with the platform default charset.
 */
package galriren;

final class OrderedElement implements ElfItem {
    public ElfGroup group;
    public final ElfSection section;

    public OrderedElement(ElfSection section2) {
        this.section = section2;
    }

    @Override
    public final ElfGroup getGroup() {
        return this.group;
    }

    @Override
    public final String toString() {
        return new String(this.section.name);
    }
}
