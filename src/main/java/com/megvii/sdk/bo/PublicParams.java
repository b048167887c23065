/*
 * Gathers device, host-app and SDK identity fields into the common property map that opens each
 * telemetry session. Values come from Build, the PackageManager entry of the context's own
 * package, Const.API_VERSION and DeviceIdUtils. Package lookups fall back to an empty string when
 * the package is not found.
 */
package com.megvii.sdk.bo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.megvii.sdk.Const;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PublicParams {
    private Context mContext;

    public PublicParams(Context context) {
        mContext = context;
    }

    private String getBrand() {
        return Build.BRAND;
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getOSVersion() {
        return "Android_" + Build.VERSION.RELEASE;
    }

    /**
     * versionName can itself be null in PackageInfo, so the result may be null rather than empty.
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getPackageName() {
        String pkgName = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            pkgName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * The SDK type, version and name all report the same API_VERSION string.
     */
    private String getSDKType() {
        return Const.API_VERSION;
    }

    private String getSDKVersion() {
        return Const.API_VERSION;
    }

    private String getSDKName() {
        return Const.API_VERSION;
    }

    /**
     * Returns a new mutable HashMap that getHeaderPoint extends with putAll. zid is a fresh random
     * UUID on every call, and did_v2 is recomputed from device sources each time.
     */
    public Map<String, Object> getParamsMap() {
        Map<String, Object> propertyMap = new HashMap();

        propertyMap.put("zid", UUID.randomUUID().toString());
        propertyMap.put("user_brand", getBrand());
        propertyMap.put("user_model", getModel());
        propertyMap.put("user_os", getOSVersion());
        propertyMap.put("sdk_version", getSDKVersion());
        propertyMap.put("sdk_name", getSDKName());
        propertyMap.put("sdk_type", getSDKType());
        propertyMap.put("log_id", 1);
        propertyMap.put("sdk_language", "ch");
        propertyMap.put("platform", "faceid");
        propertyMap.put("host_app", getPackageName());
        propertyMap.put("host_app_version", getVersionName());
        propertyMap.put("biz_token", TokenParam.getBiztoken());
        propertyMap.put("purity_version", 0);
        propertyMap.put("did_v2", DeviceIdUtils.getDeviceId_v2(mContext));

        return propertyMap;
    }
}
