/*
 * Stand-in for the device's OAID service (the MSA identifier service). It is always supported and
 * answers on a background thread, as the real service does, with an OAID made once per install
 * and kept in the app's SharedPreferences.
 */
package standin.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.function.Consumer;

public final class OaidService {

    private OaidService() {
    }

    /** Returns whether the service is supported; the OAID reaches the listener later. */
    public static boolean requestOaid(Context context, Consumer<String> listener) {
        Context app = context.getApplicationContext();
        new Thread(() -> listener.accept(oaid(app)), "oaid-service").start();
        return true;
    }

    private static synchronized String oaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", "");
        if (oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }
}
