// Stand-in for AppLovin MAX (not served by our registries): the reward of a rewarded ad
// (see MaxRewardImpl).
package com.applovin.mediation;

public interface MaxReward {
}
