// Stands in for the host platform (kd.bos), in memory.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Gives back the text it is handed: the stand-in has one language.
     */
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
