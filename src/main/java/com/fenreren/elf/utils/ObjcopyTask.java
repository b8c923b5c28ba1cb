package com.fenreren.elf.utils;

import com.fenreren.product.ProductTask;

/**
 * The {@code ObjcopyTask} class extends the {@link ProductTask} and encapsulates a task for processing ELF files.
 * <p>
 * This class provides specific methods to set various options of the ELF file processing task, such as the input
 * executable file, the output directory and name, the file extension, the maximum padding merge segments, and the
 * section name.
 */
public class ObjcopyTask extends ProductTask {

    /**
     * Instantiate the product for the task execution.
     *
     * @return A new instance of {@link Objcopy}.
     */
    @Override
    protected com.fenreren.product.Product newProduct() {
        return new DumpCommand();
    }

    /**
     * Retrieves the options of the task.
     *
     * @return The task options.
     */
    @Override
    public DumpOptions getOptions() {
        return (DumpOptions) getProduct().getOptions();
    }

    /**
     * Sets the input executable file for the task.
     *
     * @param executableFile The input executable file.
     */
    public void setExecutableFile(String executableFile) {
        // Ant passes String attributes as written, without resolving them against the project base
        // directory.
        getOptions().executableFile = executableFile;
    }

    /**
     * Sets the output directory for the generated file.
     *
     * @param outputDir The output directory of the task.
     */
    public void setOutputDir(String outputDir) {
        getOptions().outputDir = outputDir;
    }

    /**
     * Sets the output name for the generated file.
     *
     * @param outputName The output name for the generated file.
     */
    public void setOutputName(String outputName) {
        // Stored as the base name; the suffix attribute supplies the extension separately.
        getOptions().baseName = outputName;
    }

    /**
     * Sets the file extension for the output file.
     *
     * @param outputFileExtension The file extension of the output file.
     */
    public void setSuffix(String outputFileExtension) {
        // The Ant attribute is suffix while the stored field is extension.
        getOptions().extension = outputFileExtension;
    }

    /**
     * Sets the maximum number of padding merge segments.
     *
     * @param maxPaddingMergeSegments The maximum padding merge segments.
     */
    public void setMaxPaddingMergeSegments(int maxPaddingMergeSegments) {
        getOptions().maxPaddingMergeSegments = maxPaddingMergeSegments;
    }

    /**
     * Sets the section name to be considered during the task processing.
     *
     * @param sectionName The section name to be considered during the task processing.
     */
    public void setSectionName(String sectionName) {
        getOptions().sectionName = sectionName;
    }

}
