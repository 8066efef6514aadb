package com.gartanor.girl.util;

/**
 * Keys handed to the offer-wall SDK (AppOffersManager.init).
 */
public class InitCore {
	public static final String YOUMI_APP_ID = "YOUMI_APP_ID_PLACEHOLDER";
	public static final String YOUMI_APP_KEY = "YOUMI_APP_KEY_PLACEHOLDER";
}
