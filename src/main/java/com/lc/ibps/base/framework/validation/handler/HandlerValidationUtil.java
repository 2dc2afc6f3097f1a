package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * Creates handler validators and releases what they hold once the handler has run.
 */
public class HandlerValidationUtil {

    /**
     * A validator that refuses a value while another validator of the same name holds it. The
     * message, formatted with its arguments, is the error; when null a default one is given.
     */
    public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String key, String name,
            String message, Object[] args) {
        // Each call gives a new validator with its own record of claimed values.
        return new UniqueHandlerValidation(key, name, message, args);
    }

    /**
     * Run this after the handler, even when validation failed. A refused validator claimed
     * nothing, so this frees nothing.
     */
    public static void processAfterInvoke(IHandlerValidator<?> validator) {
        if (validator instanceof UniqueHandlerValidation) {
            ((UniqueHandlerValidation) validator).release();
        }
    }
}
