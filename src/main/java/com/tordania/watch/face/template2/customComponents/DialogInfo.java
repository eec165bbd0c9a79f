/*
 * Builds a title-less info dialog with a transparent window. Its OK image dismisses it, and its
 * support image opens an email chooser addressed to the support address, with the package name
 * appended to the subject. The typeface passed in is only stored by the constructor, and is
 * applied to the title and body text once onCreate has inflated the layout.
 */
package com.tordania.watch.face.template2.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordania.watch.face.template2.R;

public class DialogInfo extends Dialog {

    TextView title;
    TextView text;
    ImageView supportMailBtn;
    ImageView okButton;

    Typeface typeface;
    Context context;

    /**
     * Only stores the arguments, because the views do not exist until onCreate runs; that is where
     * the typeface is applied.
     */
    public DialogInfo(Context context, Typeface typeface) {
        super(context);
        this.context = context;
        this.typeface = typeface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        okButton = (ImageView) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        supportMailBtn = (ImageView) findViewById(R.id.support_btn);
        supportMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(R.string.support_mail), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.support_subject) + " " + context.getPackageName());
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        title = (TextView) findViewById(R.id.dialog_info_title);
        title.setTypeface(typeface);
        text = (TextView) findViewById(R.id.dialog_info_text);
        text.setTypeface(typeface);

    }
}
