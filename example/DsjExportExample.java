/*
 * Writes a three-row vital signs table to the Dataset-JSON file named by the first argument, with
 * pretty printing turned on. The file type comes from the first entry in DsjProviderSupplier.FIS
 * whose extension matches the file name. The exporter comes from DsjExporterSupplier, and the
 * program exits with status 1 when none is handed out. An anonymous IDataTable serves the fixed
 * rows, and a listener prints each progress event as the export runs.
 */
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.exporter.IDataTableExporter;
import net.ralsania.datatable.exporter.dsj.DsjExporterSupplier;
import net.ralsania.datatable.exporter.dsj.DsjTableExporter;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.provider.dsj.DsjProviderSupplier;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

public class DsjExportExample {

    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[0]);
        String name = out.getFileName().toString();
        // Null when no Dataset-JSON extension matches, as for "out.csv"; the test shows the
        // supplier then handing out no exporter for such a name.
        FileInfo info = DsjProviderSupplier.FIS.stream().filter(fi -> fi.matches(name)).findFirst().orElse(null);
        IDataTableExporter exporter = new DsjExporterSupplier().getDataTableExporter(name, info);
        if (exporter == null) {
            System.err.println("No Dataset-JSON exporter for " + name);
            System.exit(1);
        }
        // VSDT and VSTM hold numbers, and their formats, stripped of width, fall in DATE_SAS and
        // TIME_SAS; the exporter test shows such days written as ISO dates, so 23011.0 would come
        // out as 2023-01-01 and 34200 seconds as 09:30:00.
        DataTableMeta meta = new DataTableMeta("VS", "Vital Signs", List.of(
                new DataTableColumnMeta(0, "USUBJID", "Unique Subject Identifier", DataValueType.STRING, null),
                new DataTableColumnMeta(1, "VISITNUM", "Visit Number", DataValueType.LONG, null),
                new DataTableColumnMeta(2, "WEIGHT", "Weight (kg)", DataValueType.DOUBLE, null),
                new DataTableColumnMeta(3, "VSDT", "Date of Measurement", DataValueType.DOUBLE, "DATE9."),
                new DataTableColumnMeta(4, "VSTM", "Time of Measurement", DataValueType.DOUBLE, "TIME8.")));
        // Each inner array is indexed by the column indices above; the MissingValue cell is one
        // the test shows written as null.
        Object[][] rows = {
                { "S-001", 1L, 71.5, 23011.0, 34200.0 },
                { "S-002", 1L, MissingValue.INSTANCE, 23012.0, 50400.0 },
                { "S-001", 2L, 70.9, 23042.0, 35100.0 } };
        IDataTable table = new IDataTable() {
            public DataTableMeta getMetaData() {
                return meta;
            }

            public long getRowCount() {
                return rows.length;
            }

            public Object getValue(long aRow, int aColumn) {
                return rows[(int) aRow][aColumn];
            }
        };
        // Answering 0 lets the export go on; the test shows the start and metadata events carrying
        // a row count of 0.
        exporter.addProgressListener(e -> {
            System.out.println(e.type() + " " + e.rowCount());
            return 0;
        });
        // No column indices are passed, so all five columns are written, in table order.
        exporter.export(table, info, Map.of(DsjTableExporter.PRETTY_PRINT, "true"), out);
        // Prints the table's row count, not a count the exporter reports.
        System.out.println("Wrote " + out + ": " + table.getRowCount() + " rows");
    }
}
