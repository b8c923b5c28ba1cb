/*
 * Checks the task that packs object files and archives into one static archive. A helper builds
 * the task over fixture file sets, and it writes libfw.a into a temporary directory. One test
 * parses that archive back and checks the order of its members, the bytes of one member, and its
 * symbol index. The other checks that an input that is neither ELF nor an archive stops the build
 * and leaves no output behind.
 */
package com.fenreren.elf.utils;

import static com.fenreren.elf.utils.Fixtures.path;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galriren.Archive;
import galriren.ArchiveMember;
import galriren.ArchiveParser;
import galriren.ArchiveSymbol;
import galriren.DefaultNamePool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.FileSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateArchiveTaskTest {
    @TempDir
    Path out;

    /**
     * Adds one FileSet per include pattern, each rooted at the fixture directory, since path("")
     * resolves to that directory itself. The includes therefore reach the task in the order given.
     * Each set gets the task's project, because Ant needs a project to scan a file set.
     */
    private CreateArchiveTask archiveOf(String... includes) {
        CreateArchiveTask task = Fixtures.task(new CreateArchiveTask());
        task.setOutputDir(out.toString());
        task.setOutputName("libfw");
        for (String include : includes) {
            FileSet files = new FileSet();
            files.setProject(task.getProject());
            files.setDir(new File(path("")));
            files.setIncludes(include);
            task.addFileset(files);
        }
        return task;
    }

    @Test
    void archivesObjectsAndArchiveMembersWithTheirDefinedSymbols() throws Exception {
        archiveOf("obj.o", "firmware_object_file.o", "libextra.a").execute();

        byte[] bytes = Files.readAllBytes(out.resolve("libfw.a"));
        Archive archive = new ArchiveParser(new DefaultNamePool(), null).parse("libfw.a", bytes);
        List<String> members = new ArrayList<String>();
        for (ArchiveMember member : archive.getMembers()) {
            members.add(new String(member.getName()));
        }
        assertEquals(List.of("obj.o", "firmware_object_file.o", "lib.o"), members);
        // The second member's data must equal the input object file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of(path("firmware_object_file.o"))), archive.getMembers()[1].getData());

        List<String> symbols = new ArrayList<String>();
        for (ArchiveSymbol symbol : archive.getSymbols()) {
            symbols.add(new String(symbol.getName()) + " in " + new String(symbol.getMember().getName()));
        }
        // Symbols are listed member by member in archive order. calib appears under both obj.o and
        // firmware_object_file.o, so the same name defined in two members is kept for each.
        assertEquals(List.of("entry in obj.o", "weak_value in obj.o", "calib in obj.o", "shared_block in obj.o",
                "_start in firmware_object_file.o", "calib in firmware_object_file.o",
                "_java_kernel_addresses_table_start in firmware_object_file.o",
                "_java_kernel_addresses_table_end in firmware_object_file.o",
                "fw_java_kernel_addresses_table_start in firmware_object_file.o",
                "fw_java_kernel_addresses_table_end in firmware_object_file.o",
                "_java_vm_entry in firmware_object_file.o", "buffer in firmware_object_file.o",
                "extra_word in firmware_object_file.o", "lib_function in lib.o"), symbols);
    }

    @Test
    void refusesAnInputThatIsNeitherElfNorArchive() {
        CreateArchiveTask task = archiveOf("obj.o", "fw.s");
        String printed = Fixtures.printed(() -> assertThrows(BuildException.class, task::execute));
        assertTrue(printed.contains("[M12] - The file [" + path("fw.s") + "] is not an ELF archive file."));
        assertFalse(Files.exists(out.resolve("libfw.a")));
    }
}
