/*
 * Keeps one Jedis pool in a static field, shared by the whole JVM, and runs Redis reads and writes
 * through it. init must succeed before get, set or getJedis are used. Until it does, the pool is
 * null: get returns null, set only logs, and getJedis returns null. Keys are built by getTypeKey,
 * and set stores each value with a fixed expiry.
 */
package com.h3c.common;

import java.io.Serializable;

import org.apache.flink.api.java.utils.ParameterTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtil implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(RedisUtil.class);

    /**
     * volatile lets the unsynchronized first check in init see a fully built pool.
     */
    private static volatile JedisPool jedisPool = null;

    /**
     * The caller owns the returned connection and must close it to hand it back to the pool; any
     * failure returns null.
     */
    public static Jedis getJedis() {
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
        } catch (Exception e) {
            close(jedis);
        }
        return jedis;
    }

    /**
     * Every setting is read from params, and the host is split from "host:port". Any missing or
     * malformed value is logged and leaves the pool null, so a later init call tries again.
     */
    public static void init(ParameterTool params) {
        // The second check inside the lock stops two threads that both passed the first check from
        // building two pools.
        if (null == jedisPool) {
            synchronized (RedisUtil.class) {
                if (null == jedisPool) {
                    logger.info("Starting to init redis...");
                    try {
                        String[] hostAndPort = params.get("redis.host-port").split(":");
                        String host = hostAndPort[0];
                        int port = Integer.parseInt(hostAndPort[1]);
                        int timeout = params.getInt("redis.timeout");
                        String password = params.get("redis.password");
                        int database = params.getInt("redis.database");
                        JedisPoolConfig poolConfig = new JedisPoolConfig();
                        poolConfig.setMaxTotal(params.getInt("redis.pool-config.max-total"));
                        poolConfig.setMaxIdle(params.getInt("redis.pool-config.max-idle"));
                        poolConfig.setMinIdle(params.getInt("redis.pool-config.min-idle"));
                        poolConfig.setMaxWaitMillis(params.getLong("redis.pool-config.max-wait-millis"));
                        poolConfig.setTestOnBorrow(params.getBoolean("redis.pool-config.test-on-borrow"));
                        poolConfig.setTestOnReturn(params.getBoolean("redis.pool-config.test-on-return"));
                        poolConfig.setTestWhileIdle(params.getBoolean("redis.pool-config.test-while-idle"));
                        poolConfig.setNumTestsPerEvictionRun(params.getInt("redis.pool-config.num-tests-per-eviction-run"));
                        poolConfig.setTimeBetweenEvictionRunsMillis(params.getLong("redis.pool-config.time-between-eviction-runs-millis"));
                        poolConfig.setMinEvictableIdleTimeMillis(params.getLong("redis.pool-config.min-evictable-idle-time-millis"));
                        jedisPool = new JedisPool(poolConfig, host, port, timeout, password, database);
                        logger.info("Init redis successful.");
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static String getTypeKey(String type, String assetId) {
        // For example, type "ip" and id "42" give "ip_crc:42".
        return type + "_crc:" + assetId;
    }

    public static String get(String key) {
        String value = null;
        // try-with-resources returns the connection to the pool. A failure is logged and yields
        // null, the same as an absent key.
        try (Jedis jedis = jedisPool.getResource()) {
            value = jedis.get(key);
        } catch (Exception e) {
            logger.error("Failed to get redis key {}, cause: {}.", key, e.getMessage(), e);
        }
        return value;
    }

    public static void set(String key, String value) {
        try (Jedis jedis = jedisPool.getResource()) {
            // The expiry is 1296000 seconds, or 15 days. Each write overwrites the value and
            // restarts that countdown.
            jedis.setex(key, 1296000, value);
        } catch (Exception e) {
            logger.error("Failed to set redis key {}: value {}, cause: {}.", key, value, e.getMessage(), e);
        }
    }

    private static void close(Jedis jedis) {
        if (null != jedis) {
            jedis.close();
        }
    }
}
