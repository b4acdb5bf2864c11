/*
 * Reports whether an ApplicationInfo carries the signature flag, using reflection. Above API level
 * 23 it reads a public boolean field of the ApplicationInfo object. Otherwise it invokes a static
 * method of a wrapper class found by name. Lookup and access failures become ReflectionException.
 */
package com.htc.lib3.signature;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.htc.common.ReflectionException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcSignatureChecker {
    /**
     * Strictly greater than 23, so API 23 itself takes the static method path. The value is
     * computed once when the class loads.
     */
    static final boolean isAboveApi23 = Build.VERSION.SDK_INT > 23;

    public static boolean hasHtcSignature(ApplicationInfo info) throws ReflectionException {
        boolean ret;
        if(isAboveApi23){
            try {
                // getField finds only public fields, including inherited ones, of the runtime
                // class of info; a null info fails here with NullPointerException.
                Field field = info.getClass().getField("hasHtcSignature");
                ret = field.getBoolean(info);
            } catch (NoSuchFieldException e) {
                throw new ReflectionException("hasHTCSignatures FieldNotFound");
            } catch (IllegalAccessException e) {
                throw new ReflectionException("Method invoke failed with IllegalAccessException");
            }
        } else {
            try {
                Method method = findHasSignatureMethod();
                // The method is invoked with a null receiver because it is static, and the Boolean
                // result is unboxed into ret.
                ret = (Boolean) method.invoke(null, info);
            } catch (IllegalAccessException e) {
                throw new ReflectionException("Method invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new ReflectionException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                // A runtime exception thrown by the target is rethrown unchanged. Any other cause
                // is logged and then reported as ReflectionException.
                Throwable targetException = e.getTargetException();
                if (targetException != null) {
                    if (targetException instanceof RuntimeException) {
                        throw (RuntimeException) targetException;
                    } else {
                        Log.d("HtcWrapPackageManager","InvocationTargetException caused by:",targetException);
                    }
                }
                throw new ReflectionException("Method Invoke failed with InvocationTargetException");
            }
        }
        return ret;
    }

    /**
     * Resolves the static method that takes one ApplicationInfo. It is looked up again on every
     * call, not cached.
     */
    private static Method findHasSignatureMethod() throws ReflectionException {
        try {
            Class<?> clazz = Class.forName("com.htc.wrap.android.content.pm.HtcWrapApplicationInfo");
            Method method = clazz.getMethod("hasHTCSignatures", new Class[] { ApplicationInfo.class });
            return method;
        } catch (ClassNotFoundException e) {
            throw new ReflectionException("com.htc.wrap.android.content.pm.HtcWrapApplicationInfo ClassNotFound");
        } catch (NoSuchMethodException e) {
            throw new ReflectionException("hasHTCSignatures MethodNotFound");
        }
    }
}
