/*
 * Success and failure callbacks for a QA put request.
 */
package com.galtavik.paction.boarding.boardingApi;

public interface QAPutInterface {

    void onQAPutSucced();

    void onQAPutFailed(Exception e);
}
