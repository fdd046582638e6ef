/*
 * Declares the library operations of a presenter that is bound to a LibraryView2 through
 * Presenter.
 */
package app.library;

import app.base.Presenter;

public interface LibraryView extends Presenter<LibraryView2> {

     void loadBook(String bookId);

     void saveBookVersion(String userId, String bookId, String version);

     void deactivateBook(String userId, String bookId);

     void loadLibraries();


}
