package io.lorrerel.stub;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google's sign-in screen (Google's sign-in service is not served here). It signs in
 * with the first "com.google" account on the device and returns its name as the account's id and
 * display name, with no photo; with no such account it returns RESULT_CANCELED.
 */
public class GoogleSignInActivity extends Activity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PHOTO_URL = "photo_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows no account chooser and uses the account name as the id, where Google returns a
        // separate user id.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, accounts[0].name)
                    .putExtra(EXTRA_NAME, accounts[0].name)
                    .putExtra(EXTRA_PHOTO_URL, ""));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
