/*
 * Draws a QR code for a text. setContent encodes the text with QrCode and copies its modules into
 * a square boolean grid. onDraw paints that grid as black squares on white, centred in the view.
 * Callers that change the content must call invalidate themselves, as SpinnerSelectListener does.
 */
package jp.symelix.android.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

final class QrCodeView extends View {

	private boolean[][] modules = null;
	private int moduleCount = 1;
	
	Paint paint = new Paint();

	final QrViewActivity activity;
	
	public QrCodeView(QrViewActivity activity, Context context, String content) {
		super(context);
		this.activity = activity;
		this.setContent(content);
	}

	public final void setContent(String content) {
		QrCode qrCode = new QrCode();
		
		qrCode.encode(content);
		this.moduleCount = qrCode.getModuleCount();
		this.modules = new boolean[this.moduleCount][this.moduleCount];

		for (int y = 0; y < this.moduleCount; y++) {
			for (int x = 0; x < this.moduleCount; x++) {
				// The grid is indexed [x][y], column first, and onDraw reads it the same way.
				modules[x][y] = qrCode.isDark(x, y);
			}
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final Paint p = paint;

		float width = canvas.getWidth();
		float height = canvas.getHeight();
		
		{
			// Uses the clip rectangle's size instead of the canvas size whenever the clip is
			// non-empty.
			final Rect rect = canvas.getClipBounds();
			if (!rect.isEmpty()) {
				width = rect.width();
				height = rect.height();
			}
		}

		// Only half the shorter side is used for the code plus its margin.
		float size = Math.min(width, height) / 2;
		
		// moduleCount + 8 leaves four modules of margin on each side. E.g. a 600x800 area gives
		// size 300; with 21 modules, moduleSize = 300 / 29 ≈ 10.34 and the drawn code is
		// 21·moduleSize ≈ 217, centred.
		float moduleSize = size / (this.moduleCount + 8);
		// Removing the eight margin modules leaves exactly moduleCount times moduleSize, the drawn
		// width, which the start offsets centre.
		size = size - moduleSize * 8;
		float startX = (width - size) / 2;
		float startY = (height - size) / 2;

		canvas.drawColor(Color.WHITE);

		p.setColor(Color.BLACK);

		// White is painted before this check, so a missing grid shows a blank area.
		if (modules == null) return;
		
		for (int y = 0; y < this.moduleCount; y++) {
			float top = startY + moduleSize * y;
			float bottom = startY + moduleSize * (y + 1);
			for (int x = 0; x < this.moduleCount; x++) {
				if (modules[x][y]) {
					canvas.drawRect(startX + moduleSize * x, top, startX + moduleSize * (x + 1), bottom, p);
				}
			}
		}
	}

}
