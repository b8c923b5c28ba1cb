/*
 * Checks the task that writes raw binary images from an executable. By default it writes one file
 * per group of load segments, named by start address. Segments are merged when the gap between
 * them is below a padding threshold, and the gap is filled with zeros. A lower threshold writes
 * each segment alone. A section name writes just that section, with the given suffix. The expected
 * bytes are cut straight out of fw.elf at known file offsets.
 */
package com.fenreren.elf.utils;

import static com.fenreren.elf.utils.Fixtures.path;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjcopyTaskTest {
    @TempDir
    Path out;

    /** fw.elf as readelf -l shows it: .text at file offset 0x1000, .data at 0x106c, .extra at 0x1fac. */
    private final byte[] code = input(0x1000, 0xc);
    /**
     * .data is 0x20 bytes, so in memory it spans 0x806c to 0x808c.
     */
    private final byte[] data = input(0x106c, 0x20);
    private final byte[] extra = input(0x1fac, 4);

    /**
     * Field initializers cannot throw checked exceptions, so any I/O failure is rethrown as an
     * AssertionError. The whole file is read on each call.
     */
    private static byte[] input(int offset, int size) {
        try {
            return Arrays.copyOfRange(Files.readAllBytes(Path.of(path("fw.elf"))), offset, offset + size);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ObjcopyTask objcopy(String executable) {
        ObjcopyTask task = Fixtures.task(new ObjcopyTask());
        task.setExecutableFile(executable);
        task.setOutputDir(out.toString());
        task.setOutputName("fw");
        return task;
    }

    private byte[] written(String name) throws Exception {
        return Files.readAllBytes(out.resolve(name));
    }

    @Test
    void writesLoadSegmentsJoiningThoseCloserThanTheThreshold() throws Exception {
        objcopy(path("fw.elf")).execute();
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(code);
        // .text ends at 0x8000+0xc = 0x800c and .data starts at 0x806c, so the gap of 0x60 (96)
        // zero bytes is below the default threshold.
        joined.write(new byte[0x60]);
        joined.write(data);
        assertArrayEquals(joined.toByteArray(), written("fw_0x8000.bin"));
        // .extra at 0x8fac is 0x8fac-0x808c = 0xf20 bytes past .data's end, too far to merge, so
        // it gets its own file.
        assertArrayEquals(extra, written("fw_0x8fac.bin"));
        assertEquals(2, Files.list(out).count());
    }

    @Test
    void writesEachSegmentAloneBelowALowerThreshold() throws Exception {
        ObjcopyTask task = objcopy(path("fw.elf"));
        // A threshold of 16 is below the 96-byte gap, so .text and .data are no longer merged.
        task.setMaxPaddingMergeSegments(16);
        task.execute();
        assertArrayEquals(code, written("fw_0x8000.bin"));
        assertArrayEquals(data, written("fw_0x806c.bin"));
        assertArrayEquals(extra, written("fw_0x8fac.bin"));
    }

    @Test
    void writesTheNamedSection() throws Exception {
        ObjcopyTask task = objcopy(path("fw.elf"));
        task.setSectionName(".data");
        // With a section name the file is named from the output name plus the suffix, not from an
        // address.
        task.setSuffix(".raw");
        task.execute();
        assertArrayEquals(data, written("fw.raw"));
    }

    @Test
    void refusesAnObjectAMissingExecutableAndAWrongSectionType() {
        String printed = Fixtures.printed(() -> assertThrows(BuildException.class, objcopy(path("obj.o"))::execute));
        assertTrue(printed.contains("[M6] - The file [" + path("obj.o") + "] is not an ELF executable file."));
        printed = Fixtures.printed(() -> assertThrows(BuildException.class, objcopy(null)::execute));
        assertTrue(printed.contains("[M5] - Missing 'executableFile' option."));
        printed = Fixtures.printed(() -> assertThrows(BuildException.class, objcopy(path("no-such.elf"))::execute));
        assertTrue(printed.contains("[M1] - The file [" + path("no-such.elf") + "] could not be loaded.") && !printed.contains("[M0]"), printed);
        printed = Fixtures.printed(() -> assertThrows(BuildException.class, objcopy(path("strtab.elf"))::execute));
        assertTrue(printed.contains("[M7] - Wrong section [.names] type (found 3, expected 1).") && !printed.contains("[M0]"), printed);
    }
}
