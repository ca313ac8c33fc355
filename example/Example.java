// Does the host's part, as a user's Save, Delete and Re-execute would, through the stand-in in stubs/.
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Run order matters: the delete and re-execute steps read the primary keys of the schemes saved in
 * the first step, and the logs point at those same keys.
 */
public class Example {

    public static void main(String[] args) {
        // Three schemes are enabled and one is disabled ("0"); S001, S003 and S004 share the
        // source object and operation, and S004 has an empty name.
        DynamicObject disabled = scheme("S001", "Disabled scheme", "0", "iep_eventexecschema", "save");
        DynamicObject enabled = scheme("S002", "Enabled scheme", "1", "ap_finapbill", "audit");
        DynamicObject other = scheme("S003", "Same trigger", "1", "iep_eventexecschema", "save");
        DynamicObject noName = scheme("S004", "", "1", "iep_eventexecschema", "save");
        // All four schemes go through one save operation, so the printed result lists the keys
        // that went through next to the messages of any refused rows.
        print("Save", OperationServiceHelper.executeOperate("save", "iep_eventexecschema",
                new DynamicObject[]{disabled, enabled, other, noName}, OperateOption.create()));
        // Prints the event definitions and subscriptions stored after the save, for comparison
        // with the source object and operation of each scheme.
        dump("evt_event", "number", "name", "bizappid");
        dump("evt_subscription", "number", "name", "event");

        // Deletes by primary key, so the schemes must already carry the keys given to them on
        // save.
        print("Delete", OperationServiceHelper.executeOperate("delete", "iep_eventexecschema",
                new Object[]{disabled.getPkValue(), enabled.getPkValue()}, OperateOption.create()));

        // The second argument of log becomes intelschemaid; srcbillid is the scheme's primary key,
        // read now, after the save and the delete.
        Object[] logIds = {log(other, "1"), log(disabled, "1"), log(enabled, "2")};
        // Re-execute takes log primary keys, not scheme keys, and works on the detail-log entity.
        print("Re-execute", OperationServiceHelper.executeOperate("reexecute", "iep_intellexecdetaillog",
                logIds, OperateOption.create()));
        dump("iep_intellexecdetaillog", "srcbillid", "bussiness", "oper");
    }

    /**
     * The enable flag is the string "1" or "0", not a boolean; every scheme built here gets one
     * operation entry, submit on ap_finapbill.
     */
    private static DynamicObject scheme(String number, String name, String enable, String srcObject, String srcOper) {
        DynamicObject scheme = new DynamicObject("iep_eventexecschema");
        scheme.set("number", number);
        scheme.set("name", name);
        scheme.set("enable", enable);
        scheme.set("executor", new DynamicObject("bos_user"));
        DynamicObject app = new DynamicObject("bos_devportal_bizapp");
        app.set("id", "fi-iep");
        DynamicObject source = new DynamicObject("bos_entityobject");
        source.set("number", srcObject);
        // The source object carries its application as a reference row under bizappid, whose id is
        // "fi-iep".
        source.set("bizappid", app);
        scheme.set("srcbussiness", source);
        scheme.set("srcoper", srcOper);
        DynamicObject entry = scheme.getDynamicObjectCollection("operationentry").addNew();
        entry.set("bussiness", "ap_finapbill");
        entry.set("oper", "submit");
        return scheme;
    }

    /** A failed delete of the scheme, as the detail log records it. */
    private static Object log(DynamicObject scheme, String schemeId) {
        DynamicObject log = new DynamicObject("iep_intellexecdetaillog");
        log.set("bussiness", "iep_eventexecschema");
        log.set("oper", "delete");
        log.set("intelschemaid", schemeId);
        log.set("srcbillid", scheme.getPkValue());
        // Stored with SaveServiceHelper rather than through a save operation, so no operation
        // plug-in or validator sees the log row; its key is read after this call.
        SaveServiceHelper.save(new DynamicObject[]{log});
        return log.getPkValue();
    }

    private static void print(String what, OperationResult result) {
        System.out.println(what + ": success " + result.isSuccess() + ", done " + result.getSuccessPkIds());
        // A message is set only when the whole operation failed, so it is printed only then.
        if (result.getMessage() != null) {
            System.out.println("  " + result.getMessage());
        }
        // Errors come from two places: the result's own error list and, at 68, the messages of
        // each validator.
        result.getAllErrorInfo().forEach(Example::print);
        result.getValidateResult().getValidateErrors().forEach(v -> v.getAllErrorInfo().forEach(Example::print));
    }

    private static void print(OperateErrorInfo error) {
        System.out.println("  pk " + error.getPkValue() + ": " + error.getMessage());
    }

    private static void dump(String entity, String... fields) {
        System.out.println(entity + ":");
        // Goes over the stored rows in the order they were added, reading fields straight from
        // them.
        for (DynamicObject row : QueryServiceHelper.rows(entity).values()) {
            StringBuilder line = new StringBuilder("  id " + row.getPkValue());
            for (String field : fields) {
                line.append(", ").append(field).append(' ').append(row.get(field));
            }
            System.out.println(line);
        }
    }
}
