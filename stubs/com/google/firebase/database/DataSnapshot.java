/* Stand-in for Firebase Realtime Database's snapshot: the value of one node when it was read. */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value itself, or a bean filled from the node's keys through its setters. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value))
            return valueType.cast(value);
        if (!(value instanceof Map))
            throw new IllegalArgumentException("Can't convert " + value + " to " + valueType.getName());
        try {
            T bean = valueType.getConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = entry.getKey().toString();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : valueType.getMethods())
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1)
                        method.invoke(bean, entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
