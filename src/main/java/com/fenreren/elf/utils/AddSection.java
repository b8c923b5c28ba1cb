/*
 * Reads an ELF file, adds one data section whose bytes come from another file, and writes the
 * rebuilt ELF file to the output directory. run gets the three required options through
 * requireValue, which only reports a missing option, so run checks the error log before it touches
 * any file. The existing sections are copied into an array one slot longer, with the new section
 * last. That array is then written into memory by ElfWriter and saved with writeAllBytes. Failures
 * are reported to errorLog instead of thrown, except an IOException while writing to the in-memory
 * stream.
 */
package com.fenreren.elf.utils;

import galriren.GalriRen;
import galriren.ErrorMessage;
import galriren.ElfParser;
import galriren.DefaultNamePool;
import galriren.Interner;
import galriren.ElfFile;
import galriren.ElfDataSection;
import galriren.ElfSection;
import galriren.ElfWriter;
import galriren.Address;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Adds the content of a file as a new section of an ELF file.
 */
public final class AddSection extends com.fenreren.product.Product {

    @Override
    final protected com.fenreren.product.ProductOptions newOptions() {
        return new AddSectionOptions();
    }

    @Override
    public final void run() {
        // The cast holds because newOptions creates an AddSectionOptions for this product.
        final AddSectionOptions options = (AddSectionOptions) this.options;

        // One interner serves the parser, the new section's name and the ElfWriter, so the added
        // name is in the same name pool as the parsed names.
        final Interner interner = new DefaultNamePool();
        final ElfParser elfFileParser = new ElfParser(interner);

        final String srcElfFilepath = this.requireValue(options.file, "file");
        final String additionalSectionFilepath = this.requireValue(options.sectionFile, "sectionFile");
        final String sectionName = this.requireValue(options.sectionName, "sectionName");

        // requireValue lets null through after reporting it, so this check keeps every later step
        // from using a null path or name.
        if (this.errorLog.hasErrors()) {
            return;
        }

        final File srcElfFile = new File(srcElfFilepath);

        // read original ELF file
        ElfFile elfFile = GalriRen
                .readElfFile(elfFileParser, srcElfFile);
        // readElfFile gives null for an unreadable file; it is reported here to stop the run.
        if (elfFile == null) {
            this.errorLog.reportError(new ErrorMessage().fileNotLoaded(srcElfFilepath));
        }
        if (this.errorLog.hasErrors()) {
            return;
        }

        // read section buffer
        final byte[] sectionBuffer = GalriRen.readAllBytes(additionalSectionFilepath);
        // A null buffer ends the run before elfFile.elements is replaced, so nothing is written.
        if (sectionBuffer == null) {
            this.errorLog.reportError(new ErrorMessage().fileNotLoaded(additionalSectionFilepath));
            return;
        }

        // Existing sections keep their order and indices, and the new one goes at index length;
        // for example, 5 parsed sections put the new one at index 5.
        final ElfSection[] prevElfContent = elfFile.elements;
        final ElfSection[] updatedElfContent = new ElfSection[prevElfContent.length + 1];
        System.arraycopy(prevElfContent, 0, updatedElfContent, 0, prevElfContent.length);
        // add the new section
        updatedElfContent[prevElfContent.length] = new ElfDataSection(
                (byte[]) interner.internChars(sectionName.toCharArray()),
                1, // secType
                0, // secFlags
                new Address(0), // secAddr
                sectionBuffer.length, // secSize
                options.alignment, // secAlign
                0, // secEntSize
                sectionBuffer); // content
        elfFile.elements = updatedElfContent;

        // generate the new ELF file content
        final ElfWriter elfWriter = new ElfWriter(interner, this.getErrorLog());
        // configure
        elfWriter.setWriteBufferedSupport(true);
        elfWriter.flagSymbols(1);
        // generate
        final ByteArrayOutputStream contentBuff = new ByteArrayOutputStream((int)srcElfFile.length());
        try {
            elfWriter.writeFile(elfFile, contentBuff);
        } catch (final IOException e) {
            // An IOException is not logged here; it is rethrown unchecked as an AssertionError.
            throw new AssertionError(e);
        }
        final byte[] updatedElfContentBuff = contentBuff.toByteArray();

        // write output file
        new File(options.outputDir).mkdirs();
        final File outputFile = new File(new File(options.outputDir), options.outputName);
        if (GalriRen.writeAllBytes(updatedElfContentBuff,
                outputFile.getAbsolutePath())) {
            this.logInfo(1, "Successfully generated " + outputFile);
        } else {
            this.errorLog.logError(new ErrorMessage().fileNotWritten(outputFile
                    .getAbsolutePath()));
        }
    }

    /**
     * Every missing option is reported before the caller checks hasErrors, since a null value is
     * returned rather than stopping the run.
     */
    private String requireValue(final String value, final String optionName) {
        if (value == null) {
            this.errorLog.reportError(new ErrorMessage().missingOption(optionName));
        }
        return value;
    }


}
