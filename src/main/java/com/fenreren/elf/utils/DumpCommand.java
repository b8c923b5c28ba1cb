/*
 * Dumps raw bytes from an ELF file named in DumpOptions. With no section name it collects the
 * non-empty type 1 segments, rebuilds each one's file image from its sections, joins neighbours
 * separated by small gaps, and writes each joined run to a file named after its start address.
 * With a section name it writes the data of each data section carrying that name. Problems go to
 * errorLog, and run stops at each stage once the log holds errors.
 */
package com.fenreren.elf.utils;

import com.fenreren.product.Product;
import com.fenreren.product.ProductOptions;
import galriren.Address;
import galriren.ElfDataSectionView;
import galriren.DefaultNamePool;
import galriren.ErrorMessage;
import galriren.ElfFile;
import galriren.ElfParser;
import galriren.GalriRen;
import galriren.ElfNoBitsSection;
import galriren.Section;
import galriren.Segment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class DumpCommand extends Product {
    @Override
    public final void run() {
        // The cast holds because newOptions creates a DumpOptions.
        DumpOptions dumpOptions = (DumpOptions) this.options;
        DefaultNamePool namePool = new DefaultNamePool();
        ElfParser reader = new ElfParser(namePool);
        String executablePath;
        // A missing executable path is reported, not thrown; the hasErrors check below ends run
        // before any file is read.
        if ((executablePath = dumpOptions.executableFile) == null) {
            this.errorLog.reportError((new ErrorMessage()).missingOption("executableFile"));
        }

        if (this.errorLog.hasErrors()) {
            return;
        }

        // readElfFile gives null when the file cannot be loaded; that case is reported and stops
        // run at the next check.
        ElfFile elfFile = GalriRen.readElfFile(reader, new File(executablePath));
        if (elfFile == null) {
            this.errorLog.reportError((new ErrorMessage()).fileNotLoaded(executablePath));
        }
        if (this.errorLog.hasErrors()) {
            return;
        }

        // Only kind 2 is accepted; any other kind is reported and ends run at once.
        if (elfFile.getKind() != 2) {
            this.errorLog.reportError((new ErrorMessage()).notElfFile(executablePath));
            return;
        }

        if (this.errorLog.hasErrors()) {
            return;
        }

        String sectionName;
        // The presence of sectionName picks the mode: named sections are written without an
        // address suffix, segments with one.
        if ((sectionName = dumpOptions.sectionName) == null) {
            this.dumpSections(dumpOptions, elfFile);
        } else {
            this.dumpNamedSections(sectionName, elfFile);
        }
    }

    private void dumpNamedSections(String sectionName, ElfFile elfFile) {
        ElfDataSectionView section;
        ElfDataSectionView[] sections;
        // Collects every data section view in the file, whatever segment it belongs to.
        int count = (sections = (ElfDataSectionView[]) GalriRen.getMembersOfType(elfFile, ElfDataSectionView.class)).length;

        for (int i = 0; i < count; ++i) {
            // Names are compared as Strings built with the default charset. Each match is passed
            // to writeDump with a null address, so all matches go to the same file name.
            if ((new String((section = sections[i]).getName())).equals(sectionName)) {
                byte[] data = section.getData();
                this.writeDump(null, data);
            }
        }

    }

    /**
     * Joins consecutive non-empty type 1 segments whose gap is below maxPaddingMergeSegments, and
     * names each file after the first segment's address. Example with 256: a segment at
     * 0x1000 of size 0x80 and one at 0x1100 leave a 128-byte gap and are joined with zeros. A
     * segment at 0x1200 leaves 384 bytes, so the first run is written alone.
     */
    private void dumpSections(DumpOptions dumpOptions, ElfFile elfFile) {
        Segment[] segments = elfFile.getSegments();
        Segment first = null;
        Segment last = null;
        byte[] merged = null;
        // Starts at -1 because the loop increments before reading.
        int index = -1;

        while (true) {
            ++index;
            if (index >= segments.length) {
                break;
            }

            Segment segment;
            // Skipped segments leave first and last alone, so they neither end a run nor count
            // toward the gap, which is measured from the last kept segment.
            if ((segment = segments[index]).getType() == 1 && segment.getFileSize() > 0) {
                byte[] bytes = this.concatSectionBytes(segment);
                // An error from concatSectionBytes stops the whole dump, including the run still
                // held in merged.
                if (this.errorLog.hasErrors()) {
                    return;
                }

                // Joining relies on the rebuilt bytes being exactly the segment's file size, so
                // the next gap is measured from the true end.
                GalriRen.assertTrue(segment.getFileSize() == bytes.length);

                if (first == null) {
                    first = segment;
                    last = segment;
                    merged = bytes;
                } else {
                    long gap;
                    // Gap is this segment's address minus the end of the last joined one. With
                    // last at 0x1000, size 0x80 (end 0x1080), and this one at 0x1100, the gap is
                    // 0x80. Segments must come in ascending, non-overlapping order.
                    GalriRen.assertTrue((gap = segment.getVirtualAddress().subtract(last.getVirtualAddress().add(last.getFileSize())).longValue()) >= 0L);

                    // A gap equal to the limit also splits: with 256, a 256-byte gap writes the
                    // run and starts a new one.
                    if (gap >= (long) dumpOptions.maxPaddingMergeSegments) {
                        this.writeDump(first.getVirtualAddress(), merged);
                        first = segment;
                        last = segment;
                        merged = bytes;
                    } else {
                        // close enough: join the segments, filling the gap with zeros
                        int gapSize;
                        byte[] joined;
                        // The new array is zero-filled by Java, so copying merged to its start and
                        // bytes after gapSize leaves exactly the gap as zeros.
                        System.arraycopy(merged, 0, joined = new byte[merged.length + (gapSize = (int) gap) + bytes.length], 0, merged.length);
                        System.arraycopy(bytes, 0, joined, merged.length + gapSize, bytes.length);
                        merged = joined;
                        last = segment;
                    }
                }
            }
        }

        // The run still open when the loop ends is written here; first stays null only when no
        // segment qualified, and then nothing is written.
        if (first != null) {
            this.writeDump(first.getVirtualAddress(), merged);
        }

    }

    /**
     * Places each section's data at its offset and zero-fills any holes. NOBITS sections add no
     * bytes; a section of any other type is reported and skipped.
     */
    private byte[] concatSectionBytes(Segment segment) {
        // Buffer size always equals the end of the bytes placed so far, which is what each
        // section's offset is measured against.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Section[] sections;
        int count = (sections = segment.getSections()).length;

        for (int i = 0; i < count; ++i) {
            Section section;
            // NOBITS sections add neither data nor padding, so trailing ones leave the result
            // shorter than their offsets.
            if (!((section = sections[i]) instanceof ElfNoBitsSection)) {
                if (!(section instanceof ElfDataSectionView)) {
                    // The error is logged and the loop goes on; the caller checks hasErrors after
                    // the call.
                    this.errorLog.reportError((new ErrorMessage()).wrongSectionType(section.getName(), 1, section.getType()));
                    continue;
                }

                ElfDataSectionView content = (ElfDataSectionView) section;
                int size = buffer.size();

                int padding;
                // Padding is the section's segment offset minus bytes already written: offset 0x40
                // after 0x30 bytes gives 16 zero bytes. Sections must be in ascending offset
                // order.
                GalriRen.assertTrue((padding = section.getSegmentOffset() - size) >= 0);

                try {
                    buffer.write(new byte[padding]);
                    buffer.write(content.getData());
                } catch (IOException ignored) {
                    // not thrown by an in-memory stream
                }
            }
        }

        return buffer.toByteArray();
    }

    /**
     * Creates outputDir if needed and names the file baseName, then "_" and the address text when
     * an address is given, then the extension. Success is logged at level 1; a failed write is
     * reported.
     */
    private void writeDump(Address address, byte[] data) {
        DumpOptions dumpOptions = (DumpOptions) this.options;
        File dir;
        (dir = new File(dumpOptions.outputDir)).mkdirs();
        File outFile = new File(dir, dumpOptions.baseName + (address == null ? "" : "_" + address.toString()) + dumpOptions.extension);
        if (GalriRen.writeAllBytes(data, outFile.getAbsolutePath())) {
            this.logInfo(1, "Successfully generated " + outFile);
        } else {
            this.errorLog.reportError((new ErrorMessage()).fileNotWritten(outFile.getAbsolutePath()));
        }

    }

    /**
     * Supplies the DumpOptions that run and writeDump cast this.options to.
     */
    @Override
    protected final ProductOptions newOptions() {
        return new DumpOptions();
    }
}
