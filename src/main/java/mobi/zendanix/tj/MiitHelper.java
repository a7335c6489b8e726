/*
 * Asks the device's OAID service (the stand-in in standin.oaid) for this device's OAID; the
 * answer arrives later, on the service's thread, at AppIdsUpdater.OnIdsAvalid.
 */
package mobi.zendanix.tj;

import android.content.Context;

import standin.oaid.OaidService;

public class MiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    private final AppIdsUpdater updater;

    /** The context is not kept; getDeviceIds is given the one to use. */
    public MiitHelper(Context context, AppIdsUpdater updater) {
        this.updater = updater;
    }

    /** Returns whether the service is supported, not whether an OAID has arrived. */
    public boolean getDeviceIds(Context context) {
        return OaidService.requestOaid(context, updater::OnIdsAvalid);
    }
}
