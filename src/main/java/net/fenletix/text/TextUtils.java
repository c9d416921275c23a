package net.fenletix.text;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.fenletix.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// text utils
public final class TextUtils {

    // get sub string
    public static String getSubstring(String text, String startText, String endText) {
        String subString = null;
        int startIndex;
        int endIndex;

        // Returns the text after the first startText up to the next endText; e.g. text "a[b]c"
        // with "[" and "]" gives "b". A marker that is not found gives null, as do two null
        // markers; a null endText takes the rest, and a null startText takes everything before the
        // first endText.
        if (startText != null) {

            startIndex = text.indexOf(startText);

            if (startIndex != -1) {
                if (endText != null) {
                    // The search starts past startText, so an end marker equal to the start marker
                    // is not matched at the same spot.
                    endIndex = text.indexOf(endText, (startIndex + startText.length()));
                    if (endIndex != -1) {
                        subString = text.substring(startIndex + startText.length(), endIndex);
                    }
                } else {
                    subString = text.substring(startIndex + startText.length());
                }
            }
        } else if (endText != null) {
            endIndex = text.indexOf(endText);
            if (endIndex != -1) {
                subString = text.substring(0, endIndex);
            }
        }

        return subString;
    }

    // get time
    public static String getTime(long time) {

        String time2Show = null;

        // One hour or more adds an hours field; e.g. 3,725,000 ms is 1 hour, 62 - 60 = 2 minutes
        // and 3725 - 3720 = 5 seconds, giving "01:02:05".
        if (time >= 1000 * 60 * 60) {

            time2Show = String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
            );

        } else {
            // Below an hour, 125,000 ms gives "02:05".
            time2Show = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
            );
        }

        return time2Show;
    }

    // get rss items as list of maps
    public static ArrayList<HashMap> getRSSItems(String data) throws Exception {

        ArrayList elements = new ArrayList();

        if (data != null) {

            Document xmlDocument = null;
            NodeList rootNodeList = null;
            String rootTag = "channel";
            String parentTag = "item";

            xmlDocument = XmlUtils.getXMLDocument(data, null);

            // Scans the document's top-level nodes for the first one that has children, at most
            // 100, and takes those children as the root list; an empty root gives an empty list.
            for (int i = 0; i < 100 && i < xmlDocument.getChildNodes().getLength(); i++) {

                rootNodeList = xmlDocument.getChildNodes().item(i).getChildNodes();
                if (rootNodeList == null || rootNodeList.getLength() != 0)
                    break;
            }

            // Only children named channel are read, then their item children; any other node is
            // skipped.
            if (rootNodeList != null) {

                int rootNodeListLength = rootNodeList.getLength();

                for (int i = 0; i < rootNodeListLength; i++) {

                    Node rootNode = rootNodeList.item(i);

                    HashMap element = null;

                    if (rootNode.getNodeName().equals(rootTag)) {

                        NodeList nodeList = rootNode.getChildNodes();

                        int nodeListLength = nodeList.getLength();

                        for (int j = 0; j < nodeListLength; j++) {

                            Node node = nodeList.item(j);
                            String nodeName = node.getNodeName();

                            if (nodeName.equals(parentTag)) {

                                NodeList nodeListParent = node.getChildNodes();

                                for (int k = 0; k < nodeListParent.getLength(); k++) {

                                    Node nodeParent = nodeListParent.item(k);
                                    String nodeNameParent = nodeParent.getNodeName();

                                    // Whitespace text nodes are skipped, so each map holds only
                                    // element children keyed by tag name with their full text
                                    // content; a repeated tag keeps only its last value.
                                    if (!nodeNameParent.equals("#text")) {

                                        // The map is created lazily, so an item with no element
                                        // children adds nothing to the list.
                                        if (element == null) {
                                            element = new HashMap();
                                            elements.add(element);
                                        }

                                        String textContent = nodeParent.getTextContent();
                                        element.put(nodeNameParent, textContent);
                                    }
                                }
                            }

                            // Reset after every child of the channel, so each item gets its own
                            // map.
                            element = null;
                        }
                    }
                }
            }
        }

        return elements;
    }

    // get rss date from pubDate string
    public static Date getRSSDate(String pubDate) throws Exception {

        // Locale.ENGLISH lets English day and month names parse whatever the device locale is; a
        // string that does not match the pattern makes parse throw ParseException.
        DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

        return formatter.parse(pubDate);
    }

    // shorten the text
    public static String shortText(String text, int textLength) {

        if (text != null) {

            // e.g. "abcdef" with 3 gives "abc...", so the result can be three characters longer
            // than textLength.
            if (text.length() > textLength) {
                text = text.substring(0, textLength) + "...";
            }

        } else {

            text = "";
        }

        return text;
    }

    // trim text
    public static String trimText(String text) {

        if (text != null)
            text = text.trim();

        return text;
    }

    // clean text
    public static String cleanText(String text) {

        // Each of these numeric character references is dropped, not converted to a character.
        text = ReplaceText.replace(text, "&#8211;", "");
        text = ReplaceText.replace(text, "&#8230;", "");
        text = ReplaceText.replace(text, "&#160;", "");

        return text;
    }

    // get number
    public static double getNumber(String value) {

        double number = 0;

        try {

            // longValue drops the fraction, so "3.7" gives 3.0; null or unparseable input leaves
            // 0.
            number = new Double(value).longValue();

        } catch (Throwable t) {}

        return number;
    }

    // unicode to string
    public static String unicode2String(String myString) {

        StringBuilder text = new StringBuilder();
        String unicodeText;
        int hexVal;
        int lastIndex = 0;
        int index = 0;

        while ((index = myString.indexOf("\\u", lastIndex)) != -1) {

            if (lastIndex != index) {
                text.append(myString.substring(lastIndex, index));
            }

            // offset due to "\\u" length
            unicodeText = myString.substring(index + 2, index + 6);
            hexVal = Integer.parseInt(unicodeText, 16);
            text.append((char) hexVal);

            // offset due to "\\u" + 4 digit length
            lastIndex = index + 6;
        }

        // lastIndex stays 0 only when no escape was found, so the input is returned unchanged;
        // otherwise the tail after the last escape is appended.
        if (lastIndex == 0) {
            text.append(myString);
        } else {

            if (lastIndex != -1) {
                if (myString.length() > lastIndex) {
                    text.append(myString.substring(lastIndex));
                }
            }
        }

        return text.toString();
    }

    // linkify text from html
    public static Spannable linkifyHtml(String html, int linkifyMask) {

        Spanned text = Html.fromHtml(html);

        // Anchor spans from the HTML are collected first, because Linkify.addLinks with a nonzero
        // mask removes existing URLSpans from the buffer.
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        SpannableString buffer = new SpannableString(text);

        Linkify.addLinks(buffer, linkifyMask);

        // The buffer copies the same text, so the original offsets still fit, and the HTML links
        // are kept alongside the detected ones.
        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            buffer.setSpan(span, start, end, 0);
        }

        return buffer;
    }
}
