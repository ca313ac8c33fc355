// Stands in for the host platform (kd.bos), in memory.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * The messages of one validator, and the rows they refuse.
 */
public class ValidateResult {

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private final Set<DynamicObject> refusedRows = new HashSet<>();

    public void add(DynamicObject row, String message) {
        allErrorInfo.add(new OperateErrorInfo(row.getPkValue(), message));
        refusedRows.add(row);
    }

    public boolean refuses(DynamicObject row) {
        return refusedRows.contains(row);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
