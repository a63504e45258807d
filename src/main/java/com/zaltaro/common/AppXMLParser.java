/*
 * Reads an XML stream into a map keyed by element name. Only elements at depth 2, the direct
 * children of the root, become entries, each holding its attributes; e.g. <root><A k="v"/></root>
 * gives {A={k=v}}. Deeper elements and text are ignored, a repeated element name keeps the later
 * one, and the stream is closed once parsing finishes.
 */
package com.zaltaro.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析 assets/ShareSDK.xml: 每个平台一节, 节名 -> (属性名 -> 值)
 */
public class AppXMLParser {

    public static Map<String, Map<String, String>> getData(InputStream in) throws Exception {
        Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                Map<String, String> section = new HashMap<String, String>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    section.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                data.put(parser.getName(), section);
            }
        }
        in.close();
        return data;
    }
}
