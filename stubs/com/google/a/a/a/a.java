// Stand-in for the outside game-services sign-in helper; its obfuscated name is kept because
// AndroidLauncher calls it by that name. A user's sign-in always succeeds and connects this
// helper's player to the in-process RealTimeService. Each helper is its own player (ids are unique
// within the process); a sign-in is remembered in SharedPreferences, so a later start reconnects
// silently.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.RealTimeService;

public class a {

    /** a(): sign-in failed; b(): sign-in succeeded. */
    public interface a_2 {
        void a();

        void b();
    }

    private static int players = 0;

    private final Activity activity;
    private final String playerId;
    private final String displayName;
    private a_2 listener;
    private boolean signedIn = false;

    public a(Activity activity, int clients) {
        this.activity = activity;
        synchronized (a.class) {
            players++;
            playerId = "player" + players;
            displayName = "Player " + players;
        }
    }

    /** Debug logging switch: nothing to log here. */
    public void a(boolean debug) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** No sign-in screen is ever started, so no result concerns this helper. */
    public void a(int request, int response, Intent data) {
    }

    /** On start: reconnects a player who signed in before. */
    public void a(Activity activity) {
        if (!signedIn && prefs().getBoolean("signed_in", false)) {
            connect();
        }
    }

    /** On stop: disconnects from the game service. */
    public void d() {
        if (signedIn) {
            signedIn = false;
            RealTimeService.disconnect(playerId);
        }
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void beginUserInitiatedSignIn() {
        prefs().edit().putBoolean("signed_in", true).apply();
        connect();
    }

    /** Null while signed out. */
    public String getPlayerId() {
        return signedIn ? playerId : null;
    }

    private void connect() {
        RealTimeService.connect(playerId, displayName);
        signedIn = true;
        if (listener != null) {
            listener.b();
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("games_sign_in", Context.MODE_PRIVATE);
    }
}
