/*
 * Sends one finished statistics session, together with any sessions cached from earlier failed
 * attempts, to the statistics server. run loads the cache file through Statistics.loadSessionData,
 * appends the new session, gzips the whole array and posts it. On HTTP 200 a cache file present at
 * the start is deleted. On any other status, a connection error or no network, the gzipped array
 * replaces the cache file for the next run. Each instance runs once on the single uploader thread
 * of Statistics.
 */
package sdkcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// statistics uploader task
final class StatisticsUploader implements Runnable {

    /**
     * Directory holding the cache file, taken from the Context when the session ended.
     */
    private File cacheDir;

    // current session information
    private JSONObject session;
    /**
     * Used to check connectivity and to read the app's manifest meta-data.
     */
    private Context context;

    StatisticsUploader(File cacheDir,
        JSONObject session, Context context) {
        this.cacheDir = cacheDir;
        this.session = session;
        this.context = context;
    }

    @Override
    public final void run() {
        // are there old session data?
        File file = new File(cacheDir, "session-data.file");
        // Checked once up front; the same flag later decides whether a successful post deletes the
        // cache.
        boolean fileExists = file.exists();

        // trying to prepare compressed upload payload
        byte[] compressed;
        try {
            JSONArray sessionData;
            if (fileExists) {
                // An unreadable cache comes back as an empty array, so only the new session is
                // sent.
                sessionData = Statistics.loadSessionData(new File(cacheDir, "session-data.file"));
            } else {
                sessionData = new JSONArray();
            }
            // Putting at index length adds the session at the end, so the array stays oldest
            // first.
            sessionData.put(sessionData.length(), session);

            // converting string and making GZIP byte array
            String jsonString = sessionData.toString();
            // The string length only sets the initial buffer size; the stream grows as needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(jsonString.length());
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(jsonString.getBytes("UTF8"));
            // Closing the gzip stream writes its trailer, so the bytes must be taken only after
            // this.
            gos.close();

            compressed = baos.toByteArray();
            baos.close();
        } catch (JSONException e) {
            // If the payload cannot be built, the session is dropped and the cache file is left as
            // it was.
            return;
        } catch (IOException e) {
            return;
        }

        if (Statistics.isNetworkAvailable(context)) {
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            // Connect timeout is 10 s and read timeout 5 s, both given in milliseconds.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpClientParams.setRedirecting(params, true);

            HttpClient client = new DefaultHttpClient(params);

            // The host app's manifest may set the address, as meta-data named sdkcore.stats_url.
            String baseUrl = "https://stats.example/";
            try {
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
                // Meta-data that is missing or lacks the key keeps the default, as does a missing
                // package.
                baseUrl = (meta != null) ? meta.getString("sdkcore.stats_url", baseUrl) : baseUrl;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // building post URL
            Uri.Builder b = Uri.parse(baseUrl).buildUpon();
            // Each appendPath adds one encoded segment, so the base gains api, v1, in-app and
            // android.json at its end.
            b.appendPath("api");
            b.appendPath("v1");
            b.appendPath("in-app");
            b.appendPath("android.json");

            String targetURI = b.build().toString();

            HttpPost post = new HttpPost(targetURI);
            post.addHeader("Content-Type", "application/json");
            // The body is already gzipped JSON; these headers tell the server how to read it.
            post.addHeader("Content-Encoding", "gzip");

            post.setEntity(new ByteArrayEntity(compressed));

            try {
                HttpResponse response = client.execute(post);
                StatusLine sl = response.getStatusLine();
                int statusCode = sl.getStatusCode();

                // Any other status is stored for the next upload, as a failed connection is.
                if (statusCode == 200) {
                    // all ok, deleting
                    if (fileExists) {
                        // With no cache at the start there is nothing to delete; otherwise the
                        // sent batch held everything the file did.
                        new File(cacheDir, "session-data.file").delete();
                    }
                } else {
                    // The thrown IOException routes this status into the catch below.
                    throw new IOException("Statistics upload answered " + statusCode);
                }
            } catch (IOException e) {
                // storing data
                try {
                    file = new File(cacheDir, "session-data.file");
                    // FileOutputStream truncates, so the file holds just this batch, which already
                    // contains the older sessions it replaces.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(compressed);
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException fnfe) {
                } catch (IOException ioe) {
                }
            } finally {
                // Closes the connection, with any answer left unread.
                client.getConnectionManager().shutdown();
            }
        } else {
            // no network connection, storing data
            try {
                // Same save as after a failed post: the merged batch replaces the file, ready to
                // be merged again at the next upload.
                file = new File(cacheDir, "session-data.file");
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(compressed);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }
}
