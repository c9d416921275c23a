package net.fenletix.web;

/**
 * Callback for raw bytes; data may be null when the download failed.
 */
public interface DownloadAsync {

	/*
	 * data = data downloaded
	 * url = the url used for download
	 * type = to indicate any additional information needed for the download
	 * index = to indicate any additional information needed for the download. Commonly used to indicate the index of the url for which html is needed. 
	 */
	void setDownloadedData(byte[] data,String url,String type,int index);
}
