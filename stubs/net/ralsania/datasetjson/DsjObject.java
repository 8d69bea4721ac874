// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * A Dataset-JSON object as its attributes, in the spec's order; a writer leaves out those without
 * a value.
 */
public abstract class DsjObject {

    private final Map<String, @Nullable Object> attributes;

    DsjObject(Map<String, @Nullable Object> aAttributes) {
        this.attributes = aAttributes;
    }

    public Map<String, @Nullable Object> getAttributes() {
        return attributes;
    }

    /**
     * Starts with every key in the spec's order, so the attributes keep it whatever order they
     * are set in.
     */
    abstract static class Builder<B extends Builder<B>> {

        final Map<String, @Nullable Object> attributes = new LinkedHashMap<>();

        Builder(String... aKeys) {
            for (String key : aKeys) {
                attributes.put(key, null);
            }
        }

        @SuppressWarnings("unchecked")
        B set(String aKey, @Nullable Object aValue) {
            attributes.put(aKey, aValue);
            return (B) this;
        }
    }
}
