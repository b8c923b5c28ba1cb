/*
 * Static helpers that split a character array at each comma and narrow 8-bit characters to bytes.
 */
package galriren;

public abstract class CharSplitter
{
    /**
     * Split the text at each comma.
     */
    public static char[][] splitCommas(char[] text, char c)
    {
        // Commas are recorded from the end backwards, leaving positions[offset..] in ascending
        // order.
        int[] positions = new int[text.length];

        // retrieve the positions.

        int offset = positions.length;

        for (int i = text.length; --i >= 0; ) {
            if (text[i] == ',') {
                positions[--offset] = i;
            }
        }

        // With no comma, the input array itself is returned as the only piece.
        if (offset == positions.length) {
            // one item.

            return new char[][] { text };
        }

        // split.

        char[][] characters = new char[positions.length + 1 - offset][];

        int k = 0;

        // For "a,b": offset is 2 and positions[2] = 1, giving "a" here and, after an empty middle
        // loop, "b" of length 3 - 1 - 1.
        characters[k] = new char[positions[offset]];
        System.arraycopy(text, 0, characters[k],
                         0, characters[k].length);

        for (int i = offset; ++i < positions.length; ) {
            characters[++k] = new char[positions[i] - positions[i - 1] - 1];

            System.arraycopy(text, positions[i - 1] + 1, characters[k],
                         0, characters[k].length);
        }

        characters[++k] = new char[text.length - positions[positions.length - 1] - 1];

        System.arraycopy(text, positions[positions.length - 1] + 1, characters[k],
                            0, characters[k].length);

        return characters;
    }

    /**
     * Convert 8-bit characters to bytes.
     */
    public static byte[] toBytes(char[] text)
    {
        byte[] bytes = new byte[text.length];

        for (int i = 0, size = text.length; i < size; i++) {
            int c = text[i];

            // Without assertions enabled, the cast silently keeps only the low 8 bits.
            assert (c & 0xFF00) == 0;

            bytes[i] = (byte) c;
        }

        return bytes;
    }
}
