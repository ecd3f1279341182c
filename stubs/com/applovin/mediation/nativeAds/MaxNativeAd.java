// Stand-in for AppLovin MAX (an ad service): the texts of a native ad.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private final String title;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final Double starRating;
    /**
     * Set by the loader's destroy(MaxAd); unlike the SDK's ad, this one has no icon or media.
     */
    boolean destroyed;

    public MaxNativeAd(String title, String body, String callToAction, String advertiser, Double starRating) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public Double getStarRating() {
        return starRating;
    }
}
