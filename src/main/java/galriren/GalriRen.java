/*
 * Static helpers that load and save ELF files as whole byte arrays and filter a file's sections by
 * class. readElfFile reads the complete file with readAllBytes and passes the bytes and the
 * absolute path to ElfParser.load; a failed read gives null instead of an exception. The write
 * helpers report an I/O failure as false. The public int fields are instance state holding header
 * values, and none of the static helpers here reads or sets them.
 */
package galriren;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

public class GalriRen {
    public int machine;
    public int elfType, version;
    public int entryPoint;
    public int sectionHeaderOffset, programHeaderOffset, elfFlags;
    public int headerSize, programHeaderCount, programHeaderEntrySize;
    public int sectionHeaderCount, sectionHeaderEntrySize,
            sectionNameIndex;
    public int symbolCount;
    public int relocationCount;
    public int dynamicCount;
    public int noteCount;
    public int alignment;

    /*
     * Get all members of a certain type
     *
     * @param elfFile the file whose sections are searched
     * @param clazz the class to resolve the type from
     */
    public static Section[] getMembersOfType(ElfFileView elfFile,
            Class clazz) {
        // The result array's runtime component type is clazz, so callers can cast it to a narrower
        // type such as ElfSymbolTable[]; clazz must be Section or one of its subtypes, or the cast
        // to Section[] throws ClassCastException.
        final ArrayList result = new ArrayList();
        final Section[] allMembers = elfFile.getElements();

        for (int m = 0; m < allMembers.length; m++) {
            final Section mem = allMembers[m];
            // isAssignableFrom also matches subclasses and implementing classes, so asking for
            // Section returns every element, with the file's order kept.
            if (clazz.isAssignableFrom(mem.getClass())) {
                result.add(mem);
            }
        }

        return ((Section[]) result
                .toArray((Section[]) Array.newInstance(clazz, result.size())));
    }

    /**
     * Uses the same filter but appends matches to the caller's list and leaves anything already in
     * it.
     */
    public static void collectMembersOfType(ElfFileView elfFile,
            Class type, ArrayList result) {
        final Section[] allMembers = elfFile.getElements();

        for (int m = 0; m < allMembers.length; m++) {
            final Section mem = allMembers[m];
            if (type.isAssignableFrom(mem.getClass())) {
                result.add(mem);
            }
        }
    }

    public static boolean isLoadableSection(Section section) {
        // True when the flags have the 0x2 bit set, so flags 6 give true and flags 5 give false.
        return ((section.getFlags() & 2) != 0);
    }

    // /////////////////////////////////////////
    // Helpers for loading ELF files //
    // /////////////////////////////////////////

    public static ElfFile readElfFile(ElfParser reader, File f) {
        // The absolute path is used both to read the file and as the name handed to load.
        final byte[] bytes = readAllBytes(f.getAbsolutePath());
        if (bytes != null)
            return (reader.load(f.getAbsolutePath(), bytes));
        return (null);
    }

    public static void assertTrue(boolean cond) {
        if (!cond)
            throw new AssertionError();
        return;
    }

    public static int readInt(byte m[], int pos, boolean little) {

        // Combines the four bytes at pos through pos+3, and masking each with 0xff stops sign
        // extension; for the bytes 01 02 03 04 the little-endian result is 0x04030201 and the
        // big-endian one is 0x01020304. A pos closer than four bytes to the end throws
        // ArrayIndexOutOfBoundsException.
        if (little)
            return (m[pos++] & 0xff)
                    | ((m[pos++] & 0xff) << 8)
                    | ((m[pos++] & 0xff) << 16)
                    | ((m[pos] & 0xff) << 24);

        return ((m[pos++] & 0xff) << 24)
                | ((m[pos++] & 0xff) << 16)
                | ((m[pos++] & 0xff) << 8)
                | (m[pos] & 0xff);
    }

    public static byte[] readAllBytes(String sCodename) {
        byte m[] = null;
        DataInputStream s = null;

        try {
            s = new DataInputStream(new FileInputStream(sCodename));

            // The array is sized from available() and filled in one readFully call; if the stream
            // ends before the array is full, the EOFException branch returns it with zero bytes at
            // the end.
            m = new byte[s.available()];
            s.readFully(m);
        } catch (EOFException e) {
            // keep the partly filled array
        } catch (IOException e) {
            // A missing or unreadable file gives null, and errors while closing are ignored.
            return null;
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException p) {
                }
            }
        }

        return m;
    }

    public static boolean writeAllBytes(byte bytes[], String dstFile) {
        // A null array throws NullPointerException here instead of returning false.
        return (writeBytesRange(bytes, 0, bytes.length, dstFile));
    }

    // Writes the bytes from index ofsFrom up to, not including, ofsTo
    public static boolean writeBytesRange(byte bytes[],
            int ofsFrom, int ofsTo,
            String dstFile) {
        FileOutputStream s = null;

        try {
            s = new FileOutputStream(dstFile);

            // The count is ofsTo - ofsFrom, so 16 to 48 writes 32 bytes; a range outside the array
            // throws IndexOutOfBoundsException, which is not an IOException and so reaches the
            // caller, although the finally block still closes the stream.
            s.write(bytes, ofsFrom, ofsTo - ofsFrom);
            s.close();
            // Clearing the reference after a successful close keeps the finally block from closing
            // the stream a second time, and a failure in that close still returns false.
            s = null;
            return (true);
        } catch (IOException e) {
            return (false);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
