package galriren;

class ElementInfo {
    public ElfSectionHeader target;
    /**
     * nameOffset starts at -1, and hasTarget looks only at target.
     */
    public int nameOffset = -1;

    ElementInfo() {
    }

    public boolean hasTarget() {
        return this.target != null;
    }
}
