package com.fenreren.product;

import com.fenreren.product.error.ErrorLog;

public abstract class Product {


    /**
     * Options and arguments of the Builder
     */
    protected ProductOptions options = newOptions();

    protected ErrorLog errorLog = new ErrorLog();
    
    /**
     * Constructor.
     */
    public Product() {
        new NodeTree(1);
    }

    /**
     * New option of the current product.
     * @return a new option of the current product.
     */
    protected abstract ProductOptions newOptions();
    
    /**
     * Run the builder. Check option, parse the files and build the product.
     */
    public abstract void run();

    /**
     * Log an information to the terminal. The information is printed when the
     * verbose level is at least 1.
     * 
     * @param severity
     *            - severity of the information (not taken into account)
     * @param message
     *            - message to log
     */
    public final void logInfo(int severity, String message) {
        // Any level from 1 to 9 prints the same; level 0 silences all info messages, whatever the
        // severity.
        if ((1 > options.verboseLevel ? false
                : true)) {
            System.out.println("INFO: " + message);
        }
    }

    /**
     * Returns the error log.
     * @return the error log.
     */
    public final ErrorLog getErrorLog() {
        return this.errorLog;
    }

    /**
     * Return the option of the current product.
     * @return the option of the current product.
     */
    public ProductOptions getOptions() {
        return this.options;
    }

    
}
