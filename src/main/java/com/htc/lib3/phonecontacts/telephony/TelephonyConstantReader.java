/*
 * Wraps ReflectionFieldReader so that lookups never throw: strings fall back to null and integers
 * to -1.
 */
package com.htc.lib3.phonecontacts.telephony;

public class TelephonyConstantReader
{

   public static String getStringField(String clzPath, String fieldName)
   {
      String value = null;
      try {
         value = (String)ReflectionFieldReader.getStaticFieldValue(clzPath, fieldName);
      } catch (Exception e) {
         ;
      }

      return value;
   }

   public static Integer getIntegerField(String clzPath, String fieldName)
   {
      Integer value = Integer.valueOf(-1);

      try {
         // A non-Integer field fails the cast before the assignment, so value keeps -1.
         value = (Integer)ReflectionFieldReader.getStaticFieldValue(clzPath, fieldName);
      } catch (Exception e) {
         ;
      }

      return value;
   }
}
