package galriren;

/**
 * Mutable box for one value, which starts out null.
 */
final class ValueHolder {
    public ElfValue value;

    private ValueHolder() {
    }
}
