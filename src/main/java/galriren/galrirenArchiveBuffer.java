/*
 * Keeps a byte writer together with a table of integer offsets keyed by byte arrays. Because
 * arrays use identity equality, a lookup finds only the same array object that was stored.
 */
package galriren;

import java.util.HashMap;

class galrirenArchiveBuffer {
    private final HashMap<byte[], Integer> offsets = new HashMap<byte[], Integer>();

    public galrirenArchiveBuffer() {
    }

    public int getOffset(byte[] name) {
        return offsets.get(name);
    }

    public void putOffset(byte[] name, int value) {
        offsets.put(name, value);
    }

    public galrirenByteWriter buffer = new galrirenByteWriter();
}
