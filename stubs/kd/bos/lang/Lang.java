// Stands in for the host platform (kd.bos): a plain in-memory replacement, written from this project's callers.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
