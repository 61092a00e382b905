/*
 * Base class for web-service calls that return a JSON object with success, error, code and data
 * members. Each subclass supplies the HTTP method, path, query and body parameters, headers and
 * cache timings. execute builds the full URL, configures an AQuery AjaxCallback and sends it. An
 * HTTP 200 body is parsed on a background task into the shared Result and then passed to the
 * listener; any other status reports failure to the listener directly. abort and each new execute
 * replace the pending callback, so answers to superseded calls never reach the listener.
 */
package fr.obderia.eloshop.api;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.AsyncTaskEx;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class APIRequest<T> {

    /**
     * Prefix that getAbsoluteURL adds when isRelativeURL is true.
     */
    public static final String URL = "http://www.shop-api.example/webservices/";

    public static final String IMAGE_PATH = "http://www.shop-api.example/upload/";

    protected static final String TAG = "APIRequest";
    /**
     * Gson target for the "data" member. Void.class means data is never decoded.
     */
    private final Type mDataClass;
    protected Context mContext;
    /**
     * Recreated at each execute. The callback or the parser fills it, and then it is handed to the
     * listener.
     */
    private Result<T> mResult;
    private AQuery mAQuery;
    private APIRequestListener<T> mListener;
    /**
     * Callback of the pending request, or null once it has answered or been aborted. ResultParser
     * treats a non-null value as a newer execute that overtook it.
     */
    private RequesterAjaxCallback mAjaxCallback;
    /**
     * Set by abort, which also runs at the start of execute, and reset right after that.
     * onPostExecute reads it.
     */
    private boolean mIsAbort = false;

    /**
     * Either flag logs every call and response. Subclasses may set mDebug.
     */
    protected boolean mDebug = false;
    private boolean mDebugAll = false;

    public APIRequest(Context context, Type dataClass, APIRequestListener<T> APIResultListener) {
        mContext = context;
        mAQuery = new AQuery(mContext);
        mResult = new Result<T>();
        mDataClass = dataClass;
        mListener = APIResultListener;

        // A null listener becomes a no-op, so the delivery code never needs a null check.
        if (mListener == null) {
            mListener = new APIRequestListener<T>() {
                @Override
                public void APIRequestCallback(Result<T> result) {
                }
            };
        }
    }

    /**
     * If false, the URL returned by getURL will be considered as the absolute URL,
     * if true, it will be prepended with {@link #URL}
     */
    protected boolean isRelativeURL() {
        return true;
    }

    public String getAbsoluteURL() {
        // Example: a path "client_json.php" with a relative URL yields URL + "client_json.php".
        if (isRelativeURL()) {
            return URL + getURL();
        }

        return getURL();
    }

    public abstract int getMethod();

    public abstract String getURL();

    public HashMap<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    public HashMap<String, String> getGetParams() {
        return new HashMap<String, String>();
    }

    public HashMap<String, Object> getPostParams() {
        return new HashMap<String, Object>();
    }

    /**
     * Duration during which a cached response is considered fresh
     */
    protected long getFreshCache() {
        return 5 * DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Duration after which a cached response expires
     */
    protected long getExpireCache() {
        return DateUtils.DAY_IN_MILLIS;
    }

    protected int getTimeout() {
        // Milliseconds, so 30 seconds.
        return 30 * 1000;
    }

    public String URLEncode(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public void execute() {
        execute(false);
    }

    /**
     * force matters only for GET. It skips reading the cache while still refreshing it.
     */
    public void execute(boolean force) {
        // Cancels any earlier call on this instance first, so at most one request per instance is
        // pending.
        abort();

        mResult = new Result<T>();
        mIsAbort = false;
        mAjaxCallback = new RequesterAjaxCallback() {
            @Override
            public void callback(String url, String jsonString, AjaxStatus status) {
                super.callback(url, jsonString, status);

                // Cleared only if no newer execute has replaced it. Leaving a newer callback in
                // place makes an older parse drop its result.
                if (mAjaxCallback == this) {
                    mAjaxCallback = null;
                }

                // This is the callback's own flag, so a cancelled callback stays silent even after
                // execute has reset the outer flag.
                if (!isAbort()) {
                    if (mDebug || mDebugAll) {
                        Log.d(TAG, "REP " + url + " : " + status.getMessage() + " -> " + jsonString);
                    }

                    if (status.getCode() == HttpURLConnection.HTTP_OK) {
                        ResultParser parser = new ResultParser();
                        // The body is parsed by ResultParser, which also delivers the result.
                        parser.executeImmediatly(new String[]{jsonString});
                    } else {
                        // Marks the failed response so AQuery does not cache it.
                        status.invalidate();
                        mResult.success = false;
                        // An empty or missing status error leaves error null, and Result.getError
                        // then falls back to a localized message.
                        if (status.getError() != null && !status.getError().equals("")) {
                            mResult.error = status.getError();
                        }
                        mListener.APIRequestCallback(mResult);
                    }
                }
            }
        };

        // Entries with null values are skipped. The first kept entry starts with "?" and the rest
        // with "&". Values are URL-encoded, keys are not, and the order follows HashMap iteration.
        // Example: {id=5} gives "?id=5".
        Map<String, String> GETS = getGetParams();
        String getArgs = "";
        if (!GETS.isEmpty()) {
            boolean first = true;
            Set<String> getKeys = GETS.keySet();
            for (String key : getKeys) {
                String value = GETS.get(key);
                if (value != null) {
                    getArgs += (first ? "?" : "&") + key + "=" + URLEncode("" + value);
                    first = false;
                }
            }
        }

        // Stored so that clearCache can find the cache file for this exact URL.
        mResult.url = getAbsoluteURL() + getArgs;

        mAjaxCallback.type(String.class);
        mAjaxCallback.url(mResult.url);
        mAjaxCallback.method(getMethod());
        mAjaxCallback.timeout(getTimeout());

        // Cache (GET requests only)
        if (getMethod() == AQuery.METHOD_GET && ((getFreshCache() > 0 && !force) || (getExpireCache() > 0))) {
            mAjaxCallback.memCache(true);
            mAjaxCallback.fileCache(true);
            // A cached answer younger than the fresh time is served without a request; a forced
            // request reads no cache (a negative expire) and its answer refreshes the cache.
            if (getFreshCache() > 0 && !force) {
                mAjaxCallback.expire(getFreshCache());
            } else {
                // Also reached when fresh is 0 or negative. A non-forced call then uses the expire
                // time as its window.
                mAjaxCallback.expire(force ? -1 : getExpireCache());
            }
        }

        // Each call to getPostParams builds a new map. The body is attached only when it has at
        // least one entry.
        if (getPostParams() != null && getPostParams().size() > 0) {
            mAjaxCallback.params(getPostParams());
        }

        if (getHeaders() != null && getHeaders().size() > 0) {
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                mAjaxCallback.header(header.getKey(), header.getValue());
            }
        }

        // Byte arrays are logged only as their length, and null values as "NULL".
        if (mDebug || mDebugAll) {
            Map<String, Object> params = getPostParams();
            String pLogs = "{}";

            // Get parameters log
            if (params != null && params.size() > 0) {
                Map<String, String> strParams = new HashMap<String, String>();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    Object value = params.get(key);
                    if (value instanceof String) {
                        strParams.put(key, (String) value);
                    } else if (value instanceof byte[]) {
                        strParams.put(key, "byte[" + ((byte[]) value).length + "]");
                    } else if (value != null) {
                        strParams.put(key, value.toString());
                    } else {
                        strParams.put(key, "NULL");
                    }
                }
                pLogs = new Gson().toJson(strParams);
            }

            Log.d(TAG, "CALL " + getAbsoluteURL() + getArgs + " <- " + pLogs);
        }

        mAQuery.ajax(mAjaxCallback);

    }

    /**
     * After this, neither the error branch nor ResultParser calls the listener for the cancelled
     * call.
     */
    public void abort() {
        mIsAbort = true;

        if (mAjaxCallback != null) {
            mAjaxCallback.abort();
            mAjaxCallback = null;
        }
    }

    /**
     * Keeps its own abort flag, which shadows the outer one. A later execute cannot reset it.
     */
    private class RequesterAjaxCallback extends AjaxCallback<String> {

        private boolean mIsAbort = false;

        @Override
        public void abort() {
            mIsAbort = true;
            super.abort();
        }

        public boolean isAbort() {
            return mIsAbort;
        }
    }

    /**
     * Parses the body off the UI thread and delivers the Result in onPostExecute.
     */
    private class ResultParser extends AsyncTaskEx<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // A null body or no argument counts as a failure.
            if (params.length > 0 && params[0] != null) {
                JsonParser parser = new JsonParser();
                try {
                    JsonObject o = parser.parse(params[0]).getAsJsonObject();
                    // Example: "success":true gives true. For "success":1 or "1", getAsBoolean
                    // yields false, so the integer retry below makes it true. A missing member
                    // throws, the exception is swallowed, and the value stays false.
                    try {
                        mResult.success = o.get("success").getAsBoolean();
                    } catch (Exception e) {
                    }
                    if (!mResult.success) {
                        try {
                            mResult.success = o.get("success").getAsInt() == 1;
                        } catch (Exception e) {
                        }
                    }
                    // A missing error member leaves null, and a missing code leaves -1.
                    try {
                        mResult.error = o.get("error").getAsString();
                    } catch (Exception e) {
                    }
                    try {
                        mResult.code = o.get("code").getAsInt();
                    } catch (Exception e) {
                    }
                    // When the data member fails to decode, the call counts as failed even if the
                    // server reported success.
                    if (!mDataClass.equals(Void.class)) {
                        if (o.has("data")) {
                            try {
                                Gson gson = new Gson();
                                mResult.data = gson.fromJson(o.get("data"), mDataClass);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mResult.success = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mResult.success = false;
                }
            } else {
                mResult.success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A parse that abort() or a newer execute() overtook reaches no listener.
            if (mIsAbort || mAjaxCallback != null) return;

            // Deletes any file-cached copy of a failed answer so it is not served again.
            if (!mResult.success) {
                mResult.clearCache(mContext);
            }

            mListener.APIRequestCallback(mResult);
        }
    }

    public static class Result<T> {
        /**
         * Stays -1 unless the server sent a numeric "code".
         */
        public int code = -1;
        public boolean success;
        public String error;
        public T data;
        /**
         * Set by execute and used only by clearCache.
         */
        private String url;

        /**
         * Looks up the string resource "api_error_<code>", for example api_error_3. If there is
         * none, it uses the server error text, and if that is empty too, the generic api_error_0
         * text.
         */
        public String getError(Context context) {
            String rtn = null;

            int resId = context.getResources().getIdentifier("api_error_" + code, "string", context.getPackageName());
            if (resId != 0) {
                try {
                    rtn = context.getString(resId);
                } catch (Exception e) {
                }
            }

            if (rtn == null) {
                // No localized message for this code: use the server error if any
                if (error != null && !error.equals("")) {
                    rtn = error;
                } else {
                    // Generic unknown error
                    rtn = context.getString(R.string.api_error_0);
                }
            }

            return rtn;
        }

        /**
         * Remove the file cache from this query. It is highly recommended to call this method if the result hasn't a success state.
         */
        public void clearCache(Context context) {
            // Does nothing for a Result whose URL was never set. Otherwise it deletes AQuery's
            // file-cache entry for that URL.
            if (url != null) {
                File cacheFile = AQUtility.getCacheFile(AQUtility.getCacheDir(context), url);
                if (cacheFile != null && cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        }
    }

    /**
     * Called once per completed, non-aborted execute, whether it succeeded or failed.
     */
    public interface APIRequestListener<T> {
        void APIRequestCallback(Result<T> result);
    }
}
