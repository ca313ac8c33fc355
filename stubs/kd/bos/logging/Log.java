// Stands in for the host platform (kd.bos), in memory.
package kd.bos.logging;

/**
 * Writes to standard error.
 */
public class Log {

    public void error(String message, Throwable throwable) {
        System.err.println(message);
        throwable.printStackTrace();
    }
}
