package com.midedor.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached copy of the employer's job ads; status is true while the ad is live.
 */
@DatabaseTable(tableName="jobHistory")
public class JobHistoryTable {

	@DatabaseField(id=true)
	String id;

	@DatabaseField
	String title;

	@DatabaseField
	Boolean status;

	public JobHistoryTable() {
	}

	public JobHistoryTable(String id, String title, Boolean status) {
		this.id = id;
		this.title = title;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getJobTitle() {
		return title;
	}

	public Boolean getStatus() {
		return status;
	}
}
