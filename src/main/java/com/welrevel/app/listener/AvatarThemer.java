/*
 * Lets the user pick a colour style for the avatar image and a background view from a popup, and
 * stores the choice in shared preferences under one key. init must run first: setTheme writes to
 * the avatar and background views that init records. Clicking the attached view toggles a popup of
 * eight swatches, each tagged with a style name. Choosing one passes its tag to setTheme, which
 * saves it and maps it to an avatar drawable and a background drawable. Any name it does not know
 * falls back to dark blue.
 */
package com.welrevel.app.listener;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welrevel.app.MainActivity;
import com.welrevel.app.R;

/**
 * Theme selector for avatar.
 * 
 */
public class AvatarThemer implements View.OnClickListener {
	private static final String TAG = "AvatarClickListener";

	/**
	 * Preference key; its value is a style name such as "red".
	 */
	private static final String PROP_STYLE = "themer_style";
	
	private SharedPreferences mPrefs;
	private PopupWindow mPopupWindow;
	private MainActivity mActivity;
	private LayoutInflater mInflater;
	private ImageView mAvatar;
	private View mBackground;
	
	public AvatarThemer(MainActivity act, LayoutInflater inflater, SharedPreferences prefs) {
		mActivity = act;
		mInflater = inflater;
		mPrefs = prefs;
	}

	/**
	 * Set theme based on dashboard element for background colour.
	 * @param avatar Avatar ImageView.
	 * @param background Background view colour.
	 */
	public void init(ImageView avatar, View background) {
		mAvatar = avatar;
		mBackground = background;
		
        // With nothing saved yet, the dark blue style is used.
        String style = mPrefs.getString(PROP_STYLE, "dark_blue");
        setTheme(style);
	}

	/**
	 * Sets (and remembers) style of avatar and background.
	 * @param style Style as String.
	 */
    public void setTheme(String style) {
        // A null style is neither saved nor applied.
        if (style != null) {
            // Remember next time.
            mPrefs.edit().putString(PROP_STYLE, style).commit();
	        if (style.equals("red")) {
	        	setTheme(R.drawable.avatar_red, R.drawable.red);
	    	} else if (style.equals("light_blue")) {
	    		setTheme(R.drawable.avatar_light_blue, R.drawable.light_blue);
	    	} else if (style.equals("green")) {
	    		setTheme(R.drawable.avatar_green, R.drawable.green);
	    	} else if (style.equals("brown")) {
	    		setTheme(R.drawable.avatar_brown, R.drawable.brown);
	    	} else if (style.equals("pink")) {
	    		setTheme(R.drawable.avatar_pink, R.drawable.pink);
	    	} else if (style.equals("purple")) {
	    		setTheme(R.drawable.avatar_purple, R.drawable.purple);
	    	} else if (style.equals("yellow")) {
	    		setTheme(R.drawable.avatar_yellow, R.drawable.yellow);
	    	} else {
	    		// Reached for "dark_blue" and for any string not matched above.
	    		setTheme(R.drawable.avatar_dark_blue, R.drawable.dark_blue);
	    	}
        }
    }

    /**
     * Sets avatar image and background resources.
     * @param avatar Resource of avatar.
     * @param back Resource of background.
     */
    public void setTheme(int avatar, int back) {
    	// Needs the views set by init; before that these fields are null.
    	mAvatar.setImageResource(avatar);
    	mBackground.setBackgroundResource(back);
    }

	@Override
	public void onClick(View v) {
		// The popup is built on the first click and reused after that.
		if (mPopupWindow == null) {
			View avatar = mInflater.inflate(R.layout.avatars, null);
		
			mPopupWindow = new PopupWindow(avatar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			
			// A background drawable is set so that touches outside the popup can dismiss it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setOutsideTouchable(true);
			
			AvatarSelectListener listener = new AvatarSelectListener();
			// Each swatch's tag must be one of the style strings setTheme matches, since the tag
			// itself is passed to setTheme.
			avatar.findViewWithTag("dark_blue").setOnClickListener(listener);
			avatar.findViewWithTag("red").setOnClickListener(listener);
			avatar.findViewWithTag("brown").setOnClickListener(listener);
			avatar.findViewWithTag("light_blue").setOnClickListener(listener);
			avatar.findViewWithTag("purple").setOnClickListener(listener);
			avatar.findViewWithTag("pink").setOnClickListener(listener);
			avatar.findViewWithTag("yellow").setOnClickListener(listener);
			avatar.findViewWithTag("green").setOnClickListener(listener);
		}
		// A second click on the same view closes the popup.
		if(mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// Opens below the clicked view, offset 50 px right and 30 px up; these are raw pixels,
			// not scaled for density.
			mPopupWindow.showAsDropDown(v, 50, -30);
		}
	}
	
	/**
	 * Called to record current user selection.
	 */
	class AvatarSelectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The swatch's tag is taken as the style name; a tag that is not a String would throw
			// ClassCastException.
			setTheme((String)v.getTag());
		}
	}
}
