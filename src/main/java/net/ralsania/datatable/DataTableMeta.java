package net.ralsania.datatable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * A table's name, label and columns, and further metadata by key.
 */
public class DataTableMeta {

    private final @Nullable String name;
    private final @Nullable String label;
    private final List<DataTableColumnMeta> columns;
    /**
     * Table-level keys such as studyOID, metaDataRef and dbLastModifiedDateTime, read on export.
     */
    private final Map<String, Object> metaData = new HashMap<>();

    /**
     * Each column's index is its place in the list.
     */
    public DataTableMeta(@Nullable String aName, @Nullable String aLabel, List<DataTableColumnMeta> aColumns) {
        this.name = aName;
        this.label = aLabel;
        // A copy, so later changes to the caller's list don't reach it. A null list or null
        // element throws NullPointerException.
        this.columns = List.copyOf(aColumns);
    }

    public @Nullable String getName() {
        return name;
    }

    public @Nullable String getLabel() {
        return label;
    }

    public Stream<DataTableColumnMeta> getAllColumns() {
        return columns.stream();
    }

    public DataTableColumnMeta getColumn(int aIndex) {
        // An index outside the list throws IndexOutOfBoundsException.
        return columns.get(aIndex);
    }

    /**
     * The columns in the order given, not the table's.
     */
    public Stream<DataTableColumnMeta> getColumns(int... aIndices) {
        // An index given twice yields that column twice. For example, 2, 0 gives the third column,
        // then the first.
        return Arrays.stream(aIndices).mapToObj(this::getColumn);
    }

    public @Nullable Object getMetaData(String aKey) {
        return metaData.get(aKey);
    }

    public void setMetaData(String aKey, Object aValue) {
        metaData.put(aKey, aValue);
    }
}
