/*
 * Checks that MmkvManager keeps values in its store and not only in memory. Values of six types
 * are written through one instance, the singleton is cleared by reflection, and a second instance
 * must read them all back, with the removed key gone and an absent key giving the null default.
 */
package com.galrenex.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.quecmmkv.MmkvManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MmkvManagerTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric makes a new Application for each test, so the context is set again before
        // any instance is opened.
        QuecBaseApp.setContext(RuntimeEnvironment.getApplication());
        dropInstance();
    }

    /** Forgets the shared MmkvManager so the next getInstance() opens the store anew. */
    private static void dropInstance() throws Exception {
        // Writes null into the private static field named instance; the first null passed to set()
        // is the receiver, which a static field ignores. If the field is renamed, the test fails
        // with NoSuchFieldException.
        Field instance = MmkvManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void valuesSurviveANewInstance() throws Exception {
        MmkvManager first = MmkvManager.getInstance();
        first.put("uid", "u-1");
        first.put("count", 7);
        first.put("isOnline", true);
        first.put("time", 1234567890123L);
        first.put("ratio", 0.5f);
        first.put("level", 2.75);
        first.put("gone", "x");
        first.remove("gone");

        dropInstance();
        MmkvManager second = MmkvManager.getInstance();
        // Proves the reset took effect, so the reads below come from the store and not from the
        // first object.
        assertTrue(first != second);
        assertEquals("u-1", second.get("uid", ""));
        assertEquals(Integer.valueOf(7), second.get("count", 0));
        assertEquals(Boolean.TRUE, second.get("isOnline", false));
        assertEquals(Long.valueOf(1234567890123L), second.get("time", 0L));
        assertEquals(Float.valueOf(0.5f), second.get("ratio", 0f));
        assertEquals(Double.valueOf(2.75), second.get("level", 0.0));
        assertFalse(second.contains("gone"));
        assertNull(second.get("missing", null));
    }
}
