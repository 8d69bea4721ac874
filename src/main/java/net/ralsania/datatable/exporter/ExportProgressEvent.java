package net.ralsania.datatable.exporter;

import net.ralsania.datatable.IDataTable;

/**
 * What an exporter tells its progress listeners; the row count is -1 for EXPORT_FAILED.
 */
public record ExportProgressEvent(IDataTable table, EventType type, long rowCount) {

    /**
     * Fired in this order, with ROW_EXPORTED after every 10000 rows; a run ends with DONE or
     * FAILED.
     */
    public enum EventType {
        EXPORT_STARTED, METADATA_EXPORTED, ROW_EXPORTED, EXPORT_DONE, EXPORT_FAILED
    }
}
