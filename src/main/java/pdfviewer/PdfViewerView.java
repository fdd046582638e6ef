package pdfviewer;

import app.base.BaseView;

/**
 * View contract of the book reader; it shows the page-save results through showMessage and
 * showError.
 */
public interface PdfViewerView extends BaseView {
}
