// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import java.util.Locale;

/**
 * The target data types of Dataset-JSON columns: INTEGER and DECIMAL are the spec's.
 */
public enum ColumnTargetDataType {
    INTEGER, DECIMAL, UNKNOWN, OTHER;

    public String toDsjString() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * OTHER for any word but the spec's two.
     */
    public static ColumnTargetDataType getFor(String aName) {
        if (INTEGER.toDsjString().equalsIgnoreCase(aName)) {
            return INTEGER;
        }
        return DECIMAL.toDsjString().equalsIgnoreCase(aName) ? DECIMAL : OTHER;
    }
}
