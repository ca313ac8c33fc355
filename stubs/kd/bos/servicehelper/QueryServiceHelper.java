// Stands in for the host platform (kd.bos), in memory.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Queries the in-memory store, which it holds: the stored rows themselves are returned.
 */
public class QueryServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    /**
     * The stored rows of an entity, by primary key as a string.
     */
    public static Map<String, DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection found = new DynamicObjectCollection();
        for (DynamicObject row : rows(entityName).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.matches(row))) {
                found.add(row);
            }
        }
        return found;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection found = query(entityName, selectFields, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
