/*
 * Shows a grid of video courses loaded from a server, and lets the user pay for and play them.
 * requestData either replays the raw JSON cached in preferences or fetches new JSON through
 * HService. handleJson parses it into mDatas, sorts it and attaches or refreshes the adapter.
 * mShareData maps course ids to the time each was paid for, and it is shared by two paths: click
 * handling uses it to skip payment within 24 hours, and sorting uses it to move those courses to
 * the end. Data can arrive before the grid exists, so both handleJson and initView may attach the
 * adapter.
 */
package com.elnolin.pho1;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.LruImageCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.ipay.IpayInterface;
import com.elnolin.rutrace.R;
import com.umeng.Umeng;
import com.util.GlobalUtil;
import com.util.HService;
import com.util.HttpApiManager;
import com.util.NetworkUtil;
import com.util.XMLPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageFragCourse extends Fragment {
	/**
	 * Static and read when the class loads, so the field initializers below that depend on it can
	 * run at instance creation.
	 */
	static Context mAppContext = MyApplication.globalContext();
	
	private String KEY_LAST_REQUEST_TIME = "key_last_request";
	private String KEY_LAST_JSON = "key_last_response_json";
	/**
	 * Ten minutes (600,000 ms) is how long cached JSON is reused by requestData.
	 */
	private long JSON_CACHE_DURATION = 10 * 60 * 1000;
	/**
	 * A payment unlocks a course for 24 hours (86,400,000 ms).
	 */
	private Long DEFAULT_TIME_DURATION = 24 * 3600 * 1000L;
	/**
	 * Server timestamp from the last parsed response; 0 means none was given, and getTimstamp then
	 * substitutes its own value.
	 */
	private int mTimestamp = 0;
	
	/**
	 * Stays null until the first status-0 response with a non-empty course list; later loads clear
	 * and refill the same list, so the adapter keeps reading this reference.
	 */
	ArrayList<VideoCourse> mDatas = null;
	MyAdapter mAdapter = null;
	private static final String XML_FILE_NAME = "course_list";
	GridView mGridView;
	/**
	 * Prevents overlapping network requests; each of the three callbacks resets it.
	 */
	boolean mIsRequesting = false;
	ImageView mClose;
	View mBottomTipContainer;
	
	ViewPager mContentViewPager;
	
	/**
	 * A queue created per fragment instance, stopped in onDestroy.
	 */
	private RequestQueue mQueue = Volley.newRequestQueue(mAppContext);
	LruImageCache mLruImageCache = LruImageCache.instance(); 
	ImageLoader mImageLoader = new ImageLoader(mQueue, mLruImageCache);
	
	boolean isVisible = false;
	
	/**
	 * Keys are course ids as strings and values are payment times in milliseconds; written after a
	 * verified payment.
	 */
	SharedPreferences mShareData = mAppContext.getSharedPreferences(XML_FILE_NAME, Context.MODE_PRIVATE);
	
	TextView mTipInfo;
	TextView mTryAgainBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The load starts before the view exists; on a cache hit handleJson runs now with
		// mGridView still null, and initView attaches the adapter afterwards.
		requestData();
		return LayoutInflater.from(getActivity()).inflate(R.layout.page_first_nod_course, container, false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// Re-sorts each time the page becomes visible, so courses paid for since the last showing
		// move to the end; also attaches the adapter if data arrived without one.
		if(isVisibleToUser){
			sortDataByWeight();
			if(mDatas != null && mAdapter == null){
				mAdapter = new MyAdapter();
				mGridView.setAdapter(mAdapter);
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initAction();
	}
	
	private void initAction(){
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBottomTipContainer.setVisibility(View.GONE);
			}
		});
		
		// A retry goes through the same cache check, so within ten minutes it replays the stored
		// JSON instead of fetching.
		mTryAgainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}
	
	private void initView(View view){
		mGridView = (GridView) view.findViewById(R.id.grid_view);
		mClose = (ImageView) view.findViewById(R.id.tip_close);
		mBottomTipContainer = view.findViewById(R.id.bottom_container);
		mGridView.setEmptyView(view.findViewById(R.id.empty_view));
		mTipInfo = (TextView) view.findViewById(R.id.tip_info);
		mTryAgainBtn = (TextView) view.findViewById(R.id.try_again);
		// 数据可能在 grid 创建之前就已加载(缓存), 或者 view 被重新创建
		if(mDatas != null){
			if(mAdapter == null){
				mAdapter = new MyAdapter();
			}
			mGridView.setAdapter(mAdapter);
		}
	}
	
	/**
	 * Lists of zero or one item are left as they are. Every course whose id is a key in mShareData
	 * gets level -1, whether or not its 24 hours have run out. The list is then sorted by
	 * descending level. Example: levels 3, 5, 2 with the 5 already paid becomes 3, 2, -1.
	 */
	protected void sortDataByWeight() {
		if(mDatas != null && mDatas.size() != 0 && mDatas.size()!=1){
			Set<String> keys = mShareData.getAll().keySet();
			Iterator<VideoCourse> it = mDatas.iterator();
			while(it.hasNext()){
				VideoCourse item = it.next();
				// The id is turned into a string to match the key format written on payment.
				if(keys.contains("" + item.id)){
					item.level = -1; //设置一个初始的，可以排到最后面了
				}
			}
			//然后进行排序
			Collections.sort(mDatas, new ComparatorByWeight());
		}
	}

	private void requestData() {
		long curr = System.currentTimeMillis();
		long last = XMLPreferenceUtil.getLong(getActivity(), KEY_LAST_REQUEST_TIME, 0);
		String lastJson = XMLPreferenceUtil.getString(getActivity(), KEY_LAST_JSON, "");
		
		// Cached JSON is used only if it is non-empty and its age is in [0, 10 min); a negative
		// age, from a clock set back, forces a fetch. Example: stored 5 minutes ago is reused, 12
		// minutes ago is fetched.
		if(!TextUtils.isEmpty(lastJson) && ((curr - last) < JSON_CACHE_DURATION) && ((curr - last) >= 0)){
			//直接取数据
			handleJson(lastJson);
		}else{
			if(!mIsRequesting){ // 如果正在请求那么就不用管了
				mIsRequesting = true;
				HService.requestCourseList("phonetrace", new HttpApiManager.HttpApiResponseCallback() {

					@Override
					public void onServerError() {
						mIsRequesting = false;
					}

					@Override
					public void onNetworkError() {
						mIsRequesting = false;
					}

					@Override
					public void onApiReponse(String json) {
						mIsRequesting = false;
						//首先将数据缓存
						XMLPreferenceUtil.putLongApply(mAppContext, KEY_LAST_REQUEST_TIME, System.currentTimeMillis());
						XMLPreferenceUtil.putStringApply(mAppContext, KEY_LAST_JSON, json);
						if(GlobalUtil.isActivityExist(getActivity())){
							handleJson(json);
						}
					}
					
				});
			}
		}
	}

	/**
	 * Parsing needs a "data" object; if it is missing, the exception is caught and printed with
	 * the list unchanged. mTimestamp is updated before the status check. A status-0 response with
	 * no or empty "courses" keeps the previous list but still re-sorts and refreshes it.
	 */
	private void handleJson(String json) {
		try {
			JSONObject result = new JSONObject(json);
			
			int statusCode = result.optInt("status_code",-1);
			JSONObject datas = result.optJSONObject("data");
			JSONArray listArray = datas.optJSONArray("courses");
			mTimestamp = datas.optInt("timestamp", 0);
			if(statusCode == 0){
				if(listArray != null && listArray.length() != 0){
					if(mDatas == null){
						mDatas = new ArrayList<VideoCourse>();
					}else{
						mDatas.clear();
					}
					for(int i=0;i<listArray.length();i++){
						JSONObject obj = listArray.getJSONObject(i);
						mDatas.add(VideoCourse.fromJson(obj));
					}
				}
				sortDataByWeight();
				// Without a grid and without an adapter nothing is attached here; initView does it
				// once the view exists.
				if(mDatas != null && mGridView != null && mAdapter==null){
					mAdapter = new MyAdapter();
					mGridView.setAdapter(mAdapter);
				}else if (mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
	
	/**
	 * Reads mDatas directly rather than a copy, and uses the position as the item id.
	 */
	class MyAdapter extends BaseAdapter{

		LayoutInflater mInflater = LayoutInflater.from(mAppContext);
		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas == null ? null : mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_courselist_item, null, false);
				holder.mContainer = convertView.findViewById(R.id.container);
				holder.mCourseImg = (NetworkImageView) convertView.findViewById(R.id.course_img);
				holder.mCourseTitle = (TextView) convertView.findViewById(R.id.course_title);
				holder.mTag = (TextView) convertView.findViewById(R.id.course_tag);
				holder.mCharge = (TextView) convertView.findViewById(R.id.course_charge);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final VideoCourse course = mDatas.get(position);
			
			holder.mCourseTitle.setText(course.title);
			// A new listener is bound on every call, so a recycled row always acts on the course
			// now at its position.
			holder.mContainer.setOnClickListener(new OnClick(course));
			
			if(course.isfree){
				holder.mCharge.setText("免费");
			}else{
				holder.mCharge.setText("￥" + course.charge);
			}
			
			// INVISIBLE keeps the tag's space in the layout. Values 1 to 3 set the text and
			// background, and any other non-zero value shows the tag with whatever it last held.
			if(course.att == 0){
				holder.mTag.setVisibility(View.INVISIBLE);
			}else{
				holder.mTag.setVisibility(View.VISIBLE);
				if(course.att == 1){
					holder.mTag.setText("推荐");
					holder.mTag.setBackgroundResource(R.drawable.course_tag_green);
				}else if(course.att == 2){
					holder.mTag.setText("精品");
					holder.mTag.setBackgroundResource(R.drawable.course_tag_cheng);
				}else if(course.att == 3){
					holder.mTag.setText("火爆");
					holder.mTag.setBackgroundResource(R.drawable.course_tag_red);
				}
			}
			
			holder.mCourseImg.setDefaultImageResId(R.drawable.course_default_item_bg);
			holder.mCourseImg.setErrorImageResId(R.drawable.course_default_item_bg);
			if(!TextUtils.isEmpty(course.url_pic)){
				holder.mCourseImg.setImageUrl(course.url_pic, mImageLoader);
			}
			return convertView;
		}
		
		 /**
		  * Handles a click for one course: free courses play at once, and paid ones play or start
		  * payment depending on their stored payment time.
		  */
		 class OnClick implements View.OnClickListener{
			 VideoCourse mCourse;
			 
			 public OnClick(VideoCourse course) {
				 mCourse = course;
			 }
			
			@Override
			public void onClick(View v) {
				// Logs an analytics event carrying the course id.
				Umeng.onEvent(mAppContext, "click_jingpinke_by_bottom", mCourse.id+"","0");
				
				if(!mCourse.isfree){
					//先判断其是否被支付过了，还在有效期内，那么就开始播放，否则，就执行支付
					boolean pay = true;
					// A missing key means never paid. If the key is present, age ≥ 24 h or ≤ 0
					// requires payment again. Example: paid 23 h ago plays, 25 h ago pays.
					if(mShareData.contains("" + mCourse.id)){
						//获取时间
						long curr = System.currentTimeMillis();
						long last = mShareData.getLong("" + mCourse.id, curr);
						if( (curr - last) >= DEFAULT_TIME_DURATION || (curr - last) <= 0){
							//需要再次支付
							pay = true; //过期了，设置需要再次支付
						}else{
							pay = false;
						}
					}
					
					if(pay){ // 需要支付
						IpayInterface.ipayInit(getActivity());
						IPayResultCallback callback = new 	IPayResultCallback(){
							@Override
							public void onPayResult(int resultCode, String signvalue, String resultInfo) {
								switch (resultCode) {
								case 0://支付成功
									// The result signature is verified first; on failure the
									// message is shown and no payment time is recorded.
									if(!IAppPayOrderUtils.checkPayResult(signvalue, "IAPPPAY_PUBLIC_KEY_PLACEHOLDER")){
										Toast.makeText(MyApplication.globalContext(), resultInfo,
												Toast.LENGTH_LONG).show();
										break;
									}
									// Recording the time both unlocks the course for 24 hours and
									// makes sortDataByWeight place it last.
									mShareData.edit().putLong("" + mCourse.id, System.currentTimeMillis()).apply();
									showTipDialog(new Runnable() {
										
										@Override
										public void run() {
											gotoVideoPlayer();
										}
									});
									break;
								// Code 4 only shows a toast; nothing is recorded and the player is
								// not opened.
								case 4://下单成功
									Toast.makeText(MyApplication.globalContext(), "成功下单",
											Toast.LENGTH_LONG).show();
									break;
								default:
									Toast.makeText(MyApplication.globalContext(), resultInfo,
											Toast.LENGTH_LONG).show();
									break;
								}
								Log.i("GoodsActivity", "requestCode:"+resultCode +",signvalue:" + signvalue + ",resultInfo:"+resultInfo);
							}
						};
						//最后是付款数量
						IpayInterface.startPayForCourse(getActivity(), callback, mCourse.charge);
					}else{
						//直接播放
						gotoVideoPlayer();
					}
				}else{
					//直接跳转播放
					gotoVideoPlayer();
				}
			}
				
			/**
			 * If the "do not show" flag is set, the action runs at once. Otherwise both buttons
			 * save the checkbox state, and only the ensure button runs the action. After
			 * cancelling, the payment is still recorded, so a click within 24 hours plays
			 * directly.
			 */
			private void showTipDialog(Runnable onEnsureAction) {
				boolean notShowTip = XMLPreferenceUtil.getBoolean(mAppContext, "course_paytip_do_not_show", false);
				if(notShowTip){
					if(onEnsureAction != null){
						onEnsureAction.run();
					}
				}else{
					DialogCheckBoxTitleContent checkboxDialog = new DialogCheckBoxTitleContent(getActivity());
					checkboxDialog.setOnClickListener(new DialogCheckBoxTitleContent.OnClickListener() {
						
						@Override
						public void onEnsureClick(Dialog dialog,boolean isChecked) {
							XMLPreferenceUtil.putBooleanApply(mAppContext, "course_paytip_do_not_show", isChecked);
							if(onEnsureAction != null){
								onEnsureAction.run();
							}
							dialog.dismiss();
						}
						
						@Override
						public void onCancelClick(Dialog dialog,boolean isChecked) {
							dialog.dismiss();
							XMLPreferenceUtil.putBooleanApply(mAppContext, "course_paytip_do_not_show", isChecked);
						}
					});
					checkboxDialog.setCanceledOnTouchOutside(false);
					checkboxDialog.setTitle(getString(R.string.course_pay_success_title)).
							setContent(getString(R.string.course_pay_success_tip)).
							setBtnEnsureStr(getString(R.string.course_pay_dialog_btn_ensure)).
							setBtnCancelStr(getString(R.string.course_pay_dialog_btn_cancel)).
							show();
				}
			}
			 
			/**
			 * On a mobile network the user must confirm before the player opens; otherwise it
			 * opens at once. Both paths pass the course's video URL and getTimstamp().
			 */
			private void gotoVideoPlayer(){
				if(NetworkUtil.isMobileNetworkAvaliable(mAppContext)){
					//弹出个框框提示
					DialogCommonTitleContent dialog = new DialogCommonTitleContent(getActivity());
					dialog.setOnClickListener(new DialogCommonTitleContent.OnClickListener() {
						
						@Override
						public void onEnsureClick(Dialog dialog) {
							dialog.dismiss();
							GlobalUtil.openMediaPlayer(getActivity(), mCourse.url_video, getTimstamp()); 
						}
						
						@Override
						public void onCancelClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
					dialog.setTitle(getString(R.string.dialog_nav_common_title)).setContent(getString(R.string.course_watch_in_float));
					dialog.setBtnEnsureStr(getString(R.string.float_continue)).setBtnCancelStr(getString(R.string.float_wait_wifi));
					dialog.show();
				}else{
					GlobalUtil.openMediaPlayer(getActivity(), mCourse.url_video, getTimstamp()); 
				}
			}
			
			/**
			 * With no server timestamp, returns the current time in seconds plus 7,200 (two
			 * hours), cast to int. Example: 1,000,000,000 s gives 1,000,007,200.
			 */
			private int getTimstamp(){
				if(mTimestamp == 0){
					return (int) (System.currentTimeMillis()/1000 + 2*3600);
				}else{
					return mTimestamp;
				}
			}
		 }
	}
	
	/**
	 * Holds one row's views, stored with setTag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		View mContainer;
		NetworkImageView mCourseImg;
		TextView mCourseTitle;
		TextView mTag;
		TextView mCharge;
	}
	
	//设置权重，已经付款过的就是-1的权重
	class ComparatorByWeight implements Comparator<VideoCourse>{

		@Override
		public int compare(VideoCourse lhs, VideoCourse rhs) {
			// Descending by level, and equal levels return 0. Example: lhs 3 and rhs 1 gives -1,
			// so 3 comes first. Collections.sort is stable, so courses of equal level keep their
			// server order.
			int result = 0;
			if(lhs.level > rhs.level ){
				result = -1;
			}else if(lhs.level < rhs.level){
				result = 1;
			}
			return result;
		}
		
	}
}
