/*
 * Account settings screen with one row per share item from ShareItem.getAll, each showing the
 * item's label, its icon and a bind or unbind label. For every row, the matching SnsService is
 * looked up by service id and restored with this activity as context, and only then is isBound
 * read to choose the state shown. Tapping a row goes to a BindClickListener built with the
 * activity, the service and the label view. applyBoundState and applyUnboundState set the label's
 * style and text for each state.
 */
package com.ixvovo.ucam.sns;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.sns.ShareItem;
import com.ixvovo.ucam.sns.services.SnsService;
import com.ixvovo.ucam.sns.services.SnsServiceRegistry;

public class AccountsActivity extends Activity {
    private LinearLayout.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row gets half of the sns_margin dimension as bottom spacing.
        p.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sns_margin) / 2;
        return p;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_account_settings);
        
        TextView title = (TextView) findViewById(R.id.sns_title);
        title.setText(R.string.sns_title_account_settings);
        
        // A single params object is shared by all rows.
        LinearLayout.LayoutParams p = getLayoutParams();
        
        LinearLayout itemsView = (LinearLayout) findViewById(R.id.sns_account_settings_items);
        for (ShareItem item : ShareItem.getAll()) {
            View itemView =
                    getLayoutInflater().inflate(R.layout.sns_account_settings_item, null);
            itemView.setLayoutParams(p);
            
            // label
            TextView itemLabel = (TextView) itemView.findViewById(R.id.sns_item_label);
            itemLabel.setText(item.getLabel());
            itemLabel.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
            
            itemsView.addView(itemView);

            // bind or unbind
            TextView bindState = (TextView) itemView.findViewById(R.id.sns_item_bind);
            SnsService snsService = SnsServiceRegistry.getInstance().getService(item.getServiceId());
            // restore is called before isBound is read, so any state it loads counts toward the
            // label that is shown.
            snsService.restore(this);
            if (snsService.isBound())
                applyBoundState(bindState);
            else
                applyUnboundState(bindState);
            
            itemView.setOnClickListener(new BindClickListener(this, snsService, bindState));
        }
    }

    /*
     * apply bound state
     */
    final void applyBoundState(TextView bindState) {
        // A bound account shows the unbind label, which is the action a tap offers.
        bindState.setTextAppearance(this, R.style.SNSbindedTextView);
        bindState.setText(R.string.sns_label_unbind);
    }
    
    /*
     * apply unbound state
     */
    final void applyUnboundState(TextView bindState) {
        // An unbound account shows the bind label.
        bindState.setTextAppearance(this, R.style.SNSunbindTextView);
        bindState.setText(R.string.sns_label_bind);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        CameraUtil.onActivityResume(this);
    }
}
