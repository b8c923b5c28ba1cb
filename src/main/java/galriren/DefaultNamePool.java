/*
 * Interns byte sequences so that equal contents share one array. intern hashes the bytes and looks
 * the hash up in an IntIntMap that maps it to a slot in values. That slot holds either one byte[]
 * or, after hash collisions, a byte[][] bucket of every array with that hash. All three Interner
 * methods end up in intern; internChars first converts the chars with CharSplitter.toBytes.
 */
package galriren;

public class DefaultNamePool implements Interner
{
    private final IntIntMap intMap;
    /**
     * A used slot holds a byte[], or a byte[][] bucket of distinct arrays that share one hash.
     */
    private Object[] values;
    /**
     * Next free slot. The constructor starts it at 1 because IntIntMap.get answers 0 for a missing
     * hash, so slot 0 can never hold an entry.
     */
    private int count;

    public DefaultNamePool()
    {
        this(0);
    }
    private DefaultNamePool(final int defaultGrowth)
    {
        intMap = new IntIntMap(defaultGrowth);
        values = new Object[1];
        count = 1;
    }

    private byte[] internArray(byte[] array) {
        byte[] interned = intern(array, 0, array.length, true);
        assert interned != null;
        return interned;
    }

    /**
     * Hashes the bytes from i up to, but not including, length with a base of 31; for {1, 2} that
     * is 1 * 31 + 2 = 33. A hash seen before is resolved by comparing bytes against its bucket,
     * and only content with no match is added.
     */
    private byte[] intern(byte[] array, int i, int length, boolean unique) {
        int hash = 0;
        for (int j = i; j < length; j++) {
            byte b = array[j];
            hash = hash * 31 + (b & 255);
        }
        int k;
        k = intMap.get(hash);
        Object[] os = this.values;
        if (k == 0) {
            // no matches
            byte[] bytes = copyRange(array, i, length);
            if (os.length == count) {
                // must expand
                Object[] values = new Object[count + 1 + intMap.growth];
                System.arraycopy(os, 0, values, 0, count);
                os = values;
                this.values = os;
            }
            os[count] = bytes;
            intMap.put(hash, count++);
            return bytes;
        }
        else {
            Object o = os[k];
            if (o instanceof byte[]) {
                // one item; compare 1-to-1
                byte[] oldBytes = (byte[]) o;
                if (rangeEquals(array, i, length, oldBytes, 0, oldBytes.length)) {
                    return oldBytes;
                } else {
                    // add a new one
                    byte[] bytes = copyRange(array, i, length);
                    // A collision turns the single entry into a two-element bucket, with the older
                    // array first.
                    os[k] = new byte[][] { oldBytes, bytes };
                    return bytes;
                }
            } else {
                // list of items; compare 1-to-list
                byte[][] list = (byte[][]) o;
                for (byte[] oldBytes : list) {
                    if (rangeEquals(array, i, length, oldBytes, 0, oldBytes.length)) {
                        // match
                        return oldBytes;
                    }
                }
                // If we're here then there was no match.
                byte[] bytes = copyRange(array, i, length);
                int len = list.length;
                byte[][] newList = new byte[len + 1][];
                System.arraycopy(list, 0, newList, 0, len);
                newList[len] = bytes;
                os[k] = newList;
                return bytes;
            }
        }
    }

    private static byte[] copyRange(byte[] array, int i, int length) {
        // A range that covers the whole array stores and returns the caller's own array rather
        // than a copy.
        if (i == 0 && length == array.length) return array;
        else {
            byte[] newArray = new byte[length - i];
            System.arraycopy(array, i, newArray, 0, length - i);
            return newArray;
        }
    }

    private static boolean rangeEquals(byte[] b1, int i1, int i2, byte[] arr2, final int offs2, final int len2)
    {
        // Compares from the last byte down to i1, reading arr2 downwards from index len2 - 1.
        if (i2 - i1 != len2) return false;
        int i = i2;
        int j = len2;
        while (--i >= i1) if (b1[i] != arr2[--j]) return false;
        return true;
    }

    @Override
    public final Object internChars(char[] array) {
        return internArray(CharSplitter.toBytes(array));
    }
    @Override
    public final Object internRange(byte[] array, int i, int length) {
        byte[] stringBytes = intern(array, i, length, true);
        assert stringBytes != null;
        return stringBytes;
    }
    @Override
    public final Object internBytes(byte[] array) {
        return internArray(array);
    }
}
