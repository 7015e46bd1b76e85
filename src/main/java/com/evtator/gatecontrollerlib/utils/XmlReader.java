/*
 * Wraps one XmlPull parser, built namespace-aware in the constructor, for reading XML event by
 * event. A caller first sets input from a UTF-8 stream or a string, then steps through events with
 * getNext, getNextTag or getNextText and reads the name, text, attributes and depth of the current
 * event. Most stepping and input methods catch any exception, print it and return -1 or null
 * instead of throwing. The plain accessors, require_start, require_end and skip let parser errors
 * reach the caller.
 */
package com.evtator.gatecontrollerlib.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlReader {
    private static final String TAG = "XmlReader";
    /**
     * Passing null as the namespace to require means the namespace is not checked, so only the
     * event type and tag name must match.
     */
    private static final String NAMESPACE = null; /* namespace not support yet!!! */
    public static final String charset = "utf-8";
    
    /**
     * Shared by every method; if the factory throws in the constructor the error is logged and
     * this stays null.
     */
    private XmlPullParser xmlparser = null;

    public XmlReader(){
    	try {  
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
            factory.setNamespaceAware(true);  
            xmlparser = factory.newPullParser();  
    	} catch (Exception xmle) {
    		xmle.printStackTrace();
    		Log.e(TAG,"create xml reader failed");
    	} 
    }
    
    /**
     * The stream is decoded with the charset constant; any exception is printed and not rethrown.
     */
    public void setInput(InputStream in) throws XmlPullParserException{
    	try {
			xmlparser.setInput(in, charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void setInput(String xml) throws XmlPullParserException{
    	try {
			xmlparser.setInput(new StringReader(xml));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }    
    
    /**
     * Returns the next event code, or -1 if the parser throws; -1 matches none of the is* checks
     * below.
     */
    public int getNext() throws IOException {
    	try {
			return xmlparser.next();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * nextTag skips whitespace text and returns START_TAG or END_TAG; any other content makes the
     * parser throw, which here yields -1.
     */
    public int getNextTag() throws IOException {
    	try {
			return xmlparser.nextTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
    }    
   
    public int getNextEvent() throws IOException {
    	try {
			return xmlparser.next();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
    }
    
    /**
     * When on a START_TAG, nextText reads the element's text and leaves the parser on the matching
     * END_TAG; null is returned if it throws.
     */
    public String getNextText() throws IOException {
    	try {
			String ret = xmlparser.nextText();
			Log.d(TAG, "getNextText " +ret);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;    	
    }
    
    public int getEventType() throws IOException {
    	try {
			return xmlparser.getEventType();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return -1;
    }
    
    public String getName() {
    	return xmlparser.getName();
    }
    
    public String getText() {
    	return xmlparser.getText();
    }
    
    public int getAttributeCount() {
    	return xmlparser.getAttributeCount();
    }
    
    public String getAttributeName(int index) {
    	return xmlparser.getAttributeName(index);
    }
    
    /**
     * Looks the attribute up by name alone, giving null as the namespace.
     */
    public String getAttributeValue(String name) {
    	return xmlparser.getAttributeValue(null,name);
    }
    
    public String getAttributeValue(int index) {
    	return xmlparser.getAttributeValue(index);
    }
    
    public int getDepth() {
    	return xmlparser.getDepth();
    }
    
    /**
     * Returns null if the parser does not report this property.
     */
    public String getVersion() {
    	return (String)xmlparser.getProperty("https://xmlpull.org/v1/doc/properties.html#xmldecl-version");
    }
    
    public String getInputEncoding() {
       	return xmlparser.getInputEncoding();
    }
    
    public void require_start(String name) throws XmlPullParserException, IOException {
    	xmlparser.require(XmlPullParser.START_TAG, NAMESPACE, name);
    }
    
    public void require_end(String name) throws XmlPullParserException, IOException {
    	xmlparser.require(XmlPullParser.END_TAG, NAMESPACE, name);
    }
    
    /**
     * Skips the whole element the parser is on by counting nesting, stopping on that element's own
     * END_TAG. For <a><b/></a> from START_TAG a: depth starts at 1, START b gives 2, END b gives
     * 1, END a gives 0 and the loop ends. Text and other events leave depth unchanged.
     */
    public void skip() throws XmlPullParserException, IOException {
        if (xmlparser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (xmlparser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
     }
    
    /**
     * Each is* helper compares an event code with an XmlPullParser constant; the -1 returned on
     * error matches none of them.
     */
    public boolean isEndDocument(int type) {
    	return (type == XmlPullParser.END_DOCUMENT);
    }
    
    public boolean isEndTag(int type) {
    	return (type == XmlPullParser.END_TAG);
    }

    public boolean isStartDocument(int type) {
    	return (type == XmlPullParser.START_DOCUMENT);
    }
    
    public boolean isStartTag(int type) {
    	return (type == XmlPullParser.START_TAG);
    }    

    public boolean isText(int type) {
    	return (type == XmlPullParser.TEXT);
    }      
}
