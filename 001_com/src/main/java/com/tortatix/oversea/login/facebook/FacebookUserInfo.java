/*
 * Gson model for the Graph me response, mapping the id, name and email keys onto read-only fields.
 */
package com.tortatix.oversea.login.facebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class FacebookUserInfo {

    //user's id
    @Expose
    @SerializedName("id")
    private String id;

    //user's name
    @Expose
    @SerializedName("name")
    private String name;

    //user's email
    @Expose
    @SerializedName("email")
    private String email = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Gson builds this class with its no-argument constructor, so email stays an empty string when
     * the response has no email key; id and name stay null.
     */
    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "FBLoginResult{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email +
                '\'' +
                '}';
    }
}
