package com.fenreren.elf.utils;

import com.fenreren.product.ProductTask;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;

/**
 * The {@code CreateArchiveTask} is a specialized Apache Ant task for creating an ELF archive. It's an
 * Ant-specific extension of the general purpose {@link ProductTask}, which allows the task to integrate seamlessly
 * with an Ant build process. This task provides functionality to create an archive of files specified using FileSets,
 * and it also allows for configuring the output directory, name, and suffix of the generated archive.
 */
public class CreateArchiveTask extends ProductTask {

    /**
     * Holds the FileSet instances which represent the files to be included in the archive.
     */
    private final ArrayList fileSetVect = new ArrayList();

    /**
     * Creates a new product instance for the archive task.
     *
     * @return A new {@link CreateArchive} instance.
     */
    @Override
    protected CreateArchive newProduct() {
        return new CreateArchive();
    }

    /**
     * Retrieves the product associated with the task.
     *
     * @return The associated {@link CreateArchive} product.
     */
    @Override
    public CreateArchive getProduct() {
        return (CreateArchive) super.getProduct();
    }

    /**
     * Retrieves the options of the task, represented by {@link CreateArchiveOptions}.
     *
     * @return The associated {@link CreateArchiveOptions} options.
     */
    @Override
    public CreateArchiveOptions getOptions() {
        return getProduct().getArchiveOptions();
    }

    /**
     * Sets the output directory for the generated archive.
     *
     * @param outputDir The output directory.
     */
    public void setOutputDir(String outputDir) {
        getOptions().outputDir = outputDir;
    }

    /**
     * Sets the name of the generated archive.
     *
     * @param outputName The output file name.
     */
    public void setOutputName(String outputName) {
        getOptions().outputName = outputName;
    }

    /**
     * Sets the suffix for the output archive filename.
     *
     * @param suffix The suffix for the archive filename.
     */
    public void setSuffix(String suffix) {
        getOptions().suffix = suffix;
    }

    /**
     * Adds a FileSet to the list of FileSets to be included in the archive.
     * This method adheres to the Apache Ant convention for adding filesets to tasks.
     *
     * @param set The FileSet to include in the archive.
     */
    public void addFileset(FileSet set) {
        // Filesets are kept in the order added and scanned in that order by execute, which sets
        // the member order of the archive.
        this.fileSetVect.add(set);
    }

    /**
     * Executes the task, creating the archive.
     * This method adheres to the Apache Ant convention for task execution.
     */
    @Override
    public void execute() {
        // Each included file becomes an absolute path followed by the path separator, e.g.
        // "/a/x.o:/a/y.o:" on a Unix-like system; with no filesets the list stays empty.
        StringBuilder fileList = new StringBuilder();
        for (final Object element : this.fileSetVect) {
            final FileSet fileSet = (FileSet) element;
            // The scanner is evaluated at execution time, so files created by earlier targets are
            // included.
            final DirectoryScanner directoryScanner = fileSet.getDirectoryScanner(this.getProject());
            for (final String name : directoryScanner.getIncludedFiles()) {
                File file = new File(directoryScanner.getBasedir(), name);
                fileList.append(file.getAbsolutePath());
                fileList.append(File.pathSeparatorChar);
            }
        }

        // This must be assigned before super.execute(), since CreateArchive.run reads
        // options.files; it replaces any value set earlier.
        CreateArchiveTask.this.getOptions().files = CreateArchiveOptions.split(fileList.toString(),
                File.pathSeparatorChar);

        super.execute();
    }

}
