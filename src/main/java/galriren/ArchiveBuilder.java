/*
 * Serializes an Archive into ar bytes: the magic, a symbol-table member with an empty name, a
 * long-names member named "/", then each member in order. Member positions are unknown while the
 * symbol table is written, so its offset slots are patched afterwards by rewinding the writer.
 */
package galriren;

import java.util.HashMap;

public class ArchiveBuilder {
    private final Interner writer;

    public ArchiveBuilder(Interner writer) {
        this.writer = writer;
        emptyName = (byte[]) writer.internBytes(new byte[]{});
        slashName = (byte[]) writer.internBytes(new byte[]{'/'});
    }

    private final byte[] emptyName, slashName;

    public final byte[] buildArchive(Archive archive) {
        final galrirenArchiveBuffer s = new galrirenArchiveBuffer();
        final galrirenByteWriter my = s.buffer;
        my.write('!');
        my.write('<');
        my.write('a');
        my.write('r');
        my.write('c');
        my.write('h');
        my.write('>');
        my.write('\n');

        // Symbol table: count, one offset slot per symbol, then the names //
        final galrirenByteWriter symbolTable = new galrirenByteWriter();
        final ArchiveSymbol[] symbols = archive.getSymbols();

        symbolTable.writeInt32BE(symbols.length);

        // Reserves the per-symbol offset slots that are patched near the end.
        for (int i = 0; i < symbols.length; i++)
            symbolTable.takeCount();

        for (int i = 0; i < symbols.length; i++) {
            final byte[] symbolName = symbols[i].getName();
            symbolTable.writeBytesTerminated(symbolName, 0x00);
        }

        final byte[] array = symbolTable.toByteArray();

        final int start = my.getCount();

        writeMember(s, new ArchiveMember(emptyName, array));

        // Table of the long member names //
        {
            final galrirenByteWriter stream = new galrirenByteWriter();

            for (final ArchiveMember member : archive.getMembers()) {
                final byte[] name = member.getName();
                if (isLongName(name)) {
                    // Offset within the names table, later written in decimal after '/' in the
                    // member's header; the first long name sits at 0 and so gets "/0".
                    s.putOffset(name, stream.getCount());

                    stream.writeBytesTerminated(name, '/');
                    stream.write('\n');
                }
            }

            writeMember(s, new ArchiveMember(slashName, stream.toByteArray()));
        }

        final HashMap<ArchiveMember, Integer> offsets = new HashMap<ArchiveMember, Integer>();

        for (final ArchiveMember member : archive.getMembers()) {
            // Records where each member's header starts, which is the value a symbol's slot
            // receives.
            offsets.put(member, my.getCount());
            writeMember(s, member);
        }

        final int end = my.getCount();
        // jump back past the symbol table's member header and symbol count
        // to fill in the member offsets //

        my.setCount(start + 60 + 4);

        for (final ArchiveSymbol sym : archive.getSymbols())
            my.writeInt32BE(offsets.get(sym.getMember()));

        my.setCount(end);

        return my.toByteArray();
    }

    private void writeMember(galrirenArchiveBuffer s, ArchiveMember member) {
        final galrirenByteWriter my = s.buffer;

        final byte[] name = member.getName(), data = member.getData();

        // Short names end with '/' and are space-padded to the 16-byte name field; "a.o" takes 4
        // bytes, then 12 spaces.
        if (!isLongName(name)) {
            my.writeBytesTerminated(name, '/');
            for (int i = name.length + 1; i < 16; i++)
                my.write(' ');
        } else {
            my.write('/');
            my.writeNumber(s.getOffset(name), 15);
        }

        my.writeNumber(0, 12); // time stamp //
        my.writeNumber(0, 6); // user id //
        my.writeNumber(0, 6); // group id //

        final int fileMode = 0644;
        // Mode 0644 is written as the octal text "644", padded to the 8-byte field.
        my.writePadded(Integer.toString(fileMode, 8), 8);

        my.writeNumber(data.length, 10); // file size //
        my.write('`');
        my.write('\n');

        my.write(data);
        // Pads member data to an even offset, matching the parser's skip of one odd byte.
        if (my.getCount() % 2 != 0)
            my.write(0);
    }

    /**
     * A name is long when it plus its '/' needs 16 bytes or more, so a 15-byte name goes to the
     * names table and a 14-byte one stays inline.
     */
    private static boolean isLongName(final byte[] name) {
        int max;

        max = 15 + 1;

        return name.length + 1 >= max;
    }
}
