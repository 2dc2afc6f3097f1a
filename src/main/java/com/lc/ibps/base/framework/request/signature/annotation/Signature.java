package com.lc.ibps.base.framework.request.signature.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a provider method whose identical calls are refused while one runs and, in delay mode, for
 * value() milliseconds after it succeeds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Signature {

    /**
     * Milliseconds a successful call stays refused in delay mode; HoldProvider uses 0.
     */
    long value();
}
