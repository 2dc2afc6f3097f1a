/*
 * Guards values against concurrent use within one JVM: validate claims each name:value entry in a
 * static concurrent set and reports entries already present, and release later removes just this
 * instance's claims, so each validate must be followed by release once the guarded work ends.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Claims each value under its name in a process-wide set; a value that another validator holds is
 * an error. release() frees only the values this validator claimed.
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {
    private static Logger LOG = LoggerFactory.getLogger(UniqueHandlerValidation.class);

    /**
     * Shared by every instance; the set's atomic add lets only one validator claim an entry.
     */
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String key;
    private final String name;
    private final String message;
    private final Object[] args;
    private final List<String> claimed = new ArrayList<>();

    public UniqueHandlerValidation(String key, String name, String message, Object[] args) {
        this.key = key;
        this.name = name;
        this.message = message;
        this.args = args;
    }

    @Override
    public HandlerValidationErrors validate(String[] values) {
        HandlerValidationErrors errors = new HandlerValidationErrors();
        for (String value : values) {
            // The name scopes the value, e.g. name n and value a give entry n:a.
            String entry = name + ":" + value;
            if (HELD.add(entry)) {
                claimed.add(entry);
            } else {
                LOG.debug("{} '{}' of {} is held by another call.", name, value, key);
                // A given message is formatted with args only, so it reads the same for every
                // refused value.
                errors.addError(null == message ? name + " '" + value + "' is in use" : MessageFormat.format(message, args));
            }
        }
        return errors;
    }

    public void release() {
        HELD.removeAll(claimed);
        claimed.clear();
    }
}
