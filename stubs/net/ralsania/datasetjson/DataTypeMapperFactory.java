// Stand-in for the Dataset-JSON library net.ralsania.datasetjson, which no registry serves.
package net.ralsania.datasetjson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jspecify.annotations.Nullable;

/**
 * Mappers from numbers counted from an epoch (days for dates, seconds otherwise) to ISO 8601
 * strings; fractions of a second are kept, a fraction of a day is dropped.
 */
public class DataTypeMapperFactory {

    private static final LocalDateTime SAS_EPOCH = LocalDateTime.of(1960, 1, 1, 0, 0);

    private static final LocalDateTime UNIX_EPOCH = LocalDateTime.of(1970, 1, 1, 0, 0);

    /**
     * Null for other pairs than DATE, DATETIME or TIME stored as an INTEGER counted the SAS way.
     */
    public @Nullable IDataTypeMapper getMapper(ColumnDataType aType, ColumnTargetDataType aTarget) {
        if (aTarget != ColumnTargetDataType.INTEGER) {
            return null;
        }
        if (aType == ColumnDataType.TIME) {
            return v -> DateTimeFormatter.ISO_LOCAL_TIME.format(plusSeconds(SAS_EPOCH, v));
        }
        return getMapperFrom(SAS_EPOCH, aType);
    }

    /**
     * Null for other types than DATE and DATETIME.
     */
    public @Nullable IDataTypeMapper getUnixEpochMapper(ColumnDataType aType) {
        return getMapperFrom(UNIX_EPOCH, aType);
    }

    private static @Nullable IDataTypeMapper getMapperFrom(LocalDateTime aEpoch, ColumnDataType aType) {
        return switch (aType) {
            case DATE -> v -> aEpoch.toLocalDate()
                    .plusDays(number(v).setScale(0, RoundingMode.FLOOR).longValueExact()).toString();
            case DATETIME -> v -> DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(plusSeconds(aEpoch, v));
            default -> null;
        };
    }

    private static LocalDateTime plusSeconds(LocalDateTime aEpoch, Object aSeconds) {
        BigDecimal seconds = number(aSeconds);
        BigDecimal whole = seconds.setScale(0, RoundingMode.FLOOR);
        long nanos = seconds.subtract(whole).movePointRight(9).setScale(0, RoundingMode.HALF_UP).longValue();
        return aEpoch.plusSeconds(whole.longValueExact()).plusNanos(nanos);
    }

    /**
     * A double is taken as it prints, so 0.1 s stays 100 ms.
     */
    private static BigDecimal number(Object aValue) {
        return aValue instanceof Double d ? BigDecimal.valueOf(d) : BigDecimal.valueOf(((Number) aValue).longValue());
    }
}
