/*
 * Invokes a named public method on one fixed plugin class by reflection, creating a new instance
 * for every call. Any failure is printed as a stack trace and gives a null result.
 */
package com.snail.mobilesharesdk;

import java.lang.reflect.Method;

/**
 * 反射方法
 *             
 */
public class MobileShareSDKUtil
{

    /**
     * 统一的反射调用
     *             
     * @param methodName       方法名称
     * @param paramsClasses    参数的class
     * @param paramsObjects    参数的值
     * @return                   返回值
     */
    public static Object callMethod(String methodName, Object paramsClasses, Object[] paramsObjects)
    {
        try
        {
            // 默认都是使用MobileShareUtil的方法

            String name = "com.snail.mobileshare.plugin.MobileShareUtil";
            // Null argument or type arrays are replaced by empty ones, which matches a no-argument
            // method.
            if (paramsObjects == null)
            {
                paramsObjects = new Object[] {};
            }
            if (paramsClasses == null)
            {
                paramsClasses = new Class[] {};
            }
            Class<?> myClass = Class.forName(name);
            
            Method method = myClass.getMethod(methodName, (Class[]) paramsClasses);
            if (method != null)
            {
                // Because a fresh instance is made for each call, the target keeps state between
                // calls only in static fields; void methods also return null here.
                return method.invoke(myClass.newInstance(), paramsObjects);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
