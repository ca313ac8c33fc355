// Stands in for the host platform (kd.bos), in memory.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The operation runner: an operation of the entity's metadata runs its plug-in's events and
 * validators over the rows; then save stores the rows left, delete removes them, and any other
 * operation changes nothing.
 */
public class OperationServiceHelper {

    /**
     * Runs the operation on stored rows, loaded holding "id" and the fields the plug-in asks for.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> found = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = QueryServiceHelper.rows(entityNumber).get(String.valueOf(id));
            if (row == null) {
                result.getAllErrorInfo().add(new OperateErrorInfo(id, "No data found for primary key " + id + "."));
            } else {
                found.add(row);
            }
        }
        // The option argument is not passed on in this stub, in either overload, so nothing it
        // carries changes the run; the platform hands it to the operation and its plug-ins.
        return execute(operationKey, entityNumber, found, true, result);
    }

    /**
     * Runs the operation on the rows handed in, as a user's Save or Delete does.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber,
                                                 DynamicObject[] dataEntities, OperateOption option) {
        return execute(operationKey, entityNumber, new ArrayList<>(Arrays.asList(dataEntities)), false,
                new OperationResult());
    }

    private static OperationResult execute(String operationKey, String entityNumber, List<DynamicObject> rows,
                                           boolean load, OperationResult result) {
        for (DynamicObject row : rows) {
            String billNo = row.getString("billno") != null ? row.getString("billno") : row.getString("number");
            result.getBillNos().put(row.getPkValue(), billNo);
        }
        List<Map<String, Object>> operations = EntityMetadataCache.getDataEntityOperate(entityNumber);
        Map<String, Object> operation = operations == null ? null : operations.stream()
                .filter(op -> operationKey.equals(op.get("key"))).findFirst().orElse(null);
        if (operation == null) {
            result.setMessage("Operation " + operationKey + " is not defined for " + entityNumber + ".");
            return result;
        }

        AbstractOperationServicePlugIn plugIn = createPlugIn((String) operation.get("plugin"));
        plugIn.setBillEntityType(EntityMetadataCache.getDataEntityType(entityNumber));
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugIn.onPreparePropertys(prepareArgs);
        for (int i = 0; load && i < rows.size(); i++) {
            DynamicObject loaded = new DynamicObject(entityNumber);
            loaded.set("id", rows.get(i).getPkValue());
            for (String fieldKey : prepareArgs.getFieldKeys()) {
                loaded.set(fieldKey, rows.get(i).get(fieldKey));
            }
            rows.set(i, loaded);
        }

        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        try {
            for (AbstractValidator validator : validatorsArgs.getValidators()) {
                validator.setDataEntities(rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
                validator.validate();
                ValidateResult validateResult = validator.getValidateResult();
                if (!validateResult.getAllErrorInfo().isEmpty()) {
                    result.getValidateResult().getValidateErrors().add(validateResult);
                    rows.removeIf(validateResult::refuses);
                }
            }
        } catch (KDBizException e) {
            result.setMessage(e.getMessage());
            return result;
        }

        DynamicObject[] dataEntities = rows.toArray(new DynamicObject[0]);
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(dataEntities);
        }
        rows.forEach(row -> result.getSuccessPkIds().add(row.getPkValue()));
        if ("delete".equals(operationKey)) {
            DeleteServiceHelper.delete(entityNumber, new QFilter("id", "in", result.getSuccessPkIds()).toArray());
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities));
        return result;
    }

    private static AbstractOperationServicePlugIn createPlugIn(String className) {
        try {
            return (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the plug-in " + className, e);
        }
    }
}
