/*
 * Shows the settings for one learning source, chosen by the account_id extra. The screen is built
 * in code as a scroll view with one inflated row per entry of R.array.learn_from_settings, and
 * each row's view id is its index. Row 0 shows the learning status and starts a learn through
 * KPTATXLearnManagerService when tapped. Row 1 toggles auto update and its alarm, and any later
 * row opens a weekly/monthly cycle dialog while row 1 is checked. Settings persist in
 * mDataBaseCore and alarms go through mUtility. A preference listener, registered in onCreate and
 * removed in onDestroy, posts to mHandler to swap the animation for a static icon when this
 * source's learning key turns false.
 */
package com.priroto.adaptxt.lipi.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.database.KPTDataBaseCore;
import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;
import com.priroto.adaptxt.lipi.util.AccountType;
import com.priroto.adaptxt.lipi.util.Utility;

/**
 * {@link Activity} Class to display the settings for the update from source.
 *
 */
public class KPTSocialAccountSettings extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

  private Context mContext;
  private Utility mUtility;
  private KPTDataBaseCore mDataBaseCore;
  // This variable stores the source which is passed from the previous activity
  private int accountID;
  private String TAG = "KPTSocialAccountSettings";
  /**
   * Parent of the rows. Handlers find rows by position, so children 0, 1 and 2 must be the status,
   * auto update and first cycle row that createUI adds; learn_from_settings therefore needs at
   * least three entries.
   */
  private LinearLayout rootLinear;
  /**
   * Labels from R.array.auto_update_cycle: index 0 is shown for the weekly duration and index 1
   * for any other stored value.
   */
  private String[] mUpdateCycles;
  /**
   * Holds this source's learning preference as read in onCreate; only createUI reads it, to decide
   * whether row 0 starts animated.
   */
  private boolean mIsLearning;


  /**
   * App based suggestions
   */
  public static final int APP_BASED_SUGGGESTIONS = 0;
  /**
   * Access to learn sms account
   */
  public static final int SMS_ID = 1;
  /**
   * Access to learn phone account
   */
  public static final int PHONEBOOK_ID = 2;
  /**
   * Access to learn Facebook account
   */
  public static final int FACEBOOK_ID = 3;
  /**
   * Access to learn Twitter account
   */
  public static final int TWITTER_ID = 4;
  /**
   * Access to learn GMail account
   */
  public static final int GMAIL_ID = 5;
  /**
   * Import the words from the dictionary files.
   */
  public static final int IMPORT_DICTIONARY_ID = 6;


  /**
   * Looping six-frame animation for row 0's icon. onClick replaces it with a new instance on each
   * learn start, and mHandler stops whichever instance is current.
   */
  private AnimationDrawable animation;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Defaults to 0 when the extra is missing, which equals APP_BASED_SUGGGESTIONS and takes the
    // default case below.
    accountID = getIntent().getIntExtra("account_id", 0);

    mContext = KPTSocialAccountSettings.this;
    mDataBaseCore = new KPTDataBaseImplemetation(mContext);
    mUtility = new Utility(mContext);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    // While the activity exists, the listener receives every key change in the default
    // preferences, not just this source's key.
    prefs.registerOnSharedPreferenceChangeListener(this);

    // Picks the learning key and title for the source; ids 0, 6 or any unknown value leave
    // mIsLearning false and the title unchanged.
    switch (accountID) {

      case SMS_ID:
        mIsLearning = prefs.getBoolean("learning_sms", false);
        setTitle(getResources().getString(R.string.account_type_sms));
        break;
      case TWITTER_ID:
        mIsLearning = prefs.getBoolean("learning_twitter", false);
        setTitle(getResources().getString(R.string.account_type_twitter));
        break;
      case FACEBOOK_ID:
        mIsLearning = prefs.getBoolean("learning_facebook", false);
        setTitle(getResources().getString(R.string.account_type_facebook));
        break;

      case GMAIL_ID:
        // Gmail is also the key onSharedPreferenceChanged falls back to for any id it does not
        // match.
        mIsLearning = prefs.getBoolean("Gmail", false);
        setTitle(getResources().getString(R.string.UI_STRING_MENU_ITEM_12_300));
        break;
      case PHONEBOOK_ID:
        mIsLearning = prefs.getBoolean("learning_phone", false);
        setTitle(getResources().getString(R.string.account_type_phone));
        break;
      default:
        break;
    }


    // Each of the six frames lasts 100 ms, so one cycle takes 600 ms, and setOneShot(false)
    // repeats it.
    animation = new AnimationDrawable();
    final Resources res = getResources();
    animation.addFrame(res.getDrawable(R.drawable.progress1), 100);
    animation.addFrame(res.getDrawable(R.drawable.progress2), 100);
    animation.addFrame(res.getDrawable(R.drawable.progress3), 100);
    animation.addFrame(res.getDrawable(R.drawable.progress4), 100);
    animation.addFrame(res.getDrawable(R.drawable.progress5), 100);
    animation.addFrame(res.getDrawable(R.drawable.progress6), 100);
    animation.setOneShot(false);

    /**
     * Get the String Array for Auto Update Cycle settings
     */
    mUpdateCycles = getResources().getStringArray(R.array.auto_update_cycle);

    // When the database reports no account's first launch, update_all is set to true; commit
    // writes it synchronously before the UI is built.
    if (!mDataBaseCore.getAtleastOneAccountsFirstLaunch()) {
      SharedPreferences.Editor sharedPrefEditor = prefs.edit();
      sharedPrefEditor.putBoolean("update_all", true);
      sharedPrefEditor.commit();
    }

    ScrollView scrollView = new ScrollView(mContext);
    rootLinear = new LinearLayout(mContext);
    rootLinear.setOrientation(LinearLayout.VERTICAL);

    // createUI fills rootLinear before it is attached; every later handler depends on the rows it
    // adds.
    createUI(rootLinear, accountID);
    scrollView.addView(rootLinear);
    setContentView(scrollView);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * This method is used to Create User Interface based on the Received Source ID, here source  id is nothing but Account ID
   *
   * @param root Linear Layout to add views
   */
  private void createUI(LinearLayout root, int account) {

    /**
     * Get String Values
     */
    String[] settingTitles = getResources().getStringArray(R.array.learn_from_settings);

    // Read once per build; rows 1 and 2 take their check state, cycle and colour from it.
    KPTDataBaseImplemetation.AccountsDisplayData accountData = mDataBaseCore.getValuesOfAccountType(account);

    // One row per title; the id given to each row after setup is the index i, which onClick
    // switches on.
    for (int i = 0; i < settingTitles.length; i++) {
      RelativeLayout mainLayout = (RelativeLayout) View.inflate(mContext, R.layout.account_settings, null);
      ImageView statusImage = (ImageView) mainLayout.findViewById(R.id.account_setting_account_status_icon);
      CheckedTextView settingMainText = (CheckedTextView) mainLayout.findViewById(R.id.account_settings_mainTxt);
      TextView settingssubText = (TextView) mainLayout.findViewById(R.id.account_settings_subTxt);

      /**
       * Only the auto update row keeps its check mark.
       */
      if (i != 1) {
        settingMainText.setCheckMarkDrawable(new ColorDrawable(Color.TRANSPARENT));
      }

      /**
       * Set The Main Text of the Layout
       */
      settingMainText.setText(settingTitles[i]);

      // Row 0's icon shows the animation while learning, else progress1 when auto update is on,
      // else the sync icon; this status comes from getAutoUpdateStatus, while row 1 uses
      // accountData.
      if (i == 0) {
        /**
         * Get Current Account Status
         */
        boolean autoupdate = mDataBaseCore.getAutoUpdateStatus(accountID);

        if (mIsLearning) {
          statusImage.setBackgroundDrawable(animation);

          /**
           * For Running the Animation for Stack Learning
           */
          if ((statusImage.getBackground() instanceof AnimationDrawable) && (((AnimationDrawable) statusImage.getBackground()).isRunning()) == true) {
            statusImage.removeCallbacks(animation);
          }

          statusImage.post(animation);
        } else if (autoupdate) {
          statusImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress1));
        } else {
          statusImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_popup_sync_1));
        }

        /**
         * Here Account Value is SMS,Twitter,GMail or Facebook then set sub text based on Account type
         */
        if (account == AccountType.eSENT_SMS.learnId) {
          settingssubText.setText(getResources().getString(R.string.account_type_sms));
        } else if (account == AccountType.ePHONE.learnId) {
          settingssubText.setText(getResources().getString(R.string.account_type_phone));
        } else {
          settingssubText.setText(mDataBaseCore.getUserID(account));
        }

        settingMainText.setPadding(10, 10, 100, 0);
        settingssubText.setPadding(10, 0, 100, 8);

      } else if (i == 1) {
        /**
         * Set Checked based on Auto Update Enable/Disable status
         */
        settingMainText.setChecked(accountData.autoUpdateEnable);

        String currentCycle;
        int cycleValue = accountData.autoUpdateCycleValue;

        /**
         * Set Sub Text (Weekly/Monthly) Based on Auto Update Cycle
         */
        if (cycleValue == AccountType.AutoUpdateDuration.eWEEKLY.time) {

          currentCycle = mUpdateCycles[0];
        } else {
          currentCycle = mUpdateCycles[1];
        }

        /**
         * Set Sub Text
         */
        settingssubText.setText(currentCycle);
        // Row 1 hides its icon, so only the status row and the cycle rows show one.
        statusImage.setVisibility(View.GONE);

      } else {

        // Cycle rows start greyed when auto update is off; onClick case 1 recolours row 2 when the
        // toggle changes.
        if (!accountData.autoUpdateEnable) {
          settingMainText.setTextColor(getResources().getColor(R.color.auto_update_frequence_color_disable));
        }

        settingssubText.setText(" ");
        statusImage.setBackgroundResource(R.drawable.ic_menu_more);

        settingMainText.setPadding(10, 10, 100, 0);
        settingssubText.setPadding(10, 0, 100, 8);
      }


      /**
       * Set The Id of the Layout
       */
      mainLayout.setId(i);
      /**
       * Add ClickListener
       */
      mainLayout.setOnClickListener(this);
      /**
       * Set That Layout To MainLayout
       */
      root.addView(mainLayout);
    }
  }


  /**
   * Display Dialog Based on Auto Update Cycle current Status
   */

  private void displayDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

    builder.setTitle(getResources().getString(R.string.cycle));

    // Preselects index 0 for the weekly duration and 1 otherwise, matching the label createUI
    // shows.
    int selectedItem = 0;

    KPTDataBaseImplemetation.AccountsDisplayData accountData = mDataBaseCore.getValuesOfAccountType(accountID);

    int cycleValue = accountData.autoUpdateCycleValue;

    if (cycleValue == AccountType.AutoUpdateDuration.eWEEKLY.time) {
      selectedItem = 0;
    } else {
      selectedItem = 1;
    }

    builder.setInverseBackgroundForced(true);

    // Picking an item saves at once, with no OK step: which 0 stores the weekly duration and any
    // other value stores monthly. The database write comes before setAlarmFromSpinner, which reads
    // the duration back.
    builder.setSingleChoiceItems(R.array.auto_update_cycle, selectedItem, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {

        // Shadows the outer selectedItem and holds a duration value, not a list index.
        int selectedItem = 0;

        String msg;

        if (which == 0) {
          msg = mUpdateCycles[0];
          selectedItem = AccountType.AutoUpdateDuration.eWEEKLY.time;
        } else {
          selectedItem = AccountType.AutoUpdateDuration.eMONTHLY.time;
          msg = mUpdateCycles[1];
        }

        /**
         * Update the Auto Update Cycle to DataBase
         */
        mDataBaseCore.setAutoUpdateDuration(accountID, selectedItem);

        /**
         * Cancel Current Alarm and set it with new Frequency
         */
        setAlarmFromSpinner(accountID);

        /**
         * Set the Current Update Cycle to the TextView
         */
        View root = rootLinear.getChildAt(1);
        // Updates the subtitle of row 1, child 1 of rootLinear, to the chosen label.
        TextView tv = (TextView) root.findViewById(R.id.account_settings_subTxt);
        tv.setText(msg);

        dialog.dismiss();
      }
    });

    /**
     * Cancel the dialog
     */
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

      // Does nothing itself; the dialog closes when the button is pressed.
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Method to set the new alarm based on Auto Update Cycle is Changed
   *
   * @param accountID current source id
   */
  private void setAlarmFromSpinner(int accountID) {
    // The old alarm is cancelled and a new one set, using the duration read back from the
    // database, so the new cycle must already be stored. A null PendingIntent skips both steps.
    PendingIntent pendingIntent = mUtility.createPendingIntentActionLearn(accountID);

    if (pendingIntent != null) {
      mUtility.cancelAlarmManager(pendingIntent);
      mUtility.setAlarmManager(pendingIntent, mDataBaseCore.getAutoUpdateDuration(accountID));
    }
  }


  /**
   * Method to set the alarm manager
   */

  private void setAlarm(int accountID, boolean check) {
    // Enabling arms an alarm only when the stored status is still off, so repeating an enable
    // keeps the existing schedule; disabling always cancels. The status is stored last so that
    // this check reads the previous value.
    if (check) {
      // set the alarm if its not already active.
      // if active do nothing.
      if (!mDataBaseCore.getAutoUpdateStatus(accountID)) {
        PendingIntent pendingIntent = mUtility.createPendingIntentActionLearn(accountID);

        if (pendingIntent != null) {
          mUtility.cancelAlarmManager(pendingIntent);
          mUtility.setAlarmManager(pendingIntent, mDataBaseCore.getAutoUpdateDuration(accountID));
        }
      }
    } else {
      // cancel the alarm.
      PendingIntent pendingIntent = mUtility.createPendingIntentActionLearn(accountID);

      if (pendingIntent != null) {
        mUtility.cancelAlarmManager(pendingIntent);
      }
    }

    mDataBaseCore.setAutoUpdateStatus(accountID, check);
  }


  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    // Maps accountID to its learning preference key; any unmatched id, including app or dictionary
    // ids, falls back to Gmail.
    String accountType = "";

    if (accountID == AccountType.eSENT_SMS.learnId) {
      accountType = "learning_sms";
    } else if (accountID == AccountType.ePHONE.learnId) {
      accountType = "learning_phone";

    } else if (accountID == AccountType.eTWITTER.learnId) {
      accountType = "learning_twitter";

    } else if (accountID == AccountType.eFACEBOOK.learnId) {
      accountType = "learning_facebook";
    } else {
      accountType = "Gmail";
    }

    // Only a change of this source's key to false, or its removal (read as false), triggers
    // message 5; learning turning on is ignored here.
    if (accountType.equalsIgnoreCase(key)) {
      if (!sharedPreferences.getBoolean(key, false)) {

        mHandler.sendEmptyMessage(5);
      }
    }

  }


  /**
   * Created with the no-argument constructor during field initialisation, so it is bound to the
   * looper of the thread that constructs the activity.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(android.os.Message msg) {

      
      // Any exception is dropped silently, for example when rootLinear has no row 0 and getChildAt
      // returns null.
      try {
        switch (msg.what) {
          case 5:

            // Case 5 stops the current animation and shows a static image over a cleared
            // background: progress1 when auto update is on, otherwise the sync icon.
            ImageView imageView = (ImageView) rootLinear.getChildAt(0)
                .findViewById(R.id.account_setting_account_status_icon);

            if (imageView != null) {
              animation.stop();
              imageView.clearAnimation();
              imageView.setBackgroundDrawable(null);

              if (mDataBaseCore.getAutoUpdateStatus(accountID)) {
                imageView.setImageResource(R.drawable.progress1);
              } else {
                imageView.setImageResource(R.drawable.ic_popup_sync_1);
              }
            }
            break;

        }
      } catch (Exception exception) {

      }
    }

  };

  @Override
  public void onClick(View v) {

    // Switches on the row id set in createUI: 0 is the status row, 1 is the auto update row, and
    // any other id is a cycle row.
    switch (v.getId()) {

      case 0:
        // A tap on row 0 is ignored while the current animation runs, so a learn in progress is
        // not restarted.
        if (!animation.isRunning()) {
        // Only Facebook, Twitter and GMail sources are checked for a network first; other sources
        // start learning without it.
        if (accountID == AccountType.eFACEBOOK.learnId || accountID == AccountType.eTWITTER.learnId || accountID == AccountType.eGMAIL.learnId) {

          if(mUtility.checkNetworkConnection()){
            // The action and an extra under the same name carry the account id to
            // KPTATXLearnManagerService.
            Intent service = new Intent(mContext, KPTATXLearnManagerService.class);
            service.setAction(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_LEARN.name());
            service.putExtra(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_LEARN.name(), accountID);
            startService(service);

            ImageView imageView = (ImageView) rootLinear.getChildAt(0)
                .findViewById(R.id.account_setting_account_status_icon);

            // A new instance replaces the field, so mHandler and later isRunning checks see this
            // animation; it uses the same frames as onCreate.
            animation = new AnimationDrawable();
            final Resources res = getResources();
            animation.addFrame(res.getDrawable(R.drawable.progress1), 100);
            animation.addFrame(res.getDrawable(R.drawable.progress2), 100);
            animation.addFrame(res.getDrawable(R.drawable.progress3), 100);
            animation.addFrame(res.getDrawable(R.drawable.progress4), 100);
            animation.addFrame(res.getDrawable(R.drawable.progress5), 100);
            animation.addFrame(res.getDrawable(R.drawable.progress6), 100);
            animation.setOneShot(false);


            // Both layers are cleared first because mHandler and row 1 set a static image with
            // setImageResource, which an ImageView draws over its background animation.
            imageView.setBackgroundDrawable(null);
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(animation);
            imageView.post(animation);

          }else{
            postToast();
          }



        } else {

          // Sources that need no network follow the same steps without the connectivity check.
          Intent service = new Intent(mContext, KPTATXLearnManagerService.class);
          service.setAction(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_LEARN.name());
          service.putExtra(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_LEARN.name(), accountID);
          startService(service);

          /**
           * Get The RelativeLayout based on selected list item
           */
          ImageView imageView = (ImageView) rootLinear.getChildAt(0)
              .findViewById(R.id.account_setting_account_status_icon);

          animation = new AnimationDrawable();
          final Resources res = getResources();
          animation.addFrame(res.getDrawable(R.drawable.progress1), 100);
          animation.addFrame(res.getDrawable(R.drawable.progress2), 100);
          animation.addFrame(res.getDrawable(R.drawable.progress3), 100);
          animation.addFrame(res.getDrawable(R.drawable.progress4), 100);
          animation.addFrame(res.getDrawable(R.drawable.progress5), 100);
          animation.addFrame(res.getDrawable(R.drawable.progress6), 100);
          animation.setOneShot(false);


          imageView.setBackgroundDrawable(null);
          imageView.setImageDrawable(null);
          imageView.setBackgroundDrawable(animation);
          imageView.post(animation);


        }
        }
        break;

      case 1:

        CheckedTextView checkedTextView = (CheckedTextView) v.findViewById(R.id.account_settings_mainTxt);

        // The check mark flips first, so isChecked below reads the new state.
        checkedTextView.toggle();

        // Row 2 is recoloured to show whether the cycle setting is active.
        View root = rootLinear.getChildAt(2);
        CheckedTextView mainTextBeforeselect = (CheckedTextView) root.findViewById(R.id.account_settings_mainTxt);

        if (checkedTextView.isChecked()) {
          mainTextBeforeselect.setTextColor(getResources().getColor(R.color.auto_update_frequence_color_enable));

          ImageView imageView = (ImageView) rootLinear.getChildAt(0)
              .findViewById(R.id.account_setting_account_status_icon);
          // The icon is replaced only when no animation is running, so a learn in progress keeps
          // animating.
          if (!(imageView.getBackground() instanceof AnimationDrawable) || !((AnimationDrawable) imageView.getBackground()).isRunning()) {
            imageView.setBackgroundDrawable(null);
            imageView.setImageResource(R.drawable.progress1);
          }

          setAlarm(accountID, true);


        } else {
          mainTextBeforeselect.setTextColor(getResources().getColor(R.color.auto_update_frequence_color_disable));

          ImageView imageView = (ImageView) rootLinear.getChildAt(0)
              .findViewById(R.id.account_setting_account_status_icon);
          if (!(imageView.getBackground() instanceof AnimationDrawable) || !((AnimationDrawable) imageView.getBackground()).isRunning()) {
            imageView.setBackgroundDrawable(null);
            imageView.setImageResource(R.drawable.ic_popup_sync_1);
          }

          setAlarm(accountID, false);
        }

        break;

      default:
        // Any other row opens the cycle dialog only while row 1's check mark is shown; the view
        // state decides, not the database.
        root = rootLinear.getChildAt(1);
        CheckedTextView mainText = (CheckedTextView) root.findViewById(R.id.account_settings_mainTxt);
        if (mainText.isChecked()) {
          displayDialog();
        }

        break;

    }
  }

  private void postToast() {
    // Shown when row 0 needs a network for its source and none is connected.
    Toast.makeText(mContext, getResources().getString(R.string.no_network_connectivity), Toast.LENGTH_SHORT).show();
  }
}
