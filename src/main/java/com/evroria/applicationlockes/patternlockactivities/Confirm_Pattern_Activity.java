package com.evroria.applicationlockes.patternlockactivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.evroria.applicationlockes.ServiceWindowChangeDetecting;
import com.evroria.applicationlockes.activities.Activity_Security_Question_Forget;
import com.evroria.applicationlockes.activities.Activity_Security_Question_Setup;
import com.evroria.applicationlockes.activities.MainActivity;
import com.evroria.applicationlockes.utils.AppConstants;

import java.util.List;

import me.zhanghai.android.patternlock.ConfirmPatternActivity;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Unlock with the stored pattern: the pattern counterpart of Activity_Login. With DATA
 * "from_service" it lets the locked app through, otherwise it opens the app.
 */
public class Confirm_Pattern_Activity extends ConfirmPatternActivity {

    SharedPreferences prefs;
    boolean launchedFromService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && "from_service".equals(extras.getString("DATA"))) {
            launchedFromService = true;
        }
    }

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return TextUtils.equals(PatternUtils.patternToSha1String(pattern), prefs.getString(AppConstants.PATTERN, ""));
    }

    @Override
    protected void onConfirmed() {
        if (!launchedFromService) {
            String questionSetup = prefs.getString(AppConstants.QUESTION, "");
            if (questionSetup.equals("")) {
                startActivity(new Intent(Confirm_Pattern_Activity.this, Activity_Security_Question_Setup.class));
            } else {
                startActivity(new Intent(Confirm_Pattern_Activity.this, MainActivity.class));
            }
        } else {
            ServiceWindowChangeDetecting.appUnlocked = true;
        }
        super.onConfirmed();
    }

    // Cancel and Back send the user HOME, as Activity_Login does on Back, so no locked app is uncovered
    @Override
    protected void onCancel() {
        Intent goHome = new Intent(Intent.ACTION_MAIN);
        goHome.addCategory(Intent.CATEGORY_HOME);
        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goHome);
        super.onCancel();
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    // Stays open below the question screen, which clears the task once a new pattern is set
    @Override
    protected void onForgotPassword() {
        Intent intent = new Intent(Confirm_Pattern_Activity.this, Activity_Security_Question_Forget.class);
        intent.putExtra("FROM_PATTERN", "true");
        startActivity(intent);
    }
}
