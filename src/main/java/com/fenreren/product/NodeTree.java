package com.fenreren.product;

public class NodeTree {

    /**
     * Constructor.
     */
    public NodeTree() {
        // Delegates with size 1; the size has no effect on the result.
        this(1);
    }

    /**
     * Constructor. Creates a root node with a single child.
     * @param mapSize
     *            - not taken into account
     */
    public NodeTree(int mapSize) {
        MapNode memento = new MapNode(null);
        memento.createChildren(1);
    }
}
