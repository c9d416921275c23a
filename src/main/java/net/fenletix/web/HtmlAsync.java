package net.fenletix.web;

/**
 * Receives downloaded text decoded as UTF-8.
 */
public interface HtmlAsync {

	/*
	 * (html==null) means that something wrong happened with the html acquisition, but if html is empty string then is empty (normal).
	 * url=the url of the html returned, in case of multiple simultaneous html downloads
	 * type = to indicate any additional information needed for the download
	 * index = to indicate any additional information needed for the download. Commonly used to indicate the index of the url for which html is needed. 
	 */
	public void setHtml(String html,String url,String type,int index);
}
