/*
 * Presenter contract of the book reader, with one call that stores the reading position.
 */
package pdfviewer;

import app.base.Presenter;

public interface PdfViewerPresenter extends Presenter<PdfViewerView> {
    /**
     * Saves the reader's current page of the book for the user; the action name is not sent.
     */
    void savePageNumber(String action, String userId, String bookId, String page);
}
