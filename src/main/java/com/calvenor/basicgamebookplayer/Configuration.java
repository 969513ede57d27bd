/*
 * Holds shared constants: JSON keys for sync and news payloads, server endpoints, web page links,
 * and service intervals.
 */
package com.calvenor.basicgamebookplayer;

public class Configuration {
    public static final String DEVICE_ID = "device_id";
    public static final String STORY_ID = "story_id";
    public static final String SYNCED_USER_STORY_PLAYTHROUGHS = "synced_user_story_playthroughs";
    public static final String SYNCED_PLAYTHROUGH_ENTRIES = "synced_playthrough_entries";
    public static final String UNSYNCED_USER_STORY_PLAYTHROUGHS = "unsynced_user_story_playthroughs";
    public static final String UNSYNCED_PLAYTHROUGH_ENTRIES = "unsynced_playthrough_entries";

    private static final boolean IS_DEBUG = false;

    /**
     * The system property calvenor.api_url points the app at another story host, such as the
     * stand-in on this machine.
     */
    public static final String API_URL = System.getProperty("calvenor.api_url", "https://storyhost.example");

    /**
     * A relative path, with no API_URL prefix.
     */
    public static final String USER_BY_DEVICE_ID_ENDPOINT = "api/users/by-device-id";

    /**
     * Built from API_URL when the class loads, so the calvenor.api_url property must be set before
     * Configuration is first used.
     */
    public static final String SERVER_SYNC_ENDPOINT = API_URL + "/api/rpc/sync-playthroughs-and-entries";
    /**
     * 2 × 60 × 60 = 7200, with a flex of 3600 below.
     */
    public static final long DATABASE_SYNC_SERVICE_UPDATE_INTERVAL = 2 * 60 * 60;
    public static final long DATABASE_SYNC_SERVICE_FLEX = 60 * 60;

    /**
     * JSON key holding each record's on-device id in sync responses; DatabaseSyncManager maps it
     * to the local _id column.
     */
    public static final String ID_ALIAS = "id_onDevice";
    public static final String USER_ID = "user_id";

    public static final String GAMEBOOK_NEWS_ENDPOINT = API_URL + "/api/news-items";
    /**
     * 24 × 60 × 60 = 86400.
     */
    public static final long GAMEBOOK_NEWS_SERVICE_UPDATE_INTERVAL = 24 * 60 * 60;
    public static final long GAMEBOOK_NEWS_SERVICE_FLEX = 60 * 60;
    public static final String NEWS_ITEMS = "news_items";
    public static final String LAST_RECEIVED_NEWS_ID = "lastReceivedNews_id";
    /**
     * Response key whose value must be "OK" before DatabaseSyncManager writes ids back.
     */
    public static final String STATUS = "status";

    /**
     * Fixed, so the page links below ignore the calvenor.api_url property.
     */
    public static final String WEBSITE_URL = "https://storyhost.example";
    /**
     * The %s is a placeholder for String.format.
     */
    public static final String ABOUT_URL = WEBSITE_URL + "/stories/%s?hide_action=1";
    public static final String MORE_STORIES_URL = WEBSITE_URL + "/init/story/more/%s#more_stories";
    public static final String REPORT_ISSUE_URL = WEBSITE_URL + "/init/story/report_issue/%s";

    /**
     * 5000 ms, that is five seconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT_MILLIS = 5000;
}
