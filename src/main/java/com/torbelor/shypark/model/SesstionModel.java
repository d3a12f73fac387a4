/*
 * Login session fields, all strings: user id and names, email, member type, unit and company ids
 * and names, and a Token.
 */
package com.torbelor.shypark.model;

public class SesstionModel {
    public String UserID;
    public String LoginName;
    public String RealName;
    public String Email;
    public String MemberType;
    public String UnitID;
    public String UnitName;
    public String Company_RealName;
    public String Company_CustomerName;
    public String Company_UserID;
    public String CompanyName;
    public String CompanyID;
    public String Token;
}
