/*
 * Declares one callback for each kind of ELF element that a walker such as a printer must handle.
 * Each element picks its callback through its own accept method, so which method receives a given
 * section is decided by that accept call, and the parameter type of each callback names the view
 * it gets.
 */
package galriren;

// ==============================================//
// //
// Visitor over the parts of an ELF file //
// //
// ==============================================//
public interface ElfVisitor {
    void visitSymbolTable(SymbolTable symbolTableSection);

    void visitData(StringTable dataSection);

    void visitRelocations(ElfRelocationSectionView relocationSection);

    void visitRelocation(ElfRelocationView relocation);

    void visitRelocationAddend(ElfRelocationAddendView relocation);

    void visitUnknownSection(ElfNoBitsSection section);

    void visitSegment(Segment segment);

    void visitSymbolSection(ElfSymbolSectionView section);

    void visitNoBits(ElfDataSectionView section);

    void visitSymbol(Symbol sym);

    void visitFile(ElfFileView elfFile);

    void visitDynamicSection(ElfSymbolLinkedSectionView section);

    void visitDynamicEntries(RelocationSection entries);

    void visitStringTable(ElfStringLinkedSectionView section);

    void visitRawSection(RawSection section);
}
