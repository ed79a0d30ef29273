/*
 * Holds one session's tokens: the access token, its expiry time as text, the refresh token, the
 * user id and the signed-in store. Except for the store, which has only a getter, every field has
 * a setter. userId has a setter but no getter in this class.
 */
package cn.valririo.www.mo;

public class ValririoTocken {
    /**
     * Kept as a string; nothing here parses it or compares it with the clock.
     */
    private String accessTokenExpiresAt;
    private int userId;
    private String accessToken;
    private String refreshToken;
    /** The signed-in store, as the login answers it (null in a token refresh that leaves it out). */
    private cn.valririo.www.vo.SdkUser sdkUser;

    public cn.valririo.www.vo.SdkUser getSdkUser() {
        return sdkUser;
    }

    public String getAccessTokenExpiresAt() {
        return accessTokenExpiresAt;
    }

    public void setAccessTokenExpiresAt(String accessTokenExpiresAt) {
        this.accessTokenExpiresAt = accessTokenExpiresAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
