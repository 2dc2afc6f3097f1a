/*
 * Runs with delay mode and error throwing on, against the configured Redis, checking that a
 * succeeded order is refused with 409 for its 3000 ms window, that unannotated endpoints repeat
 * freely, and that failed orders start no window.
 */
package com.lc.ibps.example.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.cloud.entity.APIResult;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The duplicate guard's delay mode through the real Redis, with refusals answered as
 * REQUEST_DUPLICATE.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT,
        properties = {"aop.method.signature.delay=true", "aop.method.signature.error.throw=true"})
class DelayModeTest {
    @Autowired
    private TestRestTemplate rest;

    @Test
    void refusedWithinTheTimeToLive() throws Exception {
        // A random code keeps this run's order parameters unlikely to match entries left by an
        // earlier run.
        String code = "d" + ThreadLocalRandom.current().nextInt(100000);
        Map<String, String> item = Map.of("name", "Pen", "code", code);
        // A method without @Signature is never refused.
        assertEquals(item, rest.postForObject("/items", item, APIResult.class).getData());
        assertEquals(item, rest.postForObject("/items", item, APIResult.class).getData());

        String order = "/orders?quantity=1&code=" + code;
        assertEquals(Map.of("code", code, "quantity", 1), post(order).getData());
        APIResult<?> refused = post(order);
        assertEquals(409, refused.getState());
        assertEquals("Duplicate request", refused.getCause());
        // 3300 ms outlasts the 3000 ms of @Signature on order by 300 ms, so the repeat succeeds.
        Thread.sleep(3300);
        assertEquals(200, post(order).getState());

        // An x prefix names no saved item, so the order fails and the identical retry fails the
        // same way rather than with 409.
        String failing = "/orders?quantity=1&code=x" + code;
        assertEquals("No item with code x" + code, post(failing).getCause());
        assertEquals("No item with code x" + code, post(failing).getCause());
    }

    private APIResult<?> post(String url) {
        return rest.postForObject(url, null, APIResult.class);
    }
}
