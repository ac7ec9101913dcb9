/*
 * ORMLite entity for the phoneLog table, recording one call per row with the job's id and
 * position, the call time, the caller's number and any walk-in date and session, all stored as
 * text.
 */
package com.midedor.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="phoneLog")
public class PhoneLogTable {
	
	/**
	 * The job's id. No primary key: one job gets a row for each of its calls.
	 */
	@DatabaseField
    String id;
	
	@DatabaseField
    String job_position;
	    
	@DatabaseField
    String date_time;
	    
	@DatabaseField
    String caller_phone_number;
	    
	@DatabaseField
    String walk_in_date;
	
	@DatabaseField
    String walk_in_session;
	
    /**
     * Required by ORMLite to create an instance for each row it reads from the table.
     */
    public PhoneLogTable() 
	{
	
	}
	
	/**
	 * All six values are strings stored in column order; nothing is checked, so nulls and empty
	 * text are saved as given.
	 */
	public PhoneLogTable(String id, String job_position, String date_time, String caller_phone_number, String walk_in_date, String walk_in_session)
	{
		this.id = id;
		this.job_position = job_position;
		this.date_time = date_time;
		this.caller_phone_number = caller_phone_number;
		this.walk_in_date = walk_in_date;
		this.walk_in_session = walk_in_session;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}	
	
	/**
	 * The accessor names repeat the field names after get or set in lower case, so code written
	 * against the usual capitalised names will not find them.
	 */
	public String getjob_position() {
		return job_position;
	}

	public void setjob_position(String job_position) {
		this.job_position = job_position;
	}	
	
	public String getdate_time() {
		return date_time;
	}

	public void setdate_time(String date_time) {
		this.date_time = date_time;
	}	
	
	public String getcaller_phone_number() {
		return caller_phone_number;
	}

	public void setcaller_phone_number(String caller_phone_number) {
		this.caller_phone_number = caller_phone_number;
	}	
	
	public String getWalk_in_date() {
		return walk_in_date;
	}

	public void setWalk_in_date(String walk_in_date) {
		this.walk_in_date = walk_in_date;
	}	
	
	public String getWalk_in_session() {
		return walk_in_session;
	}

	public void setWalk_in_session(String walk_in_session) {
		this.walk_in_session = walk_in_session;
	}
		
    @Override
    public String toString() {
        return "PhoneLogTable [id=" + id + ", job_position=" + job_position
                   + ", date_time=" + date_time + ", caller_phone_number=" + caller_phone_number + 
                   ", walk_in_date=" + walk_in_date + ", walk_in_session=" + walk_in_session + "]";
    }	
	
}
