/*
 * A set of items placed together, with load and alignment flags that the ordering code reads.
 */
package galriren;

public interface ElfGroup {
    boolean isAligned();

    boolean isLoad();

    ElfItem[] getItems();
}
