/*
 * Collects and submits a user's basic profile: head image, nickname, sex, height, birthday, city,
 * education and income. An intent extra picks the mode: edit mode works on the object returned by
 * cloning the stored user info and locks nickname and sex, while registration works on the shared
 * registration object and shows those rows. onCreate fills the views from that working PersonInfo,
 * asks the user logic for the server's base info (the reply replaces the working object and
 * refreshes the views), loads the province and city table from an asset spreadsheet on a worker
 * thread, and builds the option lists. Dialogs and picker results write into the working object;
 * submit validates it and passes it to the user logic, whose reply message either closes the
 * screen or moves on to the work step.
 */
package com.welnetix.weiyi.activityies.logo.info;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.widget.PhotoWallActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.ExecutorFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.BottomDialog;
import com.welnetix.weiyi.component.widget.dialog.CityDialog;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ChooseItem;
import com.welnetix.weiyi.model.CityModel;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.DateUtil;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 基本资料
 * 
 */
public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request codes matched in onActivityResult: a camera result goes on to cropping under
	 * REQUEST_CLIP, while album and crop results are read from pathSave directly.
	 */
	private final int REQUEST_PHOTO=10;
	private final int REQUEST_CAREMA=11;
	private final int REQUEST_CLIP=12;
	
	private IUserLogic mUserLogic;
	private ILocalLogic mLocalLogic;
	private RelativeLayout rl_nick,rl_head,rl_sex;
	private LinearLayout tp_left;
	private EditText et_nick,et_height;
	private ImageView iv_head;
	private TextView tv_birth,tv_head_status;
	private TextView tv_salary1,tv_xueli1,tv_city;
	private RadioButton rb_man,rb_woman;
	private Button btn;
	private RadioGroup rg_sex;
	public static final String MODE_EDIT="mode_edit";
	public static final String BASIC_EDIT="basic_edit";
	private String sex;
	private DatePickerDialog dateDialog;
	private BottomDialog bottomDailog;
	private CityDialog cityDialog;
	/**
	 * path is the fixed camera output file; pathSave is the picked or cropped head file, renamed
	 * each time the head dialog opens; head64 and headurl come from the intent.
	 */
	private String path=ClientGlobal.Path.HeadCameraFile,pathSave,head64,headurl;
	/**
	 * Default city code and name, written into the working object by setView in registration mode.
	 */
	private String cityCode="340", cityName="深圳",xueli_title="选择您的学历状况";
	private  ArrayList<ChooseItem> xueli_array=new ArrayList<ChooseItem>();;
	
	private String salary_title="请选择你的年收入范围";
	private  ArrayList<ChooseItem> salary_array=new ArrayList<ChooseItem>();;
	
	private ArrayList<CityModel> provinceList = new ArrayList<CityModel>();
	private HashMap<String, ArrayList<CityModel>> cityMap = new HashMap<String, ArrayList<CityModel>>();
	/**
	 * Province and city indexes from the last city choice, passed back to the dialog so it reopens
	 * on them.
	 */
	private int select_province;
	private int select_city;
	//头像选择菜单选项
	private ArrayList<ChooseItem> imgArray = new ArrayList<ChooseItem>();
	/**
	 * complete comes from the stored user info and decides the title-bar buttons, the back-press
	 * behaviour and whether submit asks for confirmation.
	 */
	private boolean EDITMODE=false,complete;
	ClientApplication clientApplication;
	
	private PersonInfo personTmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientApplication=(ClientApplication) getApplication();
		setContentView(R.layout.activity_basicinfo);
		// A screen rebuilt while the camera or album was open reads the clip path it had asked for.
		if(savedInstanceState!=null){
			pathSave=savedInstanceState.getString("save_path");
		}
		EDITMODE=getIntent().getBooleanExtra(MODE_EDIT, false);
		head64=getIntent().getStringExtra("head64");
		headurl=getIntent().getStringExtra("headurl");
		if(EDITMODE){
			// Edit mode works on the clone; registration writes straight into the object held as
			// Util's registration info.
			personTmp=(PersonInfo) Util.getInstance().getUserInfo().clone();
		}else{
			personTmp=Util.getInstance().getRegInfo();
		}
		// Must run before initView, which reads complete to set up the title bar.
		checkComplete();
		initView();
		setView();
		// Answered asynchronously through handleStateMessage, which replaces personTmp and calls
		// setView again.
		mUserLogic.queryBaseInfo();
		// Fills provinceList and cityMap on a worker thread; the city dialog is handed these same
		// collections when first opened.
		readExcel();
		initDialog();
		initData();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the head file path across recreation so onActivityResult can still find the picked
		// or cropped image.
		outState.putString("save_path", pathSave);
	}
	private void checkComplete() {
		// A complete flag of 0 means the profile is unfinished; any other value counts as
		// complete.
		if (Util.getInstance().getUserInfo().complete == 0) {
			complete = false;
		}else {
			complete = true;
		}
	}
	private void initData() {
		// Education ids run "1" to "7" and income ids "10000" to "10008"; the chosen id is stored
		// on personTmp and later parsed to an int for getInfoStr in setView.
		xueli_array.add(new ChooseItem("初中", "1"));
		xueli_array.add(new ChooseItem("中专／职高／技校", "2"));
		xueli_array.add(new ChooseItem("高中", "3"));
		xueli_array.add(new ChooseItem("大专", "4"));
		xueli_array.add(new ChooseItem("本科", "5"));
		xueli_array.add(new ChooseItem("硕士", "6"));
		xueli_array.add(new ChooseItem("博士", "7"));
		salary_array.add(new ChooseItem("3万以下", "10000"));
		salary_array.add(new ChooseItem("3-5万", "10001"));
		salary_array.add(new ChooseItem("5-8万", "10002"));
		salary_array.add(new ChooseItem("8-12万", "10003"));
		salary_array.add(new ChooseItem("12-20万", "10004"));
		salary_array.add(new ChooseItem("20-50万", "10005"));
		salary_array.add(new ChooseItem("50-100万", "10006"));
		salary_array.add(new ChooseItem("100-500万", "10007"));
		salary_array.add(new ChooseItem("500万以上", "10008"));
	}
	
	private void initView() {
		setTitle(getString(R.string.basicinfo));
		rl_head=(RelativeLayout) findViewById(R.id.rl_head);
		rl_head.setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);
		findViewById(R.id.rl_salary).setOnClickListener(this);
		findViewById(R.id.rl_xueli).setOnClickListener(this);
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		tp_left=(LinearLayout) findViewById(R.id.tp_left);
		// Unfinished profile: the back arrow is hidden and the right title text becomes the
		// next-step action wired to submit; otherwise the back arrow is shown and closes the
		// screen.
		if(!complete){
			tp_left.setVisibility(View.GONE);
			getRightTextView().setText(R.string.nextstep);
			findViewById(R.id.tp_right).setOnClickListener(this);
		}else{
			tp_left.setVisibility(View.VISIBLE);
			tp_left.setOnClickListener(this);
		}
		btn=(Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		
		
		
		rl_nick=(RelativeLayout) findViewById(R.id.rl_nick);
		rl_sex=(RelativeLayout) findViewById(R.id.rl_sex);
		iv_head=(ImageView) findViewById(R.id.iv_add);
		tv_head_status=(TextView) findViewById(R.id.tv_head_status);
		et_nick=(EditText) findViewById(R.id.et_nick);
		et_height=(EditText) findViewById(R.id.et_height);
		tv_birth=(TextView) findViewById(R.id.tv_birth2);
		tv_salary1=(TextView) findViewById(R.id.tv_salary1);
		tv_xueli1=(TextView) findViewById(R.id.tv_xueli1);
		tv_city=(TextView) findViewById(R.id.tv_loc2);
		
		
		
		rb_man=(RadioButton) findViewById(R.id.rb_man);
		rb_woman=(RadioButton) findViewById(R.id.rb_woman);
		rg_sex=(RadioGroup) findViewById(R.id.rg_sex);
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Sex code 2 is man and 1 is woman; the unset value 0 fails the submit check.
				if (checkedId == R.id.rb_man) {
					personTmp.sex = 2;
				} else if (checkedId == R.id.rb_woman) {
					personTmp.sex = 1;
				}
			}
		});
	}
	void setView(){
		// img_status 0, 1 and 2 map to checking, passed and failed texts; other values leave the
		// label unchanged.
		switch (personTmp.img_status) {
		case 0:
			tv_head_status.setText(R.string.head_checking);
			break;
		case 1:
			tv_head_status.setText(R.string.head_checked);
			break;
		case 2:
			tv_head_status.setText(R.string.head_check_faile);
			break;

		default:
			break;
		}
	
		// Edit mode fills only the fields that already hold values; a set nickname or sex is also
		// disabled, and both rows are hidden.
		if(EDITMODE){
			ImageLoader.getInstance().displayImage(personTmp.headUrl, iv_head);
			if(!StringUtil.isNullOrEmpty(personTmp.name)){
				et_nick.setText(personTmp.name);
				et_nick.setSelection(et_nick.length());
				et_nick.setEnabled(false);
			}
			// Checking a radio button fires the listener, which writes the same sex code back to
			// personTmp.
			if(personTmp.sex==2){
				rb_man.setChecked(true);
				rb_man.setEnabled(false);
				rb_woman.setEnabled(false);
			}else if(personTmp.sex==1){
				rb_woman.setChecked(true);
				rb_man.setEnabled(false);
				rb_woman.setEnabled(false);
			}
			if(!StringUtil.isNullOrEmpty(personTmp.city)){
				tv_city.setText(personTmp.city);
				cityName=personTmp.city;
				cityCode=personTmp.cityCode;
			}
			// birthday is in milliseconds; Calendar months start at 0, so July arrives as 6 and is
			// shown as 7.
			if(personTmp.birthday!=0){
				Calendar cTime = Calendar.getInstance();
				cTime.setTimeInMillis(personTmp.birthday);
				tv_birth.setText(DateUtil.getBirthdayStr(cTime.get(Calendar.YEAR), cTime.get(Calendar.MONTH) + 1, cTime.get(Calendar.DAY_OF_MONTH)));
			}
			if(!StringUtil.isNullOrEmpty(personTmp.height)){
				et_height.setText(personTmp.height);
				et_height.setSelection(et_height.length());
			}
			if(!StringUtil.isNullOrEmpty(personTmp.salary)){
				tv_salary1.setText(Util.getInstance()
						.getInfoStr(getApplicationContext(),Integer.parseInt(personTmp.salary)));
			}
			if(!StringUtil.isNullOrEmpty(personTmp.xueli)){
				tv_xueli1.setText(Util.getInstance()
						.getInfoStr(getApplicationContext(), Integer.parseInt(personTmp.xueli)));
			}
			btn.setText(R.string.save);
			rl_nick.setVisibility(View.GONE);
			rl_sex.setVisibility(View.GONE);
		}else if(!EDITMODE){
			// Registration shows the intent's local head file if it exists, sets the city label to
			// the default text and writes the current cityName and cityCode into personTmp.
			File f = new File(headurl);
			if (f != null && f.exists()) {
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(headurl), iv_head);
			}
			tv_city.setText("深圳");
			personTmp.city=cityName;
			personTmp.cityCode=cityCode;
			btn.setText(R.string.nextstep);
			rl_nick.setVisibility(View.VISIBLE);
			rl_sex.setVisibility(View.VISIBLE);
		}
		
		
	}
	/** 初始化弹出菜单 */
	private void initDialog() {
		bottomDailog = new BottomDialog(this);
		// Order matters: index 0 opens the camera and index 1 the album in showHeadDialog.
		imgArray.add(new ChooseItem(getString(R.string.attach_take_pic), null));// 拍照
		imgArray.add(new ChooseItem(getString(R.string.photo_album), null));// 从相册
	}

	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case LogicMessage.UserMsg.BASEINFO_UPDATE_ERROR: // update base info failed
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.update_error);
			break;
		case LogicMessage.UserMsg.REQUEST_BASEINFO_OK: // base info loaded
			dismissLoadDialog();
			// The server's object replaces the working one; in registration mode the head data
			// from the intent is copied onto it so the head check in submit still sees it.
			personTmp=(PersonInfo) message.obj;
			if(!EDITMODE){
				personTmp.head64=head64;
				personTmp.headUrl=headurl;
			}
			setView();
			break;
		case LogicMessage.UserMsg.REQUEST_BASEINFO_ERROR: // loading base info failed
			dismissLoadDialog();
		
			break;
		case LogicMessage.UserMsg.BASEINFO_UPDATE_OK: // base info updated
			dismissLoadDialog();
			PersonInfo obj = (PersonInfo) message.obj;
			// After a successful save the app is marked active; edit mode closes with a toast,
			// registration continues to WrokActivity carrying the mode flag.
			clientApplication.setIsActive(true);
			if (EDITMODE) {
				showToast(getString(R.string.update_ok));
				finish();
			} else {
				Intent i = new Intent(this, WrokActivity.class);
				i.putExtra(MODE_EDIT, EDITMODE);
				startActivity(i);
				finish();
			}

			

			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
		
		mLocalLogic = LogicFactory.getLogicByClass(ILocalLogic.class);
	}
	
	
	/** 读取省市数据 */
	private void readExcel() {
		final AssetManager am = getAssets();
		ExecutorFactory.executeThread(new Runnable() {
			@Override
			public void run() {
				// Columns are id, parent id, title and type. Type 1 rows are provinces and get an
				// empty city list; type 2 rows are appended under their parent id, creating the
				// list if a city comes before its province. Other types are skipped, and read
				// errors only print, keeping whatever rows were loaded.
				try (InputStream is = am.open("city.xls")) {
					Workbook wb = Workbook.getWorkbook(is);
					Sheet sheet = wb.getSheet(0);
					int row = sheet.getRows();
					for (int i = 0; i < row; i++) {
						CityModel model = new CityModel();
						model.id = sheet.getCell(0, i).getContents();
						model.parentid = sheet.getCell(1, i).getContents();
						model.title = sheet.getCell(2, i).getContents();
						model.type = sheet.getCell(3, i).getContents();
						if ("1".equalsIgnoreCase(model.type)) {
							provinceList.add(model);
							if (!cityMap.containsKey(model.id)) {
								cityMap.put(model.id, new ArrayList<CityModel>());
							}
						} else if ("2".equalsIgnoreCase(model.type)) {
							if (!cityMap.containsKey(model.parentid)) {
								cityMap.put(model.parentid, new ArrayList<CityModel>());
							}
							cityMap.get(model.parentid).add(model);
						}
					}
					wb.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (BiffException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showXueli(){
		bottomDailog.showAlert(xueli_title, xueli_array, new BottomDialog.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// The index is shifted by one: whichButton 5 picks xueli_array[4], with id "5";
				// zero or below changes nothing.
				if (whichButton > 0) {
					ChooseItem item = xueli_array.get(whichButton - 1);
					tv_xueli1.setText(item.title);
					personTmp.xueli = item.id;
				}
				
			}
		});
	}
	private void showSalary(){
		bottomDailog.showAlert(salary_title, salary_array, new BottomDialog.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// Same shift as education: whichButton 1 picks the first income band, id "10000".
				if (whichButton > 0) {
					ChooseItem item = salary_array.get(whichButton - 1);
					tv_salary1.setText(item.title);
					personTmp.salary =item.id;
				}
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_head:
			showHeadDialog();
			break;
		case R.id.rl_city:
			showCityDialog();
			break;
		case R.id.rl_birthday:
			showDateDialog();
			break;
		case R.id.rl_salary:
			showSalary();
			break;
		case R.id.rl_xueli:
			showXueli();
			break;
		case R.id.btn:
			submit();
			break;
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			submit();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 提交数据 
	 */
	private void submit(){
		// sex is cleared and then rebuilt as display text for the confirmation dialog.
		sex=null;
			personTmp.name = et_nick.getEditableText().toString();
			personTmp.height = et_height.getEditableText().toString();
			// Shows the incomplete toast if any field is missing: empty nickname or height, no
			// city, sex 0, no head64 in registration only, or salary, education or city code
			// converting to 0.
			if(personTmp.name.length()==0||personTmp.height.length()==0||StringUtil.isNullOrEmpty(personTmp.city)
					||personTmp.sex==0||(StringUtil.isNullOrEmpty(personTmp.head64)&&!EDITMODE)
					||StringUtil.StringToInt(personTmp.salary)==0||StringUtil.StringToInt(personTmp.xueli)==0||StringUtil.StringToInt(personTmp.cityCode)==0){
				showToast(getString(R.string.incomplete_baseinfo));
				
			}else{
				int  height=Integer.valueOf(personTmp.height);
				// Both bounds are exclusive: 170 passes, while 50 and 300 show the height hint.
				if(50<height&&height<300){
					if(personTmp.sex==1){
						sex="女";
					}
					if(personTmp.sex==2){
						sex="男";
					}
					// First registration asks for confirmation, since the dialog text says
					// nickname and sex can't be changed later; only the right button submits, and
					// the left one leaves the form open.
					if(!complete){
						WYDialog wyd=new WYDialog(this);
						wyd.setContent("请您确定以下注册信息\n注册后不可修改\n昵称:"+personTmp.name+"\n性别:"+sex);
						wyd.setCallback(new WYDialog.Callback() {
							
							@Override
							public void onRight() {
								showProgressDialog(getString(R.string.dlg_waitting));
								mUserLogic.updateBaseInfo(personTmp);
							}
							
							@Override
							public void onLeft() {
								
							}
						});
						wyd.show();
					}else{
						showProgressDialog(getString(R.string.dlg_waitting));
						mUserLogic.updateBaseInfo(personTmp);
					}
				}else{
					showToast(getString(R.string.height_error_hint));
				}
			}

		
	}

	/** 打开头像选择对话框 */	
	private void showHeadDialog() {
		// Every opening of the dialog picks a new timestamped file name, so each pick writes to a
		// fresh file.
		pathSave = ClientGlobal.Path.HeadClipFilePrefix + System.currentTimeMillis() + ".jpg";
		
		bottomDailog.showAlert(null, imgArray, new BottomDialog.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// The camera writes the full image to the fixed path; the album screen is told to
				// save its result at pathSave.
				if (whichButton == 0) {
					Intent i = new Intent();
					i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
					startActivityForResult(i, REQUEST_CAREMA);
				} else if (whichButton == 1) {
					Intent i = new Intent(BasicInfoActivity.this, PhotoWallActivity.class);
					i.putExtra("pick_mode", PhotoWallActivity.MODE_HEAD);
					i.putExtra("save_path", pathSave);
					startActivityForResult(i, REQUEST_PHOTO);
				} 
			}
		});
	}

	/** 日期选择器 */
	private void showDateDialog() {
		Calendar c = Calendar.getInstance();
		// Default picker date is 1 July 1990.
		c.set(1990, Calendar.JULY, 1);
		// A stored birthday overrides the default; 0 or a negative value keeps 1 July 1990.
		if (personTmp.birthday > 0) {
			c.setTimeInMillis(personTmp.birthday);
		}
		dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The text uses the 1-based month, while getTimeInMillis is given the picker's
				// 0-based month.
				personTmp.birthStr = DateUtil.getBirthdayStr(year, monthOfYear + 1, dayOfMonth);
				personTmp.birthday = DateUtil.getTimeInMillis(year, monthOfYear, dayOfMonth);
				tv_birth.setText(personTmp.birthStr);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();

	}

	/** 选择城市 */
	private void showCityDialog() {
		// The dialog is built on first open with the province list and city map objects; later
		// opens reuse it and restore the last selection.
		if (cityDialog == null) {
			cityDialog = new CityDialog(this);
			cityDialog.setCity(provinceList, cityMap);
			cityDialog.setCallback(new CityDialog.OnCityChoose() {
				@Override
				public void onChoose(CityModel city, int selectProvince, int selectCity) {
					// A null choice leaves city, code and label unchanged.
					if (city != null) {
						select_province = selectProvince;
						select_city = selectCity;
						cityCode = city.id;
						cityName = city.title;
						
						personTmp.city=cityName;
						personTmp.cityCode=cityCode;
						tv_city.setText(cityName);
					}
				}
			});
		}
		cityDialog.setSelect(select_province, select_city);
		cityDialog.showDialog();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick leaves the head as it was. A camera shot
		// goes to HeadActivity with the raw file as input and pathSave as the crop output.
		if (resultCode == RESULT_OK) {
			if(requestCode==REQUEST_PHOTO){
				processImage();
			} else if (requestCode == REQUEST_CAREMA) {
				Intent i = new Intent(this, HeadActivity.class);
				i.putExtra("save_path", pathSave);
				i.putExtra("extra_path", path);
				startActivityForResult(i, REQUEST_CLIP);
			} else if (requestCode == REQUEST_CLIP) {
				processImage();
			} 
		}
	}

	private void processImage() {
		// Nothing happens unless a file exists at pathSave; if it does, it is shown and then
		// encoded.
		File f = new File(pathSave);
		if (f != null && f.exists()) {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(pathSave), iv_head);
			getBase64();

		}
	}
	private void getBase64() {
		showProgressDialog(getString(R.string.dlg_waitting));
		// Only message what 1 is handled: it closes the progress dialog and stores the encoded
		// string that submit checks in registration mode.
		mLocalLogic.decodeBase64(pathSave, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					dismissLoadDialog();
					personTmp.head64=(String) msg.obj;
				}
			}
		});
	}
	/**
	 * Time of the last back press that showed the exit tip.
	 */
	private long TIME_EXIT=0;
	private boolean flag = false;
	@Override
	public void onBackPressed() {
		// Unfinished profile: a second back press within 2000 ms logs out and opens the home
		// screen. Pressing at t and again at t+1500 exits; at t+2500 the tip shows again and the
		// time resets. A complete profile just closes the screen.
		if(!complete){
			long mNowTime = System.currentTimeMillis();
			if((mNowTime - TIME_EXIT) > 2000){
			showToast(getString(R.string.exit_tip));
						TIME_EXIT = mNowTime;
					}else{
						 ClientApplication.getInstance().logout(true);
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
		}else finish();
	}
}
