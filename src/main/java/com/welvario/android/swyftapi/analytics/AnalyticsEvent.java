/*
 * String constants for analytics event names, for the values AnalyticsUtil writes under the
 * interactionType meta key, and for origin tags.
 */
package com.welvario.android.swyftapi.analytics;

/**
 * List of events to be sent for analytics 
 *
 */
public interface AnalyticsEvent {	
	String SEND_ASSET = "sendAsset";
	String DOWNLOAD_APP = "downloadApp";
	String DOWNLOAD_PACK = "downloadPack";
	String SETTINGS_OPEN = "settingsOpen";
	String PLAY_VIDEO_APP = "playVideo";
	String INTERACTION = "interaction";

	// meta interaction live cycle keys
	String META_KEY_INTERACTION_TYPE = "interactionType";
	/**
	 * Values for the interactionType meta key. sendAnalytics flushes the batch at any size on
	 * endSession, and createDataObject adds feedback text only for the feedback value.
	 */
	String META_INTERACTION_TYPE_START_SESSION = "startSession";
	String META_INTERACTION_TYPE_OPEN_APP = "openApp";
	String META_INTERACTION_TYPE_FEEDBACK = "feedback";
	String META_INTERACTION_TYPE_SHARE_CLICKED = "shareClicked";
	String META_INTERACTION_TYPE_OPEN_KEYBOARD = "openKeyboard";
	String META_INTERACTION_TYPE_SETTINGS_OPEN = "settingsOpen";
	String META_INTERACTION_TYPE_VIEW_TAB = "viewTab";
	String META_INTERACTION_TYPE_VIEW_INSTRUCTIONS = "viewInstructions";
	String META_INTERACTION_TYPE_LEGAL_OPEN = "legalOpen";
	String META_INTERACTION_TYPE_END_SESSION = "endSession";
	String META_INTERACTION_TYPE_RATING_DONE = "ratingDone";
	
	/**
	 * Matches the charLength key that createDataObject writes for MIS asset sends.
	 */
	String META_CHAR_LENGTH = "charLength";
	String FROM_APP = "APP";
	String FROM_KB = "KB";
}
