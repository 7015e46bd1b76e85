/*
 * Static helpers for application upgrades: one takes the file name from an update URL, the other
 * reads the text of a path element from an upgrade reply in XML.
 */
package com.evtator.gatecontrollerlib.main;

import com.evtator.inforelease.util.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpgradeTool {

    public static String getZipFileName(String terminalUpdateUrl) {
        if (terminalUpdateUrl == null)
            return null;
        String[] str = terminalUpdateUrl.split("&");
        if (str.length > 0) {
            String[] str2 = str[0].split("/");
            if (str2.length > 0)
                return str2[str2.length - 1];
        }
        return null;
    }

    public static String parseUpgradeXml(String resultXml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A parser that does not support the feature throws here; that is ignored and parsing
        // continues with default settings.
        try {
            // Reject DOCTYPE declarations where the parser supports it
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            // A null resultXml, an encoding error or a parse error all land in the catch below,
            // and the method returns null.
            InputStream stream = new ByteArrayInputStream(resultXml.getBytes("UTF-8"));
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            Document document = documentBuilder.parse(stream);
            Element element = document.getDocumentElement();
            // The reply must have the shape root, then first child, then first child, then a path
            // element. Whitespace between tags forms text nodes that become first children, so an
            // indented reply stops here or one level down and returns null.
            Node appsNode = element.getFirstChild();
            if (appsNode == null)
                return null;
            Node appNode = appsNode.getFirstChild();
            if (appNode == null)
                return null;
            NodeList nodeList = appNode.getChildNodes();
            if (nodeList != null && nodeList.getLength() > 0) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    // The name match ignores case. The first path element with a child node wins,
                    // and a path element with no text is skipped.
                    if (node.getNodeName().equalsIgnoreCase("path")) {
                        Node textNode = node.getFirstChild();
                        if (textNode != null) {
                            LogHelper.d("value:" + textNode.getNodeValue());
                            return textNode.getNodeValue();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
