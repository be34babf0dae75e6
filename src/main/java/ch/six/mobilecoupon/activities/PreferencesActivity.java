package ch.six.mobilecoupon.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the settings screens opened from the menu.
 */
public abstract class PreferencesActivity extends SherlockFragmentActivity {
}
