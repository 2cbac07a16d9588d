/*
 * Stand-in for the Alibaba NUI speech SDK's INativeNuiCallback: how the engine talks to the app
 * (events, audio pulls, recorder state, volume, voiceprint events, log lines).
 */
package com.alibaba.idst.nui;

public interface INativeNuiCallback {

    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2,
                            KwsResult kwsResult, AsrResult asrResult);

    /** Fills buffer with up to len bytes of audio; answers the byte count, or -1 when none. */
    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiAudioRMSChanged(float rms);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);

    void onNuiLogTrackCallback(Constants.LogLevel level, String log);
}
