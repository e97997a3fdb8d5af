/*
 * Declares native methods whose bodies live in a JNI library; each call fails unless that library
 * is loaded.
 */
package org.norletra.jni;

public class PitchChange {
	public native void initSoundTouch();

	public native void changePitch();

	public native short[] onSoundChange(short[] samples);
}
