/*
 * ORMLite entity for the job table, holding one job listing per row under a string key that the
 * caller supplies rather than the database generating. It covers employer and location text,
 * salary and payment details, role, contact and interview details, coordinates, walk-in and
 * ownership flags, an update time and four administrative area levels. The full constructor
 * assigns every column from its arguments in one call, and the getters and setters read and write
 * single fields with no checks or conversion. Only getAdmin_area_3_display adds logic, swapping
 * one stored value for caller-supplied text.
 */
package com.midedor.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="job")
public class JobDataTable {

	    /**
	     * Primary key set by the caller; creating a second row with an id already present fails,
	     * so the same job cannot be inserted twice with create.
	     */
	    @DatabaseField(id=true)
	    String id;
	    
	    @DatabaseField
	    String country;
	    
	    @DatabaseField
	    String company_name;
	    
	    @DatabaseField
	    String work_location;
	    
	    /**
	     * Whole-number amount; fractional values cannot be stored in this column.
	     */
	    @DatabaseField
	    int bare_salary;
	    
	    @DatabaseField
	    String currency_type;
	    
	    @DatabaseField
	    String payment_type;
	    
	    @DatabaseField
	    String job_role_id;
	    
	    @DatabaseField
	    String job_role_name;
	    
	    @DatabaseField
	    String job_position;
	    
	    @DatabaseField
	    String expectation;
	    
	    @DatabaseField
	    String benefit;
	    
	    @DatabaseField
	    String working_hour;
	    	    
	    @DatabaseField
	    String contact_person;
	    
	    @DatabaseField
	    String contact_number;
	    
	    @DatabaseField
	    String interview_address;
	    
	    @DatabaseField
	    String short_address;
	    
	    /**
	     * Coordinates are kept as text, so callers have to parse them before any numeric use, and
	     * a null or malformed value only shows up at parse time.
	     */
	    @DatabaseField
	    String latitude;
	    
	    @DatabaseField
	    String longitude;
	    
	    /**
	     * Stored as an int rather than a boolean; the column holds whatever number the caller
	     * passes, and 0 when it was never set.
	     */
	    @DatabaseField
	    int walk_in;
	    
	    /**
	     * Same int form as walk_in, with 0 as the value when never set.
	     */
	    @DatabaseField
	    int is_own;
	    
	    /**
	     * Kept as a string, so any ordering or comparison on it follows text order rather than
	     * time order.
	     */
	    @DatabaseField
	    String last_updated;
	    
	    /**
	     * The four address levels are stored separately; their accessors use the shorter names
	     * getAdmin_area_N and setAdmin_area_N.
	     */
	    @DatabaseField
	    String admin_area_level_1;
	    
	    @DatabaseField
	    String admin_area_level_2;
	    
	    @DatabaseField
	    String admin_area_level_3;
	    
	    @DatabaseField
	    String admin_area_level_4;
	    
	    /**
	     * No-argument constructor that ORMLite uses to create an instance for each row it reads
	     * before setting the fields.
	     */
	    public JobDataTable() 
	    {
	    		
	    }
	    
	    /**
	     * Arguments must follow this parameter order exactly; most of them are Strings, so
	     * swapping two compiles without error and stores the values in the wrong columns.
	     */
	    public JobDataTable(String id, String country, String company_name, String work_location, int bare_salary, String currency_type, String payment_type, 
	    		String job_role_id, String job_role_name, String job_position, String expectation, String benefit, String working_hour, String contact_person,
	    		String contact_number, String interview_address, String short_address, String latitude,String longitude, int walk_in, int is_own,
	    		String last_updated, String admin_area_level_1, String admin_area_level_2, String admin_area_level_3, String admin_area_level_4)
	    {   
	    	this.id = id;
	    	this.country = country;
	    	this.company_name = company_name;
	    	this.work_location = work_location;
	    	this.bare_salary = bare_salary;
	    	this.currency_type = currency_type;
	    	this.payment_type = payment_type;
	    	this.job_role_id = job_role_id;
	    	this.job_role_name = job_role_name;
	    	this.job_position = job_position;
	    	this.expectation = expectation;
	    	this.benefit = benefit;
	    	this.working_hour = working_hour;
	    	this.contact_person = contact_person;
	    	this.contact_number = contact_number;
	    	this.interview_address = interview_address;
	    	this.short_address = short_address;
	    	this.latitude = latitude;
	    	this.longitude = longitude;
	    	this.walk_in = walk_in;
	    	this.is_own = is_own;
	    	this.last_updated = last_updated;
	    	this.admin_area_level_1 = admin_area_level_1;
	    	this.admin_area_level_2 = admin_area_level_2;
	    	this.admin_area_level_3 = admin_area_level_3;
	    	this.admin_area_level_4 = admin_area_level_4;
	    }

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getCompany_name() {
			return company_name;
		}

		public void setCompany_name(String company_name) {
			this.company_name = company_name;
		}

		public String getWork_location() {
			return work_location;
		}

		public void setWork_location(String work_location) {
			this.work_location = work_location;
		}

		public int getBare_salary() {
			return bare_salary;
		}

		public void setBare_salary(int bare_salary) {
			this.bare_salary = bare_salary;
		}

		public String getCurrency_type() {
			return currency_type;
		}

		public void setCurrency_type(String currency_type) {
			this.currency_type = currency_type;
		}

		public String getPayment_type() {
			return payment_type;
		}

		public void setPayment_type(String payment_type) {
			this.payment_type = payment_type;
		}

		public String getJob_role_id() {
			return job_role_id;
		}

		public void setJob_role_id(String job_role_id) {
			this.job_role_id = job_role_id;
		}

		public String getJob_role_name() {
			return job_role_name;
		}

		public void setJob_role_name(String job_role_name) {
			this.job_role_name = job_role_name;
		}
				
		public String getJob_position() {
			return job_position;
		}

		public void setJob_position(String job_position) {
			this.job_position = job_position;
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

		public String getWorking_hour() {
			return working_hour;
		}

		public void setWorking_hour(String working_hour) {
			this.working_hour = working_hour;
		}

		public String getContact_person() {
			return contact_person;
		}

		public void setContact_person(String contact_person) {
			this.contact_person = contact_person;
		}

		public String getContact_number() {
			return contact_number;
		}

		public void setContact_number(String contact_number) {
			this.contact_number = contact_number;
		}

		public String getInterview_address() {
			return interview_address;
		}

		public void setInterview_address(String interview_address) {
			this.interview_address = interview_address;
		}

		public String getShort_address() {
			return short_address;
		}

		public void setShort_address(String short_address) {
			this.short_address = short_address;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public int getWalk_in() {
			return walk_in;
		}

		public void setWalk_in(int walk_in) {
			this.walk_in = walk_in;
		}

		public int getIs_own() {
			return is_own;
		}

		public void setIs_own(int is_own) {
			this.is_own = is_own;
		}
		
		public String getLast_updated() {
			return last_updated;
		}

		public void setLast_updated(String last_updated) {
			this.last_updated = last_updated;
		}
		
		public void setAdmin_area_1(String admin_area_level_1) {
			this.admin_area_level_1 = admin_area_level_1;
		}
		
		public void setAdmin_area_2(String admin_area_level_2) {
			this.admin_area_level_2 = admin_area_level_2;
		}
		
		public void setAdmin_area_3(String admin_area_level_3) {
			this.admin_area_level_3 = admin_area_level_3;
		}
		
		public void setAdmin_area_4(String admin_area_level_4) {
			this.admin_area_level_4 = admin_area_level_4;
		}
		
		public String getAdmin_area_1() {
			return admin_area_level_1;
		}
		
		public String getAdmin_area_2() {
			return admin_area_level_2;
		}
		
		public String getAdmin_area_3() {
			return admin_area_level_3;
		}
		
		/**
		 * Returns the supplied text when the stored level-3 value is exactly "others", and the
		 * stored value otherwise; for example "others" with others set to "Other" gives "Other",
		 * while "Others" is returned unchanged because the match is case-sensitive. A null
		 * admin_area_level_3 throws NullPointerException, since equals is called on the field.
		 */
		public String getAdmin_area_3_display(String others) {
			return admin_area_level_3.equals("others") ? others:admin_area_level_3;
		}
		
		public String getAdmin_area_4() {
			return admin_area_level_4;
		}
	
		@Override
		public String toString() {
			// Prints every column in declaration order, including the contact name, number and
			// interview address, so the text carries the same personal data as the row.
			return "JobDataTable [id=" + id + ", country=" + country
					+ ", company_name=" + company_name + ", work_location="
					+ work_location + ", bare_salary=" + bare_salary + ", currency_type="
					+ currency_type + ", payment_type=" + payment_type + ", job_role_id="
					+ job_role_id + ", job_role_name=" + job_role_name + ", job_position="
					+ job_position + ", expectation=" + expectation + ", benefit=" + benefit
					+ ", working_hour=" + working_hour + ", contact_person=" + contact_person
					+ ", contact_number=" + contact_number + ", interview_address="
					+ interview_address + ", short_address=" + short_address + ", latitude="
					+ latitude + ", longitude=" + longitude + ", walk_in=" + walk_in
					+ ", is_own=" + is_own + ", last_updated=" + last_updated 
					+ ", admin_area_level_1=" + admin_area_level_1 + ", admin_area_level_2=" 
					+ admin_area_level_2  + ", admin_area_level_3=" 
					+ admin_area_level_3 + ", admin_area_level_4=" + admin_area_level_4 
					+ "]";
		}
		
}
