package com.priroto.adaptxt.lipi;

import android.speech.RecognitionListener;

/**
 * The listener that KPTWrapSpeechRecognizer hands to the platform's SpeechRecognizer.
 */
public interface KPTWrapRecognitionListener extends RecognitionListener {
}
