/*
 * Blocks deletion of event trigger schemes whose enable field is the string "0" by adding an
 * error-level message to each such row. Rows with any other value, including null, pass.
 */
package kd.fi.iep.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * 事件触发方案删除校验器。
 * <p>
 * 禁用的事件触发方案不能删除。
 */
public class EventSchemaDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : getDataEntities()) {
            DynamicObject dataEntity = entity.getDataEntity();
            String enable = dataEntity.getString("enable");
            // Putting the constant first means a null enable value does not throw and simply
            // passes.
            if ("0".equals(enable)) {
                addMessage(entity,
                        ResManager.loadKDString("禁用的事件触发方案，不能被删除。",
                                "EventSchemaDeleteValidator_0", "fi-iep-opplugin"),
                        ErrorLevel.Error);
            }
        }
    }
}
