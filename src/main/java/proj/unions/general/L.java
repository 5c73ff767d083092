/*
 * Debug-only logging that echoes each message to the Android log and also appends it to files in a
 * Log folder under the APK path. The first d call in a process rotates the numbered files, so new
 * lines start going to an empty log_1 that writeLog creates. d2 writes timestamped lines to a
 * separate file that is never rotated.
 */
package proj.unions.general;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class L {
    private static final String mFileName = "log_";
    private static final String mSpecialFileName = "MSL.tmp";
    /**
     * Number of numbered log files kept: the file with this suffix is deleted on rotation, and
     * each lower suffix moves up by one.
     */
    private static final int fileCount = 50;
    private static boolean initialized = false;

    public static void d(String s) {
        if (SuperTools.isDebug) {
            // Rotation runs once per process, before the first write; d2 never triggers it.
            if (!initialized)
                init();
            Log.e("L", "---->" + s);
            writeLog(s);
        }
    }

    public static void d2(String s) {
        if (SuperTools.isDebug) {
            Log.e("L", "-->>>" + s);
            writeSpecialLog(s);
        }
    }

    /**
     * Shifts files from 49 down to 1, so log_3 becomes log_4; working downward means each target
     * name has already been freed. The static flag is set only after this runs, so later d calls
     * skip it.
     */
    public static void init() {
        String path = getLogPath();
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdir();

        File tFile = new File(path + mFileName + fileCount);
        if (tFile.exists())
            tFile.delete();
        for (int i = fileCount - 1; i > 0; i--) {
            tFile = new File(path + mFileName + i);
            if (tFile.exists())
                tFile.renameTo(new File(path + mFileName + (i + 1)));
        }
        initialized = true;
    }

    public static void writeSpecialLog(String log) {
        String path = getLogPath();
        try {
            File f = new File(path + mSpecialFileName);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            // Opened in append mode and closed after every line, so each call reopens the file.
            // I/O errors are only printed.
            FileOutputStream fos = new FileOutputStream(f, true);
            String logs = log + "\n";
            fos.write((getCurTime() + "->" + logs).getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeLog(String log) {
        String path = getLogPath();
        try {
            // Appends to log_1 without a timestamp, unlike writeSpecialLog, and creates the parent
            // folders and the file if they are missing.
            File f = new File(path + mFileName + "1");
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f, true);
            String logs = log + "\n";
            fos.write(logs.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getLogPath() {
        String path = SuperTools.getInstance().getAPKPath();
        path += "Log/";
        return path;
    }

    public static String getCurTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }
}
