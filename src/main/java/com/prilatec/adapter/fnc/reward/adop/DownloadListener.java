/*
 * Callback pair for an asynchronous download: a completion id, or failure.
 */
package com.prilatec.adapter.fnc.reward.adop;

public interface DownloadListener {
    void onComplete(String uuid);
    void onFailed();
}
