/*
 * Parses the version-check reply text with Gson into the latest version, a list of message strings
 * and the download address, matching JSON keys to field names.
 */
package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * Version check reply; no downloadUrl means the app is up to date.
 */
public class VersionUpdatingItem {
    private String latestVersion;
    /**
     * A missing key leaves null, not an empty list.
     */
    private List<String> msgList;
    private String downloadUrl;

    public static VersionUpdatingItem parseJSON(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, VersionUpdatingItem.class);
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

}
