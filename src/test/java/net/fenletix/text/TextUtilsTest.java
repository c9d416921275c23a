package net.fenletix.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

    @Test
    public void readsTheItemsOfAnRssText() throws Exception {
        String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
                + "<title>Podcast</title>\n"
                + "<item>\n<title>Café</title>\n<pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate>\n</item>\n"
                + "<item>\n<title>Second</title>\n<title>Last title</title>\n<link>http://127.0.0.1/2</link>\n</item>\n"
                + "</channel>\n</rss>";
        List<HashMap> items = TextUtils.getRSSItems(rss);
        // One map per item holding only the tags found in it. The channel's own title is not
        // included, and a tag repeated inside an item keeps its last value.
        assertEquals(List.of(Map.of("title", "Café", "pubDate", "Tue, 10 Jun 2003 04:00:00 GMT"),
                Map.of("title", "Last title", "link", "http://127.0.0.1/2")), items);
        // The pubDate text is expected to parse to the GMT instant it names, given here in epoch
        // milliseconds.
        assertEquals(1055217600000L, TextUtils.getRSSDate((String) items.get(0).get("pubDate")).getTime());
        assertEquals(List.of(), TextUtils.getRSSItems(null));
    }

    @Test
    public void substringTakesTheTextBetweenTheMarkers() {
        // Takes the text after the first start marker up to the next end marker, so "a[b]c]" gives
        // "b".
        assertEquals("b", TextUtils.getSubstring("a[b]c]", "[", "]"));
        // A null marker stands for the start or end of the text.
        assertEquals("b]c]", TextUtils.getSubstring("a[b]c]", "[", null));
        assertEquals("a[b", TextUtils.getSubstring("a[b]c]", null, "]"));
        assertNull(TextUtils.getSubstring("a[b]c]", "{", "]"));
        // Null when a marker is missing, and this text with both markers null also gives null.
        assertNull(TextUtils.getSubstring("a[b", "[", "]"));
        assertNull(TextUtils.getSubstring("a[b", null, null));
    }

    @Test
    public void formatsTimesNumbersAndShortTexts() {
        // 3725000 ms is 1 h 2 min 5 s; below an hour the hours field is left out.
        assertEquals("01:02:05", TextUtils.getTime(3725000));
        assertEquals("02:05", TextUtils.getTime(125000));
        // Text is cut to the given length, with "..." added only when it was longer; null gives an
        // empty string.
        assertEquals("abc...", TextUtils.shortText("abcdef", 3));
        assertEquals("abc", TextUtils.shortText("abc", 3));
        assertEquals("", TextUtils.shortText(null, 3));
        assertEquals("a b", TextUtils.trimText("  a b \n"));
        assertNull(TextUtils.trimText(null));
        // The three character references are dropped rather than turned into characters, so "a–b"
        // becomes "ab" and the non-breaking space vanishes.
        assertEquals("ab c", TextUtils.cleanText("a&#8211;b&#160; c&#8230;"));
        // Only the whole-number part is kept, and text that is not a number gives 0.
        assertEquals(3.0, TextUtils.getNumber("3.7"), 0);
        assertEquals(0.0, TextUtils.getNumber("three"), 0);
        assertEquals("café – ok", TextUtils.unicode2String("caf\\u00e9 \\u2013 ok"));
        assertEquals("plain", TextUtils.unicode2String("plain"));
    }

    @Test
    public void linkifiedHtmlKeepsItsLinksAndGainsTheFoundOnes() {
        Spannable text = TextUtils.linkifyHtml("<a href=\"https://example.org/a\">here</a> or www.example.com", Linkify.WEB_URLS);
        assertEquals("here or www.example.com", text.toString());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        String[] urls = Arrays.stream(spans).map(URLSpan::getURL).sorted().toArray(String[]::new);
        assertEquals(List.of("http://www.example.com", "https://example.org/a"), Arrays.asList(urls));
        // The kept anchor span starts at 0, over "here".
        assertEquals(0, text.getSpanStart(Arrays.stream(spans).filter(s -> s.getURL().startsWith("https")).findFirst().get()));
    }
}
