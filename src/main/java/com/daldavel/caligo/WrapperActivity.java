/*
 * Runs the native game inside an Android activity. It loads the native library and wires the
 * accelerometer, display, telephony, vibrator, Wi-Fi and sound services into the shared
 * WrapperManager and SoundManager singletons. It also attaches the shared touch handler and
 * renderer to the layout's GL surface. Key presses pass through getGameKeyCode into the static
 * event queue that touch events also fill. A chain of modal dialogs, starting at the License
 * dialog, checks SD-card and Wi-Fi state and ends either in exiting or in raising
 * WrapperManager.nativeDownloadProcess. Public methods let other code toggle the text input box,
 * drive the download screen and switch the input type.
 */
package com.daldavel.caligo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.IOException;

public class WrapperActivity extends Activity {
	static {
		// Runs when the class is first loaded, before onCreate, so native methods can be called
		// from the first lifecycle callback.
		System.loadLibrary("game");
	}
	
	private GyroManager gyroManager = GyroManager.getInstance();
	private WrapperManager wrapperManager = WrapperManager.getInstance();
	private SoundManager soundManager = SoundManager.getInstance();
	private GLSurfaceView wrapperView;
	/**
	 * Set to this in onCreate; the dialog click listeners use it to call showDialog for the next
	 * step of the setup chain.
	 */
	private WrapperActivity activity = null;
	
	private WrapperEventHandler handler = WrapperEventHandler.getInstance();
	private boolean showControls = false;

	public final static float __APP_PACKAGE_SIZE = 5.71f;
	public final static float __APP_PACKAGE_SE_SIZE = 2.92f;
	/**
	 * Japan version switch.
	 */
	public final static boolean ISJPNVER = false;
	/**
	 * Korea version switch.
	 */
	public final static boolean ISKORVER = false;
	/**
	 * Filled from this class's own package in onCreate and stays null until then.
	 */
	public static String packageName;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; the char values widen to int
	 * in those comparisons.
	 */
	public static final char Dialog_type_License = 16;
	public static final char Dialog_type_sdcard_notice = 17;
	public static final char Dialog_type_sdcard_error = 18;
	public static final char Dialog_type_wifi_notice = 19;
	public static final char Dialog_type_wifi_not_active = 20;
	public static final char Dialog_type_wifi_re_check = 21;
	public static final char Dialog_type_download_error = 22;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getClass().getPackage().getName();

		activity = this;

		// set the screen on
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// motion sensor
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The gyroManager listener gets accelerometer readings at the fastest rate and stays
		// registered until onDestroy, including while the activity is paused.
		sensorManager.registerListener(gyroManager, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		
		//	set the gyro object to the wrapperManager
		wrapperManager.setGyro(gyroManager.getGyro());
		
		// text object initialize
		wrapperManager.initTextView(this);

		// Must come before the findViewById calls below, which would return null without the
		// inflated layout.
		setContentView(R.layout.main);
		wrapperView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		
		// register listener
		wrapperView.setOnTouchListener(handler);
		// set our renderer to be the main renderer
		wrapperView.setRenderer(WrapperRenderer.getInstance());
		
		//	get device's display info.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wrapperManager.setDisplay(wm.getDefaultDisplay());
		
		//	telephony manager
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Each system service is handed to the WrapperManager singleton before setActivity.
		wrapperManager.setTelephonyManager(telephonyManager);
		
		//	set the android context to the soundmanager
		soundManager.setContext(this);
		
		// Vibrator init
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		wrapperManager.setVibrator(vibrator);
		
		//	wifi info object init
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wrapperManager.setWifiManager(wifiManager);
		
		//	add text view to rootview
		addContentView(WrapperManager.textView, wrapperManager.layout);
		
		//	set the activity context to the wrapper manager
		wrapperManager.setActivity(this);
		
		//	set the native text view `s property
		EditText edit = (EditText) findViewById(R.id.userinput);
		// Sizes the input box to a quarter of the display width; see setControlWidth for the
		// arithmetic.
		setControlWidth(edit, 25);
		setEditTextOnKeyListener(edit);
		setEditTextTextChangedListener(edit);
	}
	
	@Override 
	protected void onStart() { 
		super.onStart(); 
		// The FlurryAgent session opens in onStart and closes in onStop, so it spans the time the
		// activity is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	} 
	 
	@Override 
	protected void onStop() { 
		super.onStop(); 
		FlurryAgent.onEndSession(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView has to be paused and resumed together with the activity so that its render
		// thread pauses and resumes with it.
		wrapperView.onPause();
		wrapperManager.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wrapperView.onResume();
		wrapperManager.onResume();
	}

	public void onDestroy () {
		super.onDestroy();

		// stop the motion sensor
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Undoes the registration made in onCreate.
		sensorManager.unregisterListener(gyroManager);
		
		//	stop the sound
		soundManager.StopAll(true);
		wrapperManager.onDestroy();
	}

	/**
	 * Consumes every key while a dialog is showing, so Back and other keys can neither dismiss nor
	 * cancel it; the user has to press a button.
	 */
	private DialogInterface.OnKeyListener DialogKeyListener = new DialogInterface.OnKeyListener()
	{
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			return true;
		}
	};

	/**
	 * Shared action for refusing or exiting. finish is overridden below to do nothing, so
	 * System.exit is what ends the process.
	 */
	private DialogInterface.OnClickListener ClicktoFinish = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton)
		{
			finish();
			System.exit(0);
		}
	};

	/**
	 * Builds the setup dialogs by id. Agreeing to the License opens the SD-card notice. Agreeing
	 * there shows the SD-card error if storage is not mounted. Otherwise it shows the Wi-Fi notice
	 * when GetActiveWifi returns 1, and the Wi-Fi error if not. The Wi-Fi error offers Retry, 3G
	 * or Exit. Every path ends in either setting nativeDownloadProcess or exiting.
	 */
	protected Dialog onCreateDialog (int id)
	{
		Dialog dialog;
		if(id == Dialog_type_License)
		{
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("License")
				.setMessage(
						"Install Guide\n\n" +
						"Make sure your SD card is inserted for installing this game. " +
						"Your SD Card requirement shall be at least more than 8.63 MB available.\n\n\n" +
						"License Terms\n\n" +
						"Please read the below License Terms carefully and if you do not accept these terms, you shall not install and use this game software.\n\n" +
						"1. LICENSE\n\n" +
						"Nimbus Games grants you a non-exclusive, non-transferable, limited right and license to install and use the software.\n" +
						"Any terms and the rights granted to you by us do not give you any title or ownership of this game software and should not be construed as a sale or transfer of any intellectual property right in or to this game software.\n\n" +
						"2. RESTRICTIONS:\n\n" +
						"You shall not,\n" +
						"1) Use, copy, transfer or distribute this game software or part of it;\n" +
						"2) Modify, merge, translate, decompile or reverse engineer or create derivative works out of this game software;\n" +
						"3) Rent, loan, charge or otherwise deal in this game software or any part or interest therein or under this License Terms;\n" +
						"4) Use the software for any illegal or immoral purposes;\n" +
						"5) Sell, license, distribute or otherwise transfer this software or and copies without the express consent of us.\n\n" +
						"Installation will be proceeded if you accept these License Terms.")
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.showDialog(Dialog_type_sdcard_notice);
					}
				})
				.setNegativeButton("Disagree", ClicktoFinish)
				.setOnKeyListener(DialogKeyListener)
				.create();
		}
		else if(id == Dialog_type_sdcard_notice)
		{
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("SD-Card Notice")
				.setMessage("Additional resources will be downloaded to your SD card.\nDo you agree?")
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String sdStatus = Environment.getExternalStorageState();
						// Only MEDIA_MOUNTED passes; read-only or absent storage leads to the
						// SD-card error dialog.
						if(sdStatus.equals(Environment.MEDIA_MOUNTED))
						{
							if(WrapperManager.GetActiveWifi() == 1)
							{
								activity.showDialog(Dialog_type_wifi_notice);
							}
							else
							{
								activity.showDialog(Dialog_type_wifi_not_active);
							}
						}
						else
						{
							activity.showDialog(Dialog_type_sdcard_error);
						}
					}
				})
				.setNegativeButton("Disagree", ClicktoFinish)
				.setOnKeyListener(DialogKeyListener)
				.create();
		}
		else if(id == Dialog_type_sdcard_error)
		{
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("SD-Card Error")
				.setMessage("Unwritable SD-card.\nYou need a writable SD-card.")
				.setPositiveButton("Accept", ClicktoFinish)
				.setOnKeyListener(DialogKeyListener)
				.create();
		}
		else if(id == Dialog_type_wifi_notice)
		{
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("Wi-fi Notice")
				.setMessage("Wi-fi connection is available, now.\nDo you want to download the additional resources by using Wi-fi networks?")
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Raises the static flag that records consent to download; the dialog
						// closes after the click.
						WrapperManager.nativeDownloadProcess = true;
					}
				})
				.setNegativeButton("Disagree", ClicktoFinish)
				.setOnKeyListener(DialogKeyListener)
				.create();
		}
		else if(id == Dialog_type_wifi_not_active)
		{
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("Wi-fi Error")
				.setMessage("Currently, Wi-fi connection is not available. Use 3g Networks or go to the 'Settings' to check your Wi-fi Networks.")
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Retry repeats the Wi-Fi check; a second failure leads to the recheck
						// dialog, which offers only 3G or refusal.
						if(WrapperManager.GetActiveWifi() == 1)
						{
							activity.showDialog(Dialog_type_wifi_notice);
						}
						else
						{
							activity.showDialog(Dialog_type_wifi_re_check);
						}
					}
				})
				.setNeutralButton("Use 3G Network", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						WrapperManager.nativeDownloadProcess = true;
					}
				})
				.setNegativeButton("Exit", ClicktoFinish)
				.setOnKeyListener(DialogKeyListener)
				.create();
		}
		else if(id == Dialog_type_wifi_re_check)
		{
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("Wifi recheck error")
				.setMessage("Still, unable to connect to Wi-fi networks. Would you like to use 3g networks to download it?")
				.setPositiveButton("Use 3G Network", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						WrapperManager.nativeDownloadProcess = true;
					}
				})
				.setNegativeButton("Refuse", ClicktoFinish)
				.setOnKeyListener(DialogKeyListener)
				.create();
			
		}
		else if(id == Dialog_type_download_error)
		{
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("Download error")
				.setMessage("Download failed. Please restart application.")
				.setPositiveButton("Accept", ClicktoFinish)
				.setOnKeyListener(DialogKeyListener)
				.create();
		}
		else
		{
			// Unknown ids produce no dialog.
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 *	To show or hide native inputbox
	 * @param show - type of boolean
	 *			if it is true the native inputbox will show
	 */
	public void showControls(boolean show) {
		// Kept in the field as well as applied to the container's visibility.
		showControls = show;
		
		FrameLayout layout = (FrameLayout) findViewById(R.id.hideInputContainer);
		layout.setVisibility(showControls ? FrameLayout.VISIBLE : FrameLayout.GONE);
		
		
		// Focus goes to the view that should receive keys: the GL view when the box is hidden, the
		// input box when it is shown.
		if( !showControls ) 
		{
			wrapperView.requestFocus();
		}
		else
		{
			EditText edit = (EditText) findViewById(R.id.userinput);
			edit.requestFocus();
		}
		
	}
	public void showDownloadView(boolean show) {
		FrameLayout layout = (FrameLayout) findViewById(R.id.hideDViewContainer);
		// GONE removes the download screen from the layout instead of just making it invisible.
		layout.setVisibility(show ? FrameLayout.VISIBLE : FrameLayout.GONE);
	}
	
	/**
	 * Prepares the download screen. Its exit button stops the native download before ending the
	 * process, and the background image is decoded from the file at bgImagePath.
	 */
	public void initializeDownloadView(String bgImagePath) {
		ImageView iv = (ImageView) findViewById(R.id.image_background);
		
		Button ExitButton = (Button) findViewById(R.id.DownloadExitButton);
		ExitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WrapperManager.nativeForceStopDownload();
				finish();
				System.exit(0);
			}
		});
		
		try {
			// A missing or unreadable file is caught as IOException and only logged, which leaves
			// the image view unchanged.
			FileInputStream fis = new FileInputStream(bgImagePath);
			// Data that cannot be decoded yields a null bitmap, and setting that clears the image
			// view.
			Bitmap loaderImage = BitmapFactory.decodeStream(fis);
			fis.close();

			iv.setImageBitmap(loaderImage);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void downloadViewStatus(int curSize, int totalSize, String message) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.progress_download);
		
		// Converts bytes to a percentage with integer division: 512 of 2048 gives 51200 / 2048 =
		// 25. totalSize must be nonzero, and curSize times 100 must fit in an int.
		pb.setProgress(curSize*100/totalSize);
		((TextView) findViewById(R.id.download_status_text)).setText(message);
	}

	/**
	 * Back does nothing here; onKeyDown also consumes it and queues it as a game key.
	 */
	@Override
	public void onBackPressed() {}
	
	/**
	 * Does nothing, so every finish call in this class leaves the activity open, and the exit
	 * paths rely on System.exit.
	 */
	@Override
	public void finish() {}
	
	/**
	 * Change the width of native view relative to the screen.
	 */
	private void setControlWidth(View view, int percent) {
		Display disp = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Example: a 480-pixel-wide display at 25 percent gives 480 * 25 / 100 = 120 pixels;
		// integer division drops any fraction.
		lp.width = disp.getWidth() * percent / 100;
		view.setLayoutParams(lp);
	}
	
	//	native view's action listener
	private void setEditTextOnKeyListener(EditText edit) {
		edit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// Only Enter key-down is handled. The text is read, the field is cleared, and the
				// string and callback flag are handed to WrapperManager's statics. Returning true
				// keeps Enter from reaching the field, while other keys return false so the field
				// edits normally.
				if( event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode ) 
				{
					EditText edit = (EditText) findViewById(R.id.userinput);
					
					String str = edit.getText().toString();
					edit.setText(null);
					
					WrapperManager.callUserInputCB = true;
					WrapperManager.userInputString = str;
					res = true;
				}
				return res;
			}
		});
	}
	
	private void setEditTextTextChangedListener(EditText edit) {
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Beeps on any change to the text, including the clearing done after Enter.
				soundManager.SoundPlay(soundManager.message_beep_soundID, false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void setEditTextInputType(int type) {
		EditText edit = (EditText) findViewById(R.id.userinput);
		
		// 0 selects short-message text, 1 selects digits; any other value leaves the current input
		// type as it is.
		switch(type)
		{
		case 0:
			edit.setInputType(
				InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
			break;
		case 1:
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		
	}
	
	/**
	 *  Maps an Android key code to the game's key code.
	 *  Returns -1 for keys the game does not use.
	 */
	public int getGameKeyCode(int keyCode) {
		// Starts at -1 so unlisted keys are reported as unused. Several Android keys share one
		// game code: KEYCODE_1 and KEYCODE_Q both give 49, and SPACE and MENU both give 10001.
		int key = -1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
			key = 73;
			break;
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_P:
		case KeyEvent.KEYCODE_SEMICOLON:
			key = 10000;
			break;
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_Q:
			key = 49;
			break;
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_W:
			key = 51;
			break;
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_E:
			key = 55;
			break;
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_R:
			key = 57;
			break;
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_T:
			key = 48;
			break;
		case KeyEvent.KEYCODE_C:
			key = 61;
			break;
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_F:
		case KeyEvent.KEYCODE_S:
			key = 58;
			break;
		case KeyEvent.KEYCODE_I:
			key = 10003;
			break;
		case KeyEvent.KEYCODE_X:
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_AT:
		case KeyEvent.KEYCODE_SEARCH:
			key = 59;
			break;
		case KeyEvent.KEYCODE_Z:
			key = 60;
			break;
		case KeyEvent.KEYCODE_SPACE:
			key = 10001;
			break;
		case KeyEvent.KEYCODE_ENTER:
			key = 62;
			break;
		case KeyEvent.KEYCODE_MENU:
			key = 10001;
			break;
		default:
			// nothing
		}
		return key;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return false so the system still changes the volume. Every other key is
		// consumed even when unmapped, so it never reaches default handling such as Back. Mapped
		// keys are queued as press events with -1 in the third field.
		if ( keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN ) {
			int gameKeyCode = getGameKeyCode(keyCode);
			
			if( gameKeyCode != -1 )
			{
				WrapperEventHandler.eventQueue.add(new EventItem(WrapperEventHandler.CS_KEY_PRESSEVENT, gameKeyCode, -1));
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown with release events, so each mapped key queues a press followed by a
		// release.
		if ( keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN ) {
			int gameKeyCode = getGameKeyCode(keyCode);
			
			if( gameKeyCode != -1 )
			{
				WrapperEventHandler.eventQueue.add(new EventItem(WrapperEventHandler.CS_KEY_RELEASEEVENT, gameKeyCode, -1));
			}
			return true;
		}
		return false;
	}
}
