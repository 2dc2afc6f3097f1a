/*
 * Runs the example on a random port with default settings and checks, over HTTP, that failures
 * come back as 400 answers with causes, and, by calling HoldProvider's proxy directly, that a
 * duplicate in-flight call is refused while a call with another value goes through.
 */
package com.lc.ibps.example.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.entity.APIResult;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Each component on the running example with its default settings.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class DefaultModeTest {
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private HoldProvider holdProvider;

    @Test
    void bodyValidation() {
        // Both fields fail: a single space is blank and code a has 1 character, below the minimum
        // 2; the cause lists each as field:message;.
        APIResult<?> bad = rest.postForObject("/items", Map.of("name", " ", "code", "a"), APIResult.class);
        assertEquals(400, bad.getState());
        assertTrue(bad.getCause().contains("name:must not be blank;"), bad.getCause());
        assertTrue(bad.getCause().contains("code:size must be between 2 and 8;"), bad.getCause());
        APIResult<?> saved = rest.postForObject("/items", Map.of("name", "Pen", "code", "pen"), APIResult.class);
        assertEquals(Map.of("name", "Pen", "code", "pen"), saved.getData());
    }

    @Test
    void parameterConstraintsAndOtherFailures() {
        // Only the parameter fails, and its cause carries no field name.
        APIResult<?> blank = rest.getForObject("/items?code= ", APIResult.class);
        assertEquals(400, blank.getState());
        assertEquals("must not be blank;", blank.getCause());
        // Passes the constraint but find throws, and the thrown message becomes the cause.
        APIResult<?> unknown = rest.getForObject("/items?code=nope", APIResult.class);
        assertEquals(400, unknown.getState());
        assertEquals("No item with code nope", unknown.getCause());
    }

    @Test
    void uploadOverTheLimit() {
        // 1500 bytes exceeds the configured 1024B file limit; 100 bytes later passes and returns
        // its size.
        APIResult<?> big = rest.postForObject("/items/file", upload(1500), APIResult.class);
        assertEquals(400, big.getState());
        assertTrue(big.getCause().contains("1024B") && big.getCause().contains("2048B"), big.getCause());
        assertEquals(100, rest.postForObject("/items/file", upload(100), APIResult.class).getData());
    }

    @Test
    void providerBindingErrors() {
        // Only name fails; the binding-result answer holds just the message, unlike the
        // field:message form of /items.
        APIResult<?> bad = rest.postForObject("/items/check", Map.of("name", "", "code", "cup"), APIResult.class);
        assertEquals(400, bad.getState());
        assertEquals("must not be blank;", bad.getCause());
        APIResult<?> good = rest.postForObject("/items/check", Map.of("name", "Cup", "code", "cup"), APIResult.class);
        assertEquals(Map.of("name", "Cup", "code", "cup"), good.getData());
    }

    @Test
    void duplicateInFlight() throws Exception {
        HoldProvider.entered = new Semaphore(0);
        HoldProvider.release = new CountDownLatch(1);
        var pool = Executors.newCachedThreadPool();
        // The first call blocks inside hold after releasing entered, so it stays in flight.
        Future<APIResult<String>> first = pool.submit(() -> holdProvider.hold("a"));
        assertTrue(HoldProvider.entered.tryAcquire(5, TimeUnit.SECONDS));
        // Same argument while the first runs: refused without running hold, since hold itself
        // would leave state 0, yet the answer has 200 and success.
        APIResult<String> refused = holdProvider.hold("a");
        assertEquals(200, refused.getState());
        assertEquals("success", refused.getMessage());
        assertNull(refused.getData());
        // A different argument is not a duplicate, so it enters hold; the second acquire proves
        // it.
        Future<APIResult<String>> other = pool.submit(() -> holdProvider.hold("b"));
        assertTrue(HoldProvider.entered.tryAcquire(5, TimeUnit.SECONDS));
        HoldProvider.release.countDown();
        assertEquals("a", first.get().getData());
        assertEquals("b", other.get().getData());
        // With both done and no delay mode, the same call runs again.
        assertEquals("a", holdProvider.hold("a").getData());
        pool.shutdown();
    }

    private static LinkedMultiValueMap<String, Object> upload(int size) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Overrides getFilename so the resource is sent as a file part named file.bin.
        form.add("file", new ByteArrayResource(new byte[size]) {
            @Override
            public String getFilename() {
                return "file.bin";
            }
        });
        return form;
    }
}
