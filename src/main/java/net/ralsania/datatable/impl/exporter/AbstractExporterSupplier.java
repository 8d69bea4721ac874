package net.ralsania.datatable.impl.exporter;

import java.util.List;

import net.ralsania.datatable.exporter.IDataTableExporter;
import net.ralsania.datatable.io.FileInfo;

import org.jspecify.annotations.Nullable;

/**
 * Hands out exporters for its own file types.
 */
public abstract class AbstractExporterSupplier {

    private final List<FileInfo> fileInfos;

    protected AbstractExporterSupplier(List<FileInfo> aFileInfos) {
        // Kept as given, not copied.
        this.fileInfos = aFileInfos;
    }

    /**
     * A given file type decides alone; without one, the file name's extension does.
     */
    public boolean canProvideExporterFor(String aFileName, @Nullable FileInfo aInfo) {
        if (aInfo != null) {
            // FileInfo has no equals, so only the very same instance matches. A new
            // FileInfo("CSV", ".csv") never does.
            return fileInfos.contains(aInfo);
        }
        // Matched by extension in any case, as in FileInfo.matches.
        return fileInfos.stream().anyMatch(fi -> fi.matches(aFileName));
    }

    public abstract @Nullable IDataTableExporter getDataTableExporter(String aFileName, @Nullable FileInfo aInfo);
}
