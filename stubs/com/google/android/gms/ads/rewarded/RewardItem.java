/*
 * Stand-in for Google Mobile Ads: the reward a rewarded ad grants.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
