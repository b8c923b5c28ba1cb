/*
 * Computes the final item order that SectionOrdering requests. Groups leave in array order,
 * starting from the first LOAD group, so a group offered early waits in pendingGroups until the
 * cursor reaches it. Loose items wait in pendingItems. Every add first drains both queues, and
 * build drains once more before checking that every group has gone out and the item count matches.
 * placed records each item already accounted for, so the caller skips group members it meets
 * again.
 */
package galriren;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

// Emits the items of the groups between the first and last LOAD group in group order;
// loose items are held back until the cursor has passed the last aligned LOAD group.
final class SectionOrderBuilder {
    private final ArrayList result = new ArrayList();
    private final HashSet placed = new HashSet();
    private final ArrayList pendingGroups = new ArrayList();
    private final ArrayList pendingItems = new ArrayList();
    private final int itemCount;
    private final ElfGroup[] groups;
    private final boolean ordered;
    private int cursor;
    private int minIndex;
    private int maxIndex;
    private int lastAlignedIndex;
    /**
     * Reads the assertion status of SectionOrdering rather than of this class.
     */
    private static boolean assertionsDisabled = !SectionOrdering.class.desiredAssertionStatus();

    public SectionOrderBuilder(int elements, ElfGroup[] segments) {
        this.itemCount = elements;
        this.groups = segments;
        this.minIndex = Integer.MAX_VALUE;
        this.maxIndex = Integer.MIN_VALUE;
        this.lastAlignedIndex = -1;
        // Scans from the end, so the first LOAD group found sets maxIndex and later ones lower
        // minIndex. Example: with [LOAD, other, LOAD aligned, LOAD], minIndex becomes 0, maxIndex
        // 3 and lastAlignedIndex 3.
        int index = segments.length;
        while (--index >= 0) {
            ElfGroup segment = segments[index];
            if (segment.isLoad()) {
                if (index > this.maxIndex) {
                    this.maxIndex = index;
                }
                if (index < this.minIndex) {
                    this.minIndex = index;
                }
                if (segment.isAligned()) {
                    // Assigns maxIndex, not index, so lastAlignedIndex ends as either -1 or the
                    // last LOAD index whenever any LOAD group is aligned.
                    this.lastAlignedIndex = this.maxIndex;
                }
            }
        }
        // ordered is false when no group is LOAD; the cursor then stays 0 and loose items are
        // emitted at once.
        this.ordered = this.minIndex <= this.maxIndex;
        if (this.ordered) {
            // Starts one before minIndex so advanceCursor lands on the first non-empty group from
            // there. This calls getItems on groups, so each group's items must already be set when
            // the builder is constructed.
            this.cursor = this.minIndex - 1;
            advanceCursor();
        }
    }

    public final boolean isPlaced(ElfItem item) {
        return this.placed.contains(item);
    }

    public final void addGroup(ElfGroup group) {
        drainPending();
        for (ElfItem item : group.getItems()) {
            this.placed.add(item);
        }
        if (!tryEmitGroup(group)) {
            this.pendingGroups.add(group);
        }
    }

    public final void addItem(ElfItem item) {
        drainPending();
        // A loose item must arrive only once; a repeat trips the assertion.
        if (assertionsDisabled || !isPlaced(item)) {
            this.placed.add(item);
            if (!tryEmitItem(item)) {
                this.pendingItems.add(item);
            }
        } else {
            throw new AssertionError();
        }
    }

    private boolean tryEmitItem(ElfItem item) {
        // A loose item goes straight out when there is no LOAD group, no aligned LOAD group, or
        // the cursor has passed lastAlignedIndex. Otherwise it waits in pendingItems.
        if (!this.ordered || this.lastAlignedIndex == -1 || this.cursor > this.lastAlignedIndex) {
            this.result.add(item);
            return true;
        }
        return false;
    }

    private boolean tryEmitGroup(ElfGroup segment) {
        // A group is emitted only when it is the one at the cursor, which keeps group output in
        // array order.
        if (segment != this.groups[this.cursor]) {
            return false;
        }
        ElfItem[] items = segment.getItems();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            this.result.add(items[i]);
        }
        advanceCursor();
        return true;
    }

    // Moves the cursor to the next group that has items, stopping past the last LOAD group.
    private void advanceCursor() {
        do {
            this.cursor++;
            // Stops at maxIndex + 1, the position that build asserts. Empty groups are skipped,
            // since no item would ever be offered to emit them.
            if (this.cursor > this.maxIndex) {
                return;
            }
        } while (this.groups[this.cursor].getItems().length == 0);
    }

    private void drainPending() {
        boolean changed;
        // Repeats until a pass moves nothing, because emitting one group advances the cursor and
        // that can release a group or loose item checked earlier in the same pass.
        do {
            changed = false;
            Iterator it = this.pendingGroups.iterator();
            while (it.hasNext()) {
                if (tryEmitGroup((ElfGroup) it.next())) {
                    it.remove();
                    changed = true;
                }
            }
            Iterator it2 = this.pendingItems.iterator();
            while (it2.hasNext()) {
                if (tryEmitItem((ElfItem) it2.next())) {
                    it2.remove();
                    changed = true;
                }
            }
        } while (changed);
    }

    public final ElfItem[] build() {
        drainPending();
        if (!assertionsDisabled && this.pendingGroups.size() != 0) {
            throw new AssertionError();
        }
        if (this.ordered && !assertionsDisabled && this.cursor != this.maxIndex + 1) {
            throw new AssertionError();
        }
        // Holds only if each input item was emitted exactly once, either loose or through its
        // group.
        if (!assertionsDisabled && this.result.size() != this.itemCount) {
            throw new AssertionError();
        }
        return (ElfItem[]) this.result.toArray(new ElfItem[this.itemCount]);
    }
}
