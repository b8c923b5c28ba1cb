/*
 * Read-only view of one relocation entry that dispatches itself to a visitor.
 */
package galriren;

/** A relocation entry. */
public interface ElfRelocationView {
    int getType();

    int getOffset();

    Symbol getSymbol();

    void accept(ElfVisitor visitor);
}
