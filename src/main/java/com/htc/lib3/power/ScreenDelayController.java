/*
 * Forwards a screen delay request to a method looked up by name on the platform power service
 * object. The constructor stores that service in a static field shared by all instances. The
 * method is looked up on first use and cached statically, so an instance must be constructed
 * before setScreenDelayAlways is called. Lookup and invocation failures become
 * ReflectionException.
 */
package com.htc.lib3.power;

import android.content.Context;

import com.htc.common.PlatformCheck;
import com.htc.common.ReflectionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenDelayController
{
  private static Class powerManagerClass = null;
  private static Object powerManager = null;
  private static Method cachedMethodOne = null;
  private static Method cachedMethodTwo = null;
  private static Method customizeScreenDelayMethod = null;
  private static Method cachedMethodThree = null;
  private static Method cachedMethodFour = null;
  private static Method cachedMethodFive = null;

  static
  {
    // Runs once when the class loads. The class is looked up only when PlatformCheck.isSupported()
    // is true, and errors are printed, not thrown.
    loadPowerManagerClass();
  }

  private static void loadPowerManagerClass()
  {
    try {
      if (PlatformCheck.isSupported())
        powerManagerClass = Class.forName("android.os.PowerManager");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }
    public ScreenDelayController(Context context) {
        // Each new instance overwrites the static powerManager, so every instance uses the service
        // from the latest context.
        powerManager = context.getSystemService("power");
    }

    public void setScreenDelayAlways(int delay, boolean enabled) throws ReflectionException {
        Object[] args = new Object[] { Integer.valueOf(delay), Boolean.valueOf(enabled) };
        try {
            if (customizeScreenDelayMethod == null) {
                // Looked up on the service's runtime class with int and boolean parameters. It is
                // kept in a static field after the first successful lookup.
                customizeScreenDelayMethod = powerManager.getClass().getMethod("customizeScreenDelay_Always", new Class[] {Integer.TYPE, Boolean.TYPE });
            }
            customizeScreenDelayMethod.invoke(powerManager, args);
            return;
        } catch (IllegalAccessException e) {
            throw new ReflectionException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {

            throw new ReflectionException("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            throw new ReflectionException("Method Invoke failed with InvocationTargetException");
        } catch (NoSuchMethodException e) {
            throw new ReflectionException();
        }
    }
}
