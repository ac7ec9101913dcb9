/*
 * Static helpers for an Android app: string and number cleanup, connectivity checks and toasts,
 * country-based lookups, locale choice, salary and currency formatting, relative time text,
 * resource parsing and up-navigation. Most country-based methods read the "user_country"
 * preference through Pref, which setUserSelectedCountry stores in upper case, so their results
 * depend on that value having been set first. getUserCountry instead derives a code from the SIM
 * or the network. Job categories go through parseStringArray, then hideJobCategory, then
 * getJobCategoryValues or findJobCategoryID. The class keeps no state apart from the time
 * constants.
 */
package com.midedor.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NavUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.midedor.config.configuration;
import com.midedor.jofom.R;

import org.xmlpull.v1.XmlPullParser;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utility {
    /**
     * Millisecond sizes used only by getTimeAgo; DAY_MILLIS is 86,400,000, which still fits in an
     * int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Lower-cases with the device's default locale before trimming; a null value throws
     * NullPointerException.
     */
    public static String lowerAndTrim(String value) {

        return value.toLowerCase().trim();
    }

    public static String firstUpperAndTrim(String value) {

        String text_;

        if(value!=null) {
            // The first character is upper-cased before trimming, so leading spaces stop the
            // capital: "  cook" keeps ' ' as its first char and comes back as "cook". An empty
            // string throws from charAt(0).
            text_ = (Character.toUpperCase(value.charAt(0)) + value.substring(1)).trim();
        }
        else {
            // Null input gives the literal text "nil", never null.
            text_ = "nil";
        }

        return text_;
    }

    public static int removeAnyFormatOnNumber(String value) {

        // Every '+', '-' and '.' is removed, not only leading ones, so "1.500.000" gives 1500000
        // and "-5" gives 5. Inner spaces, other symbols or values above Integer.MAX_VALUE make
        // parseInt throw NumberFormatException.
        String value_ = value.replace("+", "").replace("-","").replace(".","");

        return Integer.parseInt(value_.trim());
    }

    public static String formatSalary(int salary){

        // The German locale groups thousands with '.', so 2400000 becomes "2.400.000";
        // removeSalaryFormat undoes this.
        NumberFormat formatter = NumberFormat.getInstance(Locale.GERMAN);

        return formatter.format(salary);
    }

    public static String removeSalaryFormat(String salary){

        // Only dots are stripped, so "2.400.000" gives "2400000" while commas are kept.
        return salary.replace(".", "").trim();
    }

    /**
     * Fills the R.string.latitude_longitude format string with the two coordinates as doubles.
     */
    public static String getLatLng(Context context, Location currentLocation){
        // If the location is valid
        if (currentLocation != null) {

            // Return the latitude and longitude as strings
            return context.getString(
                    R.string.latitude_longitude,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        } else {

            // Otherwise, return the empty string
            return "";
        }
    }

    public static boolean isNetworkOnline(Context mContext) {
        boolean status=false;
        try{
            // Only mobile and Wi-Fi are checked, mobile first.
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Only the CONNECTED state counts; a network still CONNECTING is treated as offline.
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status= true;
            }else {
                // Wi-Fi is checked only when mobile is not connected, and status stays false if
                // neither is.
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status= true;
            }
        }catch(Exception e){
            // Any failure, such as a null ConnectivityManager, is logged and reported as offline.
            e.printStackTrace();
            return false;
        }
        return status;
    }


    public static void showNoInternetToast(Context mContext){

        // A null context makes this a no-op instead of a crash.
        if(mContext!=null) {

            Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showToast(Context mContext, String message, int showLength){

        Toast toast;



        // Any showLength other than LENGTH_LONG, including arbitrary ints, falls back to
        // LENGTH_SHORT; both toasts are centered.
        if(showLength == Toast.LENGTH_LONG){

            toast = Toast.makeText(mContext,message,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();

        }
        else{


            toast = Toast.makeText(mContext,message,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();

        }


    }

    /**
     * Maps each name in Job_Role_Array to its 1-based position, so ["A","B"] gives A→1 and B→2. A
     * repeated name keeps the id of its last position.
     */
    public static Map<String, Integer> list_job(Context mContext){

        //QUERY GLOBAL JOB
        String[] storedJobRole = mContext.getResources().getStringArray(R.array.Job_Role_Array);

        Map<String,Integer> jobRoleMap = new HashMap<>();

        for(int i=0; i< storedJobRole.length; i++){

            int jobRoleID= i+1;
            jobRoleMap.put(storedJobRole[i], jobRoleID);

        }

        return jobRoleMap;
    }

    public static int get_job_role_id(Context mContext, String role_name){

        int job_role_id = 0;

        // Lower-cased and trimmed so matching ignores case and outer spaces; a null role_name
        // throws here.
        role_name = role_name.toLowerCase().trim();

        //LOCALE
        Map<String,Integer> map = new HashMap<>();

        // Returns "" for a null context, which then selects the default table below.
        String countryISO = getUserSelectedCountry(mContext);

        // The stored code is compared in upper case; any code other than "ID" or "PH", including
        // an empty one, uses the last table.
        if(countryISO.toUpperCase().equals("ID")){
            // Ids run 1 to 20 in each table.
            map.put("ahli kecantikan",1);
            map.put("asisten rumah tangga",2);
            map.put("bagian survei",3);
            map.put("kapster",4);
            map.put("kasir",5);
            map.put("kurir",6);
            map.put("pekerja kasar",7);
            map.put("pekerja tekstil",8);
            map.put("pekerja umum",9);
            map.put("pelayan dapur",10);
            map.put("pelayan umum",11);
            map.put("pengasuh/perawat",12);
            map.put("pesuruh kantor/ob",13);
            map.put("petugas keamanan",14);
            map.put("petugas kebersihan",15);
            map.put("petugas parkir",16);
            map.put("resepsionis",17);
            map.put("spg/spb",18);
            map.put("supir",19);
            map.put("teknisi",20);
        }
        else if(countryISO.toUpperCase().equals("PH")){
            map.put("",1);
            map.put("",2);
            map.put("",3);
            map.put("",4);
            map.put("",5);
            map.put("",6);
            map.put("",7);
            map.put("",8);
            map.put("",9);
            map.put("",10);
            map.put("",11);
            map.put("",12);
            map.put("",13);
            map.put("",14);
            map.put("",15);
            map.put("",16);
            map.put("",17);
            map.put("",18);
            map.put("",19);
            map.put("",20);
        }
        else{

            map.put("beautician",1);
            map.put("maid",2);
            map.put("surveyor",3);
            map.put("capster",4);
            map.put("cashier",5);
            map.put("dispatch",6);
            map.put("unskilled laborer",7);
            map.put("textile",8);
            map.put("general worker",9);
            map.put("kitchen worker",10);
            map.put("general services",11);
            map.put("nanny",12);
            map.put("office boy",13);
            map.put("security",14);
            map.put("cleaning service",15);
            map.put("valet",16);
            map.put("host/greeter",17);
            map.put("promoter",18);
            map.put("driver",19);
            map.put("technician",20);
        }

        // The loop works like a map lookup: HashMap keys are unique, so at most one entry matches,
        // and 0 is returned when none does.
        for(Map.Entry<String, Integer> entry: map.entrySet()){

            String key = entry.getKey();
            Integer value = entry.getValue();

            if(role_name.equals(key)){
                job_role_id = value;
            }
        }

        return job_role_id;
    }


    public static String remove_curly(String s){

        String dirty_string = s;
        String clean_string;

        // Only the first "(" counts; text after it is dropped.
        int until_position = dirty_string.indexOf("(");

        if(until_position == -1){
            // With no "(", the text is only trimmed and keeps its case.
            clean_string = s.trim();
        }
        else{
            // The cut ends one character before "(", so a separating space is expected: "Driver
            // (Supir)" finds "(" at 7, takes substring(0,6) "Driver" and returns "driver".
            clean_string = dirty_string.substring(0,until_position-1).trim().toLowerCase();
        }

        return clean_string;
    }

    public static boolean isNumeric(String text){

        boolean isNumeric = true;

        // Character.isDigit also accepts non-ASCII digits, while signs, dots and spaces give
        // false. An empty string returns true because the loop never runs.
        char[] chars = text.toCharArray();
        for(char c : chars){
            if(!Character.isDigit(c)){
                isNumeric = false;
                break;
            }
        }

        return isNumeric;
    }

    public static Timestamp getCurrentTimestamp(){

        Timestamp stamp=null;

        try {
            Date date = new Date();
            // Timestamp.toString formats this in the device's default time zone as "yyyy-mm-dd
            // hh:mm:ss.fffffffff".
            stamp = new Timestamp(date.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stamp;
    }

    public static int compareTimestampInMinutes(String startTimestamp){

        int minute=0;

        // Null or empty input returns 0, and "default" means the current time, which also gives 0.
        if(startTimestamp!=null && !startTimestamp.isEmpty()){

            String dateStart;

            if(startTimestamp.equals("default")){

                dateStart = getCurrentTimestamp().toString();

            }
            else{

                dateStart = startTimestamp;

            }

            // The stop time is the device's local clock reading, and both strings are parsed the
            // same way, so the start string must also be in local time for the difference to be
            // exact.
            String dateStop = getCurrentTimestamp().toString();



            // parse reads only the leading "yyyy-MM-dd HH:mm:ss" part, so Timestamp's fractional
            // seconds are ignored and each end is truncated to whole seconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            // Parse the two dates
            Date d1 = null;
            Date d2 = null;

            try {
                d1 = format.parse(dateStart);
                d2 = format.parse(dateStop);

                // Get msec from each, and subtract.
                long diff = d2.getTime() - d1.getTime();
                // The whole difference in minutes, so 125 minutes apart yields 125.
                long diffMinutes = diff / (60 * 1000);
                // A start time in the future gives a negative count, and an unparsable start
                // leaves 0 after the exception is logged.
                minute = (int)diffMinutes;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        return minute;
    }


    public static String remove_plus_sign(String phone_number){

        // Each '+' becomes a space and the result is trimmed, so "+62812" gives "62812" but a '+'
        // in the middle leaves a space.
        return phone_number.replace("+", " ").trim();
    }


    public static String get_mobile_app_version_number(Context mContext) {

        // Returns "" for a null context, "ver 1.0" if the package lookup throws, and otherwise
        // versionName as stored, without a "ver" prefix.
        String version= "";


        //provide null safety

        if(mContext!=null){
            //default value if get exception
            version = "ver 1.0";


            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

                version = pInfo.versionName;

            } catch (PackageManager.NameNotFoundException e)
            {

            }

            catch(NullPointerException en) {

            }

        }


        return version;
    }


    public static long getDateTimeInMiliseconds(String dateInUTC) throws ParseException {

        // Reads "yyyy-MM-dd HH:mm:ss" as UTC and returns epoch milliseconds. Locale.ENGLISH keeps
        // parsing the same on any device locale, and text that does not match throws
        // ParseException to the caller.
        SimpleDateFormat dateFormatterInUTC =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dateFormatterInUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormatterInUTC.parse(dateInUTC).getTime();

    }

    public static String getCurrentRunningLocale(Context mContext){

        String current;

        try{

            // Returns only the language code of the context's configured locale, such as "en".
            current = mContext.getResources().getConfiguration().locale.getLanguage();

        }
        catch(NullPointerException e){

            // A null context lands here and uses the JVM default locale's language instead.
            current = Locale.getDefault().getLanguage();

        }



        return current;
    }

    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // A two-letter SIM country comes first. In BETA_MODE or DEV_MODE the code is replaced
            // by a fixed upper-case "PH" or "ID"; otherwise the SIM code is returned in lower
            // case.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                if(configuration.APP_RUN_MODE == configuration.BETA_MODE){
                    return "PH";
                }
                else if(configuration.APP_RUN_MODE == configuration.DEV_MODE){
                    return "ID";
                }

                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as a missing TelephonyManager, returns null rather than a
            // fallback.
            return null;
        }

        // With no usable SIM or network code, BETA_MODE gives "PH" and every other mode gives
        // "ID", both in upper case, unlike the lower-case codes above.
        if(configuration.APP_RUN_MODE == configuration.BETA_MODE){
            return "PH";
        }
        else{
            return "ID";
        }

    }

    public static void setUserSelectedCountry(Context mContext, String countryISO){

        if(mContext!=null) {
            // Stored in upper case so the readers' "ID"/"PH"/"MY" comparisons match; a null
            // countryISO throws here.
            Pref.setMyStringPref(mContext, "user_country", countryISO.toUpperCase());
        }
    }

    public static String getUserSelectedCountry(Context mContext){

        // Stays "" when the context is null; otherwise it is whatever Pref returns for
        // "user_country".
        String country = "";
        if(mContext!=null){
            country = Pref.getMyStringPref(mContext,"user_country");
        }



        return country;
    }
    public static Locale getUserLocaleObject(Context mContext){

        Locale userLocale = null;
        String countryISO;

        if(mContext!=null) {

            countryISO = Pref.getMyStringPref(mContext,"user_country");

            // GINGERBREAD_MR1 is API 10, so this branch covers API 11 and up and uses bare
            // language codes. The older branch uses "in" for the ID code and adds country parts.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){

                if(countryISO.toUpperCase().equals("ID")){
                    userLocale = new Locale("id");
                }
                else if(countryISO.toUpperCase().equals("PH")){
                    userLocale = new Locale("tl");
                }
                else if(countryISO.toUpperCase().equals("MY")){
                    userLocale = new Locale("ms");
                }
                else if(countryISO == Pref.EMPTY_STRING){
                    userLocale = mContext.getResources().getConfiguration().locale;
                }
                else{
                    userLocale = new Locale("en");
                }

            }
            else {

                if(countryISO.toUpperCase().equals("ID")){
                    userLocale = new Locale("in");
                }
                else if(countryISO.toUpperCase().equals("PH")){
                    userLocale = new Locale("tl", "PH");
                }
                else if(countryISO.toUpperCase().equals("MY")){
                    userLocale = new Locale("ms", "MY");
                }
                else if(countryISO == Pref.EMPTY_STRING){
                    userLocale = mContext.getResources().getConfiguration().locale;
                }
                else{
                    userLocale = new Locale("en", "US");
                }


            }

        }

        // userLocale is still null here when the context was null.
        Log.i("lol","selected locale = "+ userLocale);
        return userLocale;
    }

    /**
     * Same country-to-language choice as getUserLocaleObject, but with no empty-country case and
     * with "id_ID" and "fil" on old APIs. Returns null for a null context.
     */
    public static Locale getDateSensitiveLocaleObject(Context mContext){

        Locale userLocale = null;
        String countryISO;

        if(mContext!=null) {

            countryISO = Pref.getMyStringPref(mContext,"user_country");

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){

                if(countryISO.toUpperCase().equals("ID")){
                    userLocale = new Locale("id");
                }
                else if(countryISO.toUpperCase().equals("PH")){
                    userLocale = new Locale("tl");
                }
                else  if(countryISO.toUpperCase().equals("MY")){
                    userLocale = new Locale("ms");
                }
                else{
                    userLocale = new Locale("en");
                }

            }
            else {

                if(countryISO.toUpperCase().equals("ID")){
                    userLocale = new Locale("id", "ID");
                }
                else  if(countryISO.toUpperCase().equals("PH")){
                    userLocale = new Locale("fil");
                }
                else if(countryISO.toUpperCase().equals("MY")){
                    userLocale = new Locale("ms", "MY");
                }
                else{
                    userLocale = new Locale("en", "US");
                }


            }

        }

        return userLocale;
    }

    public static String formatCurrencyInLocale(Context mContext, double currencyToFormat){

        String formattedCurrency ="";
        NumberFormat formatter;

        if(mContext!=null){

            // Any stored code other than ID or PH formats with English grouping.
            String countryISO  = Pref.getMyStringPref(mContext,"user_country").toUpperCase();

            if(countryISO.toUpperCase().equals("ID")){

                // The id_ID locale groups with '.', so 2400000 gives "2.400.000", while the
                // English one gives "2,400,000".
                formatter = NumberFormat.getInstance(new Locale("id", "ID"));
            }
            else if(countryISO.toUpperCase().equals("PH")){

                formatter =  NumberFormat.getInstance(new Locale("fil"));
            }
            else{

                formatter = NumberFormat.getInstance(new Locale("en"));

            }

            // No decimals are forced; fractions still print up to NumberFormat's default limit of
            // three digits.
            formatter.setMinimumFractionDigits(0);
            formattedCurrency = formatter.format(currencyToFormat);

        }


        return formattedCurrency;
    }


    public static int salaryAmountToDivide(Context mContext, String range){

        // range is compared case-sensitively to "monthly"; any other value, including "daily",
        // picks the smaller amount, and a null range throws.
        String countryISO = Pref.getMyStringPref(mContext,"user_country").toUpperCase();
        int amount;

        if(countryISO.equals("ID")){
            if(range.equals("monthly")){
                // Each amount divides its country's bounds from getSalaryObject exactly: ID
                // monthly 500000 to 5000000 is 5 to 50 steps of 100000, and PH daily 300 to 800 is
                // 3 to 8 steps of 100.
                amount = 100000;
            }
            else{
                amount = 10000;
            }
        }
        else if (countryISO.equals("PH")){
            if(range.equals("monthly")){
                amount = 1000;
            }
            else{
                amount = 100;
            }
        }
        else{
            if(range.equals("monthly")){
                amount = 100000;
            }
            else{
                amount = 10000;
            }
        }

        return amount;
    }


    /**
     * Only "PH", in any case, gives "Philippines"; every other code, including "MY", yields
     * "Indonesia", and null throws.
     */
    public static String translateCountryISO(String country){
        country = country.toUpperCase();
        String country_name = "Indonesia";

        if(country.equals("PH")){
            country_name = "Philippines";
        }

        return country_name;
    }

    public static Map<String, Integer> getSalaryObject(Context mContext){

        // A new map is built on each call, so callers may change it. Each branch keeps min < start
        // < max, for example ID monthly 500000 < 2400000 < 5000000.
        Map<String, Integer> country_salary = new HashMap<>();
        String countryISO = Pref.getMyStringPref(mContext,"user_country").toUpperCase();

        if(countryISO.equals("ID")){
            //for monthly value
            country_salary.put("month_max", 5000000);
            country_salary.put("month_min", 500000);
            country_salary.put("month_start",2400000);
            //for daily value
            country_salary.put("daily_max", 200000);
            country_salary.put("daily_min", 10000);
            country_salary.put("daily_start",50000);

        }
        else if(countryISO.equals("PH")){
            //for monthly value
            country_salary.put("month_max", 20000);
            country_salary.put("month_min", 8000);
            country_salary.put("month_start",12000);
            //for daily value
            country_salary.put("daily_max", 800);
            country_salary.put("daily_min", 300);
            country_salary.put("daily_start",500);

        }
        else{
            //for monthly value
            country_salary.put("month_max", 5000000);
            country_salary.put("month_min", 500000);
            country_salary.put("month_start",2400000);
            //for daily value
            country_salary.put("daily_max", 200000);
            country_salary.put("daily_min", 10000);
            country_salary.put("daily_start",50000);
        }

        return country_salary;
    }

    public static String getTimeAgo(Context mContext, long time) {

        String timeAgo = "";

        if(mContext!=null) {


            // Values below 10^12 are treated as seconds and scaled, so 1,700,000,000 becomes
            // 1,700,000,000,000 ms.
            if (time < 1000000000000L) {
                // if timestamp given in seconds, convert to millis
                time *= 1000;
            }

            long now = System.currentTimeMillis();
            if (time > now || time <= 0) {
                // Future or non-positive times return null, while a null context returns "".
                return null;
            }

            final long diff = now - time;
            if (diff < MINUTE_MILLIS) {
                timeAgo = mContext.getString(R.string.relative_time_just_now);
            } else if (diff < 2 * MINUTE_MILLIS) {
                timeAgo = mContext.getString(R.string.relative_time_past_1_minute);
            } else if (diff < 50 * MINUTE_MILLIS) {
                // Whole minutes are truncated: 49 min 59 s shows as 49. Between 50 and 90 minutes
                // the one-hour text is shown instead.
                timeAgo = (diff / MINUTE_MILLIS) + " " + mContext.getString(R.string.relative_time_past__in_minutes);
            } else if (diff < 90 * MINUTE_MILLIS) {
                timeAgo = mContext.getString(R.string.relative_time_past_1_hour);
            } else if (diff < 24 * HOUR_MILLIS) {
                // For example, 3 h 20 min is 12,000,000 ms; that is not below 5,400,000, so it
                // shows 12,000,000 / 3,600,000 = 3 hours.
                timeAgo = (diff / HOUR_MILLIS) + " " + mContext.getString(R.string.relative_time_hour);
            } else if (diff < 48 * HOUR_MILLIS) {
                timeAgo = mContext.getString(R.string.relative_yesterday);
            } else {
                // From 48 hours on, days are truncated, so 100 hours shows as 4 days.
                timeAgo = (diff / DAY_MILLIS) + " " + mContext.getString(R.string.relative_time_day);
            }
        }

        return timeAgo;
    }

    /**
     * Expects a map element, optionally with linked="true" to keep insertion order, wrapping entry
     * elements with a key attribute and text content. Returns null on a keyless entry or any parse
     * error, including an entry before its map.
     */
    public static Map<String, String> getHashMapResource(Context c, int hashMapResId) {
        Map<String, String> map = null;
        XmlResourceParser parser = c.getResources().getXml(hashMapResId);
        String key = null, value = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d("utils", "Start document");
                } else if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("map")) {
                        boolean isLinked = parser.getAttributeBooleanValue(null, "linked", false);
                        if (isLinked) {
                            map = new LinkedHashMap<String, String>();
                        } else {
                            map = new HashMap<String, String>();
                        }
                    } else if (parser.getName().equals("entry")) {
                        key = parser.getAttributeValue(null, "key");
                        if (null == key) {
                            parser.close();
                            return null;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry")) {
                        // The pair is stored at the entry's end tag. An entry with no text stores
                        // a null value, and a repeated key keeps the last value.
                        map.put(key, value);
                        key = null;
                        value = null;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (null != key) {
                        // Text is kept only while a key is pending, so whitespace between entries,
                        // after the key has been cleared, is ignored.
                        value = parser.getText();
                    }
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e1) {
                e.printStackTrace();
            }
        } finally {
            // Runs on every exit path, including the early null returns, so the parser is always
            // closed.
            parser.close();
        }

        return map;
    }

    public static SparseArray<String> parseStringArray(Context mContext, int stringArrayResourceId){

        String[] stringArray = mContext.getResources().getStringArray(stringArrayResourceId);
        SparseArray<String> outputArray = new SparseArray<String>(stringArray.length);

        for (String entry : stringArray) {

            // The limit of 2 splits at the first '|' only, so "3|Cook|Chef" gives key 3 and value
            // "Cook|Chef". An item with no '|' throws ArrayIndexOutOfBoundsException, and a
            // non-integer key throws NumberFormatException.
            String[] splitResult = entry.split("\\|", 2);
            // SparseArray keeps its keys sorted, so later reads go in ascending id order whatever
            // the array order; a repeated id keeps its last value.
            outputArray.put(Integer.valueOf(splitResult[0]), splitResult[1]);

        }

        return outputArray;
    }


    public static SparseArray<String> hideJobCategory(SparseArray<String> data, String[] toHide){

        SparseArray<String> outputArray;

        int key;

        if(data!=null && toHide!=null){

            outputArray= new SparseArray<String>(data.size());

            for(int i=0; i<toHide.length;i++){

                key = Integer.valueOf(toHide[i]);
                // Ids that are not present are ignored by delete; a non-numeric entry in toHide
                // throws NumberFormatException.
                data.delete(key);

            }

            // The array returned is the caller's own data, so the deletions change it in place.
            outputArray = data;

        }
        else{

            outputArray = data;
        }

        return outputArray;
    }

    public static ArrayList<String> getJobCategoryValues (SparseArray<String> toParse){

        ArrayList<String> list = new ArrayList<String>();

        // Values come out in ascending key order, which is SparseArray's index order.
        for (int i = 0; i < toParse.size(); i++) {
            list.add(toParse.valueAt(i));
        }

        return list;
    }

    public static String findJobCategoryID(SparseArray<String> map, String category){

        String category_id = "0";

        for(int i = 0; i < map.size(); i++) {

            // Comparison ignores case. The loop does not stop at a match, so with duplicate names
            // the highest key wins, and no match returns "0"; for example {3:"Driver"} with
            // "driver" gives "3".
            if(category.toLowerCase().equals(map.valueAt(i).toLowerCase())){
                category_id = String.valueOf(map.keyAt(i));
            }

        }

        return category_id;
    }

    public static void activityRoute(String origin, String target, Activity mContext){

        if(origin != null && target != null){

            String packagePath = mContext.getPackageName();

            // Navigation happens only when origin equals target; otherwise the method does
            // nothing.
            if(origin.equals(target)){


            try {

                // The class name is getPackageName() plus "." plus target, so the package name
                // "com.midedor.jofom" with target "HomeActivity" loads
                // com.midedor.jofom.HomeActivity.
                Intent upIntent = new Intent(mContext,Class.forName(packagePath+"."+target));
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and closes
                // the activities above it, instead of stacking a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(mContext, upIntent);

            } catch (ClassNotFoundException e){
                // Lookup and navigation failures are only logged, so the user stays on the current
                // screen.
                e.printStackTrace();

            } catch (LinkageError e){

                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

            }

        }
    }

    public static void show_app_memory(Context mContext) {

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        // maxMemory is the heap limit in bytes for this process.
        Log.v("DEV", "Max Memory:" + Long.toString(maxMemory));

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap budget in megabytes, so it reads on a different
        // scale from the byte value above.
        int memoryClass = am.getMemoryClass();
        Log.v("DEV", "Memory Class:" + Integer.toString(memoryClass));
    }
}
