package com.amazon.kaf.kfx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the getValue and getValueStr results of an enum's constants back to the constants.
 */
class EnumLookup<E extends Enum<E>, T> {
	/**
	 * Keys from getValue and from getValueStr share one map, so a key that clashes is overwritten
	 * by the later put.
	 */
	private final Map<T, E> valueMap = new HashMap<>();

	/**
	 * If a lookup method is missing or its call fails, the exception is swallowed, so lookup
	 * returns null; the map keeps any entries already put.
	 */
	public EnumLookup(Class<E> enumClass) throws RuntimeException {
		try {
			// getDeclaredMethod finds only a method that the enum class declares itself, not one
			// it inherits.
			Method valueMethod = enumClass.getDeclaredMethod("getValue");
			for (E enumConst: enumClass.getEnumConstants()) {
				// The cast to T is unchecked, so a mismatched type only shows up later, at a
				// lookup or a use.
				valueMap.put((T)valueMethod.invoke(enumConst), enumConst);
			}
			// The string keys are added after the value keys, so a string key wins over an equal
			// value key.
			Method valueStrMethod = enumClass.getDeclaredMethod("getValueStr");
			for (E enumConst: enumClass.getEnumConstants()) {
				valueMap.put((T)valueStrMethod.invoke(enumConst), enumConst);
			}
		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException exc) {
			// Don't initialize the lookup device.
		}
	}
	/**
	 * Returns null for any key that is not known.
	 */
	public E lookup(T intVal) {
		return valueMap.get(intVal);
	}
}
