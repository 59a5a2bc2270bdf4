/*
 * Stand-in for the maker's common cache library, which no registry serves. It keeps every value in
 * Redis through Spring Data Redis, as text: a String comes back as the same String, a number as its
 * digits, so counters set here can be raised with incr.
 */
package com.dorteren.jzt.common.cache;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class CacheService {

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    public Object get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    public void set(String key, Object value) {
        stringRedisTemplate.opsForValue().set(key, String.valueOf(value));
    }

    /**
     * @param seconds 存活秒数
     */
    public void set(String key, Object value, long seconds) {
        stringRedisTemplate.opsForValue().set(key, String.valueOf(value), seconds, TimeUnit.SECONDS);
    }

    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(stringRedisTemplate.hasKey(key));
    }

    /**
     * 剩余存活秒数：-1为永久，-2为不存在
     */
    public long getExpire(String key) {
        Long expire = stringRedisTemplate.getExpire(key, TimeUnit.SECONDS);
        return expire == null ? -2 : expire;
    }

    public long incr(String key, long delta) {
        Long value = stringRedisTemplate.opsForValue().increment(key, delta);
        return value == null ? 0 : value;
    }

    public void del(String key) {
        stringRedisTemplate.delete(key);
    }
}
