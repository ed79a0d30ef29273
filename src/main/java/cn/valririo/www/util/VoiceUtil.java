/*
 * Each speak call builds its own text-to-speech engine and speaks one utterance once the engine
 * has initialised. Whichever path ends the request shuts the engine down and reports through
 * OnSpeakDone.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.UUID;

/** Speaks text with the system text-to-speech engine and reports when it is done. */
public class VoiceUtil {

    public interface OnSpeakDone {
        /** success: spoken to the end; utteranceId: the request. */
        void onDone(boolean success, String utteranceId);
    }

    public static void speak(Context context, final String text, final OnSpeakDone callback) {
        // The one-element array lets the init listener reach the engine created in this same
        // statement.
        final TextToSpeech[] holder = new TextToSpeech[1];
        holder[0] = new TextToSpeech(context.getApplicationContext(), status -> {
            TextToSpeech tts = holder[0];
            if (status != TextToSpeech.SUCCESS) {
                tts.shutdown();
                // The utterance id is null here, since nothing was queued.
                callback.onDone(false, null);
                return;
            }
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    tts.shutdown();
                    callback.onDone(true, utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    tts.shutdown();
                    callback.onDone(false, utteranceId);
                }
            });
            // The random id ties the progress callbacks to this request.
            String utteranceId = UUID.randomUUID().toString();
            // An immediate ERROR means no progress callback will follow, so the engine is shut
            // down and the failure reported here.
            if (tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId) == TextToSpeech.ERROR) {
                tts.shutdown();
                callback.onDone(false, utteranceId);
            }
        });
    }
}
