/*
 * Calls methods and reads fields by name, making each one accessible first. Static lookups search
 * only the named class's own declarations. Instance lookups climb from the object's runtime class
 * through its superclasses, so inherited private members are found. Every failure becomes null,
 * which a caller cannot tell apart from a null result or a void method.
 */
package com.tencent.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflective calls and field reads; each returns null when the member is missing or fails. */
public class ReflectionUtils {

	public static Object invokeStatic(String className, String methodName) {
		try {
			Method m = Class.forName(className).getDeclaredMethod(methodName);
			m.setAccessible(true);
			return m.invoke(null);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object... args) {
		try {
			Method m = Class.forName(className).getDeclaredMethod(methodName, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object invokeInstance(Object o, String methodName) {
		// An empty parameter-type array selects the overload that takes no parameters.
		return invokeInstance(o, methodName, new Class<?>[0]);
	}

	public static Object invokeInstance(Object o, String methodName, Class<?>[] types, Object... args) {
		if (o == null) {
			return null;
		}
		// The first class in the chain that declares a match wins, so a subclass's member hides
		// one with the same signature above it.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(methodName, types);
				m.setAccessible(true);
				return m.invoke(o, args);
			} catch (NoSuchMethodException e) {
			} catch (Throwable e) {
				// Only a missing method lets the loop climb to the superclass; any other failure,
				// such as the called method throwing, ends it with null.
				return null;
			}
		}
		return null;
	}

	public static Object getStaticField(String className, String fieldName) {
		try {
			Field f = Class.forName(className).getDeclaredField(fieldName);
			f.setAccessible(true);
			return f.get(null);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object getInstanceField(Object o, String fieldName) {
		if (o == null) {
			return null;
		}
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (Throwable e) {
				return null;
			}
		}
		return null;
	}
}
