package galriren;

public abstract class ByteArrays
        implements galrirenKeyed {
    // ==============================================//
    // Base class for objects compared by their key. //
    // ==============================================//

    // ----------------------------------------------//
    // Operations for bytes[] //
    // ----------------------------------------------//

    @Override
    public abstract long getKey();

    // Check identity by key //
    @Override
    public final boolean hasSameKey(galrirenKeyed p) {
        if (this.getKey() == p.getKey()) {
            return true;
        } else {
            return false;
        }
    }

    // Check identity or equivalence //
    @Override
    public final boolean isSameOrEquivalent(galrirenKeyed p) {
        if (p.isEquivalent(this)
                || this.hasSameKey(p)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Check whether an array "a" that looks like {0,2,3} begins with another
     * array "b" that looks like {0,2}
     */
    public static boolean containsBytes(byte[] a, byte[] b) {
        int beginPos = 0;

        return (indexOfBytes(a, b,
                beginPos, a.length) == beginPos);
    }

    /*
     * Search an array of bytes 'b' in bigger array of bytes 'a'
     *
     * @param a the array to be searched
     * @param b the array to be searched for
     * @param start start within a
     * @param end end before within a
     *
     * @return index within a that the sub sequence b starts, 0 for an empty b,
     * or -1 if not found or if an array is null
     */
    public static int indexOfBytes(byte[]
            a, byte[] b, int start, int end) {
        result: {
            if (a == null || b == null)
                break result;

            if (b.length == 0)
                return 0;

            final int aBytesToCheck = end - b.length;
            int aIndex = start - 1;

            final byte b_0 = b[0];

            while (++aIndex <= aBytesToCheck) {
                if (a[aIndex] == b_0) {
                    int bToCheck, bIndex, aNextIndex;

                    // compare backwards from the end of b
                    for (bToCheck = b.length,
                            bIndex = bToCheck,
                            aNextIndex = aIndex
                                    + bToCheck;

                            bToCheck > 0 && a[--aNextIndex] == b[--bIndex]; bToCheck--)
                        ;

                    if (bToCheck == 0)
                        return aIndex;
                }
            }
        }

        return -1;
    }

    /*
     * Convert length bytes, from index start, to an array of characters, one
     * character per byte.
     */
    public static char[] toCharArray(byte[] bytes, int start, int length) {
        final int length_ = length;
        final char[] charArray = new char[length_];

        for (int i = 0; i < length_; i++) {
            charArray[i] = (char) (bytes[start + i] & 0xff);
        }
        return (charArray);
    }
}
