/*
 * Holds the context, API client and Gson instance shared by subclasses, all set once through the
 * constructor.
 */
package com.galtavik.paction.core.services;

import android.content.Context;

import com.google.gson.Gson;

public class BaseService {

    private static final String TAG = "Service";

    protected Context context;
    protected PActionAPI pactionAPI;
    protected Gson gson;

    public BaseService(Context context, PActionAPI pactionAPI, Gson gson) {
        this.context = context;
        this.pactionAPI = pactionAPI;
        this.gson = gson;
    }

}
