/*
 * Scans a code with the camera and hands its text on. Once the preview surface exists the camera
 * opens and sends every preview frame to onPreviewFrame, which tries to decode the whole frame.
 * The first success stops frame callbacks, starts the "xueban.action.menu" action with the text as
 * the "code" extra and finishes. surfaceDestroyed stops and releases the camera.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norsario.xueban.R;

import java.io.IOException;

/**
 * 扫描二维码和条形码：从摄像头预览帧中解码，扫到后打开按这个码过滤的课本目录
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opened only when the surface exists, since setPreviewDisplay needs its holder; if that
		// call fails the trace is printed and preview still starts.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is cleared before stopPreview and release so no frame is delivered for a
		// released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Preview size is read on every frame; the luminance source spans the full frame from (0,
		// 0), with no crop and no horizontal flip (false).
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// A frame without a readable code makes decode throw NotFoundException, so the lines
			// below run only for a decoded result.
			Result result = new MultiFormatReader().decode(new BinaryBitmap(
					new HybridBinarizer(source)));
			// Detaching the callback first keeps later frames from decoding and starting the
			// activity a second time before finish takes effect.
			camera.setPreviewCallback(null);
			Intent intent = new Intent("xueban.action.menu");
			intent.putExtra("code", result.getText());
			startActivity(intent);
			finish();
		} catch (NotFoundException e) {
			// 这一帧没有码，继续扫描
		}
	}

	public void back(View v) {
		finish();
	}
}
