/*
 * Turns an in-memory ELF image into an ElfFile in one call to load. It checks the magic bytes and
 * reads a fixed header, then reads 40-byte section headers and builds one section object per
 * header by type. It then visits every section with this parser to resolve links, symbols,
 * relocations and groups, and finally reads 32-byte program headers and groups sections into
 * segments. The data, byte order, index width, header array and current section index are instance
 * fields set by load, and the visit methods and helpers rely on them, so one parser handles one
 * load at a time.
 */
package galriren;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses an ELF file into its sections and segments.
 */
public class ElfParser implements ElfVisitor
{
    /**
     * Passed to SectionNames and to each readString call that turns a name offset into a byte
     * array.
     */
    private final Interner input;

    /**
     * Only its getPrefix value is used, as the name given to the section-name string table.
     */
    private final SectionNames layout;

    /**
     * Kept after the header is read so visitRelocations can check sectionHeaderOffset when a
     * relocation section has no target.
     */
    private GalriRen header;

    /**
     * Set in load before any section is visited; itemAt resolves section indexes against its
     * elements.
     */
    private ElfFile elf;

    /**
     * Elf data.
     */
    private byte[] data;

    /**
     * Start of the ELF file within the data.
     */
    private int base;

    /**
     * Offset within the chunk.
     */
    private int offset;

    /**
     * Taken from the machine byte, where 1 means little-endian; every multi-byte read goes through
     * it.
     */
    private boolean littleEndian;

    /**
     * Elf section headers currently loaded.
     */
    private ElfSectionHeader[] sections;

    /**
     * Current section (index of the header).
     */
    private int currentSection;

    /**
     * True when the identification byte is 'X': section indexes are then stored on 4 bytes.
     */
    private boolean is64Bit;

    public ElfParser(Interner input)
    {
        this.input  = input;
        this.layout = new SectionNames(input);
    }

    /**
     * Check if the file is an Elf file.
     */
    public static boolean isElf(byte[] data, int offset, int length)
    {
        // Sixteen bytes are required before the four magic bytes are compared; a second byte of
        // 'X' is accepted as well as 'E'.
        if (length < 16) {
            return false;
        }

        boolean isE = data[offset + 1] == 'E';
        boolean isX = data[offset + 1] == 'X';

        if (data[offset] == 127 && (isE || isX) && data[offset + 2] == 'L' &&
            data[offset + 3] == 'F') {

            return true;
        }

        return false;
    }

    /**
     * Read a section header.
     */
    private int readSectionHeader(ElfSectionHeader header, int offset)
    {
        // Reads ten 4-byte fields in the current byte order and returns the offset just past the
        // 40-byte entry, e.g. 52 becomes 92; it does no bounds check, so callers run checkBounds
        // first.
        header.nameIndex  = readInt(offset); offset += 4;
        header.type       = readInt(offset); offset += 4;
        header.flags      = readInt(offset); offset += 4;
        header.address    = readInt(offset); offset += 4;
        header.offset     = readInt(offset); offset += 4;
        header.size       = readInt(offset); offset += 4;
        header.link       = readInt(offset); offset += 4;
        header.info       = readInt(offset); offset += 4;
        header.alignment  = readInt(offset); offset += 4;
        header.entrySize  = readInt(offset); offset += 4;

        return offset;
    }

    /**
     * Load an ELF file.
     */
    public final ElfFile load(String path, byte[] data)
    {
        // The magic is checked at index 0 of the whole array; a mismatch throws code 5 with the
        // path as its argument.
        if (!isElf(data, 0, data.length)) {
            ElfException ex = new ElfException();

            ex.code = 5;
            ex.args = new String[] { path };
            throw ex;
        }

        /**
         * Initialize reading the ELF file.
         */
        this.data         = data;

        // base stays 0 here but is added to file offsets below, so those offsets are relative to
        // it.
        this.base         = 0;
        this.offset       = 0;

        // 0x58 is 'X', the second magic byte that isElf also accepts.
        this.is64Bit      = this.data[this.offset + 1] == (byte) 0x58;

        /**
         * Read the ELF header.
         */
        GalriRen header;

        {
            header = new GalriRen();

            byte[] data2 = this.data;

            assert data2 != null;

            // These five fields are taken from one byte each at indexes 4 to 8, read before the
            // byte order is known.
            header.elfType              = data2[offset +  4];
            header.machine              = data2[offset +  5];
            header.version              = data2[offset +  6];
            header.entryPoint           = data2[offset +  7];
            header.programHeaderOffset  = data2[offset +  8];

            // Types 1 and 2 both pass here, though the check after the header accepts only 1.
            if (header.elfType != 1 && header.elfType != 2) {
                ElfException ex = new ElfException();

                ex.code = 0;
                throw ex;
            }

            // Machine 1 selects little-endian and 2 big-endian; anything else has no byte order
            // and is rejected with code 0.
            if (header.machine != 1 && header.machine != 2) {
                ElfException ex = new ElfException();

                ex.code = 0;
                throw ex;
            }

            if (header.version != 1) {
                ElfException ex = new ElfException();

                ex.code = 0;
                throw ex;
            }

            // This must precede the first readUnsignedShort or readInt, which both depend on it.
            littleEndian = header.machine == 1;

            /**
             * Skip the identification bytes.
             */
            offset += 16;

            /**
             * Header data.
             */
            header.sectionHeaderOffset     = readUnsignedShort(offset); offset += 2;

            // The first 2-byte field after the identification must be 0 to 4 or one of four fixed
            // values; any other value throws code 0.
            if (header.sectionHeaderOffset != 0 && header.sectionHeaderOffset != 1 &&
                header.sectionHeaderOffset != 2 && header.sectionHeaderOffset != 3 &&
                header.sectionHeaderOffset != 4 && header.sectionHeaderOffset != (char) 0xff00 &&
                header.sectionHeaderOffset != (char) 0xffff &&
                header.sectionHeaderOffset != (char) 0xfe00 &&
                header.sectionHeaderOffset != (char) 0xfeff) {

                ElfException ex = new ElfException();

                ex.code = 0;
                throw ex;
            }

            header.elfFlags                = readUnsignedShort(offset); offset += 2;

            header.headerSize              = readInt(offset); offset += 4;

            if (header.headerSize == 0) {
                ElfException ex = new ElfException();

                ex.code = 0;
                throw ex;
            }

            // The section header table is later read from the offset in sectionHeaderEntrySize,
            // and the program headers from the offset in programHeaderCount; these fields are used
            // as stored.
            header.programHeaderEntrySize  = readInt(offset); offset += 4;
            header.programHeaderCount      = readInt(offset); offset += 4;
            header.sectionHeaderEntrySize  = readInt(offset); offset += 4;
            header.sectionHeaderCount      = readInt(offset); offset += 4;
            header.sectionNameIndex        = readUnsignedShort(offset); offset += 2;
            header.symbolCount             = readUnsignedShort(offset); offset += 2;
            header.relocationCount         = readUnsignedShort(offset); offset += 2;
            header.dynamicCount            = readUnsignedShort(offset); offset += 2;

            int noteCount, align;

            // With is64Bit the last two fields take 4 bytes each, otherwise 2, so the header ends
            // at byte 56 or 52.
            if (is64Bit) {
                noteCount = readInt(offset);
                offset += 4;
                align     = readInt(offset);
                offset += 4;
            } else {
                noteCount = readUnsignedShort(offset);
                offset += 2;
                align     = readUnsignedShort(offset);
                offset += 2;
            }

            header.noteCount = noteCount;
            header.alignment = align;

            this.offset = offset;

        }

        this.header = header;

        ElfParser parser = this;

        /**
         * Read the needed section headers.
         *
         * Section #0 is used to obtain the real values of the sections information
         * when they don't fit in an Elf header.
         */

        if (header.elfType != 1) {
            // Type 2 passed the header check but is rejected here with code 2, argument 3.
            throw new ElfException().withArgument(3);
        }

        ElfSectionHeader firstSectionHeader;

        // Section #0's header sits at the offset held in sectionHeaderEntrySize.
        int entryOffset = base + 0 + header.sectionHeaderEntrySize;

        {
            firstSectionHeader = new ElfSectionHeader();

            // Only section #0 is bounds-checked at first, because its size may supply the real
            // section count.
            checkBounds(entryOffset, 40);
            entryOffset = parser.readSectionHeader(firstSectionHeader, entryOffset);
        }

        /**
         * Read the other section headers.
         *
         * The first section is an empty one.
         */

        int noteCount, stringIndex;

        // A zero count in the header defers to section #0's size field; e.g. a header count of 0
        // and a size of 300 give 300 sections.
        noteCount = (header.noteCount == 0)
                                       ? firstSectionHeader.size
                                       : header.noteCount;

        if (noteCount < 1) {
            ElfException ex = new ElfException();

            ex.code = 0;
            throw ex;
        }

        // The long product keeps a huge count from overflowing int before the check; the remaining
        // headers follow section #0 back to back.
        checkBounds(entryOffset, (long) (noteCount - 1) * 40);

        // A reserved index normalizes to 0, which matches no entry, so the string table stays null
        // and load fails below. The escape 0xffff means the index is section #0's link.
        stringIndex = parser.normalizeIndex(header.alignment);

        if (header.alignment == 0xffff) {
            stringIndex = firstSectionHeader.link;
        }

        ElfSectionHeader       stringTableHeader = null;

        // Array slots match file section indexes, so slot 0 is section #0.
        ElfSectionHeader[] sectionHeaders = new ElfSectionHeader[noteCount];

        sectionHeaders[0] = firstSectionHeader;

        for (int i = 0; ++i < noteCount; ) {
            ElfSectionHeader header2 = new ElfSectionHeader();

            sectionHeaders[i] = header2;

            // Marked while reading; an index of 0, or one not below the count, never matches,
            // which leaves the table null.
            if (i == stringIndex) {
                stringTableHeader = header2;
            }

            entryOffset = parser.readSectionHeader(header2, entryOffset);
        }

        /**
         * Read the section pointed to by the header
         */
        if (stringTableHeader == null) {
            throw new ElfException().withArgument(1);
        }

        // Its name is the SectionNames prefix rather than a lookup, since this table is what later
        // lookups read; a header whose type is not 3 makes this cast throw ClassCastException.
        ElfStringTable stringTable = (ElfStringTable) parser.createItem(stringTableHeader, this.layout.getPrefix());

        // The ElfFile takes its fields from the header and the string table before its sections
        // exist.
        ElfFile elf = new ElfFile(header.sectionHeaderOffset, header.elfFlags,
                                  header.headerSize,
                                  new Address(header.programHeaderEntrySize),
                                  header.sectionHeaderCount, header.elfType, header.machine,
                                  header.entryPoint, header.programHeaderOffset, stringTable);

        this.elf = elf;

        // items[i - 1] holds section #i; section #0 gets no object, matching the index - 1 used by
        // itemAt.
        ElfSection items[] = new ElfSection[noteCount - 1];

        for (int i = 0; ++i < noteCount; ) {
            /**
             * Create each of the others section.
             */
            ElfSectionHeader header2 = sectionHeaders[i];

            ElfSection section;

            // The string table object is reused, so it is not created twice.
            if (header2 == stringTableHeader) {
                section = stringTable;
            } else {
                // Other names are read from the string table at each header's nameIndex.
                section = parser.createItem(header2, stringTable.readString(input, header2.nameIndex));
            }

            items[i - 1] = section;
        }

        // elements must be set before the visit loop, because linkSection and itemAt read it.
        elf.elements = items;

        /**
         * Load section headers' information.
         */
        parser.sections = sectionHeaders;

        // Sections are visited from last to first with currentSection set to the file index i + 1;
        // a visitor that needs a linked table visits it first through acceptAt.
        for (int i = items.length; --i >= 0; ) {
            parser.currentSection = i + 1;
            items[i].accept(parser);
        }

        /**
         * Read / interpret the program header.
         *
         * The program header indicates which sections form a segment.
         */

        ElfProgramHeader[] segmentHeaders;

        // Program headers start at the offset in programHeaderCount, and relocationCount gives how
        // many are read.
        int segmentOffset = base + 0 + header.programHeaderCount;

        segmentHeaders = parser.readProgramHeaders(segmentOffset, header.relocationCount);

        ElfSegment[] segments;

        /**
         * Now, assemble the sections and segments.
         */
        segments = parser.createSegments(segmentHeaders);

        elf.segments = segments;

        return elf;
    }

    private ElfSegment[] createSegments(ElfProgramHeader[] pheaders)
    {
        // Builds one segment per program header, in the same order.
        List segments = new ArrayList();

        ElfProgramHeader[] pheaders2 = pheaders;

        for (int p2 = 0, size2 = pheaders2.length; p2 < size2 ; p2++) {
            segments.add(createSegment(pheaders2[p2]));
        }

        ElfSegment[] segments2 = new ElfSegment[segments.size()];

        return (ElfSegment[]) segments.toArray(segments2);
    }

    private ElfSegment createSegment(ElfProgramHeader header)
    {
        // Relies on sections, which load sets before the program headers are read.
        ElfSectionHeader[] theaders = this.sections;

        assert theaders != null;

        int size = theaders.length;

        List sectionsList = new ArrayList();

        ElfSectionHeader[] theaders2 = null;

        // Type 1 segments are matched by file offsets and claim their sections; all other types
        // are matched by address only and leave section ownership unchanged.
        boolean inte = (header.type == 1);

        if (!inte) {
            int start = header.virtualAddress;

            // The address range is [start, end); e.g. start 0x1000 and memSize 0x200 accept a
            // section at 0x1100 of size 0x100, but not one at 0x1180 of size 0x100, since 0x1280 >
            // 0x1200.
            int end   = start + header.memSize;

            /**
             *  section[0] is empty
             */
            for (int j = 0; ++j < size; ) {
                ElfSectionHeader theader2 = theaders[j];

                // Sections with address 0 are never placed in such a segment.
                if (theader2.address == 0 || theader2.address < start ||
                    theader2.address + theader2.size > end) {

                    continue;
                }

                ElfSection sec = this.itemAt(j);

                assert sec != null;

                sectionsList.add(sec);
            }

        } else {
            // Headers are collected alongside the sections so each kept section's file offset can
            // be read back by the same index.
            List theaders2List = new ArrayList();

            for (int j = 0; ++j < size; ) {
                ElfSectionHeader theader2 = theaders[j];

                ElfSection sec = this.itemAt(j);

                assert sec != null;

                // Sections of type 8 are matched by address and memSize, all others by file offset
                // and fileSize, both through overlaps.
                if (theader2.type != 8) {
                    if (!overlaps(theader2.offset, theader2.size, header.offset, header.fileSize)) {
                        continue;
                    }
                } else {
                    if (!overlaps(theader2.address, theader2.size, header.virtualAddress,
                                  header.memSize)) {

                        continue;
                    }
                }

                /**
                 * We skip already assigned sections.
                 */
                if (sec.segment != null && sec.size == 0) {
                   // Only empty sections already in a segment are skipped; a non-empty one that an
                   // earlier type 1 segment already claimed stays in the list and makes the loop
                   // below throw code 2, argument 0.
                   continue;
                }

                sectionsList.add(sec);
                theaders2List.add(theader2);
            }

            theaders2 = new ElfSectionHeader[theaders2List.size()];
            theaders2 = (ElfSectionHeader[]) theaders2List.toArray(theaders2);
        }

        ElfSection[] sec2 = new ElfSection[sectionsList.size()];

        sec2 = (ElfSection[]) sectionsList.toArray(sec2);

        ElfSegment segment = new ElfSegment(
                header.type,
                new Address(header.virtualAddress),
                new Address(header.physicalAddress),
                header.fileSize,
                header.memSize,
                header.flags,
                header.alignment,
                sec2
                );


        if (!inte) {
            return segment;
        }

        assert theaders2 != null;

        // Claims each section and records its place in the segment; e.g. a section at file offset
        // 0x240 in a segment at offset 0x200 gets segmentOffset 0x40.
        for (int j = sec2.length; --j >= 0; ) {

            ElfSection section;

            section = sec2[j];

            if (section.segment != null) {
                throw new ElfException().withArgument(0);
            }

            section.segment = segment;
            section.segmentOffset = theaders2[j].offset - header.offset;
        }

        return segment;
    }

    /**
     * Check whether the first range (start, size) lies within the second one.
     */
    private boolean overlaps(int start1, int end1, int start2, int end2)
    {
        // Masking to long reads all four values as unsigned 32-bit, so the sums cannot overflow;
        // end1 and end2 are treated as sizes, not ends.
        long l1 = start1 & 0xffffffffL;
        long l2 = end1 & 0xffffffffL;

        long l3 = start2 & 0xffffffffL;
        long l4 = end2 & 0xffffffffL;

        long limit1 = l1 + l2;
        long limit2 = l3 + l4;

        // A zero-size first range must start inside [start2, start2 + end2), or exactly at start2
        // when both sizes are 0; otherwise it must fit whole, e.g. 0x100 + 0x20 inside 0x80 +
        // 0x100 is true since 0x120 <= 0x180.
        if (l2 == 0) {
            if (l4 == 0) {
                return (l1 == l3);
            } else {
                return (l1 >= l3 && l1 < limit2);
            }
        } else
            return (l1 >= l3 && limit1 <= limit2);
    }

    private ElfProgramHeader[] readProgramHeaders(int offset, int noteCount)
    {
        // Each program header is eight 4-byte fields, 32 bytes, read in the file's byte order; the
        // long product keeps the bounds check from overflowing.
        checkBounds(offset, (long) noteCount * 32);

        ElfProgramHeader[] segmentHeaders = new ElfProgramHeader[noteCount];

        for (int i = -1; ++i < noteCount; ) {
            ElfProgramHeader header2 = new ElfProgramHeader();

            segmentHeaders[i] = header2;

            header2.type          = readInt(offset); offset += 4;
            header2.offset        = readInt(offset); offset += 4;
            header2.virtualAddress = readInt(offset); offset += 4;
            header2.physicalAddress  = readInt(offset); offset += 4;
            header2.fileSize      = readInt(offset); offset += 4;
            header2.memSize       = readInt(offset); offset += 4;
            header2.flags         = readInt(offset); offset += 4;
            header2.alignment     = readInt(offset); offset += 4;
        }

        return segmentHeaders;
    }

    /**
     * Retrieve the current section header.
     */
    private ElfSectionHeader currentSectionHeader()
    {
        // Indexes sections by the file index in currentSection, which load or acceptAt sets before
        // each accept.
        ElfSectionHeader[] theaders = this.sections;

        assert theaders != null;

        return theaders[this.currentSection];
    }

    /**
     * Visit an element at a given section.
     */
    private void acceptAt(ElfSection section, int sectionIndex)
    {
        // Saves and restores currentSection so a visitor can visit a linked section in the middle
        // of its own work and still read its own header afterwards.
        int i = this.currentSection;

        this.currentSection = sectionIndex;

        section.accept(this);

        this.currentSection = i;
    }

    private byte[] readSectionBytes(ElfSectionHeader header)
    {
        // Type 8 sections hold no file bytes, so they must never be copied.
        assert header.type != 8;

        // A negative size or offset, or a range past the end of the data, throws code 0 before the
        // copy; a zero size copies nothing.
        checkBounds((long) base + header.offset, header.size);

        byte[] bytes = new byte[header.size];

        System.arraycopy(this.data, base + header.offset, bytes, 0, bytes.length);

        return bytes;
    }

    /**
     * Check that a non-empty range lies within the ELF data.
     */
    private void checkBounds(long start, long length)
    {
        // A zero-length range passes wherever it starts; e.g. with 100 bytes of data, start 90 and
        // length 16 fail because 106 > 100.
        if (length < 0 || (length > 0 && (start < 0 || start + length > this.data.length))) {
            ElfException ex = new ElfException();

            ex.code = 0;
            throw ex;
        }
    }


    /**
     * Load a new section.
     *
     * @param name the section name.
     */
    private ElfSection createItem(ElfSectionHeader header, byte[] name)
    {
        // Types without their own case are handled like type 1: an ElfDataSection with its bytes
        // copied.
        switch (header.type) {
            case 1:
                return new ElfDataSection(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment, header.entrySize,
                                          readSectionBytes(header));

            case 3:
                return new ElfStringTable(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment,
                                          readSectionBytes(header));

            // Types 2, 11, 9, 4, 8 and 17 copy no bytes here; symbol, relocation and group entries
            // are read later by the visit methods, and type 8 has none in the file.
            case 2:
            case 11:
                return new ElfSymbolTable(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment);

            case 9:
            case 4:
                return new ElfRelocationSection(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment);

            case 8:
                return new ElfNoBitsSection(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment);

            case 6:
                return new ElfStringLinkedSection(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment,
                                          readSectionBytes(header));

            case 5:
            case 1879048182:
                return new ElfSymbolLinkedSection(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment,
                                          readSectionBytes(header));

            case 17:
                return new ElfSymbolSection(name, header.type, header.flags,
                                            new Address(header.address),
                                            header.size,
                                            header.alignment);

            case 1879048191:
                return new ElfRelocationDataSection(name, header.type, header.flags,
                                                    new Address(header.address),
                                                    header.size,
                                                    header.alignment,
                                                    readSectionBytes(header));
            case 1879048190:
                return new ElfRawSection(name, header.type, header.flags,
                                                    new Address(header.address),
                                                    header.size,
                                                    header.alignment, header.info,
                                                    readSectionBytes(header));
            default:
                return new ElfDataSection(name, header.type, header.flags,
                                          new Address(header.address),
                                          header.size, header.alignment, header.entrySize,
                                          readSectionBytes(header));
        }
    }

    /**
     * Return the section at a given index. May be null.
     *
     * @param index the index defined in the section header.
     */
    private ElfSection itemAt(int index)
    {
        // Turns a file section index into its object: zero or reserved indexes give null, 3 gives
        // elements[2], and an index past elements.length throws code 0.
        ElfFile elf = this.elf;

        assert elf != null;

        ElfSection item;

        index = normalizeIndex(index);

        if (index == 0) {
            return null;
        } else {
            if (index < 0 || index > elf.elements.length) {
                ElfException ex = new ElfException();

                ex.code = 0;
                throw ex;
            }

            item = elf.elements[index - 1];
        }

        return item;
    }

    /**
     * Map reserved section indexes to 0.
     */
    private int normalizeIndex(int index)
    {
        // Zero, and any value whose bits 8 to 15 are all set, map to 0, so itemAt treats them as
        // no section.
        if (index == 0 || (index & 0xff00) == 0xff00) {
            return 0;
        } else {
            // With is64Bit, values above 0xffff are shifted down by 0x100, e.g. 0x10005 becomes
            // 0xff05.
            return is64Bit && index > 0xffff ? index - 0x100 : index;
        }
    }

    @Override
    public final void visitRelocations(ElfRelocationSectionView e)
    {
        // Links the relocation section, resolves the section it applies to from info and loads its
        // symbol table, then reads one entry per entrySize-sized slot.
        ElfSectionHeader h = currentSectionHeader();

        linkSection(e, h);

        ElfRelocationSection e2 = (ElfRelocationSection) e;

        int offset = base + h.offset;

        /**
         * Determine the relocation concerned.
         */
        ElfDataSection target;

        // A target that is not an ElfDataSection throws code 2, argument 6.
        try {
            target = (ElfDataSection) this.itemAt(h.info);

        } catch (ClassCastException ex) {
            throw new ElfException().withArgument(6);
        }

        if (target == null) {
            GalriRen header = this.header;

            assert header != null;

            // A missing target is allowed only when sectionHeaderOffset is 2 or 3; otherwise it
            // throws code 2, argument 13.
            if (header.sectionHeaderOffset != 2 && header.sectionHeaderOffset != 3) {
                throw new ElfException().withArgument(13);
            }

        } else {
            e2.relocatedSection = target;
        }

        ElfSymbolTable stable = (ElfSymbolTable) e.getLink() ;

        e2.symbolTable = stable;

        /**
         * Read list of relocations.
         */
        if (stable != null) {
            // The symbol table is visited now, out of order, so getSymbol below has symbols to
            // return.
            acceptAt(stable, h.link);
        }

        // entrySize is the divisor below; zero or a negative value throws code 0.
        if (h.entrySize <= 0) {
            ElfException ex = new ElfException();

            ex.code = 0;
            throw ex;
        }

        int size = h.size / h.entrySize;

        // The bounds check assumes 12-byte entries for type 4 and 8-byte ones otherwise, whatever
        // entrySize says; e.g. size 96 and entrySize 12 give 8 entries and 96 checked bytes.
        checkBounds(offset, (long) size * (h.type == 4 ? 12 : 8));

        e2.relocations = new ElfRelocation[size];

        for (int i = -1; ++i < size; ) {
            ElfRelocation relocation;

            int offset2  = this.readInt(offset);
            offset      += 4;
            int info     = this.readInt(offset);
            offset      += 4;
            // The symbol index comes from the high bits of info and the relocation kind from the
            // low bits; index 0 means no symbol.
            int symbolIndex = ElfRelocation.highBits(info);

            ElfSymbol s;

            if (symbolIndex == 0) {
                s = null;
            } else {
                assert stable != null;
                s = stable.getSymbol(symbolIndex);
            }

            if (h.type == 9) {
                relocation = new ElfRelocation(offset2, s, ElfRelocation.lowBits(info));
            } else if (h.type == 4) {
                // Type 4 entries carry a third 4-byte field, the addend.
                int addend  = readInt(offset);
                offset     += 4;
                relocation = new ElfRelocationAddend(offset2, s, ElfRelocation.lowBits(info), addend);
            } else {
                // Other section types have no entry layout here and fail.
                throw new RuntimeException();
            }

            e2.relocations[i] = relocation;
        }
    }


    /**
     * The sign-extended byte is masked back to the range 0 to 255.
     */
    private int readUnsignedByte(int offset)
    {
        byte[] data2 = this.data;

        assert data2 != null;

        int value = data2[offset];

        return value & 0xff;
    }

    private int readUnsignedShort(int offset)
    {
        byte[] data2 = this.data;

        assert data2 != null;

        boolean littleEndian = this.littleEndian;

        // E.g. bytes 0x34, 0x12 give 0x1234 when little-endian and 0x3412 otherwise.
        if (littleEndian) {
            int value1  = data2[offset++];
            int value2  = data2[offset];

            return (value1 & 0xff) | ((value2 & 0xff) << 8);

        } else {
            int value1  = data2[offset++];
            int value2  = data2[offset];

            return ((value1 & 0xff) << 8) | (value2 & 0xff);
        }
    }

    private int readInt(int offset)
    {
        byte[] data2 = this.data;

        assert data2 != null;

        // Delegates with the byte order chosen from the machine byte.
        return GalriRen.readInt(data2, offset, littleEndian);
    }

    @Override
    public final void visitSymbolSection(ElfSymbolSectionView d)
    {
        // Reads a member list: a 4-byte value that must be 1, then 4-byte section indexes, each of
        // which joins this section's group.
        ElfSectionHeader h = currentSectionHeader();

        linkSection(d, h);

        ElfSymbolSection x = (ElfSymbolSection) d;

        ElfSymbolTable stable = (ElfSymbolTable) d.getLink();

        assert stable != null;

        x.symbolTable = stable;

        /**
         * Read the symbol table.
         */
        acceptAt(stable, h.link);

        // The symbol at info is read after the symbol table was visited, so its entries exist.
        x.signature = stable.getSymbol(h.info);

        byte bytes[] = this.readSectionBytes(h);

        int offset    = 0;
        int value     = GalriRen.readInt(bytes, offset, littleEndian);
        offset       += 4;

        if (value != 1) {
            throw new ElfException().withArgument(8);
        }

        // Trailing bytes that do not fill a 4-byte index are ignored, e.g. 14 bytes give (14 - 4)
        // / 4 = 2 members.
        int size   = (bytes.length - 4) / 4;

        x.members = new ElfSection[size];

        for (int i = -1; ++i < size; ) {
            int  key = GalriRen.readInt(bytes, offset, littleEndian);
            offset         += 4;
            ElfSection item = itemAt(key);

            assert item != null;

            // A section may belong to one group only; a second claim throws code 2, argument 7.
            if (item.group != null) {
                throw new ElfException().withArgument(7);
            }

            item.group      = x;
            x.members[i]  = item;
        }
    }

    /**
     * Read a symbol table.
     */
    @Override
    public final void visitSymbolTable(SymbolTable q)
    {
        ElfSectionHeader h = currentSectionHeader();

        linkSection(q, h);

        ElfSymbolTable e = (ElfSymbolTable) q;

        ElfSymbol[] tab = e.symbols;

        // Symbols are parsed once; a table already visited through acceptAt returns here.
        if (tab != null) {
            return;
        }

        ElfStringTable stable = (ElfStringTable) q.getLink();

        assert stable != null;

        e.stringTable = stable;

        // The string table is visited first so names can be read from it.
        acceptAt(stable, h.link);

        int offset = base + h.offset;

        if (h.entrySize <= 0) {
            ElfException ex = new ElfException();

            ex.code = 0;
            throw ex;
        }

        int size = h.size / h.entrySize;

        // Entries are 16 bytes, or 18 with is64Bit for the wider section index; e.g. size 160 and
        // entrySize 16 give 10 symbols and 160 or 180 checked bytes.
        checkBounds(offset, (long) size * (is64Bit ? 18 : 16));

        tab = e.symbols = new ElfSymbol[size];

        for (int i = -1; ++i < size; ) {
            int key1 = readInt(offset); offset += 4;

            byte[] name = stable.readString(this.input, key1);

            int value  = readInt(offset);       offset += 4;
            int size2  = readInt(offset);       offset += 4;
            int info   = readUnsignedByte(offset);  offset += 1;
            int other  = readUnsignedByte(offset);  offset += 1;

            int key2;

            if (is64Bit) {
                key2 = readInt(offset);
                offset += 4;
            } else {
                key2 = readUnsignedShort(offset);
                offset += 2;
            }

            // Zero or reserved indexes give null, and the raw index is then kept in the symbol
            // instead of a section; an out-of-range index throws code 0.
            ElfSection section = itemAt(key2);

            ElfSymbol sym;

            if (section == null) {
                sym = new ElfSymbol(name, value, size2, info, other, key2);
            } else {
                sym = new ElfSymbol(name, value, size2, info, other, section);
            }

            tab[i] = sym;
        }
    }

    /**
     * Link a dynamic section to its symbol table.
     */
    @Override
    public final void visitDynamicSection(ElfSymbolLinkedSectionView e)
    {
        ElfSectionHeader h = currentSectionHeader();

        linkSection(e, h);

        ElfSymbolLinkedSection e2 = (ElfSymbolLinkedSection) e;

        // A link of 0 leaves the table null; a link to another kind of section throws
        // ClassCastException.
        ElfSymbolTable stable = (ElfSymbolTable) e.getLink();

        e2.symbolTable = stable;
    }

    @Override
    public final void visitStringTable(ElfStringLinkedSectionView b)
    {
        ElfSectionHeader h = currentSectionHeader();

        linkSection(b, h);

        ElfStringLinkedSection e = (ElfStringLinkedSection) b;

        // Same linking as visitDynamicSection, with a string table instead of a symbol table.
        ElfStringTable stable = (ElfStringTable) b.getLink();

        e.stringTable = stable;
    }

    @Override
    public final void visitRawSection(RawSection r)
    {
        ElfSectionHeader h = currentSectionHeader();

        linkSection(r, h);

        ElfRawSection e = (ElfRawSection) r;
        ElfStringTable stable = (ElfStringTable) r.getLink();

        e.stringTable = stable;
    }

    /**
     * Link a section to its symbol table.
     */
    @Override
    public final void visitDynamicEntries(RelocationSection e)
    {
        ElfSectionHeader h = currentSectionHeader();

        linkSection(e, h);

        ElfRelocationDataSection e2 = (ElfRelocationDataSection) e;

        ElfSymbolTable stable = (ElfSymbolTable) e.getLink();

        e2.symbolTable = stable;
    }

    /**
     * Set the section linked by the given header.
     */
    private void linkSection(Section m, ElfSectionHeader stable)
    {
        // The link field is resolved with itemAt, so 0 gives null and an out-of-range index throws
        // code 0.
        ElfSection e = (ElfSection) m;

        e.link = itemAt(stable.link);
    }

    /**
     * Dummy.
     */
    @Override
    public final void visitFile(ElfFileView h)
    {
        // Nothing to resolve for the file object.
        return;
    }

    @Override
    public final void visitData(StringTable o)
    {
        // These sections need no more than their link resolved.
        linkSection(o, currentSectionHeader());
    }

    @Override
    public final void visitUnknownSection(ElfNoBitsSection f)
    {
        linkSection(f, currentSectionHeader());
    }

    @Override
    public final void visitNoBits(ElfDataSectionView i)
    {
        linkSection(i, currentSectionHeader());
    }

    /**
     * Don't use that.
     */
    @Override
    public final void visitRelocation(ElfRelocationView j)
    {
        // Throws for any call; load hands this visitor only to section objects.
        throw new RuntimeException();
    }

    /**
     * Don't use that.
     */
    @Override
    public final void visitRelocationAddend(ElfRelocationAddendView k)
    {
        throw new RuntimeException();
    }

    /**
     * Don't use that.
     */
    @Override
    public final void visitSegment(Segment n)
    {
        throw new RuntimeException();
    }

    /**
     * Don't use that.
     */
    @Override
    public final void visitSymbol(Symbol p)
    {
        throw new RuntimeException();
    }

}
