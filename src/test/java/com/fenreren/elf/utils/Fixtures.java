package com.fenreren.elf.utils;

import com.fenreren.product.ProductTask;
import galriren.DefaultNamePool;
import galriren.ElfFile;
import galriren.ElfParser;
import galriren.ElfSection;
import galriren.GalriRen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.tools.ant.Project;

/** The committed ELF fixtures and running a task the way Ant does. */
final class Fixtures {
    /** One pool for every load, so that equal names are the same arrays and sections compare. */
    private static final DefaultNamePool NAMES = new DefaultNamePool();

    static String path(String name) {
        return Paths.get("src/test/resources/elf", name).toAbsolutePath().toString();
    }

    static <T extends ProductTask> T task(T task) {
        Project project = new Project();
        project.init();
        task.setProject(project);
        return task;
    }

    static ElfFile load(String path) {
        return GalriRen.readElfFile(new ElfParser(NAMES), Paths.get(path).toFile());
    }

    static ElfFile load(Path path) {
        return load(path.toString());
    }

    static ElfSection section(ElfFile elf, String name) {
        for (ElfSection section : elf.elements) {
            if (new String(section.getName()).equals(name)) {
                return section;
            }
        }
        return null;
    }

    /** Runs the action and returns what it printed. */
    static String printed(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return buffer.toString();
    }
}
