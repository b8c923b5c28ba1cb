package galriren;

class TargetSlot {
    public LinkTarget target;
    /**
     * index starts at -1, and hasTarget looks only at target.
     */
    public int index = -1;

    private TargetSlot() {
    }

    public boolean hasTarget() {
        return this.target != null;
    }
}
