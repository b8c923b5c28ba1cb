package com.fenreren.elf.utils;

import com.fenreren.product.ProductOptions;

/**
 * Options for dumping the loadable segments or a named section of an ELF executable.
 */
public final class DumpOptions extends ProductOptions {
    public String executableFile;
    public String outputDir;
    public String baseName;
    public String extension;
    /**
     * Segments separated by fewer bytes than this are joined with zero fill.
     */
    public int maxPaddingMergeSegments;
    public String sectionName;

    public DumpOptions() {
        this.outputDir = System.getProperty("user.dir");
        this.baseName = "executable";
        this.extension = ".bin";
        this.maxPaddingMergeSegments = 256;
    }
}
