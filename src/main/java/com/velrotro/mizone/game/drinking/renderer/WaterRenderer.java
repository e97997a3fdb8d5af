package com.velrotro.mizone.game.drinking.renderer;

import android.opengl.GLSurfaceView;

import com.velrotro.mizone.game.drinking.model.Water;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the water on the GL thread. The view is 5 units tall, centred on the origin, which is the
 * scale Water's level and pour formulas use.
 */
public class WaterRenderer implements GLSurfaceView.Renderer {

	private Water water;

	public WaterRenderer(Water water) {
		this.water = water;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Fully transparent, so the layout behind the surface shows through.
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Water.draw sets the pointers but does not enable the arrays.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		water.loadTexture(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		water.setRatio(ratio);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-2.5f * ratio, 2.5f * ratio, -2.5f, 2.5f, -10f, 10f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		water.draw(gl);
	}
}
