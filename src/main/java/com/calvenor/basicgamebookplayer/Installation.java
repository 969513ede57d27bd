package com.calvenor.basicgamebookplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    private static final String TAG = "Installation";
    private static final String INSTALLATION = "INSTALLATION.KEY";
    private static final String INSTALLATION_BACKUP = "INSTALLATION.BACKUP.KEY";
    public static final String PUBLIC_SAVE_DIRECTORY_NAME = "adventurecowsaves";
    /**
     * This is cached for the process; once set, the files are read only if sID is null, though id
     * still rewrites them.
     */
    private static String sID = null;

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized static String id(Context context) {
        File externalLocation = Installation.getExternalLocation(context);
        File internalLocation = Installation.getInternalLocation(context);

        if (sID == null && externalLocation != null) {
            Log.v(TAG, "1. Try reading ID from external");
            sID = Installation.tryReadingInstallationFile(externalLocation, INSTALLATION);
        }

        if (sID == null && internalLocation != null) {
            Log.v(TAG, "2. If ID not in external, try reading ID from internal backup");
            sID = Installation.tryReadingInstallationFile(internalLocation, INSTALLATION_BACKUP);
        }

        if(internalLocation != null) {
            Log.v(TAG, "3. Try creating/writing ID to internal backup");
            // Each write returns what was read back, or the id it was given on failure, so a
            // failure here keeps sID and the next step generates a new id only if it is null.
            sID = Installation.tryWritingInstallationFile(internalLocation, INSTALLATION_BACKUP, sID);
        }

        if (Installation.isExternalStorageWritable() && externalLocation != null) {
            Log.v(TAG, "4. Try creating/writing ID to external");
            sID = Installation.tryWritingInstallationFile(externalLocation, INSTALLATION, sID);
        }

        return sID;
    }

    private static File getExternalLocation(Context context) {
        File ret;
        // External storage is only used if we hold the write permission and it is readable
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
                && isExternalStorageReadable())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                /*
                    Files are saved in the public Documents directory, so they're exposed on the
                    filesystem and the user can access them via USB cable, file explorer, etc.
                 */
                ret = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    File.separator + PUBLIC_SAVE_DIRECTORY_NAME
                );
            } else {
                // Build a path manually; Environment.DIRECTORY_DOCUMENTS doesn't exist until KitKat
                ret = new File(
                    Environment.getExternalStorageDirectory(),
                    File.separator + "Documents" + File.separator + PUBLIC_SAVE_DIRECTORY_NAME );
            }
        } else {
            Log.v(TAG, "getExternalLocation could not retrieve external location; either we didn't" +
                    " have permission or it wasn't readable.");
            ret = null;
        }

        return ret;
    }

    private static File getInternalLocation(Context context) {
        return context.getFilesDir();
    }





    private static String tryReadingInstallationFile(File idFileLocation, String idFileName) {
        Log.v(TAG, "Reading ID file: "+idFileLocation);
        String ret = null;
        File installation = new File(idFileLocation, idFileName);
        // A missing directory is treated the same as a missing file, so the caller gets null and
        // falls through to the next source.
        if(!idFileLocation.isDirectory()) {
            Log.v(TAG, "ID file location does not exist: "+idFileLocation);
        } else if(!installation.exists()) {
            Log.v(TAG, "Previous installation ID file not found");
        } else {
            // Read previous installation id
            try {
                ret = readInstallationFile(installation);
            } catch (IOException e) {
                Log.w(TAG, "Error reading " + installation, e);
            }
        }

        return ret;
    }

    /**
     * Returns the contents read back from the file, which confirms the write. If the directory or
     * the file fails, it returns the value passed in.
     */
    private static String tryWritingInstallationFile(File idFileLocation, String idFileName, String sID) {
        Log.v(TAG, "Writing ID file: "+idFileLocation);
        String ret = sID;
        File installation = new File(idFileLocation, idFileName);
        if(!idFileLocation.isDirectory()) {
            if (!idFileLocation.mkdirs()) {
                Log.w(TAG, "Couldn't make ID file location " + idFileLocation);
                return ret;
            }
        }

        try {
            writeInstallationFile(installation, sID);
            ret = readInstallationFile(installation);
        } catch (IOException e) {
            Log.w(TAG, "Error writing " + installation, e);
        }

        return ret;
    }


    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is taken as the id. This assumes the file is small enough for an
        // int-sized array.
        byte[] bytes;
        try {
            bytes = new byte[(int) f.length()];
            f.readFully(bytes);
        } finally {
            f.close();
        }
        // This decodes with the platform default charset, the same one used by getBytes in
        // writeInstallationFile.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation, String sID) throws IOException {
        // This overwrites any existing file rather than appending.
        FileOutputStream out = new FileOutputStream(installation);
        String id = sID;
        if (id == null)
            id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }
}
