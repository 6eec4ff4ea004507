package com.letv.cloud.commonlibs.updownload;

/**
 * Checks of the arguments the up- and download workers are given.
 */
class Utils {

    /** Throws an IllegalArgumentException with the message when the condition does not hold. */
    static void asserts(boolean condition, String message) {
        // Unlike the assert statement, this check always runs, whether or not assertions are
        // enabled.
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
