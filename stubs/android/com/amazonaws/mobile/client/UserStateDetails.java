// Stand-in for the AWS Mobile Client's UserStateDetails: the user state reported by initialize.
package com.amazonaws.mobile.client;

public class UserStateDetails {

    private final UserState userState;

    UserStateDetails(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
