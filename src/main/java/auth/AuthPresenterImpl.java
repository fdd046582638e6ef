/*
 * Sends sign-up, sign-in and device-info requests through the ApiClient API, queuing each call
 * with Retrofit and reporting the answer to the attached AuthView. attachView must run before any
 * request, because signUp and signIn touch the view at once and every callback writes to it.
 * Sign-in and sign-up show the progress indicator before queuing and hide it in both callback
 * branches. Device data shows no progress and reports only a successful answer that has a body,
 * through showSuccess.
 */
package auth;

import android.util.Log;
import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.SignInModel;
import com.selveno.baghstore.Models.SignUpModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AuthPresenterImpl
 * Concrete implementation of AuthPresenter.
 *
 * Description:
 * Executes authentication and device-related API calls
 * and communicates results back to the View.
 *
 * Responsibilities:
 * - Perform sign-in and sign-up network requests
 * - Send device information to server
 * - Notify View about loading state and responses
 *
 * Architecture:
 * Implements {@link AuthPresenter}.
 * Communicates with {@link AuthView}.
 *
 * Design Notes:
 * - Uses callback-based API calls
 */
public class AuthPresenterImpl implements AuthPresenter {
    /**
     * Set by attachView and read again inside each callback, so an answer goes to whichever view
     * is attached when it arrives, not when the request was made.
     */
    private AuthView view;

    public AuthPresenterImpl() {
    }

    @Override
    public void sendDeviceData(String androidId, String phone, String device, String sdk, String brand, String osVersion) {
        try {
            // The API call takes phone first and androidId last, unlike this method's own
            // parameter order, so the arguments are reordered here.
            ApiClient.getApi().sendDeviceInfo(phone, device, sdk, brand, osVersion, androidId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    // Only a 2xx status with a body reaches the view; error statuses and failures
                    // produce no view call at all.
                    if (response.body() != null && response.isSuccessful()) {
                        view.showSuccess(response.body().getSuccess());
                    }
                }
            });
        } catch (Exception ex) {
            // Catches only exceptions thrown while building or queuing the call; problems after
            // queuing arrive through onFailure instead.
            Log.e("TAG", "error in send data device : " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void attachView(AuthView view) {
        this.view = view;
    }

    @Override
    public void signUp(String action, String phone, int code, String androidId) {
        // Progress is shown before queuing so it covers the whole request; each callback branch
        // hides it again.
        view.setProgressVisibility(View.VISIBLE);
        try {
            // The platform is sent as the fixed value "android", and the server answers with a
            // list rather than a single model.
            ApiClient.getApi().signUp(phone, androidId, code, "android").enqueue(new Callback<List<SignUpModel>>() {
                @Override
                public void onFailure(Call<List<SignUpModel>> call, Throwable t) {
                    // As with sign-in, every failure shows the connection message.
                    view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<List<SignUpModel>> call, Response<List<SignUpModel>> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        // Only the first element of the returned list is passed to the view.
                        view.showSignUpResult(response.body().get(0));
                    } else
                        view.showError(" لطفا مجدد تلاش کنید.");
                    // Runs after both the success and the error branch, so the indicator is hidden
                    // whatever the status was.
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    @Override
    public void signIn(String action, String phone, String androidId) {
        view.setProgressVisibility(View.VISIBLE);
        try {
            ApiClient.getApi().signIn(phone, androidId, "android").enqueue(new Callback<SignInModel>() {
                @Override
                public void onFailure(Call<SignInModel> call, Throwable t) {
                    view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SignInModel> call, Response<SignInModel> response) {
                    // A non-2xx status or an empty body both fall through to the retry message.
                    if (response.body() != null && response.isSuccessful())
                        view.showSignInResult(response.body());
                    else
                        view.showError(" لطفا مجدد تلاش کنید.");
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }
}
