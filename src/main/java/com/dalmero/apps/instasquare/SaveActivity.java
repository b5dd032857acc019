/*
 * Decodes the picture at the intent's Uri to fit the screen and shows it. Share sends the same Uri
 * to an app picked from a chooser.
 */
package com.dalmero.apps.instasquare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dalmero.apps.instasquare.share.BitmapDecoder;


/**
 * Shows a saved picture (the intent's data Uri) with Share and Done. Done and back finish with
 * RESULT_OK, which tells the editor (request 5) to close.
 */
public class SaveActivity extends AppCompatActivity {
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        imageUri = getIntent().getData();
        // No Uri means there is nothing to show or share, so the activity closes before any view
        // or listener is set up.
        if (imageUri == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapDecoder.getInstance().decode(this, imageUri, MainApplication.screenWidth, MainApplication.screenHeight));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser asks for a target app each time instead of using a default.
        startActivity(Intent.createChooser(intent, "Share"));
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as Done, so leaving by back also returns RESULT_OK.
        done();
    }
}
