// Stands in for the host platform (kd.bos): a plain in-memory replacement, written from this project's callers.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
