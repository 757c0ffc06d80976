/*
 * Stand-in for an ad service's interstitial: no ad network is called. It shows a plain
 * full-window "Ad" with a Close button.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {

    private final Dialog dialog;

    public InterstitialAd(Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(48);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
    }

    public void show() {
        dialog.show();
    }
}
