/*
 * Collects error texts in a list; any added entry, even a null one, makes hasError true.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors that a handler validator found.
 */
public class HandlerValidationErrors {
    private final List<String> errors = new ArrayList<>();

    public void addError(String error) {
        errors.add(error);
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }
}
