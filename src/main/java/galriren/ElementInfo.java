package galriren;

class ElementInfo {
    public ElfSectionHeader target;
    /**
     * index starts at -1, and hasTarget looks only at target.
     */
    public int index = -1;

    ElementInfo() {
    }

    public boolean hasTarget() {
        return this.target != null;
    }
}
