package com.fenreren.product.error;

import galriren.ObjectCache;

import java.io.PrintStream;

/**
 * errors, sources and sourceNames are parallel arrays sharing one index; lastIndex is the last
 * filled slot, -1 when empty.
 */
public final class ErrorLog {
    /* Error Management */
    public LocalizedError[] errors = new LocalizedError[10];

    public char[][] sources = new char[10][];
    public String[] sourceNames = new String[10];

    public int lastIndex = -1;

    /** Statistics **/
    private int warningCount = 0;
    private int errorCount = 0;

    private ObjectCache lineCache = new ObjectCache();
    
    /**
     * Add error.
     * 
     * @param error
     *            - error to add
     */
    public final void addError(char[] source, String sourceName, LocalizedError error) {
        try {
            // lastIndex is already incremented when the store fails. Example: with 10 slots full,
            // lastIndex becomes 10, the 10 old entries are copied into arrays of 110 and the error
            // goes in slot 10.
            this.errors[++lastIndex] = error;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.arraycopy(this.errors, 0, this.errors = new LocalizedError[lastIndex + 100], 0, lastIndex);
            // Sized from the new errors array so all three arrays keep the same length and index.
            System.arraycopy(this.sources, 0, this.sources = new char[this.errors.length][], 0, lastIndex);
            System.arraycopy(this.sourceNames, 0, this.sourceNames = new String[this.errors.length], 0, lastIndex);
            this.errors[lastIndex] = error;
        }
        this.sources[lastIndex] = source;
        this.sourceNames[lastIndex] = sourceName;
        // Each added entry counts once, as a warning or as an error.
        if (error.isWarning()) {
            warningCount++;
        } else {
            errorCount++;
        }
    }
    
    /**
     * Log one error.<br>
     * 
     * @param error
     *            - error to log
     */
    public final void reportError(LocalizedError error) {
        addError(null, null, error);
    }

    /**
     * Log one error.<br>
     * 
     * @param error
     *            - error to log
     */
    public final void logError(LocalizedError error) {
        addError(null, null, error);
    }

    /**
     * Print one error.<br>
     * 
     * @param error
     *            - error to print
     */
    public final void printError(PrintStream out, LocalizedError error, int id, char[] source, String sourceName) {
        out.println(id + " : " + error.getLabel() + " :");
        out.println(LocalizedError.formatMessage(error.code, error.args, error.getMessages()));
        // Passing -1 as the start position means the excerpt is only "(in name)", or empty when
        // the name is null.
        out.println(formatExcerpt(-1, -1, source, sourceName));
    }

    /**
     * Format an excerpt of the source code.
     * 
     * @param startPosition
     *            start position of the source code context to print
     * @param endPosition
     *            end position of the source code context to print
     * @param source
     *            the source code
     * @param sourceName
     *            name of the source file
     * @return string containing the excerpt (formated if possible)
     */
    private String formatExcerpt(int startPosition,
                                 int endPosition,
                                 final char[] source,
                                 String sourceName) {
        // An end before the start is moved up to the start.
        if (endPosition < startPosition) {
            endPosition = startPosition;
        }
        if (source == null) {
            return describeSource(sourceName);
        }
        if (startPosition < 0) {
            return describeSource(sourceName);
        }
        /* extract source lines */
        int line = 0;
        char[] part;
        int currLine = 0;
        try {
            int[] lineEnds = lineOffsets(source);
            int numLines = lineEnds.length;
            if (numLines != 0) {
                /* binary search of the line end matching or following the start position */
                int minline;
                // Binary search over line-end offsets. Example: with lineEnds [3, 7] and start 5,
                // low settles on 1, minline is 0 and the excerpt is the second line with the
                // marker at column 1.
                int low = 0;
                int high = numLines;
                int middle = numLines / 2;
                int value = lineEnds[middle];
                while (true) {
                    if (value == startPosition) {
                        minline = middle;
                        break;
                    }
                    if (value < startPosition) {
                        low = middle + 1;
                    } else {
                        high = middle;
                    }
                    if (low == high) {
                        minline = low == 0 ? -2 : low == numLines ? -1 : low - 1;
                        break;
                    }
                    value = lineEnds[middle = (low + high) / 2];
                }
                if (minline == -2)
                    currLine = 0; /* start position is on the first line */
                else if (minline == -1)
                    currLine = numLines; /* start position is after the last line end */
                else
                    currLine = minline + 1;
            } else {
                currLine = 0;
            }
            // line indexes the line end before the excerpt, so line + 2 is the one-based line
            // number; -1 means the first line.
            line = currLine - 1;
            if (line == -1) { /* nothing before */
                currLine = startPosition;
                if (numLines == 0) { /* do not touch offset but give line num */
                    part = source;
                } else {
                    int partLength = lineEnds[0];
                    part = new char[partLength];
                    System.arraycopy(source, 0, part, 0, partLength);
                    endPosition = endPosition >= partLength ? partLength - 1 : endPosition; /* offset truncated to end of copied first line */
                }
            } else {
                int begin = lineEnds[line] + 1;
                currLine = startPosition - begin;
                if (line == numLines - 1) {
                    endPosition = endPosition - begin;
                    part = new char[source.length - lineEnds[numLines - 1] - 1];
                    System.arraycopy(source, lineEnds[numLines - 1] + 1, part, 0, part.length);
                } else {
                    int end = lineEnds[line + 1];
                    endPosition = (endPosition >= end ? end - 1
                            : endPosition) - begin;
                    part = new char[end - begin];
                    System.arraycopy(source, begin, part, 0, part.length);
                }
            }
            // With a CRLF ending the line end sits at the LF, so the copied line still ends with
            // '\r'; it is dropped and the marker end pulled back with it.
            if ((part.length > 0) && (part[part.length-1] == '\r')) {
                int length = part.length; 
                char[] shifted = new char[length - 1];
                System.arraycopy(part, 0, shifted, 0, shifted.length);
                part = shifted;
                if (endPosition == length - 1) {
                    endPosition--;
                }
            }
            // Marker line: spaces before the start column, '^' up to the end column, tabs copied
            // so the marker lines up with tab-indented text.
            char[] added = new char[endPosition + 1];
            for (int i = endPosition + 1;
                    --i >= currLine;) {
                if (part[i] == '\t') {
                    added[i] = '\t';
                } else {
                    added[i] = '^';
                }
            }
            for (int i = currLine;
                    --i >= 0;) {
                if (part[i] == '\t') {
                    added[i] = '\t';
                } else {
                    added[i] = ' ';
                }
            }
            return "(line " + (line + 2) + " of " + sourceName + ")\n"
                    + new String(part) + "\n" + new String(added);
        } catch (ArrayIndexOutOfBoundsException exc) {
            return "(line " + (line + 2) + " of " + sourceName + ")\n"
                    + "..........";
        }
    }
        
    /**
     * Print location details of the source file given by name.
     * @param sourceName
     * @return string containing details of the source file
     */
    private static String describeSource(String sourceName) {
        if (sourceName == null)
            return "";
        return "(in " + sourceName + ")"; //$NON-NLS-1$
    }

    /**
     * Calculate lines offset table.
     * 
     * @param source
     *            the source code
     * @return the lines offset
     */
    private int[] lineOffsets(final char[] source) {
        // Offset tables are cached per source array, so repeated excerpts of one source scan it
        // only once.
        Object result = lineCache.get(source);
        if (result != null)
            return (int[]) result;
        
        int sourceLength;
        // Initial room for one line per ten chars; a source under ten chars starts with none and
        // grows by 500 at its first line end.
        int[] lineEnds = new int[(sourceLength = source.length) / 10];
        int lineCount = -1;
        int offset = -1;
        char thisChar;
        // Starts at -2 so a '\n' at offset 0 is never taken as the second half of a CRLF.
        int lastCR = -2;
        while (++offset < sourceLength) {
            if ((thisChar = source[offset]) == '\n') {
                // An LF right after a CR overwrites the CR's entry, so CRLF is one line end at the
                // LF. Example: "ab\r\ncd" gives [3].
                if (lastCR == offset - 1) {
                    lineEnds[lineCount] = offset;
                } else {
                    try {
                        lineEnds[++lineCount] = offset;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        int length = lineCount;
                        System.arraycopy(lineEnds, 0, lineEnds = new int[length + 500], 0, length);
                        lineEnds[lineCount] = offset;
                    }
                }
            } else if (thisChar == '\r') {
                lastCR = offset;
                try {
                    lineEnds[++lineCount] = offset;
                } catch (ArrayIndexOutOfBoundsException e) {
                    int length = lineCount;
                    System.arraycopy(lineEnds, 0, lineEnds = new int[length + 500], 0, length);
                    lineEnds[lineCount] = offset;
                }
            }
        }
        int[] copy;
        System.arraycopy(lineEnds, 0, copy = new int[lineCount + 1], 0, lineCount + 1);
        lineCache.put(source, copy);
        return copy;
    }

    
    /**
     * Tells whether there is at least one recorded error
     * 
     * @return true if there is at least one recorded error
     */
    public final boolean hasErrors() {
        LocalizedError error = null;
        ErrorLog log = this;
        // Scans only slots 0 to lastIndex, newest first, and stops at the first entry whose
        // isError is true; entries returning false are ignored.
        for (int i = log.lastIndex + 1; --i >= 0;) {
            LocalizedError candidate;
            if ((candidate = log.errors[i]).isError()) {
                error = candidate;
                break;
            }
        }
        return error == null ? false : true;
    }

    
    
}
