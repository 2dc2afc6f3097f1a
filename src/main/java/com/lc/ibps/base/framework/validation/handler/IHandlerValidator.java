package com.lc.ibps.base.framework.validation.handler;

/**
 * Checks values before a handler runs.
 */
public interface IHandlerValidator<T> {

    /**
     * UniqueHandlerValidation iterates values directly, so null throws and an empty array gives no
     * errors.
     */
    HandlerValidationErrors validate(String[] values);
}
