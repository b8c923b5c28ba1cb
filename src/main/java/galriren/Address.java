/*
 * Wraps a 32-bit value as an immutable address; add and subtract wrap around on overflow, modulo
 * and the ordering tests treat the bits as unsigned, and equality and hashing use the raw int.
 */
package galriren;

/**
 * A 32-bit address. Comparisons are unsigned; a difference read with longValue keeps its sign.
 */
public final class Address {
    private final int value;

    public Address(int value) {
        this.value = value;
    }

    public int intValue() {
        return this.value;
    }

    /**
     * Sign-extends, so 0xffffffff reads as -1 rather than 4294967295.
     */
    public long longValue() {
        return this.value;
    }

    public Address add(int offset) {
        return new Address(this.value + offset);
    }

    public Address subtract(Address other) {
        return new Address(this.value - other.value);
    }

    /**
     * Unsigned remainder: 0xffffffff modulo 10 gives 5, not the -1 of the signed % operator.
     */
    public Address modulo(int divisor) {
        return new Address(Integer.remainderUnsigned(this.value, divisor));
    }

    public boolean isAtLeast(Address other) {
        return Integer.compareUnsigned(this.value, other.value) >= 0;
    }

    public boolean isBelow(Address other) {
        return Integer.compareUnsigned(this.value, other.value) < 0;
    }

    public boolean isEqualTo(Address other) {
        return this.value == other.value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && isEqualTo((Address) o);
    }

    @Override
    public int hashCode() {
        return this.value;
    }

    @Override
    public String toString() {
        return "0x" + Integer.toHexString(this.value);
    }
}
