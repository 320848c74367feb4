// Stand-in helper shared by the Firebase Realtime Database and Firestore stand-ins (not a member of
// the real SDK's public API). It does what Firebase's class mapper does, from the values the app
// hands over: toPlain turns an app value into a plain tree (null, String, Boolean, Long, Double,
// Map<String, Object>, List<Object>), reading a data object's public getters (getX / isX) and
// public fields; toObject turns a plain tree back into the requested class: plain types with
// Firebase's numeric conversions (Long -> int when in range, Long/Double -> long/double/float), or
// a data object made with its no-argument constructor (Kotlin data classes whose parameters all
// have defaults have one) and filled property by property through setters (setX) or else fields.
// Stored properties that the class lacks are skipped; properties not stored keep the constructor's
// defaults. Property names follow Firebase: the getter/setter name without get/is/set, leading
// capitals lowered (getPhotoUrl -> photoUrl).
package com.google.firebase.internal;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInObjectMapper {

    private StandInObjectMapper() {
    }

    /** The plain tree of value (see the file comment); throws IllegalArgumentException for types Firebase refuses. */
    @Nullable
    public static Object toPlain(@Nullable Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            throw new IllegalArgumentException("Numbers of type " + value.getClass().getSimpleName() + " are not supported, please use an int, long, float or double");
        }
        if (value instanceof Character) {
            throw new IllegalArgumentException("Characters are not supported, please use Strings");
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                out.put((String) entry.getKey(), toPlain(entry.getValue()));
            }
            return out;
        }
        if (value instanceof Collection) {
            if (!(value instanceof List)) {
                throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> out = new ArrayList<>();
            for (Object element : (List<?>) value) {
                out.add(toPlain(element));
            }
            return out;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return beanToMap(value);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Method method : bean.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.isBridge() || method.isSynthetic() || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            Class<?> type = method.getReturnType();
            String property;
            if (name.startsWith("get") && name.length() > 3 && type != void.class) {
                property = propertyName(name.substring(3));
            } else if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
                property = propertyName(name.substring(2));
            } else {
                continue;
            }
            try {
                method.setAccessible(true);
                out.put(property, toPlain(method.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read property " + property + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || out.containsKey(field.getName())) {
                continue;
            }
            try {
                out.put(field.getName(), toPlain(field.get(bean)));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Could not read field " + field.getName() + " of " + bean.getClass().getName(), e);
            }
        }
        return out;
    }

    /** Firebase's property naming: leading capitals lowered ("PhotoUrl" -> "photoUrl", "URL" -> "url"). */
    private static String propertyName(String rest) {
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /** A copy of a plain tree, so that stored data and handed-out data never share maps or lists. */
    @Nullable
    public static Object deepCopy(@Nullable Object plain) {
        if (plain instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
                out.put((String) entry.getKey(), deepCopy(entry.getValue()));
            }
            return out;
        }
        if (plain instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object element : (List<?>) plain) {
                out.add(deepCopy(element));
            }
            return out;
        }
        return plain;
    }

    /** The plain tree converted to cls (null for null); throws IllegalArgumentException when it does not fit. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T toObject(@Nullable Object plain, Class<T> cls) {
        return (T) convert(plain, cls);
    }

    private static Object convert(Object plain, Type type) {
        if (plain == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw) || raw == Collection.class || raw == Iterable.class) {
                if (!(plain instanceof List)) {
                    throw mismatch(plain, raw);
                }
                List<Object> out = new ArrayList<>();
                for (Object element : (List<?>) plain) {
                    out.add(convert(element, arguments[0]));
                }
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(plain instanceof Map)) {
                    throw mismatch(plain, raw);
                }
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
                    out.put((String) entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return out;
            }
            return convert(plain, raw);
        }
        if (!(type instanceof Class)) {
            return deepCopy(plain);
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) {
            return deepCopy(plain);
        }
        if (cls == String.class) {
            if (plain instanceof String) {
                return plain;
            }
            throw mismatch(plain, cls);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (plain instanceof Boolean) {
                return plain;
            }
            throw mismatch(plain, cls);
        }
        if (cls == Integer.class || cls == int.class) {
            Number number = number(plain, cls);
            if (number instanceof Integer) {
                return number;
            }
            double value = number.doubleValue();
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Numeric value out of 32-bit integer range: " + value
                        + ". Did you mean to use a long or double instead of an int?");
            }
            return number.intValue();
        }
        if (cls == Long.class || cls == long.class) {
            Number number = number(plain, cls);
            if (number instanceof Double || number instanceof Float) {
                double value = number.doubleValue();
                if (value < Long.MIN_VALUE || value > Long.MAX_VALUE) {
                    throw new IllegalArgumentException("Numeric value out of 64-bit long range: " + value
                            + ". Did you mean to use a double instead of a long?");
                }
            }
            return number.longValue();
        }
        if (cls == Double.class || cls == double.class) {
            return number(plain, cls).doubleValue();
        }
        if (cls == Float.class || cls == float.class) {
            return number(plain, cls).floatValue();
        }
        if (cls == Number.class) {
            return number(plain, cls);
        }
        if (cls.isEnum()) {
            if (!(plain instanceof String)) {
                throw mismatch(plain, cls);
            }
            for (Object constant : cls.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(plain)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("Could not find enum value of " + cls.getName() + " for value \"" + plain + "\"");
        }
        if (cls.isAssignableFrom(ArrayList.class)) {
            if (plain instanceof List) {
                return deepCopy(plain);
            }
            throw mismatch(plain, cls);
        }
        if (cls.isAssignableFrom(LinkedHashMap.class)) {
            if (plain instanceof Map) {
                return deepCopy(plain);
            }
            throw mismatch(plain, cls);
        }
        if (cls.isPrimitive() || cls.isArray() || cls.isInterface() || Number.class.isAssignableFrom(cls)
                || cls == Character.class || Collection.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException("Deserializing values to " + cls.getName() + " is not supported");
        }
        if (!(plain instanceof Map)) {
            throw mismatch(plain, cls);
        }
        return fillBean((Map<?, ?>) plain, cls);
    }

    private static Object fillBean(Map<?, ?> data, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + cls.getName()
                    + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.");
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + cls.getName(), e);
        }
        Map<String, Method> setters = new LinkedHashMap<>();
        for (Method method : cls.getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && !method.isBridge() && !method.isSynthetic()
                    && name.startsWith("set") && name.length() > 3 && method.getParameterCount() == 1) {
                setters.putIfAbsent(propertyName(name.substring(3)), method);
            }
        }
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            String property = (String) entry.getKey();
            Object value = entry.getValue();
            try {
                Method setter = setters.get(property);
                if (setter != null) {
                    if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
                        continue;
                    }
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(value, setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(cls, property);
                if (field != null) {
                    if (value == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(bean, convert(value, field.getGenericType()));
                }
                // No setter and no field: the stored property is skipped, as Firebase does (it only logs it).
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not set property " + property + " of " + cls.getName(), e);
            }
        }
        return bean;
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(name) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !Modifier.isTransient(modifiers)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Number number(Object plain, Class<?> cls) {
        if (plain instanceof Number) {
            return (Number) plain;
        }
        throw mismatch(plain, cls);
    }

    private static IllegalArgumentException mismatch(Object plain, Class<?> cls) {
        return new IllegalArgumentException("Failed to convert value of type " + plain.getClass().getName() + " to " + cls.getName());
    }
}
