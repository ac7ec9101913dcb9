/*
 * Carries the summary of one job advert (position, role, salary text, address, currency, payment
 * type, a walk-in int and last-updated text) and can be parceled between Android components. The
 * full constructor passes most text fields through Utility helpers, while the setters and the
 * Parcel constructor store values as given. writeToParcel writes ten strings as one array and then
 * walkIn as an int, and the Parcel constructor reads them back in that order.
 */
package com.midedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midedor.helper.Utility;

public class JobAdModel implements Parcelable {

    static final String tag = "JobAdModel";

    private String jobID;
    private String jobPosition;
    private String jobRoleID;
    private String jobRoleName;
    private String bareSalary;
    private String formattedSalary;
    private int walkIn;
    private String shortAddress;
    private String currency;
    private String lastUpdated;

    private String paymentType;


    public JobAdModel() {

    }

    public JobAdModel(String jobID, String jobPosition, String jobRoleID,
                      String jobRoleName, String bareSalary,
                      String formattedSalary, String shortAddress, String currency, String paymentType, int walkIn,
                      String lastUpdated) {
        super();
        // Eight text fields go through Utility.lowerAndTrim and jobPosition through
        // Utility.firstUpperAndTrim, so the same raw input can be stored differently here than
        // through a setter.
        this.jobID = Utility.lowerAndTrim(jobID);
        this.jobPosition = Utility.firstUpperAndTrim(jobPosition);
        this.jobRoleID = Utility.lowerAndTrim(jobRoleID);
        this.jobRoleName = Utility.lowerAndTrim(jobRoleName);
        this.bareSalary = Utility.lowerAndTrim(bareSalary);
        this.formattedSalary = Utility.lowerAndTrim(formattedSalary);
        this.shortAddress = Utility.lowerAndTrim(shortAddress);
        this.currency = Utility.lowerAndTrim(currency);
        this.paymentType = Utility.lowerAndTrim(paymentType);
        this.walkIn = walkIn;

        // lastUpdated and walkIn skip the Utility helpers and are kept exactly as passed.
        this.lastUpdated = lastUpdated;

    }

    public String getJobID() {
        return jobID;
    }

    /**
     * Setters bypass the helpers used by the full constructor and store each value as passed.
     */
    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getJobRoleID() {
        return jobRoleID;
    }

    public void setJobRoleID(String jobRoleID) {
        this.jobRoleID = jobRoleID;
    }

    public String getJobRoleName() {
        return jobRoleName;
    }

    public void setJobRoleName(String jobRoleName) {
        this.jobRoleName = jobRoleName;
    }

    public String getBareSalary() {
        return bareSalary;
    }

    public void setBareSalary(String bareSalary) {
        this.bareSalary = bareSalary;
    }

    public String getFormattedSalary() {
        return formattedSalary;
    }

    public void setFormattedSalary(String formattedSalary) {
        this.formattedSalary = formattedSalary;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getWalkIn() {
        return walkIn;
    }

    public void setWalkIn(int walkIn) {
        this.walkIn = walkIn;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String toString() {
        return "JobAdModel [jobID=" + jobID + ", jobPosition=" + jobPosition
                + ", jobRoleID=" + jobRoleID + ", jobRoleName=" + jobRoleName
                + ", bareSalary=" + bareSalary + ", formattedSalary="
                + formattedSalary + ", shortAddress=" + shortAddress
                + ", currency=" + currency + ", paymentType=" + paymentType
                + ", lastUpdated=" + lastUpdated
                + ", walkIn=" + walkIn + "]";
    }

    public JobAdModel(Parcel p) {
        // The length must stay 10 to match writeToParcel, because readStringArray rejects an array
        // whose length differs from the count written.
        String[] data = new String[10];

        p.readStringArray(data);

        this.jobID = data[0];
        this.jobPosition = data[1];
        this.jobRoleID = data[2];
        this.jobRoleName = data[3];
        this.bareSalary = data[4];
        this.formattedSalary = data[5];
        this.shortAddress = data[6];
        this.currency = data[7];
        this.paymentType = data[8];
        this.lastUpdated = data[9];
        // walkIn is read after the string array because writeToParcel writes it last, after the
        // array.
        this.walkIn = p.readInt();
    }


    /**
     * The Parcelable machinery looks up this static CREATOR to rebuild instances; createFromParcel
     * defers to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public JobAdModel createFromParcel(Parcel in) {
            return new JobAdModel(in);
        }

        public JobAdModel[] newArray(int size) {
            return new JobAdModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        String[] data = new String[10];

        // Each index must line up with the Parcel constructor; for example, index 6 carries
        // shortAddress and index 9 carries lastUpdated on both sides.
        data[0] = jobID;
        data[1] = jobPosition;
        data[2] = jobRoleID;
        data[3] = jobRoleName;
        data[4] = bareSalary;
        data[5] = formattedSalary;
        data[6] = shortAddress;
        data[7] = currency;
        data[8] = paymentType;
        data[9] = lastUpdated;

        dest.writeStringArray(data);
        // walkIn goes out as a separate int after the array, so a reader must consume the array
        // first.
        dest.writeInt(walkIn);
    }


}
