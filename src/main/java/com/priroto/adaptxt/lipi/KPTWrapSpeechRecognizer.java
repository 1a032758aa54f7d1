package com.priroto.adaptxt.lipi;

import android.content.Context;
import android.content.Intent;
import android.speech.SpeechRecognizer;

import java.lang.reflect.Method;

/**
 * Thin wrapper around {@link android.speech.SpeechRecognizer}.
 */
public class KPTWrapSpeechRecognizer
{
    /** Network operation timed out. */
    public static final int ERROR_NETWORK_TIMEOUT = SpeechRecognizer.ERROR_NETWORK_TIMEOUT;
    /** Other network related errors. */
    public static final int ERROR_NETWORK = SpeechRecognizer.ERROR_NETWORK;
    /** Audio recording error. */
    public static final int ERROR_AUDIO = SpeechRecognizer.ERROR_AUDIO;
    /** Server sends error status. */
    public static final int ERROR_SERVER = SpeechRecognizer.ERROR_SERVER;
    /** Other client side errors. */
    public static final int ERROR_CLIENT = SpeechRecognizer.ERROR_CLIENT;
    /** No speech input */
    public static final int ERROR_SPEECH_TIMEOUT = SpeechRecognizer.ERROR_SPEECH_TIMEOUT;
    /** No recognition result matched. */
    public static final int ERROR_NO_MATCH = SpeechRecognizer.ERROR_NO_MATCH;
    /**
     * Re-exported so callers can read recognition results without referring to SpeechRecognizer.
     */
    public static final String RESULTS_RECOGNITION = SpeechRecognizer.RESULTS_RECOGNITION;
    private SpeechRecognizer mSpeechRecognizer;
    static Method mSpeechRecognizer_createSpeechRecognizer;
    private static final String TAG = "KPTWrapSpeechRecognizer";    
    static
    {
        // Fails class loading when the platform has no speech recognizer
        try
        {
            Class.forName("android.speech.SpeechRecognizer");
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

    }
    
    /**
     * The body is empty on purpose. Calling this forces class initialisation, so the static check
     * above runs and throws when SpeechRecognizer is absent.
     */
    public static void checkAvailable() {
	}
    
    public KPTWrapSpeechRecognizer(Context context)
    {
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static boolean isRecognitionAvailable(Context context)
    {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    public void setRecognitionListener(KPTWrapRecognitionListener aRecognitionListener)
    {
        // The listener is passed straight through, so KPTWrapRecognitionListener must be usable as
        // a platform RecognitionListener.
        mSpeechRecognizer.setRecognitionListener(aRecognitionListener);
    }

    public void startListening(Intent aIntent)
    {
        mSpeechRecognizer.startListening(aIntent);
    }

    public void destroy()
    {
    	try {
    		mSpeechRecognizer.destroy();
		} catch (Exception e) {
			// failures while destroying are ignored
		}
        
    }

    public void cancel()
    {
        mSpeechRecognizer.cancel();
    }
}
