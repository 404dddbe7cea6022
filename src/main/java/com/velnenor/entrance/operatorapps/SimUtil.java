/*
 * Detects whether the SIM's subscriber id differs from the one last stored in default
 * SharedPreferences. The stored value is read once in the constructor and cached; isSimChanged
 * compares them and, on a change, writes the current id to both preferences and cache, so the same
 * change is reported only once. isSimReady lets callers check first that the SIM is ready, as
 * OpAppService does before asking.
 */
package com.velnenor.entrance.operatorapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.sdk.internal.util.StringUtils;

public class SimUtil {

    public static final String PROP_SIM_CONFIG_ID = "persist.sys.sim_config_ids";

    private Context mContext;
    private SharedPreferences mSharedPrefs;
    private String mSimValuesKey;
    private String mStoredSimValues;

    public SimUtil(Context context) {
        mContext = context;
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mSimValuesKey = context.getResources().getString(R.string.op_app_sim_values);
        mStoredSimValues = mSharedPrefs.getString(mSimValuesKey, null);
    }

    public boolean isSimChanged() {
        String currentSimConfigId = getCurrentSimValues();

        boolean hasSimConfigId = StringUtils.isNotBlank(mStoredSimValues)
                && StringUtils.isNotBlank(currentSimConfigId);

        boolean isSimChanged;
        if (hasSimConfigId) {
            // Both ids present: a change is plain string inequality.
            isSimChanged = !isSimValuesEqual(mStoredSimValues, currentSimConfigId);
        } else {
            // Otherwise a change means exactly one side is non-blank; for example stored null with
            // a current id gives true, both blank gives false.
            isSimChanged = StringUtils.isNotBlank(mStoredSimValues)
                    || StringUtils.isNotBlank(currentSimConfigId);
        }

        if (isSimChanged) {
            // A null current id is written as is, so after it the next non-blank id reads as a
            // change.
            mSharedPrefs.edit().putString(mSimValuesKey, currentSimConfigId).apply();
            mStoredSimValues = currentSimConfigId;
        }

        return isSimChanged;
    }

    /**
     * Resets the stored sim values which will result in the SIM card
     * seem changed and triggering actions.
     */
    public void debugResetSim() {
        // Only preferences are written; mStoredSimValues keeps its value, so the reset shows in a
        // SimUtil created afterwards.
        mSharedPrefs.edit().putString(mSimValuesKey, "").apply();
    }

    private boolean isSimValuesEqual(String s1, String s2) {
        return s1.equals(s2);
    }

    private String getCurrentSimValues() {
        return getSimId();
    }

    private String getSimId() {
        String simId = null;
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // A null id here counts as blank in isSimChanged.
            simId = manager.getSubscriberId();
        }
        return simId;
    }

    public boolean isSimReady() {
        boolean simReady = false;
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Any state other than SIM_STATE_READY, or a null TelephonyManager, reports not ready.
            if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            } else {
                simReady = false;
            }
        }
        return simReady;
    }
}
