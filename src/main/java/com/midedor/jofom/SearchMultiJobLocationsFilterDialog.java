/*
 * Runs a stepwise location filter for job search. A first dialog offers all locations, city-based
 * or area-based filtering, and the last two open a province list, then a city list, and for area
 * mode an area list, each built from names the target fragment supplies. The chosen path is saved
 * to shared preferences as one colon-separated string whose last token names the level (province,
 * city or area), or as the localized "search all" text alone. After saving, the listener's
 * onApplyJobLocationsFilter is called so it can read the filter back through the static getters.
 * The follow-up AlertDialogs share the parsed selection and the latest option arrays through
 * instance fields, and every list and callback goes through the target fragment's
 * SearchMultiJobLocationsFilterListener.
 */
package com.midedor.jofom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.helper.Pref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMultiJobLocationsFilterDialog extends DialogFragment {

    // Save user selected filters to shared preference
    private static String SHARED_PREFERENCE_NAME = "last_searched_job_locations";

    public ArrayList<Integer> selectedJobLocationsIndex;
    /**
     * Display labels of the form "name (count)" from the most recent getAvailableJob* call. Each
     * call overwrites it, and when the listener returns null the previous array is returned
     * unchanged, which is null before any successful call.
     */
    private CharSequence[] availableJobLocations;
    /**
     * Same rows and order as availableJobLocations but without the counts, and with the raw key
     * "others" instead of its localized label.
     */
    private String[] availableCleanJobLocations;
    /**
     * Index 0 holds the stripped province name and index 1 its count as text. Index 1 is reset to
     * "0" on each displayLocationListing call, so a row without a bracketed count parses as 0.
     */
    private String[] selectedProvince = {"0", "0", "0"};
    /**
     * Same layout as selectedProvince for the city picked in area mode. City rows always carry a
     * count, so index 1 is overwritten on every pick.
     */
    private String[] selectedCity = {"0", "0", "0"};

    AlertDialog alertDialog;
    AlertDialog.Builder dialogBuilder;

    /**
     * Receives every list request and the apply/cancel callbacks. It is read in onCreate from the
     * fragment set as this dialog's target.
     */
    private SearchMultiJobLocationsFilterListener targetFragment;

    /**
     * Set to true just before each onApplyJobLocationsFilter call, so that onDismiss does not also
     * report a cancel.
     */
    private boolean submitted;

    private boolean[] listViewSelectedLocationsInternalCounter;

    // Google analytics tracker
    static Tracker trackMe = null;

    /**
     * Caches the application's tracker in the static trackMe, which is shared by all instances. It
     * is called from onCreateDialog, so trackMe is set before the city branch of
     * displayLocationListing sends through it. The cast requires the application class to be
     * GlobalState.
     */
    public void setup_google_analytic(Activity activity) {

        // Obtain the shared Tracker instance.
        trackMe = ((GlobalState) activity.getApplication()).getTracker(
                GlobalState.TrackerName.APP_TRACKER);
    }

    /**
     * DialogFragment receives the dismissal of its own dialog here. Options 1 and 2 dismiss that
     * dialog while submitted is still false, so onCancelJobLocationsFilter fires at that point,
     * before the province dialog appears.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        // Call the cancel callback if the search was not submitted
        if (!submitted)
            targetFragment.onCancelJobLocationsFilter();
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Close the dialog before pausing
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

    }

    /**
     * The cast throws ClassCastException if the target fragment does not implement the listener.
     * With no target set, targetFragment is null and the first callback fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set the target fragment for callback later
        targetFragment = (SearchMultiJobLocationsFilterListener) getTargetFragment();

        selectedJobLocationsIndex = new ArrayList<Integer>();

        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the first-level chooser with nothing preselected (checked index -1). The click index
     * follows arraySpinner's order: 0 is search all, 1 is city based and 2 is area based.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setup_google_analytic(getActivity());

        // Add static option for all jobs, city and area
        final CharSequence[] arraySpinner = {getActivity().getResources().getString(R.string.search_all), getActivity().getResources().getString(R.string.city_based), getActivity().getResources().getString(R.string.area_based)};

        // Setup the option dialog
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getActivity().getString(R.string.fragment_job_location_dialog));
        dialogBuilder.setSingleChoiceItems(arraySpinner, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // The context is taken from the clicked dialog so the follow-up dialogs can still
                // be built after this one is dismissed.
                Dialog clickedDialog = (Dialog) dialog;
                final Context context = clickedDialog.getContext();

                switch (which) {
                    case 0:
                        // Stores the localized search-all text alone, which both getters later
                        // read back as a one-element list.
                        String filter = getActivity().getResources().getString(R.string.search_all);
                        Pref.setMyStringPref(getActivity(), SHARED_PREFERENCE_NAME, "" + filter);
                        submitted = true;
                        targetFragment.onApplyJobLocationsFilter();
                        dialog.dismiss();
                        break;

                    case 1:
                        // The value of which (1 or 2) is passed on unchanged as the cases
                        // selector.
                        dialog.dismiss();
                        displayLocationListing(which, context);
                        break;

                    case 2:
                        dialog.dismiss();
                        displayLocationListing(which, context);
                        break;
                }
            }

        });

        return dialogBuilder.create();
    }

    /**
     * Returns every saved token, including the trailing level token. The localized "others" label
     * is mapped back to the raw key "others" so it matches the names the listener supplies. For
     * example, "P:C1:C2:city" gives [P, C1, C2, city], and an unset preference becomes the single
     * search-all string after the reset.
     */
    public static ArrayList<String> getLastSearchedJobLocations(Context context){
        String savedLocationsString = Pref.getMyStringPref(context, SHARED_PREFERENCE_NAME);

        // apps pertama kali jalan dia tak save sapa-sapa lg. so, kita set first time
        // nak susun balik filter lokasi dia tengok last save. kalau last pilih All, taktau code susun guna dia.
        // so, kita reset last search lokasi
        if(savedLocationsString.equals(Pref.EMPTY_STRING)) {
            resetLastSearchedLocation(context);
            savedLocationsString = Pref.getMyStringPref(context, SHARED_PREFERENCE_NAME);
        }

        ArrayList<String> selectedJobLocationsFromShared = new ArrayList<String>();

        // Tokens are split on every colon, so a location name that itself contains a colon comes
        // back as several tokens.
        for(String locationName: savedLocationsString.split(":"))
        {
            if(locationName.equals(context.getResources().getString(R.string.others))){
                selectedJobLocationsFromShared.add("others");
            }else
                selectedJobLocationsFromShared.add(locationName);
        }

        return selectedJobLocationsFromShared;
    }

    /**
     * Returns only the finest-level names, newest first. Trace for "P:C:A1:A2:area": the tokens
     * are [P, C, A1, A2, area]; the type is area and is dropped, leaving [P, C, A1, A2]; the first
     * two are removed, leaving [A1, A2]; the reverse gives [A2, A1]. "P:province" ends as [P].
     */
    @SuppressLint("DefaultLocale")
    public static ArrayList<String> getLastSearchedJobLocationsForDisplay(Context context){
        String savedLocationsString = Pref.getMyStringPref(context, SHARED_PREFERENCE_NAME);

        // apps pertama kali jalan dia tak save sapa-sapa lg. so, kita set first time
        // nak susun balik filter lokasi dia tengok last save. kalau last pilih All, taktau code susun guna dia.
        // so, kita reset last search lokasi
        if(savedLocationsString.equals(Pref.EMPTY_STRING)){
            resetLastSearchedLocation(context);
            savedLocationsString = Pref.getMyStringPref(context, SHARED_PREFERENCE_NAME);
        }

        ArrayList<String> selectedJobLocationsFromShared = new ArrayList<String>();

        for(String locationName: savedLocationsString.split(":"))
        {
                selectedJobLocationsFromShared.add(locationName);
        }

        // For a lone search-all value, that text becomes location_type itself, so neither the
        // "area" nor the "city" branch below removes anything.
        String location_type = selectedJobLocationsFromShared.get(selectedJobLocationsFromShared.size() - 1);

       // The size guard keeps a lone search-all value in the list instead of emptying it.
       if (selectedJobLocationsFromShared.size() > 1 )
           selectedJobLocationsFromShared.remove(selectedJobLocationsFromShared.size() - 1);

        // The comparison uses the lowercased localized "others" text. The entry is removed only
        // when other tokens remain, and remove(Object) drops only the first match.
        if(selectedJobLocationsFromShared.contains(context.getResources().getString(R.string.others).toLowerCase()))
        {
            if(selectedJobLocationsFromShared.size() > 1 )
                selectedJobLocationsFromShared.remove(context.getResources().getString(R.string.others).toLowerCase());
        }

        // Drops the leading province, plus the city in area mode, because the saved string always
        // starts with the parent levels.
        if(location_type.equals("area"))
        {
            selectedJobLocationsFromShared.remove(0);
            selectedJobLocationsFromShared.remove(0);
        }
        else if(location_type.equals("city")){
            selectedJobLocationsFromShared.remove(0);
        }

        // The reverse puts the last-saved selection first.
        Collections.reverse(selectedJobLocationsFromShared);

        return selectedJobLocationsFromShared;
    }
    /**
     * Writes the localized search-all text, which is the same value option 0 stores.
     */
    public static void resetLastSearchedLocation(Context context){
        Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, context.getResources().getString(R.string.search_all));
    }

    /**
     * Turns the listener's province list into one row per distinct trimmed name, with its number
     * of occurrences. For example, [A, "B ", A] becomes {A=2, B=1}, which yields the labels
     * [search all, "A (2)", "B (1)"].
     */
    private CharSequence[] getAvailableJobProvinces() {

        ArrayList<String> listOfLocations = targetFragment.getAvailableProvinces();

        if (listOfLocations != null) {
            HashMap<String, Integer> map = new HashMap<String, Integer>();

            for (String location : listOfLocations) {
                // Trimming before counting merges names that differ only by surrounding spaces.
                Integer c = map.get(location.trim());
                map.put(location.trim(), (c == null) ? 1 : c + 1);
            }

            // The TreeMap sorts the keys in case-sensitive natural String order, so capitalized
            // names come before lowercase ones such as "others".
            Map<String, Integer> locations = new TreeMap<String, Integer>(map);

            ArrayList<String> locationsString = new ArrayList<String>();
            ArrayList<String> cleanLocationsString = new ArrayList<String>();

            for (Map.Entry<String, Integer> entry : locations.entrySet()) {
                // The raw key "others" is shown under its localized label. A click then yields
                // that label as the province name, which displayCityListing sends straight to a
                // province filter.
                if (entry.getKey().equals("others")) {
                    locationsString.add(getActivity().getResources().getString(R.string.others) + " (" + String.valueOf(entry.getValue()) + ")");
                    cleanLocationsString.add(entry.getKey());
                } else {
                    locationsString.add(entry.getKey() + " (" + String.valueOf(entry.getValue()) + ")");
                    cleanLocationsString.add(entry.getKey());
                }
            }

            // The search-all row goes at index 0 of both arrays without a bracketed count. Picking
            // it leaves selectedProvince[1] at "0", which leads to a search-all filter.
            locationsString.add(0, getResources().getString(R.string.search_all));
            cleanLocationsString.add(0, getResources().getString(R.string.search_all));

            availableCleanJobLocations = cleanLocationsString.toArray(new String[cleanLocationsString.size()]);
            availableJobLocations = locationsString.toArray(new String[locationsString.size()]);
        }

        return availableJobLocations;
    }

    /**
     * Uses the same counting and sorting as getAvailableJobProvinces, for the cities of one
     * province. There is no search-all row and no relabelling of "others", so every row carries a
     * count.
     */
    private CharSequence[] getAvailableJobCities(String province, Context context) {

        ArrayList<String> listOfLocations = targetFragment.getAvailableCities(province);

        if (listOfLocations != null) {

            HashMap<String, Integer> map = new HashMap<String, Integer>();

            for (String location : listOfLocations) {
                Integer c = map.get(location.trim());
                map.put(location.trim(), (c == null) ? 1 : c + 1);
            }

            Map<String, Integer> locations = new TreeMap<String, Integer>(map);

            ArrayList<String> locationsString = new ArrayList<String>();
            ArrayList<String> cleanLocationsString = new ArrayList<String>();

            for (Map.Entry<String, Integer> entry : locations.entrySet()) {
                locationsString.add(entry.getKey() + " (" + String.valueOf(entry.getValue()) + ")");
                cleanLocationsString.add(entry.getKey());
            }

            availableCleanJobLocations = cleanLocationsString.toArray(new String[cleanLocationsString.size()]);
            availableJobLocations = locationsString.toArray(new String[locationsString.size()]);
        }

        return availableJobLocations;
    }


    /**
     * Same as getAvailableJobProvinces for the areas of one city, but without the search-all row.
     * The "others" label comes from the passed context.
     */
    private CharSequence[] getAvailableJobAreas(String city, String province, Context context) {

        ArrayList<String> listOfLocations = targetFragment.getAvailableAreas(city, province);

        if (listOfLocations != null) {

            HashMap<String, Integer> map = new HashMap<String, Integer>();

            for (String location : listOfLocations) {
                Integer c = map.get(location.trim());
                map.put(location.trim(), (c == null) ? 1 : c + 1);
            }

            Map<String, Integer> locations = new TreeMap<String, Integer>(map);

            ArrayList<String> locationsString = new ArrayList<String>();
            ArrayList<String> cleanLocationsString = new ArrayList<String>();

            for (Map.Entry<String, Integer> entry : locations.entrySet()) {
                if (entry.getKey().equals("others")) {
                    locationsString.add(context.getResources().getString(R.string.others) + " (" + String.valueOf(entry.getValue()) + ")");
                    cleanLocationsString.add(entry.getKey());
                } else {
                    locationsString.add(entry.getKey() + " (" + String.valueOf(entry.getValue()) + ")");
                    cleanLocationsString.add(entry.getKey());
                }
            }

            availableCleanJobLocations = cleanLocationsString.toArray(new String[cleanLocationsString.size()]);
            availableJobLocations = locationsString.toArray(new String[locationsString.size()]);
        }

        return availableJobLocations;
    }

    // This one is part of city / area display.
    private void displayLocationListing(final int cases, final Context context) {
        // The reset makes a row without a bracketed count, such as search all, parse as count 0
        // instead of reusing the previous pick's count.
        selectedProvince[1] = "0";

        // The two branches show the same province list. They differ only in the tracker used and
        // in the category literal passed to displayCityListing.
        if (cases == 1) {
            // Event Trigger - Select Job Cluster by City
            trackMe.send(new HitBuilders.EventBuilder()
                    .setCategory(context.getResources().getString(R.string.track_button))
                    .setAction(context.getResources().getString(R.string.track_action_click))
                    .setLabel(context.getResources().getString(R.string.track_search_job_select_job_cluster_city))
                    .build());

            // Dialog for selecting a province
            final AlertDialog.Builder province_builder = new AlertDialog.Builder(context);
            province_builder.setTitle(context.getResources().getString(R.string.choose_province));
            // The returned array is captured by the click handler, so which indexes exactly the
            // labels shown.
            final CharSequence[] provinceIndexListing = getAvailableJobProvinces();

            province_builder.setSingleChoiceItems(provinceIndexListing, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String forMatcherUse = provinceIndexListing[which].toString();
                    // Removes every bracketed group plus one following space, then trims. "A (12)"
                    // gives "A", and a name with its own brackets loses them too.
                    selectedProvince[0] = provinceIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim();
                    // Use to retrieve inner bracket
                    Pattern p = Pattern.compile("\\(([^)]+)\\)");
                    Matcher m = p.matcher(forMatcherUse);

                    // The loop keeps the last bracketed group, so the trailing count wins over
                    // brackets inside a name. For example, "X (Y) (3)" gives the count "3".
                    while (m.find()) {
                        selectedProvince[1] = m.group(1).toString();
                    }

                    // The count decides the next step; a non-numeric last group would make
                    // parseInt throw NumberFormatException.
                    displayCityListing(selectedProvince[0], Integer.parseInt(selectedProvince[1]), context, "city_only");
                    dialog.dismiss();
                }

            });

            // Show the dialog
            province_builder.show();
        } else if (cases == 2) {
            // Event Trigger - Select Job Cluster by Area
            SearchActivity.trackMe.send(new HitBuilders.EventBuilder()
                    .setCategory(context.getResources().getString(R.string.track_button))
                    .setAction(context.getResources().getString(R.string.track_action_click))
                    .setLabel(context.getResources().getString(R.string.track_search_job_select_job_cluster_area))
                    .build());

            // Dialog for selecting a province
            final AlertDialog.Builder province_builder = new AlertDialog.Builder(context);
            // Same province list as the city branch. This branch sends its event through
            // SearchActivity's tracker and continues with "area_only".
            province_builder.setTitle(context.getResources().getString(R.string.choose_province));
            final CharSequence[] provinceIndexListing = getAvailableJobProvinces();

            province_builder.setSingleChoiceItems(provinceIndexListing, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String forMatcherUse = provinceIndexListing[which].toString();
                    selectedProvince[0] = provinceIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim();

                    // Use to retrieve inner bracket
                    Pattern p = Pattern.compile("\\(([^)]+)\\)");
                    Matcher m = p.matcher(forMatcherUse);

                    while (m.find()) {
                        selectedProvince[1] = m.group(1).toString();
                    }

                    displayCityListing(selectedProvince[0], Integer.parseInt(selectedProvince[1]), context, "area_only");
                    dialog.dismiss();
                }

            });

            // Show the dialog
            province_builder.show();
        }


    }

    /**
     * The category is one of the two literals passed from displayLocationListing. In both modes a
     * count of 0 saves search all, and a count of 1 to 9, or the localized "others" province,
     * saves "P:province" and applies it at once. Only counts of 10 or more open a city dialog:
     * multi-choice for city mode, single-choice leading to areas for area mode. For example, a
     * count of 7 stores "P:province".
     */
    private void displayCityListing(final String provinceName, int provinceCount, final Context context, final String categories) {
        if (categories == "city_only") {
            if (provinceCount == 0) {

                // No job count for this selection, search all locations
                String filter = context.getResources().getString(R.string.search_all);
                Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, "" + filter);
                submitted = true;
                targetFragment.onApplyJobLocationsFilter();

            } else if ((provinceCount < 10 && provinceCount > 0) || provinceName.equals(context.getResources().getString(R.string.others))) {
                // since city result is less than 10, redirect to search and display search result based on province.
                String filter = provinceName + ":province";
                Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, "" + filter);
                submitted = true;
                targetFragment.onApplyJobLocationsFilter();
            } else {
                // Dialog for selecting city from province

                // Create the object for selected listing
                final ArrayList<String> selectedCityListing = new ArrayList<String>();

                // Fetched once and captured by the listeners below, so which maps to these labels.
                final CharSequence[] cityIndexListing = getAvailableJobCities(provinceName, context);

                final AlertDialog.Builder city_builder = new AlertDialog.Builder(context);
                city_builder.setTitle(context.getResources().getString(R.string.choose_city));

                // With null checked items, every row starts unchecked. selectedCityListing keeps
                // names in the order they were checked, stripped of their counts.
                city_builder.setMultiChoiceItems(cityIndexListing, null, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            selectedCityListing.add(cityIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim());
                        } else if (selectedCityListing.contains(cityIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim())) {
                            // Else, if the item is already in the array, remove it
                            selectedCityListing.remove(cityIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim());
                        }
                    }

                });

                // Set the action buttons
                city_builder.setPositiveButton(context.getString(R.string.okay_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Pressing OK with nothing checked saves nothing and calls neither
                        // callback, so submitted stays false.
                        if (selectedCityListing.size() != 0) {

                            ArrayList<String> selectedJobLocationsArrayList = new ArrayList<String>();

                            StringBuilder preferences = new StringBuilder();
                            // The string starts with the province name, so the display getter's
                            // single removal for "city" drops it. Two checked cities give
                            // "P:C1:C2:city".
                            preferences.append(provinceName);

                            for (int ii = 0; ii < selectedCityListing.size(); ii++) {
                                selectedJobLocationsArrayList.add(selectedCityListing.get(ii).toString());

                                if (preferences.length() > 0) preferences.append(":");
                                preferences.append(selectedCityListing.get(ii).toString());
                            }

                            preferences.append(":city");

                            Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, preferences.toString());

                            submitted = true;
                            targetFragment.onApplyJobLocationsFilter();
                        }
                    }
                });

                // Cancels directly through the listener; submitted is not touched here.
                city_builder.setNegativeButton(context.getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        targetFragment.onCancelJobLocationsFilter();
                    }
                });


                city_builder.show();

            }
        } else if (categories == "area_only") {
            // Same thresholds as city mode, so a small province never reaches the area picker.
            if (provinceCount == 0) {
                // No job count for this selection, search all locations
                String filter = context.getResources().getString(R.string.search_all);
                Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, "" + filter);
                submitted = true;
                targetFragment.onApplyJobLocationsFilter();

            } else if ((provinceCount < 10 && provinceCount > 0) || (provinceName.equals(context.getResources().getString(R.string.others))) ) {
                // since city result is less than 10, redirect to search and display search result based on province.
                String filter = provinceName + ":province";
                Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, "" + filter);
                submitted = true;
                targetFragment.onApplyJobLocationsFilter();
            } else {
                // Province already selected, so display dialog with city listing
                final CharSequence[] cityIndexListing = getAvailableJobCities(provinceName, context);

                // Dialog for selecting city from province
                final AlertDialog.Builder city_builder = new AlertDialog.Builder(context);
                city_builder.setTitle(context.getResources().getString(R.string.choose_city));

                // Single-choice because the area step needs exactly one city.
                city_builder.setSingleChoiceItems(cityIndexListing, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String forMatcherUse = cityIndexListing[which].toString();
                        selectedCity[0] = cityIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim();
                        // Use to retrieve inner bracket
                        Pattern p = Pattern.compile("\\(([^)]+)\\)");
                        Matcher m = p.matcher(forMatcherUse);

                        while (m.find()) {
                            selectedCity[1] = m.group(1).toString();
                        }
                        // The province name is passed along because the saved area string starts
                        // with it.
                        displayAreaListing(selectedCity[0], Integer.parseInt(selectedCity[1]), context, provinceName);
                        dialog.dismiss();
                    }

                });

                // Show the dialog
                city_builder.show();
            }
        }

    }

    /**
     * A city with fewer than 10 jobs is saved as "P:C:city", the same shape city mode writes for
     * one city, and is applied at once. Otherwise a multi-choice area dialog follows.
     */
    private void displayAreaListing(final String cityName, int cityCount, final Context context, final String provinceName) {

        if (cityCount < 10) {
            // since area result is less than 10, redirect to search and display search result based on city.
            String filter = ":" + cityName;
            Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, "" + provinceName + filter + ":city");
            submitted = true;
            targetFragment.onApplyJobLocationsFilter();

        } else {

            final ArrayList<String> selectedAreaListing = new ArrayList<String>();
            // The listener is asked with both city and province names, and a null result reuses
            // the previous option arrays.
            final CharSequence[] areaIndexListing = getAvailableJobAreas(cityName, provinceName, context);
            final AlertDialog.Builder area_builder = new AlertDialog.Builder(context);


            area_builder.setTitle(context.getResources().getString(R.string.choose_area));

            area_builder.setMultiChoiceItems(areaIndexListing, null, new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        selectedAreaListing.add(areaIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim());
                    } else if (selectedAreaListing.contains(areaIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim())) {
                        // Else, if the item is already in the array, remove it
                        selectedAreaListing.remove(areaIndexListing[which].toString().replaceAll("\\(.*?\\) ?", "").trim());
                    }
                }

            });

            // Set the action buttons
            area_builder.setPositiveButton(context.getString(R.string.okay_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Two checked areas save "P:C:A1:A2:area", which the display getter reduces to
                    // [A2, A1]. Pressing OK with nothing checked does nothing.
                    if (selectedAreaListing.size() != 0) {

                        ArrayList<String> selectedJobLocationsArrayList = new ArrayList<String>();

                        StringBuilder preferences = new StringBuilder();
                        preferences.append(provinceName);
                        preferences.append(":");
                        preferences.append(cityName);

                        for (int ii = 0; ii < selectedAreaListing.size(); ii++) {
                            selectedJobLocationsArrayList.add(selectedAreaListing.get(ii).toString());

                            if (preferences.length() > 0) preferences.append(":");
                            preferences.append(selectedAreaListing.get(ii).toString());
                        }

                        preferences.append(":area");

                        Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, preferences.toString());
                        submitted = true;
                        targetFragment.onApplyJobLocationsFilter();
                    }
                }
            });

            // Cancels directly through the listener; submitted is not touched here.
            area_builder.setNegativeButton(context.getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    targetFragment.onCancelJobLocationsFilter();
                }
            });


            area_builder.show();

        }
    }

    /**
     * Must be implemented by this dialog's target fragment. Each getter returns raw names, and a
     * name repeated n times is shown with the count (n). The key "others" gets the localized label
     * in the province and area lists, and a null return keeps the previous option arrays.
     */
    public interface SearchMultiJobLocationsFilterListener {
        void onApplyJobLocationsFilter();

        void onCancelJobLocationsFilter();

        ArrayList<String> getAvailableProvinces();

        ArrayList<String> getAvailableCities(String province);

        ArrayList<String> getAvailableAreas(String city, String province);
    }

}
