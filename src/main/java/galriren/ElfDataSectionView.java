package galriren;

/** A section holding its own bytes (SHT_PROGBITS and the other plain kinds). */
public interface ElfDataSectionView extends Section {
    byte[] getData();

    int getEntrySize();
}
