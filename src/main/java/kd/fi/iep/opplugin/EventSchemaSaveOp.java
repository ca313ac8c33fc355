/*
 * After event trigger schemes are saved, registers a business event definition and a subscription
 * for each scheme's source business object and trigger operation. All fields are loaded,
 * EventSchemaSaveValidator checks each scheme before saving, and registration runs afterwards
 * scheme by scheme. The event id returned by the definition step feeds the subscription step, so
 * those two calls must stay in that order.
 */
package kd.fi.iep.opplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.iep.util.IntellExceEventHelper;
import kd.fi.iep.validate.EventSchemaSaveValidator;

/**
 * 方案保存后注册业务事件。
 * <p>
 * 当方案保存时，根据方案的前序业务对象和触发操作，
 * 自动注册业务事件定义和订阅。
 */
public class EventSchemaSaveOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(EventSchemaSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fields = e.getFieldKeys();
        // Adds every field of the bill entity, so the validator and registerEvent find the
        // properties they read.
        fields.addAll(this.billEntityType.getAllFields().keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new EventSchemaSaveValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        for (DynamicObject dataEntity : dataEntities) {
            // Each scheme is registered in its own try. A failure is only logged, and it neither
            // stops the remaining schemes nor fails the operation.
            try {
                registerEvent(dataEntity);
            } catch (Exception ex) {
                logger.error("EventSchemaSaveOp-注册事件失败, schemaId=" + dataEntity.getPkValue(), ex);
            }
        }
    }

    private void registerEvent(DynamicObject dataEntity) {
        DynamicObject srcBussiness = dataEntity.getDynamicObject("srcbussiness");
        String srcOper = dataEntity.getString("srcoper");
        // Without a source object or a non-empty operation there is nothing to subscribe to, so
        // the scheme is skipped silently.
        if (srcBussiness == null || srcOper == null || srcOper.isEmpty()) {
            return;
        }

        String srcBussinessKey = srcBussiness.getString("number");
        String srcAppId = srcBussiness.getString("bizappid.id");

        // 获取业务对象展示名
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(srcBussinessKey);
        // When no metadata exists for the number, the number itself serves as the display name.
        String entityName = entityType != null ? entityType.getDisplayName().toString() : srcBussinessKey;

        // 获取操作展示名
        String operationName = resolveOperationName(srcBussinessKey, srcOper);

        long eventId = IntellExceEventHelper.ensureEventDefinition(
                srcBussinessKey, srcOper, srcAppId, entityName, operationName);
        IntellExceEventHelper.ensureEventSubscription(
                eventId, srcBussinessKey, srcOper, srcAppId, entityName, operationName);
    }

    /**
     * 从实体操作元数据中获取操作的展示名
     *
     * @param srcBussinessKey 业务对象编码
     * @param srcOper         操作标识
     * @return 操作名称，找不到时返回操作标识本身
     */
    @SuppressWarnings("unchecked")
    private String resolveOperationName(String srcBussinessKey, String srcOper) {
        // The operation map whose key equals srcOper supplies the name. A name map is read for the
        // current language, falling back to srcOper when that language has no entry. Any other
        // name value goes through String.valueOf, and no match at all returns srcOper.
        List<Map<String, Object>> operations = EntityMetadataCache.getDataEntityOperate(srcBussinessKey);
        if (operations != null) {
            for (Map<String, Object> op : operations) {
                if (srcOper.equals(op.get("key"))) {
                    Object nameObj = op.get("name");
                    if (nameObj instanceof Map) {
                        Map<String, Object> nameMap = (Map<String, Object>) nameObj;
                        // 取当前语言的名称
                        Object val = nameMap.get(Lang.get().name());
                        return val != null ? val.toString() : srcOper;
                    }
                    return String.valueOf(nameObj);
                }
            }
        }
        return srcOper;
    }
}
