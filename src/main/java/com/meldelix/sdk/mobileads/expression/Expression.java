/*
 * A targeting condition that is evaluated against a context of attributes.
 */
package com.meldelix.sdk.mobileads.expression;

import java.util.Map;

public interface Expression {
    boolean evaluate(Map<String, Object> context);

    Object getOperator();
}
