/*
 * Tests ExecuteUrl as a blocking HTTP client. A test builds one, optionally writes form fields,
 * calls flush to send and then reads the answer as bytes or text. The cases cover the form POST,
 * the two constructors that send headers and a socket mode that writes the request by hand.
 */
package net.fenletix.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

import net.fenletix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecuteUrlTest {

    @Test
    public void postsAFormAndReadsTheAnswer() throws Exception {
        try (TestServer server = new TestServer("thanks")) {
            ExecuteUrl post = new ExecuteUrl(server.url(""), "/form");
            // Each field is URL-encoded and fields are joined by &, so "a b" becomes a+b and "1&2"
            // becomes 1%262.
            post.write("name", "a b");
            post.write("sum", "1&2");
            post.flush();
            assertEquals("thanks", post.readAll());
            post.close();
            // Closing twice does not throw.
            post.close();
            assertEquals(List.of("POST /form name=a+b&sum=1%262"), server.requests);

            ExecuteUrl bytes = new ExecuteUrl(server.url("/bytes"), 5);
            bytes.flush();
            assertArrayEquals("thanks".getBytes(), bytes.read());
            ExecuteUrl text = new ExecuteUrl(server.url("/text"));
            text.flush();
            assertEquals("thanks", text.read(100));
            // Once the answer is used up, read(100) returns null.
            assertNull(text.read(100));

            server.status = 404;
            ExecuteUrl missing = new ExecuteUrl(server.url("/missing"));
            missing.flush();
            // A 404 makes readAll return null instead of the error body.
            assertNull(missing.readAll());
        }
    }

    @Test
    public void headerConstructorsSendTheirHeaders() throws Exception {
        try (TestServer server = new TestServer("hello")) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Token", "abc");
            // Without written fields the request is a GET, and every entry of the map is sent as a
            // header.
            assertArrayEquals("hello".getBytes(), new ExecuteUrl(server.url(""), "/page", headers).read());
            assertEquals("abc", server.lastHeaders.getFirst("X-Token"));

            headers.put("X-Token", "def");
            assertArrayEquals("hello".getBytes(), new ExecuteUrl("127.0.0.1", server.port(), "/proxied", headers).read());
            assertEquals("def", server.lastHeaders.getFirst("X-Token"));
            // A GET shows no body after the path, only the trailing space from TestServer's log
            // format.
            assertEquals(List.of("GET /page ", "GET /proxied "), server.requests);
        }
    }

    @Test
    public void socketModeSendsAHandBuiltPostAndReadsTheReply() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Here the int is the port to connect to; the request is written straight to the
            // socket.
            ExecuteUrl socket = new ExecuteUrl("http://127.0.0.1", "/raw", server.getLocalPort());
            try (Socket accepted = server.accept(); InputStream in = accepted.getInputStream()) {
                socket.write("a", "1");
                socket.write("b", "x y");
                socket.flush();
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                in.transferTo(received);
                // The request uses HTTP/1.0 with \n line ends; Content-Length 9 is the length of
                // "a=1&b=x+y", and \r\n\r\n follows the body.
                assertEquals("POST /raw HTTP/1.0\nContent-type: application/x-www-form-urlencoded\n"
                        + "Content-Length: 9\n\na=1&b=x+y\r\n\r\n", received.toString());
                accepted.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nok".getBytes());
                accepted.shutdownOutput();
                // read returns the raw reply, status line and headers included.
                assertArrayEquals("HTTP/1.0 200 OK\r\n\r\nok".getBytes(), socket.read());
            }
            socket.close();
        }
    }
}
