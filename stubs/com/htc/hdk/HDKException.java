// Stand-in for the maker's development-kit exception: the checked base of the kit's own failures.
package com.htc.hdk;

public class HDKException extends Exception {
    public HDKException() {
    }

    public HDKException(String message) {
        super(message);
    }
}
