/*
 * Shows the activity_data layout and does nothing else.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DataActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
    }
}
