// Plain stand-in for the Google sign-in service's sign-in screen: signs the local account
// user@localhost in and finishes with RESULT_OK. It must be declared in the app's manifest.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignIn.signIn(this, new Account("user@localhost", GoogleSignIn.ACCOUNT_TYPE));
        setResult(RESULT_OK);
        finish();
    }
}
