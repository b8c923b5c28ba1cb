/*
 * Checks the ELF library directly. One test writes a loaded file and parses it back to the same
 * model. Others check that clearing a section's link or segment breaks equality, that non-ELF data
 * is refused with code 5, and that toString shows symbol and relocation fields. All loads in an
 * instance share one name pool, so names and sections from separate loads compare equal.
 */
package galriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.product.error.ErrorLog;
import com.fenreren.product.error.LocalizedError;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;

class ElfLibraryTest {
    /**
     * Shared by load and by the writer, so parsed and rewritten files resolve names from one pool.
     */
    private final DefaultNamePool names = new DefaultNamePool();

    private ElfFile load(String name) {
        return GalriRen.readElfFile(new ElfParser(this.names), new File("src/test/resources/elf/" + name));
    }

    @Test
    void writesBackWhatItLoads() throws Exception {
        ErrorLog errors = new ErrorLog();
        // One writer for both files, as a second writeFile must lay out its file afresh.
        ElfWriter writer = new ElfWriter(this.names, errors);
        for (String name : new String[] { "obj.o", "fw.elf" }) {
            ElfFile input = load(name);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            writer.writeFile(input, output);
            byte[] bytes = output.toByteArray();
            // The written bytes are parsed under the same name and compared with a fresh load.
            // lastIndex -1 shows that the writer logged nothing.
            assertEquals(load(name), new ElfParser(this.names).load(name, bytes), name);
            assertEquals(-1, errors.lastIndex);
        }
    }

    @Test
    void sectionsWithoutTheirLinkOrSegmentDiffer() {
        ElfFile unlinked = load("fw.elf");
        ElfFile unloaded = load("fw.elf");
        // One copy loses every link and the other every segment, so each inequality proves that
        // equals looks at that field.
        for (int i = 0; i < unlinked.elements.length; i++) {
            unlinked.elements[i].link = null;
            unloaded.elements[i].segment = null;
        }
        assertNotEquals(load("fw.elf"), unlinked);
        assertNotEquals(load("fw.elf"), unloaded);
    }

    @Test
    void refusesDataThatIsNotElf() {
        LocalizedError error = assertThrows(ElfException.class, () -> load("fw.s"));
        assertEquals(5, error.code);
        // The message is built from the error's code and arguments.
        assertTrue(LocalizedError.formatMessage(error.code, error.args, error.getMessages()).endsWith("fw.s' is not an ELF file."));
    }

    @Test
    void printsSymbolsAndRelocationsWithTheirFields() {
        String printed = load("obj.o").toString();
        // Expected format: index, then name, type, binding, visibility, value in hex, size in
        // decimal, and section or COMMON.
        assertTrue(printed.contains("3:\t[entry] FUNC GLOBAL DEFAULT Value=0x0 Size=17 .text\n"), printed);
        assertTrue(printed.contains("7:\t[shared_block] OBJECT GLOBAL DEFAULT Value=0x4 Size=16 COMMON\n"), printed);
        assertTrue(printed.contains("Section .rel.text\n1\t2 ]\texternal_function\n"), printed);
        assertTrue(printed.contains("Machine = 3\nEndianness = littleEndian\nFlags = 0\n"), printed);
    }
}
