package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for FirebaseUI Auth, a sign-in service that is not rebuilt here: signing out always succeeds. */
public class AuthUI {

    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public Task<Void> signOut(Context context) {
        return Tasks.forResult(null);
    }
}
