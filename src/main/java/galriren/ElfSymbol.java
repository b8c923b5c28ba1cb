/*
 * Holds one ELF symbol table entry: its name bytes, value, size, type and binding packed into
 * info, and either a section object or a raw section number. When assertions are enabled, the
 * constructors check that exactly one of those two forms is set. makeAbsolute switches a symbol to
 * the numbered form. Equality and hashing cover every stored field except index, and hand the
 * section part to the null-aware helpers of ElfSection.
 */
package galriren;

import java.util.Arrays;

public class ElfSymbol extends ElfNode implements Symbol {
    private int info;
    private int size;
    private int other;
    private int sectionIndex;
    public int value;
    public int index = -1;
    public byte[] nameBytes;
    public ElfSection section;
    /**
     * Computed once when the class is initialized, so the constructor check runs only if
     * assertions were enabled for this class.
     */
    private static boolean assertionsDisabled = !ElfSymbol.class.desiredAssertionStatus();

    public ElfSymbol(byte[] nameBytes, int value, int size, int info, int other, ElfSection section) {
        this(nameBytes, value, size, info, other, -1, section);
    }

    public ElfSymbol(byte[] nameBytes, int value, int size, int info, int other, int sectionIndex) {
        // Number form: there is no section object, so sectionIndex must not be -1 or the
        // constructor assertion fires.
        this(nameBytes, value, size, info, other, sectionIndex, null);
    }

    private ElfSymbol(byte[] nameBytes, int value, int size, int info, int other, int sectionIndex, ElfSection section) {
        this.nameBytes = nameBytes;
        this.value = value;
        this.size = size;
        this.info = info;
        this.other = other;
        this.sectionIndex = sectionIndex;
        this.section = section;
        // Either a section is given, or an explicit section number, never both or neither.
        if (!assertionsDisabled && (section == null) == (sectionIndex == -1)) {
            throw new AssertionError();
        }
    }

    @Override
    public final int getType() {
        // The low four bits of info give the type. For info 0x12 this yields 2, while getBind
        // takes the next four bits and yields 1.
        return this.info & 15;
    }

    @Override
    public final int getBind() {
        return (this.info >>> 4) & 15;
    }

    @Override
    public final int getOther() {
        return this.other;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final byte[] getNameBytes() {
        return this.nameBytes;
    }

    @Override
    public final String getName() {
        return new String(ByteArrays.toCharArray(this.nameBytes, 0, this.nameBytes.length));
    }

    @Override
    public final Section getSection() {
        return this.section;
    }

    @Override
    public final int getSectionIndex() {
        return this.sectionIndex;
    }

    @Override
    public final Address getValue() {
        // Builds a new Address from the stored int on each call, so no two callers get the same
        // instance.
        return new Address(this.value);
    }

    public final void makeAbsolute() {
        // Clearing the section while also setting a number keeps the constructor rule that exactly
        // one of the two is present.
        this.section = null;
        // SHN_ABS
        this.sectionIndex = 65521;
    }

    @Override
    public String toString() {
        ElfPrinter printer = new ElfPrinter();
        printer.visitSymbol(this);
        return printer.toString();
    }

    @Override
    public final void accept(ElfVisitor visitor) {
        visitor.visitSymbol(this);
    }

    @Override
    public final ElfNode copy() {
        return copySymbol();
    }

    @Override
    public Object clone() {
        return copySymbol();
    }

    private ElfSymbol copySymbol() {
        // Passes the same name array and section object rather than copies, so the copy compares
        // equal to this symbol under equals.
        return new ElfSymbol(this.nameBytes, this.value, this.size, this.info, this.other, this.sectionIndex, this.section);
    }

    @Override
    public int hashCode() {
        return (((((((((((((1 * 31) + this.info) * 31) + Arrays.hashCode(this.nameBytes)) * 31) + this.other) * 31) + this.sectionIndex) * 31) + this.size) * 31) + ElfSection.hashOf(this.section)) * 31) + this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ElfSymbol)) {
            return false;
        }
        ElfSymbol that = (ElfSymbol) obj;
        // Name bytes are compared by reference while hashCode uses their content. The section is
        // compared through sameOrEqual, which treats two null sections in the number form as
        // equal.
        if (this.info != that.info || this.nameBytes != that.nameBytes || this.other != that.other || this.sectionIndex != that.sectionIndex || this.size != that.size || !ElfSection.sameOrEqual(this.section, that.section) || this.value != that.value) {
            return false;
        }
        return true;
    }
}
