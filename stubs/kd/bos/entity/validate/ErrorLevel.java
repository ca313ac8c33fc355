// Stands in for the host platform (kd.bos): a plain in-memory replacement, written from this project's callers.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
