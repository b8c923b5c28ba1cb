/*
 * Holds the settings for FeatureTableCommand: output goes to the working directory as
 * "executable.out", features are off and the prefix is empty by default. executableFile has no
 * default and stays null until set.
 */
package com.fenreren.elf.utils;

import com.fenreren.product.ProductOptions;

import java.io.File;

public final class FeatureTableOptions extends ProductOptions {
    private File executableFile;
    private File outputDir = new File(System.getProperty("user.dir"));
    private String baseName = "executable";
    private String extension = ".out";
    private boolean featuresEnabled = false;
    private String prefix = "";

    public final File getExecutableFile() {
        return this.executableFile;
    }

    public final File getOutputDir() {
        return this.outputDir;
    }

    public final String getBaseName() {
        return this.baseName;
    }

    public final String getExtension() {
        return this.extension;
    }

    public final boolean getFeaturesEnabled() {
        return this.featuresEnabled;
    }

    public final String getPrefix() {
        return this.prefix;
    }

    public final void setExecutableFile(File executableFile) {
        this.executableFile = executableFile;
    }

    public final void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public final void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    /**
     * A leading dot is added when missing: "elf" becomes ".elf", while ".elf" stays as it is.
     */
    public final void setExtension(String extension) {
        this.extension = extension.startsWith(".") ? extension : (new StringBuilder(".")).append(extension).toString();
    }

    public final void setFeaturesEnabled(boolean featuresEnabled) {
        this.featuresEnabled = featuresEnabled;
    }

    public final void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
