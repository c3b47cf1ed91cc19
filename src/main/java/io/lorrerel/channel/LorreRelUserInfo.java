/*
 * Immutable result of LorreRelChannel.serverLogin. It holds the server's member id and token, the
 * user id that was sent, and for Google the name and profile URL; for a guest the name and profile
 * URL are empty strings.
 */
package io.lorrerel.channel;

public class LorreRelUserInfo {
    private final String memberid;
    private final String userId;
    private final String token;
    private final String name;
    private final String profileUrl;

    public LorreRelUserInfo(String memberid, String userId, String token, String name, String profileUrl) {
        this.memberid = memberid;
        this.userId = userId;
        this.token = token;
        this.name = name;
        this.profileUrl = profileUrl;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
