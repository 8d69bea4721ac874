// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class DsjSourceSystem extends DsjObject {

    private DsjSourceSystem(Map<String, @Nullable Object> aAttributes) {
        super(aAttributes);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends DsjObject.Builder<Builder> {

        private Builder() {
            super("name", "version");
        }

        public Builder name(@Nullable String aName) {
            return set("name", aName);
        }

        public Builder version(@Nullable String aVersion) {
            return set("version", aVersion);
        }

        public DsjSourceSystem build() {
            return new DsjSourceSystem(attributes);
        }
    }
}
