/*
 * Holds every text field of one job posting (addresses, coordinates, contact and country data,
 * role and position, salary text, company name, walk-in interview choices and an ownership flag)
 * and lets the whole posting cross Android component boundaries as a Parcelable. All 28 fields are
 * Strings. The full constructor, the Parcel constructor and writeToParcel all move them in one
 * shared order: the declaration order, which is also the index order of the 28-element string
 * array written to the parcel. Nothing here validates or normalizes values; getters and setters
 * read and write the fields directly.
 */
package com.midedor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JobModel implements Parcelable {
    static final String tag = "JobModel";

    /**
     * Fields are package-private, so other classes in com.midedor.model can read and write them
     * directly without going through the setters.
     */
    String workingAddress;
    String interviewAddress;
    String shortAddress;
    String currentUserLocation;
    /**
     * Coordinates are kept as text, so any arithmetic or map use requires the caller to parse
     * them, and an empty or non-numeric value only shows up there.
     */
    String latitude;
    String longitude;
    String contactNumber;
    String currencyType;
    String country;
    String userUID;
    String jobRoleID;
    String jobRoleName;
    String jobPosition;
    String expectation;
    String benefit;
    String workingHour;
    String paymentType;
    String bareSalary;
    String formattedSalary;
    /**
     * The Index fields hold positions as text, which lets them travel in the same string array as
     * the other fields when parceled.
     */
    String jobRoleSelectedIndex;
    String companyName;
    String walkIninterviewDates;
    String walkIninterviewDatesIndex;
    String walkIninterviewDatesDisplay;

    String walkInInterviewSession;
    String walkInInterviewSessionIndex;
    /**
     * walkInFlag and is_own are text rather than booleans, so tests on them need string
     * comparison, and null stays possible.
     */
    String walkInFlag;
    String is_own;

    public JobModel() {
    }

    /**
     * Every parameter is a String, so two arguments passed in swapped order still compile. The
     * argument order must follow the field declarations: for example, jobRoleID comes before
     * jobRoleName and bareSalary before formattedSalary.
     */
    public JobModel(String workingAddress, String interviewAddress,
                    String shortAddress, String currentUserLocation, String latitude,
                    String longitude, String contactNumber, String currencyType,
                    String country, String userUID, String jobRoleID,
                    String jobRoleName, String jobPosition, String expectation,
                    String benefit, String workingHour, String paymentType,
                    String bareSalary, String formattedSalary,
                    String jobRoleSelectedIndex, String companyName,
                    String walkIninterviewDates, String walkIninterviewDatesIndex,
                    String walkIninterviewDatesDisplay, String walkInInterviewSession,
                    String walkInInterviewSessionIndex, String walkInFlag, String is_own) {
        super();
        // Values are assigned as given, with no trimming or null checks, so blank and null inputs
        // are kept.
        this.workingAddress = workingAddress;
        this.interviewAddress = interviewAddress;
        this.shortAddress = shortAddress;
        this.currentUserLocation = currentUserLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.contactNumber = contactNumber;
        this.currencyType = currencyType;
        this.country = country;
        this.userUID = userUID;
        this.jobRoleID = jobRoleID;
        this.jobRoleName = jobRoleName;
        this.jobPosition = jobPosition;
        this.expectation = expectation;
        this.benefit = benefit;
        this.workingHour = workingHour;
        this.paymentType = paymentType;
        this.bareSalary = bareSalary;
        this.formattedSalary = formattedSalary;
        this.jobRoleSelectedIndex = jobRoleSelectedIndex;
        this.companyName = companyName;
        // The three walkIninterviewDates values arrive as separate strings, and nothing here keeps
        // them consistent with each other.
        this.walkIninterviewDates = walkIninterviewDates;
        this.walkIninterviewDatesIndex = walkIninterviewDatesIndex;
        this.walkIninterviewDatesDisplay = walkIninterviewDatesDisplay;
        this.walkInInterviewSession = walkInInterviewSession;
        this.walkInInterviewSessionIndex = walkInInterviewSessionIndex;
        this.walkInFlag = walkInFlag;
        this.is_own = is_own;
    }

    public String getWorkingAddress() {
        return workingAddress;
    }

    public void setWorkingAddress(String workingAddress) {
        this.workingAddress = workingAddress;
    }

    public String getInterviewAddress() {
        return interviewAddress;
    }

    public void setInterviewAddress(String interviewAddress) {
        this.interviewAddress = interviewAddress;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getCurrentUserLocation() {
        return currentUserLocation;
    }

    public void setCurrentUserLocation(String currentUserLocation) {
        this.currentUserLocation = currentUserLocation;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Stores the text unchanged; no numeric or range check happens here or in setLongitude.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserUID() {
        return userUID;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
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

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getExpectation() {
        return expectation;
    }

    public void setExpectation(String expectation) {
        this.expectation = expectation;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public String getWorkingHour() {
        return workingHour;
    }

    public void setWorkingHour(String workingHour) {
        this.workingHour = workingHour;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getBareSalary() {
        return bareSalary;
    }

    public void setBareSalary(String bareSalary) {
        // Changing bareSalary does not update formattedSalary, so the two can disagree until both
        // are set.
        this.bareSalary = bareSalary;
    }

    public String getFormattedSalary() {
        return formattedSalary;
    }

    public void setFormattedSalary(String formattedSalary) {
        this.formattedSalary = formattedSalary;
    }

    public String getJobRoleSelectedIndex() {
        return jobRoleSelectedIndex;
    }

    public void setJobRoleSelectedIndex(String jobRoleSelectedIndex) {
        // Takes the index as text; a caller that uses it to select a list entry must parse it
        // first and handle non-numeric text.
        this.jobRoleSelectedIndex = jobRoleSelectedIndex;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * The walk-in session accessors sit before the date accessors, unlike the field order.
     * Placement in the class has no effect on the parcel layout, which the array indexes fix.
     */
    public String getWalkInInterviewSession() {
        return walkInInterviewSession;
    }

    public void setWalkInInterviewSession(String walkInInterviewSession) {
        this.walkInInterviewSession = walkInInterviewSession;
    }

    public String getWalkIninterviewDates() {
        return walkIninterviewDates;
    }

    public void setWalkIninterviewDates(String walkIninterviewDates) {
        this.walkIninterviewDates = walkIninterviewDates;
    }

    public String getWalkIninterviewDatesIndex() {
        return walkIninterviewDatesIndex;
    }

    public void setWalkIninterviewDatesIndex(String walkIninterviewDatesIndex) {
        this.walkIninterviewDatesIndex = walkIninterviewDatesIndex;
    }

    public String getWalkInInterviewSessionIndex() {
        return walkInInterviewSessionIndex;
    }

    public void setWalkInInterviewSessionIndex(String walkInInterviewSessionIndex) {
        this.walkInInterviewSessionIndex = walkInInterviewSessionIndex;
    }

    public String getWalkIninterviewDatesDisplay() {
        return walkIninterviewDatesDisplay;
    }

    public void setWalkIninterviewDatesDisplay(String walkIninterviewDatesDisplay) {
        this.walkIninterviewDatesDisplay = walkIninterviewDatesDisplay;
    }

    public String getWalkInFlag() {
        return walkInFlag;
    }

    public void setWalkInFlag(String walkInFlag) {
        // Accepts any string; no fixed set of flag values is enforced here.
        this.walkInFlag = walkInFlag;
    }

    public String getIs_own() {
        return is_own;
    }

    public void setIs_own(String is_own) {
        this.is_own = is_own;
    }

    @Override
    public String toString() {
        // Prints all 28 fields in declaration order; string concatenation renders a null field as
        // the word null instead of throwing.
        return "JobModel [workingAddress=" + workingAddress
                + ", interviewAddress=" + interviewAddress + ", shortAddress="
                + shortAddress + ", currentUserLocation=" + currentUserLocation
                + ", latitude=" + latitude + ", longitude=" + longitude
                + ", contactNumber=" + contactNumber + ", currencyType="
                + currencyType + ", country=" + country + ", userUID="
                + userUID + ", jobRoleID=" + jobRoleID + ", jobRoleName="
                + jobRoleName + ", jobPosition=" + jobPosition + ", expectation="
                + expectation + ", benefit=" + benefit + ", workingHour="
                + workingHour + ", paymentType=" + paymentType + ", bareSalary="
                + bareSalary + ", formattedSalary=" + formattedSalary
                + ", jobRoleSelectedIndex=" + jobRoleSelectedIndex
                + ", companyName=" + companyName + ", walkIninterviewDates="
                + walkIninterviewDates + ", walkIninterviewDatesIndex="
                + walkIninterviewDatesIndex + ", walkIninterviewDatesDisplay="
                + walkIninterviewDatesDisplay + ", walkInInterviewSession="
                + walkInInterviewSession + ", walkInInterviewSessionIndex="
                + walkInInterviewSessionIndex + ", walkInFlag=" + walkInFlag
                + ", is_own=" + is_own + "]";
    }

    public JobModel(Parcel p) {
        // The length must stay 28 to match writeToParcel, because readStringArray fills the given
        // array only when its length equals the count read from the parcel and throws otherwise.
        String[] data = new String[28];

        p.readStringArray(data);

        // Indexes map back to fields in declaration order, mirroring writeToParcel; for example,
        // data[15] is workingHour and data[27] is is_own.
        this.workingAddress = data[0];
        this.interviewAddress = data[1];
        this.shortAddress = data[2];
        this.currentUserLocation = data[3];
        this.latitude = data[4];
        this.longitude = data[5];
        this.contactNumber = data[6];
        this.currencyType = data[7];
        this.country = data[8];
        this.userUID = data[9];
        this.jobRoleID = data[10];
        this.jobRoleName = data[11];
        this.jobPosition = data[12];
        this.expectation = data[13];
        this.benefit = data[14];
        this.workingHour = data[15];
        this.paymentType = data[16];
        this.bareSalary = data[17];
        this.formattedSalary = data[18];
        this.jobRoleSelectedIndex = data[19];
        this.companyName = data[20];
        this.walkIninterviewDates = data[21];
        this.walkIninterviewDatesIndex = data[22];
        this.walkIninterviewDatesDisplay = data[23];
        this.walkInInterviewSession = data[24];
        this.walkInInterviewSessionIndex = data[25];
        this.walkInFlag = data[26];
        // Index 27 is the highest valid slot for a 28-element array, so a new field would need
        // index 28 and a larger array on both sides.
        this.is_own = data[27];
    }


    /**
     * The Parcelable machinery finds this static CREATOR by name to rebuild instances;
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public JobModel createFromParcel(Parcel in) {
            return new JobModel(in);
        }

        public JobModel[] newArray(int size) {
            return new JobModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero marks the parcel contents as holding no file descriptors; every field is a plain
        // String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // All fields go out as one string array, so adding a field means growing this length and
        // the reader's length together and giving the field the same index on both sides.
        String[] data = new String[28];

        // The shared order runs, for example: index 0 workingAddress, 4 latitude, 5 longitude, 17
        // bareSalary, 18 formattedSalary. The Parcel constructor must read these indexes into the
        // same fields.
        data[0] = workingAddress;
        data[1] = interviewAddress;
        data[2] = shortAddress;
        data[3] = currentUserLocation;
        data[4] = latitude;
        data[5] = longitude;
        data[6] = contactNumber;
        data[7] = currencyType;
        data[8] = country;
        data[9] = userUID;
        data[10] = jobRoleID;
        data[11] = jobRoleName;
        data[12] = jobPosition;
        data[13] = expectation;
        data[14] = benefit;
        data[15] = workingHour;
        data[16] = paymentType;
        data[17] = bareSalary;
        data[18] = formattedSalary;
        data[19] = jobRoleSelectedIndex;
        data[20] = companyName;
        data[21] = walkIninterviewDates;
        data[22] = walkIninterviewDatesIndex;
        data[23] = walkIninterviewDatesDisplay;
        data[24] = walkInInterviewSession;
        data[25] = walkInInterviewSessionIndex;
        data[26] = walkInFlag;
        data[27] = is_own;

        // Null elements are allowed in the array, so unset fields come back as null after
        // parceling rather than as empty text.
        dest.writeStringArray(data);
    }
}
