/*
 * Stand-in for Mob ShareSDK's PlatformDb, written for this project: the signed-in account of a
 * Platform (user id, name and icon URL), filled by Platform.showUser().
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;

    void set(String userId, String userName, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
