/*
 * Maps three Dataset-JSON file types to the writer format that produces each one, and hands out
 * exporters for those types. Each exporter it creates keeps a reference to this supplier and looks
 * up its output format through getFormatFor. That lookup returns null for any FileInfo that the
 * constructor did not register.
 */
package net.ralsania.datatable.exporter.dsj;

import java.util.HashMap;
import java.util.Map;

import net.ralsania.datasetjson.writer.DsjTableWriterFormat;
import net.ralsania.datatable.exporter.IDataTableExporter;
import net.ralsania.datatable.impl.exporter.AbstractExporterSupplier;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.provider.dsj.DsjProviderSupplier;

import org.jspecify.annotations.Nullable;

public class DsjExporterSupplier extends AbstractExporterSupplier {

    private Map<FileInfo, DsjTableWriterFormat> formats = new HashMap<>();

    public DsjExporterSupplier() {
        super(DsjProviderSupplier.FIS);
        // The keys must be the same FileInfo constants the exporter compares against, because
        // lookup relies on the map's equals/hashCode matching.
        addExportFormat(DsjProviderSupplier.FI_DSJ_JSON, DsjTableWriterFormat.JSON);
        addExportFormat(DsjProviderSupplier.FI_DSJ_NDJSON, DsjTableWriterFormat.NDJSON);
        addExportFormat(DsjProviderSupplier.FI_DSJ_DSJC, DsjTableWriterFormat.DSJC);
    }

    private void addExportFormat(FileInfo aInfo, DsjTableWriterFormat aFormat) {
        formats.put(aInfo, aFormat);
    }

    public @Nullable DsjTableWriterFormat getFormatFor(FileInfo aInfo) {
        return formats.get(aInfo);
    }

    @Override
    public @Nullable IDataTableExporter getDataTableExporter(String aFileName, @Nullable FileInfo aInfo) {
        if (canProvideExporterFor(aFileName, aInfo)) {
            // aInfo goes to the exporter so it can choose its property list; only the plain JSON
            // type gets the pretty-print option.
            return new DsjTableExporter(this, aInfo);
        }
        return null;
    }
}
