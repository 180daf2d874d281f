/*
 * A custom View that hosts a Radaee vertical-scrolling PDFView and forwards drawing, resizing and
 * touch input to it. open() binds a Document, registers this view as the listener and requests a
 * redraw, and close() releases the document. Of the listener callbacks only onInvalidate acts, by
 * triggering a redraw. All the others are empty.
 */
package au.com.fenlario.caroma.plumbershandbook.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdfex.PDFView;
import com.radaee.pdfex.PDFViewVert;

public class PDFViewer extends View implements PDFView.PDFViewListener {

    /**
     * While true, size changes are not passed on, so the PDF layout keeps its previous dimensions.
     */
    public boolean m_lock_resize = false;

    public PDFViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFViewer(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_pdv != null)
            m_pdv.viewDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (m_pdv != null && m_lock_resize == false)
            m_pdv.viewResize(w, h);
    }

    private final PDFView m_pdv = new PDFViewVert();
    

    public void open(Document doc, Context lContext) {
        // Opens the document on an opaque light grey ARGB background.
        m_pdv.viewOpen(lContext, doc, 0xFFCCCCCC, 4);
        m_pdv.viewSetViewListener(this);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is delegated entirely, and the PDF view's return value decides whether
        // the event counts as consumed.
        return m_pdv != null ? m_pdv.viewTouchEvent(event) : true;
    }

    public void onSelectStart() {
    }

    public void onSelectEnd(String text) {
    }

    public void onPageChanged(int page_no) {
    }

    public void onOpenURL(String url) {
    }

    public void onPageDisplayed(PDFView.PDFPageDispPara io) {
    }

    public void onOpenAttachment(String fpath) {
    }

    public void onOpen3D(String fpath) {
    }

    public void onOpenMovie(String url) {
    }

    public void onOpenSound(int[] spara, String fpath) {
    }

    public void onFound(boolean found) {
    }

    public void onInvalidate() {
        if (m_pdv != null)
            invalidate();
    }

    public void onSelDisplayed(PDFView.PDFSelDispPara selpara) {
    }

    public void onSingleTap(float x, float y) {
    }

    public void onSubmit(String name, String value) {
    }

    public void close() {
        m_pdv.viewClose();
    }
}
