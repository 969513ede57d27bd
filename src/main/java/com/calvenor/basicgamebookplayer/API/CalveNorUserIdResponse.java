package com.calvenor.basicgamebookplayer.API;

import com.calvenor.basicgamebookplayer.Configuration;
import com.google.gson.annotations.SerializedName;

/**
 * The story host's answer to a user id request.
 */
public class CalveNorUserIdResponse {
    /**
     * Gson fills this from the key named by Configuration.USER_ID. If the key is missing, userId
     * stays 0.
     */
    @SerializedName(Configuration.USER_ID)
    public long userId;
}
