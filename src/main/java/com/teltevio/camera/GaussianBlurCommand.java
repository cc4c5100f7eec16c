/*
 * Blur filter: process convolves the bitmap with a 3×3 kernel through ConvolutionMatrix, weighting
 * the centre pixel most and the corners least.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;

public class GaussianBlurCommand implements ImageProcessingCommand {
	private static final String ID = "com.teltevio.camera.GaussianBlurCommand";
	/**
	 * The weights sum to 16 (the rows give 4, 8 and 4), which matches the Factor of 16 set in
	 * process.
	 */
	private double[][] GaussianBlurConfig = new double[][]
             { { 1, 2, 1 }, 
               { 2, 4, 2 },
               { 1, 2, 1 }     };
	
	@Override
	public Bitmap process(Bitmap bitmap) {
		ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
		convMatrix.applyConfig(GaussianBlurConfig);
		convMatrix.Factor = 16;
		convMatrix.Offset = 0;
		return ConvolutionMatrix.computeConvolution(bitmap, convMatrix);
	}

	@Override
	public final String getId() {
		return GaussianBlurCommand.ID;
	}
}
