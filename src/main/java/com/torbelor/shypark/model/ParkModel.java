/*
 * Pairs a park's ID string with its name.
 */
package com.torbelor.shypark.model;

public class ParkModel {
    public String  ID ;
    public String   ParkName;
}
