package net.ralsania.datatable;

import org.jspecify.annotations.Nullable;

/**
 * A table of rows and columns, handed in by the caller.
 */
public interface IDataTable {

    DataTableMeta getMetaData();

    /**
     * The exporter writes this many rows and reports the count as records.
     */
    long getRowCount();

    /**
     * A missing cell may come as {@link net.ralsania.datatable.values.MissingValue}.
     */
    @Nullable Object getValue(long aRow, int aColumn);
}
