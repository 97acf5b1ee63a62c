/*
 * Shows a live camera preview on a SurfaceView for QR scanning. setupCameraView must be called
 * first: it stores the camera and the two callbacks and registers this view for surface events.
 * When the surface is created, the camera's preview display is attached to it. Each surface change
 * restarts the preview in portrait, with the preview callback attached and autofocus requested.
 * surfaceDestroyed does nothing, so this view never stops or releases the camera.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class QRcodeCameraView extends SurfaceView implements SurfaceHolder.Callback {
  /**
   * The display rotation, in degrees, passed to the camera so the preview shows in portrait.
   */
  private static final int PORTRAIT_SCREEN_DEGREE = 90;
  private SurfaceHolder _holder;
  private Camera _camera;
  private PreviewCallback _previewCallback;
  private AutoFocusCallback _autoFocusCallback;

  public QRcodeCameraView(Context context) {
    super(context);
  }

  public QRcodeCameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public QRcodeCameraView(Context context, AttributeSet attrs,
                          int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setupCameraView(Camera camera, PreviewCallback previewToDisplay,
                        AutoFocusCallback autoFocusToDisplay) {
    _camera = camera;
    _previewCallback = previewToDisplay;
    _autoFocusCallback = autoFocusToDisplay;

    _holder = getHolder();
    _holder.addCallback(this);
  }

  public void refreshCameraView() {
    try {
      // The preview is stopped before its display and callbacks are set again; if no preview is
      // running yet, the failure is only logged.
      _camera.stopPreview();
    } catch (Exception e) {
      Log.d("the preview does not exist", e.getMessage());
    }

    try {
      _camera.setDisplayOrientation(PORTRAIT_SCREEN_DEGREE);
      _camera.setPreviewDisplay(_holder);
      _camera.setPreviewCallback(_previewCallback);
      _camera.startPreview();
      // Autofocus is requested once per refresh, and its result goes to the callback given to
      // setupCameraView.
      _camera.autoFocus(_autoFocusCallback);
    } catch (Exception e) {
      Log.d("failed to start preview", e.getMessage());
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {
    try {
      _camera.setPreviewDisplay(holder);
    } catch (Exception e) {
      Log.d("failed to start preview", e.getMessage());
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // With no surface yet there is nothing to preview into, so no refresh happens.
    if (holder.getSurface() == null) {
      return;
    }

    refreshCameraView();
  }


}
