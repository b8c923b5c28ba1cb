package galriren;

/** An object compared by its key. */
public interface galrirenKeyed {
    long getKey();

    boolean hasSameKey(galrirenKeyed p);

    boolean isSameOrEquivalent(galrirenKeyed p);

    boolean isEquivalent(galrirenKeyed p);
}
