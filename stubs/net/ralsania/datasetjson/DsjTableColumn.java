// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class DsjTableColumn extends DsjObject {

    private DsjTableColumn(Map<String, @Nullable Object> aAttributes) {
        super(aAttributes);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends DsjObject.Builder<Builder> {

        private Builder() {
            super("itemOID", "name", "label", "dataType", "targetDataType", "displayFormat");
        }

        /**
         * A column's index is its place in the table's list of columns, so it is not kept.
         */
        public Builder index(int aIndex) {
            return this;
        }

        public Builder itemOID(String aItemOID) {
            return set("itemOID", aItemOID);
        }

        public Builder name(String aName) {
            return set("name", aName);
        }

        public Builder label(String aLabel) {
            return set("label", aLabel);
        }

        public Builder dataType(String aDataType) {
            return set("dataType", aDataType);
        }

        public Builder targetDataType(@Nullable String aTargetDataType) {
            return set("targetDataType", aTargetDataType);
        }

        public Builder displayFormat(@Nullable String aDisplayFormat) {
            return set("displayFormat", aDisplayFormat);
        }

        public DsjTableColumn build() {
            return new DsjTableColumn(attributes);
        }
    }
}
