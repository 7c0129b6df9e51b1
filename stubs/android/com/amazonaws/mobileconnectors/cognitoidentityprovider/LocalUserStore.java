// Stand-in storage for the Cognito stand-ins: accounts and signed-in users in the app's SharedPreferences.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keys: "account/NAME/sub", "account/NAME/password" (SHA-256 hex, absent for hosted sign-in
 * accounts), "account/NAME/attr/KEY", "account/NAME/resetCode" and "account/NAME/resetCodeTime"
 * for a pending password reset, and "current/CLIENT_ID" holding the user name signed in through
 * that app client.
 */
public final class LocalUserStore {

    private static final String PREFERENCES = "cognito_standin";
    private static final String CURRENT = "current/";

    private LocalUserStore() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(String userName, String name) {
        return "account/" + userName + "/" + name;
    }

    public static boolean exists(Context context, String userName) {
        return userName != null && preferences(context).contains(key(userName, "sub"));
    }

    /**
     * Creates the account with a random sub. A null password makes an account that only hosted
     * sign-in can open.
     */
    public static void create(Context context, String userName, String password, Map<String, String> attributes) {
        SharedPreferences.Editor editor = preferences(context).edit()
                .putString(key(userName, "sub"), UUID.randomUUID().toString());
        if (password != null) {
            editor.putString(key(userName, "password"), hash(password));
        }
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            editor.putString(key(userName, "attr/" + attribute.getKey()), attribute.getValue());
        }
        editor.apply();
    }

    static String getSub(Context context, String userName) {
        return preferences(context).getString(key(userName, "sub"), null);
    }

    static Map<String, String> getAttributes(Context context, String userName) {
        String prefix = key(userName, "attr/");
        Map<String, String> attributes = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                attributes.put(entry.getKey().substring(prefix.length()), (String) entry.getValue());
            }
        }
        return attributes;
    }

    static boolean checkPassword(Context context, String userName, String password) {
        String stored = preferences(context).getString(key(userName, "password"), null);
        return stored != null && password != null && stored.equals(hash(password));
    }

    /**
     * Sets the new password and drops the pending reset code.
     */
    static void setPassword(Context context, String userName, String password) {
        preferences(context).edit()
                .putString(key(userName, "password"), hash(password))
                .remove(key(userName, "resetCode"))
                .remove(key(userName, "resetCodeTime"))
                .apply();
    }

    static void putResetCode(Context context, String userName, String code, long issuedAt) {
        preferences(context).edit()
                .putString(key(userName, "resetCode"), code)
                .putLong(key(userName, "resetCodeTime"), issuedAt)
                .apply();
    }

    static String getResetCode(Context context, String userName) {
        return preferences(context).getString(key(userName, "resetCode"), null);
    }

    static long getResetCodeTime(Context context, String userName) {
        return preferences(context).getLong(key(userName, "resetCodeTime"), 0L);
    }

    public static String getCurrentUser(Context context, String clientId) {
        return preferences(context).getString(CURRENT + clientId, null);
    }

    /**
     * A null user name forgets the client's signed-in user.
     */
    public static void setCurrentUser(Context context, String clientId, String userName) {
        if (userName == null) {
            preferences(context).edit().remove(CURRENT + clientId).apply();
        } else {
            preferences(context).edit().putString(CURRENT + clientId, userName).apply();
        }
    }

    public static boolean hasSignedInUser(Context context) {
        for (String key : preferences(context).getAll().keySet()) {
            if (key.startsWith(CURRENT)) {
                return true;
            }
        }
        return false;
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
