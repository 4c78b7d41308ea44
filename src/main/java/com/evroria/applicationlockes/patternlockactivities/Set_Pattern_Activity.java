package com.evroria.applicationlockes.patternlockactivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evroria.applicationlockes.activities.MainActivity;
import com.evroria.applicationlockes.utils.AppConstants;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

/**
 * Draw and confirm a new unlock pattern. Only its SHA-1 is stored, under PATTERN. It finishes with
 * RESULT_OK once the pattern is stored, or RESULT_CANCELED.
 */
public class Set_Pattern_Activity extends SetPatternActivity {

    boolean fromForget = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after the security question answered a forgotten pattern
        Bundle extras = getIntent().getExtras();
        if (extras != null && "true".equals(extras.getString("FROM_FORGET"))) {
            fromForget = true;
        }
    }

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(AppConstants.PATTERN, PatternUtils.patternToSha1String(pattern));
        e.apply();

        if (fromForget) {
            startActivity(new Intent(Set_Pattern_Activity.this, MainActivity.class));
        }
    }
}
