/*
 * Registers the business event definition (evt_event) and its subscription (evt_subscription) for
 * a business object's operation. Both are numbered <business object number>_<operation key> and
 * created only when missing, so saving several schemes on the same object and operation registers
 * them once.
 */
package kd.fi.iep.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 智能执行业务事件注册。
 */
public class IntellExceEventHelper {

    /**
     * 确保业务事件定义存在
     *
     * @return 业务事件定义的id
     */
    public static long ensureEventDefinition(String entityNumber, String operationKey, String appId,
                                             String entityName, String operationName) {
        // The event number joins object number and operation key with an underscore, e.g.
        // "ap_finapbill" and "audit" give "ap_finapbill_audit".
        String number = entityNumber + "_" + operationKey;
        // Only the number is compared; an existing event is returned as it is, with its name and
        // application left unchanged.
        DynamicObject existing = QueryServiceHelper.queryOne("evt_event", "id",
                new QFilter[]{new QFilter("number", "=", number)});
        if (existing != null) {
            return existing.getLong("id");
        }
        DynamicObject event = BusinessDataServiceHelper.newDynamicObject("evt_event");
        event.set("number", number);
        // Names are joined with no separator, e.g. "智能执行明细日志" and "重新执行" give "智能执行明细日志重新执行", as
        // the tests expect.
        event.set("name", entityName + operationName);
        event.set("entity", entityNumber);
        event.set("operation", operationKey);
        event.set("bizappid", appId);
        SaveServiceHelper.save(new DynamicObject[]{event});
        // The id is read after the save, since the new row has none before it.
        return event.getLong("id");
    }

    /**
     * 确保业务事件订阅存在
     */
    public static void ensureEventSubscription(long eventId, String entityNumber, String operationKey, String appId,
                                               String entityName, String operationName) {
        // A subscription is looked up by its event id, not by number, so each event gets at most
        // one subscription, whatever its number.
        DynamicObject existing = QueryServiceHelper.queryOne("evt_subscription", "id",
                new QFilter[]{new QFilter("event", "=", eventId)});
        if (existing != null) {
            return;
        }
        DynamicObject subscription = BusinessDataServiceHelper.newDynamicObject("evt_subscription");
        subscription.set("number", entityNumber + "_" + operationKey);
        subscription.set("name", entityName + operationName);
        // The event id stored here is the link the lookup above matches on.
        subscription.set("event", eventId);
        subscription.set("entity", entityNumber);
        subscription.set("operation", operationKey);
        subscription.set("bizappid", appId);
        SaveServiceHelper.save(new DynamicObject[]{subscription});
    }
}
