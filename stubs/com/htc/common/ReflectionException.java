// Stand-in for the maker's common library's exception for a failed reflective call into the framework.
package com.htc.common;

import com.htc.hdk.HDKException;

public class ReflectionException extends HDKException {
    public ReflectionException() {
    }

    public ReflectionException(String message) {
        super(message);
    }
}
