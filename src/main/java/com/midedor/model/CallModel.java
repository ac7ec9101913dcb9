/*
 * Holds the four text fields of one call entry (job id, position title, date-time text and caller
 * number) and lets the entry pass between Android components as a Parcelable. writeToParcel packs
 * the fields into one four-element string array, and the Parcel constructor, reached through
 * CREATOR, unpacks them by the same indexes.
 */
package com.midedor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallModel implements Parcelable {

    private String jobID;
    private String positionTitle;
    private String dateTime;
    private String callerNumber;

    public CallModel() {
    }

    public CallModel(String jobID, String positionTitle, String dateTime, String callerNumber) {
        super();
        this.jobID = jobID;
        this.positionTitle = positionTitle;
        this.dateTime = dateTime;
        this.callerNumber = callerNumber;
    }

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getPositionTitle() {
        return positionTitle;
    }

    public void setPositionTitle(String positionTitle) {
        this.positionTitle = positionTitle;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    @Override
    public String toString() {
        return "CallModel [jobID=" + jobID + ", positionTitle=" + positionTitle + ", dateTime=" + dateTime + ", callerNumber="
                + callerNumber + "]";
    }

    public CallModel(Parcel p) {
        String[] data = new String[4];

        // readStringArray fills the given array only when its length equals the count written, so
        // this 4 must match writeToParcel.
        p.readStringArray(data);

        this.jobID = data[0];
        this.positionTitle = data[1];
        this.dateTime = data[2];
        this.callerNumber = data[3];

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CallModel createFromParcel(Parcel in) {
            return new CallModel(in);
        }

        public CallModel[] newArray(int size) {
            return new CallModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The index order here is the parcel format: 0 job id, 1 position title, 2 date-time, 3
        // caller number. Any change needs the same change in the Parcel constructor.
        String[] data = new String[4];

        data[0] = jobID;
        data[1] = positionTitle;
        data[2] = dateTime;
        data[3] = callerNumber;

        dest.writeStringArray(data);
    }
}
