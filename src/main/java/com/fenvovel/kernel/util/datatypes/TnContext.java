package com.fenvovel.kernel.util.datatypes;

import java.util.Map;
import java.util.TreeMap;

/**
 * A context of named string properties. Its string form is name=value pairs joined by ',',
 * kept in name order; the empty string is the empty context.
 */
public class TnContext {
    /**
     * A TreeMap keeps names sorted, and the string form and the cache key depend on that order.
     */
    private Map<String, String> properties = new TreeMap<String, String>();

    public TnContext(String contextString) {
        init(contextString);
    }

    /**
     * Replaces all properties with those in the string.
     */
    public void init(String contextString) {
        properties.clear();
        // Empty pairs, from ",," or from the empty string, are skipped. A null string throws
        // NullPointerException.
        for (String pair : contextString.split(",")) {
            if (pair.length() > 0) {
                // A limit of 2 splits at the first '=' only, so "a=1=x" gives the value "1=x". A
                // pair with no '=' gets the empty value.
                String[] nameValue = pair.split("=", 2);
                properties.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
        }
    }

    public String toContextString() {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (buf.length() > 0) {
                buf.append(',');
            }
            buf.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return buf.toString();
    }

    /**
     * Replaces an earlier value of the same name.
     */
    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * The string form is kept in name order, so equal properties give equal keys whatever order
     * they were added in.
     */
    public String getCacheKeyString() {
        return toContextString();
    }
}
