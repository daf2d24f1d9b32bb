/*
 * Holds app-wide state for the whole process: onCreate creates the image directory, sets up the
 * global ImageLoader, opens the private preferences file and stores itself so getInstance can hand
 * it out. Login profile values live in that preferences file and survive restarts. Unread counts
 * and flags live in plain fields that reset whenever the process starts again. Most getters of
 * those fields pass through strnull, so callers see "0" instead of null or an empty string. Every
 * preferences method depends on onCreate having run first, because sprefers is assigned there.
 */
package com.ixtavel.wenbar;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

import com.ixtavel.wenbar.client.home.FriendActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.util.FileUtils;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class AskbarApplication extends Application {

	/**
	 * Name of the private preferences file opened in onCreate; every key below is stored in this
	 * one file.
	 */
	public static final String PREFERENCES_NAME = "wenbar";

	public static final String IMAGEDIR = "/sdcard/wenbar/image";// 图片缓存目录

	/**
	 * Keys from here down name entries in that file; saveUserInfo fills the profile keys, and
	 * clearUserInfo wipes everything except the client, room and room creator entries.
	 */
	public static final String USER_UID = "user_uid";// uid

	public static final String USER_AVATER = "user_avater"; // 头像
	public static final String USER_NAME = "user_name";// 用户姓名
	public static final String USER_PROVINCE = "user_province";// 省
	public static final String USER_CITY = "user_city";// 市
	public static final String USER_MOBILE = "user_mobile";// 联系方式
	public static final String USER_SINAGURE = "user_sinagure";// 个人签名
	public static final String DIANZAN_NUM = "dianzan_num";// 点赞好友数
	public static final String HAOYOU_NUM = "haoyou_num";// 好友数
	public static final String HUATI_NUM = "huati_num";// 话题数
	public static final String QUNZU_NUM = "qunzu_num";// 微群数
	public static final String FRIENDS = "friends";// 关注的
	public static final String LABELS = "labels";// 标签
	public static final String SEX = "sex";// 性别
	public static final String AGE = "age";// 年龄
	public static final String USER_EMAIL = "user_email";// 邮箱
	public static final String CLIENTID = "clientid"; // 授权id
	public static final String ROOMID = "roomid"; // 当前大厅id
	public static final String ISROOMCREATER = "isroomcreater";// 是否是创建者
	
	public static final String ROOMCREATERID = "roomcreaterid"; // 群聊创建者id
	public static final String ROOMCREATERNAME = "roomcreatername"; // 群聊创建者
	public static final String ISNEWSHAISHAI = "isnewshaishai"; // 是否有新的晒晒

	/**
	 * Assigned in onCreate and null before that, so any preference getter or setter called earlier
	 * throws a NullPointerException.
	 */
	private SharedPreferences sprefers;
	/**
	 * Assigned in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static AskbarApplication mInstance = null;

	/**
	 * Not passed through strnull, so getUnread returns null until setUnread is called.
	 */
	private String unread;

	/**
	 * Fields from here down are held only in memory and go back to their defaults each time the
	 * process starts.
	 */
	private int expertcount = 0; // 获取专家的数目
	private String askfor; // 为他人提问
	private String priletter; // 私信有未读
	private String replyquestion; // 回答过的问题有新回答
	private String backtoanswer; // 回答的问题有新追问
	private String systemnotificationcount; // 系统通知的数目
	private String weilununreads; // 微论坛数
	private int selectpicsmax;//选择发布图片的最大数目
	private String shaishaicount;//晒晒数
	private String huodongcount;//活动数
	private String roomhasnewask,roomhasnewshuoshuo;//标识大厅有更新问答：1为有，0为没有
	private String weixinorderno;//微信订单号
	private String replynew;//话题回复提醒
	private String hasnewduanping;//是否有新短评（话题页）
	private String hasnewhuodong;//是否有新活动(发起人的活动)
	/** 全局变量 */
	private boolean isnetconnect = true;// 网络是否连接
	//有新直播的推送标识
	public static final String ISZHIBOPUSH="iszhibopush";

	/**
	 * One shared instance returned by getWindowParams; a caller that changes it changes it for
	 * every other caller too.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	public android.view.WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The directory is created before the cache directory is looked up and the loader is
		// built, so disk caching has somewhere to write.
		FileUtils.createPath(IMAGEDIR);

		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGEDIR);

		// Create configuration for ImageLoader (all options are optional)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3) // default
				.discCacheFileCount(50)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.memoryCacheExtraOptions(480, 800)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.threadPriority(8).denyCacheImageMultipleSizesInMemory()
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 30000, 45000))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// ImageLoader is a process-wide singleton, and init must run before any image is displayed
		// through it.
		ImageLoader.getInstance().init(config);

		mInstance = this;

		sprefers = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

	}

	public static AskbarApplication getInstance() {
		return mInstance;
	}

	/**
	 * 保存个人信息
	 */
	public void saveUserInfo(UserEntity userinfo) {
		// Each field gets its own editor and synchronous commit, so this method makes 17 separate
		// disk writes; a null value from userinfo removes that key, since SharedPreferences treats
		// putString with null as a remove, and the getter then returns its default.
		sprefers.edit().putString(USER_EMAIL, userinfo.getEmail()).commit();
		sprefers.edit().putString(USER_UID, userinfo.getUid()).commit();
		sprefers.edit().putString(USER_NAME, userinfo.getUsername()).commit();

		sprefers.edit().putString(USER_PROVINCE, userinfo.getResideprovince()).commit();
		sprefers.edit().putString(USER_CITY, userinfo.getResidecity()).commit();
		sprefers.edit().putString(USER_MOBILE, userinfo.getMobile()).commit();

		sprefers.edit().putString(USER_SINAGURE, userinfo.getSinagure()).commit();
		sprefers.edit().putString(USER_AVATER, userinfo.getAvater()).commit();
		sprefers.edit().putString(DIANZAN_NUM, userinfo.getDianzan_num()).commit();
		sprefers.edit().putString(HAOYOU_NUM, userinfo.getHaoyou_num()).commit();
		sprefers.edit().putString(HUATI_NUM, userinfo.getHuati_num()).commit();
		sprefers.edit().putString(QUNZU_NUM, userinfo.getQunzu_num()).commit();
		sprefers.edit().putString(FRIENDS, userinfo.getFriends()).commit();
		sprefers.edit().putString(LABELS, userinfo.getLabels()).commit();
		sprefers.edit().putString(AGE, userinfo.getAge()).commit();
		sprefers.edit().putString(SEX, userinfo.getSex()).commit();
		sprefers.edit().putString(ISROOMCREATER,userinfo.getIsroomcreater()).commit();
	}
	
	
	/**
	 * 清除个人信息
	 * 	退出登录
	 */
	public void clearUserInfo()
	{
		// These four values are read before the clear so they can be written back afterwards; they
		// survive logout, while every profile key and both push flags are erased.
		String clientid=getClientid();
		String roomid=getRoomid();
		String roomcreaterid=getRoomcreaterid();
		String roomcreatername=getRoomcreatername();
		
		// Wipes the whole file in one commit; the four setters below then make one commit each.
		sprefers.edit().clear().commit();
		
		setClientid(clientid);
		setRoomid(roomid);
		setRoomcreaterid(roomcreaterid);
		setRoomcreatername(roomcreatername);
	}

	/**
	 * 获取是否是创建者
	 * @return
	 */
	public String getIsroomcreater() {
		// Returns "" when nothing was saved, unlike the "0" default of the flag getters.
		return sprefers.getString(ISROOMCREATER, "");
	}

	/**
	 * 获取有新直播的推送标识
	 * @return
	 */
	public String getIszhibopush() {
		// Returns "0" when nothing was stored; clearUserInfo erases the key, so it reads "0" again
		// after logout.
		return sprefers.getString(ISZHIBOPUSH, "0");
	}
	/**
	 * 设置有新直播的推送标识
	 */
	public void setIszhibopush(String Iszhibopush) {
		sprefers.edit().putString(ISZHIBOPUSH, Iszhibopush).commit();
	}
	/**
	 * 更新头像
	 */
	public void setUserAvater(String avaterimg) {
		sprefers.edit().putString(USER_AVATER, avaterimg).commit();
	}

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		// A stored uid of "0" counts as logged out, as does any uid that ValidateUtil.isNull
		// flags.
		return !(ValidateUtil.isNull(sprefers.getString(USER_UID, "")) || "0".equals(sprefers.getString(USER_UID, "")));
	}
	
	
	/**
	 * 判断是否是群聊创建者
	 * @return
	 */
	public boolean isRoomcreatorin()
	{
		// Both values default to "", so if neither a creator id nor a uid is stored, this returns
		// true.
		return getRoomcreaterid().equals(getUid());
	}

	/*
	 * 用户id
	 */
	public String getUid() {
		return sprefers.getString(USER_UID, "");
	}

	/*
	 * 用户姓名
	 */
	public String getUserName() {
		return sprefers.getString(USER_NAME, "");
	}

	/*
	 * 用户地址
	 */
	public String getAddress() {
		// Province and city are joined with no separator; for example, province "A" and city "B"
		// give "AB", and a missing part adds nothing.
		return new StringBuilder(sprefers.getString(USER_PROVINCE, "")).append(sprefers.getString(USER_CITY, "")).toString();
	}

	/**
	 * 用户个人签名
	 * 
	 * @return
	 */
	public String getUserSinagure() {
		return sprefers.getString(USER_SINAGURE, "");
	}

	/*
	 * 用户头像
	 */
	public String getUserAvater() {
		return sprefers.getString(USER_AVATER, "");
	}

	/*
	 * 用户点赞好友数
	 */
	public String getDianzanNum() {
		return sprefers.getString(DIANZAN_NUM, "");
	}

	/*
	 * 用户好友数
	 */
	public String getHaoyouNum() {
		return sprefers.getString(HAOYOU_NUM, "");
	}

	/*
	 * 用户话题数
	 */
	public String getHuatiNum() {
		return sprefers.getString(HUATI_NUM, "");
	}

	/*
	 * 用户微群数
	 */
	public String getQunzuNum() {
		return sprefers.getString(QUNZU_NUM, "");
	}

	/*
	 * 用户关注的人
	 */
	public String getFriends() {
		return sprefers.getString(FRIENDS, "");
	}

	/*
	 * 用户标签 ,间隔
	 */
	public String getLabels() {
		return sprefers.getString(LABELS, "");
	}

	/*
	 * 年龄
	 */
	public String getAge() {
		return sprefers.getString(AGE, "");
	}

	/**
	 * 设置年龄
	 * 
	 * @param age
	 */
	public void setAge(String age) {
		sprefers.edit().putString(AGE, age).commit();
	}

	/*
	 * 性别
	 */
	public String getSex() {
		return sprefers.getString(SEX, "");
	}

	/**
	 * 设置性别
	 * 
	 * @param sex
	 */
	public void setSex(String sex) {
		sprefers.edit().putString(SEX, sex).commit();
	}

	/**
	 * 获取授权id
	 * 
	 * @return
	 */
	public String getClientid() {
		return sprefers.getString(CLIENTID, "");
	}

	/**
	 * 设置授权id
	 * 
	 * @param clientid
	 */
	public void setClientid(String clientid) {
		sprefers.edit().putString(CLIENTID, clientid).commit();
	}
	
	/**
	 * 获取是否有新晒晒
	 * 
	 * @return
	 */
	public String getIsnewshaishai() {
		// Defaults to "0" when never set, and is erased by clearUserInfo.
		return sprefers.getString(ISNEWSHAISHAI, "0");
	}

	/**
	 * 设置是否有新晒晒
	 * 
	 * @param isnewshaishai
	 */
	public void setIsnewshaishai(String isnewshaishai) {
		sprefers.edit().putString(ISNEWSHAISHAI, isnewshaishai).commit();
	}
	
	

	/**
	 * 获取当前大厅id
	 * 
	 * @return
	 */
	public String getRoomid() {
		return sprefers.getString(ROOMID, "");
	}

	/**
	 * 设置当前大厅id
	 * 
	 * @param roomid
	 */
	public void setRoomid(String roomid) {
		sprefers.edit().putString(ROOMID, roomid).commit();
	}

	/**
	 * 获取未读数
	 * 
	 * @return
	 */
	public String getUnread() {
		return unread;
	}

	/**
	 * 设置未读数
	 * 
	 * @param unread
	 */
	public void setUnread(String unread) {
		this.unread = unread;
	}

	/**
	 * 更新关注列表
	 * 
	 * @param friends
	 */
	public void setFriends(String friends) {
		sprefers.edit().remove(FRIENDS);
		sprefers.edit().putString(FRIENDS, friends).commit();
	}

	/**
	 * 获取大厅创建者uid
	 * 
	 * @return
	 */
	public String getRoomcreaterid() {
		return sprefers.getString(ROOMCREATERID, "");
	}

	/**
	 * 设置大厅创建者uid
	 * 
	 * @param roomcreaterid
	 */
	public void setRoomcreaterid(String roomcreaterid) {
		sprefers.edit().putString(ROOMCREATERID, roomcreaterid).commit();
	}

	/**
	 * 获取大厅创建者名
	 * 
	 * @return
	 */
	public String getRoomcreatername() {
		return sprefers.getString(ROOMCREATERNAME, "");
	}

	/**
	 * 设置大厅创建者名
	 * 
	 * @param roomcreatername
	 */
	public void setRoomcreatername(String roomcreatername) {
		sprefers.edit().putString(ROOMCREATERNAME, roomcreatername).commit();
	}

	/**
	 * 如果获取的数据是null，就为0
	 * 
	 * @param str
	 * @return
	 */
	public String strnull(String str) {
		// Only null and "" become "0"; any other text, including " " or "null", passes through
		// unchanged. For example, strnull(null) gives "0" and strnull("3") gives "3".
		String strnum = str;
		if (str == null || "".equals(str)) {
			strnum = "0";
		}
		return strnum;
	}

	/**
	 * Registers a receiver for the app's own broadcasts, not exported on Android 13 and later and,
	 * before that, open only to senders holding the app's signature permission, so other apps
	 * can't reach it.
	 */
	public void registerappreceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// TIRAMISU is API level 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The required permission name is the app's package name followed by
			// ".permission.APPBROADCAST"; a null scheduler runs onReceive on the main thread.
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.APPBROADCAST", null);
		}
	}

	/**
	 * 跳转到好友界面
	 */
	public void gotofriend(String uid, Context context, String uname) {
		// The receiving screen gets the extras under the keys "uid" and "username"; no new-task
		// flag is added, so context should be an Activity.
		Intent i = new Intent(context, FriendActivity.class);
		i.putExtra("uid", uid);
		i.putExtra("username", uname);
		context.startActivity(i);
	}

	/**
	 * A plain int that is 0 until set and is not touched by strnull.
	 */
	public int getExpertcount() {
		return expertcount;
	}

	public void setExpertcount(int count) {
		this.expertcount = count;
	}

	/**
	 * The setters for askfor, priletter, replyquestion and backtoanswer normalize on write, while
	 * the later setters store raw values; each getter applies strnull anyway, so all of these
	 * getters return "0" rather than null or "".
	 */
	public String getAskfor() {
		return strnull(askfor);
	}

	public void setAskfor(String askfor) {
		this.askfor = strnull(askfor);
	}

	public String getPriletter() {
		return strnull(priletter);
	}

	public void setPriletter(String priletter) {
		this.priletter = strnull(priletter);
	}

	public String getReplyquestion() {
		return strnull(replyquestion);
	}

	public void setReplyquestion(String replyquestion) {
		this.replyquestion = strnull(replyquestion);
	}

	public String getBacktoanswer() {
		return strnull(backtoanswer);
	}

	public void setBacktoanswer(String backtoanswer) {
		this.backtoanswer = strnull(backtoanswer);
	}

	public String getSystemnotificationcount() {
		return strnull(systemnotificationcount);
	}

	public void setSystemnotificationcount(String systemnotificationcount) {
		this.systemnotificationcount = systemnotificationcount;
	}

	public String getWeilununreads() {
		return strnull(weilununreads);
	}

	public void setWeilununreads(String weilununreads) {
		this.weilununreads = weilununreads;
	}

	/**
	 * 0 until setSelectpicsmax is called.
	 */
	public int getSelectpicsmax() {
		return selectpicsmax;
	}

	public void setSelectpicsmax(int selectpicsmax) {
		this.selectpicsmax = selectpicsmax;
	}
	

	public String getShaishaicount() {
		return strnull(shaishaicount);
	}

	public void setShaishaicount(String shaishaicount) {
		this.shaishaicount = shaishaicount;
	}

	public String getHuodongcount() {
		return strnull(huodongcount);
	}

	public void setHuodongcount(String huodongcount) {
		this.huodongcount = huodongcount;
	}

	public String getRoomhasnewask() {
		return strnull(roomhasnewask);
	}

	public void setRoomhasnewask(String roomhasnewask) {
		this.roomhasnewask = roomhasnewask;
	}

	public String getRoomhasnewshuoshuo() {
		return strnull(roomhasnewshuoshuo);
	}

	public void setRoomhasnewshuoshuo(String roomhasnewshuoshuo) {
		this.roomhasnewshuoshuo = roomhasnewshuoshuo;
	}

	public String getWeixinorderno() {
		return strnull(weixinorderno);
	}

	public void setWeixinorderno(String weixinorderno) {
		this.weixinorderno = weixinorderno;
	}
	
	public String getReplynew() {
		return strnull(replynew);
	}

	public void setReplynew(String replynew) {
		this.replynew = replynew;
	}
	
	
	public String getHasnewduanping() {
		return strnull(hasnewduanping);
	}
	
	public void setHasnewduanping(String hasnewduanping) {
		this.hasnewduanping = hasnewduanping;
	}
	
	
	public String getHasnewhuodong() {
		return strnull(hasnewhuodong);
	}

	public void setHasnewhuodong(String hasnewhuodong) {
		this.hasnewhuodong = hasnewhuodong;
	}

	/**
	 * Starts as true, so callers see a connection until something calls setIsnetconnect(false).
	 */
	public boolean isIsnetconnect() {
		return isnetconnect;
	}

	public void setIsnetconnect(boolean isnetconnect) {
		this.isnetconnect = isnetconnect;
	}
	
	
	/** 全局变量结束 */
}
