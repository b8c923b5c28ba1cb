/*
 * Builds and holds four byte arrays obtained from an Interner during construction and exposes them
 * through plain getters. The constructor makes a fixed series of internBytes and internRange
 * calls, keeps the results for ident, data, prefix and tail, drops the others, and also constructs
 * a galrirenHeader from the same Interner. The getters hand back the stored arrays themselves, so
 * every caller shares them.
 */
package galriren;

public final class SectionNames {
    // ==============================================//
    // //
    // Parsing the identity of an ELF file //
    // //
    // ==============================================//
    private final byte[] ident;
    private final byte[] data;
    private final byte[] prefix, tail;

    public SectionNames(Interner _in) {
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        ident = (byte[]) _in.internBytes(new byte[]{});
        data = (byte[]) _in.internBytes(new byte[]{});
        // prefix goes through readChunk, which makes a single internBytes call and casts its
        // result just as the other fields do.
        prefix = readChunk(_in);
        tail = (byte[]) _in.internBytes(new byte[]{});

        final byte[] bytes = {};
        _in.internBytes(bytes);
        // Math.min keeps the end of the range within the array, so it is never beyond 4 or the
        // array's length.
        _in.internRange(bytes, 0, Math.min(4, bytes.length));

        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});
        _in.internBytes(new byte[]{});

        new galrirenHeader(_in);

        _in.internBytes(new byte[]{});
    }

    public static byte[] readChunk(Interner _in) {
        byte[] chunk = (byte[]) _in.internBytes(new byte[]{});

        return (chunk);
    }

    public final byte[] getPrefix() {
        return prefix;
    }

    public final byte[] getTail() {
        return tail;
    }

    public final byte[] getData() {
        return data;
    }

    public final byte[] getIdent() {
        return ident;
    }
}
