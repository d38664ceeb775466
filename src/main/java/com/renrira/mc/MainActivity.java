/*
 * Home screen where the user picks one of four dog sizes, opens a popup to choose a service day
 * and time slot, and then moves into the order flow. Choices are kept in static fields on Pets
 * (petSelect, pWeight, pPrice, pTimeDate, pTimeTime, pTime, pNotTodayService), which the listeners
 * here both write and read. The booking button opens the popup only once a size has been picked,
 * and the popup is built on first use and reused after that. The all-orders button either opens
 * the new-order form or refreshes the shared order list on a background thread before opening the
 * list. Pressing back twice within two seconds ends the process.
 */
package com.renrira.mc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.mc.base.DateOfString;
import com.renrira.mc.base.Pets;
import com.renrira.mc.ui.BaseActivity;
import com.renrira.mc.utils.httpUrlCon;
import com.renrira.mc.views.VerticalScrollAutoSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Set by the first back press and cleared by mHandler 2000 ms later, so a second press inside
	 * that window exits.
	 */
	boolean isExit;
	/**
	 * One Intent is reused for every navigation from this screen; each path calls setClass before
	 * startActivity, which replaces the previous target.
	 */
	Intent intent = new Intent();
	private WindowManager.LayoutParams lp;
	private PopupWindow popupWindow = null;
	// 顺序->屏幕宽度、屏幕高度、悬浮窗宽度、悬浮窗高度
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int popupWindowWidth = 0;
	private int popupWindowHeight = 0;
	private View popupWindow_view;
	private HorizontalScrollView sHorizontalScrollView;
	private Button butYuYue, butContact, butOrder, butOrderNext;
	private ImageButton but;
	/**
	 * Field used only as the loop index in initView's first loop.
	 */
	private int i;
	// 选中狗狗手势
	private TextView txtView[] = new TextView[8];
	/**
	 * Two text views per dog size, in button order, so size k owns indexes 2k and 2k+1; setTColor
	 * relies on this pairing.
	 */
	private int idOfText[] = { R.id.text_xiao1, R.id.text_xiao2,
			R.id.text_zhong1, R.id.text_zhong2, R.id.text_da1, R.id.text_da2,
			R.id.text_xda1, R.id.text_xda2 };
	// 星期日期、 服务时间
	private String weeks[] = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };
	private String times[] = new String[] { "7:30 - 9:00", "9:00 - 10:30",
			"10:30 - 12:00", "12:00 - 13:30", "13:30 - 15:00", "15:00 - 16:30" };
	Calendar rightNow = Calendar.getInstance();
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is read once when the activity
	 * is constructed. weeks[day - 1] is today and weeks[day % 7] is tomorrow, so on Saturday day =
	 * 7 gives weeks[6] then weeks[0], Sunday.
	 */
	int day = rightNow.get(Calendar.DAY_OF_WEEK);
	Date now = new Date();
	// 快速选择狗狗
	private int dogDrawables1[] = { R.drawable.xzqs, R.drawable.xzqm,
			R.drawable.xzql, R.drawable.xzqxl };
	private int dogDrawables2[] = { R.drawable.xzhs, R.drawable.xzhm,
			R.drawable.xzhl, R.drawable.xzhxl };
	private ImageButton buttons[] = new ImageButton[4];
	private int idOfButtons[] = { R.id.home_select_dog_1,
			R.id.home_select_dog_2, R.id.home_select_dog_3,
			R.id.home_select_dog_4 };
	// time
	TimeScrollPagerAdapter adapter1;
	TimeScrollPagerAdapter adapter2;
	VerticalScrollAutoSelector timeScrollPager1;
	VerticalScrollAutoSelector timeScrollPager2;
	// 选中狗狗信息
	private LinearLayout layouts[] = new LinearLayout[4];
	private int idOFLay[] = { R.id.home_lay_dog1, R.id.home_lay_dog2,
			R.id.home_lay_dog3, R.id.home_lay_dog4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main_home);
		initView();
	}

	private void initView() {
		// Each button gets its own MyImageClickListener, and every info layout starts hidden until
		// a size is chosen.
		for (i = 0; i < buttons.length; i++) {
			buttons[i] = (ImageButton) findViewById(idOfButtons[i]);
			buttons[i].setOnClickListener(new MyImageClickListener());
			layouts[i] = (LinearLayout) findViewById(idOFLay[i]);
			layouts[i].setVisibility(View.INVISIBLE);
		}
		sHorizontalScrollView = (HorizontalScrollView) super
				.findViewById(R.id.home_select_hs);
		sHorizontalScrollView.setVerticalScrollBarEnabled(false);
		sHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		butYuYue = (Button) super.findViewById(R.id.order_yuyue_time);
		butContact = (Button) super.findViewById(R.id.top_home_contact);
		butOrder = (Button) super.findViewById(R.id.top_home_allorder);
		butYuYue.setOnClickListener(new MyClickListener());
		butContact.setOnClickListener(new MyClickListener());
		butOrder.setOnClickListener(new MyClickListener());

		for (int i = 0; i < idOfText.length; i++) {
			txtView[i] = (TextView) super.findViewById(idOfText[i]);
		}
	}

	/**
	 * Highlights the pair that starts at id and resets all other labels. For example, id = 2 gives
	 * indexes 2 and 3 dogColor2, and indexes 0, 1 and 4 to 7 dogColor1.
	 */
	private void setTColor(int id) {
		for (int i = 0; i < idOfText.length; i++) {
			if (id == i) {
				txtView[i].setTextColor(txtView[i].getResources().getColor(
						R.color.dogColor2));
			} else if ((id + 1) == i) {
				txtView[i].setTextColor(txtView[i].getResources().getColor(
						R.color.dogColor2));
			} else {
				txtView[i].setTextColor(txtView[i].getResources().getColor(
						R.color.dogColor1));
			}
		}
	}

	/**
	 * 悬浮窗口
	 */
	private void getPopupWindow() {
		// On later opens the popup built earlier is dismissed and reused. Dismissing it fires the
		// dismiss listener, which sets alpha to 1, before the dim below is applied again. The
		// caller then shows the popup.
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
		// 设置透明度
		lp = getWindow().getAttributes();
		// Dims the activity behind the popup, each time it opens. The dismiss listener restores
		// alpha 1.
		lp.alpha = 0.31f;
		getWindow().setAttributes(lp);
	}

	@SuppressLint("InflateParams")
	private void initPopupWindow() {
		// The popup is sized from the display: four fifths of the width and three fifths of the
		// height. Division comes first, so 1080 x 1920 gives 1080 / 5 * 4 = 864 and 1920 / 5 * 3 =
		// 1152.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		popupWindow_view = getLayoutInflater().inflate(
				R.layout.popupwindow_yuyuetime, null, false);
		// 设置圆角
		popupWindow_view.setBackgroundResource(R.drawable.rounded_corners_view);
		popupWindow_view.getBackground().setAlpha(220);
		// 创建弹出窗口
		popupWindow = new PopupWindow(popupWindow_view, screenWidth / 5 * 4,
				screenHeight / 5 * 3, true);
		// A non-null background, even an empty one, is what lets a PopupWindow close on outside
		// touches and the back key on older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// ※添加弹出、弹出关闭事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置半透明背景消失
				lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		butOrderNext = (Button) popupWindow_view
				.findViewById(R.id.order_pay_next);
		butOrderNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the day label and the slot, for example 今天 and 9:00 - 10:30 become
				// "今天,9:00 - 10:30".
				Pets.pTime = Pets.pTimeDate + "," + Pets.pTimeTime;
				getFirstOrder();
			}
		});

		// 预约服务时间
		timeScrollPager1 = (VerticalScrollAutoSelector) popupWindow_view
				.findViewById(R.id.timeVerticalScrollPager);
		timeScrollPager2 = (VerticalScrollAutoSelector) popupWindow_view
				.findViewById(R.id.timeVerticalScrollPager2);
		// getWeeksData2 runs first and sets pNotTodayService and pTimeDate. The day listener
		// depends on pNotTodayService. getTimesData then sets pTimeTime to its first slot as the
		// default choice.
		adapter1 = new TimeScrollPagerAdapter(getWeeksData2());
		timeScrollPager1.setAdapter(adapter1);
		adapter2 = new TimeScrollPagerAdapter(getTimesData());
		timeScrollPager2.setAdapter(adapter2);
		timeScrollPager1
				.setOnItemSelectedListener(new VerticalScrollAutoSelector.OnItemSelectedListener() {
					@Override
					public void onNothingSelected(
							VerticalScrollAutoSelector parent) {

					}

					@Override
					public void onItemSelected(VerticalScrollAutoSelector parent,
							View view, int position, int id) {
						System.out.println(position);
						// Position 0 rebuilds the time list from today's remaining slots, unless no
						// slot is left today and position 0 is tomorrow. Tomorrow lists every slot.
						// Each rebuild also resets Pets.pTimeTime to the first entry.
						if (position == 0 && !Pets.pNotTodayService) {
							// 静态设置，记录到缓存中
							adapter2 = new TimeScrollPagerAdapter(
									getTimesData());
							Pets.pTimeDate = "今天";
							timeScrollPager2.setAdapter(adapter2);
						} else if (position == 1 || Pets.pNotTodayService) {
							Pets.pTimeDate = "明天";
							Pets.pTimeTime = null;
							adapter2 = new TimeScrollPagerAdapter(
									getTimesData2());
							timeScrollPager2.setAdapter(adapter2);
						}
					}
				});
		timeScrollPager2
				.setOnItemSelectedListener(new VerticalScrollAutoSelector.OnItemSelectedListener() {
					@Override
					public void onNothingSelected(
							VerticalScrollAutoSelector parent) {

					}

					@Override
					public void onItemSelected(VerticalScrollAutoSelector parent,
							View view, int position, int id) {
						// The cast holds because TimeScrollPagerAdapter.getView always returns a
						// TextView.
						Pets.pTimeTime = (String) ((TextView) view).getText();
					}
				});
		// 获取弹窗宽度和高度
		setPopupWindowHeight(popupWindow.getHeight());
		setPopupWindowWidth(popupWindow.getWidth());
	}

	public int getPopupWindowWidth() {
		return popupWindowWidth;
	}

	public void setPopupWindowWidth(int popupWindowWidth) {
		this.popupWindowWidth = popupWindowWidth;
	}

	public int getPopupWindowHeight() {
		return popupWindowHeight;
	}

	public void setPopupWindowHeight(int popupWindowHeight) {
		this.popupWindowHeight = popupWindowHeight;
	}

	/** get weeks data */
	private List<String> getWeeksData() {
		List<String> datas = new ArrayList<String>();
		datas.add("今天" + "\n(" + weeks[day - 1] + ")");
		datas.add("明天" + "\n(" + weeks[day % 7] + ")");
		return datas;
	}

	private List<String> getWeeksData2() {
		// datas1 collects today's remaining slots only to decide whether today is offered; datas2
		// is the day list that is returned.
		List<String> datas1 = new ArrayList<String>();
		List<String> datas2 = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 设置时间格式
		Date da1 = DateOfString.StringToDate(sdf.format(new Date()), "HH:mm");
		// Each entry is the start time of the times entry with the same index.
		String date1[] = new String[] { "7:30", "9:00", "10:30", "12:00",
				"13:30", "15:00" };
		for (int i = 0; i < times.length; i++) {
			Date da2 = DateOfString.StringToDate(date1[i], "HH:mm");
			// Both Dates are parsed from HH:mm text with the same pattern. A slot counts only if
			// its start is strictly after now, so at 9:00 the 9:00 slot is gone and 10:30 onward
			// remain.
			if (da1.before(da2)) {
				datas1.add(times[i]);
			}

		}
		// With no slot left today, for example at 15:10, the list holds only tomorrow and
		// pNotTodayService makes index 0 mean tomorrow in the day listener.
		if (datas1.isEmpty()) {
			Pets.pNotTodayService = true;
		} else {
			Pets.pNotTodayService = false;
			datas2.add("今天" + "\n(" + weeks[day - 1] + ")");
		}
		if (!Pets.pNotTodayService) {
			Pets.pTimeDate = "今天";
		} else {
			Pets.pTimeDate = "明天";
		}
		datas2.add("明天" + "\n(" + weeks[day % 7] + ")");
		return datas2;
	}

	/** get times data */
	private List<String> getTimesData() {
		// Lists today's slots that start strictly after the current time. At 10:00 that gives four
		// entries, from 10:30 - 12:00 through 15:00 - 16:30, and at exactly 10:30 the 10:30 slot
		// is dropped.
		List<String> datas = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 设置时间格式
		Date da1 = DateOfString.StringToDate(sdf.format(new Date()), "HH:mm");
		String date1[] = new String[] { "7:30", "9:00", "10:30", "12:00",
				"13:30", "15:00" };
		for (int i = 0; i < times.length; i++) {
			Date da2 = DateOfString.StringToDate(date1[i], "HH:mm");
			if (da1.before(da2)) {
				datas.add(times[i]);
			}
		}
		// After the last start time nothing qualifies, so the full day is listed instead; this
		// matches the tomorrow-only case set by getWeeksData2.
		if (datas.isEmpty()) {
			for (int i = 0; i < times.length; i++) {
				datas.add(times[i]);
			}
		}
		// The first listed slot becomes the default pTimeTime until the time selector reports a
		// selection. The list is never empty at this point, so get(0) is always in range.
		Pets.pTimeTime = datas.get(0);
		return datas;
	}

	private List<String> getTimesData2() {
		// Tomorrow has no cut-off, so all six slots are listed and the first is the default.
		List<String> datas = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			datas.add(times[i]);
		}
		Pets.pTimeTime = datas.get(0);
		return datas;
	}

	/**
	 * TimeScrollPager adapter.
	 */
	class TimeScrollPagerAdapter extends VerticalScrollAutoSelector.AutoSelectorAdapter {
		private List<String> datas;

		public TimeScrollPagerAdapter(List<String> datas) {
			this.datas = datas;
		}

		/**
		 * The id argument is not used; the call only forwards to the base notifyDataSetChanged.
		 */
		public void notifyDataSetChanged(int id) {
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemsCountPerGroup() {
			// The value 3 is reported to the selector as the number of items per group.
			return 3;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public int getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// A recycled view is reused when offered. Otherwise a new TextView is created, and
			// both paths restyle it and set the text.
			if (convertView == null) {
				tv = new TextView(MainActivity.this);
			} else {
				tv = (TextView) convertView;
			}
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			tv.setText("" + datas.get(position));
			return tv;
		}
	}

	/**
	 * Clears the shared order list and refills it on a background thread, then runs then on the UI
	 * thread.
	 */
	private void getOrderList(final Runnable then) {
		// The list is cleared and the page is reset to 1 on the calling thread before the fetch
		// thread starts.
		Pets.pOrderList.clear();
		Pets.pPage = 1;
		Thread td = new Thread(new Runnable() {
			@Override
			public void run() {
				httpUrlCon huc1 = new httpUrlCon();
				huc1.testHttpUrlConLookOrder();
				// then is posted to the UI thread only after testHttpUrlConLookOrder returns. If
				// that call throws, then never runs.
				runOnUiThread(then);
			}
		});
		td.start();
	}

	private void getFirstOrder() {
		// isFirstOrder defaults to true, so with no saved value the user is sent to OrderNewForm.
		// When it is false, the saved contact fields are copied into Pets and the user goes to
		// OrderPay. A missing saved field becomes an empty string.
		SharedPreferences sharedPreferences = getSharedPreferences("mc",
				MODE_PRIVATE);
		boolean isOrder = sharedPreferences.getBoolean("isFirstOrder", true);
		if (!isOrder) {
			Pets.pPeople = sharedPreferences.getString("localPPeople", "");
			Pets.pPhoneNum = sharedPreferences.getString("localPPhone", "");
			Pets.pAddress = sharedPreferences.getString("localPAddres", "");
			intent.setClass(MainActivity.this, OrderPay.class);
			// The popup is dismissed before leaving, which also runs its dismiss listener and
			// restores full window alpha.
			popupWindow.dismiss();
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else {
			intent.setClass(MainActivity.this, OrderNewForm.class);
			popupWindow.dismiss();
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	private class MyClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_home_contact:
				intent.setClass(MainActivity.this, ContactForUs.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case R.id.top_home_allorder:
				// A null phone number sends the user to the new-order form instead of fetching
				// orders.
				if (Pets.pPhoneNum == null) {
					intent.setClass(MainActivity.this, OrderNewForm.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					// MyAllOrder opens once the fetch thread has finished.
					getOrderList(new Runnable() {
						public void run() {
							intent.setClass(MainActivity.this, MyAllOrder.class);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					});
				}
				break;
			case R.id.order_yuyue_time:
				// Without a chosen dog size the click does nothing. getPopupWindow builds the
				// popup on first use, so popupWindow is non-null at showAtLocation.
				if (Pets.petSelect) {
					getPopupWindow();
					popupWindow.showAtLocation(
							(View) findViewById(R.id.main_home_layout),
							Gravity.CENTER, 0, 0);
				}
				break;
			}
		}
	}

	class MyImageClickListener implements View.OnClickListener {
		/**
		 * The start index passed to setTColor: 0, 2, 4 and 6 for the four sizes in button order.
		 */
		private int count;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_select_dog_1:
				// Each case marks a size as chosen and stores its size label and price text in
				// Pets. It then swaps the button images and shows only that size's info layout.
				Pets.petSelect = true;
				Pets.pWeight = "小型";
				Pets.pPrice = "25";
				count = 0;
				setTColor(count);
				buttons[0].setBackgroundResource(dogDrawables2[0]);
				buttons[1].setBackgroundResource(dogDrawables1[1]);
				buttons[2].setBackgroundResource(dogDrawables1[2]);
				buttons[3].setBackgroundResource(dogDrawables1[3]);
				// 显示选中狗狗个数信息
				layouts[0].setVisibility(View.VISIBLE);
				layouts[1].setVisibility(View.INVISIBLE);
				layouts[2].setVisibility(View.INVISIBLE);
				layouts[3].setVisibility(View.INVISIBLE);
				break;
			case R.id.home_select_dog_2:
				Pets.petSelect = true;
				Pets.pWeight = "中型";
				Pets.pPrice = "35";
				count = 2;
				setTColor(count);
				buttons[0].setBackgroundResource(dogDrawables1[0]);
				buttons[1].setBackgroundResource(dogDrawables2[1]);
				buttons[2].setBackgroundResource(dogDrawables1[2]);
				buttons[3].setBackgroundResource(dogDrawables1[3]);
				layouts[1].setVisibility(View.VISIBLE);
				layouts[0].setVisibility(View.INVISIBLE);
				layouts[2].setVisibility(View.INVISIBLE);
				layouts[3].setVisibility(View.INVISIBLE);
				break;
			case R.id.home_select_dog_3:
				Pets.petSelect = true;
				Pets.pWeight = "大型";
				Pets.pPrice = "65";
				count = 4;
				setTColor(count);
				buttons[0].setBackgroundResource(dogDrawables1[0]);
				buttons[1].setBackgroundResource(dogDrawables1[1]);
				buttons[2].setBackgroundResource(dogDrawables2[2]);
				buttons[3].setBackgroundResource(dogDrawables1[3]);
				layouts[2].setVisibility(View.VISIBLE);
				layouts[1].setVisibility(View.INVISIBLE);
				layouts[0].setVisibility(View.INVISIBLE);
				layouts[3].setVisibility(View.INVISIBLE);
				break;
			case R.id.home_select_dog_4:
				Pets.petSelect = true;
				Pets.pWeight = "超大型";
				Pets.pPrice = "85";
				count = 6;
				setTColor(count);
				buttons[0].setBackgroundResource(dogDrawables1[0]);
				buttons[1].setBackgroundResource(dogDrawables1[1]);
				buttons[2].setBackgroundResource(dogDrawables1[2]);
				buttons[3].setBackgroundResource(dogDrawables2[3]);
				layouts[3].setVisibility(View.VISIBLE);
				layouts[1].setVisibility(View.INVISIBLE);
				layouts[2].setVisibility(View.INVISIBLE);
				layouts[0].setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exit() and is not passed to super, so only exit() reacts to it. Every other
		// key keeps the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void exit() {
		// The first press arms isExit, shows the toast and schedules message 0 two seconds ahead.
		// A second press before that message arrives goes to the home screen and then calls
		// System.exit(0).
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
}
