package galriren;

/**
 * Holds a symbol's name offset and its position inside its table; both start at -1.
 */
final class SymbolInfo {
    public int nameOffset = -1;
    public int tableIndex = -1;

    SymbolInfo() {
    }
}
