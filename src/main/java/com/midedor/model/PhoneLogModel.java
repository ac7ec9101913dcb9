/*
 * Holds one call-log entry as six strings and moves it between Android components as a Parcelable.
 * writeToParcel writes all six fields as one string array, and CREATOR rebuilds the object through
 * the Parcel constructor, which reads them back by position. jobID has no getter but still crosses
 * the parcel.
 */
package com.midedor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call or walk-in booking on an employer's job, as listed in the call log.
 */
public class PhoneLogModel implements Parcelable {

    private String jobID;
    private String job_position;
    private String date_time;
    private String caller_phone_number;
    private String walk_in_date;
    private String walk_in_session;

    public PhoneLogModel(String jobID, String job_position, String date_time, String caller_phone_number, String walk_in_date, String walk_in_session) {
        this.jobID = jobID;
        this.job_position = job_position;
        this.date_time = date_time;
        this.caller_phone_number = caller_phone_number;
        this.walk_in_date = walk_in_date;
        this.walk_in_session = walk_in_session;
    }

    /**
     * readStringArray fills the array it is given, so its size must equal the six strings
     * writeToParcel writes, and indices 0 to 5 follow that same order.
     */
    public PhoneLogModel(Parcel p) {
        String[] data = new String[6];
        p.readStringArray(data);
        this.jobID = data[0];
        this.job_position = data[1];
        this.date_time = data[2];
        this.caller_phone_number = data[3];
        this.walk_in_date = data[4];
        this.walk_in_session = data[5];
    }

    public String getjob_position() {
        return job_position;
    }

    public String getcaller_phone_number() {
        return caller_phone_number;
    }

    public String getdate_time() {
        return date_time;
    }

    public String getWalk_in_date() {
        return walk_in_date;
    }

    public String getWalk_in_session() {
        return walk_in_session;
    }

    /**
     * Android finds this static field by name to recreate parcelled objects; without it the class
     * cannot be read back from a Parcel.
     */
    public static final Parcelable.Creator<PhoneLogModel> CREATOR = new Parcelable.Creator<PhoneLogModel>() {
        public PhoneLogModel createFromParcel(Parcel in) {
            return new PhoneLogModel(in);
        }

        public PhoneLogModel[] newArray(int size) {
            return new PhoneLogModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads this order by index, so a new field has to go in both
        // places and in its array size.
        dest.writeStringArray(new String[] { jobID, job_position, date_time, caller_phone_number, walk_in_date, walk_in_session });
    }
}
