package galriren;

/**
 * Holds two indices, and both start at -1.
 */
final class SymbolInfo {
    public int first = -1;
    public int second = -1;

    SymbolInfo() {
    }
}
