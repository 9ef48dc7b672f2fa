/*
 * Reads the student number from the default shared preferences on every call, and derives sign-in
 * state from it, so a null or empty number means signed out. AppContext must already be created.
 */
package hfut.edu.app;

import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Stand-in for the school's sign-in, which is not part of this project: that sign-in saves the
 * student's number in the app's preferences under "student_number". With none saved, nobody is
 * signed in.
 */
public class Account {

    public String getStudentNumber() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance()).getString("student_number", null);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getStudentNumber());
    }
}
