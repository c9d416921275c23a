/*
 * Loads an ad configuration, turns it into enabled-type flags and cooldowns in milliseconds, and
 * decides which ad to show while subclasses do the actual showing. start runs
 * readConfigurationFile, getConfigurationFromUrl, init and setAvailableAdsTypes on a new thread.
 * The remote text comes back through setHtml, which reparses it, caches it with its fetch time in
 * AdsPreferences, and calls init and setAvailableAdsTypes again. show rotates through
 * availableAdsTypes under that list's lock, calls the first show method whose cooldown has
 * expired, and starts a 30-second timer that blocks further rotation. This class only sets the
 * last-shown timestamps to their first-run value; it never advances them.
 */
package net.fenletix.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.fenletix.file.Serialize;
import net.fenletix.utils.DateUtils;
import net.fenletix.utils.Miscellaneous;
import net.fenletix.utils.MyLog;
import net.fenletix.utils.NotImplementedException;
import net.fenletix.web.ExecuteUrlAsync;
import net.fenletix.web.HtmlAsync;

/**
 * Main class to support ads in Android applications<br>
 * Usage:<br>
 * 1. Instantiate a subclass<br>
 * <br>
 * 2. Set main parameters<br>
 * adUtil.setAppName("My App");<br>
 * adUtil.setUrl4Configuration("URL of the file with the configurations");<br>
 * <br>
 * 3. Call start method as soon as is possible. For example from
 * onCreate method.<br>
 * adUtil.start(context);<br>
 * <br>
 * 3b. For test mode call the method:<br>
 * adUtil.setTestMode();<br>
 * <br>
 * 4.Call the method show to show the advertisement<br>
 * adUtil.show(false);<br>
 * 
 */
public abstract class AdsUtilCommon implements HtmlAsync {

	protected final String className = this.getClass().getName();
	/**
	 * Name of the file that Serialize reads, saves and deletes for the preferences.
	 */
	private final String serializePreferencesFileName = "ads_pref.ser";

	/**
	 * Null until readConfigurationFile runs; isTime4Interstitial checks for null, and show relies
	 * on isInit instead.
	 */
	protected AdsPreferences adsPreferences;
	/**
	 * Names of the parameters and of the ad types in the configuration file.
	 */
	final protected String PARAM_TYPE = "type";
	final protected String TYPE_INTERSTITIAL = "interstitial";
	final protected String TYPE_BANNER_BOX = "banner_box";
	final protected String TYPE_BANNER_BOTTOM = "banner_bottom";
	final protected String TYPE_VIDEO_REWARDED = "video_rewarded";
	final protected String TYPE_VIDEO_SKIPPABLE = "video_skippable";
	/**
	 * setHtml matches names with contains, in this order: type, time_interstitial,
	 * time_banner_box, time_video, timeout.
	 */
	final protected String PARAM_TIMEOUT_INTERSTITIAL = "time_interstitial";
	final protected String PARAM_TIMEOUT_BANNER_BOX = "time_banner_box";
	final protected String PARAM_TIMEOUT_VIDEO = "time_video";
	final protected String PARAM_TIMEOUT = "timeout";
	private String appName;
	private boolean hasInterstitial = false;
	private boolean hasBannerBottom = false;
	private boolean hasBannerBox = false;
	private boolean hasVideoSkippable = false;
	private boolean hasVideoRewarded = false;
	/**
	 * One hour in milliseconds (1 × 60 × 60 × 1000 = 3,600,000).
	 */
	private long timeoutInterstitial = 1 * 60 * 60 * 1000;
	private long timeoutBannerBox = 1 * 60 * 60 * 1000;
	private long timeoutVideo = 1 * 60 * 60 * 1000;
	/**
	 * Minimum gap, 30 minutes (1,800,000 ms), between the newest of the three last-shown times and
	 * any rotated ad.
	 */
	private long timeout = 30 * 60 * 1000;
	private String url4Configuration;
	/**
	 * setHtml clears this before it reparses; show does nothing at all while it is false.
	 */
	private boolean isInit = false;
	/**
	 * Rotation order of the timed types, and also the lock that show and setAvailableAdsTypes
	 * share; bottom banners are never in it.
	 */
	private ArrayList<String> availableAdsTypes = new ArrayList<String>();
	/**
	 * 60 × 1000 / 2 = 30,000 ms, the wait in startCallbackTimer.
	 */
	private final long callbackTimeout = 60 * 1000 / 2;
	/**
	 * Set by startCallbackTimer and cleared by its thread after callbackTimeout; while it is true,
	 * show skips rotation.
	 */
	private boolean waiting4Callback = false;
	protected Context context;

	/**
	 * Starts the ads utility, loading the configuration in background.
	 */
	public void start(Context context) {
		// Must be stored before the thread starts, because readConfigurationFile and
		// savePreferences pass it to Serialize.
		this.context = context;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Once initialised, repeated start calls reload nothing.
				if (!isInit()) {
					readConfigurationFile();
					// Needs adsPreferences, so it must follow readConfigurationFile. When the
					// cached text is used, setHtml has already called init and
					// setAvailableAdsTypes, and the next two lines run them a second time.
					getConfigurationFromUrl();
					init();
					setAvailableAdsTypes();
				}
			}
		}).start();
	}

	private void readConfigurationFile() {
		// When reading yields null, fresh preferences are built below.
		adsPreferences = (AdsPreferences) Serialize.read(
				serializePreferencesFileName, null, context);
		if (adsPreferences == null) {
			adsPreferences = new AdsPreferences();
			// A fixed time long past, so every check of last time plus timeout against now passes
			// on first run, and the same-day test forces a download.
			long time = DateUtils.getGregorianCalendar("12/12/1970", "/")
					.getTime().getTime();
			adsPreferences.setLastTimeInterstitial(time);
			adsPreferences.setLastTimeBannerBox(time);
			adsPreferences.setLastTimeVideo(time);
			adsPreferences.setLastTimeConfigurationFromUrl(time);
			// Saved at once, so the next launch reads these values back.
			savePreferences();
		}
	}

	protected void savePreferences() {
		Serialize.save(adsPreferences, serializePreferencesFileName, null,
				context);
	}

	protected void getConfigurationFromUrl() {
		// Without a URL the remote step is skipped and the flags keep their current values.
		if (!Miscellaneous.isEmpty(getUrl4Configuration())) {
			// If already fetched today, use the last configuration
			long lastTimeConfigurationFromUrl = adsPreferences
					.getLastTimeConfigurationFromUrl();
			GregorianCalendar lastSavedDate = DateUtils.getGregorianCalendar();
			lastSavedDate.setTime(new Date(lastTimeConfigurationFromUrl));
			GregorianCalendar currentDate = DateUtils.getGregorianCalendar();
			// Same day means equal DAY_OF_YEAR and YEAR, so a fetch just before midnight triggers
			// another fetch after it. The cached text is passed with a null url, so setHtml does
			// not restamp it.
			if (lastSavedDate.get(Calendar.DAY_OF_YEAR) == currentDate
					.get(Calendar.DAY_OF_YEAR)
					&& lastSavedDate.get(Calendar.YEAR) == currentDate
							.get(Calendar.YEAR)
					&& !Miscellaneous.isEmpty(adsPreferences
							.getConfigurationFromUrl())) {
				// use existing from preferences
				setHtml(adsPreferences.getConfigurationFromUrl(), null, null, -1);
			} else {
				// get from the URL
				ExecuteUrlAsync executeUrlAsync = new ExecuteUrlAsync(
						getUrl4Configuration(), this);
				// The app name goes to the server as a POST parameter.
				executeUrlAsync.setPostParameters("app_name=" + getAppName());
				// 30,000 ms, 30 seconds.
				executeUrlAsync.setTimeout(30000);
				// The handler given to ExecuteUrlAsync is this object, whose setHtml receives the
				// response.
				executeUrlAsync.doIt();
			}
		}
	}

	/**
	 * Expects '|'-separated name=value entries. For example
	 * "fenletix=adv|type=interstitial,banner_box|timeout=600000" enables interstitial and banner
	 * box and sets the gap to 600,000 ms; the "fenletix" entry matches no name and is ignored.
	 */
	@Override
	final public void setHtml(String html, String url, String type,
			int index) {
		try {
			// Text without the marker is dropped, and the previous configuration stays in force.
			if (!Miscellaneous.isEmpty(html)
					&& html.contains("fenletix=adv")) {
				// Every flag is cleared so types missing from the new text end up disabled; the
				// timeouts are not reset and keep their earlier values.
				setInit(false);
				setHasBannerBottom(false);
				setHasInterstitial(false);
				setHasBannerBox(false);
				setHasVideoRewarded(false);
				setHasVideoSkippable(false);
				// A character class is used because a bare | is regex alternation.
				String[] params = html.split("[|]");
				for (int i = 0; i < params.length; i++) {
					String paramAndValues = params[i].trim();
					if (!Miscellaneous.isEmpty(paramAndValues)) {
						String[] splitEqual = paramAndValues.split("=");
						String param = splitEqual[0].trim();
						// An entry with no '=' makes this index throw. The outer catch logs it and
						// skips the rest of the parse, the caching and init, which leaves isInit
						// false.
						String paramValue = splitEqual[1].trim();
						if (param.contains(PARAM_TYPE)) {
							String[] values = paramValue.split(",");
							for (int j = 0; j < values.length; j++) {
								String value = values[j];
								// Values are not trimmed, but contains still matches them when
								// they have spaces around them.
								if (value.contains(TYPE_INTERSTITIAL)) {
									setHasInterstitial(true);
								} else if (value.contains(TYPE_BANNER_BOTTOM)) {
									setHasBannerBottom(true);
								} else if (value.contains(TYPE_BANNER_BOX)) {
									setHasBannerBox(true);
								} else if (value.contains(TYPE_VIDEO_REWARDED)) {
									setHasVideoRewarded(true);
								} else if (value.contains(TYPE_VIDEO_SKIPPABLE)) {
									setHasVideoSkippable(true);
								}
							}
						} else if (param.contains(PARAM_TIMEOUT_INTERSTITIAL)) {
							// A non-numeric value throws, is logged, and leaves the previous
							// timeout in place; the same holds for the three branches below.
							try {
								this.timeoutInterstitial = new Long(paramValue);
							} catch (Throwable t) {
								MyLog.e(className, "setHtml",
										"PARAM_TIMEOUT_INTERSTITIAL", t);
							}
						} else if (param.contains(PARAM_TIMEOUT_BANNER_BOX)) {
							try {
								this.timeoutBannerBox = new Long(paramValue);
							} catch (Throwable t) {
								MyLog.e(className, "setHtml",
										"PARAM_TIMEOUT_BANNER_BOX", t);
							}
						} else if (param.contains(PARAM_TIMEOUT_VIDEO)) {
							try {
								this.timeoutVideo = new Long(paramValue);
							} catch (Throwable t) {
								MyLog.e(className, "setHtml",
										"PARAM_TIMEOUT_VIDEO", t);
							}
						} else if (param.contains(PARAM_TIMEOUT)) {
							try {
								this.timeout = new Long(paramValue);
							} catch (Throwable t) {
								MyLog.e(className, "setHtml", "PARAM_TIMEOUT",
										t);
							}
						}
					}
				}
				// A null url marks text taken from the cache; only a fresh download updates the
				// stored text and its time.
				if (url != null) {
					adsPreferences.setLastTimeConfigurationFromUrl(new Date()
							.getTime());
					adsPreferences.setConfigurationFromUrl(html);
					savePreferences();
				}
				// init runs, then the rotation list is rebuilt from the new flags.
				init();
				setAvailableAdsTypes();
			}
		} catch (Throwable t) {
			MyLog.e(className, "setHtml", t);
		}
	}

	/**
	 * Rebuilds in a fixed order: interstitial, banner box, rewarded, skippable. Clearing the list
	 * also resets the rotation position.
	 */
	private void setAvailableAdsTypes() {
		synchronized (availableAdsTypes) {
			availableAdsTypes.clear();
			if (hasInterstitial) {
				availableAdsTypes.add(TYPE_INTERSTITIAL);
			}
			if (hasBannerBox) {
				availableAdsTypes.add(TYPE_BANNER_BOX);
			}
			if (hasVideoRewarded) {
				availableAdsTypes.add(TYPE_VIDEO_REWARDED);
			}
			if (hasVideoSkippable) {
				availableAdsTypes.add(TYPE_VIDEO_SKIPPABLE);
			}
		}
	}

	/**
	 * Shows ads
	 */
	public void show(boolean excludeVideo) {
		synchronized (availableAdsTypes) {
			if (isInit()) {
				try {

					// The bottom banner is shown on every call once initialised, with no cooldown,
					// gap or timer check.
					if (isHasBannerBottom()) {
						showBannerBottom();
					}
					long currentTime = new Date().getTime();
					// The newest of the three timestamps sets the gap. If a video ran at T and an
					// interstitial at T minus 10 minutes, nothing rotates before T plus timeout.
					long lastTime = Math.max(Math.max(adsPreferences
							.getLastTimeInterstitial(), adsPreferences
							.getLastTimeBannerBox()), adsPreferences
							.getLastTimeVideo());
					if ((lastTime + this.timeout) < currentTime) {
						if (!waiting4Callback) {
							// The size is taken once, so each type is visited at most once per
							// call.
							int ads2ShowSize = availableAdsTypes.size();
							boolean showedAds = false;
							String showedType = null;
							for (int i = 0; i < ads2ShowSize; i++) {
								// Always index 0: the type is rotated to the tail before it is
								// shown, so the next call starts from another one even when a
								// show fails.
								String adsType2Show = availableAdsTypes.remove(0);
								availableAdsTypes.add(adsType2Show);
								// Each type also has its own cooldown. Both video types share
								// lastTimeVideo and timeoutVideo.
								if (TYPE_INTERSTITIAL.equals(adsType2Show)) {
									if (adsPreferences
											.getLastTimeInterstitial()
											+ getTimeoutInterstitial() < currentTime) {
										// The boolean result is ignored; calling the method counts
										// as showing.
										showInterstitial();
										showedAds = true;
										showedType = TYPE_INTERSTITIAL;
									}
								} else if (TYPE_BANNER_BOX
										.equals(adsType2Show)) {
									if (adsPreferences.getLastTimeBannerBox()
											+ getTimeoutBannerBox() < currentTime) {
										showBannerBox();
										showedAds = true;
										showedType = TYPE_BANNER_BOX;
									}
								} else if (TYPE_VIDEO_REWARDED
										.equals(adsType2Show)
										&& !excludeVideo) {
									if (adsPreferences.getLastTimeVideo()
											+ getTimeoutVideo() < currentTime) {
										showVideoRewarded();
										showedAds = true;
										showedType = TYPE_VIDEO_REWARDED;
									}
								} else if (TYPE_VIDEO_SKIPPABLE
										.equals(adsType2Show)
										&& !excludeVideo) {
									if (adsPreferences.getLastTimeVideo()
											+ getTimeoutVideo() < currentTime) {
										showVideoSkippable();
										showedAds = true;
										showedType = TYPE_VIDEO_SKIPPABLE;
									}
								}
								// At most one rotated ad per call: the first shown ends the loop
								// and starts the timer.
								if (showedAds) {
									startCallbackTimer(showedType);
									break;
								}
							}
						}
					}
				} catch (Throwable t) {
					// An exception from a show method, including the default ones that are not
					// overridden, ends this call here; the type has already moved to the tail.
					MyLog.e(className, "show", t);
				}
			}
		}
	}

	/**
	 * Locks on this object, not on the list, so it can be called while show holds the list lock.
	 */
	private synchronized void startCallbackTimer(final String showedType) {
		if (!waiting4Callback) {
			waiting4Callback = true;
			// After the wait the flag is cleared. If the last pick was an interstitial and its
			// cooldown still reads as expired, show(true) retries without videos, still subject to
			// the overall gap.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(callbackTimeout);
						waiting4Callback = false;
						if (TYPE_INTERSTITIAL.equals(showedType)) {
							long currentTime = new Date().getTime();
							// If a subclass recorded a new interstitial time during the wait, the
							// cooldown is not expired and no retry happens.
							if (adsPreferences.getLastTimeInterstitial()
									+ getTimeoutInterstitial() < currentTime) {
								show(true);
							}
						}
					} catch (Throwable t) {
					}
				}
			}).start();
		}
	}

	/**
	 * Must be override by subclasses
	 */
	protected abstract void init();

	/**
	 * Throws by default, so each type the configuration can enable needs an override.
	 */
	public boolean showInterstitial() throws Exception {
		throw new NotImplementedException("you have to override this method");
	}

	public boolean showBannerBox() throws Exception {
		throw new NotImplementedException("you have to override this method");
	}

	public boolean showVideoRewarded() throws Exception {
		throw new NotImplementedException("you have to override this method");
	}

	public boolean showVideoSkippable() throws Exception {
		throw new NotImplementedException("you have to override this method");
	}

	public boolean showBannerBottom() throws Exception {
		throw new NotImplementedException("you have to override this method");
	}

	/**
	 * @return the hasInterstitial
	 */
	public boolean isHasInterstitial() {
		return hasInterstitial;
	}

	/**
	 * @param hasInterstitial
	 *            the hasInterstitial to set
	 */
	public void setHasInterstitial(boolean hasInterstitial) {
		this.hasInterstitial = hasInterstitial;
	}

	/**
	 * @return the hasBannerBottom
	 */
	public boolean isHasBannerBottom() {
		return hasBannerBottom;
	}

	/**
	 * @param hasBannerBottom
	 *            the hasBannerBottom to set
	 */
	public void setHasBannerBottom(boolean hasBannerBottom) {
		this.hasBannerBottom = hasBannerBottom;
	}

	/**
	 * @return the hasBannerBox
	 */
	public boolean isHasBannerBox() {
		return hasBannerBox;
	}

	/**
	 * @param hasBannerBox
	 *            the hasBannerBox to set
	 */
	public void setHasBannerBox(boolean hasBannerBox) {
		this.hasBannerBox = hasBannerBox;
	}

	/**
	 * @return the timeoutInterstitial
	 */
	public long getTimeoutInterstitial() {
		return timeoutInterstitial;
	}

	/**
	 * @param timeoutInterstitial
	 *            the timeoutInterstitial to set
	 */
	public void setTimeoutInterstitial(long timeoutInterstitial) {
		this.timeoutInterstitial = timeoutInterstitial;
	}

	/**
	 * @return the timeoutBannerBox
	 */
	public long getTimeoutBannerBox() {
		return timeoutBannerBox;
	}

	/**
	 * @param timeoutBannerBox
	 *            the timeoutBannerBox to set
	 */
	public void setTimeoutBannerBox(long timeoutBannerBox) {
		this.timeoutBannerBox = timeoutBannerBox;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the url4Configuration
	 */
	public String getUrl4Configuration() {
		return url4Configuration;
	}

	/**
	 * @param url4Configuration
	 *            the url4Configuration to set
	 */
	public void setUrl4Configuration(String url4Configuration) {
		this.url4Configuration = url4Configuration;
	}

	/**
	 * @return the timeoutVideo
	 */
	public long getTimeoutVideo() {
		return timeoutVideo;
	}

	/**
	 * @param timeoutVideo
	 *            the timeoutVideo to set
	 */
	public void setTimeoutVideo(long timeoutVideo) {
		this.timeoutVideo = timeoutVideo;
	}

	/**
	 * @return the hasVideoSkippable
	 */
	public boolean isHasVideoSkippable() {
		return hasVideoSkippable;
	}

	/**
	 * @param hasVideoSkippable
	 *            the hasVideoSkippable to set
	 */
	public void setHasVideoSkippable(boolean hasVideoSkippable) {
		this.hasVideoSkippable = hasVideoSkippable;
	}

	/**
	 * @return the hasVideoRewarded
	 */
	public boolean isHasVideoRewarded() {
		return hasVideoRewarded;
	}

	/**
	 * @param hasVideoRewarded
	 *            the hasVideoRewarded to set
	 */
	public void setHasVideoRewarded(boolean hasVideoRewarded) {
		this.hasVideoRewarded = hasVideoRewarded;
	}

	/**
	 * @return the isInit
	 */
	public boolean isInit() {
		return isInit;
	}

	/**
	 * @param init
	 *            the isInit to set
	 */
	public void setInit(boolean init) {
		this.isInit = init;
	}

	public void setTestMode() {
		// The "test" app name is what the next download posts.
		setAppName("test");
		// Deletes the stored preferences, so the next readConfigurationFile starts from the
		// first-run values and refetches.
		Serialize.delete(serializePreferencesFileName, null, context);
	}

	/**
	 * Checks only the flag and the interstitial cooldown. It ignores the overall gap and
	 * waiting4Callback, and returns false before the preferences are loaded.
	 */
	public boolean isTime4Interstitial() {
		boolean isTime = false;
		long currentTime = new Date().getTime();
		if (hasInterstitial
				&& adsPreferences != null
				&& adsPreferences.getLastTimeInterstitial()
						+ getTimeoutInterstitial() < currentTime) {
			isTime = true;
		}
		return isTime;
	}
}
