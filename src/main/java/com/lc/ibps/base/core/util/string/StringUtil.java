/*
 * True only for text with a non-whitespace character, via Spring's hasText.
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

/**
 * String helpers.
 */
public class StringUtil {

    public static boolean isNotBlank(String value) {
        return StringUtils.hasText(value);
    }
}
