/*
 * Holds a login response: Gson fills the fields from the JSON keys in the SerializedName
 * annotations, including the authority array and the nested portfolio and robotPortfolio
 * responses. As a Parcelable it can be passed between Android components. writeToParcel and the
 * Parcel constructor walk the fields in one fixed order, with the typed array and the nested
 * parcelables at their own positions among the strings. A new field must go at the same position
 * in both methods, or every later field would be read from the wrong slot.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetLogin implements Parcelable {

    /**
     * 登入要求的回應狀態碼
     */
    @SerializedName("code")
    public String code;

    @SerializedName("")
    public String message;

    @SerializedName("tree_id")
    public String tree_id;

    @SerializedName("uid")
    public String uid;


    @SerializedName("token")
    public String token;

    @SerializedName("drateto_token")
    public String drateto_token;


    @SerializedName("mem")
    public String mem;

    /**
     * Authority must be Parcelable with a CREATOR for the typed-array write and read below.
     */
    @SerializedName("authority")
    public Authority[] authority;
    /**
     * 姓名
     */
    @SerializedName("name")
    public String name;
    /**
     * 暱稱
     */
    @SerializedName("nickName")
    public String nickName;
    /**
     * 圖片Url
     */
    @SerializedName("photo")
    public String photo;

    @SerializedName("mobile")
    public String mobile;
    /**
     * email
     */
    @SerializedName("email")
    public String email;

    @SerializedName("emailInfo")
    public String emailInfo;

    /**
     * 身分描述
     */
    @SerializedName("description")
    public String description;
    /**
     * 用戶狀態
     */
    @SerializedName("status")
    public String status;

    /**
     * 登入狀態
     */
    @SerializedName("login_status")
    public String login_status;

    @SerializedName("permissions")
    public String permissions;

    /**
     * 生日
     */
    @SerializedName("birthday")
    public String birthday;

    /**
     * 地址
     */
    @SerializedName("address")
    public String address;

    /**
     * 性別
     */
    @SerializedName("sex")
    public String sex;
    /**
     * 婚姻狀況
     */
    @SerializedName("marriage")
    public String marriage;
    /**
     * 學歷
     */
    @SerializedName("education")
    public String education;
    /**
     * 職業
     */
    @SerializedName("job")
    public String job;

    @SerializedName("income")
    public String income;

    @SerializedName("invest")
    public String invest;

    /**
     * 登入時間
     */
    @SerializedName("time")
    public String time;


    /**
     * Embedded portfolio response carrying its own code, message and list.
     */
    @SerializedName("portfolio")
    public GetPortfolio portfolio;

    @SerializedName("robotPortfolio")
    public GetRobotPortfolio robotPortfolio;

    @SerializedName("ktime")
    public String ktime;

    // 密钥的ID
    @SerializedName("kid")
    public String kid;

    // 用户密钥
    @SerializedName("aeskey")
    public String aeskey;


    /**
     * Shared constant for comparison with code; GetPortfolio declares the same value.
     */
    public static final String OK = "00000";

    /**
     * Reads the parcel in writeToParcel's order; a single read out of place shifts every later
     * field.
     */
    protected GetLogin(Parcel in) {
        code = in.readString();
        message = in.readString();
        tree_id = in.readString();
        uid = in.readString();
        token = in.readString();
        drateto_token = in.readString();
        mem = in.readString();
        // Relies on Authority.CREATOR; a null array that was written comes back as null.
        authority = in.createTypedArray(Authority.CREATOR);
        name = in.readString();
        nickName = in.readString();
        photo = in.readString();
        mobile = in.readString();
        email = in.readString();
        emailInfo = in.readString();
        description = in.readString();
        status = in.readString();
        login_status = in.readString();
        permissions = in.readString();
        birthday = in.readString();
        address = in.readString();
        sex = in.readString();
        marriage = in.readString();
        education = in.readString();
        job = in.readString();
        income = in.readString();
        invest = in.readString();
        time = in.readString();
        // Each nested response is read with its own class's loader so the parcel can resolve the
        // written class; a null written by writeParcelable comes back as null.
        portfolio = in.readParcelable(GetPortfolio.class.getClassLoader());
        robotPortfolio = in.readParcelable(GetRobotPortfolio.class.getClassLoader());
        ktime = in.readString();
        kid = in.readString();
        aeskey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are passed on to the authority array and the nested parcelables so they see the same
     * write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(tree_id);
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(drateto_token);
        dest.writeString(mem);
        dest.writeTypedArray(authority, flags);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(photo);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(emailInfo);
        dest.writeString(description);
        dest.writeString(status);
        dest.writeString(login_status);
        dest.writeString(permissions);
        dest.writeString(birthday);
        dest.writeString(address);
        dest.writeString(sex);
        dest.writeString(marriage);
        dest.writeString(education);
        dest.writeString(job);
        dest.writeString(income);
        dest.writeString(invest);
        dest.writeString(time);
        dest.writeParcelable(portfolio, flags);
        dest.writeParcelable(robotPortfolio, flags);
        dest.writeString(ktime);
        dest.writeString(kid);
        dest.writeString(aeskey);
    }

    public static final Creator<GetLogin> CREATOR = new Creator<GetLogin>() {
        @Override
        public GetLogin createFromParcel(Parcel in) {
            return new GetLogin(in);
        }

        @Override
        public GetLogin[] newArray(int size) {
            return new GetLogin[size];
        }
    };
}
