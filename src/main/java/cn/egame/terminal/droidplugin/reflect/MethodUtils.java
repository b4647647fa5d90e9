package cn.egame.terminal.droidplugin.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class MethodUtils {

    /**
     * Calls the static method of that name that takes as many arguments as given, hidden ones
     * too. A missing method or a failed call throws an unchecked exception.
     */
    public static Object invokeStaticMethod(Class clazz, String methodName, Object[] args) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getTargetException());
                }
            }
        }
        throw new IllegalArgumentException("No static method " + methodName + " in " + clazz.getName());
    }
}
