/*
 * Checks that ReflectionField.setObject writes to a private instance field, here changing this
 * test's own name from "old" to "new".
 */
package com.meldelix.sdk.mobileads.reflection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionFieldTest {
    private String name = "old";

    @Test
    public void setObjectStoresTheValueInTheField() throws Exception {
        new ReflectionField(ReflectionFieldTest.class, "name").setObject(this, "new");
        assertEquals("new", name);
    }
}
