package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Holds the Redis template that static callers use, built at startup on Spring Boot's Redis
 * connection (spring.redis.host and spring.redis.port). Keys are plain strings.
 */
@Component
public class RedisUtil {

    /**
     * Static so code outside beans can reach it; null until this bean is built.
     */
    public static RedisTemplate<String, Object> redisTemplate;

    public RedisUtil(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        // Only keys are strings; values keep the template's default serializer.
        template.setKeySerializer(RedisSerializer.string());
        // Spring does not initialise a template built by hand, so this call is required.
        template.afterPropertiesSet();
        redisTemplate = template;
    }
}
