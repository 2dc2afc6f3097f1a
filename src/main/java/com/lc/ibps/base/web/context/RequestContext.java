package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Gives the HTTP request bound to the current thread.
 */
public class RequestContext {

    public static HttpServletRequest getHttpServletRequest() {
        // Throws IllegalStateException on a thread with no bound request. The cast assumes a
        // servlet request.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
