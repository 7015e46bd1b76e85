/*
 * Turns the files the gate pulls from the platform into in-memory data. The version document
 * becomes a VerdoData of joined addresses, the whitelist becomes CardHolderRecords, and the
 * certification file becomes raw strings. Both file readers go through parse, which returns null
 * for a missing path or unparsable XML. Callers get that null rather than an empty list, and
 * reading never throws.
 */
package com.evtator.gatecontrollerlib.data;

import com.evtator.inforelease.util.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the gate's files: the platform's ver.do, the whitelist XML and the certification records.
 */
public class ParseUtils {

    /**
     * The version and file addresses of a ver.do; a file with a host is fetched from that host.
     */
    public static VerdoData initVerdo(String xml) {
        VerdoData data = new VerdoData();
        try {
            // Any parser failure is caught below, keeping whatever was filled in so far, so a
            // caller can get a VerdoData whose version is still null.
            VerdoKaoqinBean bean = new VerdoKaoqin().ParseXmlStr(xml);
            if (bean.getVerdos() == null) {
                return data;
            }
            for (VerdoKaoqinBean.Verdo verdo : bean.getVerdos()) {
                // With several Verdo entries the last non-null version wins, while the file
                // addresses of all of them are appended.
                if (verdo.getVersion() != null) {
                    data.mVersion = verdo.getVersion();
                }
                List<String> files = verdo.getFileNameList();
                for (int i = 0; i < files.size(); i++) {
                    // Hosts pair with file names by index. A file past the end of the host list
                    // has no host and is added as its bare trimmed name.
                    String host = i < verdo.hosts.size() ? verdo.hosts.get(i) : "";
                    String file = files.get(i).trim();
                    if (host.isEmpty()) {
                        data.mPlatformXmlUrls.add(file);
                    } else {
                        // Joins with exactly one slash: host "x" and file "w.xml" give "x/w.xml",
                        // and host "x/" gives the same.
                        data.mPlatformXmlUrls.add(host.endsWith("/") ? host + file : host + "/" + file);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e("ver.do: " + e);
        }
        return data;
    }

    /**
     * The RECORD elements of a whitelist file; null when the file can't be read.
     */
    public static List<CardHolderRecord> parseCustomdata(String path) {
        Document doc = parse(path);
        if (doc == null) {
            return null;
        }
        List<CardHolderRecord> list = new ArrayList<CardHolderRecord>();
        // getElementsByTagName searches the whole tree, so RECORD elements are found at any depth.
        NodeList nodes = doc.getElementsByTagName(CardHolderRecord.TAG_RECORD);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            CardHolderRecord record = new CardHolderRecord();
            record.s_id = text(el, "s_id");
            record.name = text(el, "name");
            record.c_name = text(el, "c_name");
            record.card_no = text(el, "card_no");
            record.imagelastupdatetime = text(el, "imagelastupdatetime");
            // text never returns null, so this check cannot throw. A record with an empty or
            // missing name takes its c_name.
            if (record.name.isEmpty()) {
                record.name = record.c_name;
            }
            list.add(record);
        }
        return list;
    }

    /**
     * The certification records of the gate's record file, one "name=..&date=..&iro=.." text per
     * element under the root; null when the file can't be read.
     */
    public static List<String> parsePersonCertDatas(String path) {
        Document doc = parse(path);
        if (doc == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Only direct children of the root are taken. Text and comment nodes between them are
        // skipped by the type check below.
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add(node.getTextContent().trim());
            }
        }
        return list;
    }

    private static String text(Element el, String tag) {
        NodeList list = el.getElementsByTagName(tag);
        // Only the first matching descendant counts. A missing tag gives "" rather than null.
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static Document parse(String path) {
        // A missing file is treated like a failed parse: null is returned, and nothing is logged.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            LogHelper.e("parse " + path + ": " + e);
            return null;
        }
    }
}
