package com.fenreren.elf.utils;

/**
 * The CreateArchiveOptions class defines options for an archive generator task.
 * It contains the configuration details such as the output directory, the name of the output file,
 * a suffix for the output filename, and an array of input files to be archived.
 */
public final class CreateArchiveOptions extends com.fenreren.product.ProductOptions {

    /**
     * The output directory where the archive file will be stored.
     * By default, it uses the system property "user.dir", which is the current working directory.
     */
    public String outputDir =System.getProperty("user.dir");

    /**
     * The name of the generated archive file.
     */
    public String outputName = "archive";

    /**
     * The suffix appended to the output file name.
     */
    public String suffix = ".a";

    /**
     * The array of input file paths to be added to the archive.
     */
    public String[] files;

}
