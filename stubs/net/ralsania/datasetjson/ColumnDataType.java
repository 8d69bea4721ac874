// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

public enum ColumnDataType {
    STRING, INTEGER, DOUBLE, BOOLEAN, DATE, DATETIME, TIME;

    public String toDsjString() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Null for a word that names no data type.
     */
    public static @Nullable ColumnDataType getFor(String aName) {
        for (ColumnDataType type : values()) {
            if (type.toDsjString().equalsIgnoreCase(aName)) {
                return type;
            }
        }
        return null;
    }
}
