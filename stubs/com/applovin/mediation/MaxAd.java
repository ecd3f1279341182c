// Stand-in for AppLovin MAX (an ad service): a loaded ad.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/**
 * MaxAd is an interface in the SDK; here it is a class whose values the constructor fixes.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxNativeAd nativeAd;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;

    public MaxAd(String adUnitId, MaxNativeAd nativeAd, String networkName, String networkPlacement, double revenue) {
        this.adUnitId = adUnitId;
        this.nativeAd = nativeAd;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }
}
