/*
 * Persists one UserModel as a Gson JSON string under key "user", in the same preferences file that
 * SaveDataInSharedPref uses; setUser overwrites the stored value and getUser parses it back.
 */
package ch.quamedex.fastregistration.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import ch.quamedex.fastregistration.model.UserModel;

import com.google.gson.Gson;

public class UserDataSharedPref {
    public static final String PREFS_NAME = "user_local_save_data";
    private static final String USER_KEY = "user";
    private static UserDataSharedPref instance;
    private SharedPreferences sharedPreferences;

    public UserDataSharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
    }

    public static synchronized UserDataSharedPref getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the long-lived instance does not hold on to a
            // shorter-lived Context such as an Activity.
            instance = new UserDataSharedPref(context.getApplicationContext());
        }
        return instance;
    }

    public void setUser(UserModel user){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString(USER_KEY, json);
        editor.apply();
    }

    public UserModel getUser(){
        Gson gson = new Gson();
        String json = sharedPreferences.getString(USER_KEY, "");
        // Before any setUser call, the default empty string makes Gson return null, so callers
        // must handle a missing user.
        return gson.fromJson(json, UserModel.class);
    }
}
