// Stand-in for Firebase Realtime Database: turns written values into tree nodes, nodes into callers' types.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {

    private ValueMapper() {
    }

    // Nodes: null, Boolean, Long, Double, String, or a TreeMap in key order. Whole numbers are
    // kept as Long, as they read back from the server; empty maps and null children are dropped.
    static Object toNode(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // A TIMESTAMP placeholder becomes the now passed in here, where Firebase fills in the
            // time from the server's clock.
            if (map.equals(ServerValue.TIMESTAMP)) return now;
            TreeMap<String, Object> node = new TreeMap<>(LocalTree.KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = toNode(entry.getValue(), now);
                if (child != null) node.put((String) entry.getKey(), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            Map<String, Object> byIndex = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                byIndex.put(String.valueOf(i), list.get(i));
            }
            return toNode(byIndex, now);
        }
        if (value instanceof Number || value instanceof Character || value.getClass().isArray()) {
            throw new DatabaseException("Cannot write a value of type " + value.getClass().getName());
        }
        return toNode(beanProperties(value), now);
    }

    // A bean is written as its public getters (getX, isX) and public fields.
    private static Map<String, Object> beanProperties(Object bean) {
        // Annotations such as @Exclude and @PropertyName are not read here, so every public getter
        // and field is written under its own name; Firebase honors those annotations.
        Map<String, Object> properties = new HashMap<>();
        try {
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    properties.put(field.getName(), field.get(bean));
                }
            }
            for (Method method : bean.getClass().getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                        || method.getDeclaringClass() == Object.class || method.isBridge()) continue;
                String name = method.getName();
                Class<?> returns = method.getReturnType();
                String property = null;
                if (name.startsWith("get") && name.length() > 3 && returns != void.class) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2 && (returns == boolean.class || returns == Boolean.class)) {
                    property = name.substring(2);
                }
                if (property != null) {
                    properties.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), method.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot read " + bean.getClass().getName() + ": " + e);
        }
        return properties;
    }

    // What getValue() gives: Map, List (for children keyed 0, 1, 2 ...), Long, Double, String, Boolean.
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = LocalTree.asInt((String) key);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        // Integer keys that fill at least half of 0..max read back as a list.
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            // The map's key type argument is not checked here; Firebase accepts only String keys
            // and throws for any other key type.
            if (Map.class.isAssignableFrom(raw)) return toMap(node, raw, arguments[1]);
            if (Collection.class.isAssignableFrom(raw)) return toCollection(node, raw, arguments[0]);
            return convert(node, raw);
        }
        if (!(type instanceof Class)) return toPlain(node);
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return toPlain(node);
        if (c == String.class) {
            if (node instanceof String) return node;
        } else if (c == Boolean.class || c == boolean.class) {
            if (node instanceof Boolean) return node;
        } else if (c == Long.class || c == long.class) {
            if (node instanceof Number) return ((Number) node).longValue();
        } else if (c == Integer.class || c == int.class) {
            if (node instanceof Number) {
                double d = ((Number) node).doubleValue();
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return ((Number) node).intValue();
            }
        } else if (c == Double.class || c == double.class) {
            if (node instanceof Number) return ((Number) node).doubleValue();
        } else if (c == Float.class || c == float.class) {
            if (node instanceof Number) return ((Number) node).floatValue();
        } else if (c.isEnum()) {
            if (node instanceof String) return enumValue(c, (String) node);
        } else if (Map.class.isAssignableFrom(c)) {
            return toMap(node, c, Object.class);
        } else if (Collection.class.isAssignableFrom(c)) {
            return toCollection(node, c, Object.class);
        } else if (node instanceof Map && !c.isPrimitive() && !Number.class.isAssignableFrom(c)) {
            return toBean((Map<?, ?>) node, c);
        }
        throw new DatabaseException("Failed to convert a value of type " + node.getClass().getName() + " to " + c.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    @SuppressWarnings("unchecked")
    private static Object toMap(Object node, Class<?> type, Type valueType) {
        if (!(node instanceof Map)) {
            throw new DatabaseException("Expected a Map, got a " + node.getClass().getName());
        }
        Map<String, Object> map = (Map<String, Object>) newInstance(type, HashMap.class);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), convert(entry.getValue(), valueType));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object toCollection(Object node, Class<?> type, Type elementType) {
        Object plain = toPlain(node);
        if (!(plain instanceof List)) {
            throw new DatabaseException("Expected a List, got a " + node.getClass().getName());
        }
        Collection<Object> collection = (Collection<Object>) newInstance(type, ArrayList.class);
        for (Object element : (List<?>) plain) {
            collection.add(convert(element, elementType));
        }
        return collection;
    }

    // A bean is filled through its public setters (setX), else through its fields of that name.
    private static Object toBean(Map<?, ?> node, Class<?> type) {
        Object bean = newInstance(type, type);
        try {
            for (Map.Entry<?, ?> entry : node.entrySet()) {
                setProperty(bean, (String) entry.getKey(), entry.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot fill " + type.getName() + ": " + e);
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object node) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                Object value = convert(node, method.getGenericParameterTypes()[0]);
                if (value != null || !method.getParameterTypes()[0].isPrimitive()) {
                    method.invoke(bean, value);
                }
                return;
            }
        }
        // A key with neither a setter nor a field is skipped silently here, where Firebase logs a
        // warning that no setter or field was found.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field field;
            try {
                field = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers())) return;
            field.setAccessible(true);
            Object value = convert(node, field.getGenericType());
            if (value != null || !field.getType().isPrimitive()) {
                field.set(bean, value);
            }
            return;
        }
    }

    // Interfaces and abstract types get the fallback class.
    private static Object newInstance(Class<?> type, Class<?> fallback) {
        Class<?> c = type.isInterface() || Modifier.isAbstract(type.getModifiers()) ? fallback : type;
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " needs a constructor without arguments");
        }
    }
}
