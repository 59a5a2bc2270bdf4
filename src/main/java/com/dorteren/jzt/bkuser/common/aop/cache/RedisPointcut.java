package com.dorteren.jzt.bkuser.common.aop.cache;

import com.alibaba.fastjson.JSON;
import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;
import com.dorteren.jzt.bkuser.common.desensitization.SensitiveInfoUtils;
import com.dorteren.jzt.bkuser.common.utils.CopyUtil;
import com.dorteren.jzt.common.cache.CacheService;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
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
        String redisDesenKey = keyMap.get("desenKey");

        //缓存命中,返回，否则查询库并缓存
        String value = (String) cacheService.get(redisKey);
        // A null or empty cached string counts as a miss, and the method runs.
        if (ObjectUtils.isNotEmpty(value)) {
            log.info("缓存命中---缓存key为{}", redisDesenKey.substring(12));

            //把string转成具体的返回类型
            // The generic return type is passed to fastjson, so a List<SysBkRole> comes back with
            // SysBkRole elements.
            Type methodResult = targetMethod.getGenericReturnType();
            return JSON.parseObject(value, methodResult);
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
                log.info("查询库完成 进行缓存---设置key为:{}", redisDesenKey.substring(12));
            }
            return proceed;
        }
    }


    /**
     * 执行方法后，按返回结果清除目标类中所有@RedisAop方法的缓存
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
        // name must match a property of the returned object. A method that returns nothing gives
        // no values.
        Map<String, Object> resultMap = ObjectUtils.defaultIfNull(CopyUtil.beanToMap(proceed), new HashMap<>());
        for (Method method : targetMethods) {
            RedisAop redisAop = method.getAnnotation(RedisAop.class);

            if (ObjectUtils.isNotEmpty(redisAop)) {
                String methodName = method.getName();
                String tarClassName = targetClass.getSimpleName();
                String userKey = redisAop.key();

                // The entry is removed, not rewritten: this method's return value need not be
                // what the query returns. The next query runs the method again.
                Map<String, String> keyMap = redisCombination(tarClassName, methodName, resultMap, userKey);
                log.info("清除缓存---缓存key为:{}", keyMap.get("desenKey").substring(12));
                cacheService.del(keyMap.get("key"));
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
     * redisCombination's key, or its desenKey when desen is true.
     */
    public static String getUserKeyFromMap(Map<String, Object> map, String className, String methodName, String userKey, boolean desen) {
        return redisCombination(className, methodName, map, userKey).get(desen ? "desenKey" : "key");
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
        StringBuilder desenSB = new StringBuilder();
        String[] userKeys = userKey.split(":");
        // Values are joined with ":" in key order, a value's own "%" and ":" written as %25 and %3A,
        // so different argument sets never give one key. Example: key "userId:type" with 7 and 2
        // gives "7:2".
        Arrays.stream(userKeys).forEach(key -> {
            // Names absent from the map, and null or empty values, give an empty part; the default
            // noparam key usually leaves only the prefix.
            Object keyValue = map.get(key);
            if (ObjectUtils.isNotEmpty(keyValue)) {
                sb.append(keyValue.toString().replace("%", "%25").replace(":", "%3A"));
                //脱敏key，供日志查询出来
                desenSB.append(SensitiveInfoUtils.token(keyValue.toString()));
            }
            sb.append(':');
            desenSB.append(':');
        });
        resultMap.put("postfix", sb.substring(0, sb.length() - 1));
        resultMap.put("desenPostfix", desenSB.substring(0, desenSB.length() - 1));
        return resultMap;
    }


    /**
     * 根据redisPrefix和redisPostfix相拼接
     */
    public static Map<String, String> redisCombination(String className, String methodName, Map<String, Object> map, String userKey) {
        String redisPrefix = redisPrefix(className, methodName);
        Map<String, String> redisPostfixMap = redisPostfix(map, userKey);

        StringBuilder sb = new StringBuilder();
        StringBuilder desenSB = new StringBuilder();

        String key = sb.append(redisPrefix).append(redisPostfixMap.get("postfix")).toString();

        String desenKey = desenSB.append(redisPrefix).append(redisPostfixMap.get("desenPostfix")).toString();

        Map<String, String> result = new HashMap<>(4);

        result.put("key", key);
        result.put("desenKey", desenKey);

        return result;
    }

}
