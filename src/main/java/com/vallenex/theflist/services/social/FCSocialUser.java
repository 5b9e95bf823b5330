/*
 * Holds one provider's user profile as strings and normalizes sex to m, f or an empty string
 * through a fixed lookup, both at construction and in setSex.
 */
package com.vallenex.theflist.services.social;

import java.util.HashMap;
import java.util.Map;

public class FCSocialUser {

    private FCSocialName socialName;
    private String accessToken = "";
    private String refreshToken = "";
    private String userid = "";
    private String email = "";
    private String birthdate = "";
    private String sex = "";


    public FCSocialUser(FCSocialName socialName, String accessToken, String refreshToken, String userid,
                        String email, String birthdate, String sex) {
        this.socialName = socialName;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.userid = userid;
        this.email = email;
        this.birthdate = birthdate;
        this.sex = getSex(sex);
    }

    /**
     * Maps male, other, 0, 2 and the empty string to m, and female and 1 to f; anything else,
     * including null or an already mapped m or f, yields an empty string.
     */
    private static String getSex(String sexId) {
        Map<String, String> sexMap = new HashMap<String, String>();

        sexMap.put("male", "m");
        sexMap.put("female", "f");
        sexMap.put("other", "m");
        sexMap.put("0", "m");
        sexMap.put("1", "f");
        sexMap.put("2", "m");
        sexMap.put("", "m");

        return getSex(sexId, sexMap);
    }

    private static String getSex(String sexId, final Map<String, String> sexMap) {
        if (sexMap.containsKey(sexId))
            return sexMap.get(sexId);

        return "";
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    /**
     * Runs the same lookup, so setSex("female") stores f while setSex("f") stores an empty string.
     */
    public void setSex(String sex) {
        this.sex = getSex(sex);
    }

    FCSocialName getSocialName() {
        return socialName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserid() {
        return userid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * registerNewUser parses this value as yyyy-MM-dd to derive the age.
     */
    String getBirthdate() {
        return birthdate;
    }

    public String getSex() {
        return sex;
    }
}
