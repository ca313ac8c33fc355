// Stands in for the host platform (kd.bos), in memory.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

/**
 * A validator runs over the rows of an operation; a row that gets a message, at any level, fails.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void addMessage(ExtendedDataEntity entity, String message, ErrorLevel level) {
        validateResult.add(entity.getDataEntity(), message);
    }

    public void addMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, message, ErrorLevel.Error);
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, message, ErrorLevel.Error);
    }
}
