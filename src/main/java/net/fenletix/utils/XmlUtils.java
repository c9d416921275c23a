/*
 * Parses XML text or a file into a DOM document, optionally validated against an XSD, and reads
 * element values out of it as lists or maps. The file overload reads the text and hands it to the
 * string parser, and getElementsValues and getFirstValueOfTag build on getElementValues.
 * getElementText, isUTF8 and changeEncode work on the raw string without a DOM.
 */
package net.fenletix.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.fenletix.file.ReadFile;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlUtils {
    private static String className = XmlUtils.class.getName();

    // XML UTILS
    public static Document getXMLDocument(String xmlSrc, File xsdFile) throws Exception {
        ByteArrayInputStream is = null;
        try {
            byte[] xmlByte = null;
            // Text that contains "UTF-8" anywhere is turned into UTF-8 bytes; any other text uses
            // the platform default charset.
            if (xmlSrc.indexOf("UTF-8") != -1) xmlByte = xmlSrc.getBytes("UTF8");
            else xmlByte = xmlSrc.getBytes();
            is = new ByteArrayInputStream(xmlByte);
            Schema schema = null;
            if (xsdFile != null) {
                String language = XMLConstants.W3C_XML_SCHEMA_NS_URI;
                SchemaFactory factory = SchemaFactory.newInstance(language);
                schema = factory.newSchema(xsdFile);
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // This only turns off DTD validation; XSD checking comes from setSchema below, which
            // works with validating left false.
            dbf.setValidating(false);
            dbf.setNamespaceAware(true);
            if (xsdFile != null) dbf.setSchema(schema);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // a document that breaks the schema is refused, not only reported
            if (xsdFile != null) db.setErrorHandler(new DefaultHandler() {
                @Override
                public void error(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            Document dom = db.parse(is);
            return dom;
        } catch (Throwable t) {
            // Every failure, including schema errors and I/O, is logged and rethrown as
            // GenericException carrying only the message; the stream is still closed in finally.
            MyLog.e(className, "getXMLDocument", t.getMessage(), t);
            throw new GenericException(t.getMessage());
        } finally {
            if (is != null) is.close();
        }
    }

    public static Document getXMLDocument(String path, String fileName, File xsdFile) throws Exception {
        ReadFile read = new ReadFile(path, fileName);
        String fileSrc = read.readTextFile();
        return XmlUtils.getXMLDocument(fileSrc, xsdFile);
    }

    public static ArrayList getElementValues(Document xDoc, String elementName) {
        ArrayList values = new ArrayList();
        NodeList nodes = xDoc.getElementsByTagName(elementName);
        int nodesLength = nodes.getLength();
        for (int i = 0; i < nodesLength; i++) {
            Node v = nodes.item(i);
            // Element nodes have a null node value in DOM, so the text comes from the first child
            // only: <a>x<b/>y</a> gives "x", and a first child that is itself an element gives
            // null.
            String nv = v.getNodeValue();
            // an empty element has no child and gives the empty string
            if (nv == null) nv = v.hasChildNodes() ? v.getChildNodes().item(0).getNodeValue() : "";
            values.add(nv);
        }
        return values;
    }

    public static HashMap getElementsValues(Document xDoc, ArrayList elementNames) {
        HashMap hashElements = new HashMap();
        int elementsSize = elementNames.size();
        for (int i = 0; i < elementsSize; i++) {
            String elementName = (String) elementNames.get(i);
            ArrayList values = XmlUtils.getElementValues(xDoc, elementName);
            hashElements.put(elementName, values);
        }
        return hashElements;
    }

    /**
     * Finds each tag-to-tag span by plain substring search, with the tag given without brackets:
     * for "name" in "<name>Bob</name>" the start is 1, the next match 11, the end 11+4+1=16, and
     * substring(0,16) is the whole element. Each match needs one character before it, and an
     * opening match with no later match ends the scan.
     */
    public static ArrayList getElementText(String tag, String xmlText) {
        ArrayList values = new ArrayList();
        int startElement = 0, endElement = 0;
        int tagLength = tag.length();
        while ((startElement = xmlText.indexOf(tag, endElement)) != -1) {
            endElement = xmlText.indexOf(tag, startElement + 1);
            if (endElement == -1) break;
            endElement = endElement + tagLength + 1;
            String et = xmlText.substring(startElement - 1, endElement);
            values.add(et);
        }
        return values;
    }

    public static ArrayList<HashMap<String, String>> getElements(Document xDoc, String parentTag) {
        ArrayList<HashMap<String, String>> xml = new ArrayList<HashMap<String, String>>();
        // Only direct children of the root are examined; those named parentTag, or all of them
        // when it is null, each become one map.
        NodeList nlAll = xDoc.getDocumentElement().getChildNodes();
        int nodeLength = nlAll.getLength();
        for (int i = 0; i < nodeLength; i++) {
            Node node = nlAll.item(i);
            HashMap<String, String> map = null;
            if (parentTag == null || node.getNodeName().equals(parentTag)) {
                NodeList nl = node.getChildNodes();
                int nodeListLength = nl.getLength();
                for (int ii = 0; ii < nodeListLength; ii++) {
                    Node n = nl.item(ii);
                    String key = n.getNodeName();
                    // Text nodes such as indentation are skipped; the map is created on the first
                    // other child, so a parent with none adds no map.
                    if (key.equals("#text")) continue;
                    if (map == null) {
                        map = new HashMap<String, String>();
                        xml.add(map);
                    }
                    String value = n.getTextContent();
                    // Keys are upper-cased child names and values their full text content, so
                    // <item><id>1</id><name>A</name></item> yields {ID=1, NAME=A}; a repeated
                    // child name keeps the last value.
                    map.put(key.toUpperCase(), value);
                }
            }
        }
        return xml;
    }

    public static String getFirstValueOfTag(Document xDoc, String elementName) {
        String value = "";
        ArrayList values = XmlUtils.getElementValues(xDoc, elementName);
        // No matching element yields the empty string.
        if (values.size() > 0) value = (String) values.get(0);
        return value;
    }

    public static boolean isUTF8(String xmlUTF8) throws Exception {
        // Returns false only when the text contains "UTF-8" and decoding its default-charset bytes
        // as UTF-8 then re-encoding them keeps the byte count unchanged; true otherwise.
        boolean isUTF8 = true;
        String testBufferParam = new String(xmlUTF8.getBytes(), "UTF-8");
        if (xmlUTF8.indexOf("UTF-8") != -1 && xmlUTF8.getBytes().length == testBufferParam.getBytes().length)
            isUTF8 = false;
        return isUTF8;
    }

    public static String changeEncode(String xml, String encode) {
        String newXml = "";
        // Replaces the value between the first pair of double quotes after the first "encoding":
        // encoding="ISO-8859-1" with "UTF-8" becomes encoding="UTF-8".
        int encodePos = xml.indexOf("encoding");
        int begEncodePos = xml.indexOf("\"", encodePos);
        int endEncodePos = xml.indexOf("\"", begEncodePos + 1);
        newXml = xml.substring(0, begEncodePos + 1) + encode + xml.substring(endEncodePos);
        return newXml;
    }

    public static Map<String, String> getAllElements(Document doc) {
        Map<String, String> elements = new HashMap<String, String>();
        String name = null;
        String value = null;
        // Every element is visited, and each non-text child of each becomes a name to text-content
        // entry in one flat map, so <a><b>1</b><c><d>2</d></c></a> gives b=1, c=2, d=2; a repeated
        // name keeps the last value and the root itself never becomes a key.
        NodeList list = doc.getElementsByTagName("*");
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeValue() == null) {
                NodeList nestedList = node.getChildNodes();
                for (int j = 0; j < nestedList.getLength(); j++) {
                    Node n = nestedList.item(j);
                    if (n.getNodeType() != Node.TEXT_NODE) {
                        name = n.getNodeName();
                        value = n.getTextContent();
                        elements.put(name, value);
                    }
                }
            }
        }
        return elements;
    }
}
