package com.zenvovo.Messaging.fragments.signin;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.fragments.base.CortextFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the camera preview on a TextureView while a background thread decodes the latest frame.
 * The first QR code that decodes stops the preview and is handed to the main thread, which checks
 * its JSON keys and passes it to the event handler.
 */
public class QRcodeScanTextureViewFragment extends CortextFragment implements TextureView.SurfaceTextureListener {

	// TextureView for camera preview
	private TextureView _textureView;
	// A Frame contain TextureView
	private FrameLayout _textureContainer;
	// A frame to locate "scan area" user have to put QR code into
	private FrameLayout _textureFrame;

	private Camera _camera;
	private Camera.Parameters _parameters;

	private Context _context;
	private ProgressDialog _waitingDialog;

	private FragmentTextureScanInEventHandler _fragmentTextureScanInEventHandler;

	public interface FragmentTextureScanInEventHandler {
		void onScanFromTextureViewFragment(final ProgressDialog waitingDialog, final String stringQRCodeProvisioningRequest,
		                                   final String server);
	}

	/**
	 * Static, so it is shared by every instance. ScanInfoFragment assigns it before creating this
	 * fragment, and onRefresh copies it again.
	 */
	public static String _server;

	/**
	 * A scanned code must be a JSON object holding all three of these keys, or hasKeys rejects it.
	 */
	private static final String KEY_DEVICE_CREDENTIAL = "token";
	private static final String KEY_JID = "jid";
	private static final String KEY_DEVICE_ID = "initiatingDeviceID";

	// True once the TextureView has been resized
	private boolean _isClipped = false;
	// Latest preview frame data
	private byte[] _imageData;
	// True if permission is needed to access camera
	private boolean _isCameraPermissionNeeded = true;
	// True if provisioning is called
	private boolean _isPrevisionSent = false;
	// If true, the view need to be refreshed after the on resume method was called
	private boolean _isRefreshViewNeeded = false;
	// DPC to block camera
	DevicePolicyManager _devicePolicyManager;
	// A Linear Layout containing a TextView that tells there is a permission problem
	private LinearLayout _errorLayoutContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get activity's action bar then set it visible
		getActivity().getActionBar().show();
		// Inflate view
		View fragmentView = inflater.inflate(R.layout.fragment_qr_scan_textureview, container, false);

		_context = getActivity();

		if (fragmentView != null) {

			_textureView = (TextureView) fragmentView.findViewById(R.id.camera_preview);
			// The preview is rotated into portrait. After this, the view's layout width appears as
			// its on-screen height, which resizeTextureView and getClippedData both rely on.
			_textureView.setRotation(90);
			_textureView.setSurfaceTextureListener(this);

			_textureContainer = (FrameLayout) fragmentView.findViewById(R.id.preview_container);
			_textureFrame = (FrameLayout) fragmentView.findViewById(R.id.preview_frame);

			_errorLayoutContainer = (LinearLayout) fragmentView.findViewById(R.id.error_camera_container);

			includeImgaeWithinTextView(fragmentView);
			// start the decode thread
			mQRcodeDecodeThread.start();
			_context = getActivity();
		}
		_devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

		return fragmentView;
	};

	//re-inflate the whole screen when something change (e.g. camera permission is granted by the user)
	private void onRefresh() {

		// Replaces this fragment with a fresh instance so the camera is opened again after
		// permission is granted. While permission was missing, getCameraInstance returned null and
		// nothing reopens it here.
		QRcodeScanTextureViewFragment qrcodeScanTextureViewFragment = new QRcodeScanTextureViewFragment();
		_server = ScanInfoFragment._server;
		((Login)getActivity()).setCurrentFragment(qrcodeScanTextureViewFragment);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop decoding process when fragment is hidden
		_isDecodeNeeded = false;
		releaseCamera();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Terminate decode thread
		mQRcodeDecodeThread.interrupt();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runtime permission exists only from API 23. The request is made once per instance, and
		// the next resume after a grant rebuilds the fragment.
		if (Build.VERSION.SDK_INT >= 23) {
			// Check if the camera permission is granted
			if (!ModelInterfaceSystem.checkPermition(new String[]{Manifest.permission.CAMERA}, false)) {

				// Request permission from the user
				if (_isCameraPermissionNeeded) {
					_isCameraPermissionNeeded = false;
					_isRefreshViewNeeded = true;
					ModelInterfaceSystem.checkPermition(new String[]{Manifest.permission.CAMERA}, true);
				}

			} else {
				// Refresh the view if the camera perssion is granted
				if (_isRefreshViewNeeded) {
					onRefresh();
					return;
				}
			}
		}

		// Check if camera is disabled according DPC otherwise set container's view visible
		if (_devicePolicyManager.getCameraDisabled(null)) {

			_textureContainer.setVisibility(View.GONE);
			_errorLayoutContainer.setVisibility(View.VISIBLE);

			_isDecodeNeeded = false;
		} else {
			_textureContainer.setVisibility(View.VISIBLE);
			_errorLayoutContainer.setVisibility(View.GONE);

			_isDecodeNeeded = true;
			if (_camera == null)
				openCameraIfTextureAvailable();
		}
	}

	/**
	 * The scan_step_one string must contain the literal token "image". Its five characters are
	 * covered by the icon. Without the token, indexOf returns -1 and setSpan throws.
	 */
	private void includeImgaeWithinTextView(View fragmentView) {
		TextView textView = (TextView) fragmentView.findViewById(R.id.textView1);
		String stringBack = getResources().getString(R.string.scan_step_one);
		// Get position of stringBack token where image has to be insert
		int positionImageCode = stringBack.indexOf("image");
		// Initialize SpannableString to build a sequence of characters with images
		SpannableString sps = new SpannableString(stringBack);
		Drawable image = getResources().getDrawable(R.drawable.mobile_icon_scan);
		image.setBounds(0, 0, image.getIntrinsicWidth() - 12, image.getIntrinsicHeight() - 25);
		ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
		// image token replaced by image
		sps.setSpan(span, positionImageCode, positionImageCode + 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(sps);
	}

	/**
	 * Called with the scan frame as container. Example: preview 1280x720, frame width 720 gives
	 * height 720 and width 1280, so the rotated view keeps the preview's aspect.
	 */
	private void resizeTextureView(FrameLayout frameContainer, TextureView textureView) {
		// get TextureFrame width and preview size supported by the camera
		int container_width = frameContainer.getWidth();
		
		// No camera available
		if(_camera == null) {
			return;
		}
		
		Camera.Size previewSize = _camera.getParameters().getPreviewSize();
		// get aspect ratio to resize the texture view without losing image's quality
		float aspect = (float) previewSize.width / (float) previewSize.height;
		// set TextureView heigh same as frame's preview height
		textureView.getLayoutParams().height = container_width;
		// width dynamically calculate according frame preview size
		textureView.getLayoutParams().width = (int) (container_width * aspect);
		textureView.requestLayout();

		// The decode thread waits for this flag, since getClippedData needs the layout width set
		// above.
		_isClipped = true;
	}

	/**
	 * Returns null when no camera can be opened, including a missing permission or a camera in
	 * use, because every exception is swallowed.
	 */
	private Camera getCameraInstance() {
		// attempt to get a Camera instance
		Camera cameraInstance = null;
		try {
			cameraInstance = Camera.open();
		} catch (Exception e) {
		}
		return cameraInstance;
	}

	/**
	 * Runs after the invalid-code dialog is dismissed. Resetting _isPrevisionSent lets the next
	 * decoded code be delivered.
	 */
	public void restartPreview() {
		_isDecodeNeeded = true;
		_isPrevisionSent = false;
		if (_camera == null) {
			openCameraIfTextureAvailable();
			return;
		}
		setContinuousAutoFocus();
		_camera.setPreviewCallback(previewCallback);
		_camera.startPreview();
	}

	/**
	 * Runs on the decode thread. The success branch holds the same lock as previewCallback, so no
	 * frame can be stored while the buffers are cleared.
	 */
	private void scanQRcode(byte[] imageData, Camera.Parameters parameters) {
		// get preview size
		Camera.Size previewSize = parameters.getPreviewSize();
		// initialize reader
		QRCodeReader reader = new QRCodeReader();
		// get clipped area that user have to put the QR code in
		LuminanceSource clippedData = getClippedData(imageData, previewSize);
		// initialize a bit map
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(clippedData));

		Result decodeResult = null;
		try {
			// A frame without a QR code throws NotFoundException, which is ignored so the loop
			// tries the next frame.
			decodeResult = reader.decode(bitmap);
			// if QR code found
			if (decodeResult != null) {
				// get QR code
				synchronized (mQRcodeDecodeThread) {
					final String sResult = decodeResult.getText();
					// stop preview camera and decoding
					if (_camera != null) {
						_camera.setPreviewCallback(null);
						_camera.stopPreview();
					}
					_isDecodeNeeded = false;
					// set image data and parameters to null
					_imageData = null;
					_parameters = null;
					// post runnable on handler to call at the end of the current work
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (!_isPrevisionSent) {
								provisionByQRcode(sResult);
								_isPrevisionSent = true;
							}
						}
					});
				}
			}

		} catch (NotFoundException e) {

		} catch (FormatException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crops a strip of the preview frame, across its full height, matching the scan frame.
	 * Example: preview width 1280, layout width 1280 (ratio 1.0), frame height 400 gives x = 440
	 * and size 400. The crop must fit inside the frame, or PlanarYUVLuminanceSource throws.
	 */
	private LuminanceSource getClippedData(byte[] imageData, Camera.Size previewSize) {
		// get drawn image's width
		int width = _textureView.getLayoutParams().width;
		// calculate ratio to resize preview frame
		float ratio = (float) previewSize.width / (float) width;
		// calculate part of QR code's preview to push in the reader
		int clipped_x = (int) (((width / 2) - (_textureFrame.getHeight() / 2)) * ratio);
		int clipped_size = (int) (_textureFrame.getHeight() * ratio);
		// build clipped PlanarYUVLuminanceSource
		LuminanceSource clippedData = new PlanarYUVLuminanceSource(imageData, previewSize.width,
				previewSize.height, clipped_x, 0, clipped_size, previewSize.height, false);

		return clippedData;
	}

	/**
	 * Runs on the main thread. The event handler must be set beforehand through
	 * setFragmentScanInTextureEventHanlder.
	 */
	private void provisionByQRcode(String stringQRCodeProvisioningRequest) {

		// test if the string of QR code has all keys for provisioning
		if (hasKeys(stringQRCodeProvisioningRequest)) {

			_waitingDialog = ProgressDialog.show(_context, getString(R.string.login_progress_title),
					getString(R.string.label_please_wait), true);
			// Display dialog box: provisioning under work
			_waitingDialog.setCancelable(true);
			_waitingDialog.show();
			// Call on click event to provision user
			_fragmentTextureScanInEventHandler.onScanFromTextureViewFragment(_waitingDialog, stringQRCodeProvisioningRequest,
					_server);
		} else {
			// Display dialog box: invalid QR code error
			DialogBuilder.buildInvalidQRCodeErrorDialog(_context).setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					restartPreview();
				}
			});
		}
	}

	/**
	 * Only checks that the keys are present, not their values. Text that is not a JSON object
	 * returns false.
	 */
	private boolean hasKeys(String stringQRCodeProvisioningRequest) {
		try {
            JSONObject jObject = new JSONObject(stringQRCodeProvisioningRequest);

            return jObject.has(KEY_JID)
                    && jObject.has(KEY_DEVICE_CREDENTIAL)
                    && jObject.has(KEY_DEVICE_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Only changes the focus mode when continuous-picture focus is supported; otherwise the
	 * default is kept.
	 */
	private void setContinuousAutoFocus() {
		Camera.Parameters params = _camera.getParameters();
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			_camera.setParameters(params);
		}
	}
	
	// True while preview frames should be decoded
	private boolean _isDecodeNeeded = true;
	/**
	 * Keeps only the newest frame and its parameters. Older frames are overwritten before they are
	 * decoded.
	 */
	public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		// handle the preview image data
		public void onPreviewFrame(byte[] imageData, Camera camera) {
			synchronized (mQRcodeDecodeThread) {
				_imageData = imageData;
				_parameters = camera.getParameters();
			}
		}
	};
	// a thread to decode the QR code 
	protected Thread mQRcodeDecodeThread = new Thread() {

		// Polls without sleeping. A frame that fails to decode stays in _imageData and is tried
		// again until a newer one arrives.
		public void run() {
			while (!isInterrupted()) {
				if (_isDecodeNeeded && _imageData != null && _parameters != null && _isClipped)
					scanQRcode(_imageData, _parameters);
				Thread.yield();
			}
		}
	};

	private void openCameraIfTextureAvailable() {
		if (_textureView.isAvailable())
			onSurfaceTextureAvailable(_textureView.getSurfaceTexture(), _textureView.getWidth(), _textureView.getHeight());
	}

	/**
	 * The callback is cleared before release so no frame reaches a released camera.
	 */
	private void releaseCamera() {
		synchronized (mQRcodeDecodeThread) {
			if (_camera != null) {
				_camera.setPreviewCallback(null);
				_camera.release();
				_camera = null;
			}
		}
	}

	public void setFragmentScanInTextureEventHanlder(FragmentTextureScanInEventHandler fragmentScanInEventHanlder) {
		_fragmentTextureScanInEventHandler = fragmentScanInEventHanlder;
	}

	/********************************************************** Surface Listener **********************************************************/
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (_camera == null)
			_camera = getCameraInstance();
		if (_camera != null) {
			try {
				
				// The preview texture must be attached before startPreview, and resizing must come
				// first so decoding can begin.
				_camera.setPreviewTexture(surface);
				resizeTextureView(_textureFrame, _textureView);
				setContinuousAutoFocus();
				_camera.setPreviewCallback(previewCallback);
				_camera.startPreview();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		releaseCamera();
		_isClipped = false;
		// Returning true lets the TextureView release the SurfaceTexture. _isClipped stays false
		// until the next surface is resized.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
