package com.sdk.commplatform.framework.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @describle :反射工具
 */
public class ReflectUtil {

	/**
	 * 通过构造函数，得到某个类的实例
	 * */
	public static Object getObjectByConstructor(String className, Class<?>[] parameterTypes, Object[] argValue)
	{
		// Returns null on any failure, such as an unknown class, no matching constructor or a
		// throwing constructor. The error is only printed.
		Object ob = null;
		try {
			Class<?> clazz = Class.forName(className);
			Constructor<?> cons = clazz.getDeclaredConstructor(parameterTypes);
			boolean accessable = cons.isAccessible();
			cons.setAccessible(true);
			ob = cons.newInstance(argValue);
			// The previous accessibility flag is restored only when newInstance returns normally.
			cons.setAccessible(accessable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ob;
		
	}

	/**
	 * 使用java反射设置对象的字段值
	 * 
	 * @param obj
	 *            原始类对象
	 * @param paramName
	 *            参数名字
	 * @param value
	 *            字段的新值
	 */
	public static void setField(Object obj, String paramName, Object value) {
		try {
			// Only fields declared on obj's runtime class are found, not inherited ones; use the
			// overload taking a Class for those. A null obj throws inside the try and is only
			// printed.
			Field field = obj.getClass().getDeclaredField(paramName);
			boolean accessable = field.isAccessible();
			field.setAccessible(true);
			field.set(obj, value);
			field.setAccessible(accessable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用java反射设置指定类中声明的字段值
	 * 
	 * @param clazz
	 *            类对象
	 * @param obj
	 *            需要修改的对象
	 * @param paramName
	 *            参数名字
	 * @param value
	 *            字段的新值
	 */
	public static void setField(Class<?> clazz, Object obj, String paramName, Object value) {
		try {
			// clazz chooses the declaring class, so superclass fields can be reached. obj may be
			// null for a static field.
			Field field = clazz.getDeclaredField(paramName);
			boolean accessable = field.isAccessible();
			field.setAccessible(true);

			field.set(obj, value);
			field.setAccessible(accessable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用java反射调用getField
	 * 
	 * @param obj
	 *            原始类对象
	 * @param paramName
	 *            参数名字
	 * @return Object 对应的字段的值
	 */
	public static Object getField(Object obj, String paramName) {
		// A null result means either a failure or a field that holds null.
		Object ret = null;
		try {
			Field field = obj.getClass().getDeclaredField(paramName);
			boolean accessable = field.isAccessible();
			field.setAccessible(true);
			ret = field.get(obj);
			field.setAccessible(accessable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 使用java反射调用getField
	 * 
	 * @param clazz
	 *            类对象
	 * @param obj
	 *            需要的对象
	 * @param paramName
	 *            参数名字
	 * @return Object 对应的字段的值
	 */
	public static Object getField(Class<?> clazz, Object obj, String paramName) {
		Object ret = null;
		try {
			Field field = clazz.getDeclaredField(paramName);
			boolean accessable = field.isAccessible();
			field.setAccessible(true);
			ret = field.get(obj);
			field.setAccessible(accessable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 使用反射调用方法
	 * 
	 * @param obj
	 *            类的实例
	 * @param methodName
	 *            方法名
	 * @param parameterTypes
	 *            参数类型
	 * @param args
	 *            参数值
	 */
	public static Object callMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args) {
		Object ret = null;
		try {
			// Only methods declared on obj's runtime class are found. Null comes back both on
			// failure and from void methods.
			Method method = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
			boolean accessable = method.isAccessible();
			method.setAccessible(true);
			ret = method.invoke(obj, args);
			method.setAccessible(accessable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

}
