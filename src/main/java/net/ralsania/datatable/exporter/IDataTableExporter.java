package net.ralsania.datatable.exporter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.Property;

/**
 * Writes a data table to a file.
 */
public interface IDataTableExporter {

    /**
     * The properties export reads. The JSON type offers PRETTY_PRINT, and the compressed type
     * doesn't.
     */
    List<Property> getProperties();

    /**
     * A listener answers 0 to go on; any other answer aborts the export.
     */
    void addProgressListener(ToIntFunction<ExportProgressEvent> aListener);

    /**
     * Writes the given columns, or all of them where none are given.
     */
    void export(IDataTable aTable,
            FileInfo aInfo,
            Map<Property, String> aProperties,
            Path aPath,
            int... aColumns) throws IOException;
}
