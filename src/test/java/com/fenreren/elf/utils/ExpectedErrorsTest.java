/*
 * Checks the expected-errors file. Each test runs an AddSectionTask that has no sectionName, so it
 * logs one error, code 5, with the message "Missing 'sectionName' option." When the logged errors
 * match the file, nothing is printed. When they differ, the build fails and names both the
 * unexpected error and the expectation that was not met. A line without three comma-separated
 * fields is refused, and the failure gives its line number.
 */
package com.fenreren.elf.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExpectedErrorsTest {
    @TempDir
    Path dir;

    /** AddSectionTask without its sectionName, checked against the given expected-errors file. */
    private String runExpecting(String... lines) throws Exception {
        // Files.write writes each string as its own line, so the argument order is the file's line
        // order.
        Path expected = Files.write(dir.resolve("expected.txt"), java.util.List.of(lines));
        AddSectionTask task = Fixtures.task(new AddSectionTask());
        task.setFile("fw.elf");
        task.setSectionFile("blob.bin");
        task.setExpectedErrorsFilename(expected.toString());
        return Fixtures.printed(task::execute);
    }

    @Test
    void passesWhenTheLoggedErrorsAreTheExpectedOnes() throws Exception {
        // The "#" line and the blank line are skipped. The third field is only the start of the
        // logged message, so it need not hold the whole text.
        assertEquals("", runExpecting("# the one error", "", "ELF UTILS,5,Missing 'sectionName'"));
    }

    @Test
    void failsAndNamesTheErrorsThatDiffer() {
        // Code 6 is given where the task logs 5, so this single error is reported as both
        // unexpected and not logged.
        BuildException failure = assertThrows(BuildException.class, () -> runExpecting("ELF UTILS,6,Missing 'sectionName'"));
        assertTrue(failure.getMessage().contains("Unexpected ELF UTILS ERROR [M5] - Missing 'sectionName' option."));
        assertTrue(failure.getMessage().contains("Expected error not logged: ELF UTILS,6,Missing 'sectionName'"));
    }

    @Test
    void refusesALineWithoutThreeFields() {
        BuildException failure = assertThrows(BuildException.class, () -> runExpecting("# header", "ELF UTILS,5"));
        assertTrue(failure.getMessage().endsWith("at line 2: expected 3 fields but found 2"));
    }
}
