/*
 * GL surface that attaches the shared touch handler and shared renderer in its own constructor, as
 * WrapperActivity does for its layout view.
 */
package com.daldavel.caligo;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class WrapperGLSurfaceView extends GLSurfaceView {
	WrapperRenderer wrapperRenderer = WrapperRenderer.getInstance();
	
	public WrapperGLSurfaceView(Context context) {
		super(context);
		
		setOnTouchListener(WrapperEventHandler.getInstance());
		setRenderer(wrapperRenderer);
	}
}
