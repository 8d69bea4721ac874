package net.ralsania.datatable.formats;

import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * What a numeric column's display format says its values count, by the format's name.
 */
public enum DisplayFormatCategory {
    /** Days since 1960-01-01. */
    DATE_SAS("DATE", "DDMMYY", "MMDDYY", "YYMMDD", "MONYY", "WORDDATE", "WEEKDATE",
            "E8601DA", "B8601DA", "IS8601DA"),
    /** Seconds since 1960-01-01T00:00. */
    DATETIME_SAS("DATETIME", "DATEAMPM", "E8601DT", "B8601DT", "IS8601DT"),
    /** Seconds since midnight. */
    TIME_SAS("TIME", "TOD", "HHMM", "E8601TM", "B8601TM", "IS8601TM"),
    /** Days since 1970-01-01. */
    DATE_UNIX("UNIXDATE"),
    /** Seconds since 1970-01-01T00:00. */
    DATETIME_UNIX("UNIXDATETIME"),
    /**
     * Has no names. It is the answer for null and for any format name not listed.
     */
    OTHER;

    private final List<String> names;

    DisplayFormatCategory(String... aNames) {
        this.names = List.of(aNames);
    }

    public static DisplayFormatCategory classify(@Nullable String aFormat) {
        if (aFormat == null) {
            return OTHER;
        }
        // Width and decimals at the end don't change what is shown: DATE9. is DATE.
        String name = aFormat.trim().toUpperCase(Locale.ROOT).replaceFirst("[0-9.]+$", "");
        for (DisplayFormatCategory cat : values()) {
            // An exact match, so DATETIME20. is never taken for DATE.
            if (cat.names.contains(name)) {
                return cat;
            }
        }
        return OTHER;
    }
}
