// Stand-in for GCM's instance id (play-services-iid is not served): a new random token is kept
// in the app's preferences and given again until it is deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (!prefs.edit().putString(key, token).commit()) {
                throw new IOException("token not stored");
            }
        }
        return token;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        if (!prefs.edit().remove(authorizedEntity + "|" + scope).commit()) {
            throw new IOException("token not deleted");
        }
    }
}
