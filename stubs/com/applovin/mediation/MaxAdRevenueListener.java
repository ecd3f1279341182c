// Stand-in for AppLovin MAX (an ad service): told of the revenue that an impression paid.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
