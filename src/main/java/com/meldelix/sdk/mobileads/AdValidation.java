/*
 * The outcome of checking an ad before it is used: valid until an error message is set.
 */
package com.meldelix.sdk.mobileads;

public class AdValidation {
    public String errorMessage;

    public boolean isValid() {
        return errorMessage == null;
    }
}
