/*
 * Shows the contact page and, when the phone-number text is tapped, passes that number to the
 * phone dialer.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talterel.android.util.ABPhone;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;

public class AboutUsActy extends BaseActivity {

    private TextView telNumberText;

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setTintBarWhite();
        setContentView(R.layout.yjs_acty_about_us);
        setPageTitle("联系我们");
        setPageTitleReturnListener(null);

        telNumberText = findViewById(R.id.contact_tel);
        // The activity itself is the listener, and onClick below picks out this view by its id.
        telNumberText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first; after that, only the contact number view is acted on.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.contact_tel:
                // The text is trimmed before the check, so a blank or whitespace-only label never
                // opens the dialer.
                String telNumber = telNumberText.getText().toString().trim();
                if (!Utils.isEmpty(telNumber)) {
                    ABPhone.callDial(context, telNumber);
                }
                break;
            default:
                break;
        }
    }
}
