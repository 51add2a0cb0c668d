/*
 * Holds a rewarded ad alongside its load state. The listener interface reports load success or the
 * error code and message.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.util;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedReference {

    public enum State{
        INITIAL_STATE,
        LOADING_STATE,
        LOAD_FAIL,
        LOAD_DONE;
    }

    public interface RewardedListener{

        void rewardedLoaded();

        void rewardedLoadedError(int erroCode, String errorMessage);
    }

    public RewardedAd rewardedAd;
    public State currentState = State.INITIAL_STATE;

    public boolean isLoaded(){
        // Both are needed: the state alone does not prove the ad field was set.
        return currentState == State.LOAD_DONE && rewardedAd != null;
    }

    @Override
    public String toString() {
        return "RewardedReference{" + "rewardedAd=" + rewardedAd + ", currentState=" + currentState + '}';
    }
}
