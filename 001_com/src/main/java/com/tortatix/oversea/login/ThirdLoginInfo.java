/*
 * Holds the profile and token a third-party provider returns after sign-in, and is what
 * LoginListener.onSuccess delivers. Instances are built through create, which turns every null
 * argument into an empty string, while the public setters store values unchanged.
 */
package com.tortatix.oversea.login;

public final class ThirdLoginInfo {

    /**
     * 平台用户id
     */
    private String thirdId;
    /**
     * Token
     */
    private String thirdToken;
    /**
     * Name
     */
    private String thirdName;
    /**
     * E-mail
     */
    private String thirdEmail;
    /**
     * Avatar
     */
    private String thirdAvatar;

    /**
     * Provider-specific id with no getter; toString is the only place it is read. The Facebook
     * path fills it with an empty string.
     */
    private String googleId;

    /**
     * Each argument passes through orEmpty, so create(null, "t", ...) yields a thirdId of ""
     * rather than null, and readers need no null checks unless a setter later stores null.
     */
    public static ThirdLoginInfo create(String thirdId, String thirdToken,
                                        String thirdName, String thirdEmail,
                                        String thirdAvatar, String googleId) {
        ThirdLoginInfo info = new ThirdLoginInfo();
        info.setThirdId(orEmpty(thirdId));
        info.setThirdToken(orEmpty(thirdToken));
        info.setThirdName(orEmpty(thirdName));
        info.setThirdEmail(orEmpty(thirdEmail));
        info.setThirdAvatar(orEmpty(thirdAvatar));
        info.setGoogleId(orEmpty(googleId));
        return info;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getThirdEmail() {
        return thirdEmail;
    }

    public void setThirdEmail(String thirdEmail) {
        this.thirdEmail = thirdEmail;
    }

    public String getThirdAvatar() {
        return thirdAvatar;
    }

    public void setThirdAvatar(String thirdAvatar) {
        this.thirdAvatar = thirdAvatar;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    /**
     * Prints all six fields, token included, with each value in single quotes.
     */
    @Override
    public String toString() {
        return "ThirdLoginInfo{" +
                "thirdId='" + thirdId + '\'' +
                ", thirdToken='" + thirdToken + '\'' +
                ", thirdName='" + thirdName + '\'' +
                ", thirdEmail='" + thirdEmail + '\'' +
                ", thirdAvatar='" + thirdAvatar + '\'' +
                ", googleId='" + googleId + '\'' +
                '}';
    }
}
