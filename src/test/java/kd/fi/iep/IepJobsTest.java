/*
 * Runs the scheme save, delete and re-execute operations through executeOperate and checks both
 * the OperationResult and the rows left in the store. The scheme builder makes a scheme that
 * passes validation, with one audit entry on ap_finapbill; each refusal case then breaks one rule
 * in it. Log rows are stored directly, each pointing at a scheme key through srcbillid. The count
 * helper counts rows by an "in" filter, and the messages helper maps each error key to its
 * message.
 */
package kd.fi.iep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

// The store of the host platform's stand-in is shared: each test uses its own scheme numbers.
class IepJobsTest {

    private static final String SCHEMA = "iep_eventexecschema";
    private static final String LOG = "iep_intellexecdetaillog";

    @Test
    void saveRegistersEventDefinitionAndSubscriptionOnce() {
        // E1 and E2 both use the log entity as source object with operation "reexecute", so both
        // map to event number iep_intellexecdetaillog_reexecute; the second save must find that
        // event and add no second one.
        assertTrue(save(scheme("E1", LOG, "reexecute")).isSuccess());
        assertTrue(save(scheme("E2", LOG, "reexecute")).isSuccess());
        assertTrue(save(scheme("E3", "nometa_bill", "audit")).isSuccess());

        DynamicObject event = QueryServiceHelper.queryOne("evt_event", "id",
                new QFilter("number", "=", LOG + "_reexecute").toArray());
        assertEquals("智能执行明细日志重新执行", event.getString("name"));
        assertEquals(1, count("evt_event", "number", LOG + "_reexecute"));
        assertEquals(1, count("evt_subscription", "event", event.getPkValue()));
        // The expected name is the object number and operation key joined with nothing between,
        // "nometa_bill" + "audit".
        assertEquals("nometa_billaudit", QueryServiceHelper.queryOne("evt_subscription", "id",
                new QFilter("number", "=", "nometa_bill_audit").toArray()).getString("name"));
    }

    @Test
    void saveValidatorRefusesWithTheFirstFailingRule() {
        // The number "  " holds only spaces; the test expects it to be refused like an empty
        // number.
        assertRefused("方案编号不能为空。", s -> s.set("number", "  "));
        assertRefused("名称不能为空。", s -> s.set("name", null));
        assertRefused("执行人不能为空。", s -> s.set("executor", null));
        // Adding a notification-user row with nothing filled in is enough to be refused.
        assertRefused("请选择消息发送方式。", s -> s.getDynamicObjectCollection("notificationusers").addNew());
        assertRefused("请添加操作。", s -> s.getDynamicObjectCollection("operationentry").clear());
        // The first entry's application id is "app", so a second entry under "other" breaks the
        // rule that one application holds across the scheme.
        assertRefused("同一方案内所有执行操作的业务应用需保持一致。", s -> entry(s, "ap_finapbill", "audit", "other"));
        assertRefused("同一方案内所有执行操作的业务类型需保持一致。", s -> entry(s, "ar_finarbill", "audit", "app"));
        // The builder's entry is row 1, so the added entry with an empty operation is reported as
        // row 2.
        assertRefused("第2行数据不完整。", s -> entry(s, "ap_finapbill", "", "app"));
        assertRefused("前序业务属性和业务属性不能为空。",
                s -> s.getDynamicObjectCollection("operationentry").get(0).set("relationtype", "customUp"));
        // Row 1 is ap_finapbill/audit and row 2 ap_finapbill/submit; row 3 repeats row 1, so the
        // message names row 3.
        assertRefused("执行操作中存在重复数据（行号：3）。", s -> {
            entry(s, "ap_finapbill", "submit", "app");
            entry(s, "ap_finapbill", "audit", "app");
        });

        DynamicObject held = scheme("V1", "nometa_bill", "audit");
        assertTrue(save(held).isSuccess());
        // Saving the same scheme again must pass, so the check for a number already in use must
        // leave out the scheme itself.
        assertTrue(save(held).isSuccess(), "re-saving under its own number passes");
        // A new scheme numbered V1 is refused, since V1 is now stored.
        assertRefused("方案编号已存在，请修改。", s -> s.set("number", "V1"));
    }

    @Test
    void deleteRefusesDisabledSchemes() {
        DynamicObject disabled = scheme("D1", "nometa_bill", "audit");
        disabled.set("enable", "0");
        DynamicObject enabled = scheme("D2", "nometa_bill", "audit");
        save(disabled, enabled);

        OperationResult result = OperationServiceHelper.executeOperate("delete", SCHEMA,
                new Object[]{disabled.getPkValue(), enabled.getPkValue()}, OperateOption.create());
        assertEquals("禁用的事件触发方案，不能被删除。", messages(result).get(disabled.getPkValue()));
        // The refused disabled scheme must still be stored after the delete.
        assertEquals(1, count(SCHEMA, "id", disabled.getPkValue()));
    }

    @Test
    void reexecuteDeletesLogsOfBillsThatNowSucceedAndMarksTheOthers() {
        DynamicObject enabled = scheme("R1", "nometa_bill", "audit");
        DynamicObject disabled = scheme("R2", "nometa_bill", "audit");
        disabled.set("enable", "0");
        DynamicObject undefined = scheme("R3", "nometa_bill", "audit");
        save(enabled, disabled, undefined);
        // The logs cover five cases: a delete that now goes through, a log for another operation,
        // a disabled scheme, a key no scheme has, and an audit on R3 that fails as a whole.
        Object succeeds = log(enabled.getPkValue(), "delete", "1");
        Object otherOperation = log(enabled.getPkValue(), "audit", "2");
        Object refused = log(disabled.getPkValue(), "delete", "1");
        Object missing = log(999999L, "delete", "3");
        Object failsWhole = log(undefined.getPkValue(), "audit", "4");

        Map<Object, String> messages = messages(OperationServiceHelper.executeOperate("reexecute", LOG,
                new Object[]{succeeds, otherOperation, refused, missing, failsWhole}, OperateOption.create()));
        // Only the log whose delete now succeeds is removed; the four logs checked at 306 stay.
        assertEquals(0, count(LOG, "id", succeeds));
        assertEquals(1, count(LOG, "id", otherOperation));
        assertEquals("禁用的事件触发方案，不能被删除。", messages.get(refused));
        assertNotNull(messages.get(missing));
        // The failure on R3 is reported with the scheme number and a full-width colon in front.
        assertTrue(messages.get(failsWhole).startsWith("R3："), messages.get(failsWhole));
        assertEquals(4, count(LOG, "id", new Object[]{otherOperation, refused, missing, failsWhole}));
    }

    @Test
    void reexecuteRefusesRowsWithoutSourceBill() {
        DynamicObject scheme = scheme("Z1", "nometa_bill", "audit");
        save(scheme);
        // The second log has srcbillid 0, and the test expects that one such row refuses the whole
        // operation.
        Object[] logs = {log(scheme.getPkValue(), "delete", "1"), log(0L, "delete", "1")};

        OperationResult result = OperationServiceHelper.executeOperate("reexecute", LOG, logs, OperateOption.create());
        assertFalse(result.isSuccess());
        assertEquals("请过滤来源单据编码不为空的单据重新执行。", result.getMessage());
        // Neither log is removed and the scheme stays, so even the valid row is not run.
        assertEquals(2, count(LOG, "id", logs));
        assertEquals(1, count(SCHEMA, "id", scheme.getPkValue()));
    }

    private static void assertRefused(String message, Consumer<DynamicObject> change) {
        // The number comes from the message's hash, so each case gets its own scheme number and
        // none clashes with V1 or with an earlier case; a negative hash just gives "X-" in front.
        DynamicObject scheme = scheme("X" + message.hashCode(), "nometa_bill", "audit");
        change.accept(scheme);
        OperationResult result = save(scheme);
        // Only the first message of the first validator result is compared, so the broken rule
        // must be the first one reported.
        assertEquals(message, result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage());
        assertTrue(result.getSuccessPkIds().isEmpty());
    }

    /**
     * Every scheme built here is enabled, with a number, a name, an executor and a source object;
     * its one entry is ap_finapbill/audit under application "app".
     */
    private static DynamicObject scheme(String number, String srcObject, String srcOper) {
        DynamicObject scheme = new DynamicObject(SCHEMA);
        scheme.set("number", number);
        scheme.set("name", "Scheme " + number);
        scheme.set("enable", "1");
        scheme.set("executor", new DynamicObject("bos_user"));
        DynamicObject source = new DynamicObject("bos_entityobject");
        source.set("number", srcObject);
        scheme.set("srcbussiness", source);
        scheme.set("srcoper", srcOper);
        entry(scheme, "ap_finapbill", "audit", "app");
        return scheme;
    }

    private static void entry(DynamicObject scheme, String bussiness, String oper, String appId) {
        DynamicObject entry = scheme.getDynamicObjectCollection("operationentry").addNew();
        entry.set("bussiness", bussiness);
        entry.set("oper", oper);
        DynamicObject app = new DynamicObject("bos_devportal_bizapp");
        app.set("id", appId);
        // The application is a reference row, and its id is what the same-application rule
        // compares.
        entry.set("appid", app);
    }

    private static Object log(Object srcBillId, String oper, String schemeId) {
        DynamicObject log = new DynamicObject(LOG);
        log.set("bussiness", SCHEMA);
        log.set("oper", oper);
        log.set("intelschemaid", schemeId);
        // srcbillid is the key of the scheme that re-execute acts on; 0 and 999999 are used for
        // the failing cases above.
        log.set("srcbillid", srcBillId);
        SaveServiceHelper.save(new DynamicObject[]{log});
        return log.getPkValue();
    }

    private static OperationResult save(DynamicObject... schemes) {
        return OperationServiceHelper.executeOperate("save", SCHEMA, schemes, OperateOption.create());
    }

    /**
     * The "in" filter takes either one value or an array, and values match when they print the
     * same, so a Long key matches however it is stored.
     */
    private static int count(String entity, String field, Object value) {
        return QueryServiceHelper.query(entity, "id", new QFilter(field, "in", value).toArray()).size();
    }

    /**
     * Only validator messages are collected, not the result's own error list; a second message for
     * the same key replaces the first.
     */
    private static Map<Object, String> messages(OperationResult result) {
        Map<Object, String> messages = new HashMap<>();
        result.getValidateResult().getValidateErrors().forEach(v -> v.getAllErrorInfo()
                .forEach(error -> messages.put(error.getPkValue(), error.getMessage())));
        return messages;
    }
}
