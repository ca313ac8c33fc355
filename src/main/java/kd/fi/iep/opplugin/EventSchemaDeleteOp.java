/*
 * Checks event trigger schemes before deletion: loads the enable field and adds
 * EventSchemaDeleteValidator, which refuses disabled schemes.
 */
package kd.fi.iep.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.fi.iep.validate.EventSchemaDeleteValidator;

/**
 * 方案删除校验。
 */
public class EventSchemaDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new EventSchemaDeleteValidator());
    }
}
