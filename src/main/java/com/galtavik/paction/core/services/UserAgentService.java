package com.galtavik.paction.core.services;

public class UserAgentService {
    private static final String appName = "ActiveApp";
    /**
     * Keep this in step with the App-Version header in RetrofitUtil.
     */
    private static String versionName = "1.7.5";

    /**
     * Gets the user agent in the format of <app name>/<version> <system http.agent>
     */
    public static String getUserAgent() {
        // An unset http.agent is concatenated as "null", e.g. "ActiveApp/1.7.5 null".
        return appName + "/" + versionName + " " + getAgentProperty();
    }

    /**
     * Returns the system's http.agent property as is.
     */
    private static String getAgentProperty() {
        String agent = System.getProperty("http.agent");
        return agent;
    }
}
