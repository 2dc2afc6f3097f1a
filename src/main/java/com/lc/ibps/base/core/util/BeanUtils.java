package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

/**
 * Object helpers.
 */
public class BeanUtils {

    /**
     * True unless the object is null or an empty string, array, collection, map or Optional.
     */
    public static boolean isNotEmpty(Object object) {
        // Only zero length makes a string empty, so " " counts as not empty.
        return !ObjectUtils.isEmpty(object);
    }
}
