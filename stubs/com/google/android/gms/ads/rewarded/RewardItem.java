/*
 * STAND-IN for Google Mobile Ads (RewardItem): the reward that a rewarded ad grants.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
