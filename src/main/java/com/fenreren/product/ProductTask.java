package com.fenreren.product;

import com.fenreren.product.error.ErrorDescription;
import com.fenreren.product.error.ErrorLog;
import com.fenreren.product.error.ErrorTaskContainer;
import com.fenreren.product.error.LocalizedError;
import com.fenreren.product.error.SystemError;

import galriren.CharSplitter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Task to run the build of a product : main product, error management, call to
 * sanity check
 */
public abstract class ProductTask extends Task {

    /**
     * The product builder
     */
    protected Product product;

    /**
     * When null, outputError prints the logged errors itself and fails the build; when set, the
     * log is handed to this container instead.
     */
    private ErrorTaskContainer errorContainer;

    /**
     * Constructor.
     */
    public ProductTask() {
        // newProduct runs inside this constructor, before any field initializer of the subclass
        // has run, so an override must not rely on subclass fields.
        this.product = newProduct();
    }

    /**
     * Return the options of the current builder.
     * @return the options of the current builder.
     */
    public ProductOptions getOptions() {
        return product.getOptions();
    }

    /**
     * Set of the verbose level.<br>
     * All verbose level from 0 to 9 are used.
     * 
     * @param verboseLevel
     *            - verbose level: integer in range [0,9];
     */
    public void setVerboseLevel(int verboseLevel) {
        // Out-of-range levels are clamped rather than rejected, e.g. 12 becomes 9 and -3 becomes
        // 0.
        if (verboseLevel < 0) {
            verboseLevel = 0;
        } else if (verboseLevel > 9) {
            verboseLevel = 9;
        }
        getOptions().verboseLevel = verboseLevel;
    }

    /**
     * Enable the sanity check or not. Default is not enable at the beginning.
     *
     * When enabled, the stack trace of an unexpected error thrown while the
     * product runs is printed.
     * 
     * @param sanityCheck
     *            - <code>true</code> to enable the additional checks otherwise
     *            disable
     */
    public void setSanityCheck(boolean sanityCheck) {
        getOptions().sanityCheck = sanityCheck;
    }

    /**
     * Runs the product, logs any error it throws and outputs the logged errors.
     * 
     * @see org.apache.tools.ant.Task#execute()
     */
    @Override
    public void execute() {
        ErrorLog errorLog = product.getErrorLog();
        // The two specific Error catches must stay ahead of the Throwable catch, which would
        // otherwise make them unreachable and fail to compile.
        try {
            product.run();
            
        } catch (LocalizedError e) {
            // Product exception.
            errorLog.addError(null, null, e);
            
        } catch (OutOfMemoryError e) {
            // The stack trace is printed only under sanity check; the logged SystemError carries
            // just a code and its arguments.
            if (getOptions().sanityCheck) {
                e.printStackTrace();
            }
            // Memory error. Log it to output.
            SystemError error = new SystemError();
            error.code = 2; // OutOfMemory error format
            error.args = new String[0]; // no parameter
            errorLog.addError(null, null, error);
            
        } catch (StackOverflowError e) {
            if (getOptions().sanityCheck) {
                e.printStackTrace();
            }
            // StackOverflow error. Log it to output.
            SystemError error = new SystemError();
            error.code = 3; // StackOverflow error format
            error.args = new String[0]; // no parameter
            errorLog.addError(null, null, error);
            
        } catch (Throwable e) {
            if (getOptions().sanityCheck) {
                e.printStackTrace();
            }
            // Internal error. Log it to output.
            SystemError error = new SystemError();
            error.code = 0; // Internal limits reached
            // This single argument fills the \0 placeholder of message 0, printing "[M0] -
            // Internal limits reached (-1).".
            error.args = new String[] { "-1" };
            errorLog.addError(null, null, error);
        }
        // Runs on success too, so a product that logged errors without throwing still fails the
        // build here.
        outputError();
    }

    /**
     * Outputs the logged errors. If an error container is set, the error log is
     * given to it. Otherwise the logged errors are printed to the standard
     * output and a {@link BuildException} is thrown if at least one of them is
     * an error.
     */
    public void outputError() {
        ErrorLog errorLog = product.getErrorLog();
        if (errorContainer == null) {
            // print the errors, then stop Ant if at least one error was logged
            boolean errorLogState = errorLog.hasErrors();
            ErrorLog writer = errorLog;
            PrintStream err = System.out;
            // lastIndex is -1 when nothing was logged, so nothing is printed.
            if (writer.lastIndex!=-1) {
                boolean hasErrors = false;
                {
                    int count = 0;
                    int topIndex = writer.lastIndex;
                    // Entries are printed oldest first and numbered from 1.
                    for (int i=0;i<=topIndex;i++) {
                        LocalizedError error = writer.errors[i];
                        count++;
                        char[] source = writer.sources[i];
                        String sourceName = writer.sourceNames[i];
                        writer.printError(err, error, count, source, sourceName);
                        hasErrors |= writer.errors[i].isError();
                    }
                    writer.lastIndex = -1; // clear errors
                }
                boolean errorToExit = hasErrors;
            }
            
            if (errorLogState) {
                throw new BuildException("Terminated with errors");
            }
            
        } else {
            errorContainer.outputError(errorLog);
        }
        
        
    }


    /**
     * New product for the current task.
     * @return a new product for the current task.
     */
    protected abstract Product newProduct();
    
    /**
     * Sets the error task container to which the logged errors are given
     * instead of being printed.
     */
    public void addConfiguredErrorTaskContainer(ErrorTaskContainer container) {
        errorContainer = container;
    }
    
    /**
     * Sets a filename from which expected errors / warning will be read. Each
     * expected error is described by a category, a kind and a message. If the
     * given file name is empty, it will be ignored. Empty lines and lines
     * starting with <code>#</code> are skipped. The grammar of a line is:
     * <code>category,kind,message</code>
     * 
     * @param expectedErrorsFilename
     *            - the file from which expected errors / warning will be read
     */
    public void setExpectedErrorsFilename(String expectedErrorsFilename) {
        // A null name throws NullPointerException here; a blank name is ignored and leaves any
        // container already set in place.
        expectedErrorsFilename = expectedErrorsFilename.trim();
        if (expectedErrorsFilename.isEmpty()) {
            return;
        }
        ErrorTaskContainer errorTaskContainer = new ErrorTaskContainer();
        // omit warnings
        errorTaskContainer.setOmitWarnings(true);
        int lineNumber = 0;
        // Closing the file stream also ends use of the reader wrapped around it; a missing file
        // surfaces as an IOException below.
        try (FileInputStream in = new FileInputStream(expectedErrorsFilename)) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            for (String line;
                    (line = reader.readLine()) != null;) {
                // Counted before the skip test so reported line numbers match the file, blank and
                // comment lines included.
                lineNumber++;
                line = line.trim();
                // Tested after trim, so an indented "#" line is also a comment.
                if (line.isEmpty() || line.startsWith("#")) {
                    // skip
                    continue;
                }
                ErrorDescription errorDesc = parseErrorDescription(expectedErrorsFilename, lineNumber, line);
                errorTaskContainer.addConfiguredErrorDescription(errorDesc);
            }
        } catch (IOException ex) {
            throw new BuildException("Could not read expected errors filename " + expectedErrorsFilename);
        }
        // Replaces any container set earlier; the last call wins.
        this.addConfiguredErrorTaskContainer(errorTaskContainer);
    }

    private ErrorDescription parseErrorDescription(String expectedErrorsFilename, int lineNumber, String line) {
        // category,kind,message
        char[][] split = CharSplitter.splitCommas(line.toCharArray(), ',');
        int splitLength = split.length;
        int expectedLength = 3;
        // Any field count other than three fails the build with the file name and line number.
        if (splitLength != expectedLength) {
            throw newErrorDescriptionLineError(expectedErrorsFilename, lineNumber, "expected " + expectedLength + " fields but found " + splitLength);
        }

        ErrorDescription errorDesc = new ErrorDescription();
        String category = new String(split[0]);
        errorDesc.setCategory(category);
        String kindStr = new String(split[1]);
        int kind;
        try {
            // The kind must be a whole decimal integer; anything else fails the build quoting the
            // offending text.
            kind = Integer.valueOf(kindStr);
        } catch (NumberFormatException e) {
            throw newErrorDescriptionLineError(expectedErrorsFilename, lineNumber, "kind is not an integer (" + kindStr + ")");
        }
        errorDesc.setKind(kind);
        String message = new String(split[2]);
        errorDesc.setMatchMessage(message);
        return errorDesc;
    }

    /**
     * Always throws and never returns; the return type only lets callers write "throw
     * newErrorDescriptionLineError(...)" so the compiler treats that branch as ending.
     */
    private BuildException newErrorDescriptionLineError(String expectedErrorsFilename, int lineNumber, String string) {
        throw new BuildException("Could not read expected errors filename " + expectedErrorsFilename + " at line " + lineNumber + ": " + string);
    }

    /**
     * Returns the product.
     * 
     * @return the product
     */
    public Product getProduct() {
        return this.product;
    }
}
