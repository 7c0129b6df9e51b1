/*
 * Wraps Amazon Cognito sign-in behind static methods: email sign-up, sign-in and password reset
 * against one pool client, plus hosted sign-in through Facebook and Google, each with its own pool
 * client and Auth. init must run once before anything else; it builds the three pools, picks
 * currentPool from whichever provider still has a cached user, and builds both Auth objects. All
 * state is static and shared: currentPool decides which provider getSession, userLoggedIn and
 * signOut act on, currentSession backs the token getters, and socialSignInHandler holds the one
 * pending social sign-in caller until an Auth callback fires.
 */
package com.galtavik.paction.core.services;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoauth.Auth;
import com.amazonaws.mobileconnectors.cognitoauth.AuthUserSession;
import com.amazonaws.mobileconnectors.cognitoauth.handlers.AuthHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.galtavik.paction.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CognitoService {

    private static final String TAG = "CognitoService";

    private static final String ATTR_EMAIL = "email";
    private static final String ATTR_GIVEN_NAME = "given_name";
    private static final String ATTR_FAMILY_NAME = "family_name";

    /**
     * Used only as the marker that init has already run.
     */
    private static CognitoService cognitoService;
    /**
     * Stored by init and used to build the pools and Auths and to read the locale during sign-up.
     */
    private static Context context;

    /**
     * Points at one of the three pools below; chosen in setupPools and switched by the social
     * sign-in callbacks.
     */
    private static CognitoUserPool currentPool;

    private static CognitoUserPool emailPool;
    private static CognitoUserPool fbPool;
    private static CognitoUserPool googlePool;

    private static Auth facebookAuth;
    private static Auth googleAuth;
    private static Auth currentAuth;

    private static CognitoUserSession currentSession;
    /**
     * Cached by userLoggedIn so later checks skip the network; cleared on a failed lookup and by
     * signOut.
     */
    private static CognitoUserDetails currentUserDetails;

    /**
     * Holds at most one pending social sign-in caller; a second facebookSignIn or googleSignIn
     * before the first finishes replaces it, and the callbacks null it after reporting once.
     */
    private static CallbackResult<Void> socialSignInHandler;

    public static void init(Context context) {
        // Later calls return at once, so the first Context passed is kept and the pools are not
        // rebuilt.
        if (cognitoService != null) {
            return;
        }
        cognitoService = new CognitoService();

        // context must be set first because both setup steps read it.
        CognitoService.context = context;
        CognitoService.setupPools();
        CognitoService.setupAuths();
    }

    private static void setupPools() {
        emailPool = new CognitoUserPool(context,
                "USER_POOL_ID",
                "EMAIL_CLIENT_ID",
                "EMAIL_CLIENT_SECRET",
                Regions.fromName("ca-central-1"));

        fbPool = new CognitoUserPool(context,
                "USER_POOL_ID",
                "FACEBOOK_CLIENT_ID",
                "FACEBOOK_CLIENT_SECRET",
                Regions.fromName("ca-central-1"));

        googlePool = new CognitoUserPool(context,
                "USER_POOL_ID",
                "GOOGLE_CLIENT_ID",
                "GOOGLE_CLIENT_SECRET",
                Regions.fromName("ca-central-1"));

        // Facebook is checked before Google, so if both pools hold a cached user the Facebook pool
        // wins; with neither, the email pool is used.
        if (fbPool.getCurrentUser().getUserId() != null) {
            currentPool = fbPool;
        } else if (googlePool.getCurrentUser().getUserId() != null) {
            currentPool = googlePool;
        } else {
            currentPool = emailPool;
        }
    }

    /**
     * These setters only switch which pool later calls use; they do not sign in or change the
     * cached session.
     */
    public static void setCurrentPoolGoogle() {
        currentPool = googlePool;
    }

    public static void setCurrentPoolFb() {
        currentPool = fbPool;
    }

    public static CognitoUserPool getCurrentPool() {
        return currentPool;
    }

    private static void setupAuths() {
        // Both Auths share this scope set, so a scope added here applies to Facebook and Google
        // alike.
        Set<String> scopes = new HashSet<String>();
        scopes.add("email");
        scopes.add("openid");
        scopes.add("profile");
        scopes.add("aws.cognito.signin.user.admin");

        // Each Auth gets its own handler subclass, which makes the matching pool current on
        // success before telling the caller.
        facebookAuth = new Auth.Builder()
                .setAppClientId("FACEBOOK_CLIENT_ID")
                .setAppClientSecret("FACEBOOK_CLIENT_SECRET")
                .setAppCognitoWebDomain("auth.sample-app.example")
                .setApplicationContext(context)
                .setAuthHandler(new FbSocialSignInCallback())
                .setScopes(scopes)
                .setSignInRedirect("com.sampleapp.app://signin")
                .setSignOutRedirect("com.sampleapp.app://signout")
                .build();

        googleAuth = new Auth.Builder()
                .setAppClientId("GOOGLE_CLIENT_ID")
                .setAppClientSecret("GOOGLE_CLIENT_SECRET")
                .setAppCognitoWebDomain("auth.sample-app.example")
                .setApplicationContext(context)
                .setAuthHandler(new GoogleSocialSignInCallback())
                .setScopes(scopes)
                .setSignInRedirect("com.sampleapp.app://signin")
                .setSignOutRedirect("com.sampleapp.app://signout")
                .build();
    }

    public static Auth getCurrentAuth() {
        return currentAuth;
    }

    /**
     * Overwritten by facebookSignIn and googleSignIn, so a value set here lasts only until the
     * next social sign-in.
     */
    public static void setCurrentAuth(Auth currentAuth) {
        CognitoService.currentAuth = currentAuth;
    }

    public static Auth getFacebookAuth() {
        return facebookAuth;
    }

    public static Auth getGoogleAuth() {
        return googleAuth;
    }

    public static void emailSignIn(final String email, final String password, final CallbackResult<CognitoUserSession> result) {
        // The SDK reuses a valid cached session for this username and only otherwise calls
        // getAuthenticationDetails for the password.
        emailPool.getUser(email).getSessionInBackground(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                // Caching the session lets the token getters and getSub work right after sign-in.
                CognitoService.currentSession = userSession;
                result.onSuccess(userSession);
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                // Changes the default locale for the whole process to US, not just for this
                // sign-in.
                Locale.setDefault(Locale.US);

                AuthenticationDetails authenticationDetails = new AuthenticationDetails(email, password, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                // MFA and custom challenges are not supported: either one ends the attempt as a
                // failure without continuing the task.
                result.onFailure(new Exception("not expected to get MFA code"));
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                result.onFailure(new Exception("not expected to get auth challenge"));
            }

            @Override
            public void onFailure(Exception e) {
                result.onFailure(e);
            }
        });
    }

    public static void emailSignUp(String email, String firstName, String lastName, String password, final CallbackResult<Boolean> signUpConfirmationResult) {
        CognitoUserAttributes userAttributes = new CognitoUserAttributes();
        userAttributes.addAttribute(ATTR_GIVEN_NAME, firstName);
        userAttributes.addAttribute(ATTR_FAMILY_NAME, lastName);
        userAttributes.addAttribute(ATTR_EMAIL, email);

        Map<String, String> clientMetaData = new HashMap<>();
        // Any language starting with en sends en; every other language, for example de, sends fr.
        clientMetaData.put("locale", Utils.getCurrentLocale(context).getLanguage().startsWith("en") ? "en" : "fr");

        // The email serves as the username and is also stored as the email attribute.
        emailPool.signUpInBackground(email, password, userAttributes, clientMetaData, new SignUpHandler() {
            @Override
            public void onSuccess(CognitoUser user, SignUpResult signUpResult) {
                // Reports whether Cognito marked the new user confirmed; false means a
                // confirmation step is still pending.
                signUpConfirmationResult.onSuccess(signUpResult.getUserConfirmed());
            }

            @Override
            public void onFailure(Exception exception) {
                signUpConfirmationResult.onFailure(exception);
            }
        });
    }

    public static void forgotEmailPassword(String email, final CallbackResult<Void> result) {
        // Success here means a reset code was sent: getResetCode is the expected step and is
        // reported as onSuccess, while a direct onSuccess from the SDK is reported as failure. The
        // continuation is not kept, so the code must be confirmed later through
        // confirmEmailPassword.
        emailPool.getUser(email).forgotPasswordInBackground(new ForgotPasswordHandler() {
            @Override
            public void onSuccess() {
                result.onFailure(new Exception("not expecting onSuccess callback"));
            }

            @Override
            public void getResetCode(ForgotPasswordContinuation continuation) {
                result.onSuccess(null);
            }

            @Override
            public void onFailure(Exception e) {
                result.onFailure(e);
            }
        });
    }

    public static void confirmEmailPassword(String email, String code, String newPassword, final CallbackResult<Void> result) {
        // The reverse of forgotEmailPassword: here the SDK's onSuccess is the expected outcome and
        // a reset-code request counts as failure.
        emailPool.getUser(email).confirmPasswordInBackground(code, newPassword, new ForgotPasswordHandler() {
            @Override
            public void onSuccess() {
                result.onSuccess(null);
            }

            @Override
            public void getResetCode(ForgotPasswordContinuation continuation) {
                result.onFailure(new Exception("not expecting getResetCode callback"));
            }

            @Override
            public void onFailure(Exception e) {
                result.onFailure(e);
            }
        });
    }

    public static void facebookSignIn(final CallbackResult<Void> socialSignInHandler) {
        // getSession on the Auth starts the hosted sign-in; the result arrives later through the
        // provider's SocialSignInCallback subclass, which uses the stored handler.
        CognitoService.socialSignInHandler = socialSignInHandler;
        currentAuth = facebookAuth;
        currentAuth.getSession();
    }

    public static void googleSignIn(CallbackResult<Void> socialSignInHandler) {
        CognitoService.socialSignInHandler = socialSignInHandler;
        currentAuth = googleAuth;
        currentAuth.getSession();
    }

    /**
     * Each token getter returns null until emailSignIn or getSession has cached a session, and
     * again after signOut. The social sign-in flow does not set currentSession.
     */
    public static String getIdToken() {
        return currentSession != null ? currentSession.getIdToken().toString() : null;
    }

    public static String getJWTToken() {
        return currentSession != null ? currentSession.getIdToken().getJWTToken() : null;
    }

    public static String getRefreshToken() {
        return currentSession != null ? currentSession.getRefreshToken().toString() : null;
    }

    /**
     * Reads the sub claim from the cached ID token; returns null with no cached session.
     */
    public static String getSub() {
        String token = getJWTToken();
        if (token != null) {
            return CognitoJWTParser.getClaim(token, "sub");
        }
        return null;
    }

    /**
     * Unlike emailSignIn, this cannot supply credentials: it works only while currentPool's cached
     * user still has a usable or refreshable session, and any request for login details is
     * reported as failure.
     */
    public static void getSession(final CallbackResult<CognitoUserSession> result) {
        currentPool.getCurrentUser().getSessionInBackground(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                CognitoService.currentSession = userSession;
                result.onSuccess(userSession);
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                result.onFailure(new Exception("not expected to get authentication details"));
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                result.onFailure(new Exception("not expected to get MFA code"));
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                result.onFailure(new Exception("not expected to get auth challenge"));
            }

            @Override
            public void onFailure(Exception exception) {
                result.onFailure(exception);
            }
        });
    }

    public static void userLoggedIn(final CallbackResult<Boolean> result) {
        // No cached user in the current pool means signed out, reported as success with false
        // rather than as an error.
        if (CognitoService.getCurrentPool().getCurrentUser().getUserId() == null) {
            result.onSuccess(false);
            return;
        }

        // Cached details answer true without a network call.
        if (currentUserDetails != null) {
            result.onSuccess(true);
            return;
        }

        // Fetching the user's details confirms the signed-in state with Cognito; on failure the
        // cache is cleared and the exception is passed on rather than reporting false.
        currentPool.getCurrentUser().getDetailsInBackground(new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                currentUserDetails = cognitoUserDetails;
                result.onSuccess(true);
            }

            @Override
            public void onFailure(Exception exception) {
                currentUserDetails = null;
                result.onFailure(exception);
            }
        });
    }

    /**
     * Signs out of the provider that currentPool points to and clears the cached session, user
     * details and UserService state. It then rebuilds the pools, so currentPool is picked again
     * from any remaining cached user.
     */
    public static void signOut() {
        // The provider is judged by which pool object currentPool holds, so a social user must
        // have been routed there by setupPools or a sign-in callback.
        if (currentPool == fbPool) {
            facebookAuth.signOut();
        } else if (currentPool == googlePool) {
            googleAuth.signOut();
        } else {
            emailPool.getCurrentUser().signOut();
        }

        currentSession = null;
        currentUserDetails = null;
        UserService.getInstance().logout();
        setupPools();
    }

    /**
     * Keeps the text before the first opening parenthesis; for example, Bad password (Service: X)
     * becomes Bad password with a trailing space. A null or empty message becomes Internal Error.
     */
    public static String formatException(Exception e) {
        Log.getStackTraceString(e);

        String message = e.getMessage();
        if (message != null && message.length() > 0) {
            String[] splits = message.split("\\(");
            message = splits[0];
        } else {
            message = "Internal Error";
        }
        return message;
    }

    /**
     * Shared by both providers: each outcome goes to the pending handler at most once and the
     * handler is then dropped, so later callbacks from the SDK are ignored.
     */
    static class SocialSignInCallback implements AuthHandler {

        @Override
        public void onSuccess(AuthUserSession authUserSession) {
            if (socialSignInHandler != null) {
                socialSignInHandler.onSuccess(null);
                socialSignInHandler = null;
            }
        }

        @Override
        public void onSignout() {
            // A sign-out event while a sign-in is pending is reported to that caller as a failure.
            if (socialSignInHandler != null) {
                socialSignInHandler.onFailure(new Exception("onSignout not expected"));
                socialSignInHandler = null;
            }
        }

        @Override
        public void onFailure(Exception exception) {
            // Failures whose text contains user cancelled produce no callback and leave the
            // handler pending until the next social sign-in replaces it.
            if(!exception.toString().contains("user cancelled")) {
                if (socialSignInHandler != null) {
                    socialSignInHandler.onFailure(exception);
                    socialSignInHandler = null;
                }
            }
        }
    }

    static class GoogleSocialSignInCallback extends SocialSignInCallback {

        @Override
        public void onSuccess(AuthUserSession authUserSession) {
            // The pool is switched before the caller is told, so code run in onSuccess already
            // sees the Google pool as current.
            setCurrentPoolGoogle();
            super.onSuccess(authUserSession);
        }
    }

    static class FbSocialSignInCallback extends SocialSignInCallback {

        @Override
        public void onSuccess(AuthUserSession authUserSession) {
            setCurrentPoolFb();
            super.onSuccess(authUserSession);
        }
    }

}
