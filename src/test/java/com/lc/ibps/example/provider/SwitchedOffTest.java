/*
 * Starts the example with both aspect switches off and checks that binding errors and identical
 * in-flight calls no longer stop a call.
 */
package com.lc.ibps.example.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.entity.APIResult;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * With aop.validation.open and aop.method.signature.open off, neither aspect stops a call.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT,
        properties = {"aop.validation.open=false", "aop.method.signature.open=false"})
class SwitchedOffTest {
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private HoldProvider holdProvider;

    @Test
    void bindingErrorsRun() {
        // Empty name and one-character code both fail, yet the call returns 200 with the body as
        // data.
        APIResult<?> result = rest.postForObject("/items/check", Map.of("name", "", "code", "x"), APIResult.class);
        assertEquals(200, result.getState());
        assertEquals(Map.of("name", "", "code", "x"), result.getData());
    }

    @Test
    void identicalCallsOverlap() throws Exception {
        HoldProvider.entered = new Semaphore(0);
        HoldProvider.release = new CountDownLatch(1);
        var pool = Executors.newCachedThreadPool();
        var first = pool.submit(() -> holdProvider.hold("a"));
        // Same argument as the first call, which default mode would refuse.
        var second = pool.submit(() -> holdProvider.hold("a"));
        // Two permits mean both calls entered hold at once; the 5-second limit fails the test
        // otherwise.
        assertTrue(HoldProvider.entered.tryAcquire(2, 5, TimeUnit.SECONDS));
        // Opens the latch so both held calls return.
        HoldProvider.release.countDown();
        // Both calls ran hold fully, each returning its own argument.
        assertEquals("a", first.get().getData());
        assertEquals("a", second.get().getData());
        pool.shutdown();
    }
}
