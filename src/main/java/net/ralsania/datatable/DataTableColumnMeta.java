/*
 * Holds one column's fixed description and a free-form, mutable map of further metadata; the test
 * shows keys such as "itemOID" and "dataType" set here changing what the Dataset-JSON exporter
 * writes for the column.
 */
package net.ralsania.datatable;

import java.util.HashMap;
import java.util.Map;

import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * A column's index, name, label, value type and display format, and further metadata by key.
 */
public class DataTableColumnMeta {

    /**
     * Not checked here; DataTableMeta expects it to equal the column's place in its list.
     */
    private final int index;
    private final String name;
    private final @Nullable String label;
    private final DataValueType type;
    private final @Nullable String displayFormat;
    private final Map<String, Object> metaData = new HashMap<>();

    public DataTableColumnMeta(int aIndex,
            String aName,
            @Nullable String aLabel,
            DataValueType aType,
            @Nullable String aDisplayFormat) {
        this.index = aIndex;
        this.name = aName;
        this.label = aLabel;
        this.type = aType;
        this.displayFormat = aDisplayFormat;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public @Nullable String getLabel() {
        return label;
    }

    public DataValueType getType() {
        return type;
    }

    public @Nullable String getDisplayFormat() {
        return displayFormat;
    }

    /**
     * Null for a key never set.
     */
    public @Nullable Object getMetaData(String aKey) {
        return metaData.get(aKey);
    }

    /**
     * A second put under the same key replaces the first value; the change is seen through any
     * DataTableMeta that lists this column.
     */
    public void setMetaData(String aKey, Object aValue) {
        metaData.put(aKey, aValue);
    }
}
