// Stand-in for the Grant runtime-permission library (com.anthonycr.grant), which no registry serves:
// granted permissions answer at once, the rest are asked of the activity and answered when
// notifyPermissionsChange brings the user's choice.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionsManager {
    private static PermissionsManager instance;
    /** Each waiting action with the permissions it still waits for. */
    private final Map<PermissionsResultAction, List<String>> pending = new HashMap<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.put(action, missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
    }

    public synchronized boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A denied permission ends its action with onDenied; onGranted follows the last grant. */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<Map.Entry<PermissionsResultAction, List<String>>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PermissionsResultAction, List<String>> entry = it.next();
            for (int i = 0; i < permissions.length; i++) {
                if (!entry.getValue().contains(permissions[i])) {
                    continue;
                }
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    it.remove();
                    entry.getKey().onDenied(permissions[i]);
                    break;
                }
                entry.getValue().remove(permissions[i]);
                if (entry.getValue().isEmpty()) {
                    it.remove();
                    entry.getKey().onGranted();
                    break;
                }
            }
        }
    }
}
