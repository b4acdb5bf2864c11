/*
 * Parcelable creator that rebuilds FingerprintEvent objects from a parcel; the untyped interface
 * methods delegate to the typed createEvent and createEventArray helpers.
 */
package com.htc.lib3.fingerprintapi;

import android.os.Parcel;
import android.os.Parcelable;

final class FingerprintEventCreator implements Parcelable.Creator
{

   @Override
   public Object createFromParcel(Parcel in) {
      return this.createEvent(in);
   }

   @Override
   public Object[] newArray(int size) {
      return this.createEventArray(size);
   }

   public FingerprintEvent createEvent(Parcel parcel)
   {
      return new FingerprintEvent(parcel);
   }

   public FingerprintEvent[] createEventArray(int i)
   {
      return new FingerprintEvent[i];
   }
}
