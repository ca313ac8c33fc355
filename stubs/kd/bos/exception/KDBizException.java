// Stands in for the host platform (kd.bos): a plain in-memory replacement, written from this project's callers.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
