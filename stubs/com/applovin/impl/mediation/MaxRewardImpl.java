// Stand-in for AppLovin MAX (not served by our registries): the reward the stand-in grants
// (1 "coins").
package com.applovin.impl.mediation;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxReward;

public class MaxRewardImpl implements MaxReward {

    private final int amount;
    private final String label;

    public MaxRewardImpl(int amount, @NonNull String label) {
        this.amount = amount;
        this.label = label;
    }

    @NonNull
    @Override
    public String toString() {
        return "MaxReward{amount=" + amount + ", label=" + label + "}";
    }
}
