package com.galtetro.lite;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
@SuppressWarnings("unused")
public final class BuildConfig
{
	public static final String BUILD_TYPE = "release";
	public static final String APPLICATION_ID = "com.galtetro.lite.agenciarom";
	public static final String AUTHORITY = "com.galtetro.lite.agenciarom.provider.defaultname";
	public static final String DOWNLOAD_PATH = "/sampleradio"; // Default path to save iVooxes downloaded.
	public static final int CHANNEL_ID = 10977; // Id of the radio
	public static final String NEWS_URL = "http://www.radio.example/?feed=rss2"; // News rss.

	public static final String RADIO_NAME = "Sample Radio"; // Name
	public static final String RADIO_SLOGAN = "Porque no s\u00f3lo es escuchar, es imaginar"; // Slogan. Change it if you have one.
	public static final int RADIO_IMAGE = R.drawable.ic_actionbar_logo; // Image of the radio.
	public static final int RADIO_PROMO_IMAGE = R.drawable.promo_agenciarom; // Image for feature audios of the radio.
	public static final int RADIO_ACTIONBAR_LOGO = R.drawable.ic_actionbar_logo; // Logo for actionbar.

	public static final String RADIO_EMAIL = "info@radio.example"; // Email
	public static final String RADIO_WEB = "http://www.radio.example"; // Web. Change it if you have one.
	public static final String RADIO_URL = ""; // Url
	public static final int LOGO_PLACEHOLDER = R.drawable.logo_placeholder;

	//galteTro publicity
	public static final String BANNER_DFP_ID = "YOUR_DFP_AD_UNIT_ID"; // Banner ad unit id.
	public static final boolean PUBLICITY_ENABLED = false; //Show or not the publicity
	public static final int RADIO_BANNER_IMAGE = R.drawable.promo_galtetro; // Banner image.

	// Notification / Icon
	public static final int NOTIFICATION_ICON = R.drawable.ic_stat_notification; // Icon for notification.

	// Marker
	public static final String RADIO_MARKER_TITLE = "Sample Radio"; // Title that it will show in the map.

	// Locate
	public static final double LAT = 0; // Latitude. Change it if know where the radio is.
	public static final double LONG = 0; // Longitude. Change it if know where the radio is.

	// Profiles.
	public static final String RADIO_PROFILE_GOOGLE_PLUS = "";
	public static final String RADIO_PROFILE_FACEBOOK = "Sample-Radio-000000000000000";
	public static final String RADIO_PROFILE_FACEBOOK_ID = "000000000000000";
	public static final String RADIO_PROFILE_TWITTER = "SampleRadio";
	public static final String RADIO_PROFILE_PINTEREST = "";
	public static final String RADIO_CHANNEL_YOUTUBE = "user/SampleRadio1";
	// Version
	public static final String VERSION_NAME = "1.1.2";
	public static final int VERSION_CODE = 8;

	public static final String FLAVOR = "SampleRadio";
	public static final boolean DEBUG = false;

}
