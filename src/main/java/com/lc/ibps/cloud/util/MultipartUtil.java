/*
 * Turns an upload over the multipart limits into a 400 answer whose cause quotes the configured
 * per-file and per-request limits; the message and data stay null.
 */
package com.lc.ibps.cloud.util;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.entity.APIResult;

import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

/**
 * Builds the answer to an upload over the configured multipart limits.
 */
public class MultipartUtil {

    public static APIResult<Object> createWebMultipartExceptionResult(MultipartProperties properties,
            MaxUploadSizeExceededException exception) {
        APIResult<Object> result = new APIResult<>();
        result.setState(StateEnum.BAD_REQUEST.getCode());
        // Limits print as Spring DataSize text, such as 1024B.
        result.setCause("The upload exceeds the limits: max file size is " + properties.getMaxFileSize()
                + ", max request size is " + properties.getMaxRequestSize() + ".");
        return result;
    }
}
