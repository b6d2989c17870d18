package com.example.a5s.stubs.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google's sign-in service (test source, not shipped): the account picker that the
 * play-services-auth sign-in intent opens, which nothing answers on this machine. signIn takes the
 * sign-in intent an activity last started (for a result) and answers it as the picker does when
 * the user picks the given account: RESULT_OK with the extras that
 * GoogleSignIn.getSignedInAccountFromIntent reads, a GoogleSignInAccount (made from the library's
 * own stored JSON form) holding the scopes asked for, the email if asked for and, if asked for, a
 * fresh id token for the requested server client id. cancel answers as a picker the user closed.
 * Issued tokens are held in memory; emailOf is the check a backend makes of an id token with
 * Google (the cloud stand-in's googleAuthLogin).
 */
public final class GoogleSignInStandIn {
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    private GoogleSignInStandIn() {
    }

    public static void signIn(Activity activity, String email) throws JSONException {
        Intent request = shadowOf(activity).getNextStartedActivity();
        SignInConfiguration config = request.getBundleExtra("config").getParcelable("config");
        GoogleSignInOptions options = config.zba();
        String id = Integer.toUnsignedString(email.hashCode());
        JSONArray scopes = new JSONArray();
        for (Scope scope : options.getScopes()) scopes.put(scope.getScopeUri());
        JSONObject account = new JSONObject().put("id", id).put("obfuscatedIdentifier", id)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", scopes);
        if (options.getScopes().contains(new Scope("email"))) account.put("email", email);
        if (options.isIdTokenRequested()) {
            // Google issues a signed JWT as the id token, with the server client id as its
            // audience; here it is that client id, a dot and a random UUID, which only emailOf can
            // map back to an email.
            String token = options.getServerClientId() + "." + UUID.randomUUID();
            issued.put(token, email);
            account.put("tokenId", token);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    public static void cancel(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
    }

    /** The email of the account an id token was issued to; null for a token never issued here. */
    public static String emailOf(String idToken) {
        // A backend checking a Google id token verifies its signature and claims with Google; here
        // it is only a lookup among the tokens signIn issued, so any other string gives null.
        return idToken == null ? null : issued.get(idToken);
    }
}
