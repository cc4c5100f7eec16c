/*
 * Runs the Gaussian blur and emboss commands on 5x5 bitmaps built from pixel arrays and compares
 * every output pixel with an expected array.
 */
package com.teltevio.camera;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvolutionMatrixTest {

	private static Bitmap bitmap(int[] pixels) {
		Bitmap b = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, 5, 0, 0, 5, 5);
		return b;
	}

	private static int[] pixels(Bitmap b) {
		int[] p = new int[25];
		b.getPixels(p, 0, 5, 0, 0, 5, 5);
		return p;
	}

	private static int grey(int v) {
		// Packs v into red, green and blue with full alpha, so grey(160) is 0xffa0a0a0.
		return 0xff000000 | v << 16 | v << 8 | v;
	}

	@Test
	public void blurSpreadsOneBrightPixelByTheKernel() {
		int[] in = new int[25];
		for (int i = 0; i < 25; i++) in[i] = grey(0);
		in[12] = grey(160);
		// 160 x {1,2,1;2,4,2;1,2,1} / 16 around the centre; the border is copied.
		int[] want = in.clone();
		// For the bright centre at index 12, diagonal neighbours get 160*1/16 = 10, edge
		// neighbours 160*2/16 = 20 and the centre 160*4/16 = 40.
		want[6] = want[8] = want[16] = want[18] = grey(10);
		want[7] = want[11] = want[13] = want[17] = grey(20);
		want[12] = grey(40);
		assertArrayEquals(want, pixels(new GaussianBlurCommand().process(bitmap(in))));
	}

	@Test
	public void embossKeepsAFlatPicture() {
		int[] in = new int[25];
		for (int i = 0; i < 25; i++) in[i] = grey(128);
		assertArrayEquals(in, pixels(new EmbossCommand().process(bitmap(in))));
	}
}
