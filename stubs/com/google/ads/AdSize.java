package com.google.ads;

/** Stand-in for the AdMob banner size. */
public class AdSize {
}
