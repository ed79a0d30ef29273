/*
 * Gets new tokens by a blocking call: first with the refresh token of the signed-in account, or
 * the saved sync token when the account has none. If that is refused, could not be tried, or got
 * no answer, it logs in with the account's name and password. A successful answer with a result is
 * written to the account, the saved sync token and, when it names a store user, to settings and
 * AppState. refresh is static synchronized, so concurrent callers renew one after another.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;

/**
 * Renews the account's access token with its refresh token (or logs in again with account and password
 * when there is none or the server refuses it) and stores the new tokens. Waits for the answer, so it is
 * called off the main thread or where waiting is meant; null when the server could not be reached.
 */
public class TokenManager {

    /**
     * Gson instances are thread-safe, so one is shared by all calls.
     */
    private static final Gson GSON = new Gson();

    public static synchronized ApiRespondData<ValririoTocken> refresh() {
        ValririoAccount account = AppState.valririoAccount;
        // The account's own token is preferred; the saved sync token covers the case of no account
        // or an account without a token.
        ValririoTocken token = account != null && account.getValririoTocken() != null
                ? account.getValririoTocken() : AppSettings2.getSyncToken();
        ApiRespondData<ValririoTocken> data = null;
        // Without a refresh token this step is skipped and data stays null, which leads to the
        // login.
        if (token != null && token.getRefreshToken() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("refreshToken", token.getRefreshToken());
            data = post("pos/v1/account/refreshToken", params);
        }
        // Login runs when data is null (no token, or post failed) or the server refused. For
        // example, a refresh answer with isSuccess false leads to a login if the account has a
        // name.
        if ((data == null || !data.isSuccess()) && account != null && account.getAccount() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("account", account.getAccount());
            params.put("password", account.getPassword());
            data = post("pos/v1/account/login", params);
        }
        // When both fail nothing is stored, and the null or the refusal is returned as it is.
        if (data != null && data.isSuccess() && data.getResult() != null) {
            if (account != null) {
                account.setValririoTocken(data.getResult());
            }
            AppSettings2.saveSyncToken(data.getResult());
            // the store the account signs in to: kept in the settings, and into AppState for this session
            if (data.getResult().getSdkUser() != null) {
                AppSettings2.setSdkUser(data.getResult().getSdkUser());
                AppState.sdkUser = data.getResult().getSdkUser();
            }
        }
        return data;
    }

    public static ApiRespondData<ValririoTocken> refreshToken() {
        return refresh();
    }

    private static ApiRespondData<ValririoTocken> post(String path, Map<String, Object> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ApiConfig.buildUrl(path)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(params).getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above are read from the error stream, so a refusal's JSON body is
            // still parsed. A null stream leaves the body empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = input.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // An empty body parses to null, which the caller sees as an unreachable server.
            String text = body.toString("UTF-8");
            ApiRespondData<ValririoTocken> data = GSON.fromJson(text,
                    new TypeToken<ApiRespondData<ValririoTocken>>() { }.getType());
            if (data != null) {
                // The raw answer text is kept on the parsed object.
                data.setRaw(text);
            }
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, so the connection is released even after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
