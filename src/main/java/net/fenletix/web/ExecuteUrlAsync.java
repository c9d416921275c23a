/*
 * Fetches one URL on an AsyncTask background thread and hands the result to callingClass on the UI
 * thread, as a String through HtmlAsync or as bytes through DownloadAsync. Setters for the POST
 * body, cookie, referer, timeout, target file and progress must be called before doIt. With a file
 * stream set, the body is saved through SaveStream, whose update calls drive a percentage text,
 * and the result is the filename's bytes.
 */
package net.fenletix.web;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import net.fenletix.file.ReadStream;
import net.fenletix.file.SaveStream;
import net.fenletix.utils.Async;
import net.fenletix.utils.Miscellaneous;
import net.fenletix.utils.MyLog;

public final class ExecuteUrlAsync extends AsyncTask<String, Void, byte[]> implements Async {
	
	/**
	 * NO_FILESIZE turns progress reporting off; AUTO_FIND_FILESIZE reads the size from the
	 * response headers.
	 */
	public static final int NO_FILESIZE=0;
	public static final int AUTO_FIND_FILESIZE=-1;

	/**
	 * classType is matched by its toString text, so HtmlAsync.class or DownloadAsync.class selects
	 * the callback; index defaults to -1 in the shorter forms.
	 */
	public ExecuteUrlAsync(String url,Object callingClass,Object type,String descriptiveString,int index) {
		url2Use=url;
		this.callingClass=callingClass;
		classType=type;
		this.type=descriptiveString;
		this.index=index;
	}
	
	public ExecuteUrlAsync(String url,Object callingClass,Object type,String descriptiveString) {
		this(url,callingClass,type,descriptiveString,-1);	
	}
	
	public ExecuteUrlAsync(String url,Object callingClass,Object type) {
		this(url,callingClass,type,null,-1);	
	}
	
	public ExecuteUrlAsync(String url,Object callingClass) {
		this(url,callingClass,HtmlAsync.class,null,-1);
	}
	
	public void setPostParameters(String postParameters) {
		this.postParameters=postParameters;
	}
	
	/**
	 * filename must be set with the stream, because its bytes become the result; a null name makes
	 * the task log an error and return null.
	 */
	public void setFile(String filename,FileOutputStream fileOutputStream) {
		this.filename=filename;
		this.fileOutputStream=fileOutputStream;
	}
	
	/**
	 * In milliseconds, passed straight to setConnectTimeout; zero or less keeps the default.
	 */
	public void setTimeout(int timeout) {
		this.timeout=timeout;
	}
	
	/*
	 * If fileSize=ExecuteUrlAsync.AUTO_FIND_FILESIZE,then the size will be found automatically 'before' the download starts. 
	 * If fileSize=0 the size will be unknown.
	 */  
	public void setFileSize(long fileSize) {
		this.fileSize=fileSize;
	}
	
	public void setProgressText(TextView view,Context context) {
		fileSizeView=view;
		this.context=context;
	}
	
	public void setMaxProgress(float val) {
		maxProgress=val;
	}
	
	public void setStartProgress(long val) {
		startProgress=val; 
	}
	
	public void doIt() {
		if (!isStopped) {
			super.execute();
		}
	}
	
	public void stop() {
		// Set before disconnecting, so update and onPostExecute ignore whatever follows the
		// aborted connection.
		isStopped=true;
		disconnect();
	}
	
	/**
	 * Only one cookie is kept: setCookie(sid, 42) gives sid=42, and a later call replaces it.
	 */
	public void setCookie(String name,String value) {
		cookie=name;
		cookie+="=";
		cookie+=value;
	}
	
	public void setReferer(String referer) {
		this.referer=referer;
	}
	
	@Override
	protected byte[] doInBackground(String... mUrl) {
		byte[] sourceData=null; 
		try {  
			URL url = new URL(url2Use);  
			urlConnection = (HttpURLConnection) url.openConnection();
			
			if (timeout>0) urlConnection.setConnectTimeout(timeout); 
			
			if (cookie!=null) urlConnection.setRequestProperty("Cookie", cookie);
			if (referer!=null) urlConnection.setRequestProperty("Referer", referer);
			
			// The body must be written before getInputStream below sends the request.
			if (postParameters!=null) addPostParameters(urlConnection);
			
			InputStream in  =new BufferedInputStream(urlConnection.getInputStream());
			
			if (fileOutputStream!=null) {
				// Resolved after the response headers arrive and before saving starts, so update
				// divides by the real size.
				if (fileSize==AUTO_FIND_FILESIZE) fileSize=getAutoFileSize(urlConnection);
				SaveStream.setData(in,fileOutputStream,this);
				sourceData=filename.getBytes();
			}
			else {
				sourceData=ReadStream.getData(in);
				
				// An empty body falls back to the Location header; POST requests disable redirect
				// following, so a redirect reply returns its target URL.
				if (sourceData==null || sourceData.length==0) {
					String redirect = urlConnection.getHeaderField("Location");  
					if (!Miscellaneous.isEmpty(redirect)) {
						sourceData=redirect.getBytes("utf8");
					}
				}
			}
		}
		catch (SocketException|SocketTimeoutException e) {
			//nothing to do...timeout exception or jibberish data
		}
		catch(Throwable t) {
			MyLog.e(className,"doInBackground",t);
    	} 
		finally {
			disconnect();
		}
		
		// Socket errors and timeouts are dropped without logging, and other failures are logged;
		// either way null comes back unless data was read.
		return sourceData;
	}
	
	private void disconnect() {
		try {
			if (urlConnection!=null) urlConnection.disconnect();
		} catch (Throwable t) {}
	}
	
	private long getAutoFileSize(HttpURLConnection urlConnection) {
		long autoFileSize=0;
		try {
			// Falls back to getContentLength when the header list is missing; an unknown length of
			// -1 or a parse error leaves 0, which disables progress.
			List<String> values = urlConnection.getHeaderFields().get("content-Length");
	        if (values != null && !values.isEmpty()) {
	            String sLength = values.get(0);
	            autoFileSize=Long.parseLong(sLength);
	        }
	        else {
	        	int contentLength=urlConnection.getContentLength();
	        	if (contentLength!=-1) autoFileSize=contentLength;
	        }
		} catch (Throwable t) {
			MyLog.e(className,"getAutoFileSize",t); 
		}
		return autoFileSize;
	}
	
	private void addPostParameters(HttpURLConnection urlConnection) throws Exception {
		byte[] postData=postParameters.getBytes("utf8");
		
		int postDataLength = postData.length;
		urlConnection.setDoOutput(true);
		// Sets POST, the form content type and the exact byte length, so a=1&b=2 is sent with
		// Content-Length 7.
		urlConnection.setInstanceFollowRedirects(false);
		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		urlConnection.setRequestProperty("charset", "utf-8");
		urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
		urlConnection.setUseCaches(false);
		DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
		wr.write(postData);
	}
	
	protected void onProgressUpdate() {
	}
	
	@Override
	public void update(Object val) {

		if (!isStopped && fileSize!=NO_FILESIZE) {

			// val must be an Integer byte count; the total grows across calls.
			readedDataLength+=(int)val;
		
			// Scaled to maxProgress: 250000 of 1000000 bytes with maxProgress 100 gives 25, capped
			// at maxProgress-1.
			final float currentProgress=readedDataLength*maxProgress/fileSize;
			if (currentProgress!=progress) {
				progress=Math.min((long)currentProgress, (long)(maxProgress-1));
			
				// The text is set only when the context is an Activity, on its UI thread;
				// startProgress 50 plus 25 shows 75%, and the sum is capped at 99%.
				if (context!=null && context instanceof Activity && fileSizeView!=null) {
					((Activity) context).runOnUiThread(new Runnable() {
		                public void run() {
		                	long progress2Set=Math.min(startProgress+progress,99);
		                	String progressValue=progress2Set+"%";
		                	fileSizeView.setText(progressValue);
		                 }
		            });
				}
			}
		}
	}

	@Override
	protected void onPostExecute(byte[] sourceData) {
		// Runs on the UI thread; a stopped task delivers nothing, and HtmlAsync gets null when no
		// data came back.
		if (!isStopped) {
			if (isHtmlAsync()) {
				try {
					if (sourceData!=null) ((HtmlAsync)callingClass).setHtml(new String(sourceData,"UTF8"), url2Use,type,index);
					else ((HtmlAsync)callingClass).setHtml(null, url2Use,type,index);
				} catch (Throwable t) {
					MyLog.e(className,"onPostExecute",t); 
				} 
			}
			else if (isDownloadAsync()) {
				((DownloadAsync)callingClass).setDownloadedData(sourceData, url2Use, type, index);
			}
		}
	}
	
	public boolean isHtmlAsync() {
		return (classType.toString().contains("HtmlAsync"));
	}
	
	public boolean isDownloadAsync() {
		return (classType.toString().contains("DownloadAsync"));
	}
	
	private final String className=this.getClass().getName();
	private float maxProgress=100;
	private long startProgress=0;
	
	private Context context;
	private FileOutputStream fileOutputStream;
	private String cookie;
	private String postParameters;
	private String filename;
	private String url2Use;
	private String type;
	
	private Object classType;
	private Object callingClass;
	
	private HttpURLConnection urlConnection;
	private int index;
	private int timeout=0;
	
	/**
	 * Volatile so that a stop call on one thread is seen by the thread running update.
	 */
	private volatile boolean isStopped=false;
	/**
	 * Starts at NO_FILESIZE, so progress stays off unless setFileSize is called.
	 */
	private long fileSize=0;
	private long readedDataLength=0;
	private long progress=0;
	private TextView fileSizeView;
	private String referer;
}
