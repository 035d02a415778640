/*
 * One test covers parse's skipped empty pieces, the split at the first "=", empty values, and null
 * results for a piece without "=" and for null input.
 */
package org.cocos2dx.lua.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

public class ParseParamStringTest {
    @Test
    public void piecesBetweenSeparators() {
        Hashtable<String, String> expected = new Hashtable<>();
        expected.put("price", "6.00");
        expected.put("data", "a=b");
        expected.put("name", "");
        // Both the doubled ";;" and the trailing ";" give empty pieces, which are skipped.
        assertEquals(expected, ParseParamString.parse("price=6.00;;data=a=b;name=;", ";"));
        assertNull(ParseParamString.parse("price=6.00;gems", ";"));
        assertNull(ParseParamString.parse(null, ";"));
    }
}
