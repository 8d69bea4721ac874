/*
 * Writes an IDataTable to a Dataset-JSON file. export resolves the writer format through the
 * supplier and builds a DsjTable header from the table metadata and the user properties. It writes
 * that header, then streams every row of the selected columns, turning missing values and
 * non-finite doubles into null. Numeric date/time values pass through a per-column mapper.
 * classifyColumn drives the column's data type, target data type, display format and mapper
 * choice, so all four agree for each column. Progress events fire at start, after the metadata,
 * every block of rows, and at completion or failure; a nonzero fireEvent result aborts with an
 * IOException.
 */
package net.ralsania.datatable.exporter.dsj;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.ralsania.datasetjson.ColumnDataType;
import net.ralsania.datasetjson.ColumnTargetDataType;
import net.ralsania.datasetjson.DataTypeMapperFactory;
import net.ralsania.datasetjson.DsjSourceSystem;
import net.ralsania.datasetjson.DsjTable;
import net.ralsania.datasetjson.DsjTableColumn;
import net.ralsania.datasetjson.IDataTypeMapper;
import net.ralsania.datasetjson.writer.DsjTableWriter;
import net.ralsania.datasetjson.writer.DsjTableWriterFormat;
import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.exporter.DefineMetadataProperties;
import net.ralsania.datatable.exporter.ExportProgressEvent;
import net.ralsania.datatable.formats.DisplayFormatCategory;
import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.impl.exporter.AbstractDataTableExporter;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.Property;
import net.ralsania.datatable.provider.dsj.DsjProviderSupplier;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

import org.jspecify.annotations.Nullable;

public class DsjTableExporter extends AbstractDataTableExporter {

    /**
     * Listed only for the plain JSON file type; when true, export switches the JSON format to
     * JSON_PRETTY.
     */
    public static final Property PRETTY_PRINT = Property.forBoolean(
            "Pretty Print",
            "Enable pretty-printed JSON output.",
            false);

    public static final Property SOURCE_SYSTEM_NAME = Property.forString(
            "Source System Name",
            "The name of the source system to write into the output metadata.",
            "RalsaniaDataBrowser");

    public static final Property SOURCE_SYSTEM_VERSION = Property.forString(
            "Source System Version",
            "The version of the source system to write into the output metadata.",
            "1.0");

    /**
     * A null aFileInfo never equals the JSON constant, so it gets the second list, which has no
     * pretty-print option.
     */
    public static List<Property> getPropertiesFor(@Nullable FileInfo aFileInfo) {
        if (DsjProviderSupplier.FI_DSJ_JSON.equals(aFileInfo)) {
            return List.of(PRETTY_PRINT,
                    SOURCE_SYSTEM_NAME,
                    SOURCE_SYSTEM_VERSION,
                    DefineMetadataProperties.STUDY_OID,
                    DefineMetadataProperties.METADATA_VERSION_OID,
                    DefineMetadataProperties.METADATA_REF,
                    DefineMetadataProperties.ITEM_GROUP_OID,
                    DefineMetadataProperties.ITEM_OID_PREFIX);
        } else {
            return List.of(SOURCE_SYSTEM_NAME,
                    SOURCE_SYSTEM_VERSION,
                    DefineMetadataProperties.STUDY_OID,
                    DefineMetadataProperties.METADATA_VERSION_OID,
                    DefineMetadataProperties.METADATA_REF,
                    DefineMetadataProperties.ITEM_GROUP_OID,
                    DefineMetadataProperties.ITEM_OID_PREFIX);
        }
    }

    /**
     * One factory is shared by all exporter instances; getInverseMapper asks it for date/time
     * mappers.
     */
    private static final DataTypeMapperFactory MAPPER_FACTORY = new DataTypeMapperFactory();

    private final DsjExporterSupplier supplier;

    /**
     * Builds its own supplier and passes a null FileInfo, so PRETTY_PRINT is not among the
     * advertised properties.
     */
    public DsjTableExporter() {
        this(new DsjExporterSupplier(), null);
    }

    public DsjTableExporter(DsjExporterSupplier aSupplier) {
        this(aSupplier, null);
    }

    public DsjTableExporter(DsjExporterSupplier aSupplier, @Nullable FileInfo aFileInfo) {
        super(getPropertiesFor(aFileInfo));
        this.supplier = aSupplier;
    }

    @Override
    public void export(
            IDataTable aTable,
            FileInfo aInfo,
            Map<Property, String> aProperties,
            Path aPath,
            int... aColumns) throws IOException {
        // A null or empty selection means every column, in the order getAllColumns yields them.
        // Positions in cols are the export positions.
        int[] cols = aColumns;
        if (CDT.isEmptyOrNull(cols)) {
            cols = aTable.getMetaData().getAllColumns().mapToInt(DataTableColumnMeta::getIndex).toArray();
        }
        // Null properties are treated as an empty map, so every lookup below sees null and falls
        // back to defaults or table metadata.
        Map<Property, String> p = aProperties != null ? aProperties : Collections.emptyMap();
        // The format is checked before the output file is opened, so an unsupported type fails
        // without creating or truncating aPath.
        DsjTableWriterFormat fmt = supplier.getFormatFor(aInfo);
        if (fmt == null) {
            throw new IOException("Unsupported export format: " + aInfo.getDescription());
        }
        if (fmt == DsjTableWriterFormat.JSON && getBooleanValue(PRETTY_PRINT, p.get(PRETTY_PRINT))) {
            fmt = DsjTableWriterFormat.JSON_PRETTY;
        }

        // Pre-compute per selected column the mapper that converts date/time
        // values for export; null when values are written unchanged.
        @Nullable IDataTypeMapper[] inverseMappers = new @Nullable IDataTypeMapper[cols.length];
        // Mappers are resolved once per selected column rather than once per cell. Index i lines
        // up with colId in the row loop.
        DataTableMeta md = aTable.getMetaData();
        for (int i = 0; i < cols.length; i++) {
            inverseMappers[i] = getInverseMapper(md.getColumn(cols[i]));
        }

        // The catch clause below belongs to this try, so it also sees failures from opening the
        // file and from closing the writer or stream.
        try (OutputStream out = Files.newOutputStream(aPath);
             DsjTableWriter wr = new DsjTableWriter(fmt, out)) {

            if (fireEvent(aTable, ExportProgressEvent.EventType.EXPORT_STARTED, 0) != 0) {
                throw new IOException("User aborted!");
            }
            // The header is built only after the start event has had a chance to abort.
            DsjTable tbl = getTableFor(aTable, p, cols);
            wr.writeMetadata(tbl);

            if (fireEvent(aTable, ExportProgressEvent.EventType.METADATA_EXPORTED, 0) != 0) {
                throw new IOException("User aborted!");
            }

            int colCount = tbl.getColumnCount();
            // A single array is refilled for every row and passed to writeRow each time.
            @Nullable Object[] values = new @Nullable Object[colCount];
            // Records come from aTable.getRowCount(), set in getTableFor.
            long rowCount = tbl.getRecords();
            // Events fire every max(10000, rowCount/10000*100) rows. For example, 5,000,000 rows
            // gives 500*100 = 50,000, which is about every 1%. 500,000 rows gives 5,000, which is
            // raised to 10,000.
            long eventDiv = Math.max(10000, (rowCount / 10000) * 100);
            // Using eventDiv - 1 fires the event on the last row of each block. With eventDiv
            // 10000, it fires at rowId 9999 and reports 10000 rows done.
            long eventCnt = eventDiv - 1;
            for (long rowId = 0; rowId < rowCount; rowId++) {
                for (int colId = 0; colId < colCount; colId++) {
                    // cols maps the export position back to the source table's column index.
                    Object val = aTable.getValue(rowId, cols[colId]);
                    // Non-finite doubles and missing values are written as null.
                    if (val instanceof Double d && !Double.isFinite(d)) {
                        val = null;
                    }
                    if (val instanceof MissingValue) {
                        val = null;
                    }
                    // Convert date/time values with the column's mapper.
                    IDataTypeMapper inv = inverseMappers[colId];
                    // Null values skip the mapper, so missing values stay null.
                    if (inv != null && val != null) {
                        val = inv.mapValueFromTargetType(val);
                    }
                    values[colId] = val;
                }
                wr.writeRow(values);
                if ((rowId % eventDiv) == eventCnt) {
                    if (fireEvent(aTable, ExportProgressEvent.EventType.ROW_EXPORTED, rowId + 1) != 0) {
                        throw new IOException("User aborted!");
                    }
                }
            }
            // The result of the final event is ignored; by this point all rows have been written
            // and nothing is left to abort.
            fireEvent(aTable, ExportProgressEvent.EventType.EXPORT_DONE, rowCount);
        } catch (IOException | RuntimeException ex) {
            // User aborts also reach this handler, so they too raise EXPORT_FAILED, with -1 as
            // progress. A partly written file at aPath is left in place.
            try {
                fireEvent(aTable, ExportProgressEvent.EventType.EXPORT_FAILED, -1);
            } catch (RuntimeException evtEx) {
                // don't mask the primary cause with a failing notification listener
                ex.addSuppressed(evtEx);
            }
            // Precise rethrow keeps the original exception type, with any listener failure
            // attached as suppressed.
            throw ex;
        }
    }

    protected DsjTable getTableFor(IDataTable aTable, Map<Property, String> aProperties, int... aColumns) {
        DataTableMeta md = aTable.getMetaData();
        // Default Dataset-JSON version, used when the table metadata has no String entry named
        // datasetJSONVersion.
        String dsjVersion = "1.1.0";
        String sysName = getStringValue(SOURCE_SYSTEM_NAME, aProperties.get(SOURCE_SYSTEM_NAME));
        String sysVersion = getStringValue(SOURCE_SYSTEM_VERSION, aProperties.get(SOURCE_SYSTEM_VERSION));
        DsjSourceSystem sourceSystem = DsjSourceSystem.builder()
                .name(sysName)
                .version(sysVersion)
                .build();

        // A one-element array serves as a counter the lambda can change. It numbers exported
        // columns 0, 1, 2… in the order the stream yields them, independent of their source
        // indexes.
        final int[] exportIndex = { 0 };
        // A blank prefix counts as absent, as it does for every other property override.
        String itemOidPrefix = propOverride(aProperties, DefineMetadataProperties.ITEM_OID_PREFIX);
        List<DsjTableColumn> cols = md.getColumns(aColumns)
                .map(c -> getColumnFor(c, exportIndex[0]++, itemOidPrefix))
                .toList();
        // Each field follows the same precedence: a non-blank user property first, then a String
        // entry in the table metadata, then a fallback. For example, itemGroupOID falls back to
        // the table name and then to "unnamed".
        return DsjTable.builder()
                .setDatasetJSONCreationDateTime(Instant.now())
                .datasetJSONVersion(getOrDefault(getMetaDataOrDefault(md,
                        "datasetJSONVersion", dsjVersion), dsjVersion))
                .itemGroupOID(getOrDefault(
                        coalesce(propOverride(aProperties, DefineMetadataProperties.ITEM_GROUP_OID),
                                getMetaDataOrDefault(md, "itemGroupOID", md.getName())),
                        "unnamed"))
                .name(getOrDefault(md.getName(), "unnamed"))
                .label(getOrDefault(md.getLabel(), ""))
                .addColumns(cols)
                .records(aTable.getRowCount())
                .dbLastModifiedDateTime(getDbModifiedDate(md))
                .fileOID(getMetaDataOrDefault(md, "fileOID", null))
                .metaDataRef(coalesce(propOverride(aProperties, DefineMetadataProperties.METADATA_REF),
                        getMetaDataOrDefault(md, "metaDataRef", null)))
                .metaDataVersionOID(coalesce(
                        propOverride(aProperties, DefineMetadataProperties.METADATA_VERSION_OID),
                        getMetaDataOrDefault(md, "metaDataVersionOID", null)))
                .originator(getMetaDataOrDefault(md, "originator", null))
                .studyOID(coalesce(propOverride(aProperties, DefineMetadataProperties.STUDY_OID),
                        getMetaDataOrDefault(md, "studyOID", null)))
                .sourceSystem(sourceSystem)
                .build();
    }

    /**
     * Blank input is turned into null so an empty form field does not override a value taken from
     * metadata.
     */
    private static @Nullable String propOverride(Map<Property, String> aProperties, Property aKey) {
        String v = aProperties.get(aKey);
        return v == null || v.isBlank() ? null : v;
    }

    private static @Nullable String coalesce(@Nullable String aFirst, @Nullable String aSecond) {
        return aFirst != null ? aFirst : aSecond;
    }

    @SuppressWarnings("argument")
    protected DsjTableColumn getColumnFor(DataTableColumnMeta aColumn,
            int aExportIndex,
            @Nullable String aItemOidPrefix) {
        // Metadata that is absent or not a String counts as missing, and so does a blank String.
        String srcItemOid = getMetaDataOrDefault(aColumn, "itemOID", null);
        if (srcItemOid != null && srcItemOid.isBlank()) {
            srcItemOid = null;
        }
        String itemOid;
        if (srcItemOid != null) {
            itemOid = srcItemOid;
        } else if (aItemOidPrefix != null) {
            // For example, prefix "IT.AE." and column AESEQ give "IT.AE.AESEQ". A metadata itemOID
            // takes priority over the prefix.
            itemOid = aItemOidPrefix + aColumn.getName();
        } else {
            itemOid = aColumn.getName();
        }
        return DsjTableColumn.builder()
                .index(aExportIndex)
                .itemOID(itemOid)
                .name(aColumn.getName())
                .label(getOrDefault(aColumn.getLabel(), ""))
                .dataType(getDSJDataType(aColumn).toDsjString())
                .targetDataType(getDSJTargetDataTypeString(aColumn))
                .displayFormat(getEffectiveDisplayFormat(aColumn))
                .build();
    }

    /**
     * Unix-epoch columns are converted on export, so their source format would not describe the
     * written values. They get the SAS ISO 8601 date or datetime format instead. SAS-category
     * columns keep their own format.
     */
    private @Nullable String getEffectiveDisplayFormat(DataTableColumnMeta aColumn) {
        DisplayFormatCategory cat = classifyColumn(aColumn);
        if (cat == DisplayFormatCategory.DATE_UNIX) {
            return "E8601DA.";
        }
        if (cat == DisplayFormatCategory.DATETIME_UNIX) {
            return "E8601DT.";
        }
        return getDisplayFormat(aColumn);
    }

    protected String getOrDefault(@Nullable String aValue, String aDefault) {
        return aValue != null ? aValue : aDefault;
    }

    /**
     * Returns aDefault when the entry is missing or holds a value that is not a String.
     */
    protected @Nullable String getMetaDataOrDefault(DataTableMeta aMeta, String aKey, @Nullable String aDefault) {
        Object val = aMeta.getMetaData(aKey);
        if (val instanceof String str) {
            return str;
        }
        return aDefault;
    }

    protected @Nullable String getMetaDataOrDefault(DataTableColumnMeta aMeta, String aKey, @Nullable String aDefault) {
        Object val = aMeta.getMetaData(aKey);
        if (val instanceof String str) {
            return str;
        }
        return aDefault;
    }

    /**
     * Without a String entry, it uses the current UTC time truncated to whole seconds, formatted
     * yyyy-MM-ddTHH:mm:ss with no offset.
     */
    protected String getDbModifiedDate(DataTableMeta aMeta) {
        Object val = aMeta.getMetaData("dbLastModifiedDateTime");
        if (val instanceof String str) {
            return str;
        }
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    /**
     * A detected date/time type wins over the storage type, so a LONG date column is typed DATE
     * rather than INTEGER. Storage types other than the four listed are written as STRING.
     */
    protected ColumnDataType getDSJDataType(DataTableColumnMeta aColumn) {
        ColumnDataType logical = getLogicalDateTimeType(aColumn);
        if (logical != null) {
            return logical;
        }
        DataValueType dt = aColumn.getType();
        return switch (dt) {
            case STRING -> ColumnDataType.STRING;
            case DOUBLE -> ColumnDataType.DOUBLE;
            case LONG -> ColumnDataType.INTEGER;
            case BOOLEAN -> ColumnDataType.BOOLEAN;
            default -> ColumnDataType.STRING;
        };
    }

    protected @Nullable String getDSJTargetDataTypeString(DataTableColumnMeta aColumn) {
        ColumnTargetDataType res = getDSJTargetDataType(aColumn);
        // UNKNOWN and OTHER are suppressed and yield null, the same as having no target type at
        // all.
        if (res != null && res != ColumnTargetDataType.UNKNOWN && res != ColumnTargetDataType.OTHER) {
            return res.toDsjString();
        }
        return null;
    }

    protected @Nullable ColumnTargetDataType getDSJTargetDataType(DataTableColumnMeta aColumn) {
        // Numeric date/time columns are written with INTEGER as target data type.
        ColumnDataType logical = getLogicalDateTimeType(aColumn);
        if (logical != null && isNumeric(aColumn.getType())) {
            return ColumnTargetDataType.INTEGER;
        }
        // Otherwise keep a target data type preserved in the column metadata,
        // stored either as enum or as string.
        Object preserved = aColumn.getMetaData("targetDataType");
        if (preserved instanceof ColumnTargetDataType ctdt) {
            return ctdt;
        }
        if (preserved instanceof String s && !s.isBlank()) {
            return ColumnTargetDataType.getFor(s);
        }
        return null;
    }

    /**
     * Returns the mapper that converts the column's date/time values for
     * export, or {@code null} if no conversion is required.
     */
    protected @Nullable IDataTypeMapper getInverseMapper(DataTableColumnMeta aColumn) {
        // Only LONG and DOUBLE columns are converted. A string column marked as a date through
        // dataType metadata is written unchanged.
        if (!isNumeric(aColumn.getType())) {
            return null;
        }
        // The category picks the mapper: the SAS categories use the type mapper with an INTEGER
        // target, and the Unix categories use the epoch mapper. export applies
        // mapValueFromTargetType to each non-null value.
        DisplayFormatCategory cat = classifyColumn(aColumn);
        return switch (cat) {
            case DATE_SAS -> MAPPER_FACTORY.getMapper(ColumnDataType.DATE,
                    ColumnTargetDataType.INTEGER);
            case DATETIME_SAS -> MAPPER_FACTORY.getMapper(ColumnDataType.DATETIME,
                    ColumnTargetDataType.INTEGER);
            case TIME_SAS -> MAPPER_FACTORY.getMapper(ColumnDataType.TIME,
                    ColumnTargetDataType.INTEGER);
            case DATE_UNIX -> MAPPER_FACTORY.getUnixEpochMapper(ColumnDataType.DATE);
            case DATETIME_UNIX -> MAPPER_FACTORY.getUnixEpochMapper(
                    ColumnDataType.DATETIME);
            default -> null;
        };
    }

    /**
     * Detects the DSJ logical date/datetime/time type for a column, either
     * from a preserved {@code dataType} metadata entry or from the column's
     * SAS / Unix-epoch display format.
     *
     * @param aColumn the source column
     * @return the logical type, or {@code null} for non-date columns and for
     *         columns with an unrecognized date-format
     */
    private @Nullable ColumnDataType getLogicalDateTimeType(DataTableColumnMeta aColumn) {
        DisplayFormatCategory cat = classifyColumn(aColumn);
        return switch (cat) {
            case DATE_SAS, DATE_UNIX -> ColumnDataType.DATE;
            case DATETIME_SAS, DATETIME_UNIX -> ColumnDataType.DATETIME;
            case TIME_SAS -> ColumnDataType.TIME;
            default -> null;
        };
    }

    /**
     * Classification order: preserved dataType metadata first, then the display format for numeric
     * columns only. Everything else is OTHER.
     */
    private DisplayFormatCategory classifyColumn(DataTableColumnMeta aColumn) {
        Object preserved = aColumn.getMetaData("dataType");
        ColumnDataType preservedKind = null;
        if (preserved instanceof ColumnDataType cdt) {
            preservedKind = cdt;
        } else if (preserved instanceof String s && !s.isBlank()) {
            preservedKind = ColumnDataType.getFor(s);
        }
        if (preservedKind != null) {
            // A preserved date/time type always maps to a SAS category, even when the display
            // format names a Unix-epoch format.
            switch (preservedKind) {
                case DATE:
                    return DisplayFormatCategory.DATE_SAS;
                case DATETIME:
                    return DisplayFormatCategory.DATETIME_SAS;
                case TIME:
                    return DisplayFormatCategory.TIME_SAS;
                default:
                    // Preserved types other than date/time fall through to the display-format
                    // check.
                    break;
            }
        }
        if (!isNumeric(aColumn.getType())) {
            return DisplayFormatCategory.OTHER;
        }
        return DisplayFormatCategory.classify(getDisplayFormat(aColumn));
    }

    /**
     * Only LONG and DOUBLE count as numeric; BOOLEAN and STRING do not.
     */
    private static boolean isNumeric(DataValueType aType) {
        return aType == DataValueType.LONG || aType == DataValueType.DOUBLE;
    }

    private @Nullable String getDisplayFormat(DataTableColumnMeta aColumn) {
        String fmt = aColumn.getDisplayFormat();
        // A blank column format is treated as missing, and the displayFormat metadata entry is
        // used in its place.
        if (fmt == null || fmt.isBlank()) {
            return getMetaDataOrDefault(aColumn, "displayFormat", null);
        }
        return fmt;
    }
}
