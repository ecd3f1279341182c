/*
 * Receives native ad events keyed by ad unit ID, each carrying either a JSON string of ad details
 * or an error message.
 */
package com.ixvivik.nativeads;

public interface NativeAdProxyCallback 
{
    void onAdLoaded(String adUnitId, String adInfoJson);
    void onAdFailedToLoad(String adUnitId, String errorMessage);
    void onAdClicked(String adUnitId, String adInfoJson);
    void onAdClosed(String adUnitId, String adInfoJson);
    void onAdRevenuePaid(String adUnitId, String adInfoJson);
}
