package galriren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveParser
{

    /** The byte string manager. */
    private final Interner interner;

    /** The empty byte array. */
    private final byte[] emptyBytes;

    /** The slash character. */
    private final byte[] slashBytes;

    /**
     * Creates the ar file parser with the specified error manager.
     *
     * @param interner
     *            the byte string manager.
     * @param errors
     *            the error manager.
     */
    public ArchiveParser(Interner interner, com.fenreren.product.error.ErrorLog errors)
    {
        // Initialization
        this.interner = interner;

        // The header-name checks in parse compare by reference, so these markers must come from
        // the same interner that readHeader uses for member names.
        this.emptyBytes = (byte[]) this.interner.internBytes(new byte[0]);
        this.slashBytes = (byte[]) this.interner.internBytes(new byte[]
        { '/' });
    }

    /**
     * Parses the specified data and returns the corresponding archive.
     *
     * @param name
     *            the archive name.
     * @param data
     *            the data to parse.
     * @return the corresponding <code>Archive</code>, or <code>null</code> if
     *         the data is not an ar archive.
     */
    public final Archive parse(String name, byte[] data)
    {
        // Check magic string
        int dataLength = data.length;
        // An ar archive starts with the 8-byte magic "!<arch>\n"; anything shorter or different is
        // reported as not an archive.
        boolean isAr = (dataLength >= 8 && data[0] == '!'
                && data[1] == '<' && data[2] == 'a' && data[3] == 'r'
                && data[4] == 'c' && data[5] == 'h' && data[6] == '>' && data[7] == '\n');
        if (!isAr)
        {
            return null;
        }

        // Initialization
        ArParserState parser = new ArParserState(data);
        // The first member header follows the 8-byte magic.
        parser.position = 8;
        ArMemberHeader header = null;
        int count;
        byte[][] names;
        int[] indexes;

        // Use symbols table if present
        if ((header = readHeader(parser)) != null
                && header.name == this.emptyBytes)
        {
            // Compute end of header
            int end = parser.position + header.size;
            // The table needs at least the 4-byte symbol count.
            if (header.size < 4)
            {
                throw new IllegalArgumentException("Invalid ar symbols table");
            }

            // Read number of symbols
            count = readInt(parser);
            // Each symbol takes a 4-byte offset, so the count is capped by the table room; for
            // example, size 12 leaves 8 bytes after the count, allowing at most 2 symbols.
            if (count < 0 || count > (end - parser.position) >> 2)
            {
                throw new IllegalArgumentException("Invalid ar symbols count");
            }
            names = new byte[count][];
            indexes = new int[count];

            // Read symbols information
            int namesOffset = parser.position + (count << 2);
            // Pre-increment from -1 runs i from 0 to count-1.
            for (int i = -1; ++i < count;)
            {
                // Read member offset
                int offset = readInt(parser);

                // Read symbol name
                int mark = namesOffset;
                int value;
                do
                {
                    // Each name must end with a zero byte inside the table, so a missing
                    // terminator is rejected.
                    if (namesOffset >= end)
                    {
                        throw new IllegalArgumentException("Invalid ar symbol name");
                    }
                    value = data[namesOffset++];
                }
                while (value != 0);

                // Add symbol
                names[i] = (byte[]) this.interner.internRange(data, mark,
                        namesOffset - 1);
                // This is the file offset of the defining member's header, matched later against
                // header.offset.
                indexes[i] = offset;
            }

            // Skip symbols table and read next header
            parser.position = end;
            // readHeader skips the padding byte if the table size is odd.
            header = readHeader(parser);
        }
        else
        {
            // No symbols table
            count = 0;
            // Empty arrays keep the symbol loop below from running.
            names = new byte[0][];
            indexes = new int[0];
        }

        // Use names table if present
        if (header != null && header.name == this.slashBytes)
        {
            // Set names table offset
            parser.namesOffset = parser.position;

            // Skip names table and read next header
            parser.position += header.size;
            header = readHeader(parser);
        }

        // Read members
        Map<Integer, ArchiveMember> offsetToMember = new HashMap<Integer, ArchiveMember>();
        List<ArchiveMember> membersList = new ArrayList<ArchiveMember>();
        while (header != null)
        {
            // Create member
            int offset = header.offset;
            // Member contents start right after the 60-byte header.
            byte[] ownData = new byte[header.size];
            System.arraycopy(parser.data, header.offset + 60, ownData, 0,
                    ownData.length);
            // This leaves the position after the contents; readHeader then skips one padding byte
            // if it is odd.
            parser.position += ownData.length;
            ArchiveMember member = new ArchiveMember(header.name, ownData);
            membersList.add(member);
            offsetToMember.put(offset, member);

            // Read next header
            header = readHeader(parser);
        }

        // Create symbols
        ArchiveSymbol[] symbols = new ArchiveSymbol[count];
        for (int i = 0; i < count; i++)
        {
            ArchiveMember member = (ArchiveMember) offsetToMember.get(indexes[i]);
            // This check runs only with assertions enabled; otherwise an unknown offset gives a
            // symbol with a null member.
            assert member != null;
            symbols[i] = new ArchiveSymbol(names[i], member);
        }

        // Return archive
        return new Archive(name, symbols, (ArchiveMember[]) membersList
                .toArray(new ArchiveMember[membersList.size()]));
    }

    /**
     * Reads an int from the specified parser.
     *
     * @param parser
     *            the ar file parser.
     * @return the decoded int.
     */
    private static int readInt(ArParserState parser)
    {
        byte[] src = parser.data;
        int offset = parser.position;
        // This reads a big-endian 32-bit value; for example, bytes 00 00 01 02 give 258.
        int value = (src[offset++] & 0xff) << 24
                | (src[offset++] & 0xff) << 16;
        value |= (src[offset++] & 0xff) << 8 | src[offset++] & 0xff;
        parser.position = offset;
        return value;
    }

    /**
     * Reads the header from the specified parser.
     *
     * @param parser
     *            the ar file parser containing data.
     * @return the member header.
     */
    private ArMemberHeader readHeader(ArParserState parser)
    {
        // Skip eventual padding byte
        Interner interner = this.interner;
        // Member headers start on even offsets.
        if (parser.position % 2 != 0)
        {
            parser.position++;
        }

        // Check end of file
        int mark = parser.position;
        byte[] data = parser.data;
        // Fewer than 60 bytes left ends the member list, and any trailing bytes are ignored.
        if (mark + 60 > data.length)
        {
            return null;
        }

        // Read name
        int offset = mark;
        byte[] name;
        // This scans back from the last byte of the 16-byte name field, skipping space padding.
        for (int i = mark + 16;;)
        {
            // Search termination character, skipping trailing spaces
            if (--i >= mark)
            {
                char c = (char) data[i];
                if (c == ' ')
                {
                    continue;
                }
                if (c == '/')
                {
                    // Name is terminated by '/'
                    name = (byte[]) interner.internRange(data, mark, i);
                    break;
                }
            }

            // Use names table
            int namesOffset = parser.namesOffset;
            // A name not ending in '/' is a decimal offset into the names table, which must
            // already have been read.
            if (namesOffset == -1)
            {
                throw new AssertionError();
            }
            int nameOffset = Integer
                    .parseInt(new String(data, mark + 1, i - mark));
            // The offset is relative to the start of the names table.
            if (nameOffset < 0 || nameOffset >= data.length - namesOffset)
            {
                throw new IllegalArgumentException("Invalid ar member name offset");
            }
            int start = namesOffset + nameOffset;
            boolean found = false;
            int end;
            // Entries in the names table end with "/\n"; end stops one past the '/', which is
            // excluded from the name.
            for (end = start; !found; found = data[end++] == '/' && data[end] == '\n')
            {
                if (end + 1 >= data.length)
                {
                    throw new IllegalArgumentException("Invalid ar member name");
                }
            }
            name = (byte[]) interner.internRange(data, start, end - 1);
            break;
        }
        // The header fields are name 16, date 12, owner 6, group 6, mode 8, size 10 and terminator
        // 2 bytes, totalling 60.
        mark += 16;

        // Skip date
        mark += 12;

        // Skip owner id
        mark += 6;

        // Skip group id
        mark += 6;

        // Skip permissions
        mark += 8;

        // Read length
        int length = Integer
                .parseInt(new String(data, mark, 10).trim());
        // The contents must fit in the data after this 60-byte header.
        if (length < 0 || length > data.length - (offset + 60))
        {
            throw new IllegalArgumentException("Invalid ar member size");
        }
        mark += 10;

        // Skip ending characters
        mark += 2;

        // Return file header
        ArMemberHeader header = new ArMemberHeader(name, offset, length);
        parser.position = mark;
        return header;
    }

}
