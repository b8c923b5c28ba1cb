package com.fenreren.elf.utils;

import com.fenreren.product.ProductTask;

/**
 * The {@code AddSectionTask} is a specialized Ant task for adding a new section to an ELF file. It extends
 * {@link ProductTask} to provide the additional capability of defining options such as input file, section file,
 * section name, section alignment, output directory, and output name.
 */
public class AddSectionTask extends ProductTask {

    /**
     * Creates a new instance of the {@link AddSection} product.
     *
     * @return A new {@link AddSection} instance.
     */
    @Override
    protected com.fenreren.product.Product newProduct() {
        return new AddSection();
    }

    /**
     * Retrieves the options of the {@link AddSection} product.
     *
     * @return The options of the product.
     */
    @Override
    public AddSectionOptions getOptions() {
        // The cast holds because AddSection.newOptions always creates an AddSectionOptions; every
        // setter below writes through this object.
        return (AddSectionOptions) getProduct().getOptions();
    }

    /**
     * Sets the ELF file to which the new section is added.
     *
     * @param file The input file name.
     */
    public void setFile(String file) {
        // Ant passes a String attribute as written, without resolving it against the project base
        // directory, so a relative path depends on the working directory.
        getOptions().file = file;
    }

    /**
     * Sets the file from which the section data will be taken to be inserted into the ELF file.
     *
     * @param sectionFile The section file name.
     */
    public void setSectionFile(String sectionFile) {
        getOptions().sectionFile = sectionFile;
    }

    /**
     * Sets the name of the ELF section.
     *
     * @param sectionName The name of the ELF section.
     */
    public void setSectionName(String sectionName) {
        getOptions().sectionName = sectionName;
    }

    /**
     * Sets the alignment of the new section.
     *
     * @param alignment The alignment.
     */
    public void setSectionAlignment(int alignment) {
        // Ant converts the attribute text to an int; a non-numeric value fails the build before
        // this setter runs.
        getOptions().alignment = alignment;
    }

    /**
     * Sets the output directory where the resulting ELF file will be stored.
     *
     * @param outputDir The output directory.
     */
    public void setOutputDir(String outputDir) {
        getOptions().outputDir = outputDir;
    }

    /**
     * Sets the name of the resulting ELF file.
     *
     * @param outputName The output file name.
     */
    public void setOutputName(String outputName) {
        getOptions().outputName = outputName;
    }

}
