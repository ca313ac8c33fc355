/*
 * Re-executes failed business operations recorded in the iep_intellexecdetaillog detail log. The
 * work runs inside a validator, so it happens during this operation's validation phase. Selected
 * log rows are grouped by business entity, operation key and scheme id. Their source bill ids go
 * to OperationServiceHelper.executeOperate in batches of 200, and log rows of bills that now
 * succeed are deleted. Failure messages collected per source bill id are then attached to the
 * matching log rows, which marks them failed.
 */
package kd.fi.iep.log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.iep.util.LogORMHelper;

public class IntelSchemeDetailLogReExectueOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("bussiness");
		fieldKeys.add("oper");
		fieldKeys.add("schemasumlogid");
		fieldKeys.add("intelschemaid");
		fieldKeys.add("srcbillid");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				// The cast assumes the log primary key is a Long. Any selected row whose srcbillid
				// is 0 makes the count positive, and the exception aborts the whole selection
				// before anything is re-executed.
				Set<Long> pks = Arrays.stream(this.dataEntities)
						.map(v -> (Long) v.getDataEntity().getPkValue()).collect(Collectors.toSet());
				QFilter qFilter = new QFilter("id", "in", pks);
				qFilter.and(new QFilter("srcbillid", "in", 0));
				boolean exists = LogORMHelper.count("iep_intellexecdetaillog", qFilter.toArray()) > 0;
				if (exists) {
					throw new KDBizException(
							ResManager.loadKDString("请过滤来源单据编码不为空的单据重新执行。", "IntelSchemeDetailLogReExectueOp_0", "fi-iep-opplugin"));
				}
				manualExecuteFailBill();
			}

			private void manualExecuteFailBill() {
				Map<String, Set<Long>> billMapIds = new HashMap<String, Set<Long>>(16);
				for (ExtendedDataEntity extData : this.dataEntities) {
					DynamicObject dyn = extData.getDataEntity();
					String bussiness = dyn.getString("bussiness");
					String oper = dyn.getString("oper");
					String schemaId = dyn.getString("intelschemaid");
					// Rows without an entity or operation key cannot be re-executed and are
					// skipped.
					if (StringUtils.isEmpty(bussiness) || StringUtils.isEmpty(oper)) {
						continue;
					}
					// All three values go into one key because each group shares one OperateOption
					// holding the scheme id. Rows with the same key merge their source bill ids
					// into one set, so a repeated bill is sent once.
					String groupKey = String.format("%s&%s&%s", bussiness, oper, schemaId);
					billMapIds.compute(groupKey, (k, v) -> {
						Set<Long> longs = billMapIds.get(k);
						if (Objects.isNull(longs)) {
							longs = new HashSet<>(16);
						}
						long srcbillid = dyn.getLong("srcbillid");
						// Ids of zero or below are not collected, so a group can end with an empty
						// set and nothing runs for it.
						if (srcbillid > 0) {
							longs.add(srcbillid);
						}
						return longs;
					});
				}

				Map<String, String> errorMsg = new HashMap<>(16);
				List<String> allSuccessPkIds = new ArrayList<>(16);
				for (Map.Entry<String, Set<Long>> billIds : billMapIds.entrySet()) {
					String[] split = billIds.getKey().split("&");
					Iterator<Long> iterator = billIds.getValue().iterator();
					Set<Long> batchBillIds = new HashSet<>(16);
					OperateOption option = OperateOption.create();
					option.setVariableValue("gl_intellexecschema", split[2]);
					if (iterator.hasNext()) {
						do {
							batchBillIds.add(iterator.next());
							// A batch is flushed when it reaches a multiple of 200 or the last id
							// is taken. For example, 450 ids run as batches of 200, 200 and 50.
							if (batchBillIds.size() % 200 != 0 && iterator.hasNext()) {
								continue;
							}
							if (split.length != 3) {
								continue;
							}
							OperationResult result =
									OperationServiceHelper.executeOperate(split[1], split[0],
											batchBillIds.toArray(), option);
							batchBillIds.clear();

							// 删除log表数据
							List<Object> successPkIds = result.getSuccessPkIds();
							if (successPkIds.size() > 0) {
								allSuccessPkIds.addAll(successPkIds.stream().map(String::valueOf)
										.collect(Collectors.toList()));
								// Only log rows with the same entity and operation are removed, so
								// logs of the same bill for other operations stay.
								QFilter filter = new QFilter("srcbillid", "in", successPkIds);
								filter.and("bussiness", "=", split[0]);
								filter.and("oper", "=", split[1]);
								LogORMHelper.delete("iep_intellexecdetaillog", filter.toArray());
							}

							if (!result.isSuccess()) {
								Map<Object, String> billNos = result.getBillNos();
								List<ValidateResult> validateErrors = result.getValidateResult()
										.getValidateErrors();
								List<OperateErrorInfo> errorInfo = result.getAllErrorInfo();
								// Validation errors take priority over general error info. Only
								// when both are empty are bill numbers paired with the overall
								// result message. A later message for the same pk overwrites an
								// earlier one.
								if (validateErrors.size() > 0) {
									validateErrors.forEach(v -> v.getAllErrorInfo()
											.forEach(v1 -> errorMsg.put(String.valueOf(v1.getPkValue()),
													v1.getMessage())));
								} else if (errorInfo.size() > 0) {
									errorInfo.forEach(v -> errorMsg.put(String.valueOf(v.getPkValue()),
											v.getMessage()));
								} else {
									billNos.forEach(
											(k, v) -> errorMsg.put(String.valueOf(k), v + "：" + result.getMessage()));
								}
							}
						} while (iterator.hasNext());
					}
				}

				for (ExtendedDataEntity extData : this.dataEntities) {
					// Matching uses the source bill id as a string, so every selected row of a
					// failed bill gets the message, and a bill that succeeded in any batch gets
					// none.
					String pkValue = String.valueOf(extData.getDataEntity().get("srcbillid"));
					String msg = errorMsg.get(pkValue);
					if (!allSuccessPkIds.contains(pkValue) && errorMsg.containsKey(pkValue)
							&& Objects.nonNull(msg)) {
						addMessage(extData, msg);
					}
				}
			}
		});
	}
}
