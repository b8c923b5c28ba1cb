/*
 * Checks the task that overwrites bytes in a section with a file's content and writes the result
 * to out/patched. The write starts at the section's start, or at the place a named symbol points
 * to. Each success case patches the input's .data in memory and compares it with the output. It
 * also checks that .text and the segment count are unchanged. Each failure case checks the printed
 * message and that no output file was written.
 */
package com.fenreren.elf.utils;

import static com.fenreren.elf.utils.Fixtures.load;
import static com.fenreren.elf.utils.Fixtures.path;
import static com.fenreren.elf.utils.Fixtures.section;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galriren.ElfDataSection;
import galriren.ElfFile;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateSectionTaskTest {
    /**
     * assertPatched assumes that patch.bin holds exactly these four bytes.
     */
    private static final byte[] PATCH = { (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef };

    @TempDir
    Path out;

    private UpdateSectionTask update(String file, String content) {
        UpdateSectionTask task = Fixtures.task(new UpdateSectionTask());
        task.setFile(path(file));
        task.setSectionFile(path(content));
        task.setOutputDir(out.toString());
        task.setOutputName("patched");
        return task;
    }

    /** The input's .data with the patch laid at offset, and the output's .data. */
    private void assertPatched(String file, int offset) {
        ElfFile input = load(path(file));
        ElfFile output = load(out.resolve("patched"));
        // Cloning keeps the expected bytes apart from the data of the loaded input section.
        byte[] expected = ((ElfDataSection) section(input, ".data")).getData().clone();
        System.arraycopy(PATCH, 0, expected, offset, PATCH.length);
        assertArrayEquals(expected, ((ElfDataSection) section(output, ".data")).getData());
        assertEquals(section(input, ".text"), section(output, ".text"));
        assertEquals(input.segments.length, output.segments.length);
    }

    @Test
    void overwritesTheNamedSectionFromItsStart() {
        UpdateSectionTask task = update("fw.elf", "patch.bin");
        task.setSectionName(".data");
        task.execute();
        assertPatched("fw.elf", 0);
    }

    @Test
    void overwritesFromTheSymbolInAnExecutableAndInAnObject() {
        UpdateSectionTask task = update("fw.elf", "patch.bin");
        task.setSymbolName("_java_vm_entry");
        task.execute();
        // In the executable the offset is the symbol value minus the section address: 0x8088 -
        // 0x806c = 0x1c.
        assertPatched("fw.elf", 0x1c);

        task = update("obj.o", "patch.bin");
        task.setSymbolName("calib");
        task.execute();
        // In the object file, calib lies 8 bytes into .data.
        assertPatched("obj.o", 8);
    }

    private void assertFails(UpdateSectionTask task, String message) {
        String printed = Fixtures.printed(() -> assertThrows(BuildException.class, task::execute));
        assertTrue(printed.contains(message), printed);
        assertFalse(Files.exists(out.resolve("patched")));
    }

    @Test
    void refusesContentThatDoesNotFit() {
        UpdateSectionTask task = update("fw.elf", "blob.bin");
        task.setSymbolName("_java_vm_entry");
        // The size reported is the room left after the symbol, not the whole section: 0x20 - 0x1c
        // = 4 bytes, which is less than blob.bin's 11.
        assertFails(task, "[M8] - Section '.data' size (4 bytes) is lower than the content size (11 bytes).");
    }

    @Test
    void refusesAnUnknownFileSectionOrSymbolAndNeither() {
        // Each failure uses a new task, so exactly one of section and symbol is set.
        UpdateSectionTask task = update("fw.elf", "patch.bin");
        task.setSectionName(".nothing");
        assertFails(task, "[M9] - Section '.nothing' not found.");
        task = update("fw.elf", "patch.bin");
        task.setSymbolName("nothing");
        assertFails(task, "[M11] - Symbol 'nothing' not found.");
        // With neither sectionName nor symbolName set, the task fails with M5.
        assertFails(update("fw.elf", "patch.bin"), "[M5] - Missing 'sectionName or symbolName' option.");
        task = update("no-such.elf", "patch.bin");
        task.setSectionName(".data");
        assertFails(task, "[M1] - The file [" + path("no-such.elf") + "] could not be loaded.");
    }
}
