// Stands in for the host platform (kd.bos), in memory.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        DynamicObjectCollection found = QueryServiceHelper.query(entityName, "id", filters);
        for (DynamicObject row : found) {
            QueryServiceHelper.rows(entityName).remove(String.valueOf(row.getPkValue()));
        }
        return found.size();
    }
}
