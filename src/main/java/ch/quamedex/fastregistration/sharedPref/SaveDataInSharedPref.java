/*
 * Stores and reads one sign-out flag in the app-private preferences file "user_local_save_data",
 * reached through a single instance that is created on the first call.
 */
package ch.quamedex.fastregistration.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveDataInSharedPref {
    public static final String PREFS_NAME = "user_local_save_data";
    private SharedPreferences sharedPreferences;
    private static SaveDataInSharedPref saveDataInSharedPref;

    public static SaveDataInSharedPref getInstance(Context context) {
        // Not synchronized; the Context given on the first call is the one used, and later ones
        // are ignored.
        if (saveDataInSharedPref == null) {
            saveDataInSharedPref = new SaveDataInSharedPref(context);
        }
        return saveDataInSharedPref;
    }

    public SaveDataInSharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
    }

    public void setSignOutState(boolean signOutMode){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("signOut", signOutMode);
        editor.apply();
    }

    public boolean getSignOutModeState(){
        // Returns false until setSignOutState has been called.
        return sharedPreferences.getBoolean("signOut", false);
    }

}
