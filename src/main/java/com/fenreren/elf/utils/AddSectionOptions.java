package com.fenreren.elf.utils;

/**
 * Options of AddSection: the ELF file, the file whose bytes become the new section, its name and
 * alignment, and where the result is written (default "executable" in the working directory).
 */
public final class AddSectionOptions extends com.fenreren.product.ProductOptions {
    public String file;
    public String sectionFile;
    public String sectionName;
    public int alignment;
    public String outputDir = System.getProperty("user.dir");
    public String outputName = "executable";
}
