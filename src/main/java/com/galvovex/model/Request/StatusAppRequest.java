/*
 * Carries an app's version code and app type as Strings, with setters only.
 */
package com.galvovex.model.Request;

import com.google.gson.annotations.SerializedName;

public class StatusAppRequest {
    /**
     * Being a String, the version code is written by Gson as a JSON string, not a number.
     */
    @SerializedName("version_code")
    private String versionCode;
    @SerializedName("app_type")
    private String appType;

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
