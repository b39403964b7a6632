package com.bp.ads;

import com.bp.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the ad units the app requests, by unit id, with their format:
 * 1 native, 2 interstitial, 3 banner, 4 rewarded, 5 app open.
 */
public class AdConfig {
    private static final Map<String, Integer> adUnits = new ConcurrentHashMap<>();

    public static void registerAdUnit(String adUnitId, int type) {
        if (adUnitId == null) {
            return;
        }
        adUnits.put(adUnitId, type);
        Logger.debug("ads --> register unit type=" + type + " id=" + adUnitId);
    }
}
