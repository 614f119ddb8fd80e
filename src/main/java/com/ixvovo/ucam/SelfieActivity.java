/*
 * Shows a bouncing button. Tapping it records a mode-selection event and then either launches the
 * app named by AppUtils.PackageNameAizipai or, if that app is not installed, opens its store page.
 * The jump animation starts in onCreate and is cancelled in onPause, and both lifecycle callbacks
 * are also forwarded to StatApi.
 */
package com.ixvovo.ucam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucomm.stat.StatApi;

public class SelfieActivity extends ActivityBase {
	
	private Animation mAnimJump = null;
	private Button button = null;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_aizipai);
		
		
		mAnimJump = AnimationUtils.loadAnimation(this, R.anim.jump);
		button = (Button)findViewById(R.id.selfie_button);
		button.startAnimation(mAnimJump);;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatApi.onEvent(SelfieActivity.this.getApplicationContext(), "modeselect_event", "Selfie");
				
				try {
					if (AppUtils.isAppInstalled(AppUtils.PackageNameAizipai, getApplicationContext())) {
						AppUtils.launchAizipai();
					} else {
							Uri uri = Uri.parse("market://details?id=" + AppUtils.PackageNameAizipai);
						startActivity(new Intent(Intent.ACTION_VIEW,uri));
					}
				} catch (ActivityNotFoundException anf) {
					
				} catch (Exception e) {
					
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		StatApi.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StatApi.onPause(this);
		
		if (button != null) {
			mAnimJump.cancel();
		}
	}
}
