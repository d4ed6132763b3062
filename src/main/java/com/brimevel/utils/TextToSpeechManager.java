/*
 * Keeps one process-wide TextToSpeech engine in static fields and wraps speaking, stopping and
 * switching its language. setup builds the engine; before that, every call that uses the engine is
 * skipped by its null check. Engine readiness is set asynchronously by the init callback, and when
 * an utterance finishes, the single registered listener is notified on the main thread after a 500
 * ms pause.
 */
package com.brimevel.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.brimevel.tools.Tools;

import java.util.Locale;

public class TextToSpeechManager {
  private static TextToSpeech _textToSpeech;
  private static TextToSpeechListener textToSpeechListener;
  private static boolean isTTSEngineOn;
  /**
   * Every speak call uses this same utterance id, so onDone cannot tell utterances apart.
   */
  private static String TTS_UNIQUE_ID = "0000000";
  private static int NATURAL_SPEECH_RATE_IN_MS = 500;

  public interface TextToSpeechListener {
    void onSpeechDone();
  }

  public static void handleMultipleLanguagesActivity(int state, String lang) {
    if (_textToSpeech == null) return;
    // State 0 uses lang itself; any other state picks the other of the two: "fr" becomes "us", and
    // anything else becomes "fr".
    if (state == 0) {
      switchLanguage(lang);
    } else {
      String message = lang.equals("fr") ? "us" : "fr";
      switchLanguage(message);
    }
  }

  public static void setup(Context context, Locale language) {
    // An existing engine is shut down and replaced. With none, a new one is created only on
    // Lollipop or later; on older versions nothing happens.
    if (_textToSpeech != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (_textToSpeech != null) {
        _textToSpeech.shutdown();
        _textToSpeech = null;
        createTextToSpeechInstance(context, language);
      }
    } else {
      createTextToSpeechInstance(context, language);
    }
  }

  private static void createTextToSpeechInstance(Context context, Locale language) {
    _textToSpeech =
        new TextToSpeech(
            context,
            status -> {
              // Runs once the engine finishes initialising, after the constructor has returned. A
              // failed init leaves isTTSEngineOn at its previous value.
              if (status == TextToSpeech.SUCCESS) {
                int result = _textToSpeech.setLanguage(language);
                isTTSEngineOn =
                    !(
                        result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED);
              } else {
                Log.e("TextToSpeechManager", "TextToSpeechManager.setup: TextToSpeech is not available on this device");
              }
            });

    _textToSpeech.setOnUtteranceProgressListener(
        new UtteranceProgressListener() {
          @Override
          public void onStart(String utteranceId) {
          }

          @Override
          public void onDone(String utteranceId) {
            if (textToSpeechListener != null) {
              // onDone is called off the main thread, so the notification is posted to the main
              // looper. The listener is checked again after the delay because removeListener may
              // clear it in the meantime.
              new Handler(Looper.getMainLooper())
                  .postDelayed(
                      () -> {
                        if (textToSpeechListener != null) {
                          textToSpeechListener.onSpeechDone();
                        }
                      },
                      NATURAL_SPEECH_RATE_IN_MS);
            }
          }

          @Override
          public void onError(String utteranceId) {
          }
        });
  }

  public static void speak(String text) {
    if (_textToSpeech != null) {
      // QUEUE_FLUSH drops whatever is speaking or queued, so only the newest text is heard.
      _textToSpeech.speak(
          text, TextToSpeech.QUEUE_FLUSH, null, TTS_UNIQUE_ID);
    }
  }

  public static void stop() {
    if (_textToSpeech != null) {
      _textToSpeech.stop();
    }
  }

  public static boolean isSpeaking() {
    return _textToSpeech != null && _textToSpeech.isSpeaking();
  }

  public static void shutdown() {
    if (_textToSpeech != null) {
      _textToSpeech.shutdown();
    }
  }

  public static void switchLanguage(String newLanguage) {
    if (_textToSpeech != null) {
      // The result of setLanguage is not checked, so engineIsOn keeps the value from setup.
      _textToSpeech.setLanguage(Tools.mapStringToLocale(newLanguage));
    }
  }

  public static boolean engineIsOn() {
    return isTTSEngineOn;
  }

  public static void removeListener() {
    textToSpeechListener = null;
  }

  public static void setListener(TextToSpeechListener listener) {
    textToSpeechListener = listener;
  }
}
