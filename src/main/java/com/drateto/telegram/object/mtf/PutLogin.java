package com.drateto.telegram.object.mtf;

import com.google.gson.annotations.SerializedName;

/** The braum login request, sent as JSON (GetLogin is its answer; ktime and kid come back with code 90085 for the retry). */
public class PutLogin {
    @SerializedName("pid")
    public String pid;

    @SerializedName("uid")
    public String uid;

    @SerializedName("pwd")
    public String pwd;

    @SerializedName("cid")
    public String cid;

    @SerializedName("social_type")
    public String socialType;

    @SerializedName("ktime")
    public String ktime;

    @SerializedName("kid")
    public String kid;
}
