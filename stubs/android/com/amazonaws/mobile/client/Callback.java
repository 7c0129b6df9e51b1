// Stand-in for the AWS Mobile Client's Callback: the outcome of a client call.
package com.amazonaws.mobile.client;

public interface Callback<R> {

    void onResult(R result);

    void onError(Exception e);
}
