// Stands in for the host platform (kd.bos), in memory.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {

    private static long lastId;

    /**
     * Stores the rows, giving a row without an id a new Long id.
     */
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            if (row.getLong("id") == 0) {
                row.set("id", ++lastId);
            }
            QueryServiceHelper.rows(row.getEntityName()).put(String.valueOf(row.getPkValue()), row);
        }
    }
}
