/*
 * Shows the about page: a resource text filled with the app's version, rendered from HTML with
 * clickable links. Two resource patterns are also turned into links whose matches point to fixed
 * addresses taken from string resources.
 */
package ch.six.mobilecoupon.activities;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import ch.six.mobilecoupon.R;

import com.actionbarsherlock.view.MenuItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileAboutActivity extends PreferencesActivity{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.mobile_coupon_about);
		
		TextView textView = (TextView) findViewById(R.id.couponAboutView);
		// Stays empty if the package lookup fails, so the text is then formatted with an empty
		// version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String aboutText = String.format(getResources().getString(R.string.coupon_about_part, version), "");
		Spanned html = Html.fromHtml(aboutText);
		textView.setText(html);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		Linkify.addLinks(textView, Linkify.ALL);
		textView.setLinkTextColor(Color.BLACK);		

		// Accepts every match of the two patterns below.
		Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
			public final boolean acceptMatch(CharSequence s, int start, int end) {
				return true;
			}
		};

		// Ignores the matched text and links every match to the same resource URL; the next filter
		// does the same for its own pattern.
		Linkify.TransformFilter xSmartFilter = new Linkify.TransformFilter() {
			public final String transformUrl(final Matcher match, String url) {
				return getResources().getString(R.string.xsmart_url);
			}
		};

		Linkify.TransformFilter technologyConsultingFilter = new Linkify.TransformFilter() {
			public final String transformUrl(final Matcher match, String url) {
				return getResources().getString(R.string.technology_consulting_url);
			}
		};

		Pattern xSmartPattern = Pattern.compile(getResources().getString(R.string.xsmart_pattern));
		Pattern technologyPattern = Pattern.compile(getResources().getString(R.string.technology_consulting_pattern));
		String linkScheme = "http://";
		// These pattern links are added after the general Linkify pass over the whole text.
		Linkify.addLinks(textView, technologyPattern, linkScheme, matchFilter, technologyConsultingFilter);
		Linkify.addLinks(textView, xSmartPattern, linkScheme, matchFilter, xSmartFilter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts like the back key; the item still goes to the superclass afterwards.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
