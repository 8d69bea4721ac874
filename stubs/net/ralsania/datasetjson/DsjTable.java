// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The metadata of a Dataset-JSON table: all its attributes but the rows.
 */
public final class DsjTable extends DsjObject {

    private static final DateTimeFormatter CREATION_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private DsjTable(Map<String, @Nullable Object> aAttributes) {
        super(aAttributes);
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getColumnCount() {
        return ((List<?>) getAttributes().get("columns")).size();
    }

    public long getRecords() {
        return (Long) getAttributes().get("records");
    }

    public static final class Builder extends DsjObject.Builder<Builder> {

        private final List<DsjTableColumn> columns = new ArrayList<>();

        private Builder() {
            super("datasetJSONCreationDateTime", "datasetJSONVersion", "fileOID", "dbLastModifiedDateTime",
                    "originator", "sourceSystem", "studyOID", "metaDataVersionOID", "metaDataRef",
                    "itemGroupOID", "records", "name", "label", "columns");
            set("columns", columns);
        }

        /**
         * Written in UTC, in whole seconds.
         */
        public Builder setDatasetJSONCreationDateTime(Instant aTime) {
            return set("datasetJSONCreationDateTime", CREATION_TIME.format(aTime));
        }

        public Builder datasetJSONVersion(String aVersion) {
            return set("datasetJSONVersion", aVersion);
        }

        public Builder fileOID(@Nullable String aFileOID) {
            return set("fileOID", aFileOID);
        }

        public Builder dbLastModifiedDateTime(String aDateTime) {
            return set("dbLastModifiedDateTime", aDateTime);
        }

        public Builder originator(@Nullable String aOriginator) {
            return set("originator", aOriginator);
        }

        public Builder sourceSystem(DsjSourceSystem aSourceSystem) {
            return set("sourceSystem", aSourceSystem);
        }

        public Builder studyOID(@Nullable String aStudyOID) {
            return set("studyOID", aStudyOID);
        }

        public Builder metaDataVersionOID(@Nullable String aMetaDataVersionOID) {
            return set("metaDataVersionOID", aMetaDataVersionOID);
        }

        public Builder metaDataRef(@Nullable String aMetaDataRef) {
            return set("metaDataRef", aMetaDataRef);
        }

        public Builder itemGroupOID(String aItemGroupOID) {
            return set("itemGroupOID", aItemGroupOID);
        }

        public Builder records(long aRecords) {
            return set("records", aRecords);
        }

        public Builder name(String aName) {
            return set("name", aName);
        }

        public Builder label(String aLabel) {
            return set("label", aLabel);
        }

        public Builder addColumns(List<DsjTableColumn> aColumns) {
            columns.addAll(aColumns);
            return this;
        }

        public DsjTable build() {
            return new DsjTable(attributes);
        }
    }
}
