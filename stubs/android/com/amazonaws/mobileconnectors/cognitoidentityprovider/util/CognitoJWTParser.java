// Stand-in for the AWS Cognito user pools SDK's CognitoJWTParser: reads claims from a JWT's payload.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class CognitoJWTParser {

    private CognitoJWTParser() {
    }

    /**
     * Returns the claim as text, or null when the payload lacks it.
     */
    public static String getClaim(String jwt, String claim) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("not a JSON Web Token");
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return claims.has(claim) ? claims.get(claim).toString() : null;
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON Web Token", e);
        }
    }
}
