/*
 * Drives the keyboard customisation panel. createDialogView builds the header buttons and option
 * tabs, and openOption rebuilds the content frame for the chosen tab as a list, grid, seek bar,
 * picture or swap view. Each user choice goes straight to mTheme and mCustomization. mChanged,
 * mFontSize and mKeyHeight hold what save() later writes to the themes database and the
 * preferences. The screen calls back in through enableSeekbar, updateTempThumbnails,
 * enableApplySwapView and enableUndoOption, and createDialogView must run before anything that
 * touches mUndo, mSave or mContent.
 */
package com.priroto.adaptxt.lipi.customisation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.priroto.adaptxt.lipi.KPTAdaptxtActivityInputView;
import com.priroto.adaptxt.lipi.KPTAdaptxtActivityKBCustomization;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

/**
 * The customisation panel of the customisation screen: a header (reset, undo, save, close) and
 * the options theme, background (pictures and key transparency), font, font size, key height and
 * key swap. Changes show at once on the screen's keyboard and are kept only when saved: the theme
 * in the themes database, the rest in the preferences. Key swaps are kept when applied.
 */
public class KPTKeyboardCustomizationDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	// The base colours of the keyboard colour themes, in the order of R.array.keyboard_color_items;
	// -1 keeps the theme's own.
	private static final int[] KEYBOARD_COLORS = { -1, 0xFF0D47A1, 0xFF1B5E20, 0xFFB71C1C };
	/**
	 * Indexed by grid position in FontAdapter and in the font click handler; entry 0 hands the
	 * theme's default font back to setUserSelectedFont.
	 */
	private static final String[] FONTS = { KPTAdaptxtTheme.DEFAULT_FONT, "DejaVuSerif.ttf", "DejaVuSansMono.ttf" };
	/**
	 * The font size seek bar runs from 0 to MAX_FONT_SIZE - MIN_FONT_SIZE and adds MIN_FONT_SIZE
	 * to its progress: progress 6 gives size 18.
	 */
	private static final int MIN_FONT_SIZE = 12;
	private static final int MAX_FONT_SIZE = 32;
	/**
	 * The key height bar works in dp, from 0 to 35 over a 35 dp base, and the result is turned
	 * into pixels: progress 10 at density 2 gives 45 dp, which is 90 px.
	 */
	private static final int MIN_KEY_HEIGHT_DP = 35;
	private static final int MAX_KEY_HEIGHT_DP = 70;
	/**
	 * Each tab gets this class as its click listener, and onClick passes any id it does not
	 * otherwise handle to openOption.
	 */
	private static final int[] OPTIONS = { R.id.customization_dialog_option_keyboard_color,
			R.id.customization_dialog_option_picture_background, R.id.customization_dialog_option_font_style,
			R.id.customization_dialog_option_font_size, R.id.customization_dialog_option_key_height,
			R.id.customization_dialog_option_swap_keys };

	private final Activity mActivity;
	private final KPTAdaptxtTheme mTheme;
	private final LinearLayout mParent;
	private final KPTAdaptxtActivityKBCustomization mCustomization;
	private final KPTAdaptxtActivityInputView mInputView;
	private final SharedPreferences mPrefs;
	/**
	 * The undo, save and apply buttons are stored so the screen can enable them later through the
	 * public enable methods.
	 */
	private View mUndo;
	private View mSave;
	private View mApplySwap;
	/**
	 * Holds the open option's views; openOption empties and refills it on every switch.
	 */
	private FrameLayout mContent;
	/**
	 * Non-null only while the picture option is open, so enableSeekbar can reach the bar that is
	 * showing.
	 */
	private SeekBar mTransparencySeekbar;
	/**
	 * Slot 0 holds the landscape picture and slot 1 the portrait picture; the slot number is also
	 * the request code used to pick a picture.
	 */
	private final Bitmap[] mThumbnails = new Bitmap[2];
	/**
	 * The id of the open tab, 0 until createDialogView opens the first one.
	 */
	private int mOpenOption;
	/**
	 * Set by markChanged and cleared by save; one of the three checks in anyCustomizationDone.
	 */
	private boolean mChanged;
	/**
	 * The transparency bar is rebuilt each time its option opens, so its enabled state is kept
	 * here between openings.
	 */
	private boolean mSeekbarEnabled;
	private boolean mApplySwapEnabled;
	/**
	 * -1 means no size has been chosen, and save then removes the preference.
	 */
	private int mFontSize;
	/**
	 * The chosen height is stored in pixels; -1 means none has been chosen.
	 */
	private int mKeyHeight;

	public KPTKeyboardCustomizationDialog(Activity activity, KPTAdaptxtTheme theme, LinearLayout parent,
			KPTAdaptxtActivityKBCustomization customization, KPTAdaptxtActivityInputView inputView) {
		mActivity = activity;
		mTheme = theme;
		mParent = parent;
		mCustomization = customization;
		mInputView = inputView;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing preference reads as -1, the same value save uses to mean "remove the key".
		mFontSize = mPrefs.getInt(KPTAdaptxtTheme.PREF_FONT_SIZE, -1);
		mKeyHeight = mPrefs.getInt(KPTAdaptxtTheme.PREF_KEY_HEIGHT, -1);
		// The transparency bar starts enabled only when getCurrentThemeType returns -1; otherwise
		// it waits for enableSeekbar.
		mSeekbarEnabled = theme.getCurrentThemeType() == -1;
	}

	/**
	 * Puts the header buttons into header and the options into the panel, the theme option open.
	 */
	public void createDialogView(LinearLayout header) {
		// When inflate is given a root it attaches the layout to that root and returns the root,
		// so the lookups below search the header.
		View buttons = View.inflate(mActivity, R.layout.customization_dialog_header, header);
		buttons.findViewById(R.id.customization_dialog_reset).setOnClickListener(this);
		mUndo = buttons.findViewById(R.id.customization_dialog_undo);
		mUndo.setOnClickListener(this);
		// Undo starts disabled; the screen turns it on through enableUndoOption once there is a
		// swap to undo.
		mUndo.setEnabled(false);
		mSave = buttons.findViewById(R.id.customization_dialog_save);
		mSave.setOnClickListener(this);
		buttons.findViewById(R.id.customization_dialog_close).setOnClickListener(this);
		View panel = View.inflate(mActivity, R.layout.customization_dialog_layout, mParent);
		mContent = (FrameLayout) panel.findViewById(R.id.customization_dialog_content);
		for (int option : OPTIONS) {
			panel.findViewById(option).setOnClickListener(this);
		}
		// The fonts are Latin ones.
		panel.findViewById(R.id.customization_dialog_option_font_style).setEnabled(mCustomization.isLatin());
		// mOpenOption is still 0 here, so the swap clean-up at the top of openOption is skipped.
		openOption(R.id.customization_dialog_option_keyboard_color);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.customization_dialog_reset) {
			reset();
		} else if (id == R.id.customization_dialog_undo) {
			// Undo reverts only the last key swap, through the screen.
			mCustomization.undoLastSwap();
		} else if (id == R.id.customization_dialog_save) {
			// Save writes everything first, then closes the screen.
			save();
			mCustomization.finishActivity();
		} else if (id == R.id.customization_dialog_close) {
			// The screen closes at once when nothing is pending; otherwise the user is asked
			// whether to save.
			if (anyCustomizationDone()) {
				exitCustomizationDialog();
			} else {
				mCustomization.finishActivity();
			}
		} else if (id == R.id.apply_swap) {
			applySwaps();
		} else {
			// Any id not handled above is an option tab.
			openOption(id);
		}
	}

	private void openOption(int option) {
		// Leaving the swap tab ends swap selection and turns the glide view back on. Reopening the
		// same tab, as reset does, keeps swap mode.
		if (mOpenOption == R.id.customization_dialog_option_swap_keys && option != mOpenOption) {
			mCustomization.setSwapOptionsSelected(false);
			mCustomization.enableGlideView(true);
		}
		mOpenOption = option;
		mContent.removeAllViews();
		// Both views belonged to the old content; nulling them lets enableSeekbar and
		// enableApplySwapView skip views that are no longer shown.
		mTransparencySeekbar = null;
		mApplySwap = null;
		if (option == R.id.customization_dialog_option_keyboard_color) {
			ListView list = (ListView) View.inflate(mActivity, R.layout.customization_keyboard_color_layout, null);
			list.setAdapter(ArrayAdapter.createFromResource(mActivity, R.array.keyboard_color_items,
					android.R.layout.simple_list_item_single_choice));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list position picks the base colour from KEYBOARD_COLORS, so the two
					// must keep the same order.
					setKeyboardColor(KEYBOARD_COLORS[position]);
				}
			});
			mContent.addView(list);
		} else if (option == R.id.customization_dialog_option_picture_background) {
			// Passing mContent as the root attaches the layout directly, so there is no addView
			// here.
			View pictures = View.inflate(mActivity, R.layout.create_picture_layout, mContent);
			bindThumbnail((ImageView) pictures.findViewById(R.id.theme_image), 0,
					KPTAdaptxtActivityKBCustomization.ORIENTATION_LS);
			bindThumbnail((ImageView) pictures.findViewById(R.id.theme_select_image), 1,
					KPTAdaptxtActivityKBCustomization.ORIENTATION_PR);
			mTransparencySeekbar = (SeekBar) pictures.findViewById(R.id.seekbar_photo);
			int transparency = mTheme.getCurrentCustomTransparency();
			// -1 means no custom transparency has been set, and the bar then shows 255.
			mTransparencySeekbar.setProgress(transparency == -1 ? 255 : transparency);
			mTransparencySeekbar.setEnabled(mSeekbarEnabled);
			mTransparencySeekbar.setOnSeekBarChangeListener(this);
		} else if (option == R.id.customization_dialog_option_font_style) {
			GridView fonts = (GridView) View.inflate(mActivity, R.layout.customize_option_gridview, null);
			fonts.setAdapter(new FontAdapter());
			fonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mTheme.setUserSelectedFont(FONTS[position]);
					mCustomization.changeFontStyle();
					markChanged();
				}
			});
			mContent.addView(fonts);
		} else if (option == R.id.customization_dialog_option_font_size) {
			SeekBar size = (SeekBar) View.inflate(mActivity, R.layout.customization_option_font_size, null);
			size.setMax(MAX_FONT_SIZE - MIN_FONT_SIZE);
			// With no size chosen, the default text dimension is turned from pixels into sp and
			// offset: 36 px at scaledDensity 2 is 18, which gives progress 6.
			size.setProgress(mFontSize == -1 ? (int) (mActivity.getResources().getDimension(R.dimen.primary_text_size)
					/ mActivity.getResources().getDisplayMetrics().scaledDensity) - MIN_FONT_SIZE : mFontSize - MIN_FONT_SIZE);
			size.setOnSeekBarChangeListener(this);
			mContent.addView(size);
		} else if (option == R.id.customization_dialog_option_key_height) {
			SeekBar height = (SeekBar) View.inflate(mActivity, R.layout.customization_keyboard_height, null);
			float density = mActivity.getResources().getDisplayMetrics().density;
			height.setMax(MAX_KEY_HEIGHT_DP - MIN_KEY_HEIGHT_DP);
			// The current height comes from the first key, in pixels turned into dp: 100 px at
			// density 2 is 50 dp, which gives progress 15.
			height.setProgress((int) (mInputView.getKeyboard().getKeys().get(0).height / density) - MIN_KEY_HEIGHT_DP);
			height.setOnSeekBarChangeListener(this);
			mContent.addView(height);
		} else if (option == R.id.customization_dialog_option_swap_keys) {
			View swap = View.inflate(mActivity, R.layout.customization_swap_layout, mContent);
			mApplySwap = swap.findViewById(R.id.apply_swap);
			mApplySwap.setOnClickListener(this);
			// The apply button takes the remembered state, so reopening the tab does not re-enable
			// it.
			mApplySwap.setEnabled(mApplySwapEnabled);
			mCustomization.enableGlideView(false);
			mCustomization.setSwapOptionsSelected(true);
		}
	}

	/**
	 * A colour theme: the keyboard in the base colour, the keys lighter, white letters.
	 */
	private void setKeyboardColor(int base) {
		// Colour -1 fills all six slots with -1, which leaves every colour to the base theme. Any
		// other base becomes six shades: for a channel of 13, blend 0.7 gives 13 + 242 × 0.7 =
		// 182.
		int[] colors = base == -1 ? new int[] { -1, -1, -1, -1, -1, -1 }
				: new int[] { base, blend(base, .7f), blend(base, .25f), blend(base, .55f), Color.WHITE, base };
		// The colours are copied into the theme's own array in place, so that array needs at least
		// six slots.
		System.arraycopy(colors, 0, mTheme.mCustomThemeColors, 0, colors.length);
		mTheme.isCustomizationInProgress = true;
		mCustomization.changeKeyboardAndFontColors();
		// The glide trace takes the 0.7 blend, or -1 after a reset.
		mCustomization.changeGlideTraceColor(colors[1]);
		markChanged();
	}

	/**
	 * Moves each channel toward 255 by the fraction given: red 100 with 0.25 becomes 100 + 155 ×
	 * 0.25 = 138. Color.rgb returns an opaque colour, so any alpha is dropped.
	 */
	private static int blend(int color, float white) {
		return Color.rgb((int) (Color.red(color) + (255 - Color.red(color)) * white),
				(int) (Color.green(color) + (255 - Color.green(color)) * white),
				(int) (Color.blue(color) + (255 - Color.blue(color)) * white));
	}

	/**
	 * A tap on a picture removes it; on an empty thumbnail it picks one, which the screen's
	 * onActivityResult receives with the slot as the request code.
	 */
	private void bindThumbnail(ImageView view, final int slot, final String orientation) {
		view.setImageBitmap(mThumbnails[slot]);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A slot that already has a picture is cleared; only an empty slot starts the
				// picture chooser.
				if (mThumbnails[slot] != null) {
					mCustomization.removePictureBG(orientation);
					markChanged();
				} else {
					// The slot is used as the request code: 0 for landscape, 1 for portrait.
					mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), slot);
				}
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made by setProgress in openOption are ignored, so opening a tab does not mark
		// the panel changed.
		if (!fromUser) {
			return;
		}
		// Any bar other than the photo and font size bars is the key height bar.
		if (seekBar.getId() == R.id.seekbar_photo) {
			mTheme.setCustomTransparency(progress);
			mCustomization.setKeyTransparency(progress);
		} else if (seekBar.getId() == R.id.font_size_seekbar) {
			mFontSize = MIN_FONT_SIZE + progress;
			mCustomization.changeFontSize(mFontSize);
		} else {
			mKeyHeight = (int) ((MIN_KEY_HEIGHT_DP + progress) * mActivity.getResources().getDisplayMetrics().density);
			mCustomization.changeKeyboardHeight(mKeyHeight);
		}
		// All three bars mark the panel changed, which enables Save.
		markChanged();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void markChanged() {
		mChanged = true;
		enableDisableOptions(true);
	}

	private void applySwaps() {
		// Applying the swaps also clears the pending map and the changed flag, so
		// anyCustomizationDone and save stop counting them. Apply and undo are then disabled.
		mCustomization.onSwapKeys();
		mCustomization.resetSwapMap();
		mCustomization.setSwapKeysChanged(false);
		enableApplySwapView(false);
		enableUndoOption(false);
	}

	/**
	 * With the swap option open, the swaps of this language go; else the look goes back to the
	 * base theme's.
	 */
	private void reset() {
		// With the swap tab open, reset affects only the swaps and leaves the look as it is.
		if (isSwapResetSelected()) {
			mCustomization.resetSwapKeys(true);
			mCustomization.resetSwapMap();
			mCustomization.setSwapKeysChanged(false);
			enableApplySwapView(false);
			enableUndoOption(false);
			return;
		}
		mTheme.resetCustomValues();
		mFontSize = -1;
		// -1 makes save remove both preference keys, so the defaults come back on the next load.
		mKeyHeight = -1;
		mCustomization.changeKeyboardPictureBG();
		mInputView.changeKeyboardBGTemporary(null);
		mThumbnails[0] = null;
		mThumbnails[1] = null;
		// setKeyboardColor calls markChanged, so a reset counts as a change and enables Save.
		setKeyboardColor(-1);
		mCustomization.setKeyTransparency(255);
		mCustomization.changeFontStyle();
		mCustomization.changeFontSize(-1);
		// The keyboard shows the default height in pixels, while mKeyHeight stays -1.
		mCustomization.changeKeyboardHeight((int) mActivity.getResources().getDimension(R.dimen.key_height));
		// Rebuilding the open tab shows the reset values in its controls.
		openOption(mOpenOption);
	}

	private void save() {
		// Pending swaps are applied first so they are kept along with the look.
		if (mCustomization.getSwapKeyChanged()) {
			applySwaps();
		}
		// The picture background is set before its preference is read and the theme is saved.
		mCustomization.setPictureBackground();
		mTheme.setCustomBGPreffs(mCustomization.getBgpreference());
		mTheme.saveCustomTheme();
		SharedPreferences.Editor editor = mPrefs.edit();
		if (mFontSize == -1) {
			editor.remove(KPTAdaptxtTheme.PREF_FONT_SIZE);
		} else {
			editor.putInt(KPTAdaptxtTheme.PREF_FONT_SIZE, mFontSize);
		}
		if (mKeyHeight == -1) {
			editor.remove(KPTAdaptxtTheme.PREF_KEY_HEIGHT);
		} else {
			editor.putInt(KPTAdaptxtTheme.PREF_KEY_HEIGHT, mKeyHeight);
		}
		// commit writes synchronously, so the values are stored before finishActivity runs.
		editor.commit();
		mChanged = false;
		mCustomization.setPictureCustomizationDone(false);
	}

	public boolean anyCustomizationDone() {
		// Counts a pending look change, pending swaps, or a picture change made on the screen.
		return mChanged || mCustomization.getSwapKeyChanged() || mCustomization.getPictureCustomizationState();
	}

	/**
	 * Asks whether to save the changes before the screen closes.
	 */
	public void exitCustomizationDialog() {
		// Three choices: save and close, close without saving, or cancel, which leaves the screen
		// open.
		new AlertDialog.Builder(mActivity).setMessage(R.string.UI_STRING_KBCUSTOM_MESSAGE_1_200)
				.setPositiveButton(R.string.UI_STRING_KBCUSTOM_BUTTON_3_200, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save();
						mCustomization.finishActivity();
					}
				}).setNegativeButton(R.string.UI_STRING_KBCUSTOM_ITEM_6_200, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCustomization.finishActivity();
					}
				}).setNeutralButton(android.R.string.cancel, null).show();
	}

	/**
	 * The key transparency can be set once the keyboard has its own colours or picture.
	 */
	public void enableSeekbar() {
		// The flag covers the bar the next time the picture tab is built.
		mSeekbarEnabled = true;
		if (mTransparencySeekbar != null) {
			mTransparencySeekbar.setEnabled(true);
		}
	}

	/**
	 * thumbnail is the picture chosen for the orientation, null when it is removed.
	 */
	public void updateTempThumbnails(String orientation, Bitmap thumbnail) {
		// Any orientation other than ORIENTATION_LS goes to slot 1. Only an open picture tab is
		// rebuilt to show the change.
		mThumbnails[KPTAdaptxtActivityKBCustomization.ORIENTATION_LS.equals(orientation) ? 0 : 1] = thumbnail;
		if (mOpenOption == R.id.customization_dialog_option_picture_background) {
			openOption(mOpenOption);
		}
	}

	public void updateTempThumbnailsDefault(String landscapePath, String portraitPath) {
		// The landscape slot is set directly and the portrait slot goes through
		// updateTempThumbnails, so one rebuild shows both. decodeFile returns null for a file it
		// cannot decode.
		mThumbnails[0] = landscapePath == null ? null : BitmapFactory.decodeFile(landscapePath);
		updateTempThumbnails(KPTAdaptxtActivityKBCustomization.ORIENTATION_PR,
				portraitPath == null ? null : BitmapFactory.decodeFile(portraitPath));
	}

	/**
	 * Save can be used only while there is something to save.
	 */
	public void enableDisableOptions(boolean enable) {
		// Only the Save button is toggled here.
		mSave.setEnabled(enable);
	}

	/**
	 * The key height chosen, in pixels; -1 while none is.
	 */
	public int getCustomizedKeyHeight() {
		return mKeyHeight;
	}

	public void enableUndoOption(boolean enable) {
		mUndo.setEnabled(enable);
	}

	public void enableApplySwapView(boolean enable) {
		// The state is stored even while the swap tab is closed, so the next openOption applies
		// it.
		mApplySwapEnabled = enable;
		if (mApplySwap != null) {
			mApplySwap.setEnabled(enable);
		}
	}

	public boolean isSwapResetSelected() {
		// reset uses this to choose between clearing swaps and resetting the look.
		return mOpenOption == R.id.customization_dialog_option_swap_keys;
	}

	/**
	 * Each font drawn by KPTDrawableCanvas.
	 */
	private class FontAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FONTS.length;
		}

		@Override
		public Object getItem(int position) {
			return FONTS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new image view for each cell, drawing the font's preview on the background
			// drawable.
			ImageView view = new ImageView(mActivity);
			view.setImageDrawable(new KPTDrawableCanvas(mActivity,
					mActivity.getResources().getDrawable(R.drawable.background), FONTS[position]));
			// The minimum height keeps every preview the gallery height.
			view.setMinimumHeight((int) mActivity.getResources().getDimension(R.dimen.customization_gallery_height));
			return view;
		}
	}
}
