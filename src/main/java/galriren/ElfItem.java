/*
 * An orderable item; a null getGroup marks it as a loose item.
 */
package galriren;

public interface ElfItem {
    ElfGroup getGroup();
}
