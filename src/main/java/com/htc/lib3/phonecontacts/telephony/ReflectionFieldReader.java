/*
 * Reads a public static field by class name and field name through reflection and turns every
 * failure into IllegalArgumentException.
 */
package com.htc.lib3.phonecontacts.telephony;

import java.lang.reflect.Field;

public class ReflectionFieldReader
{

   public static Object getStaticFieldValue(String classPath, String fieldName)
   {
      try {
         if(fieldName == null) {
            // A null field name is rejected at once; the catch below wraps this like any other
            // failure.
            throw new NoSuchMethodException();
         } else {
            Field field = findField(classPath, fieldName);
            return field.get(null);
         }
      } catch (Exception ex) {
         throw new IllegalArgumentException(ex);
      }
   }

   private static Field findField(String classPath, String fieldName)
   {
      try {
         Class cls = Class.forName(classPath);
         return cls.getField(fieldName);
      } catch (Exception ex) {
         // The caller's catch wraps this again, so the cause it reports is itself an
         // IllegalArgumentException.
         ex.printStackTrace();
         throw new IllegalArgumentException(ex);
      }
   }
}
