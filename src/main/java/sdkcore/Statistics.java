/*
 * Collects usage statistics into one in-memory JSON session. startSession puts device and app info
 * under "i" and an empty event list under "l". logEvent and addParam fill these in, and endSession
 * hands the session to StatisticsUploader on a single background thread. The session is a static
 * field shared by all callers, so anything logged before startSession or after endSession is
 * dropped. loadSessionData reads back the gzipped cache file the uploader writes. The build code
 * comes from the timestamp of the APK's manifest entry and is cached once found.
 */
package sdkcore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mp.lib.DeviceInfo;
import mp.lib.OperatorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for collecting statistics.
 */
public final class Statistics {
    // Whether statistics are collected.
    private static boolean enabled = true;

    // Cached value for build code tag for reducing file operations.
    private static String cachedTag = null;

    // Alphabet used for encoding the build code.
    private static char[] alphabet = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
        'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0',
        '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    /**
     * Session being filled; null before startSession, after endSession, or when building its info
     * failed.
     */
    private static JSONObject session;

    // Runs the uploads one after another, as they all share one cache file.
    private static final ExecutorService uploader = Executors.newSingleThreadExecutor();

    /**
     * Loads session data from file.
     * Structure of JSONObject array is equal to session structure.
     * When there are more than 100 sessions, the oldest one is dropped.
     */
    static JSONArray loadSessionData(File file) {
        // The whole file is read into memory first, since decompress works on a byte array.
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        JSONArray json;

        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();

            byte[] b = new byte[4096];
            int n;
            while ((n = fis.read(b)) != -1) {
                baos.write(b, 0, n);
            }

            b = baos.toByteArray();
            String result = decompress(b);
            // A file that decompresses to nothing, such as a gzip of an empty string, gives an
            // empty array rather than a parse error.
            if (result.length() > 0) {
                json = new JSONArray(result);

                // Only one entry is dropped per load: 101 entries leave indices 1 to 100, so 100
                // remain, while 150 would leave 149. The uploader appends one session after each
                // load, so a batch that starts at 100 or fewer stays at most 101.
                if (json.length() > 100) {
                    JSONArray truncated = new JSONArray();

                    // dropping the oldest object
                    for (int i = 1; i < json.length(); i++) {
                        truncated.put(truncated.length(), json.get(i));
                    }

                    json = truncated;
                }
            } else {
                json = new JSONArray();
            }
        } catch (IOException e) {
            json = new JSONArray();
        } catch (JSONException e) {
            json = new JSONArray();
        } finally {
            // Close failures are ignored; the result has already been decided by this point.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }

        return json;
    }

    /**
     * Starts a new statistics session.
     */
    public static void startSession(Context context) {
        if (enabled) {
            // Replaces any session still open, so its unsent events are discarded.
            session = new JSONObject();

            try {
                session.put("l", new JSONArray());

                JSONObject info = new JSONObject();
                // May be null when no build code is found; JSONObject.put with a null value
                // removes the key, so "src" is then absent.
                info.put("src", Statistics.getBuildCode(context));
                info.put("v", "9.3");
                // The literal "0" is one digit, so this branch sets "b" to "0" and "plugin" to
                // JSON null.
                if ("0".matches("[0-9]{1,3}")) {
                    info.put("b", "0");
                    info.put("plugin", JSONObject.NULL);
                } else {
                    info.put("b", "0".substring(0, -1));
                    if ("0".matches("[0-9]{1,3}-c")) {
                        info.put("plugin", "corona");
                    }
                    if ("0".matches("[0-9]{1,3}-m")) {
                        info.put("plugin", "marmalade");
                    }
                    if ("0".matches("[0-9]{1,3}-u")) {
                        info.put("plugin", "unity");
                    }
                    if ("0".matches("[0-9]{1,3}-o")) {
                        info.put("plugin", "OpenIAB");
                    }
                }
                // Session start in milliseconds since the epoch; each logged event carries its own
                // "ts" in the same unit.
                info.put("ts", System.currentTimeMillis());
                info.put("d", false);

                info.put("brand", Build.BRAND);
                info.put("model", Build.MODEL);
                info.put("build_product", Build.PRODUCT);
                info.put("android", Build.VERSION.RELEASE);
                info.put("android id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

                info.put("package", context.getPackageName());
                String packageName = context.getPackageName();
                String installer = context.getPackageManager().getInstallerPackageName(packageName);
                // A null installer is written as JSONObject.NULL so the key stays present instead
                // of being removed.
                info.put("installer", (installer == null) ? JSONObject.NULL : installer);
                info.put("locale", context.getResources().getConfiguration().locale.toString());

                int width;
                int height;
                WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                // Display.getSize exists from API 13; older releases use getWidth and getHeight
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    w.getDefaultDisplay().getSize(size);
                    width = size.x;
                    height = size.y;
                } else {
                    Display d = w.getDefaultDisplay();
                    width = d.getWidth();
                    height = d.getHeight();
                }

                info.put("scw", width);
                info.put("sch", height);

                OperatorInfo networkInfo = DeviceInfo.getOperatorInfo(context);
                info.put("mcc", networkInfo.getMcc());
                info.put("mnc", networkInfo.getMnc());
                info.put("sim", DeviceInfo.getSimInfo(context));
                // The screen size class is compared against large, so large and xlarge screens
                // count as tablets.
                info.put("tablet", (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

                // When the number is null or empty, "msisdn" is false and "phone number" is stored
                // as JSON null.
                boolean msisdn = !TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context));
                info.put("msisdn", msisdn);
                info.put("phone number", msisdn ? DeviceInfo.getPhoneNumber(context) : JSONObject.NULL);
                info.put("user id", DeviceInfo.getUserId(context));
                info.put("network", DeviceInfo.getNetworkType(context));
                info.put("nfc", hasFeature(context, "android.hardware.nfc"));
                info.put("telephony", hasFeature(context, "android.hardware.telephony"));
                info.put("brc", MpUtils.isPaymentBroadcastEnabled(context));

                // Info is attached only after every field succeeded. A JSONException anywhere
                // leaves the session null, so later logging does nothing.
                session.put("i", info);
            } catch (JSONException e) {
                session = null;
            }
        }
    }

    /**
     * Logs event with no parameters to the session log.
     */
    public static void logEvent(String name) {
        // An empty Hashtable gives an empty "p" object rather than leaving the key out.
        logEventWithParams(name, new Hashtable());
    }

    /**
     * Logs event with optional key=value parameters.
     */
    public static void logEventWithParams(String name, Map params) {
        if (enabled) {
            if (session != null) {
                try {
                    JSONObject jsonEvent = new JSONObject();
                    // Each event is stored as {"p": params, "ts": millis, "e": name} and appended
                    // to "l" in call order.
                    jsonEvent.put("p", new JSONObject(params));
                    jsonEvent.put("ts", System.currentTimeMillis());
                    jsonEvent.put("e", name);

                    // A failure drops only this event; the session stays usable.
                    session.getJSONArray("l").put(jsonEvent);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Adds a new parameter to the session.
     */
    public static void addParam(String key, Object value) {
        if (enabled) {
            try {
                // putOpt ignores a null key or value and overwrites an existing key such as
                // "network". The NullPointerException catch covers calls made while no session is
                // open.
                session.getJSONObject("i").putOpt(key, value);
            } catch (JSONException e) {
            } catch (NullPointerException npe) {
            }
        }
    }

    /**
     * Ends the current session.
     */
    public static void endSession(Context context) {
        // Without a session, as after a second endSession, nothing is uploaded.
        if (enabled && (session != null)) {
            // storing session for transfer thread
            JSONObject sessionToBeSent = session;
            // The cache directory is read here, on the caller's thread, and passed to the task.
            File cacheDir = context.getCacheDir();

            // Clearing the field before queuing means later logEvent calls no longer reach the
            // object the uploader serialises.
            session = null;
            // Each call queues its upload behind the earlier ones, so no two touch the cache file
            // at the same time.
            uploader.execute(new StatisticsUploader(cacheDir, sessionToBeSent, context));
        }
    }

    /**
     * Returns true if network connection is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();

        // No active network, or one still connecting, counts as unavailable.
        boolean isConnected = ((activeNetwork != null) && activeNetwork.isConnected());
        return isConnected;
    }

    /**
     * Decompresses byte array.
     */
    private static String decompress(byte[] value) throws IOException {
        ByteArrayInputStream bais = null;
        GZIPInputStream gis = null;
        StringBuilder sb = null;

        try {
            bais = new ByteArrayInputStream(value);
            gis = new GZIPInputStream(bais);
            InputStreamReader reader = new InputStreamReader(gis, "UTF-8");

            sb = new StringBuilder();
            char[] buffer = new char[64];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } finally {
            // Closing the gzip stream also closes the byte stream. Errors from reading or closing
            // propagate as IOException, which loadSessionData turns into an empty array.
            if (gis != null) {
                gis.close();
            }
            if (bais != null) {
                bais.close();
            }
        }
        // The reader decodes UTF-8, as the uploader writes it, across chunk boundaries.
        return sb.toString();
    }

    /**
     * Returns build code if present.
     * The code is encoded in the timestamp of the manifest entry of the APK.
     */
    public static String getBuildCode(Context context) {
        // Only a found code is cached; while the result is null, every call opens the APK again.
        if (cachedTag == null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

                GregorianCalendar gc = new GregorianCalendar();
                File f = new File(applicationInfo.sourceDir);
                ZipFile zipFile = new ZipFile(f);
                // A missing manifest entry leaves ze null, and the resulting exception is caught
                // below as no code.
                ZipEntry ze = zipFile.getEntry("AndroidManifest.xml");
                long time = ze.getTime();
                zipFile.close();

                Date d = new Date(time);
                gc.setTime(d);

                // Calendar months count from zero, so month 1 is February. Only a manifest time in
                // February 2002 carries a code; any other time returns null.
                if ((gc.get(Calendar.YEAR) == 2002) && (gc.get(Calendar.MONTH) == 1)) {
                    // Three characters are built: seconds halved, then day minus one, then the
                    // minute. For 14:40:10 on day 3 that gives indices 5, 2 and 40, so "FC_",
                    // since 40 is past the 36 entries.
                    cachedTag = new String(new char[]{
                        indexToChar(gc.get(Calendar.SECOND) / 2),
                        indexToChar(gc.get(Calendar.DAY_OF_MONTH) - 1),
                        indexToChar(gc.get(Calendar.MINUTE))
                    });
                } else {
                    cachedTag = null;
                }

                return cachedTag;
            } catch (Exception e) {
                cachedTag = null;
                return cachedTag;
            }
        } else {
            return cachedTag;
        }
    }

    /**
     * Maps 0 to 35 onto A to Z and then 0 to 9. Anything outside, such as a minute of 36 or more,
     * becomes '_'.
     */
    private static char indexToChar(int index) {
        if ((index >= 0) && (index < alphabet.length)) {
            return alphabet[index];
        } else {
            return '_';
        }
    }

    /**
     * Asks the package manager whether the device declares the named feature; used for the nfc and
     * telephony flags.
     */
    private static boolean hasFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }
}
