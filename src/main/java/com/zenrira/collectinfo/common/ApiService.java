/*
 * Declares the server's HTTP endpoints as a Retrofit interface, and RetrofitBuilder.build turns it
 * into a working client whose base URL, headers, timeouts and JSON conversion are set there. Every
 * method returns an RxJava Observable that performs one request when subscribed and emits the
 * reply parsed by Gson into BaseResponse, usually wrapping a list, a PagingSearch page or a model.
 * Raw Map and raw BaseResponse results carry untyped JSON. No path has a leading slash, so each
 * resolves under the base URL's path. The call adapter is created without a scheduler, so the
 * request runs on whatever thread subscribes.
 */
package com.zenrira.collectinfo.common;

import com.zenrira.collectinfo.model.AreaInfo;
import com.zenrira.collectinfo.model.AreaPart;
import com.zenrira.collectinfo.model.CommonEnum;
import com.zenrira.collectinfo.model.CommonMediaFile;
import com.zenrira.collectinfo.model.CommonRequest;
import com.zenrira.collectinfo.model.CommonResponse;
import com.zenrira.collectinfo.model.EnterpriseConfig;
import com.zenrira.collectinfo.model.FileInfo;
import com.zenrira.collectinfo.model.FormRequestBody;
import com.zenrira.collectinfo.model.HomeBannerItem;
import com.zenrira.collectinfo.model.InspectRecord;
import com.zenrira.collectinfo.model.LoginResult;
import com.zenrira.collectinfo.model.NoticeInfo;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.model.PoliceStation;
import com.zenrira.collectinfo.model.PublicNotice;
import com.zenrira.collectinfo.model.Question;
import com.zenrira.collectinfo.model.QuestionForm;
import com.zenrira.collectinfo.model.RemoteApp;
import com.zenrira.collectinfo.model.SurveyProject;
import com.zenrira.collectinfo.model.SurveyResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 描述: API模块接口文档
 *
 */
public interface ApiService {

    //查询专项全部的项目
    @GET("form/cnf/answer/form/hidden/danger/items/{formAnsId}")
    Observable<BaseResponse<List<SurveyProject>>> getByFormAnsId(@Path("formAnsId") String formAnsId);

    //查询需要整改列表
    @GET("inspection/inspection/record/web/page")
    Observable<BaseResponse<PagingSearch<InspectRecord>>> getPageInspectRecord(@Query("pageNo") int pageNo,
                                                                               @Query("pageSize") int pageSize);

    //查询需要整改/已整改列表
    @GET("inspection/inspection/record/web/page")
    Observable<BaseResponse<PagingSearch<InspectRecord>>> getPageInspectRecord(@Query("pageNo") int pageNo,
                                                                               @Query("pageSize") int pageSize,
                                                                               @Query("recOrderStatus") String recOrderStatus,
                                                                               @Query("inspectionType") String inspectionType
                                                                               );


    /**
     * Sends a bare GET with no query string, and the data array is parsed into PoliceStation
     * objects, the same element type that getLocalPoliceStation returns.
     */
    @GET("sys/org/sub/bureau/list")
    Observable<BaseResponse<List<PoliceStation>>> getSubPoliceStation();


    /**
     * parentId goes into the query string as ?parentId=value and Retrofit URL-encodes it; a null
     * argument drops the parameter entirely rather than sending an empty value.
     */
    @GET("sys/org/station/listByParentId")
    Observable<BaseResponse<List<PoliceStation>>> getLocalPoliceStation(@Query("parentId") String parentId);

    //获取form档案类型配置
    @GET("sys/sysCode/getPlaceConfigTypeByResCode")
    Observable<BaseResponse<CommonEnum>> getPlaceConfigType(@Query("resCode") String resCode);

    //获取问卷信息
    @GET("form/cnf/answer/form/element/getPage")
    Observable<BaseResponse<QuestionForm<Question>>> getQuestionForm(@Query("pageNo") int pageNo,
                                                                     @Query("pageSize") int pageSize,
                                                                     @Query("formType") int formType,
                                                                     @Query("controlType") int controlType,
                                                                     @Query("placeId") String placeId,
                                                                     @Query("placeType") String placeType,
                                                                     @Query("placeConfigType") String placeConfigType
    );

    //根据表单id获取问卷信息
    @GET("form/cnf/answer/form/inspection/record/page")
    Observable<BaseResponse<QuestionForm<Question>>> getQuestionFormById(@Query("pageNo") int pageNo,
                                                                         @Query("pageSize") int pageSize,
                                                                         @Query("formAnsId") String formAnsId
    );

    //获取企业配置信息
    @GET("industry/config/listIndustryConfigInfo")
    Observable<BaseResponse<List<EnterpriseConfig>>> getPoliceEnterpriseConfigList();


    //获取处罚书
    @GET("inspection/rectification/order/find/penaltyBook")
    Observable<BaseResponse<String>> getPunishmentLetter(@Query("formAnswerId") String formAnswerId);

    /**
     * Shares the sys/area prefix with getProvince and getCities but returns AreaPart elements
     * rather than AreaInfo, so its results cannot be passed where those lists are expected.
     */
    @GET("sys/area/ListAreaPoliceStation")
    Observable<BaseResponse<List<AreaPart>>> listAreaPart();

    //获取图片文件
    @GET("sys/file/getFile")
    Observable<BaseResponse<List<FileInfo>>> getFiles(@Query("fileIds") String fileIds
    );

    /**
     * 消息中心分页接口
     */
    @POST("sys/advice/getAdvicePageInfo")
    Observable<BaseResponse<PagingSearch<NoticeInfo>>> getPageNotice(@Body Map map);

    /**
     * 提交发布信息
     */
    @POST("standard/data/save")
    Observable<BaseResponse> saveInfoCommon(@Body CommonRequest cr);

    /**
     * 获取发布信息
     */
    @POST("standard/data/getOne")
    Observable<BaseResponse<CommonResponse>> getInfoCommon(@Body CommonRequest cr);

    /**
     * 删除发布信息
     */
    @POST("standard/data/delete")
    Observable<BaseResponse<CommonResponse>> deleteInfoCommon(@Body CommonRequest cr);

    /**
     * 获取分页发布信息
     */
    @POST("standard/data/listPage")
    Observable<BaseResponse<CommonResponse>> getPageInfoCommon(@Body CommonRequest cr);

    //获取枚举
    @GET("sys/sysCode/getCodeByType")
    Observable<BaseResponse<List<CommonEnum>>> getEnumList(@Query("codeType") String codeType
    );


    /**
     * 修改密码
     */
    @POST("sys/account/updatePassword")
    Observable<BaseResponse> updatePassword(
            @Body Map map
    );

    /**
     * Takes no parameters, and its elements are the same AreaInfo type that getCities returns.
     */
    @GET("sys/area/listProvince")
    Observable<BaseResponse<List<AreaInfo>>> getProvince();

    /**
     * parentAdCode is sent as a query parameter with exactly that name; passing null leaves the
     * parameter out of the request.
     */
    @GET("sys/area/listByParentAdCode")
    Observable<BaseResponse<List<AreaInfo>>> getCities(@Query("parentAdCode") String parentAdCode
    );

    /**
     * The Gson converter writes FormRequestBody as JSON. The reply's data is a raw Map, so Gson
     * fills it with its own map type and turns JSON numbers into Double: an id of 12 comes back as
     * 12.0, and callers must convert it before using it as an integer or string.
     */
    @POST("form/cnf/answer/form")
    Observable<BaseResponse<Map>> postQuestionForm(@Body FormRequestBody body
    );

    /**
     * The quotes inside the part name are spliced into the Content-Disposition header, giving
     * form-data; name="file"; filename="test.jpg". The server therefore sees a file field with
     * that filename whatever the image was really called. The media type comes from the caller's
     * RequestBody, and the other five arguments travel in the query string, not in the form.
     */
    @Multipart
    @POST("form/cnf/answer/form/file/upload")
    Observable<BaseResponse<CommonMediaFile>> postFormImage(
            @Query("controlType") int controlType,
            @Query("formId") String formId,
            @Query("formType") int formType,
            @Query("placeId") String placeId,
            @Query("placeType") String placeType,
            @Part("file\"; filename=\"test.jpg\"") RequestBody file);

    /**
     * Posts to the same upload path as postFormImage with the same query parameters. Only the
     * declared filename, test.mp4, differs, and the media type again comes from the caller's
     * RequestBody.
     */
    @Multipart
    @POST("form/cnf/answer/form/file/upload")
    Observable<BaseResponse<CommonMediaFile>> postFormVideo(
            @Query("controlType") int controlType,
            @Query("formId") String formId,
            @Query("formType") int formType,
            @Query("placeId") String placeId,
            @Query("placeType") String placeType,
            @Part("file\"; filename=\"test.mp4\"") RequestBody file);


    /**
     * Uses DELETE with fileId placed in the last path segment. Retrofit percent-encodes it, so an
     * id that contains a slash still stays one segment.
     */
    @DELETE("api/ppdcs/inspection/report/file/{fileId}")
    Observable<BaseResponse> deleteFormImage(@Path("fileId") String fileId);

    @POST("inspection/rectification/order/addRectificationOrder")
    Observable<BaseResponse<Map<String, String>>> addSurveyResult(@Query("expireDate") String expireDate, @Query("formAnsId") String formAnsId, @Query("userId") String userId,
                                                                  @Query("identNo") String identNo, @Query("remark") String remark
    );

    /**
     * formAnsId fills the trailing path segment. getByFormAnsId places the same identifier name in
     * its path, and getQuestionFormById sends it as a query parameter.
     */
    @GET("form/cnf/answer/form/inspection/record/result/{formAnsId}")
    Observable<BaseResponse<SurveyResult>> getSurveyResult(@Path("formAnsId") String formAnsId
    );

    /**
     * Uses the same part-name splice as postFormImage, so the upload arrives as field file named
     * test.jpg. formAnswerId is the same query key that getPunishmentLetter sends.
     */
    @Multipart
    @POST("inspection/rectification/order/upload/penaltyBook")
    Observable<BaseResponse<Map>> postPunishmentLetter(@Query("formAnswerId") String formAnswerId,
                                                       @Part("file\"; filename=\"test.jpg\"") RequestBody file
    );

    //获取所有单位和人员数据
    @GET("statistic/basic/getBasicStatsInfo")
    Observable<BaseResponse<Map<String,String>>> getUnitAndPersonCount();

    /**
     * Has the same multipart shape as postPunishmentLetter: one file field declared as test.jpg,
     * plus formAnswerId in the query string. The reply data is parsed into a raw Map.
     */
    @Multipart
    @POST("inspection/inspection/record/signature")
    Observable<BaseResponse<Map>> postSignature(@Query("formAnswerId") String formAnswerId,
                                                @Part("file\"; filename=\"test.jpg\"") RequestBody file
    );

    //发布检查
    @POST("inspection/inspection/record/get/inspection/recordByOrgId")
    Observable<BaseResponse<PagingSearch<InspectRecord>>> listInspectPublic(@Body Map<String, Object> map
    );

    /**
     * 登录
     */
    @POST("sys/auth/login")
    Observable<BaseResponse<LoginResult>> login(
            @Body Map<String, String> map
    );

    /**
     * A GET with no parameters whose path ends in a fixed key. The reply data is a raw Map, so its
     * values arrive as Gson's generic types and the caller must cast them.
     */
    @GET("sys/confKv/rectification-order-url")
    Observable<BaseResponse<Map>> rectification();

    /**
     * Declares ArrayList rather than List, so Gson builds an ArrayList and callers get that
     * concrete type.
     */
    @GET("sys/banner/image/list")
    Observable<BaseResponse<ArrayList<HomeBannerItem>>> getHomeBannerList();

    //发布公告
    @GET("notice/listPage")
    Observable<BaseResponse<PagingSearch<PublicNotice>>> listPubliceNotice(@Query("pageNo") int pageNo,
                                                                           @Query("pageSize") int pageSize);

    //获取消息中心未读消息数量
    @GET("sys/advice/getUnreadCount")
    Observable<BaseResponse<Integer>> getNoticeUnreadCount(@Query("userId") String userId);

    //文件上传
    @Multipart
    @POST("sys/file/img/upload")
    Observable<BaseResponse<FileInfo>> uploadHeadImage(@Part List<MultipartBody.Part> partList, @Query("pathPrefix") String pathPrefix,
                                                       @Query("accountId") String accountId);

    //文件上传
    @Multipart
    @POST("sys/file/uploadList")
    Observable<BaseResponse<List<FileInfo>>> uploadFiles(@Part List<MultipartBody.Part> partList, @Query("pathPrefix") String pathPrefix);

    //异常捕获
    @Multipart
    @POST("crash/log")
    Observable<BaseResponse> uploadCrash(@Part MultipartBody.Part partList);

    //获取手机桌面APP数据
    @GET("sys/sub/app/version/listByOnDeskTop")
    Observable<BaseResponse<List<RemoteApp>>> listDesktopApp();

    //获取APP数据
    @GET("sys/sub/app/version/listPage")
    Observable<BaseResponse<PagingSearch<RemoteApp>>> listAppByType(@Query("pageNo") int pageNo,
                                                                    @Query("pageSize") int pageSize,
                                                                    @Query("typeCode") String type);

    //获取附属应用平台枚举
    @GET("sys/sysCode/listSubAppTypes")
    Observable<BaseResponse<List<CommonEnum>>> listSubAppTypes();

    //上传反馈意见图片
    @Multipart
    @POST("sys/feedback/upload")
    Observable<BaseResponse<List<CommonMediaFile>>> uploadFeedbackPic(@Part List<MultipartBody.Part> partList);

    //保存反馈意见
    @POST("sys/feedback/save")
    Observable<BaseResponse> saveFeedBack(@Body Map map);
}
