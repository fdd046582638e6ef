/*
 * Sends the page number for a user and book through ApiClient and maps the reply onto the attached
 * view; attachView must precede savePageNumber because the callbacks use view unchecked.
 */
package pdfviewer;

import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;

import app.network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PdfViewerPresenterImpl implements PdfViewerPresenter {
    private PdfViewerView view;

    @Override
    public void attachView(PdfViewerView view) {
        this.view = view;
    }

    @Override
    public void savePageNumber(String action, String userId, String bookId, String page) {
        ApiClient.getApi().updatePageNumber(userId, bookId, page).enqueue(new Callback<SuccessModel>() {
            @Override
            public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                // The body null check runs before getSuccess, so an empty 2xx reply goes to
                // showError instead of throwing.
                if (response.body() != null && response.isSuccessful() && response.body().getSuccess())
                    view.showMessage("صفحه ذخیره شد");
                else
                    view.showError(" لطفا مجدد تلاش کنید.");
            }

            @Override
            public void onFailure(Call<SuccessModel> call, Throwable t) {
                // Non-IOException failures, such as a parse error, report nothing.
                if (t instanceof IOException)
                    view.showError("خطا در اتصال به اینترنت!");
            }
        });
    }
}
