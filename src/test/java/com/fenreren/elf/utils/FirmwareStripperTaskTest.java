/*
 * Checks the firmware stripper on fw.elf. By default it writes an ELF with no segments and five
 * sections. It keeps .debug.soar, copies the kernel address table out of .data into a section of
 * its own, and keeps only absolute symbols. A symbol prefix makes it take the table and symbols
 * that carry that prefix. An extensible build also keeps the loadable sections and the program
 * segments. The last test checks the messages for a missing file and for an object file.
 */
package com.fenreren.elf.utils;

import static com.fenreren.elf.utils.Fixtures.load;
import static com.fenreren.elf.utils.Fixtures.path;
import static com.fenreren.elf.utils.Fixtures.section;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galriren.ElfDataSection;
import galriren.ElfFile;
import galriren.ElfSection;
import galriren.ElfSymbol;
import galriren.ElfSymbolTable;
import galriren.GalriRen;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirmwareStripperTaskTest {
    @TempDir
    Path out;

    /**
     * Runs the task into out/fw.out and reloads the result with Fixtures.load, whose shared name
     * pool lets sections from input and output compare equal.
     */
    private ElfFile strip(boolean extensible, String prefix) {
        FirmwareStripperTask task = Fixtures.task(new FirmwareStripperTask());
        task.setExecutableFile(new File(path("fw.elf")));
        task.setOutputDir(out.toFile());
        task.setOutputName("fw");
        task.setOutputFileExtension("out");
        task.setGenerateExtensibleFirmware(extensible);
        task.setSymbolPrefix(prefix);
        task.execute();
        return load(out.resolve("fw.out"));
    }

    /** Each symbol of the output's symbol table as "name=value", all of them absolute. */
    private static List<String> symbols(ElfFile elf) {
        List<String> names = new ArrayList<String>();
        // Reads the first symbol table among the output's elements. Every symbol must be detached
        // from any section object.
        for (ElfSymbol symbol : ((ElfSymbolTable) GalriRen.getMembersOfType(elf, ElfSymbolTable.class)[0]).symbols) {
            assertNull(symbol.getSection());
            // 0xfff1 is the ELF standard's SHN_ABS index. Only the null symbol at index 0 prints
            // "=0 not absolute".
            names.add(symbol.getName() + "=" + Integer.toHexString(symbol.getValue().intValue()) + (symbol.getSectionIndex() == 0xfff1 ? "" : " not absolute"));
        }
        return names;
    }

    /**
     * Copies bytes from (inclusive) to to (exclusive) of the named section's data.
     */
    private static byte[] input(ElfFile elf, String section, int from, int to) {
        return Arrays.copyOfRange(((ElfDataSection) section(elf, section)).getData(), from, to);
    }

    @Test
    void keepsTheDebugSectionTheKernelTableAndTheKernelSymbols() {
        ElfFile input = load(path("fw.elf"));
        ElfFile output = strip(false, "");

        assertEquals(0, output.segments.length);
        assertEquals(5, output.elements.length);
        assertEquals(section(input, ".debug.soar"), section(output, ".debug.soar"));
        // The table is the third element. Its address 0x8074 is .data's start 0x806c plus 8, and
        // its 12 bytes (8 to 20) end at 0x8080, which matches the two table symbols.
        ElfDataSection table = (ElfDataSection) output.elements[2];
        assertEquals(0x8074, table.getAddress().intValue());
        // Flag value 2 is SHF_ALLOC in the ELF standard: the table is allocated but not writable
        // or executable.
        assertEquals(2, table.getFlags());
        assertArrayEquals(input(input, ".data", 8, 20), table.getData());
        // _java_vm_entry at 0x8088 is 0x1c into .data, the same offset that UpdateSectionTaskTest
        // patches.
        assertEquals(List.of("=0 not absolute", "_java_kernel_addresses_table_start=8074", "ON_feature=1234",
                "_java_vm_entry=8088", "_java_kernel_addresses_table_end=8080"), symbols(output));
    }

    @Test
    void takesTheTableAndSymbolsOfThePrefix() {
        // With prefix "fw" the table is .data bytes 20 to 28, that is 0x806c+20 = 0x8080 up to
        // 0x8088. These are the values of fw_java_kernel_addresses_table_start and
        // fw_java_kernel_addresses_table_end.
        ElfFile output = strip(false, "fw");
        assertArrayEquals(input(load(path("fw.elf")), ".data", 20, 28), ((ElfDataSection) output.elements[2]).getData());
        assertEquals(List.of("=0 not absolute", "fwON_feature=5678", "_java_kernel_addresses_table_start=8074",
                "fw_java_thing=9abc", "fw_java_kernel_addresses_table_end=8088",
                "fw_java_kernel_addresses_table_start=8080", "_java_kernel_addresses_table_end=8080"), symbols(output));
    }

    @Test
    void keepsTheLoadableSectionsAndSegmentsOfAnExtensibleFirmware() {
        ElfFile input = load(path("fw.elf"));
        ElfFile output = strip(true, "");

        // The segments are compared element by element with equals, so their order and every field
        // must survive.
        assertArrayEquals(input.segments, output.segments);
        for (String name : new String[] { ".text", ".data", ".bss", ".extra", ".debug.soar" }) {
            assertEquals(section(input, name), section(output, name));
        }
        assertEquals(8, output.elements.length);
        // The extensible build keeps the same five symbols as the default one.
        assertEquals(5, symbols(output).size());
    }

    @Test
    void reportsAMissingExecutable() {
        FirmwareStripperTask task = Fixtures.task(new FirmwareStripperTask());
        task.setExecutableFile(new File(path("no-such.elf")));
        String printed = Fixtures.printed(() -> assertThrows(BuildException.class, task::execute));
        // A file that does not exist surfaces as code M0, wrapping an IllegalAccessException. An
        // object file is refused as not executable.
        assertTrue(printed.contains("[M0] - java.lang.IllegalAccessException: Executable is not a valid file"));

        FirmwareStripperTask objectFile = Fixtures.task(new FirmwareStripperTask());
        objectFile.setExecutableFile(new File(path("obj.o")));
        printed = Fixtures.printed(() -> assertThrows(BuildException.class, objectFile::execute));
        assertTrue(printed.contains("The file [" + path("obj.o") + "] is not an ELF executable file."));
    }
}
