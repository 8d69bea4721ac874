package net.ralsania.datatable.exporter;

import net.ralsania.datatable.io.Property;

/**
 * The Define-XML references that, where set, override the table's own metadata on export.
 */
public final class DefineMetadataProperties {

    public static final Property STUDY_OID = Property.forString(
            "Study OID",
            "The OID of the study in the Define-XML document.",
            null);

    public static final Property METADATA_VERSION_OID = Property.forString(
            "Metadata Version OID",
            "The OID of the metadata version in the Define-XML document.",
            null);

    public static final Property METADATA_REF = Property.forString(
            "Metadata Reference",
            "The location of the Define-XML document.",
            null);

    public static final Property ITEM_GROUP_OID = Property.forString(
            "Item Group OID",
            "The OID of the item group (dataset) in the Define-XML document.",
            null);

    public static final Property ITEM_OID_PREFIX = Property.forString(
            "Item OID Prefix",
            "Put before each column name to form its item OID, where the column has none.",
            null);

    private DefineMetadataProperties() {
    }
}
