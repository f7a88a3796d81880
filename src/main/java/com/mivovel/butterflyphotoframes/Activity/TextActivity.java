package com.mivovel.butterflyphotoframes.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.mivovel.butterflyphotoframes.R;

/**
 * Asks for the text of a text sticker; Done returns it to the editor in the extra "TADA", Back
 * cancels.
 */
public class TextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        final EditText textInput = findViewById(R.id.text_input);
        // Back finishes without a result, so the editor gets RESULT_CANCELED and adds nothing.
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor adds no sticker for empty text.
                setResult(RESULT_OK, new Intent().putExtra("TADA", textInput.getText().toString()));
                finish();
            }
        });
    }
}
