/*
 * Plain stand-in for the Radaee PDF renderer (com.radaee, commercial, not served by any registry):
 * only the members that the app calls.
 */
package com.radaee.pdfex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Draws a plain page area on the background while a readable document is open. */
public class PDFViewVert extends PDFView {
    private final Paint page = new Paint();

    @Override
    public void viewDraw(Canvas canvas) {
        canvas.drawColor(backColor);
        if (doc != null && doc.is_opened()) {
            page.setColor(Color.WHITE);
            canvas.drawRect(width * 0.05f, height * 0.02f, width * 0.95f, height * 0.98f, page);
        }
    }
}
