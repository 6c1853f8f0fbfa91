/*
 * Holds one process-wide app load id in an enum singleton and checks each new value before storing
 * it. set runs validate, and a rejected value leaves the stored id unchanged. The result reports
 * which case applied.
 */
package com.meldelix.sdk.mobileads.util;

public enum ZadeAppLoadId {

    INSTANCE;

    private static final String LOG_TAG = ZadeAppLoadId.class.getSimpleName();
    /**
     * Long.MIN_VALUE is the one value validate rejects.
     */
    private static final Long VERTICA_RESERVED_INT = Long.MIN_VALUE;

    /**
     * Null until a valid value is set.
     */
    private Long appLoadId;

    public enum ValidationResult {
        invalid("AppLoadId is invalid, received: [%d]."),
        valid("AppLoadId valid, received: [%d].");

        /**
         * The two constants are shared, so this holds the id from the latest validate call, and
         * getMessage formats that value.
         */
        private Long appLoadId;
        private String message;

        private ValidationResult(final String message) { this.message = message; }
        public String getMessage() { return String.format(message, appLoadId); }
        public ValidationResult withAppLoadId(final Long appLoadId) {
            this.appLoadId = appLoadId;
            return this;
        }
    }

    private static ValidationResult validate(final Long appLoadId) {
        ValidationResult validationResult;

        // equals on the constant is null-tolerant: null does not match, so it counts as valid and
        // set stores it.
        if (VERTICA_RESERVED_INT.equals(appLoadId)) {
            validationResult = ValidationResult.invalid.withAppLoadId(appLoadId);
            AdLog.w(LOG_TAG, validationResult.getMessage());
        } else {
            validationResult = ValidationResult.valid.withAppLoadId(appLoadId);
        }

        return validationResult;
    }

    public Long get() {
        return appLoadId;
    }

    public ValidationResult set(final Long appLoadId) {
        final ValidationResult validationResult = validate(appLoadId);

        // Identity comparison works because enum constants are singletons.
        if (validationResult == ValidationResult.valid) {
            this.appLoadId = appLoadId;
        }
        return validationResult;
    }
}
