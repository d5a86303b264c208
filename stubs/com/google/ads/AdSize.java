/*
 * Stand-in for the legacy AdMob SDK's banner size, which is not rebuilt here.
 */
package com.google.ads;

public class AdSize
{
	public AdSize(int pWidth, int pHeight)
	{
	}
}
