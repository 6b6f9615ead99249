/*
 * Extensible login type identified by name. Each constructed instance registers itself in a shared
 * static map, and valueOf reads that map back. Equality and hashing use only the name.
 */
package org.fenlario.sso.header;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SSOLoginType {

    /**
     * Synchronized so that types may be registered from several threads; a later instance with the
     * same name replaces the earlier entry.
     */
    private static Map<String, SSOLoginType> types = Collections.synchronizedMap(new HashMap<>());

    private final String typeName;

    public SSOLoginType(String type) {
        this.typeName = type;
        types.put(type, this);
    }

    /**
     * Unregistered names throw rather than returning null.
     */
    public static SSOLoginType valueOf(String val) {
        SSOLoginType type = types.get(val);
        if (type == null) {
            throw new IllegalArgumentException("sso iam login type: " + val + " is  not exists");
        }
        return type;
    }

    @Override
    public String toString() {
        return typeName;
    }

    @Override
    public boolean equals(Object t) {
        if (t == null || !(t instanceof SSOLoginType)) {
            return false;
        }

        SSOLoginType type = (SSOLoginType)t;
        // Two instances with the same name are equal even if they are distinct objects.
        return type.toString().equals(typeName);
    }

    @Override
    public int hashCode() {
        return typeName.hashCode();
    }
}
