/*
 * Shows a one-item ad popup and keeps the ad list it draws from in shared preferences. loadAd
 * fetches the list with a GET request, checks that it has a non-empty "data" array, and stores the
 * raw JSON with a timestamp. show() reads that cache, clears it, and renders one random entry
 * through updateUI. The calls must run in order: build() first, because init() inflates the views
 * and also wipes the cache, then loadAd, then show(). Load results, opening, clicks and closing
 * are all reported through the optional iFenneraEndingPopupCallback.
 */
package com.fennera.hybrid.sdk.ending;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.fennera.hybrid.core.AdHelper;
import com.fennera.hybrid.core.AdRequest;
import com.fennera.hybrid.core.PrefUtil;
import com.fennera.hybrid.core.SdkLog;
import com.fennera.hybrid.sdk.CommonUtils;
import com.fennera.hybrid.sdk.Key;
import com.fennera.hybrid.sdk.R;
import com.fennera.hybrid.sdk.Url;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog handles the ok and close button clicks itself. Other views get their own anonymous
 * listeners in updateUI.
 */
public class EndingDialog extends Dialog implements View.OnClickListener{	
	private final Context mContext;
	private iFenneraEndingPopupCallback mIEndingAdCallback = null;
	private String mEndingSiteCode = null;
	private Picasso mImageModule;
	/** Picasso holds a target only weakly, so the current one is kept here until it is called. */
	private Target mImageTarget;
	private int mImageLimit = -1;
	
	private LinearLayout mTargetLayout;
	private ImageView mContentIv;
	private CheckBox mCheckbox;
	/**
	 * Counts the delayed retries loadAd(String) makes while no unit id is known, and is reset to
	 * zero when it gives up.
	 */
	private final AtomicInteger RetryCount = new AtomicInteger(0);
	private boolean isFull, isbaconInstalled, mIsBacon, isImageLoad;

	/**
	 * Both constructors use the ThemeDim style. This one takes a listener up front; the other
	 * leaves it null until setAdListener is called.
	 */
	public EndingDialog(@NonNull Context context, iFenneraEndingPopupCallback adListener) {
		super(context, R.style.ThemeDim);
		this.mContext = context;
		this.mIEndingAdCallback = adListener;
	}
	public EndingDialog(@NonNull Context context) {
		super(context, R.style.ThemeDim);
		this.mContext = context;
	}

	/**
	 * FULL only sets a flag, and SHORTCUT only writes the type name to preferences. A null type
	 * matches neither branch, so nothing changes.
	 */
	public EndingDialog setType(@Nullable Key.ENDING_TYPE type) {
		if(type == Key.ENDING_TYPE.FULL) {
			isFull = true;
		} else if(type == Key.ENDING_TYPE.SHORTCUT){
			PrefUtil.putString(mContext, "Key.ENDING_POPUP_TYPE", type.toString());
		}
		return this;
	}
	
	public EndingDialog setUnitId(@Nullable String unitId) {
		mEndingSiteCode = unitId;
		return this;
	}
	
	/**
	 * Must be called before show() or updateUI, which look up views inflated in init(). Calling it
	 * after a load discards the cached ad.
	 */
	public EndingDialog build() {
		init();
		return this;
	}

	public EndingDialog setImageSizeLimit(int sizeLimit) {
		mImageLimit = sizeLimit;
		return this;
	}

	private void init() {
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fennera_hybrid_ending_popup);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.closeBtn).setOnClickListener(this);
		mContext.getResources().getDisplayMetrics();
		mTargetLayout = findViewById(R.id.t_layout);

		// Starts with an empty cache, so isLoaded() stays false until a fresh load succeeds.
		PrefUtil.putString(mContext, "Key.ENDING_CACHE_DATA", "");
	}
	
	public void loadAd() {
		loadAd(mEndingSiteCode);
	}
	
	/**
	 * The retry delay grows by 300 ms per attempt: 300, 600, up to 1800 ms. The seventh call sees
	 * a count of 6, which is above 5, so it resets the counter and reports failure. That is about
	 * 6.3 s of waiting in all.
	 */
	public void loadAd(String unitId) {
		if(RetryCount.get() > 5) {
			RetryCount.getAndSet(0);
			if (mIEndingAdCallback != null) {
				mIEndingAdCallback.onLoadedAdInfo(false, "Empty UnitId");
			}
			return;
		}
		if(TextUtils.isEmpty(mEndingSiteCode)) {
			mEndingSiteCode = unitId;
		}

		// A unit id set earlier through setUnitId takes precedence over the argument, which only
		// fills an empty field.
		if(TextUtils.isEmpty(mEndingSiteCode)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAd(mEndingSiteCode);
				}
			}, RetryCount.incrementAndGet() * 300);

		} else {
			// This public path always passes true, so it only fills the cache and never renders
			// the ad.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAd(true);
				}
			}, 10);
		}
	}
	
	/**
	 * When isCheckShow is false and a cache exists, the cached ad is rendered and then cleared.
	 * When it is true, a cache that already exists is left untouched and the dialog is only
	 * dismissed.
	 */
	protected void loadAd(boolean isCheckShow) {
		if(System.currentTimeMillis() > PrefUtil.getLong2(mContext, "Key.ENDING_CACHE_DATA_TIME") + 3600000L) {
			// 1시간이 지나면 캐시를 비워 최신 광고를 다시 로드
			PrefUtil.putString(mContext, "Key.ENDING_CACHE_DATA", "");
		}
		String cacheData = PrefUtil.getString2(mContext, "Key.ENDING_CACHE_DATA");
		if(TextUtils.isEmpty(cacheData)) {
			// Without network and without a listener, a call that would have rendered also closes
			// the host Activity, which assumes mContext is an Activity.
			if(!AdHelper.isNetworkAvailable(mContext)){
				if(mIEndingAdCallback != null) {
					mIEndingAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
					dismiss();
				} else {
					dismiss();
					if(!isCheckShow) {
						((Activity)mContext).finish();
					}
				}
				return;
			}

			Map<String, String> params = new HashMap<>();
			params.put("adGubun", "ST");
			params.put("cnt", "5");		// 광고 갯수
			params.put("useUserId", "true");
			params.put("searchUserId", PrefUtil.getString2(mContext, "Key.MEDIA_CODE"));

			try {
				// Neither callback runs on the caller's stack.
				AdRequest.sendGet(mContext, Url.API_SERVLET+mEndingSiteCode+"/AD", params).enqueue(new Callback() {
					@Override
					public void onResponse(Call request, Response response) throws IOException {
						if(response != null && response.isSuccessful() && response.body() != null) {
							// The body can be read only once, so it is copied to a string before
							// the response is closed.
							String resultData = response.body().string();

							response.close();

							if(TextUtils.isEmpty(resultData)) {
								if(mIEndingAdCallback != null) {
									mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
								}
								return;
							} else {
								try{
									JSONObject json = new JSONObject(resultData);
									JSONArray array = json.getJSONArray("data");

									if(array.length() == 0) {
										if(mIEndingAdCallback != null) {
											mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
										}
										return;
									}

								} catch (Exception e){
									e.printStackTrace();
									// A payload that is not JSON or has no "data" array is not cached.
									if(mIEndingAdCallback != null) {
										mIEndingAdCallback.onLoadedAdInfo(false, e.toString());
									}
									return;
								}

								// The timestamp written here is what the one-hour check at the top
								// compares against. For example, data stored at t ms is discarded
								// on the first call after t + 3600000.
								PrefUtil.putString(mContext, "Key.ENDING_CACHE_DATA", resultData);
								PrefUtil.putLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());

								if(mIEndingAdCallback != null) {
									mIEndingAdCallback.onLoadedAdInfo(true, "");
								}

							}

						} else {
							// An unsuccessful HTTP status is reported with the response's status
							// message as the error text.
							SdkLog.debug("ERROR","error => "+response.message());
							response.close();
							if(mIEndingAdCallback != null) {
								mIEndingAdCallback.onLoadedAdInfo(false, response.message());
							}
						}
					}

					@Override
					public void onFailure(Call request, IOException e) {
						SdkLog.debug("ERROR","error => "+e.toString());
						if(mIEndingAdCallback != null) {
							mIEndingAdCallback.onLoadedAdInfo(false, e.toString());
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs right after the request is queued, so the dialog closes without waiting for the
			// response, which only updates the cache and the listener.
			dismiss();
		} else {
			if(isCheckShow) {
				dismiss();
			} else {
				try {
					JSONObject json = new JSONObject(cacheData);
					updateUI(json, false);
					// Cleared only after updateUI returns without a parse error, so each cached
					// list is shown at most once.
					PrefUtil.putString(mContext, "Key.ENDING_CACHE_DATA", "");
				} catch (JSONException e) {
					if(mIEndingAdCallback != null) {
						mIEndingAdCallback.onLoadedAdInfo(false, e.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Parsing runs on the calling thread, but the view setup is posted to the main looper.
	 * isCheckShow is not read here.
	 */
	private void updateUI(JSONObject json, boolean isCheckShow) {
		try {
			SdkLog.debug("ending data : "+json.toString());
			if(mContext == null) {
				SdkLog.debug("ending popup context error!!!");
				dismiss();
				if(mIEndingAdCallback != null) {
					mIEndingAdCallback.onLoadedAdInfo(false, "Activity finish or context error");
				} else {
					((Activity)mContext).finish();
				}
				return;
			}

			SdkLog.debug("ending popup updatUI show!!!");
		
			JSONArray jsonArray = json.getJSONArray("data");		
			if(jsonArray.length() == 0) {
				if(mIEndingAdCallback != null) {
					mIEndingAdCallback.onLoadedAdInfo(false,"No fill");
				}
				return;
			}

			// Calls Dialog.show directly, because the overridden show() would read and clear the
			// cache again.
			super.show();
			if(mIEndingAdCallback != null) {
				mIEndingAdCallback.onOpened();
			}

			if(mImageModule == null) {
				mImageModule = new Picasso.Builder(mContext).defaultBitmapConfig(Bitmap.Config.RGB_565).build();
			}

			// Chooses an index uniformly in 0..length-1. For example, a 5-item list gives an index
			// from 0 to 4.
			int rnd = new Random().nextInt(jsonArray.length());
			final JSONObject item = jsonArray.getJSONObject(rnd);
			// optString returns an empty string for a missing link, so the result then begins with
			// "&au_id=".
			final String landingUrl = item.optString("drc_link") + "&au_id="+PrefUtil.getString2(mContext, "Key.AUID") ;

			final String pKey = item.optString("p_key");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mContentIv = mTargetLayout.findViewById(R.id.t_img);
					TextView title = mTargetLayout.findViewById(R.id.t_title);
					TextView price = mTargetLayout.findViewById(R.id.t_price);

					ImageView closeTopBtn = mTargetLayout.findViewById(R.id.top_close);
					closeTopBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismiss();
							if(mIEndingAdCallback != null){
								mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCLE);
								mIEndingAdCallback.onClosed();
							}
							if(mContentIv != null) {
								mContentIv.setImageBitmap(null);
							}
						}
					});

					String pName = item.optString("p_name");
					String pPrice = item.optString("p_price");
					try {
						// Names arrive URL-encoded. If decoding fails, the title keeps its layout
						// default.
						title.setText(URLDecoder.decode(pName, "utf-8"));
					} catch (Exception e) {
					}

					if(!TextUtils.isEmpty(pPrice)){
						// Formats the number with grouping commas and appends the currency suffix
						// from resources.
						price.setText(CommonUtils.getCommaNumeric(pPrice) + mContext.getResources().getString(R.string.fennera_won));
					}

					final String imageUrl = item.optString("p_img");
					if(!TextUtils.isEmpty(imageUrl)) {
						ViewGroup.LayoutParams lp1 = mContentIv.getLayoutParams();
						// Sets a 190dp placeholder height until the bitmap arrives and the real
						// height can be computed.
						lp1.height = AdHelper.convertDpToPx2(mContext, 190);
						mContentIv.setLayoutParams(lp1);
						isImageLoad = false;
						mImageTarget = new Target() {
							@Override
							public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
								isImageLoad = true;
								int width = mContentIv.getWidth();
								// Keeps the bitmap's aspect ratio at the view's current width. For
								// example, a 720px-wide view and a 600x400 bitmap give ratio 1.2
								// and a height of 480. If the view has no width yet, the height
								// becomes 0.
								float ratio = (float) width / bitmap.getWidth();
								int height = (int) (ratio * bitmap.getHeight());

								ViewGroup.LayoutParams lp = mContentIv.getLayoutParams();
								lp.height = height;
								mContentIv.setLayoutParams(lp);

								final GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.dialog_radius);

								mContentIv.setImageBitmap(bitmap);
								mContentIv.setBackground(drawable);
								mContentIv.setClipToOutline(true);
								// Posted so the guide view reads the image view's size after the
								// new layout pass. The impression is sent only here, that is, once
								// a bitmap is shown and a p_key is present.
								mContentIv.post(new Runnable() {
									@Override
									public void run() {
										ImageView guide = mTargetLayout.findViewById(R.id.bg_guide);
										guide.setMinimumWidth(mContentIv.getWidth());
										guide.setMinimumHeight(mContentIv.getHeight());
										drawable.setColorFilter(0xffeeeeee, PorterDuff.Mode.MULTIPLY);

										guide.setBackground(drawable);
										guide.setClipToOutline(true);

										if (!TextUtils.isEmpty(pKey)) {
											AdHelper.sendAdImpression(mContext, Url.API_SERVLET + mEndingSiteCode + "/VIEW", pKey);
										}
									}
								});
							}

							@Override
							public void onBitmapFailed(@Nullable Drawable errorDrawable) {
								// Falls back to loading straight into the ImageView, but still
								// reports the load as failed and closes the dialog.
								mImageModule.load(imageUrl).fit().centerCrop().into(mContentIv);
								if(mIEndingAdCallback != null) {
									mIEndingAdCallback.onLoadedAdInfo(false, "Banner Image Load Error.");
								}
								dismiss();
							}

							@Override
							public void onPrepareLoad(@Nullable Drawable drawable) {
								// If the target has not received a bitmap within 500 ms, the same
								// URL is loaded directly into the ImageView as a fallback.
								// isImageLoad was reset just before this load started.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if(!isImageLoad) {
											mImageModule.load(imageUrl).fit().centerCrop().into(mContentIv);
										}
									}
								}, 500);

							}
						};
						mImageModule.load(imageUrl).into(mImageTarget);
					}

					mContentIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SdkLog.debug("landing url : " + landingUrl);
							AdHelper.openBrowser(mContext, landingUrl);
							if(mIEndingAdCallback != null) {
								mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
							}
						}
					});
				}
			});

		} catch(Exception e){
			if(mIEndingAdCallback != null) {
				mIEndingAdCallback.onLoadedAdInfo(false, e.toString());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ok reports CLOSE. Without a listener it finishes the host Activity, whereas close only
		// dismisses the dialog.
		if(v.getId()==R.id.okBtn){
			dismiss();
			if(mIEndingAdCallback != null) {
				mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
				mIEndingAdCallback.onClosed();
			} else {
				((Activity)mContext).finish();
			}
		} else if(v.getId()==R.id.closeBtn) {
		    dismiss();
			if(mIEndingAdCallback != null) {
				mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCLE);
				mIEndingAdCallback.onClosed();
			}
			// Drops the bitmap reference from the image view once the dialog is gone.
			if(mContentIv != null) {
				mContentIv.setImageBitmap(null);
			}

		}
	}

	/**
	 * Returns true only when the device reports neither a permanent menu key nor a hardware back
	 * key.
	 */
	private boolean hasSoftMenu() {
		boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		if(!hasMenuKey && !hasBackKey) {
			// 메뉴키(소프트메뉴)가 있다
			return true;
		}
		return false;
	}
	
	
	private int getSoftMenuHeight() {
		int softMenuHeight = 0;
		Resources resources = mContext.getResources();
		// Looks up the platform's navigation_bar_height dimension and returns 0 when that resource
		// is absent.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			softMenuHeight = resources.getDimensionPixelSize(resourceId);
		}

		return softMenuHeight;
	}

	/**
	 * Back is reported the same way as the close buttons: CANCLE followed by onClosed.
	 */
	public void onBackPressed() {
		dismiss();
		if(mIEndingAdCallback != null) {
			mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCLE);
			mIEndingAdCallback.onClosed();
		}
	}
	
	/**
	 * Clears the cache before parsing, inside the posted task, so a second show() before a new
	 * load reports empty data.
	 */
	public void show() {
		this.setCancelable(true);
		final String cacheData = PrefUtil.getString2(mContext, "Key.ENDING_CACHE_DATA");
		if(!TextUtils.isEmpty(cacheData)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try{
						PrefUtil.putString(mContext, "Key.ENDING_CACHE_DATA", "");
						JSONObject json = new JSONObject(cacheData);
						updateUI(json, false);
					} catch(JSONException e) {
						if(mIEndingAdCallback != null) {
							mIEndingAdCallback.onLoadedAdInfo(false, e.toString());
						}
					}
				}
			});
		} else {
			if(mIEndingAdCallback != null) {
				mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
			}
		}
	}
	
	/**
	 * Does nothing unless the dialog is showing. No click event is sent, only onClosed.
	 */
	public void close() {
		if(isShowing()) {
			dismiss();
			if(mIEndingAdCallback != null) {
				mIEndingAdCallback.onClosed();
			}
		}
	}

	/**
	 * Checks only that the cache is non-empty. An entry older than an hour still counts until
	 * loadAd runs the expiry check.
	 */
	public boolean isLoaded() {
		String cacheData = PrefUtil.getString2(mContext, "Key.ENDING_CACHE_DATA");
		if(!TextUtils.isEmpty(cacheData)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces the listener. Callbacks from requests that are already in flight go to the new one,
	 * because they read the field when they fire.
	 */
	public void setAdListener(iFenneraEndingPopupCallback adListener) {
		this.mIEndingAdCallback = adListener;
	}
}
