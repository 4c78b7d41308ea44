/*
 * Checks a dialed number and, when it equals "#*" followed by the saved password, clears the
 * broadcast's result data and opens Activity_Navigation_Hidden, passing the dialed string as
 * extra_phone. The number comes from the ordered broadcast's result data, which earlier receivers
 * may have changed, or else from the intent's phone-number extra.
 */
package com.evroria.applicationlockes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evroria.applicationlockes.activities.Activity_Navigation_Hidden;

public class DialReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String phoneNumber = getResultData();

        if (phoneNumber == null && intent != null) {
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }

        SharedPreferences preferences = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);

        if (preferences != null && phoneNumber != null && phoneNumber.equals("#*" + preferences.getString(AppConstants.PASSWORD, ""))) {
            setResultData(null);
            Intent i = new Intent(context, Activity_Navigation_Hidden.class);
            i.putExtra("extra_phone", phoneNumber);
            // A receiver's Context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
