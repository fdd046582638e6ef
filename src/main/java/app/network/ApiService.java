/*
 * Declares the app's Retrofit endpoints as relative paths, resolved against the base URL of the
 * Retrofit instance that implements this interface. Calling a method sends nothing: it returns a
 * Call that the caller runs with execute or enqueue, and a Call runs only once, so clone it to
 * retry. Methods marked FormUrlEncoded post their Field arguments as a form body, while GET
 * methods put their Path arguments into the URL. The converter configured on Retrofit decodes
 * replies into the model types, except downloadBook, which returns the raw body.
 */
package app.network;

import com.selveno.baghstore.Models.AllBookModel;
import com.selveno.baghstore.Models.AllWriterModel;
import com.selveno.baghstore.Models.BasketInfoModel;
import com.selveno.baghstore.Models.BookInfoModel;
import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.CommentModel;
import com.selveno.baghstore.Models.DetailsWriterModel;
import com.selveno.baghstore.Models.LibraryModel;
import com.selveno.baghstore.Models.MainDataModel;
import com.selveno.baghstore.Models.MessageInfoModel;
import com.selveno.baghstore.Models.MessageModel;
import com.selveno.baghstore.Models.NoticeModel;
import com.selveno.baghstore.Models.PdfInfoModel;
import com.selveno.baghstore.Models.PhysicalProduct;
import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.Models.ResponseEditProfileModel;
import com.selveno.baghstore.Models.SettingModel;
import com.selveno.baghstore.Models.SignInModel;
import com.selveno.baghstore.Models.SignUpModel;
import com.selveno.baghstore.Models.SplashModel;
import com.selveno.baghstore.Models.SuccessModel;
import com.selveno.baghstore.Models.WalletInfoModel;
import com.selveno.baghstore.Models.WriterModel;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.Headers;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Field;

import okhttp3.ResponseBody;

public interface ApiService {
    /**
     * A null argument is left out of the form body rather than sent as an empty value, so the
     * server sees that field as absent.
     */
    @FormUrlEncoded
    @POST("user_v3_6/sign_in")
    Call<SignInModel> signIn(
            @Field("user_id") String userId,
            @Field("serial_number") String deviceSerial,
            @Field("device") String deviceInfo
    );

    /**
     * Unlike signIn, the reply is parsed as a JSON array, and randomValue is sent as its decimal
     * text, so 4821 becomes random=4821.
     */
    @FormUrlEncoded
    @POST("user_v3_6/sign_up")
    Call<List<SignUpModel>> signUp(
            @Field("user_id") String userId,
            @Field("serial_number") String deviceSerial,
            @Field("random") int randomValue,
            @Field("device") String deviceInfo
    );

    @FormUrlEncoded
    @POST("user_v3_6/unactive")
    Call<SuccessModel> deactivateBook(
            @Field("user_id") String userId,
            @Field("book_id") String bookId
    );

    @FormUrlEncoded
    @POST("message_v3_6/send_reply_comment_book")
    Call<SuccessModel> sendReplyComment(
            @Field("user_id") String userId,
            @Field("comment_id") String commentId,
            @Field("description") String replyText
    );

    /**
     * Only the group id and the text are posted; unlike createMessageGroup, this request carries
     * no user_id field.
     */
    @FormUrlEncoded
    @POST("message_v3_6/send_new_message")
    Call<SuccessModel> sendNewMessage(
            @Field("message_group_id") int groupId,
            @Field("message_description") String messageText
    );

    @FormUrlEncoded
    @POST("book_v3_6/writer_info")
    Call<List<DetailsWriterModel>> getWriterInfo(
            @Field("user_id") String userId,
            @Field("writer_id") Integer writerId
    );


    /**
     * A POST with neither FormUrlEncoded nor any parameter, so it goes out with an empty body and
     * nothing in its path or body names the user.
     */
    @POST("user_v3_6/mylibrary")
    Call<List<LibraryModel>> getMyLibrary();

    @FormUrlEncoded
    @POST("user_v3_6/user_exit")
    Call<SuccessModel> exitUser(
            @Field("user_id") String userId
    );

    @FormUrlEncoded
    @POST("user_v3_6/get_data_android")
    Call<SuccessModel> sendDeviceInfo(
            @Field("user_id") String userId,
            @Field("android_device") String deviceModel,
            @Field("android_sdk") String sdkVersion,
            @Field("android_brand") String brand,
            @Field("android_version") String androidVersion,
            @Field("serial_number") String serialNumber
    );

    /**
     * Path values are URL-encoded before they are put in, and a null userId makes Retrofit throw
     * IllegalArgumentException before any request is sent.
     */
    @GET("user_v3_6/get_user_settings/{user_id}")
    Call<SettingModel> getUserSettings(
            @Path("user_id") String userId
    );

    /**
     * The only endpoint under the user_v3_5 prefix; every other method here uses a v3_6 prefix.
     */
    @GET("user_v3_5/main_data")
    Call<MainDataModel> getMainData();

    @GET("user_v3_6/profile/{phone_number}")
    Call<ProfileModel> getProfile(
            @Path("phone_number") String phoneNumber
    );

    /**
     * productKey fills the whole final segment, so the caller chooses which user_v3_6 endpoint is
     * hit; a slash in it is percent-encoded and cannot add a segment.
     */
    @GET("user_v3_6/{product_key}")
    Call<List<PhysicalProduct>> getPhysicalProducts(
            @Path("product_key") String productKey
    );

    /**
     * Path arguments bind by name, not by position, so getBooksByCategory(2, "5", "new") requests
     * all_books_by_category/5/2/new, with the category before the page even though page is the
     * first parameter.
     */
    @GET("book_v3_6/all_books_by_category/{num}/{page}/{sort}")
    Call<AllBookModel> getBooksByCategory(
            @Path("page") int page,
            @Path("num") String categoryNumber,
            @Path("sort") String sortType
    );

    @GET("book_v3_6/books_writer/{writer_id}")
    Call<List<BookModel>> getBooksByWriter(
            @Path("writer_id") Integer writerId
    );

    /**
     * Returns the body undecoded, and without a Streaming annotation Retrofit reads the whole file
     * into memory before the Call completes, so a large book costs its full size in memory.
     */
    @FormUrlEncoded
    @POST("book_v3_6/download")
    Call<ResponseBody> downloadBook(
            @Field("book_id") int bookId
    );

    @GET("book_v3_6/book_writers/{book_id}")
    Call<List<DetailsWriterModel>> getBookWriters(
            @Path("book_id") String bookId
    );

    @FormUrlEncoded
    @POST("book_v3_6/book_info")
    Call<BookInfoModel> getBookInfo(
            @Field("user_id") String userId,
            @Field("book_id") String bookId
    );

    @FormUrlEncoded
    @POST("book_v3_6/read_book")
    Call<PdfInfoModel> readBook(
            @Field("user_id") String userId,
            @Field("book_id") String bookId
    );

    @GET("book_v3_6/all_writer/{page}")
    Call<AllWriterModel> getAllWriters(
            @Path("page") int page
    );

    /**
     * A null writerId drops the writer_id field from the form, whereas a null Path value in the
     * GET methods throws.
     */
    @FormUrlEncoded
    @POST("book_v3_6/writer_like")
    Call<SuccessModel> likeWriter(
            @Field("user_id") String userId,
            @Field("writer_id") Integer writerId
    );

    /**
     * The search text goes into the path, so spaces and slashes are percent-encoded; for example
     * "a/b" becomes a%2Fb and stays one segment.
     */
    @GET("book_v3_6/search_writers/{name_search}/{user_id}")
    Call<List<WriterModel>> searchWriters(
            @Path("name_search") String query,
            @Path("user_id") String userId
    );

    @FormUrlEncoded
    @POST("payment_v3_6/get_basket")
    Call<List<BookMainModel>> getBasket(
            @Field("user_id") String userId
    );

    @FormUrlEncoded
    @POST("message_v3_6/comment_like")
    Call<SuccessModel> likeComment(
            @Field("user_id") String userId,
            @Field("comment_id") String commentId
    );

    @GET("message_v3_6/notice/{user_id}")
    Call<List<NoticeModel>> getNotices(
            @Path("user_id") String userId
    );

    @FormUrlEncoded
    @POST("message_v3_6/create_new_group")
    Call<SuccessModel> createMessageGroup(
            @Field("user_id") String userId,
            @Field("message_group_subject") String subject,
            @Field("message_group_description") String description
    );

    @GET("message_v3_6/receive_group/{user_id}")
    Call<List<MessageModel>> getGroupMessages(
            @Path("user_id") String userId
    );

    @FormUrlEncoded
    @POST("message_v3_6/receive_message")
    Call<List<MessageInfoModel>> receiveMessages(
            @Field("message_group_id") int messageGroupId,
            @Field("user_id") String userId
    );

    @FormUrlEncoded
    @POST("payment_v3_6/walletInfo")
    Call<WalletInfoModel> getWalletInfo(
            @Field("user_id") String userId
    );

    /**
     * The Boolean is sent through its toString, so the form carries true or false, and a null
     * omits the field.
     */
    @FormUrlEncoded
    @POST("user_v3_6/set_user_dark_mode")
    Call<SuccessModel> setDarkMode(
            @Field("user_id") String userId,
            @Field("user_dark_mode") Boolean isDarkMode
    );

    @FormUrlEncoded
    @POST("payment_v3_6/walletPayment")
    Call<SuccessModel> payWithWallet(
            @Field("user_id") String userId,
            @Field("discount_code") String discountCode
    );

    /**
     * The Float rating is sent in its Java string form, so 4.5f becomes comment_rate=4.5 and 4f
     * becomes 4.0.
     */
    @FormUrlEncoded
    @POST("message_v3_6/send_comment_book")
    Call<SuccessModel> sendBookComment(
            @Field("book_id") String bookId,
            @Field("user_id") String userId,
            @Field("comment_rate") Float rating,
            @Field("comment_description") String comment
    );

    @FormUrlEncoded
    @POST("payment_v3_6/basket_info")
    Call<List<BasketInfoModel>> getBasketInfo(
            @Field("user_id") String userId,
            @Field("discount_code") String discountCode
    );

    /**
     * Both basket changes decode their reply as SettingModel, the same type getUserSettings
     * returns; bookId is an int here but a String in deleteFromBasket.
     */
    @FormUrlEncoded
    @POST("payment_v3_6/add_basket")
    Call<SettingModel> addToBasket(
            @Field("user_id") String userId,
            @Field("book_id") int bookId,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("user_v3_6/edit_user_profile")
    Call<ResponseEditProfileModel> editProfile(
            @Field("user_id") String userId,
            @Field("user_name") String name,
            @Field("user_age") String age,
            @Field("user_gender") String gender,
            @Field("user_email") String email,
            @Field("user_nick_name") String nickname
    );

    @GET("message_v3_6/receive_comment_book/{user_id}/{book_id}/{key}")
    Call<List<CommentModel>> getComments(
            @Path("user_id") String userId,
            @Path("book_id") String bookId,
            @Path("key") String commentKey
    );

    /**
     * This GET and updateBookVersion both change state with every value in the path, so userId
     * "9", bookId "3" and page "37" yield page_number/9/3/37.
     */
    @GET("user_v3_6/page_number/{user_id}/{book_id}/{user_book_page}")
    Call<SuccessModel> updatePageNumber(
            @Path("user_id") String userId,
            @Path("book_id") String bookId,
            @Path("user_book_page") String pageNumber
    );

    @FormUrlEncoded
    @POST("message_v3_6/comment_reply_like")
    Call<SuccessModel> likeCommentReply(
            @Field("user_id") String userId,
            @Field("comment_reply_id") String replyId
    );

    @GET("user_v3_6/update_user_book_version/{user_id}/{book_id}/{user_book_version}")
    Call<SuccessModel> updateBookVersion(
            @Path("user_id") String userId,
            @Path("book_id") String bookId,
            @Path("user_book_version") String bookVersion
    );

    /**
     * The category is a path segment like the search text, so both are percent-encoded, and a null
     * in either throws before sending.
     */
    @GET("book_v3_6/search_books/{name_search}/{category_search}")
    Call<List<BookMainModel>> searchBooks(
            @Path("name_search") String query,
            @Path("category_search") String category
    );

    @FormUrlEncoded
    @POST("payment_v3_6/delete_basket")
    Call<SettingModel> deleteFromBasket(
            @Field("user_id") String userId,
            @Field("book_id") String bookId
    );

    @GET("book_v3_6/similar_book/{book_id}")
    Call<List<BookModel>> getSimilarBooks(
            @Path("book_id") String bookId
    );

    /**
     * This Accept header applies to this call only and is sent alongside any header an OkHttp
     * interceptor adds; it is the only method here with a per-call header.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("user_v3_6/splash")
    Call<SplashModel> getSplashData(
            @Field("user_id") String userId,
            @Field("serial_number") String deviceSerial,
            @Field("user_app_version") String appVersion,
            @Field("device") String deviceName
    );

}
