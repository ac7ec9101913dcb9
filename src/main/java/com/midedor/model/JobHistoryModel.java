package com.midedor.model;

/**
 * One of the employer's job ads in the history list; status is true while the ad is live.
 */
public class JobHistoryModel {

    private String id;
    private String jobTitle;
    private Boolean status;

    public JobHistoryModel(String id, String jobTitle, Boolean status) {
        this.id = id;
        this.jobTitle = jobTitle;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public Boolean getStatus() {
        return status;
    }
}
