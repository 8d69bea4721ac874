/*
 * Tests the Dataset-JSON exporter end to end. Each test builds an in-memory table, exports it
 * under one of the three Dataset-JSON file types into a temporary folder, and reads the file back
 * with Jackson. The table helper turns flat name, type and format triples into column metadata.
 * The export helper picks the FileInfo by extension and asks the shared supplier for an exporter.
 * The json helper drops the creation time so two exports can be compared. The cases cover supplier
 * choice, plain and pretty JSON, NDJSON and compressed output, chosen columns and property
 * overrides, date and time conversion, and progress events with an abort.
 */
package net.ralsania.datatable.exporter.dsj;

import static net.ralsania.datatable.provider.dsj.DsjProviderSupplier.*;
import static net.ralsania.datatable.values.DataValueType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.exporter.DefineMetadataProperties;
import net.ralsania.datatable.exporter.ExportProgressEvent.EventType;
import net.ralsania.datatable.exporter.IDataTableExporter;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.Property;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DsjTableExporterTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final DsjExporterSupplier SUPPLIER = new DsjExporterSupplier();

    /**
     * JUnit gives each test method its own new folder and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /** Columns come as name, type and display format, three values each. */
    private static IDataTable table(Object[][] aRows, Object... aColumns) {
        List<DataTableColumnMeta> cols = new ArrayList<>();
        // Stepping by three gives each triple the index i / 3, so "S", "N", "D" get 0, 1, 2; a
        // trailing incomplete triple throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < aColumns.length; i += 3) {
            // The label is always null; the column check in jsonWritesAttributesColumnsAndRows
            // shows it written as an empty string.
            cols.add(new DataTableColumnMeta(i / 3, (String) aColumns[i], null, (DataValueType) aColumns[i + 1],
                    (String) aColumns[i + 2]));
        }
        DataTableMeta meta = new DataTableMeta("DM", "Demographics", cols);
        // This value appears as the dbLastModifiedDateTime attribute in the field list the JSON
        // test expects.
        meta.setMetaData("dbLastModifiedDateTime", "2024-01-01T00:00:00");
        return new IDataTable() {
            public DataTableMeta getMetaData() {
                return meta;
            }

            public long getRowCount() {
                return aRows.length;
            }

            public Object getValue(long aRow, int aColumn) {
                return aRows[(int) aRow][aColumn];
            }
        };
    }

    private Path export(IDataTable aTable, String aName, Map<Property, String> aProps, int... aCols)
            throws IOException {
        // orElseThrow makes a name without a Dataset-JSON extension fail here with
        // NoSuchElementException, before any exporter is asked.
        FileInfo info = FIS.stream().filter(fi -> fi.matches(aName)).findFirst().orElseThrow();
        Path path = dir.resolve(aName);
        // An empty aCols writes every column.
        SUPPLIER.getDataTableExporter(aName, info).export(aTable, info, aProps, path, aCols);
        return path;
    }

    /** The metadata without its creation time, which changes from run to run. */
    private static ObjectNode json(String aText) throws IOException {
        ObjectNode node = (ObjectNode) MAPPER.readTree(aText);
        // The plain and pretty files, and the NDJSON and compressed files, are compared only after
        // this removal, since the creation time depends on when each export ran.
        node.remove("datasetJSONCreationDateTime");
        return node;
    }

    private static List<String> texts(JsonNode aColumns, String aField) {
        List<String> res = new ArrayList<>();
        // path gives a MissingNode for an absent field, whose asText is "", so the expected lists
        // use "" where a column lacks the attribute.
        aColumns.forEach(c -> res.add(c.path(aField).asText()));
        return res;
    }

    @Test
    void supplierHandsOutExportersForDatasetJsonOnly() {
        for (FileInfo info : FIS) {
            // A given Dataset-JSON FileInfo is enough, even though "data" has no extension.
            assertNotNull(SUPPLIER.getDataTableExporter("data", info));
        }
        // Without a FileInfo the extension decides, in any case.
        assertNotNull(SUPPLIER.getDataTableExporter("DATA.NDJSON", null));
        assertNull(SUPPLIER.getDataTableExporter("data.csv", null));
        // A given FileInfo decides alone: a ".json" name with a CSV type gets no exporter.
        assertNull(SUPPLIER.getDataTableExporter("data.json", new FileInfo("CSV", ".csv")));
        // The pretty-print property is offered for plain JSON but not for the compressed type.
        assertTrue(SUPPLIER.getDataTableExporter("d", FI_DSJ_JSON).getProperties().contains(DsjTableExporter.PRETTY_PRINT));
        assertFalse(SUPPLIER.getDataTableExporter("d", FI_DSJ_DSJC).getProperties().contains(DsjTableExporter.PRETTY_PRINT));
    }

    @Test
    void jsonWritesAttributesColumnsAndRows() throws IOException {
        // Both NaN and MissingValue in column D are expected as JSON null at the rows check.
        IDataTable table = table(new Object[][] { { "a", 1L, 1.5 }, { "b", 2L, Double.NaN }, { "c", 3L, MissingValue.INSTANCE } },
                "S", STRING, null, "N", LONG, null, "D", DOUBLE, null);
        String plain = Files.readString(export(table, "plain.json", Map.of()));
        // Without pretty printing there is no whitespace, and the creation time is the first key.
        assertTrue(plain.startsWith("{\"datasetJSONCreationDateTime\":"));
        ObjectNode json = json(plain);
        List<String> fields = new ArrayList<>();
        json.fieldNames().forEachRemaining(fields::add);
        // Only attributes with a value appear, in this order; unset ones such as studyOID are left
        // out.
        assertEquals(List.of("datasetJSONVersion", "dbLastModifiedDateTime", "sourceSystem", "itemGroupOID", "records",
                "name", "label", "columns", "rows"), fields);
        // A LONG column becomes dataType "integer", and with no prefix property the itemOID is
        // just the column name.
        assertEquals("{\"itemOID\":\"N\",\"name\":\"N\",\"label\":\"\",\"dataType\":\"integer\"}",
                json.get("columns").get(1).toString());
        assertEquals("[[\"a\",1,1.5],[\"b\",2,null],[\"c\",3,null]]", json.get("rows").toString());
        String pretty = Files.readString(export(table, "pretty.json", Map.of(DsjTableExporter.PRETTY_PRINT, "true")));
        // Jackson's pretty printer indents by two spaces and writes " : "; records is the row
        // count, 3.
        assertTrue(pretty.contains("\n  \"records\" : 3,\n"));
        // Apart from whitespace and the dropped creation time, the pretty output equals the plain
        // one.
        assertEquals(json, json(pretty));
    }

    @Test
    void ndjsonAndDsjcWriteMetadataThenOneRowALine() throws IOException {
        IDataTable table = table(new Object[][] { { "a", 1L }, { "b", 2L } }, "S", STRING, null, "N", LONG, null);
        List<String> lines = Files.readAllLines(export(table, "t.ndjson", Map.of()));
        // The first line holds the metadata, then each row follows as one JSON array per line.
        assertEquals(List.of("[\"a\",1]", "[\"b\",2]"), lines.subList(1, lines.size()));
        JsonNode meta = json(lines.get(0));
        // The metadata line has no rows, yet records still gives the row count.
        assertFalse(meta.has("rows"));
        assertEquals(2, meta.get("records").asLong());
        // InflaterInputStream reads the zlib format by default, and the .dsjc file inflates to the
        // same lines as the NDJSON file.
        try (InputStream in = new InflaterInputStream(Files.newInputStream(export(table, "t.dsjc", Map.of())))) {
            List<String> inflated = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
            assertEquals(lines.subList(1, 3), inflated.subList(1, inflated.size()));
            assertEquals(meta, json(inflated.get(0)));
        }
    }

    @Test
    void chosenColumnsAndPropertiesShapeTheMetadata() throws IOException {
        IDataTable table = table(new Object[][] { { "a", 1L, 2.5 } }, "S", STRING, null, "N", LONG, null, "D", DOUBLE, null);
        DataTableMeta meta = table.getMetaData();
        // These table-level values and column 1's own itemOID are what the properties below
        // compete with.
        meta.setMetaData("studyOID", "ST.META");
        meta.setMetaData("metaDataRef", "define.xml");
        meta.getColumn(1).setMetaData("itemOID", "IT.OWN");
        // STUDY_OID overrides the table's "ST.META"; METADATA_REF is blank and so leaves
        // "define.xml"; the two source-system values fill the sourceSystem object.
        Map<Property, String> props = Map.of(DefineMetadataProperties.STUDY_OID, "ST.PROP",
                DefineMetadataProperties.METADATA_REF, " ", DefineMetadataProperties.ITEM_OID_PREFIX, "IT.",
                DsjTableExporter.SOURCE_SYSTEM_NAME, "Sys", DsjTableExporter.SOURCE_SYSTEM_VERSION, "2.0");
        // Columns 2 and 0, in that order, give columns D then S and the single row [2.5,"a"];
        // column 1 and its IT.OWN are left out.
        JsonNode chosen = json(Files.readString(export(table, "chosen.json", props, 2, 0)));
        assertEquals("ST.PROP", chosen.get("studyOID").asText());
        assertEquals("define.xml", chosen.get("metaDataRef").asText());
        assertEquals("{\"name\":\"Sys\",\"version\":\"2.0\"}", chosen.get("sourceSystem").toString());
        assertEquals(List.of("IT.D", "IT.S"), texts(chosen.get("columns"), "itemOID"));
        assertEquals("[[2.5,\"a\"]]", chosen.get("rows").toString());
        JsonNode all = json(Files.readString(export(table, "all.json", props)));
        // With every column written, the prefix goes only on columns without an itemOID of their
        // own.
        assertEquals(List.of("IT.S", "IT.OWN", "IT.D"), texts(all.get("columns"), "itemOID"));
    }

    @Test
    void datesAndTimesAreWrittenAsIso8601() throws IOException {
        // Worked values: DATE9. counts days from 1960, so 23011.75 drops its fraction to
        // 2023-01-01 and -0.5 floors to 1959-12-31. DATETIME20. counts seconds, so 1988193600.25 =
        // 23011 × 86400 + 43200.25 gives 2023-01-01T12:00:00.25. TIME8. turns 45296 into 12:34:56.
        // UNIXDATE. counts days from 1970, so 19358 gives 2023-01-01.
        IDataTable table = table(new Object[][] {
                { 23011.75, 1988193600.25, 45296.0, 19358L, "2024-01-31" },
                { -0.5, 0.0, 0L, 0L, null } },
                "DT", DOUBLE, "DATE9.", "DTM", DOUBLE, "DATETIME20.", "TM", LONG, "TIME8.", "UDT", LONG, "UNIXDATE.",
                "SDT", STRING, null);
        // A STRING column marked as a date keeps its text as written and gets no targetDataType or
        // displayFormat.
        table.getMetaData().getColumn(4).setMetaData("dataType", "date");
        JsonNode json = json(Files.readString(export(table, "dates.json", Map.of())));
        JsonNode cols = json.get("columns");
        assertEquals(List.of("date", "datetime", "time", "date", "date"), texts(cols, "dataType"));
        assertEquals(List.of("integer", "integer", "integer", "integer", ""), texts(cols, "targetDataType"));
        // Formats are written as given, except UNIXDATE., which is written as E8601DA.
        assertEquals(List.of("DATE9.", "DATETIME20.", "TIME8.", "E8601DA.", ""), texts(cols, "displayFormat"));
        // A null cell in the string date column stays null.
        assertEquals("[[\"2023-01-01\",\"2023-01-01T12:00:00.25\",\"12:34:56\",\"2023-01-01\",\"2024-01-31\"],"
                + "[\"1959-12-31\",\"1960-01-01T00:00:00\",\"00:00:00\",\"1970-01-01\",null]]", json.get("rows").toString());
    }

    @Test
    void progressIsReportedAndAListenerCanAbort() throws IOException {
        Object[][] rows = new Object[25000][];
        // Every row shares one array; only the value 1L is read.
        Arrays.fill(rows, new Object[] { 1L });
        IDataTable table = table(rows, "N", LONG, null);
        IDataTableExporter exporter = SUPPLIER.getDataTableExporter("t.ndjson", FI_DSJ_NDJSON);
        List<String> events = new ArrayList<>();
        exporter.addProgressListener(e -> {
            events.add(e.type() + " " + e.rowCount());
            return 0;
        });
        exporter.export(table, FI_DSJ_NDJSON, Map.of(), dir.resolve("t.ndjson"));
        // ROW_EXPORTED comes after each 10000 rows; 25000 is reported only by EXPORT_DONE.
        assertEquals(List.of("EXPORT_STARTED 0", "METADATA_EXPORTED 0", "ROW_EXPORTED 10000", "ROW_EXPORTED 20000",
                "EXPORT_DONE 25000"), events);

        events.clear();
        // This listener is asked after the logging one, so the first ROW_EXPORTED is still logged
        // before it answers 1; the logger also sees EXPORT_FAILED, which carries -1.
        exporter.addProgressListener(e -> e.type() == EventType.ROW_EXPORTED ? 1 : 0);
        IOException ex = assertThrows(IOException.class,
                () -> exporter.export(table, FI_DSJ_NDJSON, Map.of(), dir.resolve("t.ndjson")));
        // The abort reaches the caller as an IOException with this message.
        assertEquals("User aborted!", ex.getMessage());
        assertEquals(List.of("EXPORT_STARTED 0", "METADATA_EXPORTED 0", "ROW_EXPORTED 10000", "EXPORT_FAILED -1"), events);

        Path other = dir.resolve("t.xpt");
        // A file type outside Dataset-JSON makes export throw, and no file is created.
        assertThrows(IOException.class, () -> exporter.export(table, new FileInfo("XPORT", ".xpt"), Map.of(), other));
        assertFalse(Files.exists(other));
    }
}
