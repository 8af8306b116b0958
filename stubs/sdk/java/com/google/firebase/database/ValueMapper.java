// Part of the Firebase Realtime Database stand-in (in the SDK: CustomClassMapper): turns written values into tree nodes
// and tree nodes into plain values or objects with public fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ValueMapper {
    private ValueMapper() {
    }

    /** A written value as a tree node: numbers as Long (whole) or Double, lists and objects as maps; empty gives null. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            final double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        final Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) putChild(map, String.valueOf(entry.getKey()), entry.getValue());
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) putChild(map, String.valueOf(index++), item);
        } else {
            try {
                // Only public non-static fields are written; unlike the SDK's CustomClassMapper,
                // getters and the @Exclude and @PropertyName annotations are not used.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) putChild(map, field.getName(), field.get(value));
                }
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Failed to serialize " + value.getClass().getName() + ": " + e.getMessage());
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        final Object node = toTree(value);
        if (node != null) map.put(key, node);
    }

    /** A copy of a tree node; a map whose keys are indexes 0..n (at least half of them present) becomes a list. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        final Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            final int index = index((String) key);
            if (index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            final List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) list.set(index((String) entry.getKey()), toPlain(entry.getValue()));
            return list;
        }
        final Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) copy.put((String) entry.getKey(), toPlain(entry.getValue()));
        return copy;
    }

    private static int index(String key) {
        return key.matches("0|[1-9][0-9]{0,8}") ? Integer.parseInt(key) : -1;
    }

    /** A plain value as the given type: List<T>, Map<String, T>, numbers, String, Boolean or a class with public fields. */
    static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            final Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            final Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw) && value instanceof List) {
                final List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) list.add(convert(item, args[0]));
                return list;
            }
            if (Map.class.isAssignableFrom(raw) && (value instanceof Map || value instanceof List)) {
                final Map<String, Object> map = new HashMap<>();
                if (value instanceof List) {
                    final List<?> list = (List<?>) value;
                    for (int i = 0; i < list.size(); i++) if (list.get(i) != null) map.put(String.valueOf(i), convert(list.get(i), args[1]));
                } else {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put((String) entry.getKey(), convert(entry.getValue(), args[1]));
                }
                return map;
            }
            type = raw;
        }
        final Class<?> cls = box((Class<?>) type);
        if (cls.isInstance(value)) return value;
        if (value instanceof Number) {
            final Number number = (Number) value;
            if (cls == Long.class) return number.longValue();
            // This narrows without a check, unlike the SDK, which throws a DatabaseException for a
            // value outside the int range.
            if (cls == Integer.class) return number.intValue();
            if (cls == Double.class) return number.doubleValue();
            if (cls == Float.class) return number.floatValue();
        }
        if (value instanceof Map && !cls.getName().startsWith("java.")) return toObject((Map<?, ?>) value, cls);
        // Enums are written by name but not read back: a String meant for an enum field reaches
        // this throw, whereas the SDK maps it to the enum constant.
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + cls.getName());
    }

    /**
     * Only public fields are filled; the SDK's mapper also uses setters.
     */
    private static Object toObject(Map<?, ?> map, Class<?> cls) {
        try {
            final Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            final Object object = constructor.newInstance();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                final Field field;
                try {
                    field = cls.getField((String) entry.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (!Modifier.isStatic(field.getModifiers())) field.set(object, convert(entry.getValue(), field.getGenericType()));
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of type " + cls.getName() + ": " + e);
        }
    }

    private static Class<?> box(Class<?> cls) {
        if (cls == int.class) return Integer.class;
        if (cls == long.class) return Long.class;
        if (cls == double.class) return Double.class;
        if (cls == float.class) return Float.class;
        if (cls == boolean.class) return Boolean.class;
        return cls;
    }
}
