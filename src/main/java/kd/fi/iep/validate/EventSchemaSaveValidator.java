/*
 * Rejects event trigger scheme saves that break header, operation entry or uniqueness rules.
 * validate runs validateSingle on each scheme, which checks the rules in a fixed order and returns
 * the first failing message. Each scheme therefore gets at most one error even when several rules
 * fail. Entry rules are delegated to validateOperEntries. The number uniqueness check, the only
 * one that queries the database, runs last, after every in-memory check passes.
 */
package kd.fi.iep.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 事件触发方案保存校验器。
 * <p>
 * 校验规则：
 * - 方案编号、名称、执行人、前序业务对象、触发操作不能为空
 * - 设置通知对象时必须选择消息发送方式
 * - 操作分录至少有一条
 * - 操作分录同一方案内的appid、bussiness应保持一致
 * - 数据完整性（bussiness、oper不能为空）
 * - 执行操作不能重复
 * - 首行为自定义关联时前序业务属性和业务属性不能为空
 * - 方案编号不允许重复
 */
public class EventSchemaSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Only a non-null message becomes an error for that scheme, and schemes that pass add
        // nothing.
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            String errMsg = validateSingle(dataEntity);
            if (errMsg != null) {
                addErrorMessage(entity, errMsg);
            }
        }
    }

    private String validateSingle(DynamicObject dataEntity) {
        // 方案编号不能为空
        if (isBlank(dataEntity, "number")) {
            return ResManager.loadKDString("方案编号不能为空。",
                    "EventSchemaSaveOp_0", "fi-iep-opplugin");
        }

        // 名称不能为空
        if (isBlank(dataEntity, "name")) {
            return ResManager.loadKDString("名称不能为空。",
                    "EventSchemaSaveOp_1", "fi-iep-opplugin");
        }

        // 执行人不能为空
        if (dataEntity.getDynamicObject("executor") == null) {
            return ResManager.loadKDString("执行人不能为空。",
                    "EventSchemaSaveOp_2", "fi-iep-opplugin");
        }

        // 前序业务对象不能为空
        if (dataEntity.getDynamicObject("srcbussiness") == null) {
            return ResManager.loadKDString("前序业务对象不能为空。",
                    "EventSchemaSaveOp_3", "fi-iep-opplugin");
        }

        // 触发操作不能为空
        if (isBlank(dataEntity, "srcoper")) {
            return ResManager.loadKDString("触发操作不能为空。",
                    "EventSchemaSaveOp_4", "fi-iep-opplugin");
        }

        // 消息发送方式不能为空（如果设置了通知对象）
        DynamicObjectCollection notifyUsers = dataEntity.getDynamicObjectCollection("notificationusers");
        // Send types are required only when at least one notification user is set; with no users,
        // an empty value passes.
        if (notifyUsers != null && !notifyUsers.isEmpty()) {
            String sendTypes = dataEntity.getString("notificationtypes");
            if (sendTypes == null || sendTypes.isEmpty()) {
                return ResManager.loadKDString("请选择消息发送方式。",
                        "EventSchemaSaveOp_5", "fi-iep-opplugin");
            }
        }

        // 操作分录至少有一条
        DynamicObjectCollection operEntries = dataEntity.getDynamicObjectCollection("operationentry");
        if (operEntries == null || operEntries.isEmpty()) {
            return ResManager.loadKDString("请添加操作。",
                    "EventSchemaSaveOp_6", "fi-iep-opplugin");
        }

        // 校验操作分录
        String entryErr = validateOperEntries(operEntries);
        if (entryErr != null) {
            return entryErr;
        }

        // 方案编号不允许重复
        String number = dataEntity.getString("number");
        long id = dataEntity.getLong("id");
        // A match whose id differs from this scheme's id is a conflict, so re-saving a scheme
        // under its own number passes. For example, scheme id 5 taking a number already held by id
        // 8 is rejected.
        DynamicObject existing = QueryServiceHelper.queryOne(
                "iep_eventexecschema", "id",
                new QFilter[]{new QFilter("number", "=", number)});
        if (existing != null && id != existing.getLong("id")) {
            return ResManager.loadKDString("方案编号已存在，请修改。",
                    "EventSchemaSaveOp_12", "fi-iep-opplugin");
        }

        return null;
    }

    /**
     * 校验操作分录的完整性、唯一性和一致性
     *
     * @param operEntries 操作分录集合
     * @return 错误信息，无异常时返回null
     */
    private String validateOperEntries(DynamicObjectCollection operEntries) {
        // 用于检测操作分录中的重复项（bussiness + oper 作为唯一键）
        Set<String> businessSet = new HashSet<>(operEntries.size());
        String firstBussiness = null;
        String firstAppId = null;

        for (int i = 0; i < operEntries.size(); i++) {
            DynamicObject entry = operEntries.get(i);

            // 校验appid一致性
            DynamicObject appidObj = entry.getDynamicObject("appid");
            String appidStr = appidObj != null ? String.valueOf(appidObj.getPkValue()) : null;
            // The first row's appid is the reference. Rows with no appid are not compared, and
            // when the first row has none, the appid check is skipped for all rows.
            if (i == 0) {
                firstAppId = appidStr;
            } else if (firstAppId != null && appidStr != null && !firstAppId.equals(appidStr)) {
                return ResManager.loadKDString("同一方案内所有执行操作的业务应用需保持一致。",
                        "EventSchemaSaveOp_7", "fi-iep-opplugin");
            }

            // 校验数据完整性：bussiness和oper不能为空
            String bussiness = entry.getString("bussiness");
            String oper = entry.getString("oper");
            // Messages use 1-based row numbers, so the third entry reports row 3.
            if (bussiness == null || bussiness.isEmpty() || oper == null || oper.isEmpty()) {
                return String.format(
                        ResManager.loadKDString("第%1$d行数据不完整。", "EventSchemaSaveOp_8", "fi-iep-opplugin"),
                        i + 1);
            }

            // 校验业务一致性
            if (i == 0) {
                firstBussiness = bussiness;
            } else if (!firstBussiness.equals(bussiness)) {
                return ResManager.loadKDString("同一方案内所有执行操作的业务类型需保持一致。",
                        "EventSchemaSaveOp_9", "fi-iep-opplugin");
            }

            // 首行为自定义关联时，前序业务属性和业务属性不能为空
            if (i == 0) {
                String relationtype = entry.getString("relationtype");
                if ("customUp".equals(relationtype) || "customDown".equals(relationtype)) {
                    String srcfield = entry.getString("srcfield");
                    String targetfield = entry.getString("targetfield");
                    if (srcfield == null || srcfield.isEmpty()
                            || targetfield == null || targetfield.isEmpty()) {
                        return ResManager.loadKDString("前序业务属性和业务属性不能为空。",
                                "EventSchemaSaveOp_10", "fi-iep-opplugin");
                    }
                }
            }

            // 重复性校验：bussiness + oper 不允许重复
            String key = bussiness + oper;
            // For example, entries (A, save), (A, submit), (A, save) fail at the third entry,
            // reporting row 3.
            if (businessSet.contains(key)) {
                return String.format(
                        ResManager.loadKDString("执行操作中存在重复数据（行号：%1$d）。",
                                "EventSchemaSaveOp_11", "fi-iep-opplugin"), i + 1);
            }
            businessSet.add(key);
        }

        return null;
    }

    /**
     * Returns true for a missing value or one whose string form trims to empty, such as a string
     * of spaces.
     */
    private static boolean isBlank(DynamicObject obj, String field) {
        Object val = obj.get(field);
        return val == null || val.toString().trim().isEmpty();
    }
}
