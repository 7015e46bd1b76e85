/*
 * Reads an XML document, either from a file path given to the constructor or from a string, into a
 * VerdoKaoqinBean that holds one Verdo per ver element under a data root. Both public parse
 * methods run the same loop: they step through the root's child tags, hand each ver element to
 * readVerdo, and set the collected list on the bean. readVerdo reads an element's children only
 * when it has a type attribute, filling the version text and file names, while readFileName adds
 * one host entry per file element. Each parse call replaces the bean and reader fields.
 */
package com.evtator.gatecontrollerlib.data;

import android.util.Log;

import com.evtator.gatecontrollerlib.utils.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class VerdoKaoqin {
	private static final String TAG_KEY = "ver";
    private static final String TAG_START = "data";
    /**
     * Reassigned on every parse call; getAttribute and the nested files loop in readVerdo read
     * from the xmlReader field rather than from their reader argument.
     */
    private VerdoKaoqinBean VerdoBean = null;
    private InputStream inputstream = null;
    private XmlReader xmlReader = null;

    public VerdoKaoqin() {

    }

    /**
     * Opens the file at once, so a missing path fails here with FileNotFoundException; the stream
     * is read and then closed by Parse.
     */
    public VerdoKaoqin(String s) throws FileNotFoundException {
        File file = new File(s);
        inputstream = new FileInputStream(file);
    }

    /**
     * An IOException while reading is logged, and the bean is still returned with no verdo list
     * set, so getVerdos gives null. XmlPullParserException propagates to the caller.
     */
    public VerdoKaoqinBean ParseXmlStr(String xmlstr)
            throws XmlPullParserException {
    	VerdoBean = new VerdoKaoqinBean();
        xmlReader = new XmlReader();
        xmlReader.setInput(xmlstr);
        try {
        	xmlReader.getNextTag();
            xmlReader.require_start(TAG_START);
            List<VerdoKaoqinBean.Verdo> mVerdos = new ArrayList<VerdoKaoqinBean.Verdo>();
            int i;
            // Runs until the end tag that closes the root; only children named ver, compared
            // without case, become Verdo entries.
            while(!xmlReader.isEndTag(i = xmlReader.getNextTag())){
                xmlReader.require_start(null);
                if(xmlReader.getName().equalsIgnoreCase(TAG_KEY)){
                    mVerdos.add(readVerdo(xmlReader,VerdoBean));
                }
            }
            VerdoBean.setVerdos(mVerdos);   
        }catch(IOException e) {
            e.printStackTrace();
            Log.e("VerdoKaoqinBean", "Parse fail!");
        }
        return VerdoBean;
    }

    /**
     * Same parse as ParseXmlStr, but reading the constructor's stream. The finally block closes
     * and clears the stream, so a second call skips parsing and returns the previous bean; an
     * instance made with the no-argument constructor returns null unless ParseXmlStr ran first.
     */
    public VerdoKaoqinBean Parse() throws XmlPullParserException {
        if (inputstream != null) {
        	VerdoBean = new VerdoKaoqinBean();
            xmlReader = new XmlReader();
            xmlReader.setInput(inputstream);
            try {
            	xmlReader.getNextTag();
                xmlReader.require_start(TAG_START);
                List<VerdoKaoqinBean.Verdo> mVerdos = new ArrayList<VerdoKaoqinBean.Verdo>();
                int i;
                while(!xmlReader.isEndTag(i = xmlReader.getNextTag())){
                    xmlReader.require_start(null);
                    if(xmlReader.getName().equalsIgnoreCase(TAG_KEY)){
                        mVerdos.add(readVerdo(xmlReader,VerdoBean));
                    }
                }
                VerdoBean.setVerdos(mVerdos);   
            }catch(IOException e) {
                e.printStackTrace();
                Log.e("VerdoKaoqinBean", "Parse fail!");
            }finally{
                if (inputstream != null) {
                    try {
                        inputstream.close();
                        inputstream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return VerdoBean;
    }
	
	/**
	 * Linear search over the current element's attributes by case-insensitive name; returns the
	 * first match's value, or null when nothing matches or there are no attributes.
	 */
	private String getAttribute(XmlReader reader, String name) {
		int i = reader.getAttributeCount();
		String result = null;
		if(i>0){
			for (int j=0;j<i;j++) {
				if(xmlReader.getAttributeName(j).equalsIgnoreCase(name)){
					result = xmlReader.getAttributeValue(j);
					break;
				}
			}
		}
		return result;
	}

    /**
     * Acts only on elements named file. hosts gets an entry, an empty string when host is absent,
     * for every file element, but a file name is added only when text follows, so the two lists
     * can differ in length.
     */
    private void readFileName(VerdoKaoqinBean.Verdo verdo, XmlReader xmlReader) throws IOException {
        if(xmlReader.getName().equalsIgnoreCase("file")){
                String host = getAttribute(xmlReader,"host");
                if(host == null){
                    verdo.hosts.add("");
                }else{
                    verdo.hosts.add(host);
                }
                
                if(xmlReader.isText(xmlReader.getNext())){
                    String FileName = xmlReader.getText();
                    if(FileName != null){
                        verdo.getFileNameList().add(FileName);
                    }
                    xmlReader.getNextTag();
                }
        }
    }
	
	/**
	 * Builds a Verdo for the current ver element. A version child sets the version, a files
	 * wrapper is looped over child by child, and any other child goes to readFileName, which
	 * ignores names other than file. Without a type attribute the Verdo stays empty and its
	 * children are not read here.
	 */
	private VerdoKaoqinBean.Verdo readVerdo(XmlReader reader, VerdoKaoqinBean verdoBean) throws XmlPullParserException,IOException {
		// Verdo is a non-static inner class, so it must be created through an enclosing bean
		// instance.
		VerdoKaoqinBean.Verdo verdo = verdoBean.new Verdo();
		List<String> mlist = new ArrayList<String>();
		int n = reader.getAttributeCount();
		if(n>0){
			int i = 0;
			for (; i < n; i++) {
			    Log.e("VerdoKaoqinBean", "-------------readVerdo------reader.getName()------"+reader.getAttributeName(i));
				if(reader.getAttributeName(i).equalsIgnoreCase("type")){
					verdo.setType(reader.getAttributeValue(i));
					int j;
					L1:while(!reader.isEndTag(j = reader.getNextTag())){
		                reader.require_start(null);
		                if(reader.getName().equalsIgnoreCase("version")){
		                    if(reader.isText(reader.getNext())){
		                        String version = reader.getText();
		                        if(version != null){
		                            verdo.setVersion(version);
		                        }
		                        reader.getNextTag();
		                    }
		                }else{
		                    if(reader.getName().equalsIgnoreCase("files")){
		                        while(!xmlReader.isEndTag(j = xmlReader.getNextTag())){
		                            xmlReader.require_start(null);
		                            readFileName(verdo,reader);
		                        }
		                        // Skips the direct readFileName call below, which handles file
		                        // elements placed outside a files wrapper.
		                        continue L1;
		                    }
		                    readFileName(verdo,reader);
		                }
					}
					// Stops the attribute scan once type is found, so the children are read only
					// once.
					break;
				}
			}
		}
		return verdo;
	}
}
