package com.drateto.securities.object;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One trading account of a user: broker, branch and account number, its category (see
 * UserInfo's TYPE_ constants) and the user's nickname for it. Its key is "branch-account".
 */
public class UserDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String code = "";
    private String marketType = "";
    private String brokerId = "";
    private String branch = "";
    private String branchName = "";
    private String ownerId = "";
    private String defaultCode = "";
    private boolean signRequired;
    private boolean caRequired;
    private boolean creditEnabled;
    private String accountType = "";
    private String certId = "";
    private String certType = "";
    private String certSerial = "";
    private String account = "";
    private String accountName = "";
    private String displayName;
    private String nickname = "";
    private String nicknameColor = "";
    private String selected = "N";

    public UserDetailInfo() {
    }

    public UserDetailInfo(int type, String brokerId, String branch, String account, String accountName) {
        this.type = type;
        this.brokerId = brokerId == null ? "" : brokerId;
        this.branch = branch == null ? "" : branch;
        this.account = account == null ? "" : account;
        this.accountName = accountName == null ? "" : accountName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The account's category code as the server names it. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    /** Id of the user owning the account. */
    public String getUserId() {
        return ownerId;
    }

    public String getIdNo() {
        return ownerId;
    }

    public void setUserId(String ownerId) {
        this.ownerId = ownerId == null ? "" : ownerId;
    }

    /** The default order code of the account. */
    public String getDefaultCode() {
        return defaultCode;
    }

    public void setDefaultCode(String defaultCode) {
        this.defaultCode = defaultCode;
    }

    /** Orders of the account must be signed with the user's certificate. */
    public boolean isSignRequired() {
        return signRequired;
    }

    public void setSignRequired(boolean signRequired) {
        this.signRequired = signRequired;
    }

    /** The account type code (for example "4" for a securities lending account). */
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType == null ? "" : accountType;
    }

    /** Orders of the account need the user's certificate. */
    public boolean isCaRequired() {
        return caRequired;
    }

    public void setCaRequired(boolean caRequired) {
        this.caRequired = caRequired;
    }

    /** The account may trade on margin (credit). */
    public boolean isCreditEnabled() {
        return creditEnabled;
    }

    public boolean isCreditTradable() {
        return creditEnabled;
    }

    public void setCreditEnabled(boolean creditEnabled) {
        this.creditEnabled = creditEnabled;
    }

    public String getIdNumber() {
        return ownerId;
    }

    /** The certificate the account's orders are signed with. */
    public String getCertId() {
        return certId;
    }

    public String getCertType() {
        return certType;
    }

    public String getCertSerial() {
        return certSerial;
    }

    public void setCertificate(String certId, String certType, String certSerial) {
        this.certId = certId == null ? "" : certId;
        this.certType = certType == null ? "" : certType;
        this.certSerial = certSerial == null ? "" : certSerial;
    }

    public String getBID() {
        return branch;
    }

    public String getAC() {
        return account;
    }

    public String getBranchId() {
        return branch;
    }

    public String getBranchNumber() {
        return branch;
    }

    public String getBranchCode() {
        return branch;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountNo() {
        return account;
    }

    public String getAccountNumber() {
        return account;
    }

    public String getAccountId() {
        return account;
    }

    public String getId() {
        return account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /** The name shown for the account: the one set, else "branch-account". */
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? getAccountKey() : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNicknameColor() {
        return nicknameColor;
    }

    public void setNicknameColor(String nicknameColor) {
        this.nicknameColor = nicknameColor;
    }

    /** "Y" for the account picked as the default, "N" otherwise. */
    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    /** "branch-account", the key the account pickers list and split again. */
    public String getAccountKey() {
        return branch + "-" + account;
    }

    /** Same broker, branch and account number. */
    public boolean isSameAccount(UserDetailInfo other) {
        return other != null && TextUtils.equals(brokerId, other.brokerId)
                && TextUtils.equals(branch, other.branch) && TextUtils.equals(account, other.account);
    }

    @Override
    public String toString() {
        return getAccountKey();
    }
}
