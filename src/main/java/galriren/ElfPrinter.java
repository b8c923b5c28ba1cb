/*
 * Builds a readable text dump of an ELF file model by visiting its parts and appending everything
 * to one StringBuilder, which toString returns. visitFile writes the header fields and then hands
 * each segment and each section to its own accept method, which calls back the matching visit
 * method here. Symbol tables and relocation sections pass their entries on in the same way.
 * Failures while dumping a symbol table or data contents are written into the text as the
 * exception and its stack frames instead of being thrown. The builder only ever grows, so one
 * instance collects every visit made on it.
 */
package galriren;

public class ElfPrinter
        implements ElfVisitor {
    // ==============================================//
    // Visitor which builds a diagnostics string. //
    // ==============================================//
    private StringBuilder builder = new StringBuilder();

    /**
     * Writes one symbol as "[name] TYPE BIND VISIBILITY Value=0x.. Size=.. location" with no
     * trailing newline, because visitSymbolTable adds the line break after each entry; for
     * example, a global function main placed in .text ends in "FUNC GLOBAL DEFAULT" followed by
     * its value, its size and ".text".
     */
    @Override
    public final void visitSymbol(Symbol sym) {

        builder.append('[');
        // Each name byte becomes one char of the same unsigned value, so no charset decoding
        // happens, and byte 0xe9 appears as the char with code 233.
        appendBytes(builder, sym.getNameBytes()).append("]");

        String s_bind;

        switch (sym.getBind()) {
            case 0:
                s_bind = "LOCAL";
                break;
            case 1:
                s_bind = "GLOBAL";
                break;
            case 2:
                s_bind = "WEAK";
                break;
            default:
                // Unrecognised bind values print as bare lowercase hex with no prefix, so 10
                // becomes "a".
                s_bind = "" + Integer.toHexString(sym.getBind());
                break;
        }

        String s_type;

        switch (sym.getType()) {
            case 0:
                s_type = "NOTYPE";
                break;
            case 2:
                s_type = "FUNC";
                break;
            case 4:
                s_type = "FILE";
                break;
            case 1:
                s_type = "OBJECT";
                break;
            case 3:
                s_type = "SECTION";
                break;
            default:
                // Any other type value falls back to bare hex in the same way as bind.
                s_type = "" + Integer.toHexString(sym.getType());
                break;
        }

        String s_other;
        switch (sym.getOther()) {
            case 0:
                s_other = "DEFAULT";
                break;
            case 1:
                s_other = "INTERNAL";
                break;
            case 2:
                s_other = "HIDDEN";
                break;
            case 3:
                s_other = "PROTECTED";
                break;
            default:
                // Other visibility values also print as bare hex.
                s_other = "" + Integer.toHexString(sym.getOther());
                break;
        }

        builder.append(' ').append(s_type);
        builder.append(' ').append(s_bind);
        builder.append(' ').append(s_other);

        builder.append(' ').append("Value=0x")
                .append(Integer.toHexString(sym.getValue().intValue()));
        builder.append(' ').append("Size=")
                .append(sym.getSize());

        // without a section, print a special token //
        final Section section = sym.getSection();
        String s_special = null;

        // The raw section index picks the token only when no section was resolved; only 0, 0xfff1
        // and 0xfff2 have a name, and any other index adds nothing to the line.
        if (section == null) {
            final int n = sym.getSectionIndex();
            switch (n) {
                case 0:
                    /* SHN_UNDEF */s_special = "UNDEF";
                    break;
                case 0xfff1:
                    s_special = "ABS";
                    break;
                case 0xfff2:
                    s_special = "COMMON";
                    break;
            }
        }

        // A resolved section wins over the index, so the special token is shown only when
        // getSection returned null.
        if (section != null) {
            builder.append(' ');
            appendBytes(builder, section.getName());
        } else if (s_special != null) {
            builder.append(' ').append(s_special);
        }
    }

    @Override
    public final void visitSymbolTable(SymbolTable sectionSymTab) {
        try {
            appendSectionName(sectionSymTab);

            final Symbol[] syms = sectionSymTab.getSymbols();

            // Go past first entry //
            for (int i = 1; i < syms.length; i++) {
                // The printed number is the symbol's own table index, so the first line reads
                // "1:"; a table with one entry or none prints only its name line.
                builder.append(i).append(":").append('\t');

                syms[i].accept(this);
                builder.append('\n');
            }
        } catch (Throwable e) {
            // Any Throwable, for example a NullPointerException from a null entry, ends the
            // listing early; the lines already written stay and the exception follows them.
            appendException(e);
        }
    }

    /**
     * Writes "... " and the exception's toString on a fresh line, then one line per stack frame of
     * that exception only; causes are not printed.
     */
    private void appendException(Throwable e) {
        builder.append("\n" + "... ").append(e.toString()).append('\n');
        final StackTraceElement[] frames = e.getStackTrace();

        for (int i = 0; i < frames.length; i++)
            builder.append(frames[i]).append('\n');
    }

    @Override
    public final void visitSegment(Segment seg) {
        // Only the type is written, in decimal and with no line break, so whatever is written next
        // continues on the same line.
        builder.append("Segment: " + seg.getType());
    }

    @Override
    public final void visitFile(ElfFileView elf) {

        builder.append("Machine = " + elf.getMachine()).append('\n');
        // Encoding 1 prints littleEndian, and every other value, including unexpected ones, prints
        // bigEndian.
        builder.append("Endianness = " + (elf.getDataEncoding() == 1 ? "littleEndian" : "bigEndian"))
                .append('\n');
        builder.append("Flags = " + elf.getFlags()).append('\n');

        // All segments are written before any section, each group in the order the file view
        // returns it.
        for (final Segment l : elf.getSegments()) {
            l.accept(this);
        }

        for (final Section m : elf.getElements()) {
            m.accept(this);
        }
    }

    @Override
    public final void visitStringTable(ElfStringLinkedSectionView sectionStringTab) {
        // Only the name line is written for this kind of section.
        appendSectionName(sectionStringTab);
    }

    @Override
    public final void visitDynamicSection(ElfSymbolLinkedSectionView sectionD) {
        appendSectionName(sectionD);
    }

    /**
     * Shared by most section visits: "Section ", then the raw name bytes, then a newline.
     */
    private void appendSectionName(Section section) {
        builder.append("Section ");
        appendBytes(builder, section.getName());
        builder.append('\n');
    }

    @Override
    public String toString() {
        // Returns everything appended so far without clearing the builder, so later visits keep
        // adding to the same text.
        return (builder.toString());
    }

    /**
     * Returns the same builder so that calls can be chained; an empty array appends nothing, and a
     * null array throws NullPointerException in the for-each loop.
     */
    private static StringBuilder appendBytes(StringBuilder b,
            byte[] data) {
        for (byte i : data)
            b.append((char) (i & 0xff));
        return b;
    }

    @Override
    public final void visitRawSection(RawSection sectionOffs) {
        appendSectionName(sectionOffs);
    }

    @Override
    public final void visitDynamicEntries(RelocationSection sectionBound) {
        appendSectionName(sectionBound);
    }

    @Override
    public final void visitSymbolSection(ElfSymbolSectionView symSec) {

        // "Symbol = " and the signature name get no line break, so the first member's name follows
        // directly after them; every member name then ends its own line.
        appendSectionName(symSec);

        builder.append("Symbol = ");
        appendBytes(builder, symSec.getSignature().getNameBytes());

        final Section[] sections = symSec.getMembers();
        for (int i = 0; i < sections.length; i++) {
            appendBytes(builder, sections[i].getName()).append('\n');
        }
    }

    /**
     * Lays the contents out as a grid of 10 characters per row: first a header row of column
     * digits 0 to 9, then data rows, each starting with the offset of its first byte.
     */
    @Override
    public final void visitData(StringTable dataSec) {

        final int width = 10;

        try {
            appendSectionName(dataSec);

            builder.append('\t');

            // The pre-increment loop runs i from 0 to 9, and adding '0' turns each value into its
            // digit character.
            for (int i = -1; ++i < width;)
                builder.append((char) (i + '0')).append(' ');
            builder.append('\n');

            final byte[] data = dataSec.getContents();

            for (int i = -1; ++i < data.length;) {
                // prettify bytes into strings //
                char c = (char) (data[i] & 0xff);
                final String s;

                // Row labels are multiples of width, such as 0, 10 and 20.
                if (i % width == 0) {
                    builder.append(i).append(':').append('\t');
                }

                // NUL prints as \0 and tab as \t, both without a trailing space, CR and LF print
                // as nothing, and every other byte prints as its char plus a space, so rows that
                // contain these bytes have shorter columns.
                if (c == 0)
                    s = "\\0";
                else if (c == '\t')
                    s = ("\\t");
                else if (c == '\r')
                    s = ("");
                else if (c == '\n')
                    s = ("");
                else
                    s = c + " ";

                builder.append(s);

                // The break comes after bytes 9, 19 and so on; the newline after the loop closes a
                // partial last row, adds a blank line after a full one, and follows the header row
                // directly when the contents are empty.
                if (i % width == width - 1)
                    builder.append('\n');
            }
            builder.append('\n');
        } catch (Throwable isOverflow) {
            appendException(isOverflow);
        }
    }

    @Override
    public final void visitRelocations(ElfRelocationSectionView sectionRel) {

        // Unlike the symbol table and data dumps, this method has no try block, so a failure here
        // reaches the caller.
        appendSectionName(sectionRel);

        final ElfRelocationView[] rel = sectionRel.getRelocations();

        // Each entry goes through its own accept method, so the entry decides whether
        // visitRelocation or visitRelocationAddend writes it.
        for (int i = -1; ++i < rel.length;) {
            rel[i].accept(this);
        }
    }

    /**
     * Writes one line per relocation: offset and type in hex, then the symbol's name bytes; a null
     * symbol leaves the name column empty.
     */
    @Override
    public final void visitRelocation(ElfRelocationView rel) {

        builder.append("");
        builder.append("").append(Integer.toHexString(rel.getOffset())).append("\t");
        builder.append("").append(Integer.toHexString(rel.getType())).append(" ");
        builder.append("]").append("\t");
        final Symbol s = rel.getSymbol();

        if (s != null) {
            appendBytes(builder, s.getNameBytes());
        }

        builder.append("\n");
    }

    /**
     * Uses the same layout as visitRelocation and adds a tab plus "addend=0x" with the addend in
     * hex, so an addend of -4 shows as fffffffc.
     */
    @Override
    public final void visitRelocationAddend(ElfRelocationAddendView rel) {

        builder.append("");
        builder.append("").append(Integer.toHexString(rel.getOffset())).append("\t");
        builder.append("").append(Integer.toHexString(rel.getType())).append(" ");
        builder.append("]").append("\t");

        final Symbol s = rel.getSymbol();

        if (s != null) {
            // a section symbol is shown by the name of its section
            if (s.getType() == 3) {
                // Type 3 is the value visitSymbol prints as SECTION; the assert runs only when
                // assertions are enabled, and without it a missing section fails at getName with a
                // NullPointerException.
                final Section section = s.getSection();
                assert section != null;
                appendBytes(builder, section.getName());
            } else {
                appendBytes(builder, s.getNameBytes());
            }
        }

        builder.append("\t");

        builder.append("addend=0x").append(Integer.toHexString(rel.getAddend()))
                .append("\n");
    }

    @Override
    public final void visitNoBits(ElfDataSectionView noBits) {
        appendSectionName(noBits);
    }

    @Override
    public final void visitUnknownSection(ElfNoBitsSection unknownSec) {
        appendSectionName(unknownSec);
    }
}
