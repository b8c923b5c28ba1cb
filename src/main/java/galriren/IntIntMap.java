/*
 * Sorted map from int to int, kept in one int array with the keys in the first half and their
 * values in the second, and searched by binary search. put inserts a key or replaces its value,
 * and get answers 0 for a missing key. growth is the spare capacity added on each reallocation.
 */
package galriren;

public class IntIntMap
{
    // Sorted keys occupy [0, size), the matching values [size, 2 * size).
    private int[] slots;
    private int size;

    protected final int growth;

    public IntIntMap() {
        this(0);
    }
    public IntIntMap(final int defaultGrowth) {
        // defaultGrowth ints hold defaultGrowth / 2 entries, since each entry takes a key slot and
        // a value slot.
        slots = new int[defaultGrowth];
        size = 0;
        growth = defaultGrowth;
    }

    private IntIntMap(IntIntMap that) {
        slots = that.slots.clone();
        size = that.size;
        growth = that.growth;
    }

    @Override
    public Object clone() {
        return new IntIntMap(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntIntMap that = (IntIntMap) o;

        int[] s1 = slots;
        int size = this.size;
        if (that.size != size) return false;
        for (int i = -1; ++i < size; ) {
            int s2Offset = indexOf(that.slots, that.size, s1[i]);
            if (s2Offset == -1) return false;
            else if (s1[i + size] != that.get(s1[i])) return false;
        }
        return true;
    }

    public final int get(final int key) {
        int[] s = slots;
        int size = this.size;
        final int idx = indexOf(s, size, key);
        // A missing key and a key stored with value 0 both give 0.
        return idx == -1 ? 0 : s[size + idx];
    }

    @Override
    public int hashCode() {
        int result = 0;
        int[] s = slots;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            // Sums every key and value, which gives a hash that does not depend on order.
            result += s[i];
        }
        for (int i = size; i < size << 1; i++) {
            result += s[i];
        }
        return result;
    }

    public final int put(int key, int value) {
        int[] s = slots;
        int size = this.size;
        if (size == 0) {
            insertAt(0, key, value);
            return 0;
        }
        int low = 0, high = size - 1;
        while (low <= high) {
            int mid = (high - low) / 2 + low;
            int m = s[mid];
            if (key == m) {
                // An existing key keeps its position; only its value is overwritten, and the old
                // value is returned.
                int otherIndex = size + mid;
                int o = s[otherIndex];
                s[otherIndex] = value;
                return o;
            }
            else if (key > m) {
                low = mid + 1;
            } else high = mid - 1;
        }
        // The search stops with low at the first key greater than key, so inserting there keeps
        // the keys sorted.
        insertAt(low, key, value);
        return 0;
    }

    private void insertAt(int idx, int key, int value) {
        int[] s = slots;
        int size2 = size << 1;
        int size = ++this.size;
        int size3 = size << 1;
        int length = s.length;
        if (size3 > length) {
            // With growth 0 the new array is exactly 2 * size long, so every insertion
            // reallocates.
            int[] a = new int[size3 + growth];
            System.arraycopy(s, 0, a, 0, size2);
            slots = a;
            s = a;
        }
        int valIdx = size + idx;

        // Values move before keys because the key shift writes up to valIdx - 1, the first slot
        // this copy reads. Example: for slots {10, 30, a, b}, inserting 20 with value c at idx 1
        // first moves b to slot 5, then moves 30 and a to slots 2 and 3, and finally gives {10,
        // 20, 30, a, c, b}.
        System.arraycopy(s, valIdx - 1,    s, valIdx + 1,    size2 - valIdx   + 1); // backwards open range
        System.arraycopy(s,        idx,    s,   idx + 1, valIdx - idx - 1); // backwards open range

        s[idx] = key;
        s[valIdx] = value;
    }

    private static int indexOf(int[] slots, int size, int key) {
        if (size == 0) return -1;
        int low = 0, high = size - 1;
        while (low <= high) {
            // The midpoint is written as low plus half the gap so that low + high cannot overflow.
            int mid = (high - low) / 2 + low;
            final int m = slots[mid];
            if (m == key) {
                assert mid >= 0 && mid < size;
                return mid;
            }
            else {
                if (key > m) {
                    low = mid + 1;
                } else high = mid - 1;
            }
        }
        return -1;
    }
}
