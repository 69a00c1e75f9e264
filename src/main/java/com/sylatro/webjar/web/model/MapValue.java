/*
 * A string-keyed HashMap with shortcut constructors for a single string entry, a single
 * string-array entry, or a copy of another map. AuthRequestFilter uses it for its JSON error
 * bodies.
 */
package com.sylatro.webjar.web.model;

import java.util.HashMap;
import java.util.Map;

public class MapValue extends HashMap<String, Object> {
    
    private static final long serialVersionUID = 1L;

    public MapValue() { }
    
    public MapValue(String key, String value) {
        this();
        put(key, value);
    }
    
    public MapValue(String key, String[] values) {
        this();
        put(key, values);
    }
    
    public MapValue(Map<String, Object> entity) {
        this();
        putAll(entity); 
    }
}
