// Stand-in for the Places SDK's AutocompleteActivity, which the served Places no longer has: only
// the result code the caller compares with.
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;
}
