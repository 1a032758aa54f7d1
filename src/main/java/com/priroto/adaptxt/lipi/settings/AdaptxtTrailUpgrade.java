/*
 * Sends the user to the store listing of the premium package. When "premium_user" is true it first
 * shows a dialog giving the remaining trial days, with a button that opens the store and one that
 * just closes. Otherwise it opens the store at once and finishes, so no screen of its own is left
 * behind. The activity also finishes on any window focus change.
 */
package com.priroto.adaptxt.lipi.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.priroto.adaptxt.lipi.R;

public class AdaptxtTrailUpgrade  extends PreferenceActivity{

    private SharedPreferences mSharedPreference;
    private ContextThemeWrapper mContextWrapper;

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs on every focus change, gained or lost, so the activity finishes as soon as its
        // window focus changes.
        finish();
        super.onWindowFocusChanged(hasFocus);

    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity already extends ContextThemeWrapper, so before Honeycomb the activity itself
        // serves as the dialog context. From Honeycomb on, a Holo wrapper gives the dialog Holo
        // styling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mContextWrapper = (ContextThemeWrapper) AdaptxtTrailUpgrade.this;
        }
        else
        {
            mContextWrapper = new ContextThemeWrapper( this, android.R.style.Theme_Holo );
        }

        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to false when unset, so a user with no stored value goes straight to the store.
        boolean isPaidCust = mSharedPreference.getBoolean("premium_user", false);

        if (isPaidCust)
        {
            showPaidAlertDialog();
        }
        else
        {
            launchProIntent();
            finish();
        }
    }

    public void showPaidAlertDialog() {

        // Defaults to 30 when the key is missing; the value fills the placeholder of the message
        // string below.
        int trailPeriod = mSharedPreference.getInt(
                "adaptxt_trial_days_remaining", 30);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContextWrapper);
        dialog.setTitle(getResources().getString(
                R.string.UI_STRING_SETTINGS_ITEM_2_300));
        dialog.setCancelable(true);
        String message = String.format(
                getResources().getString(R.string.UI_STRING_DIALOG_MSG_1_300),
                trailPeriod);
        dialog.setMessage(message);
        dialog.setPositiveButton(
                getResources().getString(
                        R.string.UI_STRING_DIALOG_BUTTON_LABEL_1_300),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The positive button opens the store and closes the activity; the
                        // negative button below only closes it.
                        launchProIntent();
                        finish();
                    }
                });

        dialog.setNegativeButton(
                getResources().getString(
                        R.string.UI_STRING_DIALOG_BUTTON_LABEL_2_300),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        dialog.create();
        dialog.show();

    }

    /**
     * First tries the market: URI. If no activity can handle it, the ActivityNotFoundException
     * fallback opens the web store URL instead. An exception from the second startActivity is not
     * caught.
     */
    public void launchProIntent() {
        Intent intent = new Intent();
        // NEW_TASK opens the store in its own task, apart from this activity, which finishes right
        // after.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            intent.setData(Uri.parse("market://details?id=com.priroto.adaptxt.premium"));
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.priroto.adaptxt.premium"));
            startActivity(intent);
        }
    }
}
