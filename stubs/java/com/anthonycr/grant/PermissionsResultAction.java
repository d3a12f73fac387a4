// Stand-in for the Grant runtime-permission library (com.anthonycr.grant), which no registry serves.
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
