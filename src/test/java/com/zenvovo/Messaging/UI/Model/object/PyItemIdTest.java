/*
 * Checks that a PyItemId equals another id, or a bare key string, with the same key, and that its
 * hash code matches. It also checks that only the exact string ALL counts as the directory-all
 * key.
 */
package com.zenvovo.Messaging.UI.Model.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PyItemIdTest {

    @Test
    public void equalsAnIdOrABareKeyWithTheSameKey() {
        PyItemId id = new PyItemId("u/alice/example.org");
        assertEquals(new PyItemId("u/alice/example.org"), id);
        assertEquals(new PyItemId("u/alice/example.org").hashCode(), id.hashCode());
        assertTrue(id.equals("u/alice/example.org"));
        assertFalse(id.equals("u/bob/example.org"));
        // A null key never equals a set key, but two ids with null keys are equal.
        assertFalse(id.equals(new PyItemId(null)));
        assertTrue(new PyItemId(null).equals(new PyItemId(null)));
    }

    @Test
    public void onlyTheAllMarkerIsTheDirectoryAllKey() {
        assertTrue(new PyItemId("ALL").isDirectoryAllKey());
        assertFalse(new PyItemId("All").isDirectoryAllKey());
        assertFalse(new PyItemId(null).isDirectoryAllKey());
    }
}
