/*
 * Checks how LeafExpression compares values from a context map keyed by dotted names.
 */
package com.meldelix.sdk.mobileads.expression;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LeafExpressionTest {

    @Test
    public void paddedNamesWildcardsWithRegexCharactersAndBlankNumbers() {
        Map<String, Object> context = new HashMap<>();
        context.put("device.os", "Android");
        context.put("device.model", "Galaxy [S24] Ultra");
        context.put("level", " ");
        // Spaces around the operator and the key, and a lower-case value against "Android", still
        // match.
        assertTrue(new LeafExpression(" = ", " device.os ", "android").evaluate(context));
        // The brackets in the pattern match literally, while * matches the rest of the model.
        assertTrue(new LeafExpression("LIKE", "device.model", "galaxy [s24]*").evaluate(context));
        // Comma-separated patterns: the unbalanced "(" in the first must not stop the second from
        // matching.
        assertTrue(new LeafExpression("LIKE_ANY", "device.model", "pixel (8*, galaxy*").evaluate(context));
        // "." is not a wildcard, so "andr.id" does not match "Android".
        assertFalse(new LeafExpression("LIKE", "device.os", "andr.id").evaluate(context));
        // A blank value compared with > gives false rather than throwing.
        assertFalse(new LeafExpression(">", "level", 1).evaluate(context));
    }
}
