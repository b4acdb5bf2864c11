/*
 * Defines parcelable value types for mobile network options: a tri-state Setting, a
 * DataRoamingSetting holding three Settings, a Menu with title and summary, and a Selection
 * pairing slot with phone type. Each type's Object constructor accepts a copy of its own type, a
 * Parcel, a positional Object[] array, or any other object whose fields have the same names, read
 * reflectively. Setting and DataRoamingSetting parcel as one compact string of symbols, three
 * characters per Setting or '_' for a null Setting. Selection parcels as a comma-separated pair.
 * Each type's writeToParcel and the Parcel branch of its constructor must keep the same order and
 * format.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.lang.reflect.Field;

public class MobileNetwork
{
  private static final long[] PRIMARY_INTERVALS = {700L, 500L, 400L};
  private static final long[] SECONDARY_INTERVALS = {700L, 500L, 400L};

  /**
   * Reads an instance field declared directly on the target's runtime class, whether private or
   * not. getDeclaredField does not search superclasses, so an inherited field throws
   * NoSuchFieldException. Every caller catches that and moves on to the next field.
   */
  static Object readPrivateField(Object target, String name) throws IllegalAccessException, NoSuchFieldException
  {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }

  // Encodes a tri-state flag as '1', '0' or '-' when unset
  private static char booleanToSymbol(Boolean flag)
  {
    return flag != null ? flag.booleanValue() ? '1' : '0' : '-';
  }

  // Reverse of booleanToSymbol: '-' (45) is unset, '0' (48) is false, anything else true
  private static Boolean symbolToBoolean(int symbol)
  {
    // For example, '1' gives TRUE, '0' gives FALSE, and an unexpected character such as 'x' also
    // gives TRUE.
    return symbol != 45 ? Boolean.valueOf(symbol != 48) : null;
  }

  /**
   * Holds three optional Settings. A null entry survives copying and parceling, where it is
   * written as '_'.
   */
  public static class DataRoamingSetting
    implements Parcelable
  {
    public static final Parcelable.Creator CREATOR = new DataRoamingSettingCreator();
    public Setting generic;
    public Setting national;
    public Setting area;

    public DataRoamingSetting()
    {
    }

    /**
     * Tries four kinds of source in order. A null source leaves all three fields null.
     */
    public DataRoamingSetting(Object src)
    {
      if(src != null) {
        if(src instanceof DataRoamingSetting) {
          DataRoamingSetting other = (DataRoamingSetting)src;
          if(other.generic != null) {
            // Each Setting is copied, so the new object shares no Setting instance with the
            // source.
            this.generic = new Setting(other.generic);
          }

          if(other.national != null) {
            this.national = new Setting(other.national);
          }

          if(other.area != null) {
            this.area = new Setting(other.area);
          }
        } else if(src instanceof Parcel) {
          // The parcel holds the one string written by writeToParcel; a null or empty string
          // leaves all fields null.
          String data = ((Parcel)src).readString();
          if(!TextUtils.isEmpty(data)) {
            readSettings(new CharArrayReader(data.toCharArray()), this);
          }
        } else {
          boolean valid;
          // Positional form is [generic, national, area]. A null element leaves that slot null, so
          // new Object[]{null, setting} sets only national.
          if(src instanceof Object[]) {
            Object[] obj = (Object[])src;
            int index;
            if(obj.length > 0) {
              if(obj[0] != null) {
                valid = false;
                try {
                  // If an element cannot be converted, the Setting constructor throws. valid is
                  // then false and src goes to the reflective path. An array declares no such
                  // fields, so that path ends in IllegalArgumentException.
                  this.generic = new Setting(obj[0]);
                  valid = true;
                } catch (Throwable e) {
                }
              } else {
                valid = true;
              }
              index = 1;
            } else {
              index = 0;
              valid = true;
            }

            if(valid && obj.length > index) {
              if(obj[index] != null) {
                try {
                  this.national = new Setting(obj[index]);
                } catch (Throwable e) {
                  valid = false;
                }
              }

              ++index;
            }

            if(valid && obj.length > index) {
              if(obj[index] != null) {
                try {
                  this.area = new Setting(obj[index]);
                } catch (Throwable e) {
                  valid = false;
                }
              }

              ++index;
            }
          } else {
            valid = false;
          }

          // Otherwise read the fields of an object with the same layout
          if(!valid) {
            // found becomes true as soon as any one of the three names exists on src's own class,
            // even when its value is null. The source is rejected only when none of the three
            // exists.
            boolean found = false;

            try {
              Object value = MobileNetwork.readPrivateField(src, "generic");
              found = true;
              if(value != null) {
                // A non-null field value is itself converted by the Setting constructor, so it may
                // be any form that constructor accepts.
                this.generic = new Setting(value);
              }
            } catch (Throwable e) {
            }

            try {
              Object value = MobileNetwork.readPrivateField(src, "national");
              found = true;
              if(value != null) {
                this.national = new Setting(value);
              }
            } catch (Throwable e) {
            }

            try {
              Object value = MobileNetwork.readPrivateField(src, "area");
              found = true;
              if(value != null) {
                this.area = new Setting(value);
              }
            } catch (Throwable e) {
            }

            if(!found) {
              throw new IllegalArgumentException(src.toString());
            }
          }
        }
      }
    }

    /**
     * Reads three consecutive Settings, filling dst, or a new object when dst is null. A null or
     * empty reader returns dst unchanged, possibly null. Errors are swallowed, keeping fields
     * already set. Example "10-_1": generic becomes {TRUE, FALSE, null} and national null. area
     * gets value TRUE, but its grayOut and hide stay null because the reader runs out.
     */
    private static DataRoamingSetting readSettings(CharArrayReader reader, DataRoamingSetting dst)
    {
      DataRoamingSetting roamingSetting = dst;

      try {
        if(reader != null && reader.ready()) {
          if(roamingSetting == null) {
            roamingSetting = new DataRoamingSetting();
          }

          // The order generic, national, area must match writeSettings.
          roamingSetting.generic = Setting.readSetting(reader, null);
          roamingSetting.national = Setting.readSetting(reader, null);
          roamingSetting.area = Setting.readSetting(reader, null);
        }
      } catch (Throwable throwable) {
      }

      return roamingSetting;
    }

    /**
     * Writes each Setting as '_' when null, otherwise as three symbols. Example: generic {TRUE,
     * FALSE, null}, national null and area {TRUE, null, null} become "10-_1--". A null src writes
     * nothing, which parcels as an empty string.
     */
    private static void writeSettings(CharArrayWriter writer, DataRoamingSetting src)
    {
      if(src != null) {
        Setting.writeSetting(writer, src.generic);
        Setting.writeSetting(writer, src.national);
        Setting.writeSetting(writer, src.area);
      }
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
      // A null parcel is ignored rather than causing an exception.
      if(out != null) {
        CharArrayWriter writer = new CharArrayWriter();
        writeSettings(writer, this);
        String data = writer.toString();
        // Written as a single string, which the Parcel branch of the constructor reads back with
        // readString.
        out.writeString(data);
      }
    }
  }

  /**
   * Holds a title and a summary. Unlike the other types, it parcels them as two separate strings.
   */
  public static class Menu
    implements Parcelable
  {
    public static final Parcelable.Creator CREATOR = new MenuCreator();
    public String title;
    public String summary;

    public Menu()
    {
    }

    public Menu(Object src)
    {
      if(src != null) {
        if(src instanceof Menu) {
          this.title = ((Menu)src).title;
          this.summary = ((Menu)src).summary;
        } else if(src instanceof Parcel) {
          // Reading title and then summary mirrors the write order in writeToParcel.
          this.title = ((Parcel)src).readString();
          this.summary = ((Parcel)src).readString();
        } else {
          boolean valid;
          // Positional form is [title, summary]. A non-String element clears valid, and the
          // reflective fallback then finds no fields on the array and throws
          // IllegalArgumentException.
          if(src instanceof Object[]) {
            Object[] obj = (Object[])src;
            int index;
            if(obj.length > 0) {
              if(obj[0] != null) {
                valid = obj[0] instanceof String;
                if(valid) {
                  this.title = (String)obj[0];
                }
              } else {
                valid = true;
              }
              index = 1;
            } else {
              index = 0;
              valid = true;
            }

            if(valid && obj.length > index) {
              if(obj[index] != null) {
                valid = obj[index] instanceof String;
                if(valid) {
                  this.summary = (String)obj[index];
                }
              }

              ++index;
            }
          } else {
            valid = false;
          }

          // Otherwise read the fields of an object with the same layout
          if(!valid) {
            // A field whose value is not a String fails its cast before found is set, so it counts
            // as absent.
            boolean found = false;

            try {
              this.title = (String)MobileNetwork.readPrivateField(src, "title");
              found = true;
            } catch (Throwable e) {
            }

            try {
              this.summary = (String)MobileNetwork.readPrivateField(src, "summary");
              found = true;
            } catch (Throwable e) {
            }

            if(!found) {
              throw new IllegalArgumentException(src.toString());
            }
          }
        }
      }
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
      if(out != null) {
        out.writeString(this.title);
        out.writeString(this.summary);
      }
    }
  }

  /**
   * Pairs an optional slot (Long) with an optional phone type (Integer).
   */
  public static class Selection
    implements Parcelable
  {
    public static final Parcelable.Creator CREATOR = new SelectionCreator();
    public Long slot;
    public Integer phoneType;

    public Selection()
    {
    }

    public Selection(Object src)
    {
      if(src != null) {
        if(src instanceof Selection) {
          this.slot = ((Selection)src).slot;
          this.phoneType = ((Selection)src).phoneType;
        } else if(src instanceof Parcel) {
          // The parcel string has the comma form built by toParcelString; a null string leaves
          // both fields null.
          fromParcelString(((Parcel)src).readString(), this);
        } else {
          boolean valid;
          if(src instanceof Object[]) {
            Object[] obj = (Object[])src;
            int index;
            if(obj.length > 0) {
              if(obj[0] != null) {
                // slot must be a Long. An Integer such as 0 fails this check and ends in
                // IllegalArgumentException through the reflective fallback.
                valid = obj[0] instanceof Long;
                if(valid) {
                  this.slot = (Long)obj[0];
                }
              } else {
                valid = true;
              }
              index = 1;
            } else {
              index = 0;
              valid = true;
            }

            if(valid && obj.length > index) {
              if(obj[index] != null) {
                valid = obj[index] instanceof Integer;
                if(valid) {
                  this.phoneType = (Integer)obj[index];
                }
              }

              ++index;
            }
          } else {
            valid = false;
          }

          // Otherwise read the fields of an object with the same layout
          if(!valid) {
            boolean found = false;

            try {
              this.slot = (Long)MobileNetwork.readPrivateField(src, "slot");
              found = true;
            } catch (Throwable e) {
            }

            try {
              this.phoneType = (Integer)MobileNetwork.readPrivateField(src, "phoneType");
              found = true;
            } catch (Throwable e) {
            }

            if(!found) {
              throw new IllegalArgumentException(src.toString());
            }
          }
        }
      }
    }

    /**
     * Joins slot and phoneType with a comma and leaves out null parts. Slot 2 with phoneType 1
     * gives "2,1". Slot only gives "2", phoneType only gives ",1", and both null give "". A null
     * src gives null.
     */
    private static String toParcelString(Selection src)
    {
      String str = null;
      if(src != null) {
        StringBuilder builder = new StringBuilder();
        if(src.slot != null) {
          builder.append(src.slot);
        }

        if(src.phoneType != null) {
          builder.append(",");
          builder.append(src.phoneType);
        }

        str = builder.toString();
      }
      return str;
    }

    /**
     * Splits on commas and parses each part separately, so a bad or missing part leaves that field
     * as it was. Example ",1" splits into ["", "1"]: Long.valueOf("") throws, slot stays, and
     * phoneType becomes 1. "2" has one part, so values[1] throws and phoneType stays.
     */
    private static Selection fromParcelString(String str, Selection dst)
    {
      Selection selection = dst;
      if(str != null) {
        if(selection == null) {
          selection = new Selection();
        }

        String[] values = str.split(",");

        try {
          selection.slot = Long.valueOf(values[0]);
        } catch (Throwable throwable) {
        }

        try {
          selection.phoneType = Integer.valueOf(values[1]);
        } catch (Throwable throwable) {
        }
      }

      return selection;
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
      if(out != null) {
        String data = toParcelString(this);
        out.writeString(data);
      }
    }
  }

  /**
   * Holds three tri-state flags, each null when unset.
   */
  public static class Setting
    implements Parcelable
  {
    public static final Parcelable.Creator CREATOR = new SettingCreator();
    public Boolean value;
    public Boolean grayOut;
    public Boolean hide;

    public Setting()
    {
    }

    public Setting(Object src)
    {
      if(src != null) {
        if(src instanceof Setting) {
          this.value = ((Setting)src).value;
          this.grayOut = ((Setting)src).grayOut;
          this.hide = ((Setting)src).hide;
        } else if(src instanceof Parcel) {
          // Expects the string form produced by writeSetting; an empty string leaves all flags
          // null.
          String data = ((Parcel)src).readString();
          if(!TextUtils.isEmpty(data)) {
            readSetting(new CharArrayReader(data.toCharArray()), this);
          }
        } else {
          boolean valid;
          // Positional form is [value, grayOut, hide], all Booleans. A non-Boolean element clears
          // valid, and the reflective fallback then finds no fields on the array and throws.
          if(src instanceof Object[]) {
            Object[] obj = (Object[])src;
            int index;
            if(obj.length > 0) {
              if(obj[0] != null) {
                valid = obj[0] instanceof Boolean;
                if(valid) {
                  this.value = (Boolean)obj[0];
                }
              } else {
                valid = true;
              }
              index = 1;
            } else {
              index = 0;
              valid = true;
            }

            if(valid && obj.length > index) {
              if(obj[index] != null) {
                valid = obj[index] instanceof Boolean;
                if(valid) {
                  this.grayOut = (Boolean)obj[index];
                }
              }

              ++index;
            }

            if(valid && obj.length > index) {
              if(obj[index] != null) {
                valid = obj[index] instanceof Boolean;
                if(valid) {
                  this.hide = (Boolean)obj[index];
                }
              }

              ++index;
            }
          } else {
            valid = false;
          }

          // Otherwise read the fields of an object with the same layout
          if(!valid) {
            // A field whose value is not a Boolean fails its cast and counts as absent.
            boolean found = false;

            try {
              this.value = (Boolean)MobileNetwork.readPrivateField(src, "value");
              found = true;
            } catch (Throwable e) {
            }

            try {
              this.grayOut = (Boolean)MobileNetwork.readPrivateField(src, "grayOut");
              found = true;
            } catch (Throwable e) {
            }

            try {
              this.hide = (Boolean)MobileNetwork.readPrivateField(src, "hide");
              found = true;
            } catch (Throwable e) {
            }

            if(!found) {
              throw new IllegalArgumentException(src.toString());
            }
          }
        }
      }
    }

    /**
     * Reads '_' or an exhausted reader as a missing Setting: at most one character is consumed and
     * dst is returned unchanged, possibly null. Otherwise the first character sets value, and the
     * next two, when present, set grayOut and hide. The reader is left at the start of the next
     * Setting, which readSettings relies on.
     */
    private static Setting readSetting(CharArrayReader reader, Setting dst)
    {
      Setting setting = dst;
      if(reader != null) {
        try {
          int symbol;
          if(reader.ready()) {
            symbol = reader.read();
          } else {
            // Treating an exhausted reader like '_' makes truncated data read as a missing
            // Setting.
            symbol = 95;
          }

          // '_' (95) marks a missing setting
          if(symbol != 95) {
            if(setting == null) {
              setting = new Setting();
            }

            setting.value = MobileNetwork.symbolToBoolean(symbol);
            if(reader.ready()) {
              setting.grayOut = MobileNetwork.symbolToBoolean(reader.read());
            }

            if(reader.ready()) {
              setting.hide = MobileNetwork.symbolToBoolean(reader.read());
            }
          }
        } catch (Throwable throwable) {
        }
      }

      return setting;
    }

    /**
     * Writes one character for a null Setting and three otherwise; {TRUE, null, FALSE} becomes
     * "1-0". The writer must not be null.
     */
    private static void writeSetting(CharArrayWriter writer, Setting src)
    {
      if(src == null) {
        writer.append('_');
      } else {
        char symbol = MobileNetwork.booleanToSymbol(src.value);
        writer.append(symbol);
        symbol = MobileNetwork.booleanToSymbol(src.grayOut);
        writer.append(symbol);
        symbol = MobileNetwork.booleanToSymbol(src.hide);
        writer.append(symbol);
      }
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
      if(out != null) {
        CharArrayWriter writer = new CharArrayWriter();
        // A null flag parcels as '-', which symbolToBoolean reads back as null.
        writeSetting(writer, this);
        String data = writer.toString();
        out.writeString(data);
      }
    }
  }
}
