package net.ralsania.datatable.help;

import org.jspecify.annotations.Nullable;

/**
 * Small checks shared by the data table code.
 */
public final class CDT {

    private CDT() {
    }

    /**
     * A null array and a zero-length one both count as empty.
     */
    public static boolean isEmptyOrNull(int @Nullable [] a) {
        return a == null || a.length == 0;
    }
}
