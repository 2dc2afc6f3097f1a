/*
 * Checks that releasing a validator refused on a value leaves the holder's claim in place, and
 * that the value frees only when the holder releases.
 */
package com.lc.ibps.base.framework.validation.handler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

import org.junit.jupiter.api.Test;

/**
 * The unique validator's rule: a refused validator releases nothing that another holds.
 */
class HandlerValidationUtilTest {

    @Test
    void refusedValidatorReleasesNothing() {
        String[] values = {"unique-test"};
        // Same name n for all three, so all compete for one entry.
        IHandlerValidator<UniqueHandlerValidation> holder = HandlerValidationUtil.createUniqueHandlerValidator("k", "n", null, null);
        IHandlerValidator<UniqueHandlerValidation> refused = HandlerValidationUtil.createUniqueHandlerValidator("k", "n", null, null);
        assertFalse(holder.validate(values).hasError());
        assertTrue(refused.validate(values).hasError());
        // Refused claimed nothing, so its release removes nothing and n:unique-test stays held.
        HandlerValidationUtil.processAfterInvoke(refused);
        IHandlerValidator<UniqueHandlerValidation> next = HandlerValidationUtil.createUniqueHandlerValidator("k", "n", null, null);
        assertTrue(next.validate(values).hasError());
        HandlerValidationUtil.processAfterInvoke(holder);
        // The same validator retries after the holder's release and now claims the entry.
        assertFalse(next.validate(values).hasError());
    }
}
