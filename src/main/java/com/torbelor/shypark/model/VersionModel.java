/*
 * Version check result: a validity flag, a remark and a version string.
 */
package com.torbelor.shypark.model;

public class VersionModel {
    public boolean IsValid;
    public String Remark;
    public String Version;
}
