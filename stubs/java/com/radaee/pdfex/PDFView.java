/*
 * Plain stand-in for the Radaee PDF renderer (com.radaee, commercial, not served by any registry):
 * only the members that the app calls.
 */
package com.radaee.pdfex;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.radaee.pdf.Document;

/**
 * viewOpen ignores its context and gap, and viewTouchEvent claims each touch without scrolling,
 * unlike Radaee's view.
 */
public abstract class PDFView {
    public interface PDFViewListener {
        void onInvalidate();
    }

    public static class PDFPageDispPara {
    }

    public static class PDFSelDispPara {
    }

    protected Document doc;
    protected int backColor;
    protected int width;
    protected int height;
    protected PDFViewListener listener;

    public void viewOpen(Context context, Document doc, int backColor, int gap) {
        this.doc = doc;
        this.backColor = backColor;
    }

    public void viewSetViewListener(PDFViewListener listener) {
        this.listener = listener;
    }

    public void viewResize(int width, int height) {
        this.width = width;
        this.height = height;
        if (listener != null) {
            listener.onInvalidate();
        }
    }

    public abstract void viewDraw(Canvas canvas);

    public boolean viewTouchEvent(MotionEvent event) {
        return true;
    }

    public void viewClose() {
        doc = null;
    }
}
