package com.fenreren.elf.utils;

import com.fenreren.product.ProductTask;

import java.io.File;

/**
 * The {@code FirmwareStripperTask} is a {@link ProductTask} for the FirmwareStripper, designed to be used within
 * Apache Ant build scripts. It allows configuration of various parameters and options of the FirmwareStripper through
 * Ant.
 */
public class FirmwareStripperTask extends ProductTask {

    /**
     * Instantiates a new product for this task, namely an instance of {@link FirmwareStripper}.
     *
     * @return A newly instantiated FirmwareStripper product.
     */
    @Override
    protected com.fenreren.product.Product newProduct() {
        return new FeatureTableCommand();
    }

    /**
     * Retrieves the options of this task, associated with an instance of {@link FirmwareStripperOptions}.
     *
     * @return The options associated with this FirmwareStripper task.
     */
    @Override
    public FeatureTableOptions getOptions() {
        return (FeatureTableOptions) getProduct().getOptions();
    }

    /**
     * Sets the executable file for FirmwareStripper tasks.
     *
     * @param executableFile The executable file to be used by FirmwareStripper.
     */
    public void setExecutableFile(File executableFile) {
        // Unlike the String path attributes of the sibling tasks, Ant resolves a File attribute
        // against the project base directory, so relative paths do not depend on the working
        // directory.
        getOptions().setExecutableFile(executableFile);
    }

    /**
     * Sets the output directory where FirmwareStripper tasks will generate their output.
     *
     * @param outputDir The directory to store the output of FirmwareStripper tasks.
     */
    public void setOutputDir(File outputDir) {
        getOptions().setOutputDir(outputDir);
    }

    /**
     * Sets the base name for the output of FirmwareStripper tasks.
     *
     * @param baseName The base name to use for the output of FirmwareStripper tasks.
     */
    public void setOutputName(String baseName) {
        // The Ant attribute is outputName but the value is stored as the base name; the extension
        // comes separately from outputFileExtension.
        getOptions().setBaseName(baseName);
    }

    /**
     * Sets the file extension to use for the output of FirmwareStripper tasks.
     *
     * @param extension The file extension to use for outputs of FirmwareStripper tasks.
     */
    public void setOutputFileExtension(String extension) {
        getOptions().setExtension(extension);
    }

    /**
     * Determines whether to generate extensible firmware with the FirmwareStripper.
     *
     * @param enabled If true, the FirmwareStripper will generate extensible firmware.
     */
    public void setGenerateExtensibleFirmware(boolean enabled) {
        // The Ant attribute generateExtensibleFirmware maps onto the features flag of the options;
        // Ant accepts true, yes or on as true.
        getOptions().setFeaturesEnabled(enabled);
    }

    /**
     * Sets the prefix to use for symbol names in the output of FirmwareStripper tasks.
     *
     * @param prefix The prefix to use for symbol names in the output of FirmwareStripper tasks.
     */
    public void setSymbolPrefix(String prefix) {
        getOptions().setPrefix(prefix);
    }
}
