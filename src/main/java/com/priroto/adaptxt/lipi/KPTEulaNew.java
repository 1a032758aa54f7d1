package com.priroto.adaptxt.lipi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class KPTEulaNew extends Activity {
	private static final String ASSET_EULA = "EULA";
	private TextView mEulaText;
	private ImageView mAdaptxtLogo;
	private ScrollView mEulaLess,mEulaLarge;
	private Button mMoreEula;

	/**
	 * <p>
	 * Called when the activity is first created. If the EULA was already
	 * accepted, the setup wizard is launched directly; otherwise the start of
	 * the EULA is shown.
	 * </p>
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean eulaCheckFlag = PreferenceManager
				.getDefaultSharedPreferences(this)
				.getBoolean("eula.accepted", false);
		// Once accepted, the EULA is skipped and finish() drops this screen from the back stack.
		if (eulaCheckFlag) {
			Intent intent = new Intent(this, KPTSetupWizardNew.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();              
		                                                          }
		else{
			setContentView(R.layout.eula_layout);
			mAdaptxtLogo=(ImageView)findViewById(R.id.adaptxt_logo);  
			mEulaLess=(ScrollView)findViewById(R.id.eula_less_scroll);
			mMoreEula=(Button)findViewById(R.id.button_read_more);
			mEulaLarge=(ScrollView)findViewById(R.id.eula_large_scroll);
			mEulaText=(TextView)findViewById(R.id.eula_text);
			CharSequence eula = readEula(this);
			// Preview is the first 500 characters; Math.min keeps a shorter or empty EULA
			// (readEula gives "" on failure) from throwing.
			CharSequence cs = eula.subSequence(0, Math.min(500, eula.length()));      		
			mEulaText.setText(cs);
		}
	}

	public void readFullEula(View view) {
	    	mAdaptxtLogo.setVisibility(View.GONE);
	    	mEulaLess.setVisibility(View.GONE);
	    	mMoreEula.setVisibility(View.GONE);
	    	mEulaLarge.setVisibility(View.VISIBLE);
	    	// Looked up inside mEulaLarge so the full text lands in that scroll view's eula_text,
	    	// not the preview's.
	    	mEulaText=(TextView)mEulaLarge.findViewById(R.id.eula_text);
	    	mEulaText.setVisibility(View.VISIBLE);
	    	CharSequence cs = readEula(this);
		    mEulaText.setText(cs);
		}
	public void closeEula(View view) {				
			finish();

		}
	public void acceptEula(View view) {
			// Mark the eula status as accepted
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			editor.putBoolean("eula.accepted", true);
			// commit writes synchronously, so the flag is stored before the wizard starts and
			// later launches skip the EULA.
			editor.commit();
			Intent intent = new Intent(this, KPTSetupWizardNew.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		}
	
	/**
	 * 
	 * @param activity
	 * @return Content from the EULA asset file, or an empty string if it
	 *         cannot be read
	 */
	private CharSequence readEula(Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets()
					.open(ASSET_EULA)));
			String line;
			StringBuilder buffer = new StringBuilder();
			// readLine strips line endings; each line gets '\n' back, so the text always ends with
			// one.
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			// Runs on success and failure; in stays null if opening the asset failed.
			closeStream(in);
		}
	}
	
	/**
	 * This function will close the Stream used if it is open and will do
	 * nothing otherwise
	 * 
	 * @param stream
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
		
	
}
