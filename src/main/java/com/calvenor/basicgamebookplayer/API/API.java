/*
 * Builds one shared OkHttp client with the configured connect and read timeouts, and puts a
 * Retrofit service on it for the typed user id lookup. The two JSON calls skip Retrofit: they
 * build OkHttp requests against full endpoint URLs and share execute, which reads the whole reply
 * body as one JSON object. syncPlayLogWithServer posts the unsynced playthroughs and entries
 * together. getNews is a GET with its filters as query parameters. Both paths use the same client,
 * so they share its timeouts.
 */
package com.calvenor.basicgamebookplayer.API;

import com.calvenor.basicgamebookplayer.Configuration;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntry;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntryHelper;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythrough;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythroughHelper;
import com.calvenor.core.models.TypeNotSupportedException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the story host at Configuration.API_URL. Every call blocks, so none may run on the
 * main thread.
 */
public class API {

    /**
     * Content type of the sync POST body, which is sent as UTF-8 JSON text.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Configuration.DEFAULT_CONNECTION_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .readTimeout(Configuration.DEFAULT_CONNECTION_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Retrofit resolves relative endpoint paths against the base URL and needs a base that ends in
     * a slash, so one is appended. Gson maps the reply onto CalveNorUserIdResponse.
     */
    private static final Service service = new Retrofit.Builder()
            .baseUrl(Configuration.API_URL + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Service.class);

    public interface Service {
        /**
         * The device id goes out as a query parameter named by Configuration.DEVICE_ID. The
         * returned Call has not run yet, so the caller chooses whether to execute or enqueue it.
         */
        @GET(Configuration.USER_BY_DEVICE_ID_ENDPOINT)
        Call<CalveNorUserIdResponse> getUserId(@Query(Configuration.DEVICE_ID) String deviceId);
    }

    public static Service getService() {
        return service;
    }

    /**
     * Posts the unsynced rows in one request and returns the host's answer.
     */
    public static JSONObject syncPlayLogWithServer(List<UserStoryPlaythrough> playthroughs,
            List<PlaythroughEntry> entries) throws JSONException, TypeNotSupportedException, IOException {
        // Both lists sit under their own keys in one object, so playthroughs and entries reach the
        // host in a single request.
        JSONObject body = new JSONObject();
        body.put(Configuration.UNSYNCED_USER_STORY_PLAYTHROUGHS, new UserStoryPlaythroughHelper().makeJSON(playthroughs));
        body.put(Configuration.UNSYNCED_PLAYTHROUGH_ENTRIES, new PlaythroughEntryHelper().makeJSON(entries));
        return execute(new Request.Builder()
                .url(Configuration.SERVER_SYNC_ENDPOINT)
                .post(RequestBody.create(JSON, body.toString()))
                .build());
    }

    /**
     * Asks for the news items of the story that are newer than lastReceivedNewsId.
     */
    public static JSONObject getNews(String deviceId, long storyId, long lastReceivedNewsId) throws JSONException, IOException {
        // HttpUrl encodes each parameter, so a device id with reserved characters stays one value.
        // The two ids are sent as decimal strings.
        HttpUrl url = HttpUrl.get(Configuration.GAMEBOOK_NEWS_ENDPOINT).newBuilder()
                .addQueryParameter(Configuration.DEVICE_ID, deviceId)
                .addQueryParameter(Configuration.STORY_ID, String.valueOf(storyId))
                .addQueryParameter(Configuration.LAST_RECEIVED_NEWS_ID, String.valueOf(lastReceivedNewsId))
                .build();
        return execute(new Request.Builder().url(url).build());
    }

    private static JSONObject execute(Request request) throws JSONException, IOException {
        // try-with-resources closes the response and frees its connection even when the body is
        // not valid JSON and the JSONObject constructor throws.
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
