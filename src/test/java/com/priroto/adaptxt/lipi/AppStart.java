/*
 * Runs the app's startup under Robolectric and reports what appears on screen. The start test
 * first sets up the host: keyboard settings, Wi-Fi, engine binding, and an add-on store served
 * from target/store. It then picks what to start from the app.start property. "keyboard" opens the
 * keyboard service over an EditText, an empty value resolves the launcher activity, and any other
 * value is an activity class name. show passes the root view to printTexts, which walks the
 * visible view tree depth-first and prints non-empty texts and the preview keyboard's key labels,
 * then draws the root into target/start.png.
 */
package com.priroto.adaptxt.lipi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.stubs.FolderHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the launcher activity from the manifest (or the activity named
 * by -Dapp.start, e.g. settings.KPTAdaptxtIMESettings, or with -Dapp.start=keyboard the keyboard
 * service on a text field), prints the texts on its screen and saves the screen as
 * target/start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(KPTStoreTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The phone's part: the system's keyboard settings, an active network, and binding the
        // app's core service when the app asks.
        KPTTestHost.setKeyboard(false, false);
        KPTTestHost.setWifi(true);
        KPTEngineTestSupport.prepareBinding();
        // The add-on store is the local stand-in, serving the folder target/store.
        File storeFolder = new File("target/store");
        storeFolder.mkdirs();
        // The endpoint goes into a system property before any activity is created, so the app's
        // add-on setup reads this server's URL. mkdirs above makes sure the served folder exists
        // on a fresh target folder.
        System.setProperty(KPTSetupWizardAddons.ADDON_STORE_ENDPOINT, new FolderHttpServer(storeFolder).getUrl());

        String name = System.getProperty("app.start", "");
        // The keyboard case returns early because the drawn window belongs to the service, not to
        // an activity.
        if (name.equals("keyboard")) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            EditText field = new EditText(activity);
            activity.setContentView(field);
            System.out.println("Started the keyboard on a text field");
            // get() is the running input method service. Its getWindow() is the service's dialog,
            // and that dialog's getWindow().getDecorView() is the root that show prints and draws.
            show(KPTTestHost.startKeyboard(field).get().getWindow().getWindow().getDecorView());
            return;
        }
        Intent intent;
        // With no name, the package manager resolves the MAIN/LAUNCHER activity of the app's own
        // package. If the manifest declares none, launcher is null and the next line throws
        // NullPointerException.
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = launcher.activityInfo.name;
        } else {
            // Short names are relative to the app package: "settings.KPTAdaptxtIMESettings"
            // becomes "com.priroto.adaptxt.lipi.settings.KPTAdaptxtIMESettings". A name that
            // already starts with "com." is used as given.
            if (!name.startsWith("com.")) {
                name = "com.priroto.adaptxt.lipi." + name;
            }
            intent = new Intent();
        }
        // An unknown name makes Class.forName throw ClassNotFoundException and fails the run. The
        // cast is unchecked, so a class that is not an Activity is not caught on this line.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
        // The component is set on the intent in both cases, so the launcher case keeps its MAIN
        // action and LAUNCHER category while still naming the class directly.
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Idling runs what creation, start and resume posted to the main looper, so the printed
        // texts and the picture show the settled screen.
        ShadowLooper.idleMainLooper();

        System.out.println("Started " + name);
        show(activity.getWindow().getDecorView());
    }

    private static void show(View root) throws Exception {
        printTexts(root);
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value has no effect. Each run overwrites the same
        // target/start.png.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // The return comes before the child loop, so a hidden or gone view is skipped together
        // with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The preview keyboard draws its keys instead of holding TextViews, so its labels are
        // gathered onto one line. A key without a label appends "null".
        if (view instanceof KPTAdaptxtActivityInputView) {
            StringBuilder keys = new StringBuilder("  keys:");
            for (Keyboard.Key key : ((KPTAdaptxtActivityInputView) view).getKeyboard().getKeys()) {
                keys.append(' ').append(key.label);
            }
            System.out.println(keys);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
