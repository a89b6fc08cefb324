// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// Reads the SDK's XML answers into nested maps: a plist gives the map of its top dict (key ->
// String, or Map for a nested dict, or List for an array; integers and reals as their text,
// true/false as "true"/"false"); any other document gives {root tag -> its content}, an element
// with child elements being a map of tag -> content and a leaf its text.
package com.garsadex.ssl.service.utils.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlReader {

    public static Map<String, Object> parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element root = doc.getDocumentElement();
        if ("plist".equals(root.getTagName())) {
            for (Element child : children(root)) {
                if ("dict".equals(child.getTagName())) {
                    return readDict(child);
                }
            }
            return new HashMap<String, Object>();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(root.getTagName(), readElement(root));
        return map;
    }

    private static Map<String, Object> readDict(Element dict) {
        Map<String, Object> map = new HashMap<String, Object>();
        String key = null;
        for (Element child : children(dict)) {
            if ("key".equals(child.getTagName())) {
                key = child.getTextContent().trim();
            } else if (key != null) {
                map.put(key, readValue(child));
                key = null;
            }
        }
        return map;
    }

    private static Object readValue(Element value) {
        String tag = value.getTagName();
        if ("dict".equals(tag)) {
            return readDict(value);
        } else if ("array".equals(tag)) {
            List<Object> list = new ArrayList<Object>();
            for (Element child : children(value)) {
                list.add(readValue(child));
            }
            return list;
        } else if ("true".equals(tag) || "false".equals(tag)) {
            return tag;
        }
        return value.getTextContent().trim();
    }

    private static Object readElement(Element element) {
        List<Element> kids = children(element);
        if (kids.isEmpty()) {
            return element.getTextContent().trim();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (Element child : kids) {
            map.put(child.getTagName(), readElement(child));
        }
        return map;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }
}
