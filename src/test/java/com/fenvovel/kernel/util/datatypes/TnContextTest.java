/*
 * Checks TnContext parsing and output, replacement of earlier values, and cache keys that ignore
 * the order properties were added in.
 */
package com.fenvovel.kernel.util.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TnContextTest {
    @Test
    public void stringFormRoundTripsInNameOrder() {
        // Only the first '=' splits a pair, so a gets the value 1=x. Output is sorted by name,
        // which puts a before b.
        TnContext context = new TnContext("b=2,a=1=x");
        assertEquals("a=1=x,b=2", context.toContextString());
        assertEquals("1=x", context.getProperty("a"));

        // init clears the earlier properties, so a is gone.
        context.init("c=3");
        assertNull(context.getProperty("a"));
        assertEquals("c=3", new TnContext(context.toContextString()).toContextString());
        assertEquals("", new TnContext("").toContextString());
    }

    @Test
    public void addPropertyReplacesAndKeyIgnoresOrder() {
        TnContext first = new TnContext("");
        first.addProperty("x", "1");
        first.addProperty("y", "2");
        // This second x replaces the first, so both contexts hold x=3,y=2 and give the same key.
        first.addProperty("x", "3");
        TnContext second = new TnContext("y=2");
        second.addProperty("x", "3");

        assertEquals("x=3,y=2", first.toContextString());
        assertEquals(first.getCacheKeyString(), second.getCacheKeyString());
    }
}
