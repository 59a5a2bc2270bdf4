package com.dorteren.jzt.bkuser.common.aop.cache;

import com.alibaba.fastjson.JSON;
import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;
import com.dorteren.jzt.bkuser.common.desensitization.SensitiveInfoUtils;
import com.dorteren.jzt.bkuser.common.utils.CopyUtil;
import com.dorteren.jzt.common.cache.CacheService;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.ObjectUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

/**
 * @Description: 该cutpoint拦截方法头上加了@RedisAop和@RedisUpdateAop的注解实现一个基于方法调用关系的缓存
 * 注意：查询方法要在方法上加@RedisAop
 *     需要新增，更新，删除修改缓存的方法上加@RedisUpdateAop
 */
@Slf4j
@Aspect
@Component
public class RedisPointcut {
    /**
     * 查询缓存和对应的key
     */
    @Resource
    private CacheService cacheService;

    /**
     * 该pointcut用于挂在方法头上@RedisAop操作
     */
    @Pointcut("@annotation(com.dorteren.jzt.bkuser.common.aop.cache.RedisAop)")
    public void RedisPointcut() {

    }

    /**
     * 该pointcut用于挂在新增，更新，删除类型的方法上
     */
    @Pointcut("@annotation(com.dorteren.jzt.bkuser.common.aop.cache.RedisUpdateAop)")
    public void RedisUpdatePointcut() {

    }


    /**
     * 查询缓存，未命中则执行方法并缓存结果；日志中只写入脱敏后的key
     *
     * @param proceedingJoinPoint 方法所属的对象以及方法签名信息
     * @return 实际执行的方法返回结果
     * @throws Throwable 可能的异常信息
     */
    @Around("RedisPointcut()")
    public Object doAroundAdvice(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        //id包含@RedisAop注解下的方法
        Signature signature = proceedingJoinPoint.getSignature();
        // The pointcut matches only annotated methods, so the signature is always a
        // MethodSignature.
        MethodSignature methodSignature = (MethodSignature) signature;
        Class targetClass = proceedingJoinPoint.getTarget().getClass();
        Method targetMethod = methodSignature.getMethod();
        //获取方法上的注解
        RedisAop redisAop = targetMethod.getAnnotation(RedisAop.class);
        Object[] args = proceedingJoinPoint.getArgs();
        String[] parameterNames = methodSignature.getParameterNames();
        Map<String, Object> map = getMap(args, parameterNames);
        // Keys use the target class's simple name. doUpdateAroundAdvice builds the same prefix, so
        // updates only reach query methods declared in that class.
        String targetClassName = targetClass.getSimpleName();
        String methodName = signature.getName();
        String userKey = redisAop.key();

        // Example: key "userId" with userId=42 on UserServiceImpl.getUser gives
        // "jzt-bkuser-UserServiceImpl-getUser:42"; desenKey holds the token of 42 instead.
        Map<String, String> keyMap = redisCombination(targetClassName, methodName, map, userKey);
        //根据上面拼id获取缓存
        String redisKey = keyMap.get("key");
        //脱敏key查询日志
        String redisDensenKey = keyMap.get("desenKey");

        //缓存命中,返回，否则查询库并缓存
        String value = (String) cacheService.get(redisKey);
        // A null or empty cached string counts as a miss, and the method runs.
        if (ObjectUtils.isNotEmpty(value)) {
            log.info("缓存命中---缓存key为{}", redisDensenKey.substring(12));

            //把string转成具体的返回类型
            Class<?> methodResult = targetMethod.getReturnType();
            // Only the raw return class is passed to fastjson; generic type arguments of the
            // return type are not applied.
            Object result = JSON.parseObject(value, methodResult);
            return result;
        } else {
            //(存储失效时间)
            long expire = redisAop.expire();

            //执行方法，一般为数据库查询操作
            Object proceed = proceedingJoinPoint.proceed();
            // Null results, empty strings and empty collections or maps are not cached, so such
            // calls always reach the method.
            if (ObjectUtils.isNotEmpty(proceed)) {
                cacheService.set(keyMap.get("key"), JSON.toJSONString(proceed),
                        expire);
                log.info("查询库完成 进行缓存---设置key为:{}", redisDensenKey.substring(12));
            }
            return proceed;
        }
    }


    /**
     * 执行方法后，用返回结果更新目标类中所有@RedisAop方法的缓存
     *
     * @param proceedingJoinPoint 方法所属的对象以及方法签名信息
     * @return 实际执行的方法返回结果
     */
    @Around("RedisUpdatePointcut()")
    public Object doUpdateAroundAdvice(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {

        Class targetClass = proceedingJoinPoint.getTarget().getClass();
        // Only methods declared in this class are scanned; inherited ones are not.
        Method[] targetMethods = targetClass.getDeclaredMethods();

        // The method runs first; if it throws, no cache entry is rewritten.
        Object proceed = proceedingJoinPoint.proceed();

        // Key values come from the result's properties, not from parameters, so each @RedisAop key
        // name must match a property of the returned object.
        Map<String, Object> resultMap = CopyUtil.beanToMap(proceed);
        for (Method method : targetMethods) {
            RedisAop redisAop = method.getAnnotation(RedisAop.class);

            if (ObjectUtils.isNotEmpty(redisAop)) {
                String methodName = method.getName();
                String tarClassName = targetClass.getSimpleName();
                String userKey = redisAop.key();
                // Each entry gets the query method's own expire and holds this method's return
                // value in place of the query result.
                long expire = redisAop.expire();

                Map<String, String> keyMap = redisCombination(tarClassName, methodName, resultMap, userKey);
                log.info("更新缓存---缓存key为:{}", keyMap.get("desenKey").substring(12));
                cacheService.set(keyMap.get("key"),
                        JSON.toJSONString(proceed), expire);
            }

        }

        return proceed;
    }

    /**
     * Pairs names and values by index, so parameterNames needs at least args.length entries. Null
     * argument values are stored as null.
     */
    public static Map<String, Object> getMap(Object[] args, String[] parameterNames) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            map.put(parameterNames[i], args[i]);
        }
        return map;
    }

    /**
     * Yields the same string as redisCombination's key, or its desenKey when densen is true.
     */
    public static String getUserKeyFromMap(Map<String, Object> map, String className, String methodName, String userKey, boolean densen) {

        //获取拦截到的方法上面的参数值
        StringBuilder sb = new StringBuilder();
        String[] userKeys = userKey.split(":");
        //初始化前缀
        sb.append(JztBkUserConstant.REDIS_DEFAULT_GROUP + "-");
        sb.append(className + "-");
        sb.append(methodName + ":");
        if (densen) {
            Arrays.stream(userKeys).forEach(key -> {
                Object keyValue = map.get(key);
                if (ObjectUtils.isNotEmpty(keyValue)) {
                    sb.append(SensitiveInfoUtils.token(keyValue.toString()));
                }
            });
        } else {
            Arrays.stream(userKeys).forEach(key -> {
                Object keyValue = map.get(key);
                if (ObjectUtils.isNotEmpty(keyValue)) {
                    sb.append(keyValue);
                }
            });
        }
        return sb.toString();
    }


    /**
     * 根据接口名和方法名拼接redis的前缀
     *
     * @param className  接口名
     * @param methodName 方法名
     */
    public static String redisPrefix(String className, String methodName) {
        //初始化前缀
        StringBuilder sb = new StringBuilder();
        sb.append(JztBkUserConstant.REDIS_DEFAULT_GROUP + "-");
        sb.append(className + "-");
        sb.append(methodName + ":");
        return sb.toString();
    }


    /**
     * @param map     从拦截到的方法上面获取参数名和值组成的map集合
     * @param userKey 在注解上配置的参数，key值类型为前端传入的驼峰类型
     */
    public static Map<String, String> redisPostfix(Map<String, Object> map, String userKey) {
        Map<String, String> resultMap = new HashMap<>();
        //获取拦截到的方法上面的参数值
        StringBuilder sb = new StringBuilder();
        StringBuilder densenSB = new StringBuilder();
        String[] userKeys = userKey.split(":");
        // Values are joined with no separator, in key order. Example: key "userId:type" with 7 and
        // 2 gives "72".
        Arrays.stream(userKeys).forEach(key -> {
            // Names absent from the map, and null or empty values, add nothing; the default
            // noparam key usually leaves only the prefix.
            Object keyValue = map.get(key);
            if (ObjectUtils.isNotEmpty(keyValue)) {
                sb.append(keyValue);
                //脱敏key，供日志查询出来
                densenSB.append(SensitiveInfoUtils.token(keyValue.toString()));
            }
        });
        resultMap.put("postfix", sb.toString());
        resultMap.put("densenPostfix", densenSB.toString());
        return resultMap;
    }


    /**
     * 根据redisPrefix和redisPostfix相拼接
     */
    public static Map<String, String> redisCombination(String className, String methodName, Map<String, Object> map, String userKey) {
        String redisPrefix = redisPrefix(className, methodName);
        Map<String, String> redisPostfixMap = redisPostfix(map, userKey);

        StringBuilder sb = new StringBuilder();
        StringBuilder densenSB = new StringBuilder();

        String key = sb.append(redisPrefix).append(redisPostfixMap.get("postfix")).toString();

        String desenKey = densenSB.append(redisPrefix).append(redisPostfixMap.get("densenPostfix")).toString();

        Map<String, String> result = new HashMap<>(4);

        result.put("key", key);
        result.put("desenKey", desenKey);

        return result;
    }

}
