/*
 * Data access for the intelligent execution logs, over the platform's query and delete services.
 */
package kd.fi.iep.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 智能执行日志数据访问。
 */
public class LogORMHelper {

    /**
     * 统计满足全部条件的日志行数
     */
    public static int count(String entityName, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, "id", filters).size();
    }

    /**
     * 删除满足全部条件的日志行，返回删除的行数
     */
    public static int delete(String entityName, QFilter[] filters) {
        return DeleteServiceHelper.delete(entityName, filters);
    }
}
