package net.ralsania.datatable.values;

/**
 * How a column stores its values.
 */
public enum DataValueType {
    /**
     * DOUBLE and LONG columns can hold dates or times, as their display format says.
     */
    STRING, DOUBLE, LONG, BOOLEAN
}
