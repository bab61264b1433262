/*
 * Holds the member's profile fields on top of ResultBean's code and desc, with plain getters and
 * setters. All five fields start as empty strings, so they hold "" rather than null until a setter
 * stores another value.
 */
package com.dranoro.rrdict.mode;

import java.io.Serializable;

/**
 * The signed-in member's profile; passed to MyInfoActivity as the "info" extra.
 */
public class InfoBean extends ResultBean implements Serializable {

    private String phone = "";
    private String nickname = "";
    private String pic = "";// 头像
    private String realName = "";
    private String email = "";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Lists only the five profile fields; the inherited code and desc are left out.
        return "InfoBean{" +
                "phone='" + phone + '\'' +
                ", nickname='" + nickname + '\'' +
                ", pic='" + pic + '\'' +
                ", realName='" + realName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
