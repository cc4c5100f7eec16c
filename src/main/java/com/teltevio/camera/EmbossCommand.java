/*
 * Emboss filter: process runs ConvolutionMatrix over the bitmap with the fixed kernel below,
 * Factor 1 and Offset 0, and returns its result.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;

public class EmbossCommand implements ImageProcessingCommand {
	private static final String ID = "com.teltevio.camera.EmbossCommand";
	/**
	 * The weights sum to 1 (the rows give -3, 1 and 3).
	 */
	private double[][] config = new double[][]
     { { -2, -1, 0 }, 
       { -1, 1, 1 },
       { 0, 1, 2 }     };
	
	@Override
	public Bitmap process(Bitmap bitmap) {
		ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
		convMatrix.applyConfig(config);
		convMatrix.Factor = 1;
		convMatrix.Offset = 0;
		return ConvolutionMatrix.computeConvolution(bitmap, convMatrix);
	}

	@Override
	public String getId() {
		return EmbossCommand.ID;
	}
}
