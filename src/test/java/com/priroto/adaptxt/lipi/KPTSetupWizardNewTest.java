/*
 * Tests the three steps of KPTSetupWizardNew, which are enabled according to the keyboard state
 * set through KPTTestHost and to the "versionInfo" preferences. Step 1 opens the add-on screen for
 * a result. Step 2 is only enabled once a language version is recorded, and while the keyboard is
 * not enabled it leads to the input method settings. After the keyboard becomes enabled and
 * default, a resume turns step 2 off and step 3 on. Step 3 opens the IME settings, stores the
 * setup-completed flag and finishes the wizard.
 */
package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.priroto.adaptxt.lipi.settings.KPTAdaptxtIMESettings;
import com.priroto.adaptxt.lipi.util.KPTConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KPTSetupWizardNewTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static View step(KPTSetupWizardNew wizard, int stepId) {
        // Each step's enabled state and click are taken from its step_desc child.
        return wizard.findViewById(stepId).findViewById(R.id.step_desc);
    }

    @Test
    public void stepOneOpensTheAddOnScreen() {
        KPTTestHost.setKeyboard(false, false);
        KPTSetupWizardNew wizard = Robolectric.buildActivity(KPTSetupWizardNew.class).setup().get();
        // No "versionInfo" entry exists in this test, so step 2 starts disabled.
        assertFalse(step(wizard, R.id.step_2).isEnabled());

        step(wizard, R.id.step_1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(KPTSetupWizardAddons.class.getName(), started.intent.getComponent().getClassName());
        // The add-on screen is started with request code 9.
        assertEquals(9, started.requestCode);
    }

    @Test
    public void stepsTwoAndThreeFollowTheKeyboardAndStepThreeCompletesTheSetup() {
        // Writing a version for "englishus" before the wizard is built makes step 2 start enabled.
        mContext.getSharedPreferences("versionInfo", 0).edit().putString("englishus", "1.1").commit();
        KPTTestHost.setKeyboard(false, false);
        ActivityController<KPTSetupWizardNew> controller = Robolectric.buildActivity(KPTSetupWizardNew.class).setup();
        KPTSetupWizardNew wizard = controller.get();
        assertTrue(step(wizard, R.id.step_2).isEnabled());
        assertFalse(step(wizard, R.id.step_3).isEnabled());

        step(wizard, R.id.step_2).performClick();
        // Not enabled yet: the dialog sends the user to the input method settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());

        KPTTestHost.setKeyboard(true, true);
        // The wizard is paused and resumed, not recreated, so the new keyboard state must be
        // picked up on resume.
        controller.pause().resume();
        assertFalse(step(wizard, R.id.step_2).isEnabled());
        assertTrue(step(wizard, R.id.step_3).isEnabled());

        step(wizard, R.id.step_3).performClick();
        Intent settings = shadowOf(wizard).getNextStartedActivity();
        assertEquals(KPTAdaptxtIMESettings.class.getName(), settings.getComponent().getClassName());
        // Step 3 stores the setup-completed flag as well as opening the IME settings and
        // finishing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KPTConstants.PREFERENCE_SETUP_COMPLETED, false));
        assertTrue(wizard.isFinishing());
    }
}
