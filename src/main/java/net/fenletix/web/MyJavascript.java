package net.fenletix.web;

import android.text.Html;
import android.webkit.JavascriptInterface;

public final class MyJavascript {
	private final String className=this.getClass().getName();
	
    /**
     * Called from page JavaScript on a WebView binder thread, not the UI thread.
     */
    @JavascriptInterface
    public void processHTML(final String html)
    {
        // the html is parsed on a background thread; the result is not used
        Thread htmlParser = new Thread(new Runnable() {
			@Override
			public void run() {
				Html.fromHtml(html).toString();
			}
        });
		htmlParser.start();
    }
}
