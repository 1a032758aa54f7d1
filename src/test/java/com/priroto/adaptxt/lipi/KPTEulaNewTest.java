/*
 * Tests KPTEulaNew, the activity that resolves as the app's launcher. Accepting it stores
 * "eula.accepted", starts KPTSetupWizardNew and finishes. A later launch then goes straight to the
 * wizard. Declining finishes without storing the flag or starting anything.
 */
package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KPTEulaNewTest {

    /** The launcher, as the home screen starts it. */
    private KPTEulaNew launch() {
        // A MAIN/LAUNCHER intent limited to this package, resolved through the package manager the
        // way the home screen would resolve it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        // Fails if the manifest's launcher entry is any activity other than KPTEulaNew.
        assertEquals(KPTEulaNew.class.getName(), launcher);
        return Robolectric.buildActivity(KPTEulaNew.class, main).setup().get();
    }

    @Test
    public void acceptStoresTheFlagAndOpensTheWizardWhichLaterStartsGoStraightTo() {
        KPTEulaNew eula = launch();
        String preview = ((TextView) eula.findViewById(R.id.eula_text)).getText().toString();
        assertTrue(preview.startsWith("LICENCE AGREEMENT"));
        // The first screen shows a preview of at most 500 characters, while the text after "read
        // more" is longer than that.
        assertTrue(preview.length() <= 500);

        eula.findViewById(R.id.button_read_more).performClick();
        // The eula_text looked up inside eula_large_scroll, which holds the full text.
        TextView full = (TextView) eula.findViewById(R.id.eula_large_scroll).findViewById(R.id.eula_text);
        assertTrue(full.getText().length() > 500);

        eula.findViewById(R.id.button_accept).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(eula).getBoolean("eula.accepted", false));
        // Accepting must start the wizard and finish the EULA screen.
        assertEquals(KPTSetupWizardNew.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
        assertTrue(eula.isFinishing());

        // A second launch in the same test sees the stored flag and forwards to the wizard at
        // once.
        KPTEulaNew again = launch();
        assertEquals(KPTSetupWizardNew.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void declineCloses() {
        KPTEulaNew eula = launch();
        eula.findViewById(R.id.button_decline).performClick();
        assertTrue(eula.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(eula).getBoolean("eula.accepted", false));
        // Declining starts no activity at all.
        assertEquals(null, shadowOf(eula).getNextStartedActivity());
    }
}
