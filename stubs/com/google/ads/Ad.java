package com.google.ads;

/** Stand-in for the AdMob ad type: an ad that a listener is told about. */
public interface Ad {
}
