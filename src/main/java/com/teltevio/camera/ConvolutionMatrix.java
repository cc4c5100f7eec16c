/*
 * Holds a square kernel with its divisor and bias. applyConfig loads the weights, and
 * computeConvolution applies them to a copy of a Bitmap's pixels, so the source bitmap is left
 * unchanged.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;

/**
 * A square convolution kernel with a divisor (Factor) and a bias (Offset).
 */
public class ConvolutionMatrix {
	private final int size;
	public double Factor = 1;
	public double Offset = 0;
	public double[][] Matrix;

	public ConvolutionMatrix(int size) {
		this.size = size;
		Matrix = new double[size][size];
	}

	/**
	 * Copies the first size values of each of the first size rows, so config must be at least size
	 * by size or an exception is thrown.
	 */
	public void applyConfig(double[][] config) {
		for (int y = 0; y < size; y++)
			System.arraycopy(config[y], 0, Matrix[y], 0, size);
	}

	/**
	 * Convolves R, G and B separately (sum of weight x value, / Factor, + Offset, clamped to 0-255),
	 * keeps alpha, copies the border pixels the kernel cannot cover, and returns a new bitmap.
	 */
	public static Bitmap computeConvolution(Bitmap src, ConvolutionMatrix m) {
		// half is the kernel's reach: size 3 gives 1, so the loops cover x from 1 to w-2 and y
		// from 1 to h-2, and the one-pixel frame keeps its original values from the clone.
		int w = src.getWidth(), h = src.getHeight(), half = m.size / 2;
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] out = in.clone();
		for (int y = half; y < h - half; y++) {
			for (int x = half; x < w - half; x++) {
				double r = 0, g = 0, b = 0;
				for (int i = 0; i < m.size; i++) {
					for (int j = 0; j < m.size; j++) {
						int p = in[(y + i - half) * w + x + j - half];
						double k = m.Matrix[i][j];
						r += ((p >> 16) & 0xff) * k;
						g += ((p >> 8) & 0xff) * k;
						b += (p & 0xff) * k;
					}
				}
				out[y * w + x] = (in[y * w + x] & 0xff000000) | (channel(r, m) << 16) | (channel(g, m) << 8) | channel(b, m);
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}

	private static int channel(double sum, ConvolutionMatrix m) {
		// Example: a sum of 900 with Factor 9 and Offset 0 gives 100. A negative result clamps to
		// 0 and anything above 255 clamps to 255. The cast truncates, so 127.9 becomes 127.
		return Math.max(0, Math.min(255, (int) (sum / m.Factor + m.Offset)));
	}
}
