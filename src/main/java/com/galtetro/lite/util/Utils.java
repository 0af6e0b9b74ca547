/*
 * Static helpers with no shared state: checks on storage, files, network and API level; saving a
 * bitmap; turning durations into display strings; measuring the screen and converting pixels to
 * dp; and handling audio links. The listen and download links take the current session id from the
 * LoginManagerImpl singleton each time they are built. The two description helpers pull the first
 * image source out of HTML text or strip that image tag from it.
 */
package com.galtetro.lite.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.galtetro.lite.manager.ILoginManager;
import com.galtetro.lite.manager.LoginManagerImpl;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Utils {

    /**
     * True only when the state string is exactly MEDIA_MOUNTED, so storage mounted read-only
     * (MEDIA_MOUNTED_READ_ONLY) counts as absent.
     */
    public static boolean isSdPresent() {
        return Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes the bitmap to path, picking the format from the text after the last '.' in any case
     * (".png" gives PNG), and returns whether compress succeeded.
     */
    public static boolean storeBitmap(String path, Bitmap image) {
        // With no '.', lastIndexOf gives -1, so the substring starts at 0 and the whole
        // upper-cased path is tried as a format name.
        int lastPoint = TextUtils.lastIndexOf(path, '.');
        String extension = TextUtils.substring(path, lastPoint + 1, path.length()).toUpperCase(Locale.US);
        CompressFormat format = null;
        try {
            // valueOf throws for any text that isn't the name of a CompressFormat constant, so
            // those paths, and a path with no '.', end up as JPEG.
            format = CompressFormat.valueOf(extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (format == null) {
            format = CompressFormat.JPEG;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 85 matters for lossy formats such as JPEG; PNG is lossless and ignores it.
            // The finally block closes the stream whether compress returns or throws.
            return image.compress(format, 85, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A two-field "MM:SS" keeps only the first field, so "12:40" gives "12 min". A three-field
     * "H:MM:SS" folds hours into minutes and drops seconds, so "1:05:30" gives "65 min". Any other
     * field count returns null. Non-numeric fields in the three-field form throw
     * NumberFormatException.
     */
    public static String getTimeInMinutes(String length) {
        String mins = null;
        String[] time = length.split(":");
        if (time.length == 2) {
            mins = time[0] + " min";
        } else if (time.length == 3) {
            mins = Integer.toString(
                    (Integer.parseInt(time[0]) * 60) + Integer.parseInt(time[1])) + " min";
        }
        return mins;
    }

    /**
     * Integer division drops any part of a second. minutes holds total minutes, so 60 or more
     * means at least an hour. 3,725,000 ms gives 3725 s, hours 1, minutes 62 reduced to 2, seconds
     * 5, so "01:02:05". 125,000 ms gives "02:05".
     */
    public static String formatMilliseconds(int milliseconds) {
        String finalTimerString = "";
        // Convert total duration into time
        int totalDuration = milliseconds / 1000;
        int hours = totalDuration / 3600;
        int minutes = totalDuration / 60;
        int seconds = totalDuration % 60;

        if (minutes >= 60) {
            minutes = minutes % 60;
            finalTimerString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else if (minutes > 0) {
            finalTimerString = String.format("%02d:%02d", minutes, seconds);
        } else {
            // Under a minute, the total seconds equal the seconds field, so 45,000 ms gives
            // "00:45".
            finalTimerString = String.format("00:%02d", totalDuration);
        }
        return finalTimerString;
    }

    /**
     * Returns the width of the default display in pixels. Before API 13, getSize is unavailable,
     * so the older getWidth call is used.
     */
    public static int getWidthScreen(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Retrieve the listenLink in the proper format
     *
     * @param listenLink String to format
     */
    public static String getListenLink(String listenLink) {
        // Only links starting with "http" (which includes "https") get the source and session
        // parameters. Anything else comes back unchanged.
        ILoginManager loginManager = LoginManagerImpl.getInstance();
        if (listenLink.startsWith("http")) {
            listenLink = listenLink + "?source=APP&session=" +
                    loginManager.getSessionId();
        }
        return listenLink;
    }

    /**
     * Retrieve the downloadLink in the proper format
     *
     * @param downloadLink String to format
     */
    public static String getDownloadLink(String downloadLink) {
        // Unlike getListenLink, the parameters are appended to every link, whatever its scheme.
        ILoginManager loginManager = LoginManagerImpl.getInstance();
        downloadLink = downloadLink + "?source=APP_DOWNLOAD&session=" +
                loginManager.getSessionId();
        return downloadLink;
    }

    /**
     * True on API 11 and later.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The link goes out as plain text through ACTION_SEND. No chooser is wrapped around the
     * intent, so the system decides how to pick the receiving app.
     */
    public static void shareAudio(Context context, String listenLink) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, listenLink);
        context.startActivity(sharingIntent);
    }

    public static boolean isWifiOn(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the result is false.
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // Only the type of the active network is checked, not whether it is connected.
        return activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * A network that is still connecting also counts. Any exception thrown while querying is
     * reported as no connectivity.
     */
    public static boolean hasConnectivity(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return conn != null && conn.getActiveNetworkInfo() != null &&
                    conn.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null or empty path gives false. Otherwise the result is only whether something exists at
     * that path, which can also be a directory.
     */
    public static boolean isValidFile(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            result = file.exists();
        }
        return result;
    }

    /**
     * The bytes go to dst + "_" first and are then renamed onto dst, so dst only appears once the
     * whole copy is written. For example, "/x/a.mp3" is staged as "/x/a.mp3_". Any IOException
     * during the copy returns false.
     */
    public static boolean copyFileAndRename(FileDescriptor src, String dst) {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst + "_");
            // Transfer bytes from in to out
            final byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

            File from = new File(dst + "_");
            File to = new File(dst);
            boolean renamed = from.renameTo(to);
            // When the rename worked the side file is gone and this does nothing; otherwise it
            // removes the leftover copy, and false is returned.
            from.delete();
            return renamed;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for null text or text lacking either "<img" or "src=". tmp[1] is the text after
     * the first "src=".
     */
    public static String getImageFromDescription(String text) {
        boolean hasImageAndSrc =  text != null && text.contains("<img") &&
                text.contains("src=");
        if(hasImageAndSrc) {
            // Returns the first src value, quoted or not, so '<img src="a.png">' and
            // "<img src='a.png'>" give "a.png".
            String[] tmp = text.split("src=[\"']?");
            // The value ends at the first quote, whitespace or '>'.
            tmp = tmp[1].split("[\"'\\s>]");
            return tmp[0];
        } else {
            return null;
        }
    }

    /**
     * Null gives "". Splitting on '<' means the removed piece runs from the first fragment holding
     * both "img" and "src=" up to the next '<'. For "Hi<img src='a'>text<p>", the fragments are
     * "Hi", "img src='a'>text" and "p>", so "<img src='a'>text" is removed and "Hi<p>" is
     * returned.
     */
    public static String getSplittedDescription(String description) {
        if (description != null) {
            boolean hasImageAndSrc = description.contains("<img") &&
                    description.contains("src=");
            if (hasImageAndSrc) {
                String imgTag = null;
                String[] array = description.split("<");
                for (int i = 0; i < array.length; i++) {
                    if (array[i].contains("img") && array[i].contains("src=")) {
                        imgTag = array[i];
                        break;
                    }
                }
                StringBuffer buffer = new StringBuffer(imgTag);
                imgTag = buffer.insert(0, "<").toString();
                // replace removes every occurrence of that piece, not just the first.
                description = description.replace(imgTag, "");
            }
        } else description = "";
        return description;
    }

    public static String setTransparencyColor(int color, Context context) {
        Log.d("");
        return "";
    }

    /**
     * This method converts device specific pixels to density independent
     * pixels.
     *
     * @param context Context to get resources of the device.
     * @param px      pixels to be converted in dp.
     * @return Value corresponding to dp.
     */
    public static int pxToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The result is truncated by the int cast: 300 px at density 2.0 gives 150, and 301 px
        // also gives 150.
        float dp = px / metrics.density;
        return (int) dp;
    }

    public static boolean isAndroid6 () {
        // Above LOLLIPOP_MR1 (API 22) means API 23 and later.
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
