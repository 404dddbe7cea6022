package com.velnenor.entrance.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;
import com.velnenor.entrance.sdk.internal.util.DeviceProperties;
import com.velnenor.entrance.settings.EntrancePreferences;

import java.util.Locale;

/**
 * This class is used to store information about the current client. This information is needed when
 * doing HTTP requests.
 */
public class ClientInfo extends EntranceSyncContext {
    private static final long serialVersionUID = 1L;
    private static final String SPOTIFY_PACKAGE_NAME_1 = "com.spotify.mobile.android.ui";
    private static final String SPOTIFY_PACKAGE_NAME_2 = "com.spotify.music";

    /**
     * Transient, so it is skipped on serialization, and a deserialized copy holds a null context.
     */
    private final transient Context mContext;
    private final String mRootUrl;

    /**
     * Creates a client info object for the current client.
     *
     * @param context Application context.
     * @param rootUrl The Entrance root URL.
     * @param apiKey The Entrance API key.
     * @param allowPersonalData Set to true to send personal data when performing requests.
     * @param allowExplicitContent Set to true to allow content marked as explicit.
     * @param clientName The current client's name.
     * @param clientVersion The current client's version.
     */
    public ClientInfo(Context context, String rootUrl, String apiKey, boolean allowPersonalData,
            boolean allowExplicitContent, String clientName, String clientVersion) {
        mContext = context;
        mRootUrl = rootUrl;

        put("androidbuildtype", Build.TYPE);
        put("Api-Key", apiKey);
        put("Client-Name", clientName);
        put("Client-Version", clientVersion);
        put("allow_explicit_content", Boolean.toString(allowExplicitContent));

        if (allowPersonalData) {
            put("account_id", getAccountId());
        }

        // Runs after the values above are set. The public setters below can later overwrite any
        // key it writes.
        setDefaults();
    }

    private void setDefaults() {
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator values are only sent when the SIM is ready. Otherwise the mcc, mnc, cmcc, cmnc
        // and spn keys are not written here.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            Pair<String, String> mccAndMnc = splitToMccMncPair(tm.getSimOperator());
            put("mcc", mccAndMnc.first);
            put("mnc", mccAndMnc.second);
            mccAndMnc = splitToMccMncPair(tm.getNetworkOperator());
            put("cmcc", mccAndMnc.first);
            put("cmnc", mccAndMnc.second);
            String spn = tm.getNetworkOperatorName();
            put("spn", spn);
        }
        // Only written when the device reports SIM config ids.
        String simConfigId = DeviceProperties.getSimConfigIds(mContext);
        if (simConfigId != null) {
            put("sim_config_id", simConfigId);
        }
        put("model", Build.MODEL);
        put("locale", Locale.getDefault().toString());
        put("accountId", getAccountId());
        put("spotify_installed", Boolean.toString(getSpotifyAvailable()));
        put("device_set", EntrancePreferences.getDeviceSet());
    }

    /**
     * True only when one of the two package names reports the default enabled state. A package
     * that is not installed makes the lookup throw. That counts as not found, and the second name
     * is then tried.
     */
    private boolean getSpotifyAvailable(){
        boolean found = true;
        PackageManager pm = getContext().getPackageManager();
        try{
            if(pm.getApplicationEnabledSetting(SPOTIFY_PACKAGE_NAME_1) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
                return found;
            }
        }catch(Exception e){
            //Not found
        }
        try{
            if(pm.getApplicationEnabledSetting(SPOTIFY_PACKAGE_NAME_2) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
                return found;
            }
        }catch(Exception e){
            //Not found
        }
        return false;

    }

    private String getAccountId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first three characters are the MCC and the rest the MNC, so "310260" gives ("310",
     * "260"). A null value, or one shorter than five characters, gives a pair of nulls.
     */
    private Pair<String, String> splitToMccMncPair(String mccAndMnc) {
        Pair<String, String> pair = new Pair<String, String>(null, null);
        if (mccAndMnc != null && mccAndMnc.length() >= 5) {
            pair = new Pair<String, String>(mccAndMnc.substring(0, 3), mccAndMnc.substring(3));
        }
        return pair;
    }

    /**
     * Updates the values mcc and the mnc
     *
     * @param mcc Mobile Country Code
     * @param mnc Mobile Network Code
     */
    public void setNetwork(String mcc, String mnc) {
        // The SIM values are also used as the current network values.
        setNetwork(mcc, mnc, mcc, mnc);
    }

    /**
     * Sets the network values.
     *
     * @param mcc Mobile Country Code
     * @param mnc Mobile Network Code
     * @param cmcc Current Mobile Country Code
     * @param cmnc Current Mobile Network Code
     */
    public void setNetwork(String mcc, String mnc, String cmcc, String cmnc) {
        put("mcc", mcc);
        put("mnc", mnc);
        put("cmcc", cmcc);
        put("cmnc", cmnc);
    }

    /**
     * Sets the build type.
     *
     * @param buildType Current client build type
     */
    public void setBuildType(String buildType) {
        put("androidbuildtype", buildType);
    }

    /**
     * Sets the current language.
     *
     * @param locale Current locale
     */
    public void setLocale(String locale) {
        put("locale", locale);
    }

    /**
     * Sets the current model.
     *
     * @param model Current model
     */
    public void setModel(String model) {
        put("model", model);
    }

    Context getContext() {
        return mContext;
    }

    @Override
    public String getRootUrl() {
        // Can be null: getOpAppsProvider builds a ClientInfo with no root URL.
        return mRootUrl;
    }

}
