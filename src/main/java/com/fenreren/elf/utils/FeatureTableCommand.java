/*
 * Builds a reduced ELF file from an executable, holding a chosen subset of sections and segments
 * plus a fresh symbol table of selected symbols, and writes it to outputDir as baseName plus
 * extension. The featuresEnabled option decides whether loadable sections and type 1 segments are
 * kept, and when it is off the span between the kernel address table start and end symbols is
 * copied into a new data section. All names go through one interner, so symbol names can be
 * matched by array identity. Anything thrown during run is caught, printed and reported as a
 * WrappedError.
 */
package com.fenreren.elf.utils;

import com.fenreren.product.Product;
import com.fenreren.product.ProductOptions;
import galriren.ByteArrays;
import galriren.ElfDataSectionView;
import galriren.ElfDataSection;
import galriren.DefaultNamePool;
import galriren.ErrorMessage;
import galriren.ElfFile;
import galriren.ElfParser;
import galriren.ElfSection;
import galriren.ElfSegment;
import galriren.ElfSymbol;
import galriren.ElfSymbolTable;
import galriren.GalriRen;
import galriren.ElfWriter;
import galriren.Address;
import galriren.Interner;
import galriren.Section;
import galriren.SectionNames;
import galriren.Segment;
import galriren.ElfStringTable;
import galriren.Symbol;
import galriren.SymbolTable;
import galriren.WrappedError;
import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeatureTableCommand extends Product {
    /**
     * Shared by the parser, the writer and every name lookup; interning makes equal names the same
     * byte array, which findSymbol and isKernelSymbol depend on.
     */
    private final Interner stringDecoder = new DefaultNamePool();
    private final SectionNames sectionNames;
    /**
     * Interned prefixed names, matched by identity in isKernelSymbol.
     */
    private final List kernelSymbolNames;
    /**
     * Set in run before parsing; isKernelSymbol uses both as substring patterns.
     */
    private byte[] javaSymbolName;
    private byte[] onSymbolName;

    public FeatureTableCommand() {
        List names = new ArrayList();
        // The six feature table names are added only when features are enabled; the two kernel
        // address table names are added always.
        if (((FeatureTableOptions) this.options).getFeaturesEnabled()) {
            names.add(this.encodedSymbolBytes("_java_installed_features_table_start"));
            names.add(this.encodedSymbolBytes("_java_installed_features_table_end"));
            names.add(this.encodedSymbolBytes("_java_installed_features_text_start"));
            names.add(this.encodedSymbolBytes("_java_installed_features_text_size"));
            names.add(this.encodedSymbolBytes("_java_installed_features_bss_start"));
            names.add(this.encodedSymbolBytes("_java_installed_features_bss_size"));
        }

        names.add(this.encodedSymbolBytes("_java_kernel_addresses_table_start"));
        names.add(this.encodedSymbolBytes("_java_kernel_addresses_table_end"));
        this.kernelSymbolNames = names;
        this.sectionNames = new SectionNames(this.stringDecoder);
    }

    @Override
    public final void run() {
        try {
            File executable = ((FeatureTableOptions) this.options).getExecutableFile();
            if (executable.exists() && executable.isFile()) {
                this.javaSymbolName = (byte[]) this.stringDecoder.internChars(this.prefixedName("_java").toCharArray());
                this.onSymbolName = (byte[]) this.stringDecoder.internChars(this.prefixedName("ON_").toCharArray());
                ElfFile elfFile;
                if ((elfFile = GalriRen.readElfFile(new ElfParser(this.stringDecoder), executable)) == null) {
                    throw new IOException("Cannot load ELF file");
                } else if (elfFile.getKind() != 2 && elfFile.getKind() != 3) {
                    throw (new ErrorMessage()).notElfFile(executable.getAbsolutePath());
                } else {
                    List sections = new ArrayList();

                    for (Section section : elfFile.getElements()) {
                        boolean keep;
                        // Reduced, the test keeps a section when its name is ".debug.soar", when
                        // its name array is the same instance as sectionNames.getPrefix(), or when
                        // features are enabled and the section is loadable.
                        if (!(new String(section.getName())).equals(".debug.soar") && (section.getName() != this.sectionNames.getPrefix()
                                && (!((FeatureTableOptions) this.options).getFeaturesEnabled() || !GalriRen.isLoadableSection(section)))) {
                            keep = false;
                        } else {
                            keep = true;
                        }

                        if (keep) {
                            sections.add(section);
                        }
                    }

                    ArrayList segments = new ArrayList();

                    for (Segment segment : elfFile.getSegments()) {
                        // With features off no segment is kept, so the output carries an empty
                        // segment array.
                        boolean loadable = ((FeatureTableOptions) this.options).getFeaturesEnabled() && segment.getType() == 1;
                        if (loadable) {
                            segments.add(segment);
                        }
                    }

                    if (!((FeatureTableOptions) this.options).getFeaturesEnabled()) {
                        Symbol tableStart = this.findSymbol(elfFile, "_java_kernel_addresses_table_start");
                        Symbol tableEnd = this.findSymbol(elfFile, "_java_kernel_addresses_table_end");
                        // Nothing is copied when either symbol is missing or both have the same
                        // value.
                        if (tableStart != null && tableEnd != null && !tableStart.getValue().isEqualTo(tableEnd.getValue())) {
                            // The cast throws if the start symbol's section is not a data section
                            // view; the catch in run reports it.
                            ElfDataSectionView tableSection = (ElfDataSectionView) tableStart.getSection();
                            assert tableSection != null && tableSection == tableEnd.getSection();

                            byte[] content = tableSection.getData();
                            // Offsets are relative to the section's address: section at 0x2000,
                            // start 0x2010 and end 0x2030 give start 16, end 48, length 32.
                            int start = tableStart.getValue().subtract(tableSection.getAddress()).intValue();
                            int end = tableEnd.getValue().subtract(tableSection.getAddress()).intValue();
                            int length = end - start;

                            assert start >= 0;

                            assert end >= start && end <= start + length;

                            byte[] table;
                            System.arraycopy(content, start, table = new byte[length], 0, length);
                            // The new section is placed at the start symbol's address and holds
                            // only the copied bytes.
                            sections.add(new ElfDataSection(this.sectionNames.getTail(), 1, 2, tableStart.getValue(), table.length, 4, 0, table));
                        }
                    }

                    ElfStringTable stringTable;
                    // The empty string table is added before the symbol table that refers to it.
                    sections.add(stringTable = new ElfStringTable(this.sectionNames.getData(), 3, 0, new Address(0), 0, 1, new byte[0]));
                    SymbolTable symbolTable;
                    ((ElfSymbolTable) (symbolTable = this.buildFeatureTable(elfFile))).stringTable = stringTable;
                    sections.add(symbolTable);
                    // toArray throws ArrayStoreException for any element that is not an ElfSegment
                    // or ElfSection; the catch in run reports it.
                    elfFile.segments = (ElfSegment[]) segments.toArray(new ElfSegment[segments.size()]);
                    elfFile.elements = (ElfSection[]) sections.toArray(new ElfSection[sections.size()]);
                    this.writeOutput(elfFile, (FeatureTableOptions) this.options);
                }
            } else {
                throw new IllegalAccessException("Executable is not a valid file");
            }
        } catch (Throwable error) {
            error.printStackTrace();
            this.errorLog.reportError(new WrappedError(error));
        }

    }

    /**
     * Returns the first symbol, across all symbol tables in file order, whose name is the interned
     * prefixed name; null when none matches.
     */
    private Symbol findSymbol(ElfFile elfFile, String name) {
        byte[] nameBytes = this.encodedSymbolBytes(name);
        ArrayList tables;
        GalriRen.collectMembersOfType(elfFile, SymbolTable.class, tables = new ArrayList());

        for (Object table : tables) {
            for (Symbol symbol : ((SymbolTable) table).getSymbols()) {
                // names are interned, so identity comparison is enough
                if (symbol.getNameBytes() == nameBytes) {
                    return symbol;
                }
            }
        }

        return null;
    }

    private byte[] encodedSymbolBytes(String name) {
        return (byte[]) this.stringDecoder.internChars(this.prefixedName(name).toCharArray());
    }

    /**
     * A symbol qualifies when containsBytes finds the interned prefix plus "_java" or prefix plus
     * "ON_" in its name, or when its name is one of kernelSymbolNames.
     */
    private boolean isKernelSymbol(Symbol symbol) {
        byte[] nameBytes;
        if (ByteArrays.containsBytes(nameBytes = symbol.getNameBytes(), this.javaSymbolName)) {
            return true;
        } else if (ByteArrays.containsBytes(nameBytes, this.onSymbolName)) {
            return true;
        } else {
            for (Object kernelName : this.kernelSymbolNames) {
                if ((byte[]) kernelName == nameBytes) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Entry 0 is followed by every qualifying symbol from every table, in order, so a symbol
     * present in two tables appears twice. makeAbsolute changes the original symbol objects, not
     * copies.
     */
    private SymbolTable buildFeatureTable(ElfFile elfFile) {
        ArrayList symbols;
        // entry 0 is the reserved null symbol
        (symbols = new ArrayList()).add(new ElfSymbol((byte[]) this.stringDecoder.internBytes(new byte[0]), 0, 0, 0, 0, 0));
        ArrayList tables;
        GalriRen.collectMembersOfType(elfFile, SymbolTable.class, tables = new ArrayList());

        for (Object table : tables) {
            for (Symbol symbol : ((SymbolTable) table).getSymbols()) {
                if (this.isKernelSymbol(symbol)) {
                    ((ElfSymbol) symbol).makeAbsolute();
                    symbols.add(symbol);
                }
            }
        }

        ElfSymbolTable symbolTable;
        (symbolTable = new ElfSymbolTable(this.sectionNames.getIdent(), 2, 0, new Address(0), 0, 1)).symbols = (ElfSymbol[]) symbols.toArray(new ElfSymbol[symbols.size()]);
        return symbolTable;
    }

    /**
     * SneakyThrows lets the IOException from FileOutputStream escape undeclared; run catches it.
     */
    @SneakyThrows
    private void writeOutput(ElfFile elfFile, FeatureTableOptions featureOptions) {
        ElfWriter writer;
        (writer = new ElfWriter(this.stringDecoder, this.getErrorLog())).setWriteBufferedSupport(true);
        writer.flagSymbols(1);
        // Starts with 1 MiB of capacity and grows as the writer needs.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(1048576);

        try {
            // An in-memory stream does not throw IOException, so one is turned into an
            // AssertionError.
            writer.writeFile(elfFile, buffer);
        } catch (IOException error) {
            throw new AssertionError(error);
        }

        String fileName = featureOptions.getBaseName() + featureOptions.getExtension();

        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(featureOptions.getOutputDir(), fileName))) {
            out.write(buffer.toByteArray());
        }
    }

    /**
     * The default empty prefix leaves the name unchanged.
     */
    private String prefixedName(String name) {
        return new StringBuilder().append(((FeatureTableOptions) this.options).getPrefix()).append(name).toString();
    }

    @Override
    public final ProductOptions getOptions() {
        return (FeatureTableOptions) this.options;
    }

    @Override
    protected final ProductOptions newOptions() {
        return new FeatureTableOptions();
    }
}
