package com.google.ads.mediation;

/** Stand-in for the AdMob mediation request handed to a custom event. */
public class MediationAdRequest {
}
