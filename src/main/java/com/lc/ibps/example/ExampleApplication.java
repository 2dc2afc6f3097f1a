package com.lc.ibps.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example web service that starts the validator components with one provider.
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class ExampleApplication {

    /**
     * Scanning all of com.lc.ibps registers RedisUtil, HmacRequestSignature and the test
     * HoldProvider.
     */
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
