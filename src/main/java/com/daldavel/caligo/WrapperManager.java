/*
 * Connects a native game engine to Android through a singleton whose state is almost entirely
 * static. It shares buffers with native code (systemTime, pixel, gyro), which are handed over once
 * in nativeInit, and it offers static methods for sound, text rasterizing, timers, device
 * information and activity UI. The host must inject the activity, telephony, vibrator, wifi,
 * display and gyro objects and call initTextView, then call initialize, then call run repeatedly.
 * The lifecycle callbacks only set flags, so every native pause, resume and teardown happens
 * inside run. View changes are posted to the activity's UI thread.
 */
package com.daldavel.caligo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class WrapperManager {
	
	/**
	 * Size of the offscreen text bitmap and of the pixel buffer: 512 * 32 = 16384 ARGB ints.
	 */
	public final static int TEXTVIEW_WIDTH=512;
	public final static int TEXTVIEW_HEIGHT=32;
	/**
	 * Callback id saved by CreateUserInput and returned to native code, together with the entered
	 * string, by run.
	 */
	public static int cbUserInput;
	public static TextView textView;
	public static String downloadMessage;
	
	/**
	 * Every dialog, download-view, input-control and intent method dereferences this, so
	 * setActivity must run first.
	 */
	public static WrapperActivity activity;

	private static String DALDAVEL_URI = "http://moregames.example";
	private static final String BUY_URI="market://details?id=com.daldavel.caligo";
	
	/**
	 * UDID and PHONENUMBER are filled by setTelephonyManager, which substitutes fixed strings when
	 * the platform returns null.
	 */
	private static String UDID=null;
	private static String PHONENUMBER = null;
	private static int DISPLAY_WIDTH, DISPLAY_HEIGHT;
	
	private static WrapperManager manager = new WrapperManager();
	
	/**
	 * bitmap and canvas are created on the first DrawText; g_curPosX is the x position of the next
	 * string and is reset by GetPixelData.
	 */
	private static Bitmap bitmap = null;
	private static Canvas canvas = null;
	private static Paint paint = new Paint();
	private static int g_curPosX = 0;

	/**
	 * Shared with native code via nativeInit; GetPixelData writes the rasterized text line here,
	 * row stride 512.
	 */
	private static int pixel[] = new int[TEXTVIEW_WIDTH*TEXTVIEW_HEIGHT];
	
	/**
	 * A one-element array, so the same reference given to nativeInit sees later writes; it holds
	 * milliseconds since the first updateTime call.
	 */
	private static long systemTime[] = new long[1];
	
	/**
	 * -1 means no origin yet; updateTime replaces it on its first call.
	 */
	private static long initialTime = -1;
	
	/**
	 * Parallel arrays: slot i holds a timer id and its fire time on the systemTime scale; id 0
	 * marks a free slot.
	 */
	private static int timerList[] = new int[128];
	private static long firetimeList[] = new long[128];
	/**
	 * Highest slot that the timer loops scan, -1 when none has been used; it only ever shrinks
	 * when run fires the top slot.
	 */
	private static int maxIndex = -1;
	
	/**
	 * Chooses the onPause behaviour: true pauses sound and native code, false ends the process.
	 */
	private static boolean texStoreEnable = true;
	
	private static TelephonyManager telephonyManager = null;
	private static Vibrator vibrator = null;
	private static WifiManager wifiManager = null;
	private static SoundManager soundManager = SoundManager.getInstance();
	/**
	 * Maps ISO 3166 three-letter country codes to two-letter codes for GetLocale.
	 */
	private static HashMap<String, String> localeMap= new HashMap <String, String>();
	private static Display display;
	
	/**
	 * showControls is the requested state and oldShowControls the last state posted to the UI, so
	 * showControls() posts only on a change.
	 */
	public static boolean showControls = false;
	public static boolean oldShowControls = false;
	/**
	 * When true, the next run passes userInputString to native code and then clears both fields.
	 */
	public static boolean callUserInputCB = false;
	public static String userInputString = null;

	public static boolean showDownloadView = false;
	public static  int currentSize = 0;
	public static int totalSize = 0;
	/**
	 * When true, the next run does only the native download step and returns.
	 */
	public static boolean nativeDownloadProcess = false;

	private static boolean isInitiated = false;

	/**
	 * Set by onPause and onResume, and consumed by run so that the native calls happen on run's
	 * thread.
	 */
	private static boolean callPause = false;
	private static boolean callResume = false;

	private static native void nativeRender(int timerID);
	private static native void nativeEvent(int type, int param1, int param2);
	/**
	 * Arrays are passed rather than values; updateTime and GetPixelData later write into these
	 * same arrays.
	 */
	private static native void nativeInit(long systemTime[], int pixel[], float[] gyro);
	private static native void nativeDone();
	private static native void nativeReDraw();
	public static native void nativePause();
	public static native void nativeResume();
	public static native void nativeUserInput(int cb, String userString, int length);
	public static native void nativeDownloadProcess();
	public static native void nativeForceStopDownload();
	
	/**
	 * Index of the background music that was playing at onPause, resumed by onResume.
	 */
	private int pauseBGMID;
	
	private WrapperEventHandler wrapperEventHandler = WrapperEventHandler.getInstance();
	
	/**
	 * onDestroy sets destroyMe; run then calls finalize, and destroyed keeps it from being called
	 * a second time.
	 */
	public boolean destroyMe = false;
	public boolean destroyed = false;
	
	/**
	 * Private, so the eagerly created manager field is the only instance.
	 */
	private WrapperManager(){		
	}
	
	public static WrapperManager getInstance(){
		return manager;
	}
	
	// gyro sensor data
	private float gyro[];
	
	public ViewGroup.LayoutParams layout;
	
	/**
	 * Works only on its first call; isInitiated also gates onResume, so a resume that comes before
	 * initialize is ignored.
	 */
	public void initialize()
	{		
		if(isInitiated==false){
			
			localeMap.put("ALA","AX");//Aland Islands
			localeMap.put("AFG","AF");//afghanistan
			localeMap.put("ALB","AL");//albania
			localeMap.put("DZA","DZ");//algeria
			localeMap.put("ASM","AS");//american samoa
			localeMap.put("AND","AD");//andorra
			localeMap.put("AGO","AO");//angola
			localeMap.put("AIA","AI");//anguilla
			localeMap.put("ATA","AQ");//antarctica
			localeMap.put("ATG","AG");//antigua & barbuda
			localeMap.put("ARG","AR");//argentina
			localeMap.put("ARM","AM");//armenia
			localeMap.put("ABW","AW");//aruba
			localeMap.put("AUS","AU");//australia
			localeMap.put("AUT","AT");//austria
			localeMap.put("AZE","AZ");//azerbaijan
			localeMap.put("BHS","BS");//bahamas
			localeMap.put("BHR","BH");//bahrain
			localeMap.put("BGD","BD");//bangladesh
			localeMap.put("BRB","BB");//barbados
			localeMap.put("BLR","BY");//belarus
			localeMap.put("BEL","BE");//belgium
			localeMap.put("BLZ","BZ");//belize
			localeMap.put("BEN","BJ");//benin
			localeMap.put("BMU","BM");//bermuda
			localeMap.put("BTN","BT");//bhutan
			localeMap.put("BOL","BO");//bolivia
			localeMap.put("BIH","BA");//bosnia&herzegovina
			localeMap.put("BWA","BW");//botswana
			localeMap.put("BVT","BV");//bouvet island
			localeMap.put("BRA","BR");//brazil
			localeMap.put("IOT","IO");//british indian ocean territory
			localeMap.put("BRN","BN");//brunei darussalam
			localeMap.put("BGR","BG");//bulgaria
			localeMap.put("BFA","BF");//burkina faso
			localeMap.put("BDI","BI");//burundi
			localeMap.put("KHM","KH");//cambodia
			localeMap.put("CMR","CM");//cameroon
			localeMap.put("CAN","CA");//canada
			localeMap.put("CPV","CV");//cape verde
			localeMap.put("CYM","KY");//cayman islands
			localeMap.put("CAF","CF");//central african republic
			localeMap.put("TCD","TD");//chad
			localeMap.put("CHL","CL");//chile
			localeMap.put("CHN","CN");//china
			localeMap.put("CXR","CX");//christmas island
			localeMap.put("CCK","CC");//cocos(keeling)islands
			localeMap.put("COL","CO");//colombia
			localeMap.put("COM","KM");//comoros
			localeMap.put("COD","CD");//congo,democratic people's republic
			localeMap.put("COG","CG");//congo
			localeMap.put("COK","CK");//cook island
			localeMap.put("CRI","CR");//costa rica
			localeMap.put("CIV","CI");//cote d'ivoire
			localeMap.put("HRV","HR");//croatia
			localeMap.put("CUB","CU");//cuba
			localeMap.put("CYP","CY");//cyprus
			localeMap.put("CZE","CZ");//czech republic
			localeMap.put("DNK","DK");//denmark
			localeMap.put("DJI","DJ");//djibouti
			localeMap.put("DMA","DM");//dominica
			localeMap.put("DOM","DO");//dominican republic
			localeMap.put("ECU","EC");//ecuador
			localeMap.put("EGY","EG");//egypt
			localeMap.put("SLV","SV");//el salvador
			localeMap.put("GNQ","GQ");//equatorial guinea
			localeMap.put("ERI","ER");//eritrea
			localeMap.put("EST","EE");//estonia
			localeMap.put("ETH","ET");//ethiopia
			localeMap.put("FLK","FK");//falkland islands(malvinas)
			localeMap.put("FRO","FO");//faroe island
			localeMap.put("FJI","FJ");//fiji
			localeMap.put("FIN","FI");//finland
			localeMap.put("FRA","FR");//france
			localeMap.put("GUF","GF");//french guiana
			localeMap.put("PYF","PF");//french polynesia
			localeMap.put("ATF","TF");//french southern territories
			localeMap.put("GAB","GA");//gabon
			localeMap.put("GMB","GM");//gambia
			localeMap.put("GEO","GE");//georgia
			localeMap.put("DEU","DE");//germany
			localeMap.put("GHA","GH");//ghana
			localeMap.put("GIB","GI");//gibraltar
			localeMap.put("GRC","GR");//greece
			localeMap.put("GRL","GL");//greenland
			localeMap.put("GRD","GD");//grenada
			localeMap.put("GLP","GP");//guadeloupe
			localeMap.put("GUM","GU");//guam
			localeMap.put("GTM","GT");//guatemala
			localeMap.put("GIN","GN");//guinea
			localeMap.put("GNB","GW");//guinea-bissau
			localeMap.put("GUY","GY");//guyana
			localeMap.put("HTI","HT");//haiti
			localeMap.put("HMD","HM");//heard and mc donald islands
			localeMap.put("HND","HN");//honduras
			localeMap.put("HKG","HK");//hong kong
			localeMap.put("HUN","HU");//hungary
			localeMap.put("ISL","IS");//iceland
			localeMap.put("IND","IN");//india
			localeMap.put("IDN","ID");//indonesia
			localeMap.put("IRN","IR");//iran
			localeMap.put("IRQ","IQ");//iraq
			localeMap.put("IRL","IE");//ireland
			localeMap.put("ISR","IL");//israel
			localeMap.put("ITA","IT");//italy
			localeMap.put("JAM","JM");//jamaica
			localeMap.put("JPN","JP");//japan
			localeMap.put("JOR","JO");//jordan
			localeMap.put("KAZ","KZ");//kazakhstan
			localeMap.put("KEN","KE");//kenya
			localeMap.put("KIR","KI");//kiribati
			localeMap.put("PRK","KP");//korea,democratic people's republic
			localeMap.put("KOR","KR");//korea
			localeMap.put("KWT","KW");//kuwait
			localeMap.put("KGZ","KG");//kyrgyzstan
			localeMap.put("LAO","LA");//laos
			localeMap.put("LVA","LV");//latvia
			localeMap.put("LBN","LB");//lebanon
			localeMap.put("LSO","LS");//lesotho
			localeMap.put("LBR","LR");//liberia
			localeMap.put("LBY","LY");//libya
			localeMap.put("LIE","LI");//liechtenstein
			localeMap.put("LTU","LT");//lithuania
			localeMap.put("LUX","LU");//luxembourg
			localeMap.put("MAC","MO");//macao
			localeMap.put("MKD","MK");//macedonia
			localeMap.put("MDG","MG");//madagascar
			localeMap.put("MWI","MW");//malawi
			localeMap.put("MYS","MY");//malaysia
			localeMap.put("MDV","MV");//maldives
			localeMap.put("MLI","ML");//mali
			localeMap.put("MLT","MT");//malta
			localeMap.put("MHL","MH");//marshall islands
			localeMap.put("MTQ","MQ");//martinique
			localeMap.put("MRT","MR");//mauritania
			localeMap.put("MUS","MU");//mauritius
			localeMap.put("MYT","YT");//mayotte
			localeMap.put("MEX","MX");//mexico
			localeMap.put("FSM","FM");//micronesia
			localeMap.put("MDA","MD");//moldova,republic of
			localeMap.put("MCO","MC");//monaco
			localeMap.put("MNG","MN");//mongolia
			localeMap.put("MSR","MS");//montserrat
			localeMap.put("MAR","MA");//morocco
			localeMap.put("MOZ","MZ");//mozambique
			localeMap.put("MMR","MM");//myanmar
			localeMap.put("NAM","NA");//namibia
			localeMap.put("NRU","NR");//nauru
			localeMap.put("NPL","NP");//nepal
			localeMap.put("NLD","NL");//netherlands
			localeMap.put("ANT","AN");//netherlands antilles
			localeMap.put("NCL","NC");//new caledonia
			localeMap.put("NZL","NZ");//new zealand
			localeMap.put("NIC","NI");//nicaragua
			localeMap.put("NER","NE");//niger
			localeMap.put("NGA","NG");//nigeria
			localeMap.put("NIU","NU");//niue
			localeMap.put("NFK","NF");//norfolk island
			localeMap.put("MNP","MP");//northern mariana islands
			localeMap.put("NOR","NO");//norway
			localeMap.put("OMN","OM");//oman
			localeMap.put("PAK","PK");//pakistan
			localeMap.put("PLW","PW");//palau
			localeMap.put("PSE","PS");//palestinian territory
			localeMap.put("PAN","PA");//panama
			localeMap.put("PNG","PG");//papua new guinea
			localeMap.put("PRY","PY");//paraguay
			localeMap.put("PER","PE");//peru
			localeMap.put("PHL","PH");//philippines
			localeMap.put("PCN","PN");//pitcairn
			localeMap.put("POL","PL");//poland
			localeMap.put("PRT","PT");//portugal
			localeMap.put("PRI","PR");//puerto rico
			localeMap.put("QAT","QA");//qatar
			localeMap.put("REU","RE");//reunion
			localeMap.put("ROU","RO");//romania
			localeMap.put("RUS","RU");//russian federation
			localeMap.put("RWA","RW");//rwanda
			localeMap.put("SHN","SH");//saint helena
			localeMap.put("KNA","KN");//saint kitts & nevis
			localeMap.put("LCA","LC");//saint lucia
			localeMap.put("SPM","PM");//saint pierre and miquelon
			localeMap.put("VCT","VC");//saint vincent & the grenadines
			localeMap.put("WSM","WS");//samoa
			localeMap.put("SMR","SM");//san marino
			localeMap.put("STP","ST");//sao tome & principe
			localeMap.put("SAU","SA");//saudi arabia
			localeMap.put("SEN","SN");//senegal
			localeMap.put("SCG","CS");//serbia and montenegro
			localeMap.put("SYC","SC");//seychelles
			localeMap.put("SLE","SL");//sierra leone
			localeMap.put("SGP","SG");//singapore
			localeMap.put("SVK","SK");//slovakia
			localeMap.put("SVN","SI");//slovenia
			localeMap.put("SLB","SB");//solomon island
			localeMap.put("SOM","SO");//somalia
			localeMap.put("ZAF","ZA");//south africa
			localeMap.put("SGS","GS");//south georgia and the south sandwich islands
			localeMap.put("ESP","ES");//spain
			localeMap.put("LKA","LK");//sri lanka
			localeMap.put("SDN","SD");//sudan
			localeMap.put("SUR","SR");//suriname
			localeMap.put("SJM","SJ");//svalbard and jan mayen
			localeMap.put("SWZ","SZ");//swaziland
			localeMap.put("SWE","SE");//sweden
			localeMap.put("CHE","CH");//switzerland
			localeMap.put("SYR","SY");//syrian arab republic
			localeMap.put("TWN","TW");//taiwan
			localeMap.put("TJK","TJ");//tajikistan
			localeMap.put("TZA","TZ");//tanzania, united republic of
			localeMap.put("THA","TH");//thailand
			localeMap.put("TLS","TL");//timor-leste
			localeMap.put("TGO","TG");//togo
			localeMap.put("TKL","TK");//tokelau
			localeMap.put("TON","TO");//tonga
			localeMap.put("TTO","TT");//trinidad and tobago
			localeMap.put("TUN","TN");//tunisia
			localeMap.put("TUR","TR");//turkey
			localeMap.put("TKM","TM");//turkmenistan
			localeMap.put("TCA","TC");//turks and caicos islands
			localeMap.put("TUV","TV");//tuvalu
			localeMap.put("UGA","UG");//uganda
			localeMap.put("UKR","UA");//ukraine
			localeMap.put("ARE","AE");//united arab emirates
			localeMap.put("GBR","GB");//united kingdom
			localeMap.put("USA","US");//united states
			localeMap.put("UMI","UM");//united states minor outlying islands
			localeMap.put("URY","UY");//uruguay
			localeMap.put("UZB","UZ");//uzbekistan
			localeMap.put("VUT","VU");//vanuatu
			localeMap.put("VAT","VA");//vatican city
			localeMap.put("VEN","VE");//venezuela
			localeMap.put("VNM","VN");//viet nam
			localeMap.put("VGB","VG");//virgin islands,british
			localeMap.put("VIR","VI");//virgin islands, u.s.a
			localeMap.put("WLF","WF");//wallis and futuna islands
			localeMap.put("ESH","EH");//western sahara
			localeMap.put("YEM","YE");//yemen
			localeMap.put("ZMB","ZM");//zambia
			localeMap.put("ZWE","ZW");//zimbabwe
			isInitiated=true;
			nativeInit(systemTime, pixel, gyro);
		}
	}
	
	/**
	 * Runs one frame. Each early branch returns, so a download step, teardown, pause or resume
	 * uses a whole call and skips events, timers and redraw for that frame.
	 */
	public void run(){

		if(nativeDownloadProcess){
			// Cleared before the native call so the step runs once per request.
			nativeDownloadProcess = false;
			nativeDownloadProcess();
			return;
		}
		
		if(destroyMe)
		{
			// Every call after destroyMe is set returns here; nativeDone is reached only on the
			// first.
			if(destroyed!=true)
				finalize();
			return;
		}
		
		// Pause is checked before resume: if both are set, this call pauses and the next call
		// resumes.
		if(callPause)
		{
			callPause = false;
			nativePause();
			return;
		}
		else if(callResume)
		{
			callResume = false;
			nativeResume();
			return;
		}

		// Delivers every queued event before any timer fires or the redraw.
		while(!wrapperEventHandler.isEventEmpty()){
			EventItem item = wrapperEventHandler.getEvent();
			nativeEvent(item.getType(), item.getParam1(), item.getParam2());
		}

		if(callUserInputCB)
		{
			// userInputString must be non-null whenever callUserInputCB is true, since its length
			// is taken here.
			nativeUserInput(cbUserInput, userInputString, userInputString.length());
			callUserInputCB = false;
			userInputString = null;
		}
		
		// fire at most one due timer per frame
		for(int i=0; i<=maxIndex; i++)
		{
			// An id of 0 marks a free slot.
			if(timerList[i]==0)
				continue;
			// Compares against systemTime[0], which changes only when updateTime runs; with a fire
			// time of 1000 and a recorded time of 1016, this slot fires.
			if(systemTime[0]>=firetimeList[i])
			{
				// maxIndex shrinks only when the top slot fires; gaps lower in the arrays keep the
				// scan range as it is.
				if(maxIndex==i)
				{
					maxIndex--;
				}

				// Snapshot used to detect whether the native callback rescheduled this timer
				// through Add; a reschedule to exactly the old time looks the same and frees the
				// slot.
				long oldFireTime = firetimeList[i];
				nativeRender(timerList[i]);			

				// the timer was not rescheduled during the callback
				if(oldFireTime==firetimeList[i])
				{
					timerList[i] = 0;
				}
				break;
			}			
		}
		
		// Redraws on every normal frame, whether or not a timer fired.
		nativeReDraw();
	}	
	
	@Override
	public void finalize()
	{
		// Also overrides Object.finalize, so the garbage collector may call it as well as run.
		nativeDone();
		destroyed = true;
	}
	
	/**
	 * Frees every slot holding this id within 0..maxIndex; maxIndex is left unchanged and
	 * getAvailableIndex reuses the freed slots.
	 */
	public static void UnsetTimer(int timerID)
	{
		for(int i=0; i<=maxIndex; i++)
		{
			if(timerList[i] == timerID) {
				timerList[i] = 0;
				firetimeList[i] = 0;
			}
		}
	}
	/**
	 * The sound methods below pass straight through to the SoundManager singleton and return its
	 * result unchanged.
	 */
	public static int SoundCreate(String fileName, boolean isBGM){
		return soundManager.SoundCreate(fileName, isBGM);
	}
	public static int SoundDestroy(int index){
		return soundManager.SoundDestroy(index);
	}
	public static int SoundPlay(int index, boolean repeat){
		return soundManager.SoundPlay(index, repeat);
	}
	public static int SoundPause(int index){
		return soundManager.SoundPause(index);
	}
	public static int SoundResume(int index){
		return soundManager.SoundResume(index);
	}
	public static int SoundStop(int index){
		return soundManager.SoundStop(index);
	}
	public static int GetCurrentPlaying(boolean flagBgm){
		return soundManager.GetCurrentPlaying(flagBgm);
	}
	public static void StopCurrent(boolean flagBgm){
		soundManager.StopCurrent(flagBgm);
	}
	public static void StopAll(boolean flagBgm){
		soundManager.StopAll(flagBgm);
	}
	public static int GetVolume(boolean flagBgm){
		return soundManager.GetVolume(flagBgm);
	}
	public static int SetVolume(int level, boolean flagBgm){
		return soundManager.SetVolume(level, flagBgm);
	}
	public static int SoundGetVolume(int index){
		return soundManager.SoundGetVolume(index);
	}
	public static int SoundSetVolume(int index, int volume){
		return soundManager.SoundSetVolume(index, volume);
	}
	public static int SoundPrepare(int index){
		return soundManager.SoundPrepare(index);
	}
	public static Object GetPhoneNumber() {
		return UDID;
	}
	/**
	 * Keeps the last 10 characters; with the fallback "01000000000" (11 characters) the result is
	 * "1000000000". setTelephonyManager must run first.
	 */
	public static Object GetMIN() {
		String MIN_TEMP;
		int len=PHONENUMBER.length();
		// keep the last 10 digits
		if(len>10)
			MIN_TEMP=PHONENUMBER.substring(len-10);
		else
			MIN_TEMP=PHONENUMBER;
		return MIN_TEMP;
	}
	public static Object GetModel() {
		return Build.MODEL;
	}
	/**
	 * SDK levels after FROYO hit the default case and return "Android " with no number.
	 */
	public static Object GetSystemversion()
	{
		String _systemversion = "Android ";
		switch (Build.VERSION.SDK_INT)
		{
		case Build.VERSION_CODES.BASE:
			_systemversion += "1.0";
			break;
		case Build.VERSION_CODES.BASE_1_1:
			_systemversion += "1.1";
			break;
		case Build.VERSION_CODES.CUPCAKE:
			_systemversion += "1.5";
			break;
		case Build.VERSION_CODES.DONUT:
			_systemversion += "1.6";
			break;
		case Build.VERSION_CODES.ECLAIR:
			_systemversion += "2.0";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			_systemversion += "2.0.1";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			_systemversion += "2.1";
			break;
		case Build.VERSION_CODES.FROYO:
			_systemversion += "2.2";
			break;
		default:
			 break;
		}
		return _systemversion;
	}
	/**
	 * Device country "KOR" returns "KR"; a code missing from localeMap returns "US".
	 */
	public static Object GetLocale(){
		String locale = localeMap.get(Locale.getDefault().getISO3Country());
		if (locale == null || locale.length() == 0){
			locale="US";
		}
		return locale;
	}

	public static Object GetLanguageName(){
		// Names the language in English, whatever the device locale is.
		String languageName = Locale.getDefault().getDisplayLanguage(new Locale("en"));
		if(languageName==null||languageName.length()==0){
			languageName = "English";
		}
		return languageName;
	}
	public static Object GetCountryName(){
		// Unlike GetLanguageName, this names the country in the default locale's own language.
		String countryName = Locale.getDefault().getDisplayCountry();
		if(countryName==null||countryName.length()==0){
			countryName = "United States";
		}
		return countryName;
	}
	/**
	 * Captured once in setDisplay; 0 before it is called.
	 */
	public static int GetScreenWidth()
	{
		return DISPLAY_WIDTH;
	}
	public static int GetScreenHeight()
	{
		return DISPLAY_HEIGHT;
	}
	
	/**
	 * Leaves this text size on the shared paint; the width also depends on whatever typeface was
	 * last set.
	 */
	public static int GetStringWidth(String text, int fontSize)
	{
		paint.setTextSize(fontSize);
		return (int)paint.measureText(text);
	}
	
	/**
	 * Appends text to one bitmap line, to the right of earlier calls, and returns its width
	 * whether or not it was drawn. fontStyle 5 gives underline plus style 1 (bold), because bit 4
	 * is masked off before Typeface.create.
	 */
	public static int DrawText(String text, int fontSize, int fontStyle)
	{
		
		// 0 : normal, 1 : bold, 2 : italic, 3 : bold italic, 4 : underline
		boolean underline = (fontStyle&4)!=0;
		fontStyle&=0xFFFFFFFB;
		Typeface typeface = Typeface.create(Typeface.DEFAULT, fontStyle);
		
		if(bitmap == null)
			initTexture();
		
		paint.setTypeface(typeface);
		int w = GetStringWidth(text, fontSize);
		
		// Text is drawn only if it ends before x = 512. With g_curPosX 400 and w 120, 520 fails
		// the test, nothing is drawn and the position becomes 520, so later strings are skipped
		// too until GetPixelData resets it.
		if( g_curPosX + w < TEXTVIEW_WIDTH) {
		
			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(fontSize);
			
			paint.setUnderlineText(underline);
			
			// The baseline is at y = fontSize, so with fontSize near 32 any descenders fall below
			// the 32-pixel bitmap.
			canvas.drawText(text, g_curPosX, fontSize ,paint);
		}
		
		g_curPosX += w;
		
		return w;
	}
	
	/**
	 * Copies the text line into the shared pixel array, then clears the bitmap to opaque black and
	 * rewinds the pen. The bitmap exists only after a DrawText call.
	 */
	public static void GetPixelData()
	{
		for (int i=0; i<pixel.length ; i++)
			pixel[i] = 0;
		bitmap.getPixels(pixel, 0, TEXTVIEW_WIDTH, 0, 0, TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT);
		paint.setARGB(255, 0, 0, 0);
		canvas.drawRect(0, 0, TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT, paint);
		
		g_curPosX = 0;
	}
	
	/**
	 * If the id is already within 0..maxIndex only its fire time changes; otherwise it takes the
	 * first free slot. firetime uses the systemTime millisecond scale.
	 */
	public static void Add(int timerID, long firetime)
	{
		for(int i=0; i<=maxIndex; i++)
		{
			if(timerList[i] == timerID)
			{
				firetimeList[i] = firetime;
				return;
			}
		}

		int index = getAvailableIndex();
		timerList[index] = timerID;
		firetimeList[index] = firetime;
	}
	
	public static void SetTexStoreEnable(boolean flag)
	{
		texStoreEnable = flag;
	}
	
	public static long GetCurTime()
	{
		// Refreshes the shared time from the wall clock, so the first call returns 0.
		updateTime(System.currentTimeMillis());
		return systemTime[0];
	}
	
	public static void vibrate(long milliseconds){
		// setVibrator must run first.
		vibrator.vibrate(milliseconds);
	}
	
	public static void StopVibrate() {
		vibrator.cancel();
	}
	
	public static char GetActiveWifi(){
		SupplicantState s = wifiManager.getConnectionInfo().getSupplicantState();
		// 1 only when the supplicant state is COMPLETED, otherwise 0.
		return s == SupplicantState.COMPLETED ? (char)1 : (char)0;
	}
	
	public static void ShowLicense(){
		// Posted with runOnUiThread so that the dialog is shown on the UI thread whatever thread
		// calls this.
		activity.runOnUiThread(new Runnable() {			
			public void run() {
				activity.showDialog(WrapperActivity.Dialog_type_License);
			}
		});
	}
	
	public static void ShowDownloadError(){
		activity.runOnUiThread(new Runnable() {			
			public void run() {
				activity.showDialog(WrapperActivity.Dialog_type_download_error);
			}
		});
	}
	
	/**
	 * Prepares the view on the calling thread, then posts the request to show it.
	 */
	public static void InitializeDownloadView(String bgImagePath) {
		activity.initializeDownloadView(bgImagePath);
		showDownloadView=true;
		showDownloadView();
	}
	
	public static void DownloadViewStatus(int cursize, int totalsize, String message) {
		// Stored in static fields that the runnable reads when it runs, so a later call made
		// before it runs makes it show the newer values.
		currentSize = cursize;
		totalSize = totalsize;
		downloadMessage = message;
		activity.runOnUiThread(new Runnable() {			
			public void run() {
				activity.downloadViewStatus(currentSize, totalSize, downloadMessage);
			}
		});
	}
	
	public static void UninitializeDownloadView() {
		showDownloadView=false;
		showDownloadView();
	}
	
	public static void showDownloadView() {
		activity.runOnUiThread(new Runnable() {			
			public void run() {
				activity.showDownloadView(showDownloadView);
			}
		});
	}
	
	/**
	 * Finishes the activity, then ends the process with status 0.
	 */
	public static void Finish(){
		activity.finish();
		System.exit(0);
	}
	
	/**
	 * Only sets a flag; nativeDone runs on the next run call.
	 */
	public void onDestroy(){
		destroyMe = true;
	}
	
	/**
	 * Returns the first free slot of the 128 and raises maxIndex to it if needed; returns -1 when
	 * all slots are taken.
	 */
	private static int getAvailableIndex()
	{
		for(int i=0; i<timerList.length; i++)
		{
			if(timerList[i] == 0)
			{
				if(maxIndex < i)
				{
					maxIndex = i;
				}
				return i;
			}
		}
		return -1;
	}
	
	// reads the device id and line number, with fallbacks when unavailable
	public void setTelephonyManager(TelephonyManager _telephonyManager)
	{
		telephonyManager = _telephonyManager;
		UDID = telephonyManager.getDeviceId();
		// "NULLERROR" and the line-number fallback below are fixed strings that GetPhoneNumber and
		// GetMIN then return.
		if(UDID==null)
			UDID="NULLERROR";
		PHONENUMBER = telephonyManager.getLine1Number();
		if(PHONENUMBER==null)
			PHONENUMBER="01000000000";		
	}
	
	public void setVibrator(Vibrator vibrator){
		WrapperManager.vibrator = vibrator;
	}
	
	public void setWifiManager(WifiManager wifiManager){
		WrapperManager.wifiManager = wifiManager;
	}
	
	public void setDisplay(Display display){
		WrapperManager.display = display;
		// Read once; later changes to the display size are not picked up here.
		DISPLAY_WIDTH = display.getWidth();
		DISPLAY_HEIGHT = display.getHeight();
	}

	public void setGyro(float[] gyro){
		// Stores the caller's array reference, which initialize then passes to nativeInit.
		this.gyro = gyro;
	}
	
	/**
	 * Must run before the first DrawText, because initTexture takes its bitmap config from this
	 * view's drawing cache.
	 */
	public void initTextView(Context context) {
		textView = new TextView(context);
		textView.setDrawingCacheEnabled(true);
		textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
		layout = new ViewGroup.LayoutParams(TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT);
	}
	
	private static void initTexture(){
		bitmap = Bitmap.createBitmap(TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT, textView.getDrawingCache().getConfig());
		canvas = new Canvas(bitmap);
		// At the default density, drawing on this canvas is not scaled for the device.
		canvas.setDensity(DisplayMetrics.DENSITY_DEFAULT);
	}
	
	/**
	 * The first call sets the origin: a first value of 5000 stores 0, and a later 5016 stores 16.
	 */
	public static void updateTime(long currentTime)
	{
		if(initialTime<0) {
			initialTime = currentTime;
		}
		systemTime[0] = currentTime - initialTime;
	}

	/**
	 * With texStoreEnable set, it saves and pauses the current background music, stops the current
	 * effect and flags a native pause for the next run; otherwise it exits with status 1.
	 */
	public void onPause(){

		if(texStoreEnable){
			pauseBGMID = soundManager.GetCurrentPlaying(true);

		soundManager.SoundPause(pauseBGMID);
		soundManager.StopCurrent(false);

		callPause = true;
		} else {
			System.exit(1);
		}
	}
	
	/**
	 * Resumes the music saved by onPause and flags a native resume for the next run.
	 */
	public void onResume(){
		if(isInitiated){
			soundManager.SoundResume(pauseBGMID);		
			callResume = true;
		}
	}
	
	public void setActivity(Activity activity) {
		// An activity that is not a WrapperActivity throws ClassCastException here.
		WrapperManager.activity = (WrapperActivity)activity;
	}
	
	public static int GetTotalMemory(){
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// totalMem is a long in bytes; values above Integer.MAX_VALUE are reported as 2147483647.
		return (int) Math.min(mi.totalMem, Integer.MAX_VALUE);
	}
	public static int GetFreeMemory(){
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		
		// availMem is a long. Values above 2147483647 are capped there, so they don't wrap.
		return (int) Math.min(mi.availMem, Integer.MAX_VALUE);
	}
	
	public static void GotoBuyGames() {
		// Opens the BUY_URI store link with an ACTION_VIEW intent; GotoMoreGames does the same for
		// DALDAVEL_URI.
		Uri marketUri = Uri.parse(BUY_URI);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		activity.startActivity(marketIntent);
	}
	
	public static void GotoMoreGames() {
		Uri moreGamesUri = Uri.parse(DALDAVEL_URI);
		Intent moreGamesIntent = new Intent(Intent.ACTION_VIEW,moreGamesUri);
		activity.startActivity(moreGamesIntent);
	}
	
	/**
	 * Applies the input type, stores the callback id that run later returns with the text, and
	 * requests that the controls be shown.
	 */
	public static void CreateUserInput(final int cb, final int type){
		activity.setEditTextInputType(type);
		WrapperManager.cbUserInput = cb;
		showControls=true;
		showControls();			
	}	
	public static void DestroyUserInput(){
		showControls=false;
		showControls();			
	}	
	/**
	 * Posts only on a change of state, so repeated calls with the same value post nothing. The
	 * runnable reads showControls when it runs, not when it was posted.
	 */
	public static void showControls(){
		if(showControls){
			if(!oldShowControls){
				oldShowControls=true;
				activity.runOnUiThread(new Runnable() {			
					public void run() {
						activity.showControls(showControls);
					}
				});
			}
			
		}else{
			if(oldShowControls) {
				oldShowControls=false;
				activity.runOnUiThread(new Runnable() {			
					public void run() {
						activity.showControls(showControls);
					}
				});
			}
			
		}
	}
	
	public static void FlurryEvent(final String eventID, final String paramId, final String paramValue){
		// Forwards the three strings unchanged to FlurryHandler.
		FlurryHandler.FLURRY_LOG_PARAM(eventID, paramId, paramValue);
	}
	/**
	 * Whatever ManifestReader throws reaches the caller unchanged.
	 */
	public static String GetVersionName() throws Exception
	{
		return ManifestReader.getInstance(activity).getVersionName();
	}

}
