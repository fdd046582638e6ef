package app.book.detail;

import app.base.BaseView;

import okhttp3.ResponseBody;

import com.selveno.baghstore.Models.BookInfoModel;
import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.CommentModel;
import com.selveno.baghstore.Models.DetailsWriterModel;
import com.selveno.baghstore.Models.PdfInfoModel;
import com.selveno.baghstore.Models.ProfileModel;

import java.util.List;

/**
 * Callbacks the presenter uses to push results. showComments, showBooks, showWriters and
 * onBookFileLoaded can receive null, because response bodies are forwarded to them without a null
 * check.
 */
public interface BookDetailView extends BaseView {
    void showBookInfo(BookInfoModel bookInfo);

    void showProfile(ProfileModel profile);
    void showPdfInfo(PdfInfoModel pdfInfoModel);

    void showMyLibraryResult(boolean success);

    void showRemoveFromBasketResult(boolean success);

    void showWriters(List<DetailsWriterModel> writers);

    void showRatingResult(boolean rating);

    void showBooks(List<BookModel> bookModelList);

    void showAddToBasketResult(boolean success);

    void onBookFileLoaded(ResponseBody body);

    void showComments(List<CommentModel> comments);

    void showCommentLikeResult(boolean success);

    void hideProgress();

    void showProgress();
}
