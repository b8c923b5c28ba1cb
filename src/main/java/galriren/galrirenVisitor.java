package galriren;

// ==============================================//
// //
// Visitor over the parts of an ELF file //
// //
// ==============================================//
public interface galrirenVisitor {
    void visitSymbolTable(galrirenSymbolTableSection symbolTableSection);

    void visitData(galrirenDataSection dataSection);

    void visitRelocations(galrirenRelocationSection relocationSection);

    void visitRelocation(galrirenRelocation relocation);

    void visitRelocationAddend(galrirenRelocationAddend relocation);

    void visitUnknownSection(galrirenUnknownSection section);

    void visitSegment(galrirenSegment segment);

    void visitSymbolSection(galrirenSymbolSection section);

    void visitNoBits(galrirenNoBitsSection section);

    void visitSymbol(galrirenSymbol sym);

    void visitFile(galrirenFile elfFile);

    void visitDynamicSection(galrirenDynamicSection section);

    void visitDynamicEntries(galrirenDynamicSection entries);

    void visitStringTable(galrirenStringTable section);

    void visitRawSection(galrirenRawSection section);
}
