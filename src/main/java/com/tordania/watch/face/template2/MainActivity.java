/*
 * Routes all four buttons to one onClick, which switches on the clicked view's id. Three buttons
 * start PredefinedActivity, CustomizeBgActivity and PromoWall by explicit intent; the info button
 * shows a DialogInfo built with a typeface loaded from the asset path held in the typeface_name
 * string.
 */
package com.tordania.watch.face.template2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.tordania.watch.face.template2.customComponents.DialogInfo;
import com.tordania.watch.face.template2.promotion.PromoWall;

/**
 * Launcher screen: opens the predefined styles, the customize flow, the promo wall and the info
 * dialog.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.predefined_btn).setOnClickListener(this);
        findViewById(R.id.customize_btn).setOnClickListener(this);
        findViewById(R.id.more_apps_btn).setOnClickListener(this);
        findViewById(R.id.info_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id with no case here does nothing.
        switch (v.getId()) {
            case R.id.predefined_btn:
                startActivity(new Intent(this, PredefinedActivity.class));
                break;
            case R.id.customize_btn:
                startActivity(new Intent(this, CustomizeBgActivity.class));
                break;
            case R.id.more_apps_btn:
                startActivity(new Intent(this, PromoWall.class));
                break;
            case R.id.info_btn:
                // The typeface is loaded from assets again on every tap; no instance is kept
                // between taps.
                new DialogInfo(this, Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name))).show();
                break;
        }
    }
}
