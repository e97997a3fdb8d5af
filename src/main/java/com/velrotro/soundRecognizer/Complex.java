package com.velrotro.soundRecognizer;

/**
 * A complex number for the FFT. The operations return new objects and leave both operands as
 * they are.
 */
public class Complex {

	public double real;

	public double image;

	public Complex() {
	}

	public Complex(double real) {
		this.real = real;
	}

	private Complex(double real, double image) {
		this.real = real;
		this.image = image;
	}

	/** Product. */
	public Complex product(Complex c) {
		return new Complex(real * c.real - image * c.image, real * c.image + image * c.real);
	}

	public Complex sum(Complex c) {
		return new Complex(real + c.real, image + c.image);
	}

	/** Difference. */
	public Complex difference(Complex c) {
		return new Complex(real - c.real, image - c.image);
	}

	/** Magnitude. */
	public int getIntValue() {
		return (int) Math.sqrt(real * real + image * image);
	}
}
