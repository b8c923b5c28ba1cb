package com.fenreren.elf.utils;

import galriren.GalriRen;
import galriren.ArchiveBuilder;
import galriren.ArchiveParser;
import galriren.Section;
import galriren.Archive;
import galriren.ArchiveMember;
import galriren.Symbol;
import galriren.ArchiveSymbol;
import galriren.SymbolTable;
import galriren.ErrorMessage;
import galriren.ElfParser;
import galriren.DefaultNamePool;
import galriren.Interner;
import galriren.ElfFile;

import java.io.File;
import java.util.ArrayList;

/**
 * The {@code CreateArchive} class represents the task for creating an archive from ELF objects and archives,
 * providing methods to access the options of the task and execute it.
 */
public final class CreateArchive extends com.fenreren.product.Product {

	/**
	 * One interner is shared by every parser and the builder so all names go into a single table.
	 */
	private final Interner symbols = new DefaultNamePool();

	/**
	 * Creates and returns a new instance of {@link CreateArchiveOptions} which holds the task-specific options.
	 *
	 * @return A new instance of {@link CreateArchiveOptions}.
	 */
	@Override
	final protected com.fenreren.product.ProductOptions newOptions() {
		return new CreateArchiveOptions();
	}

	/**
	 * Gets the specific {@link CreateArchiveOptions} instance from the current options.
	 *
	 * @return The specific {@link CreateArchiveOptions} instance.
	 */
	public final CreateArchiveOptions getArchiveOptions() {
		return (CreateArchiveOptions) this.options;
	}

	/**
	 * Executes the archive creation task.
	 * <p>
	 * This method iterates over the input files specified in the options, adds them to the archive, and writes the resulting archive to the specified output directory and file.
	 */
	@Override
	public final void run() {
        final CreateArchiveOptions options = (CreateArchiveOptions) this.options;
        if (options.files == null) {
            this.errorLog.reportError(new ErrorMessage().missingOption("files"));
            return;
        }

        // read symbols
        final ArchiveParser archiveParser = new ArchiveParser(this.symbols, this.errorLog);
        final ArrayList/*<ArchiveSymbol>*/ symbolSources = new ArrayList();
        final ArrayList/*<ArchiveMember>*/ objects = new ArrayList();

        final ElfParser elfFileParser = new ElfParser(this.symbols);

        for (final String inputPath : options.files) {
            final byte[] inputContent = GalriRen.readAllBytes(inputPath);
            // An unreadable input is reported and skipped so later inputs are still checked.
            if (inputContent == null) {
                this.errorLog.reportError(new ErrorMessage().fileNotLoaded(inputPath));
                continue;
            }

            // object?
            if (ElfParser.isElf(inputContent, 0, inputContent.length)) {
                // Only the file name is kept, so inputs with the same name in different
                // directories give members with equal names.
                final byte[] symbolSourceName = (byte[]) this.symbols.internChars(new File(inputPath).getName().toCharArray());
                this.addObject(objects, symbolSources, new ArchiveMember(symbolSourceName, inputContent));
            } else { // assume an archive
                final Archive archive = archiveParser.parse(inputPath, inputContent);
                if (archive == null) {
                    final ErrorMessage message = new ErrorMessage();
                    message.code = 12;
                    message.args = new String[]{inputPath};
                    this.errorLog.reportError(message);
                    continue;
                }

                // Members keep their order and each one's symbols are collected again through
                // addObject.
                for (final ArchiveMember member : archive.getMembers()) {
                    this.addObject(objects, symbolSources, member);
                }
            }
        }

        // An error from any input stops the run before the archive is built, so no partial output
        // is written.
        if (this.errorLog.hasErrors()) {
            return;
        }

        // build the archive
        final ArchiveBuilder archiveBuilder = new ArchiveBuilder(this.symbols);
        final Archive archive = new Archive("",
                (ArchiveSymbol[]) symbolSources.toArray(new ArchiveSymbol[symbolSources.size()]),
                (ArchiveMember[]) objects.toArray(new ArchiveMember[objects.size()]));
        final byte[] archiveBuffer = archiveBuilder.buildArchive(archive);

        // write output file
        final File outputFile = new File(options.outputDir,
                options.outputName + options.suffix);
        // With the defaults this is archive.a in the working directory; the directory is not
        // created here, so it must already exist.
        if (GalriRen.writeAllBytes(archiveBuffer,
                outputFile.getAbsolutePath())) {
            this.logInfo(1, "Successfully generated " + outputFile);
        } else {
            this.errorLog.logError(new ErrorMessage().fileNotWritten(outputFile
                    .getAbsolutePath()));
        }
    }

    private void addObject(final ArrayList/*<ArchiveMember>*/ objects,
                           final ArrayList/*<ArchiveSymbol>*/ symbolSources, final ArchiveMember objectSource) {
        // The member is appended before its symbols, so every symbol entry refers to a member
        // already in the list.
        objects.add(objectSource);

        // Retrieve associated symbols
        final ElfParser parser = new ElfParser(this.symbols);
        final ElfFile elf = parser.load(
                new String(objectSource.getName()),
                objectSource.getData());
        final ArrayList/*<SymbolTable>*/symbolTables = new ArrayList();
        GalriRen.collectMembersOfType(elf, SymbolTable.class, symbolTables);
        for (final Object symbolTableObj : symbolTables) {
            final SymbolTable symbolTable = (SymbolTable) symbolTableObj;
            for (final Symbol symbol : symbolTable.getSymbols()) {
                final int bind = symbol.getBind();
                final Section sec = symbol.getSection();
                // A symbol is indexed when its section has flag bit 2 set and its bind is 1 or 2,
                // or otherwise when its section index is 65522; all others are left out.
                if (sec != null
                        && ((sec.getFlags() & 2) != 0)
                        && (bind == 1 || bind == 2)) {
                    // Duplicate names across members are not filtered; each occurrence adds its
                    // own entry.
                    symbolSources.add(new ArchiveSymbol(symbol
                            .getNameBytes(), objectSource));
                } else {
                    if (symbol.getSectionIndex() == 65522) {
                        symbolSources.add(new ArchiveSymbol(symbol
                                .getNameBytes(), objectSource));
                    }
                }
            }
        }
    }

    /**
     * Gets the options instance.
     *
     * @return The options instance.
     */
    @Override
    public final com.fenreren.product.ProductOptions getOptions() {
        return (CreateArchiveOptions) this.options;
    }

}
