/*
 * Copies property values between beans by reflection, matching fields by name. copyPropertiesToMap
 * reads each non-static declared field of the source through its getter into a name-to-value map.
 * beanToBean builds the destination with its no-argument constructor and feeds that map into each
 * destination setter. listToList, objectToBean and beanToMap wrap these steps, each reporting
 * failure differently.
 */
package com.dorteren.jzt.bkuser.common.utils;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class CopyUtil {

    /**
     * List复制
     * @param sourceList
     * @param destinationClass
     * @param <T>
     * @return
     */
    public static <T> List<T> listToList(Collection<?> sourceList, Class<T> destinationClass) {
        List<T> destinationList = Lists.newArrayList();
        // A checked reflection failure is rethrown as IllegalStateException; an
        // IllegalArgumentException from a setter type mismatch passes through unwrapped.
        for (Object sourceObject : sourceList) {
            try {
                destinationList.add(beanToBean(sourceObject, destinationClass));
            } catch (InstantiationException | IllegalAccessException
                    | InvocationTargetException | NoSuchMethodException e) {
                // 任一元素复制失败则整体失败，不返回缺少元素的列表
                throw new IllegalStateException(e);
            }
        }
        return destinationList;
    }

    /**
     * 对象转对象，失败时返回null
     * @param source
     * @param destinationClass
     * @return
     */
    public static <T> T objectToBean(Object source, Class<T> destinationClass){
        // Every exception from beanToBean, unchecked ones included, falls through to the null
        // return.
        try {
            return CopyUtil.beanToBean(source, destinationClass);
        } catch (InstantiationException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {

        } catch (Exception ex){

        }
        return null;
    }

    /**
     * 不同对象间属性Copy
     * @param source
     * @param destinationClass
     * @return K
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public static <K> K beanToBean(Object source, Class<K> destinationClass)
            throws InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException{
        // The destination is created before the source is read, so destinationClass needs an
        // accessible no-argument constructor; a null source then throws NullPointerException at
        // getClass.
        K destinationObj = destinationClass.newInstance();

        Class<?> sourceClass = source.getClass();
        if(sourceClass ==null){
            return null;
        }

        // Only fields declared directly on destinationClass are filled; inherited fields are
        // skipped.
        Field[] destinationFlds = destinationClass.getDeclaredFields();

        Map<String, Object> sourcePropertiesValueMap = copyPropertiesToMap(source);

        for (Field fld : destinationFlds) {
            if (Modifier.isStatic(fld.getModifiers())) {
                continue;
            }

            String fldName =  fld.getName();
            // For example, field userName gives setUserName, which must be declared on this class
            // with the field's exact type, or NoSuchMethodException aborts the copy.
            String destSetterMethod =  "set"
                    + fldName.substring(0, 1).toUpperCase()
                    + fldName.substring(1);

            Method method = destinationClass.getDeclaredMethod(destSetterMethod, fld.getType());
            Object destPropertiesValue =sourcePropertiesValueMap.get(fldName);
            // 基本类型字段无来源值时保留默认值
            if (destPropertiesValue == null && fld.getType().isPrimitive()) {
                continue;
            }
            // A reference field absent from the map receives null, so empty source values clear
            // it; a value of an incompatible type makes invoke throw IllegalArgumentException.
            method.invoke(destinationObj, destPropertiesValue);
        }

        return destinationObj;
    }

    /**
     * 对象转map
     * @param source
     * @return
     */
    public static Map<String, Object>  beanToMap(Object source){

        // Stays null both for an empty source and when a getter fails; failures are only printed
        // to stderr.
        Map<String, Object> copyPropertiesToMap =null;
        try {
            copyPropertiesToMap = CopyUtil.copyPropertiesToMap(source);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return copyPropertiesToMap;
    }

    private static Map<String, Object> copyPropertiesToMap(Object source)
            throws  NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // Besides null, this is true for empty strings, arrays, collections and maps, which yield
        // null rather than an empty map.
        if (ObjectUtils.isEmpty(source)){
            return null;
        }

        Class<?> sourceClass = source.getClass();
        Field[] sourceFlds = sourceClass.getDeclaredFields();

        Map<String, Object> sourcePropertiesValueMap = new HashMap<>();
        for (Field field : sourceFlds) {
            // 静态字段不是属性；boolean属性的getter以is开头
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String name = field.getName();
            // Only primitive boolean uses is, e.g. enabled gives isEnabled; a Boolean wrapper
            // still needs getEnabled, declared on the source class itself.
            String sourceGetterMethod = (field.getType() == boolean.class ? "is" : "get") + name.substring(0, 1).toUpperCase() + name.substring(1);
            Method method = sourceClass.getDeclaredMethod(sourceGetterMethod);
            Object getValue = method.invoke(source);
            // Empty values are left out, so the destination treats them as missing.
            if(ObjectUtils.isNotEmpty(getValue)){
                sourcePropertiesValueMap.put(name,getValue);
            }
        }

        return sourcePropertiesValueMap;
    }

}
