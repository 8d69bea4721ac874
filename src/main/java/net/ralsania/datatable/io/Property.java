package net.ralsania.datatable.io;

import org.jspecify.annotations.Nullable;

/**
 * An export property; callers give its value as a string, and the default stands where they give
 * none.
 */
public record Property(String name, String description, @Nullable String defaultValue) {

    /**
     * Records compare all three fields, so equal properties are the same key in a property map.
     */
    public static Property forBoolean(String aName, String aDescription, boolean aDefault) {
        return new Property(aName, aDescription, Boolean.toString(aDefault));
    }

    public static Property forString(String aName, String aDescription, @Nullable String aDefault) {
        return new Property(aName, aDescription, aDefault);
    }
}
