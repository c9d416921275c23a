/*
 * Holds the data of one podcast episode (titles, links, episode number, image bytes, mp3 file
 * names, flags and list order) in a Serializable object. The image can be set directly through
 * setImage, or fetched by setImageAsync, which starts an ExecuteUrlAsync request on imageUrl and
 * passes this object as its DownloadAsync receiver. The received bytes then come back through
 * setDownloadedData, which hands them to setImage, and setImage in turn calls setImageSrc.
 */
package net.fenletix.radio;

import java.io.Serializable;

import net.fenletix.web.DownloadAsync;
import net.fenletix.web.ExecuteUrlAsync;

/**
 * This is a class to hold all the information of one podcast
 *
 */
public final class Episode implements Serializable, DownloadAsync
{
	private static final long serialVersionUID = 1L;
	private int index;
	private String title;
	private String pageUrl;
	private String imageUrl;
	/**
	 * Starts at -1 until setEpisodeNumber is called, so toString shows -1 for an episode with no
	 * number set.
	 */
	private long episodeNumber = -1;
	/**
	 * Null means no image is loaded yet, and setImageAsync checks exactly this before it starts a
	 * download.
	 */
	private byte [] image;
	private String mp3Filename;
	private String prevMp3Filename;
	/**
	 * Set to 4 by the one-argument setImageUrl, or to the caller's value by the two-argument
	 * overload.
	 */
	private int resizeImageFactor;
	private String episodePage;
	private boolean playing = false;
	private boolean isNew = false;
	private int viewOrder;	

		
	public String getTitle() {
		return title;
	}
	public void setTitle( String title )
	{
		this.title = title;
	}
	
	public String getPageUrl()
	{
		return pageUrl;
	}
	public void setPageUrl(String pageUrl)
	{
		this.pageUrl = pageUrl;
	}
	
	public String getImageUrl()
	{
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		resizeImageFactor = 4;
	}
	
	public void setImageUrl(String imageUrl, int resizeImageFactor)
	{
		this.imageUrl = imageUrl;
		this.resizeImageFactor = resizeImageFactor;
	}
	
	public byte[] getImage()
	{
		return image;
	}
	public void setImage( byte[] image )
	{
		this.image = image;
		// Every image change, whether direct or from a download, goes through setImageSrc after
		// the bytes are stored.
		setImageSrc();
	}
	
	public void setImageSrc()
	{
	}
	
	public int getIndex()
	{
		return index;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}

	public long getEpisodeNumber()
	{
		return episodeNumber;
	}
	public void setEpisodeNumber( long episode )
	{
		this.episodeNumber = episode;
	}
	
	public void setEpisodePage( String episodePage )
	{
		this.episodePage = episodePage;
	}
	
	public String getEpisodePage( )
	{
		return this.episodePage;
	}
	
	@Override
	public void setDownloadedData(byte[] data, String url, String type, int index)
	{
		setImage(data);
	}
	
	public void setImageAsync() {
		// Nothing is started when an image is already present or when no imageUrl is known.
		if(image == null && imageUrl != null) {
			ExecuteUrlAsync downloadImage = new ExecuteUrlAsync(imageUrl, this, DownloadAsync.class);
			downloadImage.setTimeout(10000);
			downloadImage.doIt();
		}
	}
	
	public String getMp3Filename()
	{
		return mp3Filename;
	}
	public void setMp3Filename(String mp3Filename)
	{
		this.mp3Filename = mp3Filename;
	}
	
	public boolean isPlaying()
	{
		return playing;
	}
	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}
	
	public boolean isNew()
	{
		return isNew;
	}
	public void setIsNew(boolean isNew)
	{
		this.isNew = isNew;
	}
	public int getViewOrder()
	{
		return viewOrder;
	}
	public void setViewOrder(int viewOrder)
	{
		this.viewOrder = viewOrder;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[index=");
		sb.append(index);
		sb.append(", title=");
		sb.append(title);
		sb.append(", pageUrl=");
		sb.append(pageUrl);
		sb.append(", episodePage=");
		sb.append(episodePage);
		sb.append(", episodeNumber=");
		sb.append(episodeNumber);
		sb.append(", imageUrl=");
		sb.append(imageUrl);
		sb.append(", image size=");
		// A missing image prints -1, which keeps it apart from an empty array, printed as 0.
		if(image != null)
			sb.append(image.length);
		else
			sb.append("-1");
		sb.append(", mp3Filename=");
		sb.append(getMp3Filename());
		sb.append(", isNew=");
		sb.append(isNew);
		sb.append(", viewOrder=");
		sb.append(viewOrder);
		sb.append("]");
		return sb.toString();
	}
	
	public String getPrevMp3Filename() {
		return prevMp3Filename;
	}

	public void setPrevMp3Filename(String prevMp3Filename) {
		this.prevMp3Filename = prevMp3Filename;
	}

}
