/*
 * Records every ILoginCallback call: codes gains one state code per call in order, printed like
 * "[0, -3]", while last keeps only the latest result.
 */
package com.abc.sdk.login;

import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;

import java.util.ArrayList;
import java.util.List;

/** A game's login callback that keeps the state codes it was given, in order, and the last result. */
class LoginCalls implements ILoginCallback {
    final List<Integer> codes = new ArrayList<>();
    LoginResult last;

    @Override
    public void callback(int stateCode, String msg, LoginResult result) {
        codes.add(stateCode);
        last = result;
    }
}
