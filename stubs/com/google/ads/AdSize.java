package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's banner size, which is not rebuilt here.
 */
public class AdSize
{
	public AdSize(int pWidth, int pHeight)
	{
	}
}
