package com.priroto.adaptxt.lipi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

/**
 * The host's part that a phone does for the app: the keyboard's state in the system, the
 * network, and the external storage.
 */
public final class KPTTestHost {

    public static final String KEYBOARD_ID = "com.priroto.adaptxt.lipi/.KPTAdaptxtIME";

    private KPTTestHost() {
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The keyboard enabled or not in the system's list, and the default input method. */
    public static void setKeyboard(boolean enabled, boolean isDefault) {
        ArrayList<InputMethodInfo> list = new ArrayList<InputMethodInfo>();
        list.add(new InputMethodInfo("com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME", "Latin", null));
        if (enabled) {
            list.add(new InputMethodInfo("com.priroto.adaptxt.lipi", "com.priroto.adaptxt.lipi.KPTAdaptxtIME", "Keyboard", null));
        }
        shadowOf((InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(list);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? KEYBOARD_ID : "com.android.inputmethod.latin/.LatinIME");
    }

    /** The phone's Wi-Fi and mobile networks: Wi-Fi connected and active, or neither connected. */
    public static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    private static NetworkInfo network(int type, String typeName, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // A phone's networks have type names; Robolectric's have none until given one.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /** Taps the row of a settings screen that has the given key, as the user does. */
    @SuppressWarnings("deprecation")
    public static void tapPreference(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /**
     * The system's part of typing in a field: creates the keyboard service, hands it the field's
     * input connection and shows its window, as the input method manager does when the field is
     * focused. The engine's binding must be prepared first.
     */
    public static ServiceController<KPTAdaptxtIME> startKeyboard(EditText field) {
        ServiceController<KPTAdaptxtIME> controller = Robolectric.buildService(KPTAdaptxtIME.class).create();
        ShadowLooper.idleMainLooper();
        KPTAdaptxtIME ime = controller.get();
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection), ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** External storage mounted with 1 GB free. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }
}
