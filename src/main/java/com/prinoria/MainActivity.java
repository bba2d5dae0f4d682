package com.prinoria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

public class MainActivity extends AppCompatActivity {

    ImageButton ibtn_star;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ibtn_star = (ImageButton) findViewById(R.id.ibtn_star);
        ibtn_star.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //Dim the button while pressed.
                    AlphaAnimation alpha = new AlphaAnimation(0.2F, 0.2F);
                    alpha.setFillAfter(true);
                    view.startAnimation(alpha);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //Restore full opacity.
                    AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                    alpha.setFillAfter(true);
                    view.startAnimation(alpha);
                    return false;
                }
                return false;
            }
        });
    }

    public void onClick(View v) {
        if(v.getId() == R.id.ibtn_star) {
            startActivity(new Intent(this, Loading.class));
        }
    }

}
