/*
 * Simulates beer in a tilted glass and draws it with OpenGL ES 1.x as two textured triangle
 * strips: a beer body and a foam band, each made of 45 columns. Each draw call advances a
 * fill/pour state machine at most once per 20 ms, rotates both strips by the tilt angle and shifts
 * them to a tilt-corrected surface height. While in WATER_STATE_IN, the out-angle is derived from
 * the fill level, and the level drops only when the tilt reaches that angle. Queued PowerWave
 * entries travel across the foam columns and make them bob on a sine cycle. loadTexture must run
 * on the GL thread before the first draw, because draw binds the textures it creates.
 */
package com.velrotro.mizone.game.drinking.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.velrotro.mizone.R;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.util.BufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 现实模型抽象顶点数据，并绘制到Glsurfaceview
 */
public class Water {
	
	/**
	 * States of the machine in draw: INIT refills, IN reacts to tilt and pours, OUT drains
	 * unconditionally, FINISH hides the liquid until the glass is turned back upright.
	 */
	public static final int WATER_STATE_INIT = 0;
	public static final int WATER_STATE_IN = 1;
	public static final int WATER_STATE_OUT = 2;
	public static final int WATER_STATE_FINISH = 3;
	
	/**
	 * Number of times the level fell below -1.7 while in WATER_STATE_IN; incremented by
	 * waterOutFinish.
	 */
	private float bottleQuantity = 0;//bottle of water
	
	/**
	 * Tilt in degrees about the z axis, applied to both strips; draw forces it to 0 on every INIT
	 * tick, so outside values set during a refill are overwritten.
	 */
	private float currentAngle;
	/**
	 * Divisor in calculateOutAngle; while it is 0, a positive numerator becomes infinity and atan
	 * turns that into 90 degrees.
	 */
	private float ratio;
	
	/**
	 * Per-column sine phase from 0 to 19, advanced once per frame while the column moves.
	 */
	private int[] angleInt = new int[45];
	
	/**
	 * Per-column wave amplitude; a value of 1 lifts that foam column by 0.1 model units at the
	 * sine peak.
	 */
	private float[] range = new float[45];
	/**
	 * True while a column is animating; adjustAColumn clears it once the amplitude decays below
	 * 0.2.
	 */
	private boolean[] canMove = new boolean[45];
	
	/**
	 * 绘制浪花
	 */
	private float[] foamVertices = new float[270];
	/**
	 * With foamVertices: 45 columns times 2 vertices gives 90 vertices, at 3 position floats (270)
	 * and 2 texture floats (180) each; the beer arrays use the same layout.
	 */
	private float[] foamTextures = new float[180];

	/**
	 * 绘制啤酒
	 */
	private float[] beerVertices = new float[270];
	private float[] beerTextures = new float[180];
	
	/**
	 * All later writes go through these buffers; adjustAColumn edits only the y values of the foam
	 * buffer.
	 */
	private FloatBuffer foamVerticesBuffer;
	private FloatBuffer foamTexturesBuffer;
	
	private FloatBuffer beerVerticesBuffer;
	private FloatBuffer beerTexturesBuffer;
	
	/**
	 * Waves currently travelling over the foam; putAWaveSor caps the list at 10.
	 */
	private ArrayList<PowerWave> powerWavesList = new ArrayList<PowerWave>();
	
	/**
	 * Logical fill level; adjustHeight is the drawn top of the beer after tilt correction, and
	 * both start at -4 so the first INIT phase fills from the bottom.
	 */
	private float currentHeight = -4.0f;//当前高度
	private float adjustHeight = -4.0f;
	private static final float WATER_OUT_ANGLE = 30.0f;//流出浮点角度
	private double waterOutAngle;//流出角度
	/**
	 * Public and read directly by draw, so outside code may switch states, including to
	 * WATER_STATE_OUT, which nothing in this class sets.
	 */
	public int state = WATER_STATE_INIT;//水的状态
	
	/**
	 * 是否晃动
	 */
	private boolean foamShakeUp = false;
	private boolean foamUpChange = false;
	private boolean foamDownChange = false;
	/**
	 * One-shot request: the next draw clears it and queues a wave of size waveRange at column 44.
	 */
	private boolean downHand = false;
	private float waveRange = 0;
	private int upScaleCount = 0;
	
	/**
	 * currTime bounces between currTimeMin and currTimeMax; a foam shake temporarily widens the
	 * range downward.
	 */
	private float currTimeMax = 67f;
	private float currTimeMin = 58f;
	private float incCurrTime = 0.25f;
	private float currTime = 3f;
	
	private Context context; 
	
	/**
	 * Time of the last state update; starting at 0 makes the first draw always update.
	 */
	private long preTime = 0;
	/**
	 * Set when adjustHeight came from the tilt formula, so calculateAdjustHeight can adopt that
	 * lowered level as currentHeight once the tilt branch stops applying.
	 */
	private boolean tiltLowered;
	
	/**
	 * 初始化数据
	 * @param context
	 */
	public Water(Context context) {
		this.context = context;
		
		beerVerticesBuffer = BufferUtil.getToFloatBuffer(beerVertices);
		beerTexturesBuffer = BufferUtil.getToFloatBuffer(beerTextures);
		
		foamVerticesBuffer = BufferUtil.getToFloatBuffer(foamVertices);
		foamTexturesBuffer = BufferUtil.getToFloatBuffer(foamTextures);
		
		/**
		 * 初始化模型数据，绑定到缓冲区
		 */
		for(int i = 0; i < 45; i++) {
			
			// 初始化啤酒的顶点数据
			beerVerticesBuffer.put(i * 2 * 3, (i * 2.0f) / 44.0f - 1.0f);
			// Vertex 2i is the top of column i (y=1), vertex 2i+1 its bottom (y=-1); x runs from
			// -1 at i=0 to 1 at i=44 in steps of 2/44, and u follows from 0 to 1, so the 90-vertex
			// strip forms 44 quads with the whole texture stretched once across them.
			beerVerticesBuffer.put(i * 2 * 3 + 1, 1.0f);
			beerVerticesBuffer.put(i * 2 * 3 + 2, 0.0f);
			
			beerTexturesBuffer.put(i * 2 * 2, i * 1.0f / 44.0f);
			beerTexturesBuffer.put(i * 2 * 2 + 1, 0.0f);
			
			beerVerticesBuffer.put((i * 2 + 1) * 3, (i * 2.0f) / 44.0f - 1.0f);
			beerVerticesBuffer.put((i * 2 + 1) * 3 + 1, -1.0f);
			beerVerticesBuffer.put((i * 2 + 1) * 3 + 2, 0.0f);
			
			beerTexturesBuffer.put((i * 2 + 1) * 2, i * 1.0f / 44.0f);
			beerTexturesBuffer.put((i * 2 + 1) * 2 + 1, 1.0f);
		}
		
		/**
		 * 初始化浪花的顶点数据
		 */
		for(int i = 0; i < 45; i++) {
			// Same layout as the beer strip; only these y values are later moved by adjustAColumn.
			foamVerticesBuffer.put(i * 2 * 3, (i * 2.0f) / 44.0f - 1.0f);
			foamVerticesBuffer.put(i * 2 * 3 + 1, 1.0f);
			foamVerticesBuffer.put(i * 2 * 3 + 2, 0.0f);
			
			foamTexturesBuffer.put(i * 2 * 2, i * 1.0f / 44.0f);
			foamTexturesBuffer.put(i * 2 * 2 + 1, 0.0f);
			
			foamVerticesBuffer.put((i * 2 + 1) * 3, (i * 2.0f) / 44.0f - 1.0f);
			foamVerticesBuffer.put((i * 2 + 1) * 3 + 1, -1.0f);
			foamVerticesBuffer.put((i * 2 + 1) * 3 + 2, 0.0f);
			
			foamTexturesBuffer.put((i * 2 + 1) * 2, i * 1.0f / 44.0f);
			foamTexturesBuffer.put((i * 2 + 1) * 2 + 1, 1.0f);
		}
		
		for(int i = 0; i < 45; i++) {
			angleInt[i] = 0;
			canMove[i] = false;
		}
	}
	
	/**
	 * GL texture names: [0] holds the foam image and [1] the lager image; they stay null until
	 * loadTexture runs.
	 */
	int[] textures;
	
	/**
	 * 渲染模型
	 * @param gl
	 */
	public void draw(GL10 gl) {
		
		/**
		 * 机型间刷新间隔
		 */
		long currentTime = System.currentTimeMillis();
		// The state machine runs at most 50 times per second regardless of frame rate, while foam
		// waves and currTime still advance on every call.
		if(currentTime-preTime >= 20) {
			preTime = currentTime;
			
			if(state == WATER_STATE_INIT) {
				// Raises the level once, then again when still more than 0.05 below 1.5, so a
				// refill tick normally adds twice the reload speed; the tick that switches to IN
				// keeps only the first step, which can leave the level slightly above 1.45.
				currentHeight += Content.Water_Reload_Speed;
				if(1.5f - currentHeight > 0.05f) {//填充啤酒
					currentHeight += Content.Water_Reload_Speed;
					adjustHeight = currentHeight;
					currentAngle = 0;
				} else {
					state = WATER_STATE_IN;
				}
				
			} else if (state == WATER_STATE_IN) {
				// adjustHeight must be updated before the out-angle, and both before the level
				// check, so that pouring and finishing use this tick's tilt.
				calculateAdjustHeight();
				calculateOutAngle();
				
				// Example: full glass (level 1.5), ratio 1, tilt 0 gives an out-angle of about 13
				// degrees, so the level starts dropping once the tilt reaches that magnitude in
				// either direction.
				if(Math.abs(currentAngle) >= Math.abs(waterOutAngle)) {//啤酒流出
					currentHeight -= Content.speed_water_out;
				}
				
				// Below -1.7 the glass counts as empty; the level is not reset here, so the next
				// INIT fills up from this value.
				if(currentHeight < -1.7f) {
					state = WATER_STATE_FINISH;
					waterOutFinish();
				}
				
			} else if (state == WATER_STATE_OUT) {
				currentHeight -= Content.speed_water_out;
				
			} else if(state == WATER_STATE_FINISH) {
				// Refill starts only after the glass is back within 10 degrees of upright.
				if(Math.abs(currentAngle) <= 10) {
					state = WATER_STATE_INIT;
				}
			}
		}
		
		//绘制啤酒
		gl.glPushMatrix();
		// Rotate, then lift: the scaled strip spans x -6..6 and y adjustHeight-6..adjustHeight, so
		// adjustHeight is the drawn top surface.
		gl.glRotatef(currentAngle, 0, 0, 1);
		gl.glTranslatef(0, adjustHeight - 3.0f, 0);
		gl.glScalef(6.0f, 3.0f, 1);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, beerVerticesBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, beerTexturesBuffer);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Both strips are skipped in FINISH, which hides the liquid until the refill starts.
		if(state != WATER_STATE_FINISH)
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 90);
		gl.glPopMatrix();
		
		//绘制浪花
		gl.glPushMatrix();
		gl.glRotatef(currentAngle, 0, 0, 1);
		// The foam band is centred 0.5 above the beer top and, after scaling by 1.5, spans
		// adjustHeight-1 to adjustHeight+2.
		gl.glTranslatef(0, adjustHeight + 0.5f, 0);
		// A shake request is honoured only while pouring is possible; in any other state it stays
		// pending until the state becomes IN.
		if(foamShakeUp && state == Water.WATER_STATE_IN) {
			foamShakeUp = false;
			foamUpChange = true;
			currTimeMax = 67f;
			currTimeMin = 4f;
			currTime = 58;
			incCurrTime = -3f;
		}
		// upScaleCount climbs by 15 to 300 (20 frames), then falls by 2 back to 0 (150 frames),
		// after which the normal currTime range is restored.
		if(foamUpChange) {
			if(upScaleCount < 300) upScaleCount += 15;
			else {
				foamDownChange = true;
				foamUpChange = false;
			}	
		} else if(foamDownChange) { 
			if(upScaleCount > 0) upScaleCount -= 2;
			else {
				foamDownChange = false;
				currTimeMin = 58f;
				currTimeMax = 67f;
				incCurrTime = 0.4f;
			}
		}
		gl.glScalef(6.0f, 1.5f, 1);
		// Updates foam vertex heights before the vertex pointer is set, so this frame draws the
		// new positions.
		freshWave();
		
		if(downHand) {
			downHand = false;
			putAWaveSor(44, waveRange);
		}
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, foamVerticesBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, foamTexturesBuffer);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		
		// currTime steps by 0.4 and reverses at each bound; the -3 step set by a shake continues
		// until the lower bound is reached.
		if(currTime >= currTimeMax) incCurrTime = -0.4f;
		else if(currTime <= currTimeMin) incCurrTime = 0.4f;
		currTime += incCurrTime;
		
		if(state != WATER_STATE_FINISH)
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 90);
		
		gl.glPopMatrix();
	}

	/**
	 * 加载浪花和啤酒纹理，并使用GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);进行绑定
	 * @param gl
	 */
	public void loadTexture(GL10 gl) {
		// Must run on the GL thread before draw; index 0 becomes the foam texture and index 1 the
		// lager texture.
		textures = new int[2];
		gl.glGenTextures(2,textures,0);
		
		loadBitmap(gl,R.drawable.foam,textures[0]);
		loadBitmap(gl,R.drawable.lager,textures[1]);
	}

	/**
	 * 根据id和bind resource 纹理方式
	 * @param gl
	 * @param id
	 * @param bindIndex
	 */
	private void loadBitmap(GL10 gl,int id,int bindIndex){
		// Decodes the raw resource into a bitmap, uploads it as level 0 of the given texture and
		// sets its sampling; a failure to close the stream is ignored.
		InputStream in = context.getResources().openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		// bindIndex is a texture name from glGenTextures, not an array position.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bindIndex);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap,0);
		
		// Later calls override earlier ones for the same parameter, so the final filters are
		// GL_NEAREST for minification and GL_LINEAR for magnification.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		// 设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		// 设置在多边形的边缘进行抗锯齿时的贴图Filter
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// 设置纹理的拉伸是重复还是镜像
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// 设置环境
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
		// Safe to free once texImage2D has copied the pixels into GL memory.
		if(bitmap!=null){
			bitmap.recycle();
		}
	}

	/**
	 * 更新列表数值
	 */
	private void freshWave() {
		// Walks the list backwards so that remove(i) does not shift entries that have not been
		// visited yet.
		if(powerWavesList.size() > 0) {
			for(int i = powerWavesList.size() - 1; i >= 0; i--) {
				if(powerWavesList.get(i).inx > 0) {
					canMove[powerWavesList.get(i).inx] = true;
					// Phases 0 to 9 (first half of the cycle) add the wave's size, capped at 1;
					// phases 10 to 19 subtract it, mirror any negative result and keep at least
					// 0.6.
					if(angleInt[powerWavesList.get(i).inx]/10 == 0) {
						range[powerWavesList.get(i).inx] +=  powerWavesList.get(i).range;
						if(range[powerWavesList.get(i).inx] > 1.0f)
							range[powerWavesList.get(i).inx] = 1.0f;
					} else {
						range[powerWavesList.get(i).inx] -= powerWavesList.get(i).range;
						if(range[powerWavesList.get(i).inx] < 0f) {
							range[powerWavesList.get(i).inx] = -range[powerWavesList.get(i).inx];
						}
						if(range[powerWavesList.get(i).inx] < 0.6f)
							range[powerWavesList.get(i).inx] = 0.6f;
					}
					
					// Each wave moves one column toward x=-1 per frame and is removed on reaching
					// column 0, so column 0 is never excited by a wave.
					powerWavesList.get(i).inx--;
				} else {
					powerWavesList.remove(i);
				}
			}
		}
		
		// Moving columns use their phase and then advance it modulo 20; idle columns pass phase 0,
		// which decays or stops them.
		for(int i=0;i<45;i++){
			if(canMove[i]){
				adjustAColumn(i,angleInt[i]);
				angleInt[i] = (angleInt[i] + 1)%20;
			}
			else{
				adjustAColumn(i,0);
			}
		}
	}
	
	/**
	 * 根据位置，角度调整数据
	 * @param inx
	 * @param angle
	 */
	private void adjustAColumn(int inx,float angle){
		// Phase 0 is where amplitude decays: below 0.2 the column stops and keeps its current
		// vertices, otherwise the amplitude is multiplied by 0.7, once per 20-frame cycle for a
		// moving column.
		if(angle==0){
			if(range[inx] < 0.2){
				range[inx] = 0;
				canMove[inx] = false;
				return;
			}
			range[inx] = range[inx] * 0.7f;
		}
		
		// Both branches apply one formula: phase p maps to 18p degrees, so one full sine period
		// spans 20 frames, and the top and bottom vertices shift equally, keeping the band's
		// thickness; for example range 1 at p=5 gives sin 90 = 1, moving the top to 1.1 and the
		// bottom to -0.9.
		if(angle/10==0){
			foamVerticesBuffer.put(inx*2*3+1, (1f + range[inx]*(float)Math.sin((90f*angle/5.0)*Math.PI/180f)/10f));
			foamVerticesBuffer.put((inx*2+1)*3+1, (-1f + range[inx]*(float)Math.sin((90f*angle/5.0)*Math.PI/180f)/10f));
		}
		else{
			foamVerticesBuffer.put(inx*2*3+1, (1f + range[inx]*(float)Math.sin((90f*angle/5.0)*Math.PI/180f)/10f));
			foamVerticesBuffer.put((inx*2+1)*3+1,(-1f + range[inx]*(float)Math.sin((90f*angle/5.0)*Math.PI/180f)/10f));
		}

	}
	
	/**
	 * 加入波浪动作
	 * @param index
	 * @param range
	 */
	private void putAWaveSor(int index , float range) {
		// Drops waves aimed outside columns 0..44 and any wave that would exceed 10 in flight.
		if(index < 0 || index > 44 || powerWavesList.size() >= 10)
			return;
		powerWavesList.add(new PowerWave(index, range));
	}
	
	/**
	 * 波浪内部，自定义结构
	 *
	 */
	class PowerWave {
		/**
		 * inx is the column the wave will act on next, and range is the amount it adds or removes
		 * there.
		 */
		public PowerWave(int inx , float range) {
			this.inx = inx;
			this.range = range;
		}
		
		int inx;
		float range;
	}

	/**
	 * 啤酒流出 ，填充流出啤酒的杯数
	 */
	private void waterOutFinish() {
		bottleQuantity++;
	}
	
	/**
	 * 根据啤酒角度，设置啤酒高度
	 */
	private void calculateAdjustHeight() {
		// Tilt lowers the drawn surface only while adjustHeight is at least 0.8; each angle band
		// scales sin(angle) by its own factor, and the final default branch covers -60..60
		// degrees.
		if(adjustHeight >= 0.8f) {
			if(currentAngle > -180 && currentAngle <= -150) {
				adjustHeight = currentHeight - (float) Math.sin(Math.abs(((300.0f+currentAngle)/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (currentAngle * 2.2f / 90.0f + 3.4f);
			} else if(currentAngle <= -180 && currentAngle > -210) {
				float angleTemp = -360.0f - currentAngle;
				adjustHeight = currentHeight - (float) Math.sin(Math.abs(((300.0f+angleTemp)/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (angleTemp * 2.2f / 90.0f + 3.4f);
			} else if(currentAngle <= -210 && currentAngle > -270) {
				float angleTemp = -360.0f - currentAngle;
				adjustHeight = currentHeight - (float) Math.sin(Math.abs((angleTemp/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (angleTemp * 2.2f / 90.0f + 3.4f);
			} else if(currentAngle < -90 && currentAngle > -150) {
				adjustHeight = currentHeight - (float) Math.sin(Math.abs((currentAngle/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (currentAngle * 2.2f / 90.0f + 3.4f);
			} else if(currentAngle > 60) {
				float angleTemp = currentAngle;
				adjustHeight = currentHeight - (float) Math.sin((angleTemp/180.0f)*Math.PI) * 5.0f * ratio / 2.0f * (angleTemp * 0.2f / 30.0f + 0.6f);
			} else if(currentAngle < -60) {
				adjustHeight = currentHeight - (float) Math.sin((-currentAngle/180.0f)*Math.PI) * 5.0f * ratio / 2.0f * (currentAngle * 0.2f / -30.0f + 0.6f);
			} else {
				// Example: tilt 30, ratio 1: sin 30 = 0.5, times 5/2 = 1.25, so a level of 1.5 is
				// drawn at 0.25.
				adjustHeight = currentHeight - (float) Math.sin(Math.abs((currentAngle/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f;
			}
			tiltLowered = true;
		} else {
			// Adopts the tilt-lowered surface as the real level once, so the level does not jump
			// back up when tilt correction stops.
			if(tiltLowered) {
				currentHeight = adjustHeight;
				tiltLowered = false;
			}
			adjustHeight = currentHeight;
		}
	}
	
	/**
	 * 根据当前高度设置角度
	 */
	private void calculateOutAngle() {
		// Each band computes atan((1 - (h+4)/5.5 + dif) / ratio * 2) in degrees, where dif grows
		// with the tilt at a band-specific rate; a lower level h gives a larger out-angle.
		if(currentHeight >= 1.2f) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f) * 2.5f);
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else if(currentHeight >= 1.0f) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f) * 3.0f);
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else if(currentHeight >= 0.2f) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f/50f));
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else if(currentHeight >= -0.15) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f) * 0.9f);
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else if(currentHeight >= -0.3) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f) * 1.45f);
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else if(currentHeight >= -0.6) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f) * 3.0f);
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else if(currentHeight >= -0.8) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f) * 6.0f);
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else if(currentHeight >= -1.2) {
			float dif = 0.115f * (1.0f + (Math.abs(currentAngle)/90.0f) * 9.0f);
			waterOutAngle
			= (1.0f - (currentHeight + 4.0f) / 5.5f + dif) / ratio * 2.0f;
			waterOutAngle = Math.atan(waterOutAngle)/Math.PI*180f;
		}
		else {
			// Below -1.2 pouring requires a tilt magnitude of at least 92 degrees.
			waterOutAngle = 92.0f;
		}
	}
	
	/**
	 * 根据角度设置高度值
	 * @return
	 */
	private float calculateMaxHeight() {
		// Uses the same piecewise tilt formula as calculateAdjustHeight, but starts from the full
		// level 1.5 instead of currentHeight.
		float maxHeight = 0;
		if(currentAngle > -180 && currentAngle <= -150) {
			maxHeight = 1.5f - (float) Math.sin(Math.abs(((300.0f+currentAngle)/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (currentAngle * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle <= -180 && currentAngle > -210) {
			float angleTemp = -360.0f - currentAngle;
			maxHeight = 1.5f - (float) Math.sin(Math.abs(((300.0f+angleTemp)/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (angleTemp * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle <= -210 && currentAngle > -270) {
			float angleTemp = -360.0f - currentAngle;
			maxHeight = 1.5f - (float) Math.sin(Math.abs((angleTemp/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (angleTemp * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle < -90 && currentAngle > -150) {
			maxHeight = 1.5f - (float) Math.sin(Math.abs((currentAngle/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (currentAngle * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle > 60) {
			float angleTemp = currentAngle;
			maxHeight = 1.5f - (float) Math.sin((angleTemp/180.0f)*Math.PI) * 5.0f * ratio / 2.0f * (angleTemp * 0.2f / 30.0f + 0.6f);
		} else if(currentAngle < -60) {
			maxHeight = 1.5f - (float) Math.sin((-currentAngle/180.0f)*Math.PI) * 5.0f * ratio / 2.0f * (currentAngle * 0.2f / -30.0f + 0.6f);
		} else {
			maxHeight = 1.5f - (float) Math.sin(Math.abs((currentAngle/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f;
		}
		return maxHeight;
	}

	/**
	 * 调整位置
	 */
	private void calculateIncreaseHeight() {
		// Applies the tilt formula of calculateAdjustHeight without its 0.8 threshold and marks
		// the result as tilt-lowered.
		if(currentAngle > -180 && currentAngle <= -150) {
			adjustHeight = currentHeight - (float) Math.sin(Math.abs(((300.0f+currentAngle)/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (currentAngle * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle <= -180 && currentAngle > -210) {
			float angleTemp = -360.0f - currentAngle;
			adjustHeight = currentHeight - (float) Math.sin(Math.abs(((300.0f+angleTemp)/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (angleTemp * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle <= -210 && currentAngle > -270) {
			float angleTemp = -360.0f - currentAngle;
			adjustHeight = currentHeight - (float) Math.sin(Math.abs((angleTemp/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (angleTemp * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle < -90 && currentAngle > -150) {
			adjustHeight = currentHeight - (float) Math.sin(Math.abs((currentAngle/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f * (currentAngle * 2.2f / 90.0f + 3.4f);
		} else if(currentAngle > 60) {
			float angleTemp = currentAngle;
			adjustHeight = currentHeight - (float) Math.sin((angleTemp/180.0f)*Math.PI) * 5.0f * ratio / 2.0f * (angleTemp * 0.2f / 30.0f + 0.6f);
		} else if(currentAngle < -60) {
			adjustHeight = currentHeight - (float) Math.sin((-currentAngle/180.0f)*Math.PI) * 5.0f * ratio / 2.0f * (currentAngle * 0.2f / -30.0f + 0.6f);
		} else {
			adjustHeight = currentHeight - (float) Math.sin(Math.abs((currentAngle/180.0f)*Math.PI)) * 5.0f * ratio / 2.0f;
		}
		tiltLowered = true;
	}

	public float getCurrentAngle() {
		return currentAngle;
	}

	public void setCurrentAngle(float currentAngle) {
		this.currentAngle = currentAngle;
	}

	public float getSpeed_water_out() {
		return Content.speed_water_out;
	}

	public void setSpeed_water_out(float speed_water_out) {
		// Writes a static field of Content, so the new speed applies to every reader of
		// Content.speed_water_out, not just this instance.
		Content.speed_water_out = speed_water_out;
	}

	public boolean isFoamShakeUp() {
		return foamShakeUp;
	}

	public void setFoamShakeUp(boolean foamShakeUp) {
		this.foamShakeUp = foamShakeUp;
	}

	public boolean isDownHand() {
		return downHand;
	}

	public void setDownHand(boolean downHand) {
		this.downHand = downHand;
	}

	public float getWaveRange() {
		return waveRange;
	}

	public void setWaveRange(float waveRange) {
		this.waveRange = waveRange;
	}

	public void setRatio(float ratio) {
		// Must be set before pouring starts, because calculateOutAngle divides by it.
		this.ratio = ratio;
	}

	public float getBottleQuantity() {
		return bottleQuantity;
	}

	public void setBottleQuantity(float bottleQuantity) {
		this.bottleQuantity = bottleQuantity;
	}
	
}
