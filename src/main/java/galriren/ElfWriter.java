package galriren;

import com.fenreren.product.error.ErrorLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes an ELF file model to an output stream. The layout is computed in a
 * first, measuring pass; the bytes are written in a second pass.
 */
public class ElfWriter implements ElfVisitor
{
    public ElfWriter(Interner input, ErrorLog errors) {
        this.input = input;
        this.errors = errors;
    }

    /**
     * @param b If true, a string table whose section flags do not contain bit
     *          2 is rebuilt in a byte array instead of being searched for the
     *          existing names.
     */
    public final void setWriteBufferedSupport(boolean b) {
        if (b) {
            options |= OPTION_WRITE_BUFFERED_SUPPORT;
        } else {
            options &= ~OPTION_WRITE_BUFFERED_SUPPORT;
        }
    }

    /**
     * Disables the error reported for a global absolute symbol whose value is
     * 0 and whose name is not empty. The argument is ignored.
     */
    public final void flagSymbols(int ignored) {
        symbolOptions |= OPTION_FLAG_SYMBOLS;
    }

    /**
     * Returns true if the section header table is reserved right after the
     * program header table, false if it goes after the sections.
     */
    private boolean sectionHeadersAtEnd() { return (options & OPTION_SECTIONS_AT_END) != 0; }

    /**
     * Tells whether the OPTION_64BITFILE_SUPPORT bit is set.
     */
    private boolean is64Bit() { return (options & OPTION_64BITFILE_SUPPORT) != 0; }

    //*************************************************************************
    // Entry point

    /**
     * Writes the input ELF file to the specified output stream.
     * @param h the ELF to write from.
     * @param out the output stream to write the ELF file.
     */
    public final boolean writeFile(ElfFileView h, OutputStream out) throws IOException {
        this.out = out;
        position = 0;
        written = 0;

        // Every multi-byte value written later follows this byte order, so it must be fixed before
        // visitFile runs.
        littleEndian = h.getDataEncoding() == 1;

        // Collects elements & segments
        ElfFile file = (ElfFile)h;
        this.file = file;
        int elementCount = file.elements.length;
        int segmentCount = file.segments.length;
        elementInfos  = new ElementInfo[elementCount];
        segmentInfos = new SegmentInfo[segmentCount];
        symbolInfos   = new ArrayList();

        // Runs the writer
        try {
            visitFile(file);
        } catch (ElfIOException ioException) {
            // Rethrows the underlying IOException that the writing methods carried unchecked.
            throw sneakyThrow(ioException.getIoException());
        }

        // Cleans-up.
        this.out = null;
        this.file = null;
        elementInfos = null;
        segmentInfos = null;
        symbolInfos = null;
        entry = null;
        return true;
    }

    //*************************************************************************
    // Layout

    /**
     * Assigns each symbol its index and name offset. When the string table
     * needs buffering, the names are appended to a new table; otherwise they
     * are looked up in the existing one.
     */
    private void layoutSymbols() {
        // Needs this.file, which writeFile sets before visitFile calls this method.
        assert file != null;
        ArrayList tables = new ArrayList(1);
        GalriRen.collectMembersOfType(file,ElfSymbolTable.class,tables);
        for (Iterator i = tables.iterator(); i.hasNext();) {
            ElfSymbolTable symbolTable = (ElfSymbolTable)i.next();
            ElfStringTable names = symbolTable.getStringSection();
            boolean buffered = needsBuffering(names);
            ElfSymbol[] symbols = symbolTable.symbols;
            ByteArrayOutputStream bytes = null;
            if (buffered) {
                bytes = new ByteArrayOutputStream();
                beginBuffer(names, bytes);
            }
            // Symbols are visited last to first, so the last symbol of a table gets the lowest
            // index in symbolInfos. Indices keep counting across all symbol tables of the file.
            for (int j = symbols.length; --j >= 0;) {
                ElfSymbol symbol = symbols[j];

                assert symbolInfos != null;
                // symbol.index is the position in the shared symbolInfos list. It is used only to
                // find this SymbolInfo again, not as the symbol's number inside its table.
                symbol.index = symbolInfos.size();

                // Determines the name's offset
                SymbolInfo si = new SymbolInfo();
                symbolInfos.add(si);
                int nameOffset;
                if (buffered) {
                    assert bytes != null;
                    // Names are appended in reverse array order. With symbols [a, bc], "bc" lands
                    // at offset 1 and "a" at offset 4, after the leading zero byte and "bc" with
                    // its terminator.
                    nameOffset = appendName(bytes, symbol.nameBytes);
                } else {
                    nameOffset = indexOfName(names, symbol.nameBytes);
                    if (nameOffset == -1) {
                        ElfMessage message = new ElfMessage();
                        message.code = 1;
                        message.args = new String[] { new String(symbol.getName().toCharArray()) };
                        // A name missing from an unbuffered table is reported and falls back to
                        // offset 0, so writing goes on.
                        errors.addError(null, null, message);
                        nameOffset = 0;
                    }
                }
                si.nameOffset = nameOffset;
                // tableIndex keeps the array position inside this table. Relocations and group
                // sections use it as the symbol's number, not symbol.index.
                si.tableIndex = j;
            }
            if (buffered) {
                assert bytes != null;
                endBuffer(names, bytes);
            }
        }
    }

    private void assignSegmentIndices() {
        assert file != null;
        ElfSegment[] segments2 = file.segments;
        int n = segments2.length;
        for (int i = 0; i < n; i++) {
            ElfSegment segment = segments2[ i ];
            // Segment indices equal array positions. segmentInfoOf depends on this, so this must
            // run before any segment is visited.
            segment.index = i;
            int index = segment.index;

            // Makes sure this segment index has not been processed yet.
            assert segmentInfos[index] == null;
            SegmentInfo si = new SegmentInfo();
            segmentInfos[index] = si;
        }
    }

    private boolean needsBuffering(StringTable section) {
        // Buffering needs both the writer option and flag value 2 clear in the section's own
        // flags.
        return ((options&OPTION_WRITE_BUFFERED_SUPPORT) != 0) && (section.getFlags()&2) == 0;
    }

    //*************************************************************************
    // Visitor Implementation

    /**
     * Lays out the file in a measuring pass, then writes the file header, the
     * program headers, the sections and the section headers.
     */
    @Override
    public final void visitFile(ElfFileView h) {
        ElfFile h2 = (ElfFile)h;

        // Step #1 Prepare buffered support
        ElfFile file = this.file;
        assert file != null;

        ElfSection[] insideSections = file.elements;
        int elementCount = insideSections.length;
        byte[] shstrtabBytes = SectionNames.readChunk(input);
        Section section = findSectionByName(file,shstrtabBytes);
        ElfStringTable shstrtab = (ElfStringTable)section;
        assert shstrtab != null;
        boolean buffered = needsBuffering(shstrtab);
        ByteArrayOutputStream tmp = null;
        if (buffered) {
            tmp = new ByteArrayOutputStream();
            beginBuffer(shstrtab, tmp);
        }

        // Step #2 Assigns element indices and section name offsets
        for (int j = elementCount; --j >= 0;) {
            ElfSection element = insideSections[j];
            // Element indices equal array positions. orderElements and elementInfoOf index arrays
            // by them, so this must run before either.
            element.index = j;
            int index = element.index;

            // Makes sure this element index has not been processed yet.
            assert elementInfos[index] == null;
            ElementInfo ei = new ElementInfo();
            elementInfos[index] = ei;
            int nameOffset;
            if (buffered) {
                assert tmp != null;
                // In the buffered case, section names are appended in reverse element order, each
                // with its own terminator.
                nameOffset = appendName(tmp, element.name);
            } else {
                nameOffset = indexOfName(shstrtab,element.name);
            }
            ei.nameOffset = nameOffset;
        }
        if (buffered) {
            assert tmp != null;
            endBuffer(shstrtab, tmp);
        }

        // Builds symbol tables
        layoutSymbols();

        //  Assigns indices to all segments. This information is useful
        // for layouting the ELF file.
        assignSegmentIndices();

        ElfSection[] sections = h2.elements;
        ElfSegment[] segments = h2.segments;

        // Step #3 prepare header
        int headerSize;
        int sectionNameIndex;
        int symbolCount;
        int relocationCount = 0;
        int dynamicCount;
        int noteCount;

        int alignment;
        // Header sizes follow the fields written below. The 16-byte identification, two U2, five
        // U4 and four U2 make 52 bytes. Widening the last two fields to U4 makes 56.
        headerSize = is64Bit() ? 56 : 52;
        sectionNameIndex = headerSize;
        symbolCount = 32;
        dynamicCount = 40;
        noteCount = sections.length+1;
        alignment = sectionIndexOf(shstrtab);

        GalriRen regions = new GalriRen();
        regions.elfType = h.getFileClass();
        regions.machine = h.getDataEncoding();
        regions.version = h.getVersion();
        regions.entryPoint = h.getOsAbi();
        regions.programHeaderOffset = h.getAbiVersion();
        regions.sectionHeaderOffset = h.getKind();
        regions.elfFlags = h.getMachine();
        regions.headerSize = h.getVersion();
        regions.programHeaderEntrySize = h.getEntry().intValue();
        regions.sectionHeaderCount = h.getFlags();
        regions.sectionNameIndex = sectionNameIndex;
        regions.symbolCount = symbolCount;
        regions.dynamicCount = dynamicCount;
        regions.noteCount = noteCount;
        regions.alignment = alignment;

        // From here on, visit methods only record positions and sizes. reserve moves position and
        // writes nothing.
        measuring = true;

        // Reserves the file header
        reserve(headerSize);
        int programHeaderSize = segments.length;

        if (programHeaderSize != 0) {
            // Each program header takes 32 bytes, matching the eight U4 fields visitSegment writes
            // per segment.
            phdrOffset = reserve(programHeaderSize*32);
            relocationCount = programHeaderSize;
        } else {
            phdrOffset = 0;
        }
        regions.relocationCount = relocationCount;
        regions.programHeaderCount = phdrOffset;

        int sectionHeaderSize = 0;
        // With OPTION_SECTIONS_AT_END set, the section header table is reserved here, before any
        // section. Otherwise it is reserved after all of them.
        if (sectionHeadersAtEnd()) {
            sectionHeaderSize = reserveSectionHeaders(sections);
        }

        // Orders the sections
        ElfSection[] sections2 = orderElements(sections, segments);
        ElfSection[] sections3 = sections2;
        int n = sections2.length;

        // Step #4 Lay-out sections
        for (int i = 0; i < n; i++) {
            ElfSection element = sections3[i];
            ElementInfo ei = elementInfoOf(element);
            // An element with a target was already placed while its segment was laid out at an
            // earlier member, so it is skipped here.
            if (ei.hasTarget()) {
                GalriRen.assertTrue(element.segment != null);
            } else {
                ElfSegment owner = element.segment;
                if (owner == null) {
                    // Element does not belong to any segment
                    ElfSection other = element;
                    // Loose elements are aligned to 2, or to alignmentFor(sectionAlignment) when they
                    // have a positive alignment.
                    int align = 2;
                    int sectionAlignment = other.getAlignment();
                    if (sectionAlignment > 0) {
                        align = alignmentFor(2, sectionAlignment);
                    }
                    this.alignPosition(align);
                    element.accept(this);
                } else {
                    // Element belongs to a segment
                    ElfSection[] content = owner.sections;
                    ElfSection first = content[0];
                    int firstAlignment = first.getSegmentOffset();
                    int at = position;
                    // The segment's sections start no earlier than the first member's
                    // getSegmentOffset() value.
                    if (at < firstAlignment) {
                        advance(firstAlignment-at);
                    }
                    int alignment1 = owner.alignment;
                    if (alignment1 < 0) { throw new AssertionError(); }
                    // Alignments of 0 and 1 need no padding. Negative values stop the writer.
                    boolean align1 = alignment1 != 0 && alignment1 != 1;
                    if (align1) {
                        // Align the first one with the VirtualAddress, modulo the alignment
                        int virtual = owner.virtualAddress.modulo(alignment1).intValue();
                        int address = first.getAddress().intValue();
                        int baseAddress = address - owner.virtualAddress.intValue();
                        int relative = (this.position - baseAddress) % alignment1;
                        int delta = virtual - relative;
                        // Makes the file offset congruent to the virtual address modulo the
                        // alignment. With alignment 16, address 0x1004 and position 40, relative
                        // is 8 and delta is -4, so 12 bytes move the start to 52, and 52 % 16 ==
                        // 4.
                        int firstPadding = (delta >= 0) ? delta : (alignment1 + delta);
                        advance(firstPadding);
                    }
                    // Write members individually
                    int startOfNewSegment = this.position;
                    for (int k = 0; k < content.length; k++) {
                        ElfSection section2 = content[k];
                        int offset = this.position - startOfNewSegment;
                        int location = section2.segmentOffset;
                        // Members are placed at their alignment value relative to the segment
                        // start, less firstAlignment. The advance must not be negative, so members
                        // must come in increasing order.
                        advance(location - firstAlignment - offset);
                        // Visiting every member here gives each one a target. The outer loop then
                        // skips the remaining members.
                        section2.accept(this);
                    }
                }
            }
        }

        // Measures segments
        ElfSegment[] segments2 = segments;
        int o = segments.length;
        // Segments are measured after all sections, because visitSegment reads the file position
        // of each segment's first section.
        for (int i = 0; i < o; i++) {
            ElfSegment segment = segments2[ i ];
            segment.accept(this);
        }

        // Reserves space for the section headers
        if (!sectionHeadersAtEnd()) {
            // The table starts at an even offset and takes 40 bytes per section plus one null
            // entry, for example 160 bytes for 3 sections.
            sectionHeaderSize = reserveSectionHeaders(sections);
        }
        regions.sectionHeaderEntrySize = sectionHeaderSize;

        // Goes back & writes the ELF file header
        measuring = false;
        GalriRen header = regions;
        {
            boolean is64Bit = is64Bit();
            // Only the second identification byte differs between the 32-bit and 64-bit layouts.
            writeU1(127);
            if( is64Bit ) {
                writeU1(88);
            } else {
                writeU1(69);
            }
            writeU1(76);
            writeU1(70);
            writeU1(header.elfType);
            writeU1(header.machine);
            writeU1(header.version);
            writeU1(header.entryPoint);
            writeU1(header.programHeaderOffset);
            // Zero-fills the rest of the 16-byte identification area.
            padTo(16);
            writeU2(header.sectionHeaderOffset);
            writeU2(header.elfFlags);
            writeU4(header.headerSize);
            writeU4(header.programHeaderEntrySize);
            writeU4(header.programHeaderCount);
            writeU4(header.sectionHeaderEntrySize);
            writeU4(header.sectionHeaderCount);
            writeU2(header.sectionNameIndex);
            writeU2(header.symbolCount);
            writeU2(header.relocationCount);
            writeU2(header.dynamicCount);
            int count = header.noteCount;
            int align = header.alignment;
            // These two fields widen to U4 in 64-bit mode, which is what makes the header 56 bytes
            // instead of 52.
            if( is64Bit ) {
                writeU4(count);
                writeU4(align);
            } else {
                writeU2(count);
                writeU2(align);
            }
        }

        // Writes segment entries
        if (segments.length > 0) {
            padTo(phdrOffset);
            ElfSegment[] segments3 = segments;
            for (int i = 0, o1 = segments.length; i < o1; i++) {
                ElfSegment segment = segments3[ i ];
                segment.accept(this);
            }
        }

        // Writes sections
        if (sectionHeadersAtEnd()) {
            padTo(sectionHeaderSize);
            writeElementEntries(sections);
        }
        // Sections are written in layout order. padTo would hit its assertion if a section's
        // recorded position were behind bytes already written.
        ElfSection[] zeSections = sections2;
        for (int i = 0, n2 = sections2.length; i < n2; i++) {
            ElfSection element = zeSections[ i ];
            element.accept(this);
        }
        if (!sectionHeadersAtEnd()) {
            padTo(sectionHeaderSize);
            writeElementEntries(sections);
        }
        // Both passes must agree byte for byte. Any size a visit method reserves must equal what
        // it writes.
        assert written == position;
    }

    private void writeElementEntries(ElfSection[] sections) {
        // The leading all-zero entry is section index 0, which is why sectionIndexOf adds 1.
        writeEntry(new ElfSectionHeader());
        ElfSection[] sections1 = sections;
        // Section headers follow element index order, not layout order.
        for (int i = 0, n = sections.length; i < n; i++) {
            ElfSection section = sections1[ i ];
            ElementInfo ei = elementInfoOf(section);
            ElfSectionHeader entry2 = ei.target;
            assert entry2 != null;
            writeEntry(entry2);
        }
    }

    private static ElfSection[] orderElements(ElfSection[] elements,ElfSegment[] segments) {
        // Step #1 Inserts all sections
        int n = elements.length;
        OrderedElement[] items = new OrderedElement[elements.length];
        ArrayList lst = new ArrayList();
        for (int i = 0; i < n; i++) {
            ElfSection element = elements[ i ];
            OrderedElement item = new OrderedElement(element);
            // Relies on element.index being the array position, as assigned in visitFile.
            items[element.index] = item;
            lst.add(item);
        }
        OrderedElement[] otherButSection = (OrderedElement[])lst.toArray(new OrderedElement[lst.size()]);

        // Groups them per segment
        lst = new ArrayList();
        for (int i1 = 0, n1 = segments.length; i1 < n1; i1++) {
            ElfSegment segment = segments[ i1 ];
            ArrayList lst1 = new ArrayList();
            SegmentGroup consecutive = new SegmentGroup(segment);
            lst.add(consecutive);
            for (int i2 = 0, n2 = segment.sections.length; i2 < n2; i2++) {
                ElfSection element = segment.sections[ i2 ];
                int index = element.index;
                OrderedElement item = items[index];
                assert item != null;
                lst1.add(item);
                // Only load segments attach their group to the items. Items of other segments stay
                // ungrouped.
                if (consecutive.isLoad()) {
                    item.group = consecutive;
                }
            }
            consecutive.items = (OrderedElement[])lst1.toArray(new OrderedElement[lst1.size()]);
        }
        SegmentGroup[] groups = (SegmentGroup[])lst.toArray(new SegmentGroup[lst.size()]);

        // Orders them
        ElfItem[] ordered
        = SectionOrdering.order(otherButSection,groups);
        // Takes the first n entries of the ordering, one per element.
        int j = n;

        // Hands back list of ordered items
        ElfSection[] ordered3 = new ElfSection[j];
        while (--j >= 0) {
            ordered3[j] = ((OrderedElement)ordered[j]).section;
        }
        return ordered3;
    }

    /**
     * @return the offset of the section header table
     */
    private int reserveSectionHeaders(Section[] sections) {
        alignPosition(2);
        return reserve(40*(sections.length+1));
    }

    private int optionalSectionIndex(Section section) {
        return (section==null) ? 0 : sectionIndexOf(section);
    }

    /**
     * Returns the section header index of the specified section. Index 0 is
     * the null section; indices from 0xFF00 on are moved past the reserved
     * range in 64-bit mode and reported as an error otherwise.
     * @param section the specified section to consider.
     * @return the corresponding index.
     */
    private int sectionIndexOf(Section section) {
        int v = ((ElfSection)section).index;
        // For example, element index 65279 gives 65280. In 64-bit mode that becomes 65536; in
        // 32-bit mode an error is reported and 65280 is still returned.
        int index = v + 1; // 0 is the null section
        if (index >= 65280) {
            if (is64Bit()) {
                index += 256;
            } else {
            	errors.addError(null, null,
            			new ElfMessage().withMessageArgs("Section index range [0,0xFF00[", index));
            }
        }
        return index;
    }

    //*************************************************************************
    // Segment-specific element layout

    private void layoutElement(ElfSection element) {
        // In the measuring pass this creates the entry that the calling visit method fills in
        // afterwards, so layoutElement must be called first. Each element may be measured only
        // once.
        if (measuring) {
            entry = new ElfSectionHeader();
            entry.nameIndex = elementInfoOf(element).nameOffset;
            entry.type = element.type;
            entry.flags = element.flags;
            entry.address = element.address.intValue();
            entry.offset = position;
            // link de und info variable werden spater gesetzt
            entry.alignment = element.alignment;
            assert elementInfoOf(element).target == null;
            elementInfoOf(element).target = entry;
        } else {
            ElfSectionHeader target = elementInfoOf(element).target;
            assert target != null;
            // In the writing pass, zero-fills up to the position recorded during measuring.
            padTo(target.offset);
        }
    }

    /**
     * Returns 2 for an alignment of 1, the alignment itself when it is even,
     * and twice the alignment when it is odd.
     */
    private static int alignmentFor(int sectionHeaderSize, int alignment) {
        int exp = 1;
        int val = 2;
        while (val != 1) {
            if (alignment==1) {
                return 2;
            }
            if (++exp > 2 || 2 > alignment) {
                return 2*alignment;
            }
            if (alignment % 2 == 0) {
                val = 1;
            }
        }
        return alignment;
    }

    private void alignPosition(int alignment) {
        int pos = this.position;
        // For example, position 13 with alignment 4 advances by 3 to 16.
        int alignment2 = pos%alignment;
        if (alignment2 != 0) {
            advance(alignment-alignment2);
        }
    }

    private void advance(int i) {
        assert i >= 0;
        reserve(i);
    }

    private void writeEntry(ElfSectionHeader entry) {
        // Ten U4 fields make 40 bytes, the size reserveSectionHeaders allots per entry.
        writeU4(entry.nameIndex);
        writeU4(entry.type);
        writeU4(entry.flags);
        writeU4(entry.address);
        writeU4(entry.offset);
        writeU4(entry.size);
        writeU4(entry.link);
        writeU4(entry.info);
        writeU4(entry.alignment);
        writeU4(entry.entrySize);
    }

    @Override
    public final void visitData(StringTable section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            int count = section.getSize();
            entry.size = count;
            reserve(count);
        } else {
            byte[] bytes = section.getContents();
            writeBytes( bytes );
        }
    }

    @Override
    public final void visitUnknownSection(ElfNoBitsSection section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            // Nothing is reserved or written for this section; only its header entry carries the
            // size.
            int index = optionalSectionIndex(section.getLink());
            entry.link = index;
            int zeCount = section.getSize();
            entry.size = zeCount;
        }
    }

    @Override
    public final void visitNoBits(ElfDataSectionView section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            Section link = section.getLink();
            this.entry.link = optionalSectionIndex(link);
            this.entry.entrySize = section.getEntrySize();
            int count = section.getSize();
            this.entry.size = count;
            reserve(count);
        } else {
            byte[] bytes = section.getData();
            writeBytes(bytes);
        }
    }

    @Override
    public final void visitSegment(Segment segment) {
        ElfSegment segment2 = (ElfSegment)segment;
        ElfSection[] content = segment2.sections;
        if (measuring) {
            ElfProgramHeader segmentInfo
            = new ElfProgramHeader();
            segmentInfo.type = segment.getType();
            int offset;
            Address address = segment.getVirtualAddress();
            int type = segment.getType();
            // The PT_PHDR segment points at the reserved program header table.
            if (type == 6) { // PT_PHDR
                offset = phdrOffset;
            } else {
                boolean emptySegment = (content.length == 0);
                if (emptySegment) {
                    offset = 0;
                } else {
                    ElfSection element = content[0];
                    ElementInfo elementInfo = elementInfos[element.index];
                    ElfSectionHeader entry2 = elementInfo.target;
                    assert entry2 != null;
                    Address elementAddress = new Address(entry2.address);
                    int position = entry2.offset;
                    // When the first section lies inside the segment's memory range, the offset is
                    // moved back by its distance from the segment start. A section at address
                    // 0x1010 and file position 0x110, in a segment at 0x1000, gives offset 0x100.
                    if (elementAddress.isAtLeast(address) && elementAddress.isBelow(address.add(segment.getMemSize()))) {
                        offset = position-elementAddress.subtract(address).intValue();
                    } else {
                        offset = position;
                    }
                }
            }
            // A section placed too close to the file start for its address would make the offset
            // negative.
            if (offset < 0) {
                throw new AssertionError();
            }
            segmentInfo.offset = offset;
            segmentInfo.virtualAddress = address.intValue();
            segmentInfo.physicalAddress = segment.getPhysicalAddress().intValue();
            segmentInfo.fileSize = segment.getFileSize();
            segmentInfo.memSize = segment.getMemSize();
            segmentInfo.flags = segment.getFlags();
            segmentInfo.alignment = segment.getAlignment();
            assert segmentInfoOf(segment2).header == null;
            segmentInfoOf(segment2).header = segmentInfo;
        } else {
            ElfProgramHeader segmentInfo = segmentInfoOf(segment2).header;
            assert segmentInfo != null;
            writeU4(segmentInfo.type);
            writeU4(segmentInfo.offset);
            writeU4(segmentInfo.virtualAddress);
            writeU4(segmentInfo.physicalAddress);
            writeU4(segmentInfo.fileSize);
            writeU4(segmentInfo.memSize);
            writeU4(segmentInfo.flags);
            writeU4(segmentInfo.alignment);
        }
    }

    @Override
    public final void visitSymbolTable(SymbolTable symbols) {
        layoutElement((ElfSection)symbols);
        Symbol[] list = symbols.getSymbols();
        if (measuring) {
            int itemCount = list.length;
            // Entry sizes match visitSymbol's output: three U4, two U1 and a U2 make 16 bytes;
            // with a U4 index they make 18.
            int wordSize = is64Bit() ? 18 : 16;
            int zeLength = itemCount*wordSize;
            this.entry.entrySize = wordSize;
            this.entry.size = zeLength;
            ((ElfSymbolTable)symbols).size = zeLength;
            reserve(zeLength);
            Section link = (Section)symbols.getStringTable();
            int linkIndex = sectionIndexOf(link);
            this.entry.link = linkIndex;
            // Index of the first non-local symbol
            int info = -1;
            // info is the first symbol whose bind is non-zero. When all symbols have bind 0 it
            // equals the symbol count.
            for( int k = -1; ++k < itemCount; ) {
                Symbol symbol = list[k];
                if (symbol.getBind()!=0) {
                    info = k;
                    break;
                }
            }
            int map = info;
            if (map == -1) {
                map = itemCount;
            }
            this.entry.info = map;
        } else {
            Symbol[] list1 = list;
            // Written in array order. Each symbol's name offset comes from its SymbolInfo, not
            // from its position.
            for (int i = 0, n = list.length; i < n; i++) {
                Symbol symbol = list1[ i ];
                symbol.accept(this);
            }
        }
    }



    @Override
    public final void visitStringTable(ElfStringLinkedSectionView section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            this.entry.entrySize = 8;
            Section link = (Section)section.getStringTable();
            int linkIndex = sectionIndexOf(link);
            this.entry.link = linkIndex;
            int zeCount = section.getSize();
            this.entry.size = zeCount;
            reserve(zeCount);
        } else {
            byte[] value = section.getData();
            writeBytes(value);
        }
    }

    @Override
    public final void visitRawSection(RawSection section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            this.entry.info = section.getInfo();
            Section link = (Section)section.getStringTable();
            int linkIndex = sectionIndexOf(link);
            this.entry.link = linkIndex;
            int zeCount = section.getSize();
            this.entry.size = zeCount;
            reserve(zeCount);
        } else {
            byte[] bytes = section.getPayload();
            writeBytes(bytes);
        }
    }

    @Override
    public final void visitDynamicSection(ElfSymbolLinkedSectionView section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            this.entry.entrySize = 4;
            Section link = section.getSymbolTable();
            int linkIndex = sectionIndexOf(link);
            this.entry.link = linkIndex;
            int count = section.getSize();
            this.entry.size = count;
            reserve(count);
        } else {
            byte[] bytes = section.getData();
            writeBytes(bytes);
        }
    }

    @Override
    public final void visitDynamicEntries(RelocationSection section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            this.entry.entrySize = 2;
            Section link = section.getSymbolTable();
            int linkIndex = sectionIndexOf(link);
            this.entry.link = linkIndex;
            int zeCount = section.getSize();
            this.entry.size = zeCount;
            reserve(zeCount);
        } else {
            byte[] bytes = section.getRelocationData();
            writeBytes(bytes);
        }
    }

    @Override
    public final void visitSymbol(Symbol symbol) {
        // Checked only in the writing pass, so each write reports the warning at most once per
        // symbol.
        if (((symbolOptions&OPTION_FLAG_SYMBOLS) == 0)
        && symbol.getBind() == 1 // STB_GLOBAL
        && symbol.getSection() == null
        && symbol.getSectionIndex() == 65521 // SHN_ABS
        && symbol.getValue().intValue() == 0
        && symbol.getNameBytes().length > 0) {
            ElfMessage message = new ElfMessage();
            message.failed = true;
            message.code = 0;
            message.args = new String[] { new String(symbol.getName().toCharArray()) };
            errors.addError(null, null, message);
        }
        int size = symbol.getSize();
        int val = symbol.getValue().intValue();
        Section section = symbol.getSection();

        // The name offset of the symbol
        int index = symbolInfoOf(symbol).nameOffset;

        writeU4(index);
        writeU4(val);
        writeU4(size);
        // Bind goes in the high nibble and getType() in the low one. Bind 1 with type 2 gives
        // 0x12.
        int flags = (symbol.getBind() & 0xf)<<4|(symbol.getType() & 0xf);
        writeU1(flags);
        writeU1(symbol.getOther());
        int shndx;
        if (section == null) {
            shndx = symbol.getSectionIndex();
        } else {
            shndx = sectionIndexOf((section));
        }

        if (is64Bit()) {
            writeU4( shndx );
        } else {
            writeU2( shndx );
        }
    }

    @Override
    public final void visitRelocations(ElfRelocationSectionView section) {
        layoutElement((ElfSection)section);
        ElfRelocationView[] list = section.getRelocations();
        if (measuring) {
            int itemCount = list.length;
            // SHT_RELA entries carry an addend
            int zeSize = section.getType() == 4 ? 12 : 8;
            int value = section.getSize();
            // The declared size must equal entries times entry size, or the final written/position
            // check fails.
            assert value == itemCount*zeSize;
            this.entry.entrySize = zeSize;

            SymbolTable symbols = section.getSymbolTable();
            // Without a symbol table the link stays 0.
            if (symbols != null) {
                int index = sectionIndexOf(symbols);
                this.entry.link = index;
            }
            Section relocated = section.getRelocatedSection();
            int index2 = (relocated==null) ? 0 : sectionIndexOf(relocated);
            this.entry.info = index2;
            int zeCount = value;
            this.entry.size = zeCount;
            reserve(zeCount);
        } else {
            ElfRelocationView[] value = list;
            for (int i = 0, n = list.length; i < n; i++) {
                ElfRelocationView relocation = value[ i ];
                relocation.accept(this);
            }
        }
    }

    @Override
    public final void visitRelocation(ElfRelocationView relocation) {
        int offset = relocation.getOffset();
        writeU4(offset);
        Symbol symbol = relocation.getSymbol();
        // Uses the symbol's position inside its own table. A null symbol gives 0.
        int symbolIndex = (symbol==null) ? 0 : symbolInfoOf(symbol).tableIndex;
        int symbolIndex8 = symbolIndex<<8;
        int type = relocation.getType();
        // The type must fit in 8 bits. Symbol 3 with type 2 gives 0x302.
        int combination = symbolIndex8|type;
        writeU4(combination);
    }

    @Override
    public final void visitRelocationAddend(ElfRelocationAddendView relocationAddend) {
        visitRelocation((ElfRelocationView)relocationAddend);
        int addend = relocationAddend.getAddend();
        writeU4(addend);
    }

    @Override
    public final void visitSymbolSection(ElfSymbolSectionView section) {
        layoutElement((ElfSection)section);
        if (measuring) {
            Section section1 = section.getSymbolTable();
            int sectionIndex = sectionIndexOf(section1);
            this.entry.link = sectionIndex;
            Symbol signature = section.getSignature();
            // The signature symbol must have been laid out by layoutSymbols, or symbolInfoOf
            // fails.
            int index = symbolInfoOf(signature).tableIndex;
            this.entry.info = index;
            int value = 4;
            this.entry.entrySize = value;
            int count = section.getSize();
            this.entry.size = count;
            // getSize() must equal 4 bytes for the flag word plus 4 per member, matching the
            // writing branch below.
            reserve(count);
        } else {
            int value = 1; // GRP_COMDAT
            writeU4(value);
            Section[] members = section.getMembers();
            for (int i = 0, n = members.length; i < n; i++) {
                Section element1 = members[i];
                int index = sectionIndexOf(element1);
                writeU4(index);
            }
        }
    }

    //*************************************************************************
    // Section Utility Methods

    private static Section findSectionByName(ElfFileView file,byte[] name) {
        Section[] sections = file.getElements();
        for (int i = 0, n = sections.length; i < n; i++) {
            Section candidate = sections[ i ];
            byte[] candidateName = candidate.getName();
            boolean sameName = (candidateName==name);
            if (sameName) {
                return candidate;
            }
        }
        return null;
    }

    //*************************************************************************
    // Buffered support - utility methods

    private static void beginBuffer(ElfStringTable section,ByteArrayOutputStream bbLocal) {
        // While a table is being rebuilt, its contents and length are cleared until endBuffer
        // stores the new bytes.
        section.contents = null;
        section.size = -1;
        // Offset 0 holds a lone terminator, so the first appended name starts at offset 1.
        bbLocal.write(0);
    }

    private static void endBuffer(ElfStringTable section,ByteArrayOutputStream bbLocal) {
        byte[] value = (bbLocal.toByteArray());
        section.contents = value;
        int zeCount = value.length;
        section.size = zeCount;
    }

    //*************************************************************************
    // String Tables

    private SymbolInfo symbolInfoOf(Symbol symbol) {
        assert symbolInfos != null;
        ElfSymbol model = (ElfSymbol)symbol;
        SymbolInfo symbolInfo = (SymbolInfo)symbolInfos.get(model.index);
        assert symbolInfo != null;
        return symbolInfo;
    }

    /**
     * Returns the layout information of the specified element, looked up by
     * the element's index in the <code>elementInfos</code> array.
     * @param section the section to consider.
     * @return the element's layout information.
     */
    private ElementInfo elementInfoOf(ElfSection section) {
        ElementInfo sectionInfo = elementInfos[section.index];
        assert sectionInfo != null;
        return sectionInfo;
    }

    /**
     * Returns the layout information of the specified segment, looked up by
     * the segment's index in the <code>segmentInfos</code> array.
     * @param segment the segment to consider.
     * @return the segment's layout information.
     */
    private SegmentInfo segmentInfoOf(ElfSegment segment) {
        SegmentInfo segmentInfo = segmentInfos[segment.index];
        assert segmentInfo != null;
        return segmentInfo;
    }

    /**
     * @return the offset of the zero-terminated name in the <code>names</code>
     *         section, or -1 if no such offset exists.
     */
    private static int indexOfName(StringTable names,byte[] name) {
        int result = -1;
        byte[] nameBuffer = names.getContents();
        int limit = nameBuffer.length;
        int startIndex = 0;
        while(true) {
            // Matches may be the tail of a longer name. Any match directly followed by a zero byte
            // is accepted, so tables can share suffixes.
            int offset = ByteArrays.indexOfBytes(nameBuffer, name, startIndex, limit);
            if (offset == -1) {
                break;
            }
            startIndex = offset+1;
            int nextByteIndex = offset + name.length;
            // A match that ends on the buffer's last byte has no room for a terminator and is not
            // accepted.
            if (nextByteIndex < limit && nameBuffer[nextByteIndex] == 0) {
                result = offset;
                break;
            }
        }
        return result;
    }

    /**
     * Appends the name passed as an argument, followed by a zero terminator,
     * to the specified string table. Only buffered sections should call
     * appendName().
     * @return the offset of the inserted name in the string table.
     */
    private static int appendName(ByteArrayOutputStream stringTableContents,byte[] name) {
        // An empty name is the lone terminator at offset 0, as in an unbuffered table.
        if (name.length == 0) {
            return 0;
        }
        // The current size is where the name will start.
        int result = stringTableContents.size();
        try {
            stringTableContents.write(name);
        } catch (IOException e) {
            // ByteArrayOutputStream writes to memory and does not throw here. The catch exists
            // only because OutputStream.write declares IOException.
            throw new AssertionError(e);
        }
        stringTableContents.write(0);
        return result;
    }

    //*************************************************************************
    // Writing methods

    private void writeBytes(byte[] data) {
        try {
            out.write(data);
            written += data.length;
        } catch (IOException exception) {
            throw new ElfIOException(exception);
        }
    }

    private void writeU1(int value) {
        int test = value&0xFF;
        if (test != value) {
        	// An out-of-range value is reported, but only its low 8 bits are written, so the
        	// output size is unchanged.
        	errors.addError(null, null,
        			new ElfMessage().withMessageArgs("U1", value));
        }
        try {
            out.write(value);
            written += 1;
        } catch (IOException exception) {
            throw new ElfIOException(exception);
        }
    }

    private void writeU2(int value) {
        int test = value & 0xFFFF;
        if (test != value) {
        	errors.addError(null, null,
        			new ElfMessage().withMessageArgs("U2", value));
        }
        if(littleEndian) {
            writeU1(value&0xFF);
            writeU1((value>>>8)&0xFF);
        }
        else
        {
            writeU1((value>>>8)&0xFF);
            writeU1(value&0xFF);
        }
    }

    private void writeU4(int value) {
        if(littleEndian) {
            writeU1(value&0xFF);
            writeU1((value>>>8)&0xFF);
            writeU1((value>>>16)&0xFF);
            writeU1(value>>>24);
        }
        else {
            writeU1(value>>>24);
            writeU1((value>>>16)&0xFF);
            writeU1((value>>>8)&0xFF);
            writeU1(value&0xFF);
        }}

    private void padTo(int newPosition) {
        // Measured against bytes actually written, not against the layout position.
        int delta = newPosition - written;
        assert delta >= 0;
        for (int i = 0; i < delta; i++) {
            writeU1(0);
        }
    }

    /**
     * Only advances the layout position and returns its old value. No bytes are produced.
     */
    private int reserve(int i) {
        int result = position;
        position += i;
        return result;
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    //*************************************************************************
    // Option Flags

    /**
     * If set, the section headers table will go after all the program headers
     * table elements.
     */
    private static final int OPTION_SECTIONS_AT_END = 1;

    /**
     * If set, string tables whose section flags do not contain bit 2 have
     * their contents collected in a buffer which is later written to the
     * output stream at once.
     */
    private static final int OPTION_WRITE_BUFFERED_SUPPORT = 2;

    /**
     * If set, no error is reported for a global absolute symbol whose value
     * is 0.
     */
    private static final int OPTION_FLAG_SYMBOLS = 1;

    /**
     * If set, the writer uses the 64-bit layout: 'X' class byte, larger
     * header and symbol entries, and section indices past 0xFF00.
     */
    private static final int OPTION_64BITFILE_SUPPORT = 4;

    //*************************************************************************
    // Fields

    private final Interner input;
    private final ErrorLog errors;

    /**
     * Equals to true if and only if the ELF writer is currently only
     * measuring sizes. This flag enables two passes:
     * <ul>
     * <li>First, the writer is just measuring. Stream positions
     * and other region-dependent data are computed. This step is helpful for
     * the next step, which is:</li>
     * <li>Second, the writer just writes the computed information to the
     * output stream.</li>
     * </ul>
     */
    private boolean measuring;
    /**
     * Layout offset as computed by the measuring pass.
     */
    private int position;

    /**
     * Bytes actually written to out. The writing pass must end with this equal to position.
     */
    private int written;

    private int options;
    /**
     * Kept apart from options because OPTION_FLAG_SYMBOLS shares the value 1 with
     * OPTION_SECTIONS_AT_END.
     */
    private int symbolOptions;

    private OutputStream out;
    private boolean littleEndian;

    private ElfFile file;
    private ElementInfo[] elementInfos;
    private SegmentInfo[] segmentInfos;
    private ArrayList symbolInfos;

    /**
     * Section header entry currently being filled. It is valid only between layoutElement and the
     * end of the same visit method.
     */
    private ElfSectionHeader entry;
    /**
     * Offset of the program header table, or 0 when there are no segments.
     */
    private int phdrOffset;
}
