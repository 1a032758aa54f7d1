/*
 * Runs a three-step setup screen: step 1 opens an addon download screen, step 2 gets this app's
 * keyboard enabled and chosen as the default input method, and step 3 opens the keyboard settings
 * and ends the wizard. Each step's look is rebuilt from live state: whether the "versionInfo"
 * preferences hold any entry, whether an enabled input method's package contains the app's package
 * string, and whether the secure default input method setting contains it. Updates come from
 * onResume, the addon screen's result, a "package_install" preference change and a content
 * observer on Secure settings, and each of them restyles the views found in initViews, so
 * initViews must run first. The shared step1Flag marks that step 1 is done while selection is
 * still pending, which lets onResume open the picker and the observer write the setup-completed
 * flag.
 */
package com.priroto.adaptxt.lipi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priroto.adaptxt.lipi.settings.KPTAdaptxtIMESettings;
import com.priroto.adaptxt.lipi.util.KPTConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * Activity to Display Download and Enable layouts for multiple addons.
 *
 */
public class KPTSetupWizardNew extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = KPTSetupWizardNew.class.getSimpleName();
    /**
     * Request code for the addon screen; onActivityResult only acts on results that carry this
     * code.
     */
    private int ADDON_RESULT = 9;
    private RelativeLayout layout_step1,layout_step2,layout_step3;
    private ImageView step1_image,step2_image,step3_image;
    private TextView text_step1,text_step3,text_step2;
    private TextView status_step1,status_step2;
    /**
     * Set to true by initViewStatus, onActivityResult and updateUIAfterPackageInstallationDone,
     * and never set back to false here. onResume reads it to decide on showing the picker, and the
     * observer reads it to decide on saving setup completion.
     */
    private boolean step1Flag = false;
    /**
     * True after the addon screen returns RESULT_OK and false after it is cancelled. While it is
     * true, "package_install" preference changes are ignored, so the step 1 update does not run a
     * second time.
     */
    private boolean isActivityResultCalled = false;
    private SharedPreferences prefs;
    /**
     * Registered in onCreate on the application context's resolver and unregistered in onDestroy,
     * so it stays active for the whole activity lifetime.
     */
    private MyContentObserver myObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.setupwizard_parent);

        myObserver = new MyContentObserver(new Handler());
        // notifyForDescendants is true, so a change to any Secure setting under this URI calls
        // onChange, and the default input method is one of those settings.
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.Secure.CONTENT_URI, true, myObserver);
        // Must follow setContentView, because initViews finds the step views in the inflated
        // layout.
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister call in finish(), so preference changes reach the activity
        // from resume until it finishes.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Recomputes every step on each resume, because the user may have changed input method
        // settings in the system screens while away.
        initViewStatus();
        // Example: the addon was already downloaded (so step1Flag is true), and the user returns
        // from system settings with the keyboard enabled but another default. All three conditions
        // hold, so the picker is scheduled.
        if(step1Flag && checkAdaptxtIME()&& !android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
        {
            // The message carries no data; mHandler only opens the picker, 300 ms later.
            mHandler.sendEmptyMessageDelayed(0,300);
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread and may open the picker there. Every message, whatever its what value, does the
     * same thing.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            InputMethodManager imm = (InputMethodManager) KPTSetupWizardNew.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
        }
    };

    @Override
    public void finish()
    {
        // Removes the preference listener whenever the activity ends through finish(), which
        // includes the step 3 click path.
        super.finish();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Makes two independent checks. Example: an addon is present, the keyboard is enabled, and
     * another keyboard is the default. Step 1 shows as done, step 2 becomes clickable and
     * step1Flag is set, but step 3 stays disabled because the second check fails.
     */
    private void initViewStatus()
    {
        if(isAddonDownloaded())
        {
            layout_step1.setBackgroundResource(R.drawable.step_completed_bg);
            step1_image.setImageResource(R.drawable.installed_1);
            status_step1.setVisibility(View.VISIBLE);
            status_step1.setText(R.string.UI_STRING_SETUPWIZARD_MENUITEM_DESC_1_300);
            layout_step1.setEnabled(false);
            // This is the exact negation of the condition at the second check, so when an addon
            // exists step 2 is either made active here or marked done below, never both.
            if(!checkAdaptxtIME() || !android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
            {
                step1Flag = true;
                layout_step2.setEnabled(true);
                step2_image.setImageResource(R.drawable.enable_1);
                layout_step2.setBackgroundResource(R.drawable.accept_button);
                text_step2.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
            }
        }
        // This does not depend on the addon, so with no addon and the keyboard already default,
        // step 2 shows done while step 1 stays clickable and step 3 stays disabled.
        if(checkAdaptxtIME() && android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
        {
            layout_step2.setBackgroundResource(R.drawable.step_completed_bg);
            layout_step2.setEnabled(false);
            text_step2.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));

            step2_image.setImageResource(R.drawable.installed_1);
            status_step2.setVisibility(View.VISIBLE);
            status_step2.setText(R.string.UI_STRING_MENUITEM_DESC_20A_700);

            // Step 3 opens only when the keyboard is the default and an addon exists.
            if(isAddonDownloaded())
            {
                text_step3.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
                step3_image.setImageResource(R.drawable.enable_2);
                layout_step3.setBackgroundResource(R.drawable.accept_button);
                layout_step3.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the observer never having been created.
        if (myObserver != null)
            getApplicationContext().getContentResolver().unregisterContentObserver(myObserver);
    }

    /**
     * Each step view reuses the same child ids, so every lookup goes through that step's own
     * container. Steps 2 and 3 start styled and set as disabled, and only step 1 can be clicked
     * until another path enables them.
     */
    public void initViews()
    {
        View step1 = findViewById(R.id.step_1);
        View step2 = findViewById(R.id.step_2);
        View step3 = findViewById(R.id.step_3);

        step1_image = (ImageView) step1.findViewById(R.id.step_number);
        step2_image = (ImageView) step2.findViewById(R.id.step_number);
        step3_image = (ImageView) step3.findViewById(R.id.step_number);

        layout_step1 = (RelativeLayout) step1.findViewById(R.id.step_desc);
        layout_step2 = (RelativeLayout) step2.findViewById(R.id.step_desc);
        layout_step3 = (RelativeLayout) step3.findViewById(R.id.step_desc);

        text_step1 = (TextView)layout_step1.findViewById(R.id.step_title_new);
        text_step2 = (TextView)layout_step2.findViewById(R.id.step_title_new);
        text_step3 = (TextView)layout_step3.findViewById(R.id.step_title_new);

        status_step1 = (TextView)layout_step1.findViewById(R.id.step_status);
        // Step 3 has no status view looked up, so no path shows a status text under it.
        status_step2 = (TextView)layout_step2.findViewById(R.id.step_status);

        step2_image.setImageResource(R.drawable.disable_2);
        step3_image.setImageResource(R.drawable.disable_2);

        layout_step2.setBackgroundResource(R.drawable.disable_step);
        layout_step3.setBackgroundResource(R.drawable.disable_step);

        text_step2.setTextColor(getResources().getColor(R.color.setup_wizard_step_disabled_color));
        text_step3.setTextColor(getResources().getColor(R.color.setup_wizard_step_disabled_color));

        text_step1.setText(R.string.UI_STRING_SETUPWIZARD_HEADER_3);
        text_step2.setText(R.string.UI_STRING_SETUPWIZARD_HEADER_4);
        text_step3.setText(R.string.UI_STRING_SETUPWIZARD_MENUITEM_1_300);

        // Disabled views get no clicks, so the listeners below for steps 2 and 3 cannot fire until
        // some status path enables those layouts.
        layout_step2.setEnabled(false);
        layout_step3.setEnabled(false);

        layout_step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent addonIntent = new Intent(KPTSetupWizardNew.this, KPTSetupWizardAddons.class);
                // The result comes back through onActivityResult under ADDON_RESULT.
                startActivityForResult(addonIntent, ADDON_RESULT);
            }
        });

        layout_step2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // If the keyboard is enabled but not the default, the system picker lets the user
                // choose it. Otherwise a dialog sends the user to the input method settings, where
                // the keyboard can be enabled.
                if (checkAdaptxtIME() && !android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
                {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showInputMethodPicker();
                }
                else
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(KPTSetupWizardNew.this);
                    alertDialogBuilder.setTitle(R.string.UI_STRING_DIALOG_TITLE_3_7003);
                    alertDialogBuilder.setMessage(R.string.UI_STRING_SETUPWIZARD_DIALOG_MSG_1_300);
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent inputMethodSettingsIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                            // Opens the system input method settings as a new task and clears any
                            // activities already in that task.
                            inputMethodSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(inputMethodSettingsIntent);
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        layout_step3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent settingsIntent = new Intent(KPTSetupWizardNew.this, KPTAdaptxtIMESettings.class);
                // Opens the settings screen in a new task, or brings an existing instance to the
                // front, before the wizard closes.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                KPTSetupWizardNew.this.startActivity(settingsIntent);
                // Writes the completion flag only once, then finish() closes the wizard and
                // removes the preference listener.
                if (!prefs.getBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, false)) 
               {
                SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, true);
               editor.commit();
               }
                KPTSetupWizardNew.this.finish();
            }
        });
    }

    /**
     * Returns true when any enabled input method's package name contains the app's package string.
     * This tests that the keyboard is enabled, not that it is the default, and an empty list gives
     * false.
     */
    public boolean checkAdaptxtIME() {
        boolean isIMESelected = false;
        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ArrayList<InputMethodInfo> inputMethods = (ArrayList<InputMethodInfo>) imeManager.getEnabledInputMethodList();
        for (InputMethodInfo inputMethodInfo : inputMethods) {
            if (inputMethodInfo.getPackageName().contains("com.priroto.adaptxt.lipi")){
                isIMESelected = true;
                break;
            }
        }
        return isIMESelected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code are ignored.
        if (requestCode == ADDON_RESULT)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // Set before the UI update so that a later "package_install" preference change
                // does not repeat this work.
                isActivityResultCalled = true;

                layout_step1.setBackgroundResource(R.drawable.step_completed_bg);
                step1_image.setImageResource(R.drawable.installed_1);
                status_step1.setVisibility(View.VISIBLE);
                status_step1.setText(R.string.UI_STRING_SETUPWIZARD_MENUITEM_DESC_1_300);
                layout_step1.setEnabled(false);

                // If the keyboard is not enabled, step 2 becomes active. If it is enabled and the
                // default, step 3 opens and setup is marked complete. If it is enabled but not the
                // default, neither branch runs, and the onResume call that follows this result
                // leaves it to initViewStatus.
                if(!checkAdaptxtIME())
                {
                    step1Flag = true;
                    layout_step2.setEnabled(true);
                    text_step2.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
                    step2_image.setImageResource(R.drawable.enable_1);
                    layout_step2.setBackgroundResource(R.drawable.accept_button);
                    text_step2.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
                }
                else if(checkAdaptxtIME() && android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
                {
                    text_step3.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
                    step3_image.setImageResource(R.drawable.enable_2);
                    layout_step3.setBackgroundResource(R.drawable.accept_button);
                    layout_step3.setEnabled(true);

                    if (!prefs.getBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, false)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, true);
                        editor.commit();
                    }
                }
            }

            // Cancelling allows preference-driven updates again.
            if(resultCode == Activity.RESULT_CANCELED)
            {
                isActivityResultCalled = false;
            }
        }
    }

    /**
     * Called from the "package_install" preference path. It differs from the result path in two
     * ways: step1Flag is always set, and step 2 also opens when the keyboard is enabled but not
     * the default.
     */
    private void updateUIAfterPackageInstallationDone()
    {
        step1Flag = true;

        layout_step1.setBackgroundResource(R.drawable.step_completed_bg);
        step1_image.setImageResource(R.drawable.installed_1);
        status_step1.setVisibility(View.VISIBLE);
        status_step1.setText(R.string.UI_STRING_SETUPWIZARD_MENUITEM_DESC_1_300);
        layout_step1.setEnabled(false);

        if(!checkAdaptxtIME() || !android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
        {
            layout_step2.setEnabled(true);
            text_step2.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
            step2_image.setImageResource(R.drawable.enable_1);
            layout_step2.setBackgroundResource(R.drawable.accept_button);
        }
        else if(checkAdaptxtIME() && android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
        {
            text_step3.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
            step3_image.setImageResource(R.drawable.enable_2);
            layout_step3.setBackgroundResource(R.drawable.accept_button);
            layout_step3.setEnabled(true);

            if (!prefs.getBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, true);
                editor.commit();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Reacts to any change of the "package_install" key, whatever its value, unless the addon
        // screen already reported success.
        if(!isActivityResultCalled && key.equals("package_install"))
        {
            // View changes must happen on the UI thread; runOnUiThread runs the update at once if
            // already there, and posts it otherwise.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateUIAfterPackageInstallationDone();
                }
            });
        }
    }

    /**
     * Returns true when the "versionInfo" preferences file holds at least one entry of any key; an
     * empty or missing file gives false.
     */
    private boolean isAddonDownloaded() {
        Map<String, ?> map = getSharedPreferences("versionInfo", MODE_PRIVATE).getAll();
        int addonSize = map.size();
        if(addonSize>0)
            return true;
        return false;
    }

    /**
     * An inner class, so onChange can reach the activity's views, preferences and
     * isAddonDownloaded.
     */
    class MyContentObserver extends ContentObserver
    {
        public MyContentObserver(Handler h)
        {
            // The Handler passed in onCreate belongs to the main thread, so onChange runs there
            // and may update views.
            super(h);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // This fires for any Secure setting change. It acts only when Adaptxt is the default,
            // and then enables step 3 once an addon is downloaded.
            if(android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).contains("com.priroto.adaptxt.lipi"))
            {
                layout_step2.setBackgroundResource(R.drawable.step_completed_bg);
                layout_step2.setEnabled(false);
                step2_image.setImageResource(R.drawable.installed_1);
                status_step2.setVisibility(View.VISIBLE);
                status_step2.setText(R.string.UI_STRING_MENUITEM_DESC_20A_700);
                text_step2.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
                if(isAddonDownloaded())
                {
                    text_step3.setTextColor(getResources().getColor(R.color.setup_wizard_eula_color));
                    step3_image.setImageResource(R.drawable.enable_2);
                    layout_step3.setBackgroundResource(R.drawable.accept_button);
                    layout_step3.setEnabled(true);
                }

                // Setup is marked complete only when step 1 was finished in this session or found
                // done on resume.
                if(step1Flag)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, true);
                    editor.commit();
                }
            }

        }

    }
}
