/*
 * Checkable button standing for one share target and its SnsService. create inflates it from a
 * layout, copies the item's id, label and top icon, looks up the service by service id and
 * restores it. Clicking an item whose service is not bound starts a login with the view as
 * callback. The callback methods then set the checked state, save the service after a completed
 * login and show a dialog after an error.
 */
package com.ixvovo.ucam.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.sns.ShareItem;
import com.ixvovo.ucam.sns.services.SnsService;
import com.ixvovo.ucam.sns.services.SnsServiceCallback;
import com.ixvovo.ucam.sns.services.SnsServiceRegistry;

import org.scribe.model.Token;

public class ShareItemView extends CompoundButton implements View.OnClickListener, SnsServiceCallback {
    
    /**
     * share item service
     */
    private SnsService service;
    
    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ShareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param context
     * @param attrs
     */
    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     */
    public ShareItemView(Context context) {
        super(context);
    }

    /**
     * create a share item view
     * 
     * @param ctx - context to create
     * @param si - definition of share item
     * @return a share item view
     */
    public static ShareItemView create(Context ctx, ShareItem si) {
        // The root of the sns_share_item layout must be a ShareItemView, or this cast fails.
        ShareItemView itemView = (ShareItemView) ((LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sns_share_item, null);
        // A null item produces a blank view with no listener, id, text or service, so getService
        // returns null for it.
        if (si != null) {
            itemView.setOnClickListener(itemView);
            itemView.setId(si.getId());
            itemView.setText(si.getLabel());
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, si.getIcon(), 0, 0);
            ShareItemView sharedItemView = itemView;
            SnsService snsService = SnsServiceRegistry.getInstance().getService(si.getServiceId());
            sharedItemView.bindService(snsService);
        }
        return itemView;
    }

    /*
     * bind sns service to the item view
     */
    private void bindService(SnsService svc) {
        service = svc;
        // restore is skipped when the registry returns no service for the id.
        if (service != null)
            service.restore(this.getContext());
    }

    /*
     * (non-Javadoc)
     * @see com.ixvovo.ucam.sns.services.SnsServiceCallback#onError(java.lang.String)
     */
    @Override
    public void onError(String message) {
        // A failed login unchecks the item and shows the login-failure message.
        this.setChecked(false);
        Dialogs.show(getContext(),
                getContext().getString(R.string.sns_title_login),
                getContext().getString(R.string.sns_msg_fail_login));
    }

    /*
     * (non-Javadoc)
     * @see com.ixvovo.ucam.sns.services.SnsServiceCallback#onComplete(org.scribe.model.Token)
     */
    @Override
    public void onComplete(Token token) {
        // The item is checked only if a token came back. The service is saved whenever it is
        // present, token or not.
        setChecked(token != null);

        if (service != null) {
            service.save(getContext());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixvovo.ucam.sns.services.SnsServiceCallback#onCancel()
     */
    @Override
    public void onCancel() {
        // A cancelled login leaves the item unchecked.
        this.setChecked(false);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        if (view instanceof ShareItemView) {
            // CompoundButton toggles its checked state on click before this listener runs. For a
            // bound service the click therefore only toggles; for an unbound one the login
            // callbacks set the final state.
            ShareItemView itemView = (ShareItemView) view;

            // log in when the service is not bound yet
            if (!itemView.getService().isBound())
                itemView.getService().login(view.getContext(), itemView);
        }
    }

    /**
     * @return the service
     */
    public SnsService getService() {
        return service;
    }
}
