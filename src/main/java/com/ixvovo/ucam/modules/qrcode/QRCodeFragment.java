package com.ixvovo.ucam.modules.qrcode;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.qrcode.camera.CameraManager;
import com.ixvovo.ucam.modules.qrcode.decoding.CaptureActivityHandler;
import com.ixvovo.ucam.modules.qrcode.encode.ResultHandler;
import com.ixvovo.ucam.modules.qrcode.view.ViewfinderView;

import java.io.IOException;

/**
 * The scan tab: camera preview with the viewfinder, decoding one frame at a time. A result beeps,
 * is saved to history and is shown in a ResultFragment over the preview; closing that fragment
 * calls restartPreview. The camera runs only while this tab is selected and the activity resumed.
 */
public class QRCodeFragment extends Fragment implements SurfaceHolder.Callback {
	private static final float BEEP_VOLUME = 0.10f;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	/**
	 * Set by the surface callbacks. The camera can only be opened on an existing surface, so
	 * startScan waits for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * True while the scan tab is shown. It starts true, so the first resume opens the camera.
	 */
	private boolean selected = true;
	private MediaPlayer mediaPlayer;
	private QRCodeHistoryDao historyDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyDao = new QRCodeHistoryDao(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qrcode_fragment, container, false);
		viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (selected) {
			startScan();
		}
	}

	@Override
	public void onPause() {
		stopScan();
		super.onPause();
	}

	/**
	 * Opens the camera (or resumes decoding after a result) when the scan tab is shown. A result
	 * closed on the history tab calls this too, so a hidden scan tab stays released.
	 */
	public void restartPreview() {
		View view = getView();
		// A view not yet created counts as shown, so the next resume starts scanning.
		selected = view == null || view.getVisibility() == View.VISIBLE;
		if (!selected) {
			return;
		}
		// When not resumed, onResume starts the scan later through the selected flag.
		if (isResumed()) {
			startScan();
		}
	}

	/**
	 * Releases the camera and the beep while another tab is shown.
	 */
	public void releaseFocusTone() {
		selected = false;
		stopScan();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void handleDecode(Result obj, Bitmap barcode) {
		playBeepSound();
		viewfinderView.drawResultBitmap(barcode);
		String display = new ResultHandler(getActivity(), ResultParser.parseResult(obj))
				.getDisplayContents().toString();
		historyDao.addHistoryItem(obj, display);
		// ResultFragment takes the result from this static field, which is set before the fragment
		// is added.
		ResultFragment.result = obj;
		// The back stack entry lets Back remove the result fragment.
		getFragmentManager().beginTransaction()
				.add(R.id.fragment_qrcode_content, new ResultFragment())
				.addToBackStack(null).commit();
	}

	private void startScan() {
		if (mediaPlayer == null) {
			initBeepSound();
		}
		// An existing handler means the camera is open, so only decoding is resumed.
		if (handler != null) {
			handler.restartPreviewAndDecode();
		} else if (hasSurface) {
			try {
				CameraManager.get().openDriver(surfaceView.getHolder());
			} catch (IOException e) {
				// The camera could not be opened. No handler is made, so a later start tries
				// again.
				return;
			}
			// The handler starts the preview and the decode thread. The host activity must be a
			// CaptureActivity.
			handler = new CaptureActivityHandler((CaptureActivity) getActivity(), null, null);
		}
	}

	private void stopScan() {
		if (handler != null) {
			// The decode thread is stopped before the camera is closed.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// The player is released on every stop and rebuilt by the next startScan.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// The surface may appear after onResume; the scan then starts here.
		if (selected && isResumed()) {
			startScan();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * The beep plays only in normal ringer mode; without a player (no audio) scanning stays silent.
	 */
	private void initBeepSound() {
		AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate modes get no player, so playBeepSound does nothing.
		if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds so the next start plays the beep from the beginning.
				mp.seekTo(0);
			}
		});
		try {
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			} finally {
				file.close();
			}
			player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			player.prepare();
			mediaPlayer = player;
		} catch (IOException e) {
			player.release();
		} catch (RuntimeException e) {
			player.release();
		}
	}

	private void playBeepSound() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
}
