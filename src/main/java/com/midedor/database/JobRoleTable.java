package com.midedor.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The job roles (categories) the app offers, filled from R.array.Job_Role_Array when the
 * database is created.
 */
@DatabaseTable(tableName="jobRole")
public class JobRoleTable {

	@DatabaseField
	String roleID;

	@DatabaseField
	String roleName;

	public JobRoleTable() {
	}

	public JobRoleTable(String roleID, String roleName) {
		this.roleID = roleID;
		this.roleName = roleName;
	}

	public String getroleID() {
		return roleID;
	}

	public String getRoleName() {
		return roleName;
	}
}
