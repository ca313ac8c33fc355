// Stands in for the host platform (kd.bos), in memory.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
