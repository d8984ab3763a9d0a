package com.daldavel.caligo;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Joins the GL thread to the game: the surface creation initializes it, and each frame brings the
 * shared clock up to date and runs one frame of WrapperManager.
 */
public class WrapperRenderer implements GLSurfaceView.Renderer {
	private static WrapperRenderer renderer = new WrapperRenderer();
	
	private WrapperRenderer() {
		
	}
	
	public static WrapperRenderer getInstance() {
		return renderer;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		WrapperManager.getInstance().initialize();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
	}

	public void onDrawFrame(GL10 gl) {
		WrapperManager.updateTime(System.currentTimeMillis());
		WrapperManager.getInstance().run();
	}
}
