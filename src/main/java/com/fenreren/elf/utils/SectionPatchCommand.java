/*
 * Overwrites bytes inside an ELF file with the contents of another file, then writes the whole ELF
 * to outputDir under baseName. The target is either the start of a named section or, when no
 * section name is given, the location of a named symbol, so one of the two options is required.
 * Missing options and unreadable files go to errorLog; a LocalizedError thrown during run is
 * caught and reported, and no file is written in either case.
 */
package com.fenreren.elf.utils;

import com.fenreren.product.Product;
import com.fenreren.product.ProductOptions;
import com.fenreren.product.error.LocalizedError;
import galriren.ElfDataSectionView;
import galriren.ElfDataSection;
import galriren.DefaultNamePool;
import galriren.ErrorMessage;
import galriren.ElfFile;
import galriren.ElfParser;
import galriren.ElfSection;
import galriren.ElfSymbol;
import galriren.ElfSymbolTable;
import galriren.GalriRen;
import galriren.ElfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class SectionPatchCommand extends Product {
    @Override
    public final void run() {
        try {
            SectionPatchOptions patchOptions = (SectionPatchOptions) this.options;
            DefaultNamePool namePool = new DefaultNamePool();
            ElfParser reader = new ElfParser(namePool);

            // Both values are checked before the return, so two missing options are reported
            // together.
            String executablePath = this.requireValue(patchOptions.executableFile, "file");
            String sectionFilePath = this.requireValue(patchOptions.sectionFile, "sectionFile");
            if (this.errorLog.hasErrors()) {
                return;
            }

            File executable = new File(executablePath);
            ElfFile elfFile = GalriRen.readElfFile(reader, executable);
            if (elfFile == null) {
                this.errorLog.reportError((new ErrorMessage()).fileNotLoaded(executablePath));
            }
            if (this.errorLog.hasErrors()) {
                return;
            }

            byte[] content;
            // An unreadable patch file is reported and nothing is written.
            if ((content = GalriRen.readAllBytes(sectionFilePath)) == null) {
                this.errorLog.reportError((new ErrorMessage()).fileNotLoaded(sectionFilePath));
            } else {
                String sectionName = patchOptions.sectionName;
                String symbolName = patchOptions.symbolName;
                boolean found = false;
                // sectionName takes precedence; symbolName is read only when no section name is
                // given.
                if (sectionName == null) {
                    if (symbolName != null) {
                        ElfSymbolTable[] tables;
                        int tableCount = (tables = (ElfSymbolTable[]) GalriRen.getMembersOfType(elfFile, ElfSymbolTable.class)).length;

                        // The labelled break ends both loops at the first match, so later tables
                        // are not searched.
                        search:
                        for (int i = 0; i < tableCount; ++i) {
                            ElfSymbol[] symbols;
                            int symbolCount = (symbols = tables[i].symbols).length;

                            for (int j = 0; j < symbolCount; ++j) {
                                ElfSymbol symbol;
                                // Null entries are skipped; names are compared as default-charset
                                // Strings.
                                if ((symbol = symbols[j]) != null && (new String(symbol.nameBytes)).equals(symbolName)) {
                                    ElfSection section;
                                    // A symbol with no section cannot be patched and raises error
                                    // code 10.
                                    if ((section = symbol.section) == null) {
                                        ErrorMessage error = new ErrorMessage();
                                        error.code = 10;
                                        error.args = new String[]{symbolName};
                                        throw error;
                                    }

                                    // in an executable the symbol value is an address: make it relative to its section
                                    patchSection(content, section, elfFile.kind == 2 ? symbol.value - section.getAddress().intValue() : symbol.value);
                                    found = true;
                                    break search;
                                }
                            }
                        }

                        // Error code 11 means no symbol in any table had that name.
                        if (!found) {
                            ErrorMessage error = new ErrorMessage();
                            error.code = 11;
                            error.args = new String[]{symbolName};
                            throw error;
                        }
                    } else {
                        throw (new ErrorMessage()).missingOption("sectionName or symbolName");
                    }
                } else {
                    ElfSection[] sections;
                    int count = (sections = elfFile.elements).length;

                    // Only the first section with the name is patched, starting at offset 0.
                    for (int i = 0; i < count; ++i) {
                        ElfSection section;
                        if ((new String((section = sections[i]).getName())).equals(sectionName)) {
                            patchSection(content, section, 0);
                            found = true;
                            break;
                        }
                    }

                    // Error code 9 means no section had that name.
                    if (!found) {
                        ErrorMessage error = new ErrorMessage();
                        error.code = 9;
                        error.args = new String[]{sectionName};
                        throw error;
                    }
                }

                ElfWriter writer;
                (writer = new ElfWriter(namePool, this.getErrorLog())).setWriteBufferedSupport(true);
                writer.flagSymbols(1);
                // The input file's length is only the starting capacity; the stream grows if the
                // output is larger.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream((int) executable.length());

                try {
                    writer.writeFile(elfFile, buffer);
                } catch (IOException error) {
                    throw new AssertionError(error);
                }

                byte[] output = buffer.toByteArray();
                File dir;
                (dir = new File(patchOptions.outputDir)).mkdirs();
                // The output name is baseName with no extension added.
                File outFile = new File(dir, patchOptions.baseName);
                if (!GalriRen.writeAllBytes(output, outFile.getAbsolutePath())) {
                    this.errorLog.reportError((new ErrorMessage()).fileNotWritten(outFile.getAbsolutePath()));
                    // A failed write is reported and skips the success message.
                    return;
                }

                this.logInfo(1, "Successfully generated " + outFile);
            }
        } catch (LocalizedError error) {
            this.errorLog.reportError(error);
        }
    }

    /**
     * Copies content into the section's own data array at offset, so the writer picks up the
     * change. With 0x100 bytes of data and offset 0x10, 240 bytes are available, and a 256-byte
     * patch raises error code 8 with the section name, 240 and 256.
     */
    private static void patchSection(byte[] content, ElfSection section, int offset) {
        if (!(section instanceof ElfDataSectionView)) {
            throw (new ErrorMessage()).wrongSectionType(section.getName(), 1, section.getType());
        } else {
            byte[] data = ((ElfDataSection) section).data;
            int available = data.length - offset;
            int length;
            if (available < (length = content.length)) {
                ErrorMessage error = new ErrorMessage();
                error.code = 8;
                error.args = new String[]{new String(section.getName()), String.valueOf(available), String.valueOf(length)};
                throw error;
            } else {
                System.arraycopy(content, 0, data, offset, length);
            }
        }
    }

    /**
     * Reports a missing option but still returns null, leaving callers to stop on hasErrors.
     */
    private String requireValue(String value, String optionName) {
        if (value == null) {
            this.errorLog.reportError((new ErrorMessage()).missingOption(optionName));
        }

        return value;
    }

    @Override
    protected final ProductOptions newOptions() {
        return new SectionPatchOptions();
    }

    /**
     * Returns the options from super, cast to SectionPatchOptions.
     */
    @Override
    public final ProductOptions getOptions() {
        return (SectionPatchOptions) super.getOptions();
    }
}
