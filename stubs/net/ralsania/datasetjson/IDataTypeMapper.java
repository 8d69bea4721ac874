// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import org.jspecify.annotations.Nullable;

/**
 * Turns a value stored as a column's target data type back into its Dataset-JSON value.
 */
public interface IDataTypeMapper {

    @Nullable Object mapValueFromTargetType(Object aValue);
}
