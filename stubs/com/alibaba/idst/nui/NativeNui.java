/*
 * Stand-in for the Alibaba NUI speech SDK's NativeNui. The real class drives a native engine that
 * streams the app's audio to Alibaba Cloud's speech service and reports what it hears. This one
 * keeps the engine's outward flow and recognises no words: initialize checks the init params
 * (token and url present), setParams keeps the recognition params, startDialog opens the app's
 * recorder, reports EVENT_TRANSCRIBER_STARTED and pulls audio through onNuiNeedAudioData on its own
 * thread until stopDialog, which stops pulling, closes the recorder and reports
 * EVENT_TRANSCRIBER_COMPLETE. Return codes are the SDK's documented ones (0 success, 2400xx).
 */
package com.alibaba.idst.nui;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeNui {

    private static final int SUCCESS = 0;
    private static final int ILLEGAL_PARAM = 240002;
    private static final int ILLEGAL_INIT_PARAM = 240003;
    private static final int NECESSARY_PARAM_LACK = 240004;
    private static final int NULL_LISTENER_ERROR = 240006;
    private static final int SDK_NOT_INIT = 240011;
    private static final int SDK_ALREADY_INIT = 240012;
    private static final int DIALOG_INVALID_STATE = 240013;

    /** Each pull asks for 20 ms of 16-bit mono audio at the params' sample rate. */
    private static final int FRAME_MS = 20;
    private static final int DEFAULT_SAMPLE_RATE = 16000;

    /** Test hook: the callback and init params of the last engine initialised, for a test standing in for the server. */
    public static volatile INativeNuiCallback lastCallback;
    public static volatile String lastInitParams;

    private INativeNuiCallback callback;
    private JSONObject params = new JSONObject();
    private Thread audioThread;
    private volatile boolean pulling;

    public synchronized int initialize(INativeNuiCallback callback, String parameters,
                                       Constants.LogLevel level, boolean saveLog) {
        if (this.callback != null) return SDK_ALREADY_INIT;
        if (callback == null) return NULL_LISTENER_ERROR;
        JSONObject init;
        try {
            init = new JSONObject(parameters == null ? "" : parameters);
        } catch (JSONException e) {
            return ILLEGAL_INIT_PARAM;
        }
        if (init.optString("token").isEmpty() || init.optString("url").isEmpty()) {
            return NECESSARY_PARAM_LACK;
        }
        this.callback = callback;
        lastCallback = callback;
        lastInitParams = parameters;
        return SUCCESS;
    }

    public synchronized int setParams(String parameters) {
        if (callback == null) return SDK_NOT_INIT;
        try {
            params = new JSONObject(parameters == null ? "" : parameters);
        } catch (JSONException e) {
            return ILLEGAL_PARAM;
        }
        return SUCCESS;
    }

    public synchronized int startDialog(Constants.VadMode vadMode, String dialogParams) {
        if (callback == null) return SDK_NOT_INIT;
        if (pulling) return DIALOG_INVALID_STATE;
        final INativeNuiCallback cb = callback;
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED, SUCCESS, 0, null, null);
        JSONObject nls = params.optJSONObject("nls_config");
        int rate = nls == null ? DEFAULT_SAMPLE_RATE : nls.optInt("sample_rate", DEFAULT_SAMPLE_RATE);
        final int len = rate * 2 * FRAME_MS / 1000;
        pulling = true;
        audioThread = new Thread(() -> {
            byte[] buffer = new byte[len];
            while (pulling) {
                long begin = System.currentTimeMillis();
                // No engine listens, so what the app hands over is dropped.
                cb.onNuiNeedAudioData(buffer, len);
                // Pulls no faster than real time, whether or not the recorder blocks.
                long rest = FRAME_MS - (System.currentTimeMillis() - begin);
                if (rest > 0) {
                    try {
                        Thread.sleep(rest);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "nui_audio");
        audioThread.start();
        return SUCCESS;
    }

    public synchronized int stopDialog() {
        if (callback == null) return SDK_NOT_INIT;
        if (!pulling) return DIALOG_INVALID_STATE;
        stopPulling();
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        callback.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, SUCCESS, 0, null, null);
        return SUCCESS;
    }

    public synchronized int release() {
        stopPulling();
        callback = null;
        params = new JSONObject();
        return SUCCESS;
    }

    /** Ends the pull thread and waits for its last pull, so the recorder is not read after close. */
    private void stopPulling() {
        pulling = false;
        Thread thread = audioThread;
        audioThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
