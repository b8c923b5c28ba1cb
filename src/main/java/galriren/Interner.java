package galriren;

/**
 * In DefaultNamePool, internRange's length is an exclusive end index, not a count.
 */
public interface Interner {
    Object internBytes(byte[] array);
    Object internRange(byte[] array, int i, int length);
    Object internChars(char[] array);
}
