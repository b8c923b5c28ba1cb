/*
 * Settings for SectionPatchCommand; output defaults to the working directory and the name
 * "executable", and the other fields stay null until set.
 */
package com.fenreren.elf.utils;

import com.fenreren.product.ProductOptions;

public final class SectionPatchOptions extends ProductOptions {
    public String executableFile;
    public String sectionFile;
    public String outputDir;
    public String baseName;
    public String sectionName;
    public String symbolName;

    public SectionPatchOptions() {
        this.outputDir = System.getProperty("user.dir");
        this.baseName = "executable";
    }
}
