package net.ralsania.datatable.io;

import java.util.List;
import java.util.Locale;

/**
 * A file type: its description and the file extensions, with their dot, that name it.
 */
public class FileInfo {

    private final String description;
    private final List<String> extensions;

    /**
     * Extensions should carry their dot, because matches adds none. A null extension throws, as
     * List.of rejects nulls.
     */
    public FileInfo(String aDescription, String... aExtensions) {
        this.description = aDescription;
        this.extensions = List.of(aExtensions);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Whether the name ends in one of the extensions, in any case; the dot keeps "x.ndjson" from
     * counting as ".json".
     */
    public boolean matches(String aFileName) {
        // Locale.ROOT makes the lower-casing independent of the default locale.
        String name = aFileName.toLowerCase(Locale.ROOT);
        return extensions.stream().anyMatch(e -> name.endsWith(e.toLowerCase(Locale.ROOT)));
    }
}
