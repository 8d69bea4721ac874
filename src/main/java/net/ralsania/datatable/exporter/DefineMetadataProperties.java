/*
 * Export properties naming Define-XML references, each read as a string. The test shows a property
 * that is set overriding the table's own metadata of the same kind.
 */
package net.ralsania.datatable.exporter;

import net.ralsania.datatable.io.Property;

/**
 * The Define-XML references that, where set, override the table's own metadata on export.
 */
public final class DefineMetadataProperties {

    /**
     * Every default here is null, so a property left unset leaves the table's own value. In the
     * test, "ST.PROP" beats a table studyOID of "ST.META", while a blank METADATA_REF keeps the
     * table's "define.xml".
     */
    public static final Property STUDY_OID = Property.forString(
            "Study OID",
            "The Define-XML study OID.",
            null);

    public static final Property METADATA_VERSION_OID = Property.forString(
            "Metadata Version OID",
            "The Define-XML metadata version OID.",
            null);

    public static final Property METADATA_REF = Property.forString(
            "Metadata Reference",
            "Where the Define-XML document is.",
            null);

    public static final Property ITEM_GROUP_OID = Property.forString(
            "Item Group OID",
            "The Define-XML item group OID.",
            null);

    /**
     * With "IT.", columns S and D become IT.S and IT.D, while a column whose metadata already has
     * an itemOID such as IT.OWN keeps it.
     */
    public static final Property ITEM_OID_PREFIX = Property.forString(
            "Item OID Prefix",
            "Goes before the column name in an item OID that the column lacks.",
            null);

    private DefineMetadataProperties() {
    }
}
