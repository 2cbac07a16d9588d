/*
 * Stand-in for the Alibaba NUI speech SDK's Constants (com.alibaba.idst.nui): the event, audio
 * state, log level, VAD mode and voiceprint event enums the app's recognizer uses.
 */
package com.alibaba.idst.nui;

public class Constants {

    /** Events the engine reports through INativeNuiCallback.onNuiEventCallback. */
    public enum NuiEvent {
        EVENT_TRANSCRIBER_STARTED,
        EVENT_TRANSCRIBER_COMPLETE,
        EVENT_SENTENCE_END,
        EVENT_ASR_PARTIAL_RESULT,
        EVENT_ASR_ERROR,
        EVENT_MIC_ERROR
    }

    /** What the engine asks of the app's recorder. */
    public enum AudioState {
        STATE_OPEN,
        STATE_PAUSE,
        STATE_CLOSE
    }

    public enum LogLevel {
        LOG_LEVEL_VERBOSE,
        LOG_LEVEL_INFO;

        /** The level as the number the init params' log_track_level takes. */
        public static int toInt(LogLevel level) {
            return level.ordinal();
        }
    }

    /** P2T: push to talk, the dialog runs from startDialog until stopDialog. */
    public enum VadMode {
        TYPE_P2T
    }

    /** Voiceprint events; this stand-in has no voiceprint engine and reports none. */
    public enum NuiVprEvent {
    }
}
