// Stands in for the host platform (kd.bos), in memory.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A data row of one entity: named values, its primary key under "id".
 */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * Reads a value; a dotted key such as "bizappid.id" follows the referenced rows.
     */
    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            return values.get(key);
        }
        DynamicObject reference = getDynamicObject(key.substring(0, dot));
        return reference == null ? null : reference.get(key.substring(dot + 1));
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        String value = getString(key);
        return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    /**
     * An entry list, created empty on first read.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    public Object getPkValue() {
        return values.get("id");
    }
}
