/*
 * Turns on the home/up button through the intent builder before the base activity is created.
 */
package app.activities;

import android.os.Bundle;

public final class HomeAsUpActivity extends AdActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        assignIntentBuilder().setHomeAsUp(true);
        
        super.onCreate(savedInstanceState);
    }
    
    
}
