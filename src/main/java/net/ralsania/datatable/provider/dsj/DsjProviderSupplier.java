/*
 * The three Dataset-JSON file types, one extension each. FIS lists them in a fixed order, and
 * callers take the first whose extension ends the file name.
 */
package net.ralsania.datatable.provider.dsj;

import java.util.List;

import net.ralsania.datatable.io.FileInfo;

/**
 * The Dataset-JSON file types.
 */
public final class DsjProviderSupplier {

    /**
     * Through FileInfo.matches, "DATA.JSON" counts, but "data.ndjson" does not.
     */
    public static final FileInfo FI_DSJ_JSON = new FileInfo("Dataset-JSON", ".json");

    public static final FileInfo FI_DSJ_NDJSON = new FileInfo("Dataset-JSON (NDJSON)", ".ndjson");

    public static final FileInfo FI_DSJ_DSJC = new FileInfo("Dataset-JSON (compressed)", ".dsjc");

    public static final List<FileInfo> FIS = List.of(FI_DSJ_JSON, FI_DSJ_NDJSON, FI_DSJ_DSJC);

    private DsjProviderSupplier() {
    }
}
