package com.fenreren.product;

import java.util.ArrayList;

/**
 * verboseLevel is kept in [0,9] only when set through ProductTask.setVerboseLevel; direct writes
 * are not checked.
 */
public abstract class ProductOptions {

    public int verboseLevel;

    public boolean sanityCheck;
    
    /**
     * Perform a split according to the char. Return an array of String. Empty
     * parts are skipped, so if the input is empty, the returned array will
     * have zero length.
     * 
     * @param string
     *            - string to split
     * @param delim
     *            - the delimiter
     * 
     * @return the splitted string
     */
    public static String[] split(String string, char delim) {
        int slast = 0;
        int sindex;
        ArrayList<String> vector = new ArrayList<String>();
        String temp;
        // Example: split(",a,,b,", ',') returns ["a", "b"]; leading, doubled and trailing
        // delimiters add nothing.
        while ((sindex = string.indexOf(delim, slast)) != -1) {
            if (slast <= sindex) {
                temp = string.substring(slast, sindex);
                if (temp.length() != 0)
                    vector.add(temp);
            }
            slast = sindex + 1;
        }
        // Picks up the text after the last delimiter, or the whole string when it has none.
        if (slast < string.length()) {
            temp = string.substring(slast);
            if (temp.length() != 0)
                vector.add(temp);
        }
        String[] array = new String[vector.size()];
        vector.toArray(array);
        return array;
    }
}
