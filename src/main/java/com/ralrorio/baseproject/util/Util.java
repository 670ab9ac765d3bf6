package com.ralrorio.baseproject.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Util {

    /**
     * The position of value in array, or -1 when it is not there.
     */
    public static int indexOf(String value, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value))
                return i;
        }
        return -1;
    }

    /**
     * An asset parsed as JSON, or null when it cannot be read or parsed.
     */
    public static SerializableJSONObject openJSON(Context context, String path) {
        try {
            return new SerializableJSONObject(loadFromAssets(path, context));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An asset's text, or null when it cannot be read.
     */
    public static String loadFromAssets(String path, Context context) {
        try {
            return read(context.getAssets().open(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A file's text, or null when it cannot be read.
     */
    public static String loadFromDisk(String path) {
        try {
            return read(new FileInputStream(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the text to the file, making its folder first when it does not exist yet.
     */
    public static void saveToDisk(String path, String data) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            os.write(data.getBytes("UTF-8"));
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes as lower-case hex.
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The id of the named field of an R class such as R.string, or -1 when there is none.
     */
    public static int getResId(String name, Class<?> resClass) {
        try {
            return resClass.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0)
            os.write(buffer, 0, n);
        is.close();
        return os.toString("UTF-8");
    }
}
