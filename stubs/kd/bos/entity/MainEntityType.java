// Stands in for the host platform (kd.bos), in memory.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType {

    private final String displayName;
    private final Map<String, String> allFields = new LinkedHashMap<>();

    public MainEntityType(String displayName, String[] fieldKeys) {
        this.displayName = displayName;
        for (String fieldKey : fieldKeys) {
            allFields.put(fieldKey, fieldKey);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The entity's fields, keyed by field key.
     */
    public Map<String, String> getAllFields() {
        return allFields;
    }
}
