package com.fenreren.product;

final class MapNode {
    /**
     * Starts as an empty array, so a node never given children has length zero, not null.
     */
    private MapNode[] children = {};

    public MapNode(MapNode parent) {
    }

    /**
     * Create real children.
     *
     * @param i
     *            - number of children
     */
    public final void createChildren(int i) {
        // Replaces any previous children. Example: createChildren(3) fills indices 2, 1, 0; a
        // negative count throws NegativeArraySizeException.
        children = new MapNode[i];
        i--;
        for (; i >=0; i--) {
            children[i] = new MapNode(this);
        }
    }
    
    
}
