package com.alderex;

/**
 * Holds fixed values for the Mocean ad banner code.
 */
public class MoceanConstants {
	
	/**
	 * Update time for the third party ad banner.
	 */
	public final static int THIRDPARTY_BANNER_UPDATE_TIME = 45;
}
