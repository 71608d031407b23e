/*
 * Shows a map page where the user enters an 11-digit phone number, pays when no query credit is
 * stored, and then places a marker at the coordinates the server returns. After the view is
 * inflated, initView binds the widgets, starts the map's lifecycle and initialises payment, and
 * init wires the three click handlers. The find button reads a credit count from preferences.
 * Payment success sets it to 1 and a successful lookup sets it back to 0, so each paid credit
 * covers one query. The fragment forwards its lifecycle calls to the MapView, which needs them to
 * render and release resources.
 */
package com.elnolin.pho1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.ipay.IpayInterface;
import com.elnolin.rutrace.R;
import com.umeng.Umeng;
import com.util.GlobalUtil;
import com.util.HService;
import com.util.HttpApiManager;
import com.util.XMLPreferenceUtil;

import org.json.JSONObject;

public class PageFragPhoneLocation extends Fragment{
	private static final String TAG = PageFragPhoneLocation.class.getSimpleName();
	static Context mAppContext = MyApplication.globalContext();
	private AMap aMap;
	private MapView mapView;
	EditText mPhoneNum;
	Button mFindPhone;
	LinearLayout mAdContainer;//广告条容器
	View mIntroduce;
	View mJingpinKe;
	
	/**
	 * Preference key for the stored query credit. It only ever holds 0 or 1 here, written by the
	 * payment callback and by the lookup response.
	 */
	private String KEY_CHANCE_TIME="chance";
	ProgressDialog mProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.page_frag_phone_location, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view, savedInstanceState);
		initData();
		initAction();
	}
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	private void initAction() {
	}

	private void initData() {
	}

	private void initView(View view, Bundle saveInstanceState) {
		mapView = (MapView)view.findViewById(R.id.map);
		mPhoneNum = (EditText)view.findViewById(R.id.phonenum);
		mFindPhone = (Button)view.findViewById(R.id.findlocation);
		mAdContainer = (LinearLayout)view.findViewById(R.id.ad_container);
		mIntroduce = view.findViewById(R.id.introduce);
		mJingpinKe = view.findViewById(R.id.jingpinke);
		// The MapView receives onCreate with the saved bundle before init asks it for the map, so
		// this call stays ahead of init().
		mapView.onCreate(saveInstanceState);
		init();
		
		// Initialises payment once per view creation, before any click that can start a payment.
		IpayInterface.ipayInit(getActivity());
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

		mFindPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Umeng.onEvent(getActivity(),"phoneloc","key","1");
				// When key_show_pay is false (it defaults to true), the credit check is skipped
				// and lookups are free. Otherwise a credit of 0 starts payment and returns without
				// reading the number, so a fresh install with no stored credit goes to payment
				// first.
				boolean isneedPay = XMLPreferenceUtil.getBoolean(getActivity(), "key_show_pay", true);
				if(isneedPay){
					int chance = XMLPreferenceUtil.getInt(getActivity(), KEY_CHANCE_TIME, 0);
					if(chance> 0){
						
					}else{
						startPayForAPI();
						return;
					}
				}
				final String phone = mPhoneNum.getEditableText().toString().trim();
				// Only emptiness and length are checked. A trimmed 10-digit entry gets the
				// 11-digit toast, while any 11 characters pass, digits or not.
				if(TextUtils.isEmpty(phone)){
					GlobalUtil.shortToast(getActivity(), "请输入手机号码");
					return;
				}else if(phone.length() != 11){
					GlobalUtil.shortToast(getActivity(), "请输入11位手机号码");
					return;
				}

				GlobalUtil.hideInputMethod(getActivity());
				// The same lazily built dialog is shown here and dismissed in each of the three
				// callbacks.
				getLoadingDialog().show();
				HService.requestPhoneLoc(phone, new HttpApiManager.HttpApiResponseCallback() {
					@Override
					public void onServerError() {
						GlobalUtil.shortToast(getActivity(), "服务器异常");
						getLoadingDialog().dismiss();
					}
					
					@Override
					public void onNetworkError() {
						GlobalUtil.shortToast(getActivity(), "网络异常");
						getLoadingDialog().dismiss();
					}
					
					@Override
					public void onApiReponse(String json) {
						getLoadingDialog().dismiss();
						try {
							JSONObject obj = new JSONObject(json);
							// A missing status_code reads as -1 and falls into the error branch. A
							// missing data object, or a location without a comma, throws inside
							// the try and shows the generic error toast instead.
							int statusCode = obj.optInt("status_code", -1);
							JSONObject data = obj.optJSONObject("data");
							if(statusCode == 0){
								// location is read as "lat,lng", e.g. "39.9,116.4" gives lat 39.9
								// and lng 116.4 before the shift below.
								String[] locs = data.optString("location", "").split(",");
								double lat = Double.valueOf(locs[0]);
								double lng = Double.valueOf(locs[1]);
								// 加一点随机偏移
								lat = lat + Math.random() * 0.01;
								lng = lng + Math.random() * 0.01;
								showMarker(lat,lng);
								
								GlobalUtil.shortToast(getActivity(), "已使用一次查询机会");
								// The credit is cleared only after the marker is drawn. If parsing
								// throws earlier, the stored credit survives for another try.
								XMLPreferenceUtil.putInt(getActivity(), KEY_CHANCE_TIME, 0);
							}else{
								GlobalUtil.shortToast(getActivity(), "数据异常,请联系管理员");
							}
						} catch (Exception e) {
							e.printStackTrace();
							GlobalUtil.shortToast(getActivity(),"数据异常");
						}
						// Runs after both the success and the error branch, logging the raw
						// response.
						Log.e("error",""+json);
					}
				});
			}
		});
		
		
		mIntroduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), TipActivity.class);
				i.putExtra("open_splash", true);
				startActivity(i);
			}
		});
		
		mJingpinKe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Umeng.onEvent(getActivity(), "courseclick", "open_courselist", "0");
				GlobalUtil.openJingpinke(getActivity());
			}
		});
	}

	protected void startPayForAPI() {
		IPayResultCallback callBack = new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signvalue, String resultInfo) {
                // Code 0 grants the credit only after the signature check against the public key
                // passes. A failed check just shows resultInfo and leaves the credit as it was.
                // The credit is set to 1, not incremented, so two payments before a query still
                // leave one credit.
                switch (resultCode) {
                    case 0: // 支付成功
                    	String publickey = "YOUR_IAPPPAY_PUBLIC_KEY";
                        if(!IAppPayOrderUtils.checkPayResult(signvalue, publickey)){
                            Toast.makeText(getActivity(), resultInfo, Toast.LENGTH_LONG).show();
                            break;
                        }
                        // 支付成功, 设置此次服务
                        XMLPreferenceUtil.putInt(getActivity(), KEY_CHANCE_TIME, 1);
                        Toast.makeText(getActivity(), "支付成功，获得一次查询机会", Toast.LENGTH_LONG).show();
            			break;
                    // Code 4 only reports the order as placed; no credit is stored in this branch.
                    case 4: // 已下单
                        Toast.makeText(getActivity(), "成功下单", Toast.LENGTH_LONG).show();
                        break;
                    default:
                    	Toast.makeText(getActivity(), resultInfo, Toast.LENGTH_LONG).show();
                        break;
                }
                Log.i("GoodsActivity", "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
            }
        }; 
        // The callback above only stores the credit and shows a toast. The button handler has
        // already returned, so the user must press find again after paying.
        IpayInterface.startPayForHighFunction(getActivity(), callBack);
	}
        
	private void setUpMap() {
	}
	
	/**
	 * 在地图上标记位置并移动可视区域
	 */
	private void showMarker(double lat,double lng) {
		// Clearing first leaves only the newest marker on the map. The camera then animates to it
		// at zoom 12 with no tilt or bearing.
		aMap.clear();
		aMap.addMarker(new MarkerOptions().position(new LatLng(lat,lng)).icon(BitmapDescriptorFactory.defaultMarker(0)));
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat,lng), 12, 0, 0)), null);
	}

	/**
	 * 调用函数animateCamera或moveCamera来改变可视区域
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// animated is fixed to true, so every call takes the animateCamera path with a 1000 ms
		// duration and moveCamera is not reached.
		boolean animated = true;
		if (animated) {
			aMap.animateCamera(update, 1000, callback);
		} else {
			aMap.moveCamera(update);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView store its state in the same bundle that later comes back to
		// mapView.onCreate in initView.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView.onDestroy();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Builds the dialog on first use and returns the same instance afterwards. The later
	 * setCanceledOnTouchOutside(false) overrides the earlier true, so only the back key cancels
	 * it. The cancel listener is empty, so cancelling only hides the dialog and does nothing to
	 * the request.
	 */
	private ProgressDialog getLoadingDialog(){
		if(mProgress == null){
			mProgress = new ProgressDialog(getActivity());
			mProgress.setTitle(null);
			mProgress.setMessage("查询中...");
			mProgress.setIndeterminate(true);
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(true);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			mProgress.setCanceledOnTouchOutside(false);
		}
		return mProgress;
	}
}
