package com.fenreren.elf.utils;

import com.fenreren.product.ProductTask;

/**
 * {@code UpdateSectionTask} extends {@link ProductTask} and is a specialized task for modifying an existing section
 * within an ELF file. The parameters that can be set include the input executable file, the new section file,
 * section name, symbol name, output directory, and output name.
 */
public class UpdateSectionTask extends ProductTask {

    /**
     * Creates the UpdateSection product whose options the setters below fill in.
     */
    @Override
    protected com.fenreren.product.Product newProduct() {
        return new SectionPatchCommand();
    }

    /**
     * Cast to the concrete options type so the setters can assign its public fields directly.
     */
    @Override
    public SectionPatchOptions getOptions() {
        return (SectionPatchOptions) getProduct().getOptions();
    }

    /**
     * Sets the input executable file in which the section will be updated.
     *
     * @param executableFile The input ELF file.
     */
    public void setFile(String executableFile) {
        // The Ant attribute is file while the stored field is executableFile.
        getOptions().executableFile = executableFile;
    }

    /**
     * Sets the file containing the data that will replace the current section content.
     *
     * @param sectionFile The name of the file from which the section content will be replaced.
     */
    public void setSectionFile(String sectionFile) {
        getOptions().sectionFile = sectionFile;
    }

    /**
     * Sets the name of the section that will be updated or replaced in the ELF file.
     *
     * @param sectionName The name of the section to be updated.
     */
    public void setSectionName(String sectionName) {
        getOptions().sectionName = sectionName;
    }

    /**
     * Sets the symbol name whose value will be updated or replaced in the ELF file.
     *
     * @param symbolName The name of the symbol to be updated.
     */
    public void setSymbolName(String symbolName) {
        getOptions().symbolName = symbolName;
    }

    /**
     * Sets the output directory where the updated ELF file will be saved.
     *
     * @param outputDir The output directory.
     */
    public void setOutputDir(String outputDir) {
        getOptions().outputDir = outputDir;
    }

    /**
     * Sets the name of the updated ELF file.
     *
     * @param outputName The name of the updated ELF file.
     */
    public void setOutputName(String outputName) {
        // The Ant attribute is outputName while the stored field is baseName.
        getOptions().baseName = outputName;
    }
}
