package new_camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with every service call.
 */
public class PhoneState {
    Context mContext;

    /**
     * Keeps the Context for later calls; getIMEI asks for the service on each call instead of
     * caching the id.
     */
    public PhoneState(Context context) {
        mContext = context;
    }

    /**
     * The device id from TelephonyManager; throws without READ_PHONE_STATE or a Context.
     */
    @SuppressLint({ "MissingPermission", "HardwareIds" })
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
