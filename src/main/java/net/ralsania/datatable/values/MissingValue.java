package net.ralsania.datatable.values;

/**
 * What a table hands out for a missing cell; exporters write it as null.
 */
public final class MissingValue {

    /**
     * The only instance, so a check by identity suffices.
     */
    public static final MissingValue INSTANCE = new MissingValue();

    private MissingValue() {
    }
}
