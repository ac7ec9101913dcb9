/*
 * ORMLite entity for the callLog table: each row pairs a job id with a date-time string, and the
 * database assigns the row's own id when the row is inserted.
 */
package com.midedor.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="callLog")
public class CallLogTable{

	public CallLogTable() {		
	}
	/**
	 * Leaves id unset so the generated key is filled in when the row is created through a Dao.
	 */
	public CallLogTable(int jobID, String dateTime) {
		this.jobID = jobID;
		this.dateTime = dateTime;
	}
	
	/**
	 * Primary key that the database generates, so every offline call gets a row of its own.
	 */
	@DatabaseField(generatedId=true)
	int id;
	
	@DatabaseField
	int jobID;
	
	@DatabaseField
	String dateTime;

	public int getjobID() {
		return jobID;
	}

	public void setjobID(int jobID) {
		this.jobID = jobID;
	}	
	
	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}	

	@Override
	public String toString() {
		return "CallLogTable [jobID=" + jobID + ", dateTime=" + dateTime + "]";
	}

}
