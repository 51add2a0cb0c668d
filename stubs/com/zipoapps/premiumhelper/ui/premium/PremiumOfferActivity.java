// Stand-in for the premium/ads SDK's premium offer screen (the SDK's API is not public). There is no
// store behind it, so no purchase can happen: it says the offer is not available here and closes
// unpaid, on back or on its one button.
package com.zipoapps.premiumhelper.ui.premium;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PremiumOfferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText("The premium offer is not available here.");
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(message);
        layout.addView(close);
        setContentView(layout);
    }
}
