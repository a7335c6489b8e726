/*
 * Reads an asset as UTF-8 text.
 */
package mobi.zendanix.tj.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static String readAssetText(Context context, String name) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(name)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                text.write(buf, 0, n);
            }
        }
        return text.toString("UTF-8");
    }
}
