package com.bp.launcher.activity;

import com.bp.ads.AdLoader;

/**
 * 空的广告监听
 */
class EmptyAdListener implements AdLoader.AdLoadListener {
}
