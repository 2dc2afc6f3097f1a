/*
 * Lets tests hold a @Signature(0) call in flight: hold signals entry on entered, then waits on
 * release up to 10 seconds; tests set both fields before calling.
 */
package com.lc.ibps.example.provider;

import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * Test provider whose @Signature method waits until released, so that a call stays in flight.
 */
@Component
public class HoldProvider {
    static volatile Semaphore entered;
    static volatile CountDownLatch release;

    @Signature(0)
    public APIResult<String> hold(String value) throws InterruptedException {
        entered.release();
        release.await(10, TimeUnit.SECONDS);
        // Only data is set, so state stays 0, which lets tests tell a run of hold from a refusal.
        APIResult<String> result = new APIResult<>();
        result.setData(value);
        return result;
    }
}
