package net.fenletix.ads;

import java.io.Serializable;

/**
 * Persisted by serialization under a fixed file name; the times are epoch milliseconds. Changing
 * fields keeps the same version id, so the stored file from a prior shape may fail to read and
 * then gets rebuilt with defaults.
 */
public final class AdsPreferences implements Serializable {

	private static final long serialVersionUID = 1L;
	private long lastTimeInterstitial;
	private long lastTimeBannerBox;
	private long lastTimeVideo;
	/**
	 * Raw configuration text as last fetched from the configured URL, reused for the rest of the
	 * same calendar day.
	 */
	private String configurationFromUrl;
	/**
	 * Epoch milliseconds of the last fetch; together with the day check it decides whether to
	 * fetch again.
	 */
	private long lastTimeConfigurationFromUrl;

	/**
	 * @return the lastTimeInterstitial
	 */
	public long getLastTimeInterstitial() {
		return lastTimeInterstitial;
	}

	/**
	 * @param lastTimeInterstitial
	 *            the lastTimeInterstitial to set
	 */
	public void setLastTimeInterstitial(long lastTimeInterstitial) {
		this.lastTimeInterstitial = lastTimeInterstitial;
	}

	/**
	 * @return the lastTimeBannerBox
	 */
	public long getLastTimeBannerBox() {
		return lastTimeBannerBox;
	}

	/**
	 * @param lastTimeBannerBox
	 *            the lastTimeBannerBox to set
	 */
	public void setLastTimeBannerBox(long lastTimeBannerBox) {
		this.lastTimeBannerBox = lastTimeBannerBox;
	}

	/**
	 * @return the lastTimeVideo
	 */
	public long getLastTimeVideo() {
		return lastTimeVideo;
	}

	/**
	 * @param lastTimeVideo
	 *            the lastTimeVideo to set
	 */
	public void setLastTimeVideo(long lastTimeVideo) {
		this.lastTimeVideo = lastTimeVideo;
	}

	/**
	 * @return the configurationFromUrl
	 */
	public String getConfigurationFromUrl() {
		return configurationFromUrl;
	}

	/**
	 * @param configurationFromUrl
	 *            the configurationFromUrl to set
	 */
	public void setConfigurationFromUrl(String configurationFromUrl) {
		this.configurationFromUrl = configurationFromUrl;
	}

	/**
	 * @return the lastTimeConfigurationFromUrl
	 */
	public long getLastTimeConfigurationFromUrl() {
		return lastTimeConfigurationFromUrl;
	}

	/**
	 * @param lastTimeConfigurationFromUrl
	 *            the lastTimeConfigurationFromUrl to set
	 */
	public void setLastTimeConfigurationFromUrl(
			long lastTimeConfigurationFromUrl) {
		this.lastTimeConfigurationFromUrl = lastTimeConfigurationFromUrl;
	}

}
