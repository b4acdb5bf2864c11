/*
 * Reads an XML map file with a pull parser and collects, for each named item inside a profiles
 * element under a map element, the item's name attribute and its text. The constructor does all
 * the work, so the getters only return lists filled during construction. Parsing descends through
 * parseMapElement, parseProfiles and parseItem. Each of these pulls events from the shared parser
 * until it reaches its own end tag or the end of the document, then hands control back to its
 * caller. Read errors are logged, not thrown, and they stop only the current level, keeping
 * whatever was gathered so far.
 */
package com.htc.android.htcsetupwizard.csl;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CslMapParser
{
   private XmlPullParser parser;

   /**
    * Text of the most recent item read, so it holds the last mapped path rather than the first;
    * parseMap returns it.
    */
   private String currentPath = null;

   private String baseDir;

   /**
    * Counts items that had a name attribute; it is read only by a log line.
    */
   private int profileCount = 0;

   /**
    * Names and paths line up by index only when every named item holds exactly one text chunk,
    * because names are added per item and paths per TEXT event.
    */
   private ArrayList profileNames = new ArrayList();

   private ArrayList mappedPaths = new ArrayList();

   public CslMapParser(String file)
   {
      parseMap(file, "");
   }

   public ArrayList getProfileNames()
   {
      return (profileNames);
   }

   public ArrayList getMappedPaths()
   {
      return (mappedPaths);
   }

   /**
    * subscriberId is only stored in baseDir, and the constructor passes an empty string. Returns
    * null when the file is missing, empty or can't be read; otherwise it returns the last mapped
    * path, which stays null if no item had text.
    */
   private String parseMap(String filePath, String subscriberId)
   {
      currentPath = null;
      profileCount = 0;
      baseDir = subscriberId;

      FileInputStream fis = null;
      boolean noParse = false;
      try
      {
         parser = XmlPullParserFactory.newInstance().newPullParser();
         fis = new FileInputStream(filePath);
         int eventType;
         // If available() reports zero or fewer bytes, the file counts as empty: parsing is
         // skipped, the lists stay empty, and noParse makes the method return null.
         if (fis.available() <= 0)
         {
            Log.d("ParseMap", "fis not available");
            eventType = XmlPullParser.START_DOCUMENT;
            noParse = true;
         }
         else
         {
            parser.setInput(fis, null);
            eventType = parser.getEventType();
         }
         if (!noParse)
         {
            // Stops at the end of the document or at the first read error
            while (true)
            {
               // Only a start tag named map makes the parser descend; every other event at this
               // level is skipped. When parseMapElement completes normally, the parser sits on the
               // map end tag, so the next() below moves past it.
               if (eventType == XmlPullParser.START_TAG && parser.getName().equals("map"))
               {
                  parseMapElement();
               }
               try
               {
                  // The loop continues while events remain; END_DOCUMENT or a caught exception
                  // falls through to the break.
                  if ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
                  {
                     continue;
                  }
               }
               catch (XmlPullParserException e)
               {
                  Log.d("ParseMap", "XmlPullParserException", e);
               }
               catch (IOException e)
               {
                  Log.d("ParseMap", "IOException", e);
               }
               break;
            }
            try
            {
               // Detaches the parser from the stream before the finally block closes the stream.
               parser.setInput(null);
            }
            catch (XmlPullParserException e)
            {
               Log.d("ParseMap", "XmlPullParserException", e);
            }
         }
      }
      catch (FileNotFoundException e)
      {
         Log.d("ParseMap", "FileNotFoundException", e);
         noParse = true;
      }
      catch (IOException e)
      {
         Log.d("ParseMap", "IOException", e);
         noParse = true;
      }
      catch (XmlPullParserException e)
      {
         Log.d("ParseMap", "XmlPullParserException", e);
         noParse = true;
      }
      finally
      {
         if (fis != null)
         {
            try
            {
               fis.close();
            }
            catch (IOException e)
            {
               Log.d("ParseMap", "IOException", e);
            }
         }
      }
      if (noParse)
      {
         return (null);
      }
      return (currentPath);
   }

   /**
    * Consumes events after a map start tag until a map end tag or the end of the document. Only
    * profiles children are read; other elements are passed over one event at a time.
    */
   private void parseMapElement()
   {
      boolean noParse = false;
      do
      {
         int eventType;
         try
         {
            eventType = parser.next();
         }
         catch (XmlPullParserException e)
         {
            e.printStackTrace();
            break;
         }
         catch (IOException e)
         {
            e.printStackTrace();
            break;
         }
         if (eventType == XmlPullParser.START_TAG)
         {
            final String name = parser.getName();
            if (name.equals("profiles"))
               parseProfiles();
         }
         else if (eventType == XmlPullParser.END_TAG)
         {
            if (parser.getName().equals("map"))
            {
               noParse = true;
            }
         }
         else if (eventType == XmlPullParser.END_DOCUMENT)
         {
            noParse = true;
         }
         if (noParse)
         {
            break;
         }
      } while (true);
   }

   /**
    * Walks the children of a profiles element. Each item start tag with a name attribute is read
    * by parseItem first, and only then is its name appended, so a name lands after the paths
    * collected for it. Items without a name are not descended into, and their text is passed over
    * here unrecorded.
    */
   private void parseProfiles()
   {
      boolean noParse = false;
      do
      {
         int eventType;
         try
         {
            eventType = parser.next();
         }
         catch (XmlPullParserException e)
         {
            e.printStackTrace();
            break;
         }
         catch (IOException e)
         {
            e.printStackTrace();
            break;
         }
         if (eventType == XmlPullParser.START_TAG)
         {
            final String name = parser.getName();
            if (name.equals("item"))
            {
               // Looks up the attribute in no namespace; a missing attribute gives null, and the
               // item is then skipped.
               String profileName = parser.getAttributeValue(null, "name");
               Log.d("ParseMap", "item name = " + profileName + ", mProfilesCount = " + profileCount);
               if (profileName != null)
               {
                  parseItem();
                  profileCount++;
                  profileNames.add(profileName);
               }
            }
         }
         else if (eventType == XmlPullParser.END_TAG)
         {
            if (parser.getName().equals("profiles"))
            {
               noParse = true;
            }
         }
         else if (eventType == XmlPullParser.END_DOCUMENT)
         {
            noParse = true;
         }
         if (noParse)
         {
            break;
         }
      } while (true);
   }

   private void parseItem()
   {
      boolean noParse = false;
      do
      {
         int eventType;
         try
         {
            eventType = parser.next();
         }
         catch (XmlPullParserException e)
         {
            e.printStackTrace();
            break;
         }
         catch (IOException e)
         {
            e.printStackTrace();
            break;
         }
         // Every TEXT event inside the item adds a path, whitespace included. For example, an item
         // containing a newline, /x and another newline yields one path with those newlines kept.
         // An empty item adds none, and text split by a child element adds several.
         if (eventType == XmlPullParser.TEXT)
         {
            currentPath = parser.getText();
            Log.v("ParseMap", "mapped item path name = " + currentPath);
            mappedPaths.add(currentPath);
         }
         else if (eventType == XmlPullParser.END_TAG)
         {
            if (parser.getName().equals("item"))
            {
               noParse = true;
            }
         }
         else if (eventType == XmlPullParser.END_DOCUMENT)
         {
            noParse = true;
         }
         if (noParse)
         {
            break;
         }
      } while (true);
   }
}
