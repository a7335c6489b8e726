/*
 * Reads an asset as UTF-8 text, and any stream to its end.
 */
package mobi.zendanix.tj.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * The asset is read whole and decoded as UTF-8. Try-with-resources closes the stream even when
     * reading fails, and an IOException, including one for a missing asset, reaches the caller.
     */
    public static String readAssetText(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads until the stream ends but leaves it open, so the caller keeps ownership and must close
     * it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read gives -1 only at end of stream, and it may fill less than the buffer, so only the
        // first n bytes are written.
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
