// Part of the billing stand-in (see IabHelper): a store operation that failed.
package com.pelnerel.drawem.billing.helper;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
