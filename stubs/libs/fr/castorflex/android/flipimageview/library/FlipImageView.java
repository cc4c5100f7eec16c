// Stand-in for the FlipImageView library (an ImageView that flips to a second image when tapped): a tap calls
// the listener's onClick and onFlipStart, shows the other image (the flipped drawable, or the same image when none
// is set), then calls onFlipEnd. No animation. The flipped drawable may come from the XML attribute flipDrawable.
package fr.castorflex.android.flipimageview.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FlipImageView extends ImageView {

	public interface OnFlipListener {
		void onClick(FlipImageView view);

		void onFlipStart(FlipImageView view);

		void onFlipEnd(FlipImageView view);
	}

	private OnFlipListener listener;
	private Drawable normal;
	private Drawable flipped;
	private boolean isFlipped;

	public FlipImageView(Context context) {
		this(context, null, 0);
	}

	public FlipImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			int res = "flipDrawable".equals(attrs.getAttributeName(i)) ? attrs.getAttributeResourceValue(i, 0) : 0;
			if (res != 0) {
				flipped = context.getResources().getDrawable(res, context.getTheme());
			}
		}
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flip();
			}
		});
	}

	public void setOnFlipListener(OnFlipListener listener) {
		this.listener = listener;
	}

	public void setFlippedDrawable(Drawable drawable) {
		flipped = drawable;
	}

	private void flip() {
		if (listener != null) {
			listener.onClick(this);
			listener.onFlipStart(this);
		}
		if (!isFlipped) {
			normal = getDrawable();
		}
		isFlipped = !isFlipped;
		setImageDrawable(isFlipped && flipped != null ? flipped : normal);
		if (listener != null) {
			listener.onFlipEnd(this);
		}
	}
}
