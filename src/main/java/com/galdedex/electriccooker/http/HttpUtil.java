/*
 * Holds the server endpoint URLs used by the app's HTTP calls, as compile-time string constants.
 * Every public constant is a complete absolute URL written out literally under the same host, port
 * and service root. Each one can therefore be passed directly as the url argument of request
 * helpers such as YXHttpUtils.doPost without any concatenation. No constant is built from the
 * private root field, so changing the host or root means editing every literal. Because these are
 * static final Strings, the compiler inlines them into callers, and callers compiled separately
 * keep the old values until they are recompiled.
 */
package com.galdedex.electriccooker.http;

/**
 * Used only through its static fields, with no state or methods. The paths sit under rbac/sys, and
 * most then continue through a module segment such as electriccookerUser, electriccookerMenu or
 * electriccookerAbout before the action name. A new endpoint should follow the same full absolute
 * form as the existing constants so it can be handed straight to the request helpers.
 */
public class HttpUtil {
	/* 定义访问根路径 */
	private static final String COOKERAPI = "http://203.0.113.10:8040/fitcooker_api";

	/* 轮播图接口 */
	  public static final String PROGRAMSAPI =  "http://203.0.113.10:8040/fitcooker_api/rbac/sys/showPrograms";

	/* 登陆接口 */
	  public static final String LOGINAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/userLogin";

	/* 退出接口 */
	  public static final String LOGOUTAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/logout";
	/* 注册接口 */
	 public static final String REGISTERAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/register";
	/* 菜谱接口 */
	  public static final String RECIPSEAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/showMenu";

	/* 菜谱详情接口 */
	   public static final String RECIPSEDETAILAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/showMenuDetail";
	/* 菜谱详情所需用料接口 */
	public static final String RECIPSEDETAILCOMPENTAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/showMenuMaterial";
	/* 菜谱详情步骤接口 */
	public static final String RECIPSEDETAILSTEPAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/showMenuDescription";
	/* 关于我们接口 */
	 public static final String ABOUTUSAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerAbout/getAbout";
	/* 意见反馈接口 */
	public static final String ADVICEAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/feedBack";
	/* 用户等级接口 */
	public static final String USERGRADEAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/rbac/sys/getGrade";
	/* 修改用户相关信息接口 */
	public static final String UPDATEUSERAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/updateUserInformation";
	/* 修改用户密码接口 */
	public static final String UPDATEPWDAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/updatePassword";
	/* 获取用户中心信息接口 */
	public static final String USERMEGAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/showUserById";
	/* 获取验证码接口 */
	public static final String CODEAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/sendCode";
	/* 忘记密码接口 */
	public static final String FORGETPASSAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/forgetPassward";
	/* 搜索接口 */
	public static final String SEARCHAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/searchMenu";

	/* 获取超市列表接口 */
	public static final String SHOPLISTAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerMenu/showShopList";
	/* 获取超市列表详情接口 */
	public static final String SHOPLISTDETAILAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/shopListDetial";
	/**
	 * 获取版本号
	 */
	public static final String UPDATE_VERSION_API = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerMenu/getVersion";

	/* 获取金币余额API */
	public static final String GETGOLDAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/getGoldValue";
	/* 添加排行榜用户积分API */
	public static final String ADDUSERGRADEAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/addUserGrade";
	/* 获取排行榜用户积分API */
	public static final String GETGRADEAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/getGradeValue";
	/* 超市直接购买用户列表API */
	public static final String ADDSHOPAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/addShopList";
	/* 获取金币日志列表API */
	 public static final String GOLDLOGAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/selectGoldLog";
	/* 删除用户购买商品的物流信息 */
	public static final String DELETESHOPAPI = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/delShopList";

}
