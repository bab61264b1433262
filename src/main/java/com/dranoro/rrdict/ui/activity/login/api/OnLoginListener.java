package com.dranoro.rrdict.ui.activity.login.api;

/**
 * Hooks of a third-party sign-in started by {@link LoginApi}.
 */
public interface OnLoginListener {

    /**
     * Registration hook for a new account. The app registers third-party accounts on its own
     * server after message 888 (HttpUtil.otherLogin), so LoginApi does not call it.
     */
    boolean onRegister(String info);

    /**
     * Called once the platform has authorised the user; true when the listener handles the login
     * itself, false to let LoginApi send message 888 with the Platform to the handler.
     */
    boolean onLogin();
}
