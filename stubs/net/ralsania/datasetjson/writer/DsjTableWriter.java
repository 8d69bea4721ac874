// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson.writer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import net.ralsania.datasetjson.DsjObject;
import net.ralsania.datasetjson.DsjTable;

import org.jspecify.annotations.Nullable;

/**
 * Writes a Dataset-JSON table: its metadata first, then its rows one at a time.
 */
public class DsjTableWriter implements Closeable {

    private final boolean lines;

    private final JsonGenerator generator;

    public DsjTableWriter(DsjTableWriterFormat aFormat, OutputStream aStream) throws IOException {
        this.lines = aFormat == DsjTableWriterFormat.NDJSON || aFormat == DsjTableWriterFormat.DSJC;
        OutputStream out = aFormat == DsjTableWriterFormat.DSJC ? new DeflaterOutputStream(aStream) : aStream;
        generator = new JsonFactory().createGenerator(out);
        if (aFormat == DsjTableWriterFormat.JSON_PRETTY) {
            generator.useDefaultPrettyPrinter();
        }
        // Lines end in a newline of their own rather than a separator between them.
        generator.setRootValueSeparator(null);
    }

    /**
     * JSON keeps the object open for the rows; NDJSON ends it on the first line.
     */
    public void writeMetadata(DsjTable aTable) throws IOException {
        generator.writeStartObject();
        writeAttributes(aTable);
        if (lines) {
            generator.writeEndObject();
            generator.writeRaw('\n');
        } else {
            generator.writeFieldName("rows");
            generator.writeStartArray();
        }
    }

    /**
     * The values are written at once, so the caller may reuse the array.
     */
    public void writeRow(@Nullable Object[] aValues) throws IOException {
        writeValue(Arrays.asList(aValues));
        if (lines) {
            generator.writeRaw('\n');
        }
    }

    /**
     * Closing the generator closes the rows array and the object that JSON left open, and
     * finishes the zlib stream of DSJC.
     */
    @Override
    public void close() throws IOException {
        generator.close();
    }

    private void writeAttributes(DsjObject aObject) throws IOException {
        for (Map.Entry<String, @Nullable Object> attribute : aObject.getAttributes().entrySet()) {
            if (attribute.getValue() != null) {
                generator.writeFieldName(attribute.getKey());
                writeValue(attribute.getValue());
            }
        }
    }

    private void writeValue(@Nullable Object aValue) throws IOException {
        if (aValue == null) {
            generator.writeNull();
        } else if (aValue instanceof DsjObject obj) {
            generator.writeStartObject();
            writeAttributes(obj);
            generator.writeEndObject();
        } else if (aValue instanceof List<?> list) {
            generator.writeStartArray();
            for (Object item : list) {
                writeValue(item);
            }
            generator.writeEndArray();
        } else if (aValue instanceof String str) {
            generator.writeString(str);
        } else if (aValue instanceof Long || aValue instanceof Integer) {
            generator.writeNumber(((Number) aValue).longValue());
        } else if (aValue instanceof Double d) {
            generator.writeNumber(d);
        } else if (aValue instanceof Boolean b) {
            generator.writeBoolean(b);
        } else {
            generator.writeString(aValue.toString());
        }
    }
}
