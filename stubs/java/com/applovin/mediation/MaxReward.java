// Stand-in for AppLovin MAX's MaxReward: the reward handed with onUserRewarded (the project reads none of it).
package com.applovin.mediation;

public class MaxReward {
}
