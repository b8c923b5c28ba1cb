/*
 * Holds one program header, null until it is assigned through the public field.
 */
package galriren;

final class SegmentInfo {
    public ElfProgramHeader header;

    SegmentInfo() {
    }
}
