/*
 * A guest login goes straight to the server with an id kept across runs. A Google login starts the
 * sign-in activity and resumes in onActivityResult, which must be forwarded here, and
 * googleListener holds the pending listener between the two steps. serverLogin maps the server's
 * answer onto one listener call and records the login type only for answers that carry a session.
 * logout resets that type to NONE.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelSharedPref;
import io.lorrerel.stub.GoogleSignInActivity;
import io.lorrerel.stub.LorreRelServer;

/**
 * Logs in as guest or with Google at the LorreRel server, and logs out. The guest's id and the
 * last login type are kept in shared prefs, so that they outlive a restart.
 */
public class LorreRelChannel {
    private static final String PREF_NAME = "name_lorrerel_channel";
    private static final String KEY_GUEST_ID = "guest_id";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    /**
     * Request code shared by startActivityForResult and onActivityResult, so this class can pick
     * out its own result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 0x4C52;

    private static LorreRelChannel instance;
    /**
     * Listener of the Google login in progress, or null when none is pending; a second Google
     * login before the first returns replaces it.
     */
    private LorreRelAppStatusChannelListener<LorreRelUserInfo> googleListener;

    public static synchronized LorreRelChannel getInstance() {
        if (instance == null) {
            instance = new LorreRelChannel();
        }
        return instance;
    }

    public void login(Activity activity, LorreRelChannelType type, LorreRelAppStatusChannelListener<LorreRelUserInfo> listener) {
        if (type == LorreRelChannelType.GUEST) {
            // An empty string means no guest id has been stored yet.
            String guestId = LorreRelSharedPref.get(activity, PREF_NAME, KEY_GUEST_ID, "");
            if (guestId.isEmpty()) {
                // A random id is saved once and then reused on every later guest login, so
                // repeated guest logins send the same id.
                guestId = UUID.randomUUID().toString();
                LorreRelSharedPref.set(activity, PREF_NAME, KEY_GUEST_ID, guestId);
            }
            // Guests have no name or profile URL, so empty strings are sent.
            serverLogin(activity, type, guestId, "", "", listener);
        } else {
            // Every type other than GUEST, NONE included, takes the Google path.
            googleListener = listener;
            activity.startActivityForResult(new Intent(activity, GoogleSignInActivity.class), REQUEST_GOOGLE_SIGN_IN);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Drops other request codes and results with no login pending, so a duplicate result never
        // reaches a listener twice.
        if (requestCode != REQUEST_GOOGLE_SIGN_IN || googleListener == null) {
            return;
        }
        LorreRelAppStatusChannelListener<LorreRelUserInfo> listener = googleListener;
        // Cleared before calling out, so the listener may start a new login from inside its
        // callback.
        googleListener = null;
        // data is read only on RESULT_OK; any other code, for example the user backing out, is
        // reported as onCancel.
        if (resultCode == Activity.RESULT_OK) {
            serverLogin(activity, LorreRelChannelType.GOOGLE, data.getStringExtra(GoogleSignInActivity.EXTRA_ID),
                    data.getStringExtra(GoogleSignInActivity.EXTRA_NAME), data.getStringExtra(GoogleSignInActivity.EXTRA_PHOTO_URL), listener);
        } else {
            listener.onCancel();
        }
    }

    private void serverLogin(Activity activity, LorreRelChannelType type, String userId, String name, String profileUrl,
                             LorreRelAppStatusChannelListener<LorreRelUserInfo> listener) {
        LorreRelServer.Login answer;
        try {
            // A server error ends the login with onFailure and stores nothing.
            answer = LorreRelServer.login(type.name(), userId);
        } catch (LorreRelError error) {
            listener.onFailure(error);
            return;
        }
        // Maintenance stops here: no user info is built and the last login type keeps its old
        // value.
        if (answer.status == LorreRelServer.MAINTENANCE) {
            listener.onMainternance(new LorreRelAppStatus(answer.message, null));
            return;
        }
        LorreRelUserInfo userInfo = new LorreRelUserInfo(answer.memberId, userId, answer.token, name, profileUrl);
        // Saved for both the update case and a plain success, since both come with a session.
        setLastLoginType(activity, type);
        if (answer.status == LorreRelServer.UPDATE) {
            // The user info travels in the status so the popup's next button can finish the login.
            listener.onNeedUpdate(new LorreRelAppStatus(answer.message, userInfo));
        } else {
            listener.onSuccess(userInfo);
        }
    }

    public void logout(Activity activity, LorreRelCommonListener listener) {
        try {
            LorreRelServer.logout();
        } catch (LorreRelError error) {
            listener.onFailure(error);
            return;
        }
        // Reached only after the server accepted the logout; on failure the last login type stays
        // as it was.
        setLastLoginType(activity, LorreRelChannelType.NONE);
        listener.onSuccess();
    }

    public LorreRelChannelType getLastLoginType() {
        // Falls back to NONE when nothing is stored, and reads through LorreRel's application
        // context, so LorreRel.setup must have run first.
        return LorreRelChannelType.valueOf(LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), PREF_NAME,
                KEY_LAST_LOGIN_TYPE, LorreRelChannelType.NONE.name()));
    }

    private void setLastLoginType(Context context, LorreRelChannelType type) {
        LorreRelSharedPref.set(context, PREF_NAME, KEY_LAST_LOGIN_TYPE, type.name());
    }
}
