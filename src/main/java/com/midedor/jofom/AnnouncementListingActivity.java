package com.midedor.jofom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.midedor.jofom.listings.AnnouncementListingFragment;

/**
 * Hosts the announcement list fragment. The Up target comes from the "from" extra.
 */
public class AnnouncementListingActivity extends ActionBarActivity {

	/**
	 * This is static and shared across instances. It is set only when the intent has extras, and
	 * is MainActivity until then.
	 */
	static String fromActivity;
	Bundle extras;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean result = true;
		int id = item.getItemId();

		// Up is consumed even when fromActivity matches neither activity name.
		if (id == android.R.id.home) {
			if(fromActivity.equals("MainActivity")) {
				Intent upIntent = new Intent(this, MainActivity.class);
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
			} else if(fromActivity.equals("SearchActivity")) {
				Intent upIntent = new Intent(this, SearchActivity.class);
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
			}
			
		} else {
			return super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_listing);
		
		setup_extra();
		
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.announcementListingContainer, new AnnouncementListingFragment(this))
					.commit();
		}
	}
	
	public void setup_extra(){
		extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("from") != null) {
				fromActivity = extras.getString("from");
			} else {
				fromActivity = "MainActivity";
			}
		} else if (fromActivity == null) {
			fromActivity = "MainActivity";
		}
	}
	
}
