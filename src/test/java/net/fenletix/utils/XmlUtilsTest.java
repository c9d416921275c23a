/*
 * Tests XmlUtils: it writes a catalog XML file and an XSD into a temporary folder and loads the
 * file with schema validation. It then reads values back through the various extraction helpers.
 * Further cases parse from strings with a null schema and cover the raw-text helpers and malformed
 * input.
 */
package net.fenletix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The accented title checks UTF-8 decoding, and the two books make every helper return more
     * than one value.
     */
    private static final String CATALOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog>\n"
            + "<book><title>Café</title><price>10</price></book>\n"
            + "<book><title>Tea</title><price>12</price></book>\n</catalog>";

    /**
     * Price is typed xs:int, so replacing a price with a word makes the document invalid.
     */
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"catalog\"><xs:complexType><xs:sequence>"
            + "<xs:element name=\"book\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
            + "<xs:element name=\"title\" type=\"xs:string\"/><xs:element name=\"price\" type=\"xs:int\"/>"
            + "</xs:sequence></xs:complexType></xs:element>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    /**
     * Writes the text as UTF-8; the TemporaryFolder rule deletes the folder after each test.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void readsAFileAgainstItsSchemaAndGivesTheValues() throws Exception {
        write("catalog.xml", CATALOG);
        File xsd = write("catalog.xsd", XSD);
        Document doc = XmlUtils.getXMLDocument(folder.getRoot().getPath(), "catalog.xml", xsd);

        assertEquals(List.of("Café", "Tea"), XmlUtils.getElementValues(doc, "title"));
        assertEquals(Map.of("title", List.of("Café", "Tea"), "price", List.of("10", "12")),
                XmlUtils.getElementsValues(doc, new ArrayList<>(List.of("title", "price"))));
        // getElements gives one map per book, keyed by the upper-cased child tag names.
        assertEquals(List.of(Map.of("TITLE", "Café", "PRICE", "10"), Map.of("TITLE", "Tea", "PRICE", "12")),
                XmlUtils.getElements(doc, "book"));
        assertEquals("10", XmlUtils.getFirstValueOfTag(doc, "price"));
        // A tag that does not occur yields "", not null.
        assertEquals("", XmlUtils.getFirstValueOfTag(doc, "author"));
        // getAllElements keeps one value per tag name, the last one seen; a parent's value is the
        // joined text of its children, "Tea12".
        assertEquals(Map.of("book", "Tea12", "title", "Tea", "price", "12"), XmlUtils.getAllElements(doc));

        File invalid = write("invalid.xml", CATALOG.replace("<price>12</price>", "<price>twelve</price>"));
        assertThrows(GenericException.class, () -> XmlUtils.getXMLDocument(folder.getRoot().getPath(), "invalid.xml", xsd));
        // The same invalid text parsed from a string with a null schema loads fine. subList(1, 2)
        // picks the second price, "twelve".
        assertEquals(List.of("twelve"), XmlUtils.getElementValues(
                XmlUtils.getXMLDocument(new String(Files.readAllBytes(invalid.toPath()), "UTF-8"), null), "price").subList(1, 2));
    }

    @Test
    public void textHelpersAndMalformedInput() throws Exception {
        // getElementText returns each element's raw markup, tags included.
        assertEquals(List.of("<title>Café</title>", "<title>Tea</title>"), XmlUtils.getElementText("title", CATALOG));
        // Only the encoding name in the declaration changes; CATALOG holds "UTF-8" just once, so
        // replace gives the same text.
        assertEquals(CATALOG.replace("UTF-8", "ISO-8859-1"), XmlUtils.changeEncode(CATALOG, "ISO-8859-1"));
        // Badly nested tags throw GenericException even without a schema.
        assertThrows(GenericException.class, () -> XmlUtils.getXMLDocument("<catalog><book></catalog>", null));
        // An empty element also yields "".
        assertEquals("", XmlUtils.getFirstValueOfTag(XmlUtils.getXMLDocument("<catalog><title/></catalog>", null), "title"));
    }
}
