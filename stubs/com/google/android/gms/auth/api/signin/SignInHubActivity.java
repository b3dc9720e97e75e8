// Stand-in for Google Sign-In (not served by our registries): the account picker. It picks the
// one fixed test account at once and finishes with it as its result (RESULT_OK).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, GoogleSignInAccount.TEST_ID)
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, GoogleSignInAccount.TEST_EMAIL)
                .putExtra(GoogleSignInAccount.EXTRA_NAME, GoogleSignInAccount.TEST_NAME));
        finish();
    }
}
