/*
 * Sends form-encoded requests and reads replies over either a raw socket or an HttpURLConnection.
 * The host/page/port constructor opens a socket, and flush then writes a hand-built HTTP/1.0 POST;
 * the url constructors open a connection for output, and flush writes the body to it; the
 * request-header constructors fetch the response at once. write only buffers pairs, so the order
 * is write, flush, then read.
 */
package net.fenletix.web;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.fenletix.utils.MyLog;

public final class ExecuteUrl {

	private static final String className=ExecuteUrl.class.getName();

	/**
	 * Only the host part of the URL is used, and the port is given separately; urlConnection stays
	 * null, so flush takes the socket path and the reads skip the status check.
	 */
	public ExecuteUrl(String host,String page,int port) throws Exception {
		try {
			this.page=page;
			
    		URL url = new URL(host);  
    		socket=new Socket(url.getHost(), port);
    		urlInputStream=socket.getInputStream();
    		urlBufferedInputStream=new BufferedInputStream(urlInputStream,4096);
    		urlOutputStream=socket.getOutputStream();
		} catch (Throwable t) {
			MyLog.e(className,"constructor",t);
    		throw t;
    	}
	}
	
	// The caller will do the closing of the connection.
	// Typically use just the destination site as input to url
	public ExecuteUrl(String url,int timeout) throws Exception {
		// Asking for the output stream opens the connection, and with doOutput set
		// HttpURLConnection sends a POST, so headers cannot be added afterwards.
		try {
			URL obj = new URL(url);  
			urlConnection = (HttpURLConnection) obj.openConnection();
			// timeout is in seconds: 10 becomes 10000 ms, and zero or less keeps the default.
			if (timeout>0) urlConnection.setConnectTimeout(timeout*1000);
			urlConnection.setDoOutput(true);
			urlOutputStream = urlConnection.getOutputStream();
		} catch (Throwable t) {
			MyLog.e(className,"constructor",t);
    		throw t;
    	}
	}
	
	public ExecuteUrl(String url) throws Exception {
		this(url,-1);
	}
	
	public ExecuteUrl(String urlToConnect, String page) throws Exception {
		this(urlToConnect+page);
		this.page=page;
	}
	
	public ExecuteUrl(String proxy,int port,String page,HashMap requestParams) throws Exception {
		try {
			this.page=page;
			
			// Builds an http URL on the given host and port, with page as the file part.
			URL url = new URL("http",proxy,port,page);
			urlConnection = (HttpURLConnection) url.openConnection();

			// A null map means no extra headers; each key and value must be a String, or the cast
			// throws.
			if (requestParams!=null) {

				Set paramsKeys = requestParams.keySet();
				Iterator paramsIterator = paramsKeys.iterator();

				while (paramsIterator.hasNext()) {
					String key = (String)paramsIterator.next();
					urlConnection.setRequestProperty(key, (String)requestParams.get(key));
				}
			}

			urlConnection.connect();  
			// The response is fetched here and no output stream is opened, so this form sends no
			// body.
			urlInputStream = urlConnection.getInputStream();
			urlBufferedInputStream=new BufferedInputStream(urlInputStream,4096);
		} catch (Throwable t) {
			MyLog.e(className,"constructor",t);
    		throw t;
    	}
	}
	
	public ExecuteUrl(String urlToConnect, String page,HashMap requestParams) throws Exception {
		try {
			this.page=page;
			
			URL url = new URL(urlToConnect+page);
			urlConnection = (HttpURLConnection) url.openConnection();

			// Unlike the proxy form, requestParams must not be null here; a null map throws, and
			// the error is logged and rethrown.
			Set paramsKeys = requestParams.keySet();
			Iterator paramsIterator = paramsKeys.iterator();

			while (paramsIterator.hasNext()) {
				String key = (String)paramsIterator.next();
				urlConnection.setRequestProperty(key, (String)requestParams.get(key));
			}

			urlInputStream = urlConnection.getInputStream();
			urlBufferedInputStream=new BufferedInputStream(urlInputStream,4096);
		} catch (Throwable t) {
			MyLog.e(className,"constructor",t);
    		throw t;
    	}
	}

	/**
	 * A single read call, so it may return fewer bytes than size; end of stream or HTTP status 400
	 * or higher returns null.
	 */
	public String read(int size) throws Exception {
		String message=null;
		byte[] bytes=new byte[size];
		int bytesReaded=0;
		
		try { 

			// Only connection-backed requests have a status; calling getResponseCode also sends
			// the request if it has not gone yet.
			boolean isError=(urlConnection!=null && urlConnection.getResponseCode()>=HttpURLConnection.HTTP_BAD_REQUEST) ;
			if (isError) return null;

			openInputStream();
			
			bytesReaded=urlInputStream.read(bytes);
			if (bytesReaded<0) return null;

	    } catch (Throwable t) {  
	    	MyLog.e(className,"read",t);
    		throw t;
	    } 
		
		if (bytesReaded==0) message="";
		else {
			// Decodes with the platform default charset and trims to bytesReaded characters; for
			// single-byte text, size 100 with 40 bytes read gives 40 characters.
			message=new String(bytes);
			// if readed less than bytes requested the string is cut
			if (bytesReaded!=size) message=message.substring(0,bytesReaded);  
		}
		
		return message;
	}

	public byte[] read() throws Exception {
		int size=4096;
		byte[] bytes=new byte[size];
		int bytesReaded=0;

		try { 

			boolean isError=(urlConnection!=null && urlConnection.getResponseCode()>=HttpURLConnection.HTTP_BAD_REQUEST) ;
			if (isError) return null;

			openInputStream();
		
			// Reads at most one 4096-byte chunk from the buffered stream per call; null means end
			// of stream or a status of 400 or higher.
			bytesReaded=urlBufferedInputStream.read(bytes);
			if (bytesReaded<0) return null;
			
			// A short read is copied into an exact-length array, so 1000 bytes read returns a
			// 1000-element array; a full read returns the buffer itself.
			if (bytesReaded!=size) {
				byte[] bytes2=new byte[bytesReaded];
				for (int i=0;i<bytesReaded;i++) 
					bytes2[i]=bytes[i];
				return bytes2;
			}

	    } catch (Throwable t) {  
	    	MyLog.e(className,"read",t);
    		throw t;
	    } 
		
		return bytes;
	}
	
	public String readAll() throws Exception {
		StringBuilder out=new StringBuilder();
		int bufSize=200;
		int bytesReaded=0;
		
		try {  
			byte[] bytes=new byte[bufSize];
			boolean isError=(urlConnection!=null && urlConnection.getResponseCode()>=HttpURLConnection.HTTP_BAD_REQUEST) ;
			if (isError) return null;
			openInputStream();
			
			// Reads 200-byte chunks until end of stream, with a fresh buffer on each pass; an
			// empty body yields an empty string.
			for ( ; (bytesReaded=urlInputStream.read(bytes))>=0 ;bytes=new byte[bufSize]) {
				String readedString=new String(bytes);
				// if readedString less than bytes requested the string is cut
				if (bytesReaded!=bufSize) 
					readedString=readedString.substring(0,bytesReaded);  
				out.append(readedString);
			}
		} catch (Throwable t) {  
	    	MyLog.e(className,"readAll",t);
    		throw t;
	    } 
		
		return out.toString();
	}
	
	public static void acceptSelfSignedCertificates() throws Exception {
		try {

			// Installing an SSL context that validates certificate chains with the platform's default trust managers
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers select the defaults; installing the factory affects
			// every HttpsURLConnection created afterwards in the process.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// Host names are checked by the platform's default host name verifier
		} catch (Throwable t) {
			MyLog.e(className,"acceptSelfSignedCertificates",t);
    		throw t;
		}
	} 
	
	public void write(String name,String value,String utf8) throws Exception {
		try {
			// Pairs are joined by &: write(a, b c) then write(x, 1) builds a=b+c&x=1, since
			// URLEncoder turns spaces into +.
			if (!isFirstParameter) outputString.append("&");
			else isFirstParameter=false;
			if (utf8==null) utf8="UTF-8";
			outputString.append(URLEncoder.encode(name,utf8));
			outputString.append("=");
			outputString.append(URLEncoder.encode(value,utf8));
		} catch (Throwable t) {
			MyLog.e(className,"write",t);
    		throw t;
		}
	}
	
	public void write(String name,String value) throws Exception {
		write(name,value,"UTF-8");
	}
	
	public void flush() throws Exception {
		// Whether a socket exists, set by the constructor that was used, decides the path.
		if (socket==null) flushUrl();
		else flushSocket();
	}
	
	private void flushSocket() throws Exception {
		try {
			if (urlOutputStream!=null) {
				// Content-Length is the byte count of the encoded body, so a=1&b=2 gives 7.
				byte[] outputBytes=outputString.toString().getBytes();
				StringBuilder headerOutputString=new StringBuilder();
				headerOutputString.append("POST ");
				headerOutputString.append(page);
				headerOutputString.append(" HTTP/1.0\n");
				headerOutputString.append("Content-type: application/x-www-form-urlencoded\n");
				headerOutputString.append("Content-Length: ");
				headerOutputString.append(outputBytes.length);
				headerOutputString.append("\n\n");
				
				urlOutputStream.write(headerOutputString.toString().getBytes());
				urlOutputStream.write(outputBytes);
				urlOutputStream.write("\r\n\r\n".getBytes());
				urlOutputStream.flush();
				// ends the request but keeps the socket open for the reply
				socket.shutdownOutput();
			}
		} catch (Throwable t) {
			MyLog.e(className,"flushSocket",t);
    		throw t;
		}
	}
	
	private void flushUrl() throws Exception {
		try {
			OutputStreamWriter ostream = new OutputStreamWriter(urlOutputStream);
			BufferedWriter out = new BufferedWriter(ostream);
			out.write(outputString.toString());

			out.flush();
			out.close();
			// Closing the output stream ends the body, and the response is then read through
			// getInputStream, so flush works once in this mode.
			urlOutputStream.close();
		} catch (Throwable t) {
			MyLog.e(className,"flushUrl",t);
    		throw t;
		}
	}
	
	private void openInputStream() throws Exception {
		// Opens the response stream on the first read when a constructor did not already open it.
		if (urlInputStream==null) {
			//socket was already opened
			if (socket!=null)  {
				urlOutputStream=socket.getOutputStream(); 
			}
			else {
			
				urlInputStream = urlConnection.getInputStream();
				urlBufferedInputStream=new BufferedInputStream(urlInputStream,4096);
			}
		}
	}
	
	public synchronized void close() { 
        
		// isClosed makes repeated calls, such as close followed by finalize, do nothing.
		if (isClosed) return;

		isClosed=true;

		// Each resource is closed in its own try, so one failing close does not skip the rest.
		try {
			if (urlOutputStream!=null) urlOutputStream.close();
		} catch (Throwable t) {
			MyLog.e(className,"close",t);
		}
		try {
			if (urlInputStream!=null) urlInputStream.close();
		} catch (Throwable t) {
			MyLog.e(className,"close",t);
		}
		try {
			if (socket!=null) socket.close();
		} catch (Throwable t) {
			MyLog.e(className,"close",t);
		}
    }
	
	@Override
    public void finalize() throws Throwable {
		
		close();
        super.finalize();
    }
	
	
	/**
	 * Form body built by write and sent by flush; it is never cleared.
	 */
	private StringBuilder outputString=new StringBuilder();
	private BufferedInputStream urlBufferedInputStream;
	
	private boolean isClosed=false;
	private boolean isFirstParameter=true;
	
	private InputStream urlInputStream;
	private HttpURLConnection urlConnection;
	private OutputStream urlOutputStream;
	private Socket socket;
	/**
	 * Request path used in the request line of the socket POST.
	 */
	String page;
}
