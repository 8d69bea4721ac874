// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson.writer;

/**
 * JSON writes one object; NDJSON writes the metadata and each row on a line of their own; DSJC is
 * that NDJSON, zlib-compressed.
 */
public enum DsjTableWriterFormat {
    JSON, JSON_PRETTY, NDJSON, DSJC
}
