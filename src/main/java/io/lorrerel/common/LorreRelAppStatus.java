/*
 * Built by LorreRelChannel and read by LorreRel's popup; userInfo holds a LorreRelUserInfo when an
 * update is needed and null under maintenance.
 */
package io.lorrerel.common;

/**
 * The server's app status at login: its message and, for the popup's next button, the user info.
 */
public class LorreRelAppStatus {
    private final String message;
    private final Object userInfo;

    public LorreRelAppStatus(String message, Object userInfo) {
        this.message = message;
        this.userInfo = userInfo;
    }

    public String getMessage() {
        return message;
    }

    public Object getUserInfo() {
        return userInfo;
    }
}
