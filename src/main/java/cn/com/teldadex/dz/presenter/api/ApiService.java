/*
 * Declares, as a Retrofit interface, the HTTP calls the app makes: sign-in and registration,
 * messages, favourites, catalogue, issue and article lookups, sharing, search, feedback and an IP
 * lookup. RetrofitClient turns this one interface into several live services that differ by base
 * URL and interceptor chain. Nearly every method takes its endpoint as an @Url argument, so the
 * caller picks the path and one service can reach any host. Most calls return an RxJava Observable
 * of a BaseResponse-wrapped payload. The exceptions are getYearIssueList and getStream, which
 * return a Retrofit Call, and getIp, which returns its model unwrapped.
 */
package cn.com.teldadex.dz.presenter.api;

import cn.com.teldadex.dz.model.ADsV2;
import cn.com.teldadex.dz.model.Article;
import cn.com.teldadex.dz.model.ArticleLinkModel;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.CheckPhoneModel;
import cn.com.teldadex.dz.model.ExpireTime;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IpTaoBao;
import cn.com.teldadex.dz.model.IsRegister;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.PartyNewsLibrary;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.model.ProductListModel;
import cn.com.teldadex.dz.model.RegisterKey;
import cn.com.teldadex.dz.model.ResourceListModel;
import cn.com.teldadex.dz.model.ResourceTagModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.SearchV3Model;
import cn.com.teldadex.dz.model.ShareModel;
import cn.com.teldadex.dz.model.UpgradeInfoWrapper;
import cn.com.teldadex.dz.model.ValidateUser;
import cn.com.teldadex.dz.model.VcCaptchaModel;
import cn.com.teldadex.dz.model.Year;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * 获取组织基本信息列表
     */
    @GET
    Observable<BaseResponse<List<ProductListModel>>> getProductListById(@Url String url, @Query("instanceId") String instanceId);

    /**
     * 拉取广告位信息
     *
     * @param instanceId 组织ID
     * @return BaseResponse<ADsV2>
     */
    @GET
    Observable<BaseResponse<ADsV2>> getAds(@Url String url, @Query("instanceId") int instanceId);


    /**
     * 注册第一步
     */
    @GET
    Observable<BaseResponse<RegisterKey>> registerStep1(@Url String url, @Query("productId") String productId, @Query("phone") String phone,
                                                  @Query("verifyCode") String verifyCode,
                                                  @Query("password") String password);

    /**
     * 检测手机号码是否已注册
     */
    @GET
    Observable<BaseResponse<IsRegister>> isResgister(@Url String url, @Query("phone") String phone);

    /**
     * 校验用户
     */
    @GET
    Observable<BaseResponse<ValidateUser>> validatePhone(@Url String url, @Query("token") String token,@Query("productId")int productId);

    /**
     * 更新绑定手机号与单位
     *
     * @param instanceId 单位Id
     * @param productId 产品id
     * @param phone     手机号码
     * @param verifyCode      验证码
     */
    @GET
    Observable<BaseResponse<PersonLoginData>> reBingOrgV2ForPhone(@Url String url, @Query("phone") String phone,
                                                            @Query("verifyCode") String verifyCode,
                                                            @Query("instanceId") int instanceId, @Query("productId") int productId);


    /**
     * 更新绑定手机号与单位
     *
     * @return PersonLoginData
     */
    @GET
    Observable<BaseResponse<PersonLoginData>> reBingOrgV2ForCode(@Url String url, @Query("token") String token,
                                                           @Query("authCode") String authCode,
                                                           @Query("productId") int productId);


    /**
     * 激活单位用户转就换为个人用户接口
     *
     * @param phone     用户手机号
     * @param verifyCode      验证码
     * @param userName  昵称
     * @param organizationUserId   单位用户id
     * @param productId     个人产品Id
     * @param password  密码
     */
    @GET
    Observable<BaseResponse<PersonLoginData>> activeOrgToPerson(@Url String url, @Query("organizationUserId") int organizationUserId,
                                                          @Query("productId") int productId,
                                                          @Query("userName") String userName,
                                                          @Query("password") String password,
                                                          @Query("phone") String phone,
                                                          @Query("verifyCode") String verifyCode);

    /**
     * 个人产品号登录
     * @param phone 用户手机号
     * @param password 密码
     * @param passwordType 密码类型
     * @return PersonLoginData
     */
    @GET
    Observable<BaseResponse<PersonLoginData>> loginToPerson(@Url String url, @Query("productId") String productId, @Query("password") String password,
                                                      @Query("phone") String phone, @Query("passwordType") String passwordType);

    /**
     * 获取单位实例信息
     *
     * @param instanceId 单位Id
     * @param productId  产品号Id
     * @param authCode   机构帐号
     */
    @GET
    Observable<BaseResponse<InstanceInfo>> getInstanceById(@Url String url, @Query("instanceId") String instanceId,
                                                     @Query("productId") String productId,
                                                     @Query("authCode") String authCode);

    /**
     *  单位激活码激活
     *  @param productId 产品号Id
     *  @param authCode  激活码
     * */
    @GET
    Observable<BaseResponse<InstanceInfo>> loginToOrg(@Url String url, @Query("productId") String productId, @Query("authCode") String authCode);

    /**
     * 获取短信验证码过期时间
     *
     * @param phone      手机号码
     * @param type 类型
     * @return 返回短信验证码过期时间
     */
    @Deprecated
    @GET
    Observable<BaseResponse<ExpireTime>> getPhoneCode(@Url String url, @Query("phone") String phone, @Query("type") String type);

    /**
     * 校验手机号
     * @param phone 手机号
     * @return CheckPhoneModel
     */
    @GET
    Observable<BaseResponse<CheckPhoneModel>> checkPhone(@Url String url, @Query("phone") String phone);

    /**
     * 校验登录
     */
    @GET
    Observable<BaseResponse<IsRegister>> isCheckLogin(@Url String url, @Query("phone") String phone,@Query("password") String password);

    /**
     * 获取验证码接口
     *
     * @return BaseResponse<VcCaptchaModel>
     */
    @GET
    Observable<BaseResponse<VcCaptchaModel>> getVcCaptcha(@Url String url);

    /**
     * 发送短信
     * @param phone 手机号码
     * @param type  类型
     * @param appid 产品号id
     * @param uniqid 验证码Uid
     * @param text 验证码内容
     * @return BaseResponse<Object>
     */
    @GET
    Observable<BaseResponse<Object>> getVcSend(@Url String url, @Query("phone") String phone, @Query("type") String type,@Query("appid")String appid,@Query("uniqid")String uniqid,@Query("text")String text);

    /**
     * 注册第二步（扫码注册）
     *
     * @param organizationUserId 单位用户id
     * @param userName           昵称
     * @param orgCode            机构号
     * @param key                第一步返回的key
     * @param instanceId         单位Id
     * @param authCode           激活码
     */
    @GET
    Observable<BaseResponse<PersonLoginData>> registerStep2(@Url String url, @Query("organizationUserId") int organizationUserId,
                                                      @Query("userName") String userName,
                                                      @Query("orgCode") String orgCode,
                                                      @Query("key") String key,
                                                      @Query("instanceId") String instanceId,
                                                      @Query("authCode") String authCode);

    /**
     * This short form of the second registration step sends only key and authCode. registerStep2
     * also sends organizationUserId, userName, orgCode and instanceId. Both parameters here are
     * Strings, so a null value drops that parameter from the query instead of sending it empty.
     * The return type is the same BaseResponse<PersonLoginData> as registerStep2, loginToPerson
     * and activeOrgToPerson, so one result handler can serve all of them.
     */
    @GET
    Observable<BaseResponse<PersonLoginData>> registerStep2_v2(@Url String url, @Query("key")String key,
                                                         @Query("authCode") String authCode);

    @GET()
    Observable<BaseResponse<UpgradeInfoWrapper>> getUpgradeInfo(@Url String url, @Query("deviceInfo") String deviceInfo);



    /**
     * This deprecated call carries the parameters of both reBingOrgV2ForPhone (phone, verifyCode,
     * instanceId, productId) and reBingOrgV2ForCode (token, authCode, productId), plus
     * newPassword, all typed as String. Because null query values are dropped, a caller can leave
     * out any group it does not use. The two newer methods type instanceId and productId as int,
     * so those are always present in their queries.
     */
    @Deprecated
    @GET
    Observable<BaseResponse<PersonLoginData>> reBingOrgV2(@Url String url,@Query("token") String token, @Query("authCode") String authCode,
                                                    @Query("verifyCode") String verifyCode, @Query("newPassword") String newPassword,
                                                    @Query("instanceId") String instanceId, @Query("productId") String productId,
                                                    @Query("phone") String phone);

    /**
     * 退出登录
     *
     * @param access_token 用户身份标识
     * @return Result
     */
    @GET
    Observable<BaseResponse<Result>> loginOut(@Url String url, @Query("token") String access_token);

    /**
     * 更改手机号
     */
    @GET
    Observable<BaseResponse<Result>> changePhoneV2(@Url String url, @Query("token") String token,@Query("phone")String phone,@Query("verifyCode") String verifyCode);


    /**
     * 更新用户信息
     *
     * @param token 用户身份标识
     * @param name  新昵称
     */
    @GET
    Observable<BaseResponse<Result>> resetDataV2(@Url String url, @Query("token") String token, @Query("userName") String name,
                                           @Query("sex") int sex,@Query("birthday")String birthday,@Query("email")String email);

    /**
     * 重置用户信息
     *
     * @param token       token
     * @param requestBody 请求数据
     * @return Result
     */
    @POST
    Observable<BaseResponse<Result>> resetDataV2(@Url String url, @Query("token") String token, @Body RequestBody requestBody);


    /**
     * （验证码）找回密码接口
     *
     * @param productId   产品Id
     * @param verifyCode 短信验证码
     * @param phone       手机号
     * @param newPassword 密码
     */
    @GET
    Observable<BaseResponse<PersonLoginData>> resetPwdAndLogin(@Url String url,@Query("productId") int productId,
                                                         @Query("phone") String phone,
                                                         @Query("verifyCode") String verifyCode,
                                                         @Query("newPassword") String newPassword);

    /**
     * 更新与收藏有关的用户数据
     *
     * @param token            用户身份标识
     * @param instanceId       单位Id
     * @param magazines        杂志ids
     * @param papers           报纸ids
     * @param books            图书ids
     * @param articles         笔记ids
     * @param audioResourceIds 语音ids
     */
    @GET
    Observable<BaseResponse<Result>> addPersonData(@Url String url, @Query("token") String token,
                                             @Query("instanceId") int instanceId,
                                             @Query("type") int type,
                                             @Query("magazines") String magazines,
                                             @Query("papers") String papers,
                                             @Query("books") String books,
                                             @Query("articles") String articles,
                                             @Query("audioResourceIds") String audioResourceIds);

    /**
     * 更新与收藏有关的用户数据
     *
     * @param token            用户身份标识
     * @param instanceId       单位Id
     * @param magazines        杂志ids
     * @param papers           报纸ids
     * @param books            图书ids
     * @param articles         笔记ids
     * @param audioResourceIds 语音ids
     */
    @GET
    Observable<BaseResponse<Result>> addPersonDataV2(@Url String url, @Query("token") String token,
                                               @Query("instanceId") int instanceId,
                                               @Query("type") int type,
                                               @Query("magazines") String magazines,
                                               @Query("papers") String papers,
                                               @Query("books") String books,
                                               @Query("articles") String articles,
                                               @Query("audioResourceIds") String audioResourceIds);

    /**
     * 获取消息列表
     *
     * @param productId 产品Id
     * @param token     用户身份标识
     */
    @GET
    Observable<BaseResponse<List<MessageModel>>> getMessageList(@Url String url, @Query("productId") int productId, @Query("token") String token);

    /**
     * 设置消息已读
     *
     * @param token     用户身份标识
     * @param productId 产品Id
     * @param ids       需要设置已读状态的消息Id
     */
    @GET
    Observable<BaseResponse<Result>> syncReadMessageV2(@Url String url, @Query("token") String token,
                                                 @Query("productId") int productId,
                                                 @Query("ids") String ids);

    /**
     * 删除消息
     *
     * @param token     用户身份标识
     * @param productId 产品Id
     * @param ids       需要删除的消息Id
     */
    @GET
    Observable<BaseResponse<Result>> syncDeleteMessageV2(@Url String url, @Query("token") String token,
                                                   @Query("productId") int productId,
                                                   @Query("ids") String ids);

    /**
     * 清空更新与收藏有关的用户数据
     *
     * @param token            用户身份标识
     * @param instanceId       单位Id
     * @param magazines        杂志ids
     * @param papers           报纸ids
     * @param books            图书ids
     * @param articles         笔记ids
     * @param audioResourceIds 语音ids
     */
    @GET
    Observable<BaseResponse<Result>> removePersonDataV2(@Url String url, @Query("token") String token,
                                                  @Query("instanceId") int instanceId,
                                                  @Query("type") int type,
                                                  @Query("magazines") String magazines,
                                                  @Query("papers") String papers,
                                                  @Query("books") String books,
                                                  @Query("articles") String articles,
                                                  @Query("audioResourceIds") String audioResourceIds);

    /**
     * 获取更新与收藏有关的用户数据
     *
     * @param token 用户身份标识
     * @param resourceTypes  资源类型
     */
    @GET
    Observable<BaseResponse<ResourceListModel>> getPersonDataV2(@Url String url, @Query("token") String token, @Query("resourceTypes") String resourceTypes,@Query("type") int type);

    /**
     * 用户反馈接口
     */
    @GET
    Observable<BaseResponse<JSONObject>> feedback(@Url String url, @Query("deviceInfo") JSONObject deviceInfo,
                                            @Query("content") String content, @Query("userId") int userId,
                                            @Query("orgId") int orgId,
                                            @Query("email") String email,
                                            @Query("mobile") String mobile);

    /**
     * 获取党建新闻分类列表
     * @param instanceId 单位Id
     * @param libraryType 栏目类型
     * @return PartyNewsLibrary
     */
    @GET
    Observable<BaseResponse<List<PartyNewsLibrary>>> getPartyNewsCategoryList(@Url String url, @Query("instanceId")String instanceId,
                                                                        @Query("libraryType")int libraryType,
                                                                        @Query("categoryId")String categoryId);


    /**
     * Fetches categories filtered by resourceType. getCategoryListV3 below has the same request
     * shape, keyed by libraryType instead. resourceType is an int, so it is always in the query,
     * while a null categoryId or statusType is left out entirely. The result type List<Category>
     * is the same one getCatelogInfo returns.
     */
    @GET
    Observable<BaseResponse<List<Category>>> getCategoryList(@Url String url, @Query("resourceType") int resourceType, @Query("categoryId") String categoryId,
                                                       @Query("statusType") String statusType);


    /**
     * This is the same request as getCategoryList, except that the int filter is sent under the
     * name libraryType. That matches the libraryType parameter of getCategoryIssueListV2 and
     * getPartyNewsCategoryList.
     */
    @GET
    Observable<BaseResponse<List<Category>>> getCategoryListV3(@Url String url, @Query("libraryType") int libraryType, @Query("categoryId") String categoryId,
                                                         @Query("statusType") String statusType);

    /**
     * 获取杂志期数列表
     *
     * @param resourceType 资源类型
     * @param resourceId   同属一本杂志的杂志期数的共同resourceId
     */
    @GET
    Observable<BaseResponse<List<Year>>> getPastYearList(@Url String url, @Query("resourceType") int resourceType,
                                                   @Query("resourceId") String resourceId);

    /**
     * Returns a plain Retrofit Call instead of an Observable, so the RxJava adapter is bypassed.
     * Nothing is sent until the caller runs execute(), which blocks the calling thread, or
     * enqueue(), which reports on a callback. A Call can run only once; to repeat the request,
     * clone() it or call this method again. year and month are Strings, so either can be left out
     * of the query by passing null.
     */
    @GET
    Call<BaseResponse<List<IssueInfo>>> getYearIssueList(@Url String url, @Query("resourceType") int resourceType,
                                                         @Query("resourceId") String resourceId,
                                                         @Query("year") String year,
                                                         @Query("month") String month);

    /**
     * 获取分类期列表(图书或音频等)
     *
     * @param resouceType 资源类型
     * @param categoryId  分类Id
     * @param instanceId  单位Id
     * @param pageNum     页码
     * @param limitNum    数量
     */
    @GET
    Observable<BaseResponse<List<IssueInfo>>> getCategoryIssueList(@Url String url, @Query("resourceType") String resouceType,
                                                             @Query("categoryId") String categoryId,
                                                             @Query("instanceId") String instanceId,
                                                             @Query("pageNum") int pageNum,
                                                             @Query("limitNum") int limitNum);


    /**
     * 获取分类期列表
     *
     * @param libraryType 栏目类型
     * @param categoryId  分类Id
     * @param instanceId  单位Id
     * @param pageNum     页码
     * @param limitNum    数量
     */
    @GET
    Observable<BaseResponse<List<IssueInfo>>> getCategoryIssueListV2(@Url String url, @Query("libraryType") int libraryType,
                                                               @Query("categoryId") String categoryId,
                                                               @Query("instanceId") String instanceId,
                                                               @Query("pageNum") int pageNum,
                                                               @Query("limitNum") int limitNum);

    /**
     * 获取音频专辑列表
     *
     * @param instanceId 单位Id
     * @param pageNum    页码
     * @param limitNum   数量
     */
    @GET
    Observable<BaseResponse<List<BookanVoiceModel>>> getBookanVoiceList(@Url String url, @Query("instanceId") int instanceId,
                                                                  @Query("pageNum") int pageNum,
                                                                  @Query("limitNum") int limitNum,
                                                                  @Query("tagIds") int tagIds);

    /**
     * 获取音频列表
     *
     * @param resourceId 资源Id
     * @param resourceType   资源类型
     */
    @GET
    Observable<BaseResponse<List<IssueInfo>>> getAudioIssueList(@Url String url, @Query("resourceId") String resourceId,
                                                          @Query("resourceType") int resourceType);


    /**
     * 投诉
     *
     * @param instanceId   单位Id
     * @param resourceId   资源Id
     * @param userId       用户Id
     * @param issueId      期号Id
     * @param resourceType 资源类型
     * @param content      内容
     */
    @GET
    Observable<BaseResponse<JSONObject>> complaint(@Url String url, @Query("instanceId") int instanceId,
                                             @Query("resourceId") String resourceId,
                                             @Query("issueId") String issueId,
                                             @Query("resourceType") int resourceType,
                                             @Query("userId") int userId,
                                             @Query("content") String content);

    /**
     * 获取单本期刊详细
     *
     * @param resouceType 资源类型
     * @param resourceId  资源Id
     */
    @GET
    Observable<BaseResponse<IssueInfo>> getIssueInfo(@Url String url, @Query("resourceType") int resouceType,
                                               @Query("resourceId") String resourceId);

    /**
     * 获取栏目信息
     *
     * @param resourceType 资源类型
     * @param categoryId   栏目Id
     */
    @GET
    Observable<BaseResponse<List<Category>>> getCatelogInfo(@Url String url, @Query("resourceType") int resourceType,
                                                      @Query("categoryId") String categoryId);

    /**
     * 获取产品单期所有页码内容
     *
     * @param resouceType 资源类型
     * @param pageId 期ID
     */
    @GET
    Observable<BaseResponse<List<Article>>> getPageContent(@Url String url, @Query("resourceType") int resouceType,
                                                     @Query("pageId") String pageId);


    /**
     * 获取文章内容
     *
     * @param resouceType 资源类型
     * @param articleId   文章Id
     */
    @GET
    Observable<BaseResponse<ArticleLinkModel>> getArticleContent(@Url String url, @Query("resourceType") int resouceType,
                                                           @Query("articleId") int articleId);

    /**
     * 获取分享页面url
     *
     * @param instanceId   单位Id
     * @param resourceType 资源类型
     * @param resourceId   资源Id
     * @param issueId      期ID
     * @param target       分享类型
     */
    @GET
    Observable<BaseResponse<ShareModel>> getShareUrl(@Url String url, @Query("instanceId") String instanceId,
                                               @Query("resourceType") String resourceType,
                                               @Query("resourceId") String resourceId,
                                               @Query("issueId") String issueId,
                                               @Query("target") String target,
                                               @Query("logInfo") String logInfo,
                                               @Query("readerType") String readerType,
                                               @Query("pageInfo") String pageInfo);

    /**
     * 扫描二维码识别
     *
     * @param qrcodeId 二维码 ID
     * @return 二维码 获取指定的文章实体
     */
    @GET
    Observable<BaseResponse<List<IssueInfo>>> getScanResult(@Url String url, @Query("qrcodeId") String qrcodeId);

    /**
     * 拉取栏目标签
     */
    @GET
    Observable<BaseResponse<List<ResourceTagModel>>> getResourceTag(@Url String url, @Query("types") String types);

///////////////////////////////////////////////////////////////////////////////////////
////////////////////////以下为搜索映射接口//////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////


    @GET(".")
    Observable<BaseResponse<List<SearchV3Model>>> getSearchV3List(@Query("resourceType") int resourceType,
                                                            @Query("searchType") int searchType,
                                                            @Query("keyword") String keyword,
                                                            @Query("instanceId") int instanceId,
                                                            @Query("limit") int limit,
                                                            @Query("pageNum") int pageNum);

    //////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////OTHERS///////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * IP归属地查询
     */
    @GET
    @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.1; rv:2.0.1) Gecko/20100101 Firefox/4.0.1")
    Observable<IpTaoBao> getIp(@Url String url);

    @GET
    @Streaming
    Call<ResponseBody> getStream(@Url String url);
}
