/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a request by
 * filling path templates from @Path arguments and adding @Query arguments as URL parameters.
 * Methods returning Call are run by the caller with execute or enqueue, while the two returning
 * Observable need an RxJava call adapter on the Retrofit instance. Several methods share one path
 * and differ only in which query parameters they send. Every path starts with a slash, so it
 * resolves against the host of the base URL and drops any path the base URL carries.
 */
package vn.alleren.ioffice.service;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import vn.alleren.ioffice.model.Agency;
import vn.alleren.ioffice.model.ContentResponse;
import vn.alleren.ioffice.model.DieuHanh;
import vn.alleren.ioffice.model.DieuHanh_Attachment;
import vn.alleren.ioffice.model.DieuHanh_Content;
import vn.alleren.ioffice.model.DieuHanh_LoaiThongTinContain;
import vn.alleren.ioffice.model.ItemResponse;
import vn.alleren.ioffice.model.LanhDaoContent;
import vn.alleren.ioffice.model.LichCongTacContent;
import vn.alleren.ioffice.model.LichCongTacDetail;
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.model.UserAuth;
import vn.alleren.ioffice.model.UserExperienceContent;
import vn.alleren.ioffice.model.VanBanContent;
import vn.alleren.ioffice.model.VanBanModel;

public interface ApiService {

    @GET("/hu/user/{user_id}/experience/--root-agency")
    Call<List<Agency>> getRootAgency(@Path("user_id") String userId);

    /**
     * Uses the OpenID Connect userinfo path, which identifies the user from the access token sent
     * with the request, so it takes no argument; the token has to be attached outside this
     * interface.
     */
    @GET("/auth/realms/digo/protocol/openid-connect/userinfo")
    Call<UserAuth> getUserAuthInfo();

    @GET("/hu/user/{user_id}")
    Call<User> getUserInfo(@Path("user_id") String userId);

    /**
     * Paged contact search: a null agencyId or keyword leaves that parameter out of the URL, while
     * page and size are ints and so are always sent.
     */
    @GET("/hu/user/--contacts")
    Observable<ResponseBody> searchDanhBa(@Query("agency-id") String agencyId, @Query("keyword") String keyword,
                                          @Query("page") int page, @Query("size") int size);

    /**
     * params becomes the request body through the Retrofit converter, and the fixed header labels
     * it as UTF-8 JSON.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("/omess/conversation/--send-sms")
    Call<ResponseBody> sendMessage(@Body String params);

    @GET("/omess/conversation")
    Observable<ResponseBody> searchTinNhan(@Query("owner") String owner, @Query("type") int type, @Query("page") int page, @Query("size") int size);

    @GET("/omess/conversation/{id}/sms")
    Call<ResponseBody> getChiTietTinNhan(@Path("id") String id);

    @DELETE("/omess/conversation/{id}")
    Call<ResponseBody> deleteMessage(@Path("id") String id);

    /**
     * Full filter form of the message list: each null String filter is dropped from the URL, but
     * type and status are ints and always go out, so a caller cannot omit them here; the two
     * variants below send only creator or receiver with paging.
     */
    @GET("/omess/message")
    Call<DieuHanh_Content> getDSDieuHanh(@Query("keyword") String keyword, @Query("type") int type, @Query("creator") String creator,
                                         @Query("receiver") String receiver, @Query("title") String title, @Query("content") String content,
                                         @Query("status") int status, @Query("fromDate") String fromDate, @Query("toDate") String toDate,
                                         @Query("page") int page, @Query("size") int size);

    @GET("/omess/message")
    Call<DieuHanh_Content> getDSDieuHanhByDaGui(@Query("creator") String creator, @Query("page") int page, @Query("size") int size);

    @GET("/omess/message")
    Call<DieuHanh_Content> getDSDieuHanhByDaNhan(@Query("receiver") String receiver, @Query("page") int page, @Query("size") int size);

    @GET("/omess/message/{id}")
    Call<DieuHanh> getChiTietDieuHanhById(@Path("id") String id);

    @DELETE("/omess/message/{id}")
    Call<ResponseBody> deleteDieuHanh(@Path("id") String id);

    @GET("/bt/tag/--by-category-id")
    Call<DieuHanh_LoaiThongTinContain> getLoaiThongTinDieuHanh(@Query("category-id") String category_id, @Query("page") int page, @Query("size") int size);

    @GET("/sc/leader-config")
    Call<LanhDaoContent> getDSLanhDao(@Query("agency-id") String agency_id, @Query("keyword") String keyword, @Query("page")  int page, @Query("size") int size);

    /**
     * ancestors is an array, so Retrofit repeats ancestor-id once per element; for example, two
     * ids give ancestor-id=a&ancestor-id=b, and a null array sends none.
     */
    @GET("/ba/agency/name+code")
    Call<ContentResponse> getDSAgencyByAncestor(@Query("page") int page, @Query("size") int size, @Query("ancestor-id") String[] ancestors);

    /**
     * Same path as getDSAgencyByAncestor, with tag-id added to the filters.
     */
    @GET("/ba/agency/name+code")
    Call<ContentResponse> getDSAgencyByTag(@Query("tag-id") String tag_id, @Query("page") int page, @Query("size") int size, @Query("ancestor-id") String[] ancestors);

    @GET("/hu/user/fullname+experience")
    Call<UserExperienceContent> getDSUserAndExperienceByDV(@Query("agency-id") String agency_id, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    @GET("/hu/user/fullname+experience")
    Call<UserExperienceContent> getDSUserAndExperienceByNhom(@Query("tag-id") String tag_id, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /**
     * The file part carries its own content, while accountId and name travel in the query string
     * rather than as parts.
     */
    @Multipart
    @POST("/fi/file")
    Call<ItemResponse> uploadFile(@Part MultipartBody.Part file, @Query("accountId") String accountId, @Query("name") String name);

    /**
     * Each element of files becomes its own part of one multipart request, and the response is
     * read as a list of DieuHanh_Attachment.
     */
    @Multipart
    @POST("/fi/file/--multiple")
    Call<List<DieuHanh_Attachment>> uploadMultipleFiles(@Query("accountId") String accountId, @Part MultipartBody.Part[] files);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("/omess/message")
    Call<ResponseBody> guiThongTinDieuHanh(@Body String params);

    /**
     * Three forms of the schedule query: by owner, by agency, or by both; date-from and status are
     * sent each time, status always because it is an int.
     */
    @GET("/sc/schedule")
    Call<LichCongTacContent> getLichOwner(@Query("owner") String owner, @Query("date-from") String date_from, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    @GET("/sc/schedule")
    Call<LichCongTacContent> getLichCongTacByDonVi(@Query("agency") String agency, @Query("date-from") String date_from, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    @GET("/sc/schedule")
    Call<LichCongTacContent> getLichCongTac(@Query("owner") String owner, @Query("agency") String agency, @Query("date-from") String date_from, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("/sc/schedule")
    Call<ResponseBody> taoLichCongTac(@Body String params);

    /**
     * Four forms of the forwarding search: this one filters by status, the next by mark, the third
     * by neither, and getDSVanBan by both; assignee and document-flow-id are dropped when null.
     */
    @GET("/do/document-forwarding/--search")
    Call<VanBanContent> getDSVanBanMixDanhDau(@Query("assignee") String assignee, @Query("document-flow-id") String documentFlowId, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    @GET("/do/document-forwarding/--search")
    Call<VanBanContent> getDSVanBanMixXuLy(@Query("assignee") String assignee, @Query("document-flow-id") String documentFlowId, @Query("mark") boolean mark, @Query("page") int page, @Query("size") int size);

    @GET("/do/document-forwarding/--search")
    Call<VanBanContent> getDSVanBanMixXuLyVaDanhDau(@Query("assignee") String assignee, @Query("document-flow-id") String documentFlowId, @Query("page") int page, @Query("size") int size);

    @GET("/do/document-forwarding/--search")
    Call<VanBanContent> getDSVanBan(@Query("assignee") String assignee, @Query("document-flow-id") String documentFlowId, @Query("mark") boolean mark, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    /**
     * Every forwarding of the document that this forwarding belongs to, oldest first.
     */
    @GET("/do/document-forwarding/{id}/--history")
    Call<List<VanBanModel>> getQuaTrinhXuLyVB(@Path("id") String id);

    /**
     * Takes the schedule id as a query parameter rather than in the path, and reads the details
     * back as a list.
     */
    @GET("/sc/detail/--by-schedule-id")
    Call<List<LichCongTacDetail>> getLichCongTacDetail(@Query("schedule-id") String schedule_id);

    @DELETE("/sc/schedule/{id}")
    Call<ResponseBody> deleteLichCongTac(@Path("id") String id);
}
