/*
 * Displays the activity_id_card layout when the screen is created, with no further behaviour.
 */
package com.elvitia.machine.idcard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elvitia.machine.R;

public class IdCardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
    }
}
