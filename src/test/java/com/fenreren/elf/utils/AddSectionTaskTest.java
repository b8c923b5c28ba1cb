/*
 * Tests AddSectionTask end to end on fixture files. One case runs a successful addition and checks
 * that the new section holds the given file's bytes while the rest of the ELF stays comparable
 * with the input. The other case checks failures on missing options and missing input files.
 * Fixtures supplies task setup, fixture paths, loading, section lookup by name and capture of
 * printed output.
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
import galriren.ElfSymbolTable;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddSectionTaskTest {
    @TempDir
    Path out;

    @Test
    void addsTheFileAsANewProgbitsSection() throws Exception {
        AddSectionTask task = Fixtures.task(new AddSectionTask());
        task.setFile(path("fw.elf"));
        task.setSectionFile(path("blob.bin"));
        task.setSectionName(".blob");
        task.setSectionAlignment(4);
        task.setOutputDir(out.toString());
        task.setOutputName("with-blob.elf");
        task.setVerboseLevel(1);
        // Verbose level 1 is set before execute, and the captured output must contain the success
        // line naming the resolved output path.
        String printed = Fixtures.printed(task::execute);

        Path result = out.resolve("with-blob.elf");
        assertTrue(printed.contains("INFO: Successfully generated " + result));
        ElfFile input = load(path("fw.elf"));
        ElfFile output = load(result);
        ElfDataSection blob = (ElfDataSection) section(output, ".blob");
        // The new section must have type 1, flags 0 and the requested alignment of 4, and its data
        // must equal the blob file byte for byte.
        assertEquals(1, blob.getType());
        assertEquals(0, blob.getFlags());
        assertEquals(4, blob.getAlignment());
        assertArrayEquals(Files.readAllBytes(Path.of(path("blob.bin"))), blob.getData());
        // The output gains exactly one section while .text, the symbol array and the segment count
        // stay the same as in the input.
        assertEquals(input.elements.length + 1, output.elements.length);
        assertEquals(section(input, ".text"), section(output, ".text"));
        assertArrayEquals(((ElfSymbolTable) section(input, ".symtab")).symbols, ((ElfSymbolTable) section(output, ".symtab")).symbols);
        assertEquals(input.segments.length, output.segments.length);
    }

    @Test
    void reportsEveryMissingOptionAndAMissingFile() {
        AddSectionTask task = Fixtures.task(new AddSectionTask());
        // With no options set, one run must report all three missing options before it throws,
        // instead of stopping at the first.
        String printed = Fixtures.printed(() -> assertThrows(BuildException.class, task::execute));
        assertTrue(printed.contains("Missing 'file' option."));
        assertTrue(printed.contains("Missing 'sectionFile' option."));
        assertTrue(printed.contains("Missing 'sectionName' option."));

        AddSectionTask missingFile = Fixtures.task(new AddSectionTask());
        missingFile.setFile(path("fw.elf"));
        missingFile.setSectionFile(path("no-such.bin"));
        missingFile.setSectionName(".blob");
        missingFile.setOutputDir(out.toString());
        printed = Fixtures.printed(() -> assertThrows(BuildException.class, missingFile::execute));
        // The expected text matches ErrorMessage.fileNotLoaded, whose code is 1, with the missing
        // section file's path as its argument.
        assertTrue(printed.contains("[M1] - The file [" + path("no-such.bin") + "] could not be loaded."));
        missingFile.setFile(path("no-such.elf"));
        // The same task is run again with a missing input ELF as well, and the assertion also
        // requires that no [M0] text appears, passing the printed output as the failure message.
        printed = Fixtures.printed(() -> assertThrows(BuildException.class, missingFile::execute));
        assertTrue(printed.contains("[M1] - The file [" + path("no-such.elf") + "] could not be loaded.") && !printed.contains("[M0]"), printed);
        // Neither failed run may leave a file named executable in the output directory.
        assertFalse(Files.exists(out.resolve("executable")));
    }
}
