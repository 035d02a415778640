/*
 * A single static pass turns a delimited key=value string into a Hashtable, and one malformed
 * piece discards the whole result.
 */
package org.cocos2dx.lua.tools;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Parses "key=value" pieces between separators, e.g. "a=1;b=2" with ";". The value is all after
 * the first "=" and may be empty; empty pieces are skipped.
 */
public class ParseParamString {

    /**
     * Returns null for a null string or for a piece with no "=".
     */
    public static Hashtable<String, String> parse(String str, String sep) {
        if (str == null)
            return null;
        Hashtable<String, String> params = new Hashtable<>();
        // Quoting makes separators such as "|" or "." match literally, e.g. "a=1|b=2" with "|"
        // gives {a=1, b=2}.
        for (String piece : str.split(Pattern.quote(sep))) {
            if (piece.isEmpty())
                continue;
            int i = piece.indexOf('=');
            if (i < 0)
                return null;
            // A repeated key keeps the value of its last piece.
            params.put(piece.substring(0, i), piece.substring(i + 1));
        }
        return params;
    }
}
