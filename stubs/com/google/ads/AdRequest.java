package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad request, which is not rebuilt here: it carries nothing.
 */
public class AdRequest
{
}
