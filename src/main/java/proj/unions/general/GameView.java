/*
 * Draws a stack of asset images as a full-view background. The constructor decodes each named
 * asset once, and each onDraw stretches every decoded image over the whole view in array order, so
 * later images cover earlier ones. The static helpers return scaled copies of a bitmap, either to
 * the screen size SuperTools reports or by separate x and y factors.
 */
package proj.unions.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * A page background: draws the given asset images, each scaled to the view.
 **/
public class GameView extends View {
	private Bitmap[] mImages = null;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GameView(Context context, AttributeSet attrs, String[] imageNames) {
		super(context, attrs);
		mImages = new Bitmap[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			try {
				InputStream is = context.getAssets().open(imageNames[i]);
				mImages[i] = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				// An asset that fails to open leaves a null slot, which onDraw skips.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		for (Bitmap image : mImages) {
			if (image != null)
				canvas.drawBitmap(image, null, rect, mPaint);
		}
	}

	// scaled to the screen
	public static Bitmap getNewBitmap(Bitmap src) {
		return Bitmap.createScaledBitmap(src, SuperTools.getInstance().getWidth(), SuperTools.getInstance().getHeight(), true);
	}

	public static Bitmap getNewBitmap(Bitmap src, float scaleX, float scaleY) {
		// Each side is rounded on its own: a 100x50 bitmap at 1.5 and 0.333 becomes 150x17.
		return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scaleX), Math.round(src.getHeight() * scaleY), true);
	}
}
