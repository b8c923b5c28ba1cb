/*
 * Reorders items by driving SectionOrderBuilder. The first member of a group that it meets pulls
 * in the whole group, later members are skipped as already placed, and items with no group are
 * added as loose items. Example: groups [G0 LOAD aligned {a}, G1 LOAD {b}] with items x (loose),
 * b, a give a, b, x.
 */
package galriren;

public class SectionOrdering {
    public static ElfItem[] order(ElfItem[] items, ElfGroup[] segments) {
        SectionOrderBuilder helper = new SectionOrderBuilder(items.length, segments);
        int length = items.length;
        for (int i = 0; i < length; i++) {
            ElfItem item = items[i];
            if (!helper.isPlaced(item)) {
                ElfGroup segment = item.getGroup();
                if (segment != null) {
                    helper.addGroup(segment);
                } else {
                    helper.addItem(item);
                }
            }
        }
        return helper.build();
    }
}
