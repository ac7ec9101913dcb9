/*
 * Preference screen over the private "jofom_pref" shared preferences that shows stored values as
 * summaries. It shows the unconfirmed phone number, the token, the chosen country, the language of
 * the running locale, and the language mapped from the chosen country. The two helpers map country
 * codes either to country names or to language names.
 */
package com.midedor.jofom;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.midedor.helper.Utility;

public class DeveloperSettings extends PreferenceActivity {
	private final static String TAG = "DeveloperSettings";
	public static final String KEY_PREF_SYNC_CONN = "user_country";
	SharedPreferences pref = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // The name and mode are set before addPreferencesFromResource, so the inflated preferences
        // read and write jofom_pref instead of the default preferences file.
        getPreferenceManager().setSharedPreferencesName("jofom_pref");
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        
		addPreferencesFromResource(R.xml.dev_preferences);

		set_summary();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each findPreference result is dereferenced, so every key must exist in dev_preferences.
	 * Missing stored values show as "0" or "No country".
	 */
	private void set_summary(){
		pref = getPreferenceManager().getSharedPreferences();
        
		Preference  phone = findPreference("phone_number_unconfirmed");
        Preference token = findPreference("token");
		Preference locale = findPreference("locale");
		Preference country = findPreference("user_country");
		Preference running_lang = findPreference("running_lang");

        phone.setSummary( pref.getString("phone_number_unconfirmed", "0")  );
        token.setSummary( pref.getString("token", "0")  );
		country.setSummary("Chosen country: " + get_full_country( pref.getString("user_country", "No country")));
		locale.setSummary( translate_country( Utility.getCurrentRunningLocale(getApplicationContext()) )   );
		running_lang.setSummary( translate_country( pref.getString("user_country", "No country") )  );
    }

	/**
	 * Exact, case-sensitive code match, so "id" is not recognised; unknown codes, including "No
	 * country", are returned unchanged.
	 */
	private String get_full_country(String country){
		String country_name = "";
		if (country.equals("ID")) {
			country_name = "Indonesia";
		} else if (country.equals("PH")) {
			country_name = "Philippines";
		} else if (country.equals("MY")) {
			country_name = "malaysia";
		} else if (country.equals("US")){
			country_name =  "America/US";
		}else{
			country_name = country;
		}
		return country_name;
	}

	

	/**
	 * Case-insensitive match: "id" gives Indonesian, "PH" gives Filipino, and anything else,
	 * including "MY" or "No country", gives English. s must not be null.
	 */
	private String translate_country(String s){
		String selected = "";
		if (s.toLowerCase().equals("ID".toLowerCase())){
			selected = "Indonesian";
		}else if (s.toLowerCase().equals("PH".toLowerCase())){
			selected = "Filipino";
		}else{
			selected = "English";
		}

		return Utility.firstUpperAndTrim(selected);
		
	}
}
