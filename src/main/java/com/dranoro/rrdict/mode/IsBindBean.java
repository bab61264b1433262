/*
 * Result holder extending ResultBean that carries phone, qqNickname and wxNickname strings, with
 * getters, setters and a toString over these three fields.
 */
package com.dranoro.rrdict.mode;

public class IsBindBean extends ResultBean {

    /**
     * All three start as empty strings, so an unset value reads as "" rather than null.
     */
    private String phone = "";
    private String qqNickname = "";
    private String wxNickname = "";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    @Override
    public String toString() {
        return "IsBindBean{" +
                "phone='" + phone + '\'' +
                ", qqNickname='" + qqNickname + '\'' +
                ", wxNickname='" + wxNickname + '\'' +
                '}';
    }
}
