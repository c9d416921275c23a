/*
 * Keeps the radio player's settings in a Serializable object: update and storage flags, the last
 * update and last opened dates, an id, a color theme, a source site, an install value and a
 * notification flag. Each field has a plain getter and setter, with no checks and no values worked
 * out from others.
 */
package net.fenletix.radio;

import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * This class keeps my radio player preferences
 *
 */
public final class Preferences implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps earlier saved instances readable while the field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private boolean autoUpdate;
	private boolean maxMid;
	private boolean saveExternal;
	/**
	 * Both dates stay null until they are set, so callers must handle a missing date.
	 */
	private GregorianCalendar lastUpdateDate;
	private GregorianCalendar lastOpenedDate;
	private String id;
	private String colorTheme;
	private String sourceSite;
	/**
	 * Defaults to 0 until setInstallInfo is called.
	 */
	private int installInfo;
	private boolean notificationViewed;
	
	public boolean isAutoUpdate()
	{
		return autoUpdate;
	}
	public void setAutoUpdate(boolean autoUpdate)
	{
		this.autoUpdate = autoUpdate;
	}
	
	public GregorianCalendar getLastUpdateDate()
	{
		return lastUpdateDate;
	}
	public void setLastUpdateDate(GregorianCalendar lastUpdateDate)
	{
		this.lastUpdateDate = lastUpdateDate;
	}
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
    public boolean isSaveExternal()
    {
    	return saveExternal;
    }
    public void setSaveExternal( boolean saveExternal )
    {
    	this.saveExternal = saveExternal;
    }
    public String getColorTheme()
    {
    	return colorTheme;
    }
    public void setColorTheme( String colorTheme )
    {
    	this.colorTheme = colorTheme;
    }
	public String getSourceSite()
	{
		return sourceSite;
	}
	public void setSourceSite( String sourceSite )
	{
		this.sourceSite = sourceSite;
	}
	public boolean isMaxMid()
	{
		return maxMid;
	}
	public void setMaxMid(boolean maxMid)
	{
		this.maxMid = maxMid;
	}
	public int getInstallInfo()
	{
		return installInfo;
	}
	public void setInstallInfo(int installInfo)
	{
		this.installInfo = installInfo;
	}
	public boolean isNotificationViewed()
	{
		return notificationViewed;
	}
	public void setNotificationViewed(boolean notificationViewed)
	{
		this.notificationViewed = notificationViewed;
	}
	public GregorianCalendar getLastOpenedDate() {
		return lastOpenedDate;
	}
	public void setLastOpenedDate(GregorianCalendar lastOpenedDate) {
		this.lastOpenedDate = lastOpenedDate;
	}
	
}
