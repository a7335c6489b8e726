/*
 * Files in the app's files folder: the event cache (read/write) and the user-action log that
 * upload appends to, zips and sends.
 */
package mobi.zendanix.tj.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.zendanix.tj.common.FileUtil;

public class FileStorage {

    /**
     * The file's text, or "" when it is absent or unreadable.
     */
    public static String read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            return file.exists() ? new String(readBytes(file), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            TjLog.log("read " + name + " failed: " + e);
            return "";
        }
    }

    public static boolean write(Context context, String name, String data) {
        try {
            writeBytes(new File(context.getFilesDir(), name), data.getBytes(StandardCharsets.UTF_8), false);
            return true;
        } catch (IOException e) {
            TjLog.log("write " + name + " failed: " + e);
            return false;
        }
    }

    /**
     * Appends data to the text log; when uploadNow and the log holds something, zips it into zipName
     * and sends that with the type. Both files are deleted once the server took them.
     */
    public static synchronized String upload(Context context, String txtName, String zipName, String data,
            boolean uploadNow, String type, NetworkSender.Callback callback) {
        File txt = new File(context.getFilesDir(), txtName);
        File zip = new File(context.getFilesDir(), zipName);
        byte[] zipped;
        try {
            if (!TextUtils.isEmpty(data)) {
                writeBytes(txt, data.getBytes(StandardCharsets.UTF_8), true);
            }
            if (!uploadNow) {
                return "saved";
            }
            if (txt.length() == 0) {
                return "nothing to upload";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry(txtName));
                out.write(readBytes(txt));
            }
            zipped = bytes.toByteArray();
            writeBytes(zip, zipped, false);
        } catch (IOException e) {
            callback.onFailure();
            return "log file error: " + e;
        }
        return NetworkSender.send(zipped, type, new NetworkSender.Callback() {
            @Override
            public void onSuccess() {
                txt.delete();
                zip.delete();
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private static byte[] readBytes(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return FileUtil.readAll(in);
        }
    }

    private static void writeBytes(File file, byte[] data, boolean append) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
    }
}
