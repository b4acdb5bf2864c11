/*
 * Looks up operator profiles in an XML map file for one MCC/MNC and one key value, and reports the
 * kind of match as a MatchCase. parse2 resets all result fields, opens the file and walks its
 * events. Each <map> goes to parseMap, each <profiles> inside it to parseMccmncList, and each
 * <MCCMNC> whose name equals the requested value to parseItems, which reads its <item> elements.
 * finishParse then settles the case for a found MCC/MNC that no item decided. The getters only
 * read fields set by the last parse2, so they are meaningful only after it runs.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MvnoMapParser {
    private static final String TAG = "ParseMvnoMap";
    
    /**
     * Name of the item attribute compared with the pattern. It stays null if the constructor
     * receives neither key type.
     */
    private String keyAttribute;
    private XmlPullParser parser;
    
    public MatchCase getCaseNumber() {
        return caseNumber;
    }
    public String getMatchedOperator() {
        return matchedOperator;
    }
    public String getDefaultOperator() {
        return defaultOperator;
    }
    public int getDefaultIndex() {
        return defaultIndex;
    }
    /**
     * Returns the field itself, which the next parse2 clears. It holds the display names of Menu=Y
     * items in document order.
     */
    public ArrayList getDisplayNames() {
        return displayNames;
    }
    /**
     * Positions line up with getDisplayNames and getFileNameByIndex, because parseItems appends to
     * all three lists together. An index at or past the list size returns null.
     */
    public String getOperatorByIndex(int index) {
        String operator = null;
        if(operatorList.size() > index) {
            operator = (String)operatorList.get(index);
        }
        else {
            Log.w(TAG, "getOperatorByIndex: index out of range, return null");
        }
        return operator;
    }
    public String getFileNameByIndex(int index) {
        String fileName = null;
        if(fileNames.size() > index) {
            fileName = (String)fileNames.get(index);
        }
        else {
            Log.w(TAG, "getFileNameByIndex: index out of range, return null");
        }
        return fileName;
    }
    
    public MvnoMapParser(MvnoKeyType keyType) {
        if(keyType == MvnoKeyType.GID1)
            keyAttribute = "GID1";
        else if(keyType == MvnoKeyType.SPN)
            keyAttribute = "SPN";
    }
    
    /**
     * Runs first in parse2 so that nothing from an earlier parse carries into the next. One
     * instance can be reused, but it holds one result at a time.
     */
    private void reset() {
        mccMnc = null;
        pattern = null;
        listCount = 0;
        caseNumber = MatchCase.NO_MATCH_MCCMNC;
        defaultIndex = -1;
        hasMccMnc = false;
        hasPattern = false;
        matchedOperator = null;
        matchedCnMapFile = null;
        defaultOperator = null;
        fallbackMapFile = null;
        fallbackOperator = null;
        fallbackCnMapFile = null;
        operatorList.clear();
        displayNames.clear();
        fileNames.clear();
    }
    
    /**
     * Only changes the case when an <MCCMNC> matched but no item set a pattern case. For example,
     * two Menu=Y items and no key match give NO_MATCH_PATTERN_MENU_Y. No Menu=Y items but a stored
     * fallback give NULL_PATTERN_MENU_N, with the fallback mapfile as matchedOperator. Otherwise
     * the result is NO_MATCH_PATTERN, and an unmatched MCC/MNC keeps NO_MATCH_MCCMNC.
     */
    private void finishParse() {
        if(MatchCase.NO_MATCH_MCCMNC == caseNumber && hasMccMnc) {
            if(listCount > 0) {
                caseNumber = MatchCase.NO_MATCH_PATTERN_MENU_Y;
            }
            else if(fallbackMapFile != null) {
                matchedOperator = fallbackMapFile;
                defaultOperator = fallbackOperator;
                caseNumber = MatchCase.NULL_PATTERN_MENU_N;
            }
            else {
                caseNumber = MatchCase.NO_MATCH_PATTERN;
            }
        }
        Log.d(TAG, "postParse mCaseNumber:" + caseNumber + " , operatorlist.size():" + operatorList.size() + " , defaultIndex:" + defaultIndex);
    }
    
    /**
     * PARSE_ERROR comes only from setup: a missing file, an empty file, or a factory, parser or
     * I/O error before the first event. An error while walking the document only ends the walk,
     * and the case is built from what was read so far.
     */
    public MatchCase parse2(String fileName, String mccMnc, String pattern) {
        boolean parseError = false;
        FileInputStream fis = null;
        reset();
        this.mccMnc = mccMnc;
        this.pattern = pattern;
        Log.i(TAG, "parse() mPattern=" + this.pattern);
        int evtType = XmlPullParser.END_DOCUMENT;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            fis = new FileInputStream(fileName);
            // A zero-length file counts as a parse error, not as a document with no match.
            if(fis.available() > 0) {
                // A null encoding leaves the parser to detect the encoding from the input.
                parser.setInput(fis, null);
                evtType = parser.getEventType();
            }
            else {
                Log.d(TAG, "fis not available");
                evtType = XmlPullParser.START_DOCUMENT;
                parseError = true;
            }
        }
        catch(FileNotFoundException e) {
            Log.d(TAG, "FileNotFoundException: " + fileName);
            parseError = true;
        }
        catch(IOException e) {
            Log.d(TAG, "IOException", e);
            parseError = true;
        }
        catch(XmlPullParserException e) {
            Log.d(TAG, "XmlPullParserException", e);
            parseError = true;
        }
        
        if(!parseError) {
            while(true) {
                // The current event is handled before next(), so the event from setInput is seen
                // first. Nested methods consume events up to their own end tag, and this loop
                // resumes after it.
                if(evtType == XmlPullParser.START_TAG) {
                    if(parser.getName().equals("map")) {
                        parseMap();
                    }
                }
                
                try {
                    evtType = parser.next();
                }
                catch(XmlPullParserException e) {
                    Log.d(TAG, "XmlPullParserException", e);
                    break;
                }
                catch(IOException e) {
                    Log.d(TAG, "IOException", e);
                    break;
                }
                
                if(evtType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            
            try {
                // Detaches the parser from the stream before the stream is closed below.
                parser.setInput(null);
            }
            catch(XmlPullParserException e) {
                Log.d(TAG, "XmlPullParserException", e);
            }
            
            if(fis != null) {
                try {
                    fis.close();
                }
                catch(IOException e) {
                    Log.d(TAG, "IOException", e);
                }
            }
        }
        else {
            if(fis != null) {
                try {
                    fis.close();
                }
                catch(IOException e) {
                    Log.d(TAG, "IOException", e);
                }
            }
            return MatchCase.PARSE_ERROR;
        }
        
        finishParse();
        return caseNumber;
    }
    
    /**
     * Reads up to </map> or the end of the document. On a parser error it returns early, and
     * parse2 carries on with its own loop.
     */
    private void parseMap() {
        boolean finished = false;
        int evtType;
        
        do {
            try {
                evtType= parser.next();
            }
            catch(XmlPullParserException e) {
                e.printStackTrace();
                return;
            }
            catch(IOException e) {
                e.printStackTrace();
                return;
            }
            
            if(evtType == XmlPullParser.START_TAG) {
                if(parser.getName().equals("profiles")) {
                    parseMccmncList();
                }
            }
            else if(evtType == XmlPullParser.END_TAG) {
                if(parser.getName().equals("map")) {
                    finished = true;
                }
            }
            else if(evtType == XmlPullParser.END_DOCUMENT) {
                finished = true;
            }
        } while(finished == false);
    }
    
    /**
     * Only <MCCMNC> elements whose name equals mccMnc exactly are read. Others, and any element
     * when the name or mccMnc is null, are passed over tag by tag. Several matching blocks all
     * feed the same lists and counters.
     */
    private void parseMccmncList() {
        boolean finished = false;
        int evtType;
        
        do {
            try {
                evtType= parser.next();
            }
            catch(XmlPullParserException e) {
                e.printStackTrace();
                return;
            }
            catch(IOException e) {
                e.printStackTrace();
                return;
            }
            
            if(evtType == XmlPullParser.START_TAG) {
                if(parser.getName().equals("MCCMNC")) {
                    String mccmnc = parser.getAttributeValue(null, "name");
                    Log.d(TAG, " mccmnc : " + mccmnc + " , mMccMnc : " + mccMnc);
                    if(mccmnc != null && mccmnc.equals(mccMnc)) {
                        hasMccMnc = true;
                        parseItems();
                    }
                }
            }
            else if(evtType == XmlPullParser.END_TAG) {
                if(parser.getName().equals("profiles")) {
                    finished = true;
                }
            }
            else if(evtType == XmlPullParser.END_DOCUMENT) {
                finished = true;
            }
        } while(finished == false);
    }
    
    private void parseItems() {
        boolean finished = false;
        int evtType;
        String key, menu;
        String tmpOperator, tmpDisplayName, tmpMapFile, tmpCnMapFile;
        
        parser.getAttributeValue(null, keyAttribute);
        parser.getAttributeValue(null, "operator");
        parser.getAttributeValue(null, "displayname");
        parser.getAttributeValue(null, "Menu");
        parser.getAttributeValue(null, "mapfile");
        
        do {
            try {
                evtType= parser.next();
            }
            catch(XmlPullParserException e) {
                e.printStackTrace();
                return;
            }
            catch(IOException e) {
                e.printStackTrace();
                return;
            }
            
            if(evtType == XmlPullParser.START_TAG) {
                if(parser.getName().equals("item")) {
                    key = parser.getAttributeValue(null, keyAttribute);
                    tmpOperator = parser.getAttributeValue(null, "operator");
                    tmpDisplayName = parser.getAttributeValue(null, "displayname");
                    menu = parser.getAttributeValue(null, "Menu");
                    tmpMapFile = parser.getAttributeValue(null, "mapfile");
                    tmpCnMapFile = parser.getAttributeValue(null, "CNmapfile");
                    Log.d(TAG, 
                            keyAttribute + " : " + key + 
                            " | operator: " + tmpOperator +
                            " | displayname : " +tmpDisplayName +
                            " | menu : " + menu +
                            " | mapfile : " + tmpMapFile +
                            " | CNmapfile : " + tmpCnMapFile
                    );
                    
                    // A key match with Menu absent or N, in any case, decides the result at once.
                    // The item's mapfile, CNmapfile and operator are kept, and the method returns
                    // before </MCCMNC>, so parseMccmncList passes over the remaining items.
                    if(pattern != null && key != null && key.equals(pattern)) {
                        Log.d(TAG, keyAttribute + " : " + key + " Match!!");
                        hasPattern = true;
                        if(menu == null || menu.equalsIgnoreCase("N")) {
                            caseNumber = MatchCase.MATCH_PATTERN_MENU_N;
                            matchedOperator = tmpMapFile;
                            matchedCnMapFile = tmpCnMapFile;
                            defaultOperator = tmpOperator;
                            Log.d(TAG, " mCaseNumber = " + caseNumber);
                            return;
                        }
                        else if(caseNumber != MatchCase.MATCH_PATTERN_MENU_N){
                            caseNumber = MatchCase.MATCH_PATTERN_MENU_Y;
                            defaultIndex = listCount;
                            Log.d(TAG, " mCaseNumber = " + caseNumber + " , defaultIndex = " + defaultIndex);
                        }
                    }
                    else if((key == null || key.equalsIgnoreCase("null")) && (menu == null || menu.equalsIgnoreCase("n"))) {
                        if(fallbackMapFile == null) {
                            fallbackMapFile = tmpMapFile;
                            fallbackCnMapFile = tmpCnMapFile;
                            fallbackOperator = tmpOperator;
                        }
                    }
                    
                    // Every Menu=Y item joins the menu lists whether or not its key matched, which
                    // keeps operatorList, displayNames and fileNames parallel.
                    if(menu != null && menu.equalsIgnoreCase("Y")) {
                        Log.d(TAG, "Add to list: " + tmpOperator);
                        operatorList.add(tmpOperator);
                        displayNames.add(tmpDisplayName);
                        fileNames.add(tmpMapFile);
                        listCount++;
                    }
                }
            }
            else if(evtType == XmlPullParser.END_TAG) {
                if(parser.getName().equals("MCCMNC")) {
                    finished = true;
                }
            }
            else if(evtType == XmlPullParser.END_DOCUMENT) {
                finished = true;
            }
        } while(finished == false);
    }
    
    /**
     * Starts as NO_MATCH_MCCMNC and is set by parseItems and finishParse.
     */
    private MatchCase caseNumber = MatchCase.NO_MATCH_MCCMNC;
    
    private String mccMnc, pattern;
    private int listCount = 0;
    /**
     * Stays -1 unless a Menu=Y item matched the pattern.
     */
    private int defaultIndex = -1;
    private ArrayList operatorList = new ArrayList();
    private ArrayList displayNames = new ArrayList();
    private ArrayList fileNames = new ArrayList();
    /**
     * Holds the mapfile attribute of the chosen item or fallback, not an operator name.
     * defaultOperator holds that item's operator attribute.
     */
    private String matchedOperator;
    private String matchedCnMapFile;
    private String defaultOperator;
    private String fallbackMapFile;
    private String fallbackOperator;
    private String fallbackCnMapFile;
    
    private boolean hasMccMnc = false;
    private boolean hasPattern = false;
}
