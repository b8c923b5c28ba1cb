/*
 * Base of the ELF node tree. accept drives an ElfVisitor, toString renders the node through an
 * ElfPrinter, and copy makes a shallow field copy. The static helpers give the null-aware equality
 * that subclasses use in equals.
 */
package galriren;

public abstract class ElfNode implements Cloneable
{
    public abstract void accept(ElfVisitor visitor);

    @Override
    public String toString() {
        ElfPrinter visitor = new ElfPrinter();
        accept(visitor);
        return visitor.toString();
    }

    public ElfNode copy() {
        try {
            return (ElfNode) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reachable, since ElfNode implements Cloneable.
            throw new AssertionError();
        }
    }

    public static boolean safeEquals(final Object o1, final Object o2) {
        if (o1 == o2) return true;
        // The identity check already covered both being null, so a null here means exactly one
        // side is null.
        if (o1 == null) return false;
        return o1.equals(o2);
    }

    public static boolean arraysEqual(Object[] a1, Object[] a2) {
        if (a1 == a2) return true;
        if (a1 == null) return false;
        if (a2 == null) return false;
        int length = a1.length;
        if (length != a2.length) return false;
        for (int i = 0; i < length; i++) {
            if (!safeEquals(a1[i], a2[i])) return false;
        }
        return true;
    }

    public static boolean bytesEqual(byte[] a1, byte[] a2) {
        if (a1 == a2) return true;
        if (a1 == null) return false;
        if (a2 == null) return false;
        int length = a1.length;
        if (length != a2.length) return false;
        for (int i = 0; i < length; i++) {
            if (a1[i] != a2[i]) return false;
        }
        return true;
    }

    @Override
    public Object clone() {
        // Delegates to copy, so a subclass that overrides copy also changes what clone returns.
        return copy();
    }
}
