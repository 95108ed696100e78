/*
 * Builds and drives the renderer settings list. The constructor asks LuminController what the
 * current renderer supports and sets the Appear flags that decide which rows may exist. reloadData
 * turns those flags and the stored preferences into section headers and rows keyed by the
 * *_CELL_TAG ids, and getView fills each row's switch, text field or radio group from the renderer
 * SharedPreferences. A radio change reaches onCheckedChanged, which takes the row id from the
 * group's parent and runs changeRendererSetting on a new thread. That method sends the choice to
 * the controller, writes preferences, and, when the set of rows depends on the change, posts
 * reloadData back to the UI thread. Resampling rows share one numbering, the ResamplingID, which
 * ResamplingCalculation turns into the controller's rate indexes.
 */
package streamplayer.setting;

import static streamplayer.controller.MainWindowController.mainWindow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenia.LuminController;

import streamplayer.browse.BrowseViewController;
import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;

/**
 * The adapter is also the one RadioGroup listener for every radio row that getView builds, so a
 * single onCheckedChanged dispatches all radio changes by row id.
 */
public class RendererOptionAdapter extends SectionBaseAdapter implements RadioGroup.OnCheckedChangeListener {
	// Cell IDs of the setting rows
	public final static int POWER_CELL_TAG=6000;
	/**
	 * reloadData stores each tag as a row id, and getView reads it back through getItemId and
	 * onCheckedChanged through the parent view id, so every value must be unique; ABOUT_CELL_TAG
	 * takes the 6001 slot listed last.
	 */
	public final static int NAME_CELL_TAG=6002;
	public final static int TUNEIN_RADIO_CELL_TAG=6003;
	public final static int UPGRADE_CELL_TAG=6004;
	public final static int FP_DISPLAY_CELL_TAG=6005;
	public final static int FP_SAVER_CELL_TAG=6006;
	public final static int ANALOG_AUDIO_CELL_TAG=6007;
	public final static int DEEMPHASIS_CELL_TAG=6008;
	public final static int DIGITAL_OUT_CELL_TAG=6009;
	public final static int MAGICPLAY_CELL_TAG=6010;
	public final static int INVERTPHASE_CELL_TAG=6011;
	public final static int USFILTERDSD_CELL_TAG=6012;
	public final static int DIGITAL_AUDIO_CELL_TAG=6013;
	public final static int DSD_CELL_TAG=6014;
	public final static int DSDTOPCM_CELL_TAG=6015;
	public final static int PCM_384K_CELL_TAG=6016;
	public final static int PCM_352K8_CELL_TAG=6017;
	public final static int PCM_192K_CELL_TAG=6018;
	public final static int PCM_176K4_CELL_TAG=6019;
	public final static int PCM_96K_CELL_TAG=6020;
	public final static int PCM_88K2_CELL_TAG=6021;
	public final static int PCM_48K_CELL_TAG=6022;
	public final static int PCM_44K1_CELL_TAG=6023;
	public final static int PCM_OUT_BIT_CELL_TAG=6024;
	public final static int TIDAL_CELL_TAG=6025;
	public final static int VELTABEX_CELL_TAG=6026;
	public final static int VOL_CONTROL_CELL_TAG=6027;
	public final static int U1_OUTPUT_SETTING_TAG=6028;
	public final static int DSD128_CELL_TAG=6029;
	public final static int DSD64_CELL_TAG=6030;
	public final static int MQA_CELL_TAG=6031;
	public final static int ROON_CELL_TAG=6032;
	public final static int SPOTIFY_CELL_TAG=6033;
    public final static int SPOTIFY_INST_CELL_TAG=6034;
    public final static int LED_CTRL_CELL_TAG=6035;
    public final static int RESAMPLE_SECT_TAG=6036;
    public final static int DSD512_CELL_TAG=6037;
    public final static int DSD256_CELL_TAG=6038;
	public final static int ABOUT_CELL_TAG=6001;

	// Lumin renderer setting
	public final static String LUMIN_SRATE_44K1 = "SRATE_44K1";
	/**
	 * ReampleRateIDConvert matches these names case-insensitively; LUMIN_SRATE_NIL and any other
	 * string give -1 there.
	 */
	public final static String LUMIN_SRATE_48K = "SRATE_48K";
	public final static String LUMIN_SRATE_88K2 = "SRATE_88K2";
	public final static String LUMIN_SRATE_96K = "SRATE_96K";
	public final static String LUMIN_SRATE_176K4 = "SRATE_176K4";
	public final static String LUMIN_SRATE_192K = "SRATE_192K";
	public final static String LUMIN_SRATE_352K8 = "SRATE_352K8";
	public final static String LUMIN_SRATE_384K = "SRATE_384K";
	public final static String LUMIN_SRATE_DSD = "SRATE_DSD";
	public final static String LUMIN_SRATE_DSD128 = "SRATE_DSD128";
	public final static String LUMIN_SRATE_DSD256 = "SRATE_DSD256";
	public final static String LUMIN_SRATE_DSD512 = "SRATE_DSD512";
	public final static String LUMIN_SRATE_NIL = "SRATE_NIL";

	/**
	 * Rate indexes passed to setResamplingDetail as source and target rate.
	 * ResamplingCalculation's SrcRate and NewRate hold these numbers, e.g. 7 is Lumin_SRATE_384K
	 * and 11 is Lumin_SRATE_DSD512.
	 */
	public final static int Lumin_SRATE_44K1 = 0;
	public final static int Lumin_SRATE_48K = 1;
	public final static int Lumin_SRATE_88K2 = 2;
	public final static int Lumin_SRATE_96K = 3;
	public final static int Lumin_SRATE_176K4 = 4;
	public final static int Lumin_SRATE_192K = 5;
	public final static int Lumin_SRATE_352K8 = 6;
	public final static int Lumin_SRATE_384K = 7;
	public final static int Lumin_SRATE_DSD = 8;
	public final static int Lumin_SRATE_DSD128 = 9;
    public final static int Lumin_SRATE_DSD256 = 10;
    public final static int Lumin_SRATE_DSD512 = 11;
	public final static int Lumin_SRATE_NIL = 12;

    public final static String LUMIN_BITDEPTH_16 = "BITDEPTH_16";
	public final static String LUMIN_BITDEPTH_24 = "BITDEPTH_24";
	public final static String LUMIN_BITDEPTH_UNCHANGE = "BITDEPTH_UNCHANGE";

	/**
	 * Values stored under RENDERER_RESAMPLING_BIT_DEPTH and passed to setResamplingDetail. The
	 * bit-depth radio row gives its Native, 16 and 24 buttons the ids 2, 0 and 1, so the checked
	 * id is always one of these.
	 */
	public final static int Lumin_BITDEPTH_16 = 0;
	public final static int Lumin_BITDEPTH_24 = 1;
	public final static int Lumin_BITDEPTH_UNCHANGE = 2;

	/**
	 * ResamplingCalculation picks LOSSLESS, SPDIF or USB as the resampling context and as part of
	 * the preference key for stored choices; DSD_PCM marks the DSD-to-PCM rule. reloadData
	 * compares the stored DSD mode against LOSSLESS+1, SPDIF+1 and USB+1.
	 */
	public final static int Lumin_FILETYPE_LOSSLESS = 0;
	public final static int Lumin_FILETYPE_SPDIF = 1;
	public final static int Lumin_FILETYPE_USB = 2;
	public final static int Lumin_FILETYPE_DSD_PCM = 3;
	public final static int Lumin_FILETYPE_NIL = 4;

	/**
	 * Arguments for setDigitalAudioEnable. They line up with the checked ids 0, 1 and 2 of the
	 * digital-out row, which changeRendererSetting maps one to one.
	 */
	public final static int Lumin_DigitalAudioEnable_Off = 0;
	public final static int Lumin_DigitalAudioEnable_On = 1;
	public final static int Lumin_DigitalAudioEnable_USB = 2;

	/**
	 * Resampling modes. 0 and 1 are also the checked ids of the Off and Custom buttons in the
	 * resampling row, and ADVANCE doubles as the stored DSD mode that reloadData reads as
	 * bitstream.
	 */
	public final static int Lumin_RESAMPLING_OFF = 0;
	public final static int Lumin_RESAMPLING_ADVANCE = 1;


	/**
	 * Same numbering as the ResamplingID list above ReampleRateIDConvert, used as radio ids in the
	 * resampling rows. TOTAL takes 10, so DSD512 and DSD256 sit past it at 11 and 12, matching the
	 * cases in ResamplingCalculation.
	 */
	public final static int LUMIN_CHECK_DSD128 = 0;
	public final static int LUMIN_CHECK_DSD64 = 1;
	public final static int LUMIN_CHECK_PCM_352K8 = 2;
	public final static int LUMIN_CHECK_PCM_176K4 = 3;
	public final static int LUMIN_CHECK_PCM_88K2 = 4;
	public final static int LUMIN_CHECK_PCM_44K1 = 5;
	public final static int LUMIN_CHECK_PCM_384K = 6;
	public final static int LUMIN_CHECK_PCM_192K = 7;
	public final static int LUMIN_CHECK_PCM_96K = 8;
	public final static int LUMIN_CHECK_PCM_48K = 9;
	public final static int LUMIN_CHECK_TOTAL = 10;
	public final static int LUMIN_CHECK_DSD512 = 11;
	public final static int LUMIN_CHECK_DSD256 = 12;


	/**
	 * Section ids passed with a file type to UPnP_Manager.ResampleDataKeyForTableID. Together they
	 * form the preference key under which each resampling row's choice is stored and read back.
	 */
	public final static int TABLE_SEC_POWER = 0;
	public final static int TABLE_SEC_NAME = 1;
	public final static int TABLE_SEC_TUNEIN_RADIO = 2;
	public final static int TABLE_SEC_UPGRADE = 3;
	public final static int TABLE_SEC_FP_DISPLAY = 4;
	public final static int TABLE_SEC_FP_SAVER = 5;
	public final static int TABLE_SEC_ANALOG_AUDIO = 6;
	public final static int TABLE_SEC_DEEMPHASIS = 7;
	public final static int TABLE_SEC_DIGITAL_OUT = 8;
	public final static int TABLE_SEC_MAGICPLAY = 9;
	public final static int TABLE_SEC_INVERTPHASE = 10;
	public final static int TABLE_SEC_USFILTERDSD = 11;
	public final static int TABLE_SEC_DIGITAL_AUDIO = 12;
	public final static int TABLE_SEC_DSD = 13;
	public final static int TABLE_SEC_PCM_384K = 14;
	public final static int TABLE_SEC_PCM_352K8 = 15;
	public final static int TABLE_SEC_PCM_192K = 16;
	public final static int TABLE_SEC_PCM_176K4 = 17;
	public final static int TABLE_SEC_PCM_96K = 18;
	public final static int TABLE_SEC_PCM_88K2 = 19;
	public final static int TABLE_SEC_PCM_48K = 20;
	public final static int TABLE_SEC_PCM_44K1 = 21;
	public final static int TABLE_SEC_PCM_OUT_BIT = 22;
	public final static int TABLE_SEC_VOL_CONTROL = 23;
	public final static int TABLE_SEC_DSD64 = 24;
	public final static int TABLE_SEC_DSD128 = 25;
    public final static int TABLE_SEC_DSD256 = 26;
    public final static int TABLE_SEC_DSD512 = 27;
	public final static int TABLE_SEC_TOTAL = 28;



    // Sample frequencies in Hz: two DSD rates followed by the PCM rates

    public static final int[] ReampleRateTable =
            {
                    5644800, //  0:  5644800 Hz
                    2822400, //  1:  2822400 Hz
                    352800,  //  2:   352800 Hz
                    176400,  //  3:   176400 Hz
                    88200,   //  4:    88200 Hz
                    44100,   //  5:    44100 Hz
                    384000,  //  6:   384000 Hz
                    192000,  //  7:   192000 Hz
                    96000,   //  8:    96000 Hz
                    48000    //  9:    48000 Hz
            };


	/**
	 * Refreshed by reloadData. When true the full settings list is built; otherwise only the
	 * streaming-service rows appear.
	 */
	private boolean LuminRenderer=false;
	/**
	 * Both are derived in reloadData from RENDERER_RESAMPLING_DSDTOPCM. DSDtoPCM is the checked id
	 * of the DSD row, and DSDtoPCMSect becomes 1 only when PCM was chosen, which adds the
	 * DSD-to-PCM rate row.
	 */
	private int DSDtoPCMSect=0;
	private int DSDtoPCM=0;
	/**
	 * Checked position of the DSD-to-PCM rate row, 0 to 2 for its 176.4k, 88.2k and 44.1k choices.
	 * It comes from the stored RENDERER_RESAMPLING_DSD_SAMPLING_FREQ values 16, 32 and 48.
	 */
	private int DSDPCMRow2=0;
	/**
	 * Raised by the capability version in the constructor. At 1 the 48k and 44.1k rows offer a DSD
	 * target; at 2 the 96k and 88.2k rows offer it too. This applies only on the path used when
	 * the renderer is neither DAC nor X1.
	 */
	private int PCMtoDSD=0;
	/**
	 * Nonzero once the capability version exceeds 3; the DSD row then offers DoP between Bitstream
	 * and PCM.
	 */
	private int DOPAppear=0;
	/**
	 * Appear flags: a value of 0 or more lets reloadData add the matching row, and a negative
	 * value hides it. This one starts at -2 and governs both the de-emphasis row and the
	 * digital-out row.
	 */
	private int DeemphasisAndDigitalOutAppear=-2;
	private int MagicPlayAppear=-1;
	private int InvertPhaseAppear=-1;
	private int USFilterDSDAppear=-1;
	private int TuneInAppear=-1;
	private int AnalogAudioAppear=0;
	private String TuneInUserName="";
	/**
	 * Stays null until setCallback is called. The constructor's own reloadData runs before any
	 * callback can be set, which is why reloadData checks for null before ResizeDialog.
	 */
	private RendererOptionInterface callback;
	/**
	 * The About row is added only when this string is non-empty, so it must be set before
	 * reloadData for that row to show.
	 */
	private String aboutString="";
	/**
	 * Name shown in the name row. The edit listener in getView replaces it after a non-empty,
	 * changed entry.
	 */
	private String ProductRoom="";
	/**
	 * Shown when 0 or more. Newer versions, DAC and X1 raise it to 1, which reloadData treats the
	 * same as 0.
	 */
	private int VolCtrlAppear=-1;
	/**
	 * Unlike the other flags, the output-enable row needs a value above 0, and only the DAC branch
	 * of the constructor sets 1.
	 */
	private int SetOutEnableAppear=-1;
	/**
	 * IsLuminDAC is refreshed on every reloadData, while IsLuminX1 is set only once, in the
	 * constructor.
	 */
	private boolean IsLuminDAC=false;
	private boolean IsLuminX1=false;
	/**
	 * At 0 the resampling section is built; the amp branch of the constructor sets -1.
	 */
	private int ResamplingAppear=0;

	// This value set to MQA Mode in default = -1
	private int MQAModeAppear=-1;
	/**
	 * Streaming-service and LED rows. Each becomes 0 only when the capability version is high
	 * enough and the controller reports support for it.
	 */
	private int RAATAppear=-1;
    private int SpotifyAppear=-1;
    private int LEDControlAppear=-1;

	/**
	 * Labels for the resampling choices and section titles, filled once by UpdateResampleString
	 * before the first reloadData.
	 */
	private String StrDSD512=null;
	private String StrDSD256=null;
	private String StrDSD128=null;
	private String StrDSD64=null;
	private String StrDoP64=null;
	private String StrNative=null;
	private String Str384k=null;
	private String Str352k8=null;
	private String Str192k=null;
	private String Str176k4=null;
	private String Str96k=null;
	private String Str88k2=null;
	private String Str48k=null;
	private String Str44k1=null;
	private String StrkHz=null;

	private final String TAG = this.getClass().getName();

	/**
	 * Host hooks. scrollToPos is called after resampling is set to Custom, SetProductRoom after a
	 * rename, and ResizeDialog whenever reloadData builds the resampling row on a DAC or on an X1
	 * not using SPDIF.
	 */
	public interface RendererOptionInterface{
		public void scrollToPos(int pos, int offset);
		public void SetProductRoom(String name);
		public void ResizeDialog(boolean IsResampleEnable);
	}
	
	/**
	 * All capability probing happens before reloadData, so the flags already decide which rows the
	 * first build contains.
	 */
	public RendererOptionAdapter(Activity act)
	{
		super(act);

		
		// The internet radio row needs both the extended feature set and radio support.
		if(LuminController.getInstance().IsMagicAudioSupported() && LuminController.getInstance().IsRadioSupported()){
			TuneInAppear=0;
		}
		
		// Each higher capability version unlocks more rows, and the nesting makes the thresholds
		// cumulative. For example, version 5 enables de-emphasis, digital out, streaming, invert
		// phase and volume control, sets DOPAppear to 1 and ends with PCMtoDSD at 2. MQA and RAAT
		// need at least 9, Spotify at least 10, and the LED row at least 11.
		int magicAudio=LuminController.getInstance().GetMagicAudioVersion();
		if(magicAudio>0){
			DeemphasisAndDigitalOutAppear=0;

			if(magicAudio>1){
				MagicPlayAppear=0;
				InvertPhaseAppear=0;
				VolCtrlAppear=0;

				if(magicAudio>2){
					// PCMtoDSD reaches 1 here and is raised to 2 two levels further in; the PCM
					// rows test it with different thresholds.
					PCMtoDSD=1;

					if(magicAudio>3){
						DOPAppear=1;


						if(magicAudio>4){
							PCMtoDSD=2;

							if(magicAudio>6){

								// From version 8 the volume flag is 1; reloadData still only tests
								// whether it is 0 or more.
								if(magicAudio>7) {
									VolCtrlAppear = 1;

									if (magicAudio > 8) {

									    // MQA support comes back as a number, and any positive
									    // value enables the row.
									    if(LuminController.getInstance().IsMQASupport() > 0){
									        MQAModeAppear=0;
                                        }

                                        if(LuminController.getInstance().IsRAATSupport()){
                                            RAATAppear=0;
                                        }


										if(magicAudio>9){
                                            if(LuminController.getInstance().IsSpotifySupport()){
                                                SpotifyAppear=0;
                                            }

                                            if(magicAudio>10){
                                                if(LuminController.getInstance().IsLEDControl()){
                                                    LEDControlAppear=0;
                                                }
                                            }

										}
									}
								}
							}
						}
					}
				}	
			}
		}

		// Reset here so that only the DAC branch below can enable the output-enable row.
		SetOutEnableAppear=-1;

		// The model name "S1" hides the ultrasonic filter row, unless IsUSFilterSupport turns it
		// back on at the end.
		if(LuminController.getInstance().getCurrentRenderer().ModelName.equals("S1")){
			USFilterDSDAppear=-1;
		}

		// The model overrides run after the version checks, so they win over them. The amp branch
		// hides de-emphasis and digital out, the ultrasonic filter, the analog level, volume
		// control and the whole resampling section.
		if (LuminController.getInstance().IsLuminAmp()) {

			DeemphasisAndDigitalOutAppear = -2;
			USFilterDSDAppear = -1;
			AnalogAudioAppear = -1;
			VolCtrlAppear = -1;
			ResamplingAppear=-1;

		}


        // On a DAC, volume control is always offered and invert phase is hidden. The output-enable
        // row appears only once the version exceeds 7.
        if (LuminController.getInstance().IsLuminDAC()) {

            DeemphasisAndDigitalOutAppear = -2;
            USFilterDSDAppear = -1;
            AnalogAudioAppear = -1;
			InvertPhaseAppear=-1;
            IsLuminDAC = true;
            VolCtrlAppear = 1;


        	if(magicAudio>7){
            	SetOutEnableAppear=1;
        	}
        }

		// On X1, volume control is offered and the X1 flag switches the resampling section to
		// output-dependent titles and rows.
		if (LuminController.getInstance().IsLuminX1()) {
		    USFilterDSDAppear=-1;
			IsLuminX1=true;
			VolCtrlAppear = 1;
		}

		// Checked last, so reported support shows the ultrasonic filter row even after the S1,
		// amp, DAC or X1 checks have hidden it.
		if(LuminController.getInstance().IsUSFilterSupport()){
			USFilterDSDAppear=0;
		}


		// The labels must exist before reloadData builds the resampling section titles from them.
		UpdateResampleString();

		reloadData();
	}

	public String getAboutString(){
		return aboutString;
	}
	
	/**
	 * Takes effect only at the next reloadData, which decides whether to add the About row.
	 */
	public void setAboutString(String s){
		aboutString=s;
	}

	/**
	 * Like setAboutString, only the next reloadData puts this name into the name row.
	 */
	public void setProductRm(String r){
		ProductRoom=r;
	}

	public String getTuneInString(){
		return TuneInUserName;
	}
	
	public void setTuneInString(String s){
		TuneInUserName=s;
	}
	
	/**
	 * Rebuilds every row from scratch: headers through addSectionItem, then rows that each carry a
	 * tag as id, then notifyDataSetChanged. It is called from the constructor and, after changes
	 * that alter the set of rows, from changeRendererSetting on the UI thread.
	 */
	public void reloadData()
	{
		clearData();
		
		// Refreshed on every build, so a different renderer changes the layout. IsLuminX1 and the
		// Appear flags are not refreshed here.
		LuminRenderer=LuminController.getInstance().IsCurrentRendererMagicAudioSupported();
		IsLuminDAC=LuminController.getInstance().IsLuminDAC();

		MainWindowController.AppTarget target=mainWindow.getAppTarget();
		
		
		// Opening blank header. The power switch follows it only for the LUMIN app target.
		addSectionItem("", -1);
		if(target==MainWindowController.AppTarget.LUMIN)
			addSwitchItem(mainWindow.getResourcesString("Power"), POWER_CELL_TAG);

		// Full list for renderers with the extended feature set; the else branch at the end builds
		// only the service rows.
		if(LuminRenderer){
			if(aboutString.length()>0){	
				addItem(mainWindow.getResourcesString("About"), ABOUT_CELL_TAG);
			}
				
			if(target==MainWindowController.AppTarget.LUMIN){
				addSectionItem("LUMIN "+mainWindow.getResourcesString("Name"));
			}
			else{
				addSectionItem(mainWindow.getResourcesString("Name"));
			}

			// The edit row is seeded with ProductRoom; getView's editor listener changes both the
			// field and this row's data entry.
			addEditItem(ProductRoom, NAME_CELL_TAG);

			// InternetSection makes the service rows share one blank header, which is added before
			// whichever of them comes first.
			boolean InternetSection=false;
			if(TuneInAppear>=0){
				if(!InternetSection){
					addSectionItem("", -1);
					InternetSection=true;
				}

				addItem(mainWindow.getResourcesString("InternetRadio")+" "+mainWindow.getResourcesString("Setting"), TUNEIN_RADIO_CELL_TAG);
			}

			if (LuminController.getInstance().isTidalSupported()) {
				if(!InternetSection){
					addSectionItem("", -1);
					InternetSection=true;
				}
				addItem("Tidal "+mainWindow.getResourcesString("Setting"), TIDAL_CELL_TAG);
			}

			if (LuminController.getInstance().isVeltabexSupported()) {
				if(!InternetSection){
					addSectionItem("", -1);
					InternetSection=true;
				}
				addItem("Veltabex "+mainWindow.getResourcesString("Setting"), VELTABEX_CELL_TAG);
			}
			
			if (SpotifyAppear>=0) {
				if(!InternetSection){
					addSectionItem("", -1);
				}
				addItem("Spotify "+mainWindow.getResourcesString("Setting"), SPOTIFY_INST_CELL_TAG);
			}
			
			// Firmware check row; changeRendererSetting handles its Yes/No choice under
			// UPGRADE_CELL_TAG.
			addSectionItem(mainWindow.getResourcesString("CheckFirmware"));
			addRadioItem("Firmware", UPGRADE_CELL_TAG);
			
			// The front-panel brightness and sleep rows exist only for the LUMIN app target.
			if(target==MainWindowController.AppTarget.LUMIN){
				addSectionItem(mainWindow.getResourcesString("FrontPanel"));
				addRadioItem("Front Panel", FP_DISPLAY_CELL_TAG);

				addSectionItem(mainWindow.getResourcesString("Sleep"));
				addRadioItem("Sleep", FP_SAVER_CELL_TAG);
			}

            if(LEDControlAppear>=0){
                addSectionItem("Network LED");
                addRadioItem("LED_Control", LED_CTRL_CELL_TAG);
            }

			// Volume control shows for both flag values 0 and 1.
			if(VolCtrlAppear>=0) {
				addSectionItem(mainWindow.getResourcesString("VolCtrl"));
				addRadioItem("VolControl", VOL_CONTROL_CELL_TAG);
			}

			if(target==MainWindowController.AppTarget.LUMIN) {
				// Needs SetOutEnableAppear above 0, unlike the other flags.
				if (SetOutEnableAppear>0){
					addSectionItem("", -1);
					addItem(mainWindow.getResourcesString("OutEn_Setting"), U1_OUTPUT_SETTING_TAG);
				}



				if (AnalogAudioAppear >= 0) {
					addSectionItem(mainWindow.getResourcesString("AnalogOut"));
					addRadioItem("AnalogOut", ANALOG_AUDIO_CELL_TAG);
				}

			}

			// Digital out is listed only together with de-emphasis and only for the LUMIN target.
			// X1 titles it ActiveOut and offers three outputs in getView.
			if(DeemphasisAndDigitalOutAppear>=0){
				addSectionItem(mainWindow.getResourcesString("DeEmphasis44_1k"));
				addRadioItem("DeEmphasis", DEEMPHASIS_CELL_TAG);
				
                if(target==MainWindowController.AppTarget.LUMIN) {
					if (LuminController.getInstance().IsLuminX1()) {
						addSectionItem(mainWindow.getResourcesString("ActiveOut"));
					} else {
						addSectionItem(mainWindow.getResourcesString("DigiOut"));
					}

					addRadioItem("DigiOut", DIGITAL_OUT_CELL_TAG);
				}
			}

			if(target==MainWindowController.AppTarget.LUMIN) {

				if(MQAModeAppear>=0) {
					addSectionItem(mainWindow.getResourcesString("MQAMode"));
					addRadioItem("MQA", MQA_CELL_TAG);
				}
				if(MagicPlayAppear>=0){
					addSectionItem("LUMIN "+mainWindow.getResourcesString("Streaming"));
					addRadioItem("Stream", MAGICPLAY_CELL_TAG);
				}
			}




			// The RAAT and Spotify Connect rows depend only on their flags, not on the app target.
			if(RAATAppear>=0) {
				addSectionItem("Roon Ready");
				addRadioItem("Roon", ROON_CELL_TAG);
			}
			if(SpotifyAppear>=0) {
				addSectionItem("Spotify Connect");
				addRadioItem("Spotify", SPOTIFY_CELL_TAG);
			}
			if(InvertPhaseAppear>=0){
				addSectionItem(mainWindow.getResourcesString("InvertPhase"));
				addRadioItem("InvertPhase", INVERTPHASE_CELL_TAG);
			}
			
			if(target==MainWindowController.AppTarget.LUMIN) {
				if (USFilterDSDAppear >= 0) {
					addSectionItem(mainWindow.getResourcesString("UltraSonic"));
					addRadioItem("UltraSonic", USFILTERDSD_CELL_TAG);
				}
				// The resampling section's title and sub-rows depend on the stored digital output.
				// The default of 1 matches the one used in getView and ResamplingCalculation.
				if (ResamplingAppear >= 0) {

                    int digiout=mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE).getInt("RENDERER_SETTING_DIGITAL_OUT", 1);


                    // The X1 title names the active output. For example, a stored digital out of 2
                    // gives the USB label followed by Audio and Resampling.
                    if (IsLuminX1) {
                        StringBuilder Str=new StringBuilder();
						if(digiout==0){
							Str.append(mainWindow.getResourcesString("Analog"));
						}else if(digiout==1) {
                            Str.append(mainWindow.getResourcesString("SPDIF"));
                        }else{
							Str.append(mainWindow.getResourcesString("USB"));
						}

                        Str.append(" ");
						Str.append(mainWindow.getResourcesString("Audio"));
						Str.append(" ");
						Str.append(mainWindow.getResourcesString("Resampling"));

                        addSectionItem(Str.toString());
					}else{
						addSectionItem(mainWindow.getResourcesString("Resampling"));
					}
					addRadioItem("ReSampling", DIGITAL_AUDIO_CELL_TAG);


					SharedPreferences settings = mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE);
					int enable = settings.getInt("RENDERER_RESAMPLING_ENABLE", Lumin_RESAMPLING_OFF);

					// Only the DAC, and the X1 when it is not on SPDIF, ask the host to resize.
					// The flag tells the host whether resampling sub-rows follow.
					if(callback!=null) {
                        if (LuminController.getInstance().IsLuminDAC() || (LuminController.getInstance().IsLuminX1() && digiout!=1)) {
                            callback.ResizeDialog(enable > Lumin_RESAMPLING_OFF);
                        }
                    }

                    // Sub-rows exist only when resampling is set to Custom, i.e. any stored value
                    // above OFF.
                    if(enable>Lumin_RESAMPLING_OFF) {
						// The stored value is the DSD row's checked id plus one, written by
						// changeRendererSetting. 1 gives bitstream, 2 gives PCM and opens the rate
						// row, and 3 gives DoP. Other values, including the default 0, leave the
						// fields as they were.
						int DSDmode = settings.getInt("RENDERER_RESAMPLING_DSDTOPCM", Lumin_FILETYPE_LOSSLESS);

						if (DSDmode == Lumin_FILETYPE_LOSSLESS + 1) {
							DSDtoPCM = 0;
							DSDtoPCMSect = 0;
						} else if (DSDmode == Lumin_FILETYPE_SPDIF + 1) {
							DSDtoPCM = 1;
							DSDtoPCMSect = 1;
						} else if (DSDmode == Lumin_FILETYPE_USB + 1) {
							DSDtoPCM = 2;
							DSDtoPCMSect = 0;
						}

						// 16, 32 and 48 check rows 0, 1 and 2 of the DSD-to-PCM rate row; any
						// other value keeps the previous row.
						int freq = settings.getInt("RENDERER_RESAMPLING_DSD_SAMPLING_FREQ", 0);
						if (freq == 16) {
							DSDPCMRow2 = 0;
						} else if (freq == 32) {
							DSDPCMRow2 = 1;
						} else if (freq == 48) {
							DSDPCMRow2 = 2;
						}

						// Renderers other than DAC and X1 get the DSD mode row and, once PCM is
						// chosen, the DSD-to-PCM rate row. DAC and X1 get per-rate DSD rows
						// instead.
						if (!IsLuminDAC && !IsLuminX1){
							addSectionItem(mainWindow.getResourcesString("DSD"));
							addRadioItem("DSD", DSD_CELL_TAG);

							if (DSDtoPCMSect == 1) {
								addSectionItem(mainWindow.getResourcesString("DSDtoPCM"));
								addRadioItem("DSD2PCM", DSDTOPCM_CELL_TAG);
							}
						}

						// The DSD512 and DSD256 rows are X1-only and are left out while X1 outputs
						// SPDIF.
						if(IsLuminX1 && digiout!=1) {
								addSectionItem(StrDSD512);
								addRadioItem("DSD512", DSD512_CELL_TAG);

								addSectionItem(StrDSD256);
								addRadioItem("DSD256", DSD256_CELL_TAG);
						}
						// DSD128 and DSD64 rows appear for both DAC and X1, with their choices set
						// per output in getView.
						if (IsLuminDAC || IsLuminX1){
							addSectionItem(StrDSD128);
							addRadioItem("DSD128", DSD128_CELL_TAG);

							addSectionItem(StrDSD64);
							addRadioItem("DSD64", DSD64_CELL_TAG);
						}

						// Every renderer that reaches this point gets one row per PCM source rate,
						// from 384k down to 44.1k.
						addSectionItem(Str384k+" PCM");
						addRadioItem("384PCM", PCM_384K_CELL_TAG);

						addSectionItem(Str352k8+" PCM");
						addRadioItem("352.8PCM", PCM_352K8_CELL_TAG);

						addSectionItem(Str192k+" PCM");
						addRadioItem("192PCM", PCM_192K_CELL_TAG);

						addSectionItem(Str176k4+" PCM");
						addRadioItem("176.4PCM", PCM_176K4_CELL_TAG);

						addSectionItem(Str96k+" PCM");
						addRadioItem("96PCM", PCM_96K_CELL_TAG);

						addSectionItem(Str88k2+" PCM");
						addRadioItem("88.2PCM", PCM_88K2_CELL_TAG);

						addSectionItem(Str48k+" PCM");
						addRadioItem("48PCM", PCM_48K_CELL_TAG);

						addSectionItem(Str44k1+" PCM");
						addRadioItem("44.1PCM", PCM_44K1_CELL_TAG);


						// The bit-depth row comes last; changing it re-sends every rate rule in
						// changeRendererSetting.
						addSectionItem("PCM "+mainWindow.getResourcesString("BitDepth"));
						addRadioItem("BitDepth", PCM_OUT_BIT_CELL_TAG);


					}
				}
			}
		}//if(LuminRenderer)
		else{
			boolean InternetSection=false;
			if (LuminController.getInstance().isTidalSupported()) {
				if(!InternetSection){
					addSectionItem("", -1);
					InternetSection=true;
				}
				addItem("Tidal "+mainWindow.getResourcesString("Setting"), TIDAL_CELL_TAG);
			}

			if (LuminController.getInstance().isVeltabexSupported()) {
				if(!InternetSection){
					addSectionItem("", -1);
					InternetSection=true;
				}
				addItem("Veltabex "+mainWindow.getResourcesString("Setting"), VELTABEX_CELL_TAG);
			}
			
			if (SpotifyAppear>=0) {
			    if(!InternetSection){
					addSectionItem("", -1);
				}
			    addItem("Spotify "+mainWindow.getResourcesString("Setting"), SPOTIFY_INST_CELL_TAG);
			}
		}
		
		addSectionItem("", -1);
		// Makes the list rebind, which runs getView for the new rows.
		notifyDataSetChanged();
	}
	
	/**
	 * Row types seen here: TYPE_SECTION resizes its text, TYPE_SWITCH holds the power switch,
	 * TYPE_EDITTEXT is the name field, TYPE_RADIO holds a radio group.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter creates or recycles the row view; the row type and tag come from the
		// data reloadData added at this position.
		View view=super.getView(position, convertView, parent);
		int rowType=getItemViewType(position);
		int id=(int)this.getItemId(position);
		// Set by every radio case that builds a group; it decides below whether a checked state
		// and listener are applied.
		boolean SetChange=false;
		// Every radio row reads its stored choice from this preference file.
		SharedPreferences rendererPref = mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE);
		int digiout=rendererPref.getInt("RENDERER_SETTING_DIGITAL_OUT", 1);
		// The resampling choices are read under the file type ResamplingCalculation stores them
		// with: the digital output on X1 and 0 (lossless) on every other renderer.
		int filetype=IsLuminX1 ? digiout : 0;
		
		switch(rowType){
			case TYPE_SECTION:{
				((AutoResizeTextView)view).resizeToView();
				break;
			}
			case TYPE_SWITCH:{
				// The switch can only turn the renderer off: it is forced on at every bind, and
				// only an off transition acts.
				Switch onOff=(Switch)view.findViewById(SWITCH_CONTAINER);
				if(onOff!=null){
					view.setId(id);
					onOff.setChecked(true);
					onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Closes the settings popup and puts the renderer into standby on a
							// separate thread, keeping that controller call off the UI thread,
							// then unloads the renderer from the manager.
							if(!isChecked){
								BrowseViewController.settingPopUp.dismiss();
								new Thread(new Runnable(){
									@Override
									public void run(){
										LuminController.getInstance().setStandby(true);
									}
								}).start();
								UPnP_Manager.getInstance().unloadRenderer();
							}
						}});
				}	
				break;
			}
			case TYPE_EDITTEXT:{
				// Only the name row is an edit row. DONE is set as the keyboard action so
				// onEditorAction receives it.
				if(id==NAME_CELL_TAG){
					view.setId(id);
					((EditText)view).setInputType(InputType.TYPE_CLASS_TEXT);
					((EditText)view).setImeOptions(EditorInfo.IME_ACTION_DONE);
					
					((EditText)view).setOnEditorActionListener(new TextView.OnEditorActionListener(){
						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							// NEXT is accepted too, so either key commits the name.
							if (actionId==EditorInfo.IME_ACTION_DONE || actionId== EditorInfo.IME_ACTION_NEXT)
							{
								String NewName=v.getText().toString().trim();
									// Blank or unchanged input is ignored. A real change goes to
									// the renderer, to the host, and into mData at the name row's
									// index, so later binds show it without a reload.
									if(!NewName.equals(ProductRoom) && !NewName.isEmpty()) {
										ProductRoom = NewName;
										LuminController.getInstance().setProductRoom(ProductRoom);
										callback.SetProductRoom(ProductRoom);
										int Pos = mId.indexOf(NAME_CELL_TAG);
										mData.set(Pos, ProductRoom);
									}
									// The field is reset to the current name, so blank input such
									// as three spaces reverts to the previous name.
									v.setText(ProductRoom);
									mainWindow.KeyboardHide(v);
									v.clearFocus();
									return true;
							}
							return false;
						}
					});
				}	
				break;
			}
			case TYPE_RADIO:{
				RadioGroup radioGroup=(RadioGroup)view.findViewById(RADIO_CONTAINER);
				if(radioGroup!=null){
					view.setId(id);
					
					// The labeled break lets each case leave the switch. Tags without a case leave
					// SetChange false, so their groups get no checked state and no listener.
					int checked=0;
					null_chk:	
					switch(id){
						case UPGRADE_CELL_TAG:{
								String[] bS={mainWindow.getResourcesString("Yes"),mainWindow.getResourcesString("No")};
								createRadioCell(radioGroup, bS);
								// Yes is 0 and No is 1; in changeRendererSetting, 0 starts a
								// firmware check.
								checked = rendererPref.getInt("RENDERER_CHECK_NEW_FIRMWARE", 0);
								SetChange = true;
							break null_chk;	
						}
                        case FP_DISPLAY_CELL_TAG:{
                            String[] fpDS={mainWindow.getResourcesString("Bright"), mainWindow.getResourcesString("Normal"),
                            		mainWindow.getResourcesString("Dim"), mainWindow.getResourcesString("Off")};
                            createRadioCell(radioGroup, fpDS);
                            checked=rendererPref.getInt("RENDERER_SETTING_FP_DISPLAY", 0);
                            SetChange=true;
                            break null_chk;
						}
                        case FP_SAVER_CELL_TAG:{
                            String[] fpSS={mainWindow.getResourcesString("Never"), mainWindow.getResourcesString("_15min"), mainWindow.getResourcesString("_1hr")};
                            createRadioCell(radioGroup, fpSS);
                            checked=rendererPref.getInt("RENDERER_SETTING_FP_SAVER", 1);
                            SetChange=true;
                            break null_chk;
						}
						case  ANALOG_AUDIO_CELL_TAG:{
							String[] fpAA={mainWindow.getResourcesString("Normal"), mainWindow.getResourcesString("Low")};
                            createRadioCell(radioGroup, fpAA);
                            checked=rendererPref.getInt("RENDERER_SETTING_ANALOG_AUDIO", 0);
                            SetChange=true;
                            break null_chk;
						}
                        case  DEEMPHASIS_CELL_TAG:{
                        	String[] fpDS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
                            createRadioCell(radioGroup, fpDS);
                            checked=rendererPref.getInt("AUDIO_PROPERTY_DEEMPHASIS", 0);
                            SetChange=true;
                            break null_chk;
						}
						// X1 shows three outputs whose checked ids 0, 1 and 2
						// changeRendererSetting maps to Off, On and USB; other renderers show Off
						// and On.
						case DIGITAL_OUT_CELL_TAG:{
								if(LuminController.getInstance().IsLuminX1()){
										String[] DigiOut={ mainWindow.getResourcesString("Analog"), mainWindow.getResourcesString("SPDIF"),
										mainWindow.getResourcesString("USB")};
								createRadioCell(radioGroup, DigiOut);
								}else{

									String[] DigiOut={ mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
								createRadioCell(radioGroup, DigiOut);
								}
								checked=digiout;
								SetChange=true;
							break null_chk;
						}
						case  MAGICPLAY_CELL_TAG:{
							String[] fpDS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
                            createRadioCell(radioGroup, fpDS);
									checked=rendererPref.getInt("RENDERER_SETTING_MAGICPLAY", 0);
                            SetChange=true;
                            break null_chk;
                        }
						case INVERTPHASE_CELL_TAG:{
							String[] ipS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
							createRadioCell(radioGroup, ipS);
							checked=rendererPref.getInt("AUDIO_PROPERTY_INVERT_PHASE", 0);
							SetChange=true;
							break null_chk;
						}
						case USFILTERDSD_CELL_TAG:{
							String[] usS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
							createRadioCell(radioGroup, usS);
							checked=rendererPref.getInt("RENDERER_SETTING_USFILTERDSD", 0);
							SetChange=true;
							break null_chk;
						}
						case MQA_CELL_TAG: {

                            // The DAC list has no analog choice, so the stored mode is shifted
                            // down by one here and back up by one in changeRendererSetting. For
                            // example, a stored 2 checks radio 1, and choosing it sends 2 again.
                            if(LuminController.getInstance().IsLuminDAC()) {
                                // MQA Off, MQADigitalout, MQAPassthrough
                                String[] mqaS = {mainWindow.getResourcesString("Off") ,
                                        mainWindow.getResourcesString("MQADigitalOut"),
                                        mainWindow.getResourcesString("MQAPassthrough") };
                                createRadioCell(radioGroup, mqaS);
                                checked = rendererPref.getInt("AUDIO_PROPERTY_MQA_MODE", 0)-1;
                                SetChange = true;
                            } else {
								// MQAMode 0 = Analog, 1 = Off 2 = MQADigitalout, 3= MQAPassthrough
                                String[] mqaS = {mainWindow.getResourcesString("MQAAnalogOut"),
                                        mainWindow.getResourcesString("Off") ,
                                        mainWindow.getResourcesString("MQADigitalOut"),
                                        mainWindow.getResourcesString("MQAPassthrough") };
                                createRadioCell(radioGroup, mqaS);
                                checked = rendererPref.getInt("AUDIO_PROPERTY_MQA_MODE", 0);
                                SetChange = true;
                            }
                            break null_chk;
						}

                        case ROON_CELL_TAG: {
                            String[] RoonS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
                            createRadioCell(radioGroup, RoonS);
                            checked = rendererPref.getInt("RENDERER_SETTING_ROON_READY", 0);
                            SetChange = true;
                            break null_chk;
                        }

                        case SPOTIFY_CELL_TAG: {
                            String[] spS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
                            createRadioCell(radioGroup, spS);
                            checked = rendererPref.getInt("RENDERER_SETTING_SPOTIFY_CONNECT", 0);
                            SetChange = true;
                            break null_chk;
                        }
                        case LED_CTRL_CELL_TAG: {
                            String[] ledS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
                            createRadioCell(radioGroup, ledS);
                            checked = rendererPref.getInt("RENDERER_SETTING_NETWORK_LED", 0);
                            SetChange = true;
                            break null_chk;
                        }
						case DIGITAL_AUDIO_CELL_TAG:{
							String[] rsS={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("Custom")};
							createRadioCell(radioGroup, rsS);
							// 0 is Off and 1 is Custom, the same values as Lumin_RESAMPLING_OFF
							// and ADVANCE.
							checked=rendererPref.getInt("RENDERER_RESAMPLING_ENABLE", 0);
							SetChange=true;
							break null_chk;
						}
						case DSDTOPCM_CELL_TAG:{
							// The choices match DSDPCMRow2 positions 0 to 2, which
							// changeRendererSetting maps to the 176.4k, 88.2k and 44.1k rates.
							String[] DS={Str176k4, Str88k2, Str44k1};
							createRadioCell(radioGroup, DS);
							checked=DSDPCMRow2;
							SetChange=true;

							break null_chk;
						}
						case DSD_CELL_TAG: {
                            // With DoP, the ids are 0 Bitstream, 2 DoP and 1 PCM, so the checked
                            // id matches the DSDtoPCM values reloadData derives.
                            if(DOPAppear!=0){
                                String[] DS={mainWindow.getResourcesString("Bitstream"), "DoP", "PCM"};
                                createRadioCell(radioGroup, DS, new int[]{0,2,1});
                            }else{
                                String[] DS={mainWindow.getResourcesString("Bitstream"), "PCM"};
                                createRadioCell(radioGroup, DS);
                            }
                            checked=DSDtoPCM;
                            SetChange=true;
                            break null_chk;
                        }
						// The ids are ResamplingIDs, which ResamplingCalculation converts to
						// rates. On a DAC, choosing 192k sends id 7, which becomes
						// Lumin_SRATE_192K, while Native is id 6, the 384k source itself. On an X1
						// using SPDIF, the native DSD choices are replaced by DoP 64 at id 1.
						case PCM_384K_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
								String[] DS = {StrDSD128, StrDSD64, StrNative, Str192k, Str96k, Str48k};
								createRadioCell(radioGroup, DS, new int[]{0, 1, 6, 7, 8, 9});
							} else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[]{StrDoP64, Str192k, Str96k, Str48k}, new int[]{1, 7, 8, 9});
							} else{
                                createRadioCell(radioGroup, new String[]{StrNative, Str192k, Str96k, Str48k}, new int[]{6, 7, 8, 9});
                            }
                            // Read under the same section and file-type key that
                            // ResamplingCalculation writes.
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_384K, filetype), 0);
                            SetChange=true;
                            break null_chk;
						}
                        case PCM_352K8_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
                                String[] DS = {StrDSD128, StrDSD64, StrNative, Str176k4, Str88k2, Str44k1};
                                // Labels follow ResamplingID order 0 to 5, with Native in the
                                // 352.8k slot at id 2.
                                createRadioCell(radioGroup, DS);
                            } else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[]{StrDoP64, Str176k4, Str88k2, Str44k1}, new int[]{1, 3, 4, 5});
							} else {
								createRadioCell(radioGroup, new String[]{StrNative, Str176k4, Str88k2, Str44k1}, new int[]{2, 3, 4, 5});
							}

                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_352K8, filetype), 0);
                            SetChange=true;
                            break null_chk;
                        }
                        case PCM_192K_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
                                String[] DS = {StrDSD128, StrDSD64, Str384k, StrNative, Str96k, Str48k};
                                createRadioCell(radioGroup, DS, new int[]{0, 1, 6, 7, 8, 9});
                            } else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[]{StrDoP64, StrNative, Str96k, Str48k}, new int[]{1, 7, 8, 9});
							} else {
								createRadioCell(radioGroup, new String[]{StrNative, Str96k, Str48k}, new int[]{7, 8, 9});
							}
                            // The default 7 is this row's own Native id, so an unset 192k row
                            // shows Native. The 176.4k, 96k, 88.2k, 48k and 44.1k rows use 3, 8,
                            // 4, 9 and 5 the same way.
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_192K, filetype), 7);
                            SetChange=true;
                            break null_chk;
                        }
                        case PCM_176K4_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
                                String[] DS = {StrDSD128, StrDSD64, Str352k8, StrNative, Str88k2, Str44k1};
                                createRadioCell(radioGroup, DS);
                            } else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[]{StrDoP64, StrNative, Str88k2, Str44k1}, new int[]{1, 3, 4, 5});
                            } else{
                                createRadioCell(radioGroup, new String[]{StrNative, Str88k2, Str44k1}, new int[]{3, 4, 5});
                            }
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_176K4, filetype), 3);
                            SetChange=true;
                            break null_chk;
                        }
                        case PCM_96K_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
                                String[] DS = {StrDSD128, StrDSD64, Str384k, Str192k, StrNative, Str48k};
                                createRadioCell(radioGroup, DS, new int[]{0, 1, 6, 7, 8, 9});
                            } else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[] {StrDoP64, Str192k, StrNative, Str48k}, new int[]{1, 7, 8, 9});
							} else {
                                // The DSD target (id 1) appears here only once PCMtoDSD has
                                // reached 2, while the 48k and 44.1k rows need just 1.
                                if (PCMtoDSD >= 2)
                                    createRadioCell(radioGroup, new String[]{"DSD", Str192k, StrNative, Str48k}, new int[]{1, 7, 8, 9});
                                else
                                    createRadioCell(radioGroup, new String[]{Str192k, StrNative, Str48k}, new int[]{7, 8, 9});
                            }
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_96K, filetype), 8);
                            SetChange=true;
                            break null_chk;
                        } case PCM_88K2_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
                                String[] DS = {StrDSD128, StrDSD64, Str352k8, Str176k4, StrNative, Str44k1};
                                createRadioCell(radioGroup, DS);
                            } else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[] {StrDoP64, Str176k4, StrNative, Str44k1}, new int[]{1, 3, 4, 5});
							} else {
                                if (PCMtoDSD >= 2)
                                    createRadioCell(radioGroup, new String[]{"DSD", Str176k4, StrNative, Str44k1}, new int[]{1, 3, 4, 5});
                                else
                                    createRadioCell(radioGroup, new String[]{Str176k4, StrNative, Str44k1}, new int[]{3, 4, 5});
                            }
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_88K2, filetype), 4);
                            SetChange=true;
                            break null_chk;
                        }
                        case PCM_48K_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
                                String[] DS = {StrDSD128, StrDSD64, Str384k, Str192k, Str96k, StrNative};
                                createRadioCell(radioGroup, DS, new int[]{0, 1, 6, 7, 8, 9});
                            } else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[] {StrDoP64, Str192k, Str96k, StrNative}, new int[]{1, 7, 8, 9});
							} else {
                                if (PCMtoDSD != 0)
                                    createRadioCell(radioGroup, new String[]{"DSD", Str192k, Str96k, StrNative}, new int[]{1, 7, 8, 9});
                                else
                                    createRadioCell(radioGroup, new String[]{Str192k, Str96k, StrNative}, new int[]{7, 8, 9});
                            }
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_48K, filetype), 9);
                            SetChange=true;
                            break null_chk;
                        }
                        case PCM_44K1_CELL_TAG:{
                            if (IsLuminDAC || (IsLuminX1 && digiout!=1)) {
                                String[] DS = {StrDSD128, StrDSD64, Str352k8, Str176k4, Str88k2, StrNative};
                                createRadioCell(radioGroup, DS);
                            } else if(IsLuminX1 && digiout == 1){
								createRadioCell(radioGroup, new String[] {StrDoP64, Str176k4, Str88k2, StrNative}, new int[]{1, 3, 4, 5});
							} else {
                                if (PCMtoDSD != 0)
                                    createRadioCell(radioGroup, new String[]{"DSD", Str176k4, Str88k2, StrNative}, new int[]{1, 3, 4, 5});
                                else
                                    createRadioCell(radioGroup, new String[]{Str176k4, Str88k2, StrNative}, new int[]{3, 4, 5});
                            }
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_PCM_44K1, filetype), 5);
                            SetChange=true;
                            break null_chk;
                        }
                        case DSD128_CELL_TAG:{
                            if (IsLuminX1 && digiout == 1) {
                                createRadioCell(radioGroup, new String[]{StrDoP64, Str176k4, Str88k2, Str44k1}, new int[]{1, 3, 4, 5});
                            } else {
                                // Labels follow ResamplingID order 0 to 5, DSD128 through 44.1k.
                                createRadioCell(radioGroup, new String[]{StrDSD128, StrDSD64, Str352k8, Str176k4, Str88k2, Str44k1});
                            }
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_DSD128, filetype), 0);
                            SetChange=true;
                            break null_chk;
                        }
                        case DSD64_CELL_TAG:{
                            if (IsLuminX1 && digiout == 1) {
                                createRadioCell(radioGroup, new String[]{StrDoP64, Str176k4, Str88k2, Str44k1}, new int[]{1, 3, 4, 5});
                            } else {
                                createRadioCell(radioGroup, new String[]{StrDSD128, StrDSD64, Str352k8, Str176k4, Str88k2, Str44k1});
                            }
                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_DSD64, filetype), 0);
                            SetChange=true;
                            break null_chk;
                        }
                        case DSD512_CELL_TAG:{
                                // Single-choice rows: DSD512 and DSD256 offer only themselves,
                                // with ids 11 and 12.
                                createRadioCell(radioGroup, new String[]{StrDSD512}, new int[]{11});

                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_DSD512, filetype), 0);
                            SetChange=true;
                            break null_chk;
                        }case DSD256_CELL_TAG:{
                            createRadioCell(radioGroup, new String[]{StrDSD256}, new int[]{12});

                            checked=rendererPref.getInt(UPnP_Manager.ResampleDataKeyForTableID(TABLE_SEC_DSD256, filetype), 0);
                            SetChange=true;
                            break null_chk;
                        }
						case PCM_OUT_BIT_CELL_TAG: {
							// Ids 2, 0 and 1 equal Lumin_BITDEPTH_UNCHANGE, 16 and 24, so the
							// checked id is stored and sent unchanged.
							createRadioCell(radioGroup, new String[]{StrNative, "16 "+mainWindow.getResourcesString("Bit"), "24 "+mainWindow.getResourcesString("Bit")},
									new int[]{2, 0, 1});
								checked=rendererPref.getInt("RENDERER_RESAMPLING_BIT_DEPTH", 2);

							SetChange=true;
							break null_chk;
						}
						case VOL_CONTROL_CELL_TAG:{
							String[] volCtrl={mainWindow.getResourcesString("Off"), mainWindow.getResourcesString("On")};
							createRadioCell(radioGroup, volCtrl);
							checked=rendererPref.getInt("RENDERER_SETTING_VOL_CONTROL", 0);
							SetChange=true;
							break null_chk;
						}
		
					}//switch
					
					// The stored choice is applied before this adapter becomes the listener.
					// onCheckedChanged later finds the row through the group's parent id set
					// above.
					if(SetChange){	
						radioGroup.check(checked);
						radioGroup.setOnCheckedChangeListener(this);
					}		
				}
				break;
			}
			default:
				break;
		}
		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int viewID=-1;
		Object obj=group.getParent();
		
		if(obj instanceof View)
			viewID=((View)obj).getId();
		
		if(viewID!=-1){
			final int newCheckId=checkedId;
			final int newViewID=viewID;
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					changeRendererSetting(newViewID, newCheckId);
				}
			}).start();
		}	
	}
	
	/**
	 * Dispatches on the row tag: sends the choice to the controller and writes preferences that
	 * later binds and rebuilds read. For changes that alter which rows exist or how they read, it
	 * reloads the list 100 ms later on the UI thread. It calls itself to re-send the rate rules
	 * after a bit-depth change.
	 */
	private void changeRendererSetting(int viewID, int checkedId){
		boolean resetListView=false;
		SharedPreferences rendererPref = mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE);
		// Shared editor for the cases that commit through it; other cases open a fresh edit().
		SharedPreferences.Editor editor=rendererPref.edit();

		switch(viewID){
			case UPGRADE_CELL_TAG:{
				editor.putInt("RENDERER_CHECK_NEW_FIRMWARE", checkedId);
				// Yes (0) copies the current firmware number, default -1, into the new-firmware
				// slot, marks update state 1 and starts the check thread. No writes update state 0
				// instead.
				if(checkedId == 0){
					int CurrentVersion=rendererPref.getInt("RENDERER_CURRENT_FIRMWARE", -1);
					rendererPref.edit().putInt("RENDERER_NEW_FIRMWARE", CurrentVersion).commit();
					UPnP_Manager.getInstance().RendererUpdateState(1);
					UPnP_Manager.getInstance().RendererCheckFirmwareThread();
				}else{
					editor.putInt("RENDERER_UPDATE_STATE", 0);
				}
				// One commit writes the check flag and, for No, the cleared update state.
				editor.commit();
				break;
			}
			case DIGITAL_OUT_CELL_TAG:{

				// Turning the output off (0) also resets the stored DSD mode to bitstream and
				// tells the controller. The list is refreshed only when the mode actually changed;
				// the default ADVANCE means an unset mode counts as bitstream already.
				if(checkedId==0){
					int dsd2pcm=rendererPref.getInt("RENDERER_RESAMPLING_DSDTOPCM", Lumin_RESAMPLING_ADVANCE);
					if(dsd2pcm!=Lumin_RESAMPLING_ADVANCE)
					{
						editor.putInt("RENDERER_RESAMPLING_DSDTOPCM", Lumin_RESAMPLING_ADVANCE).commit();
						LuminController.getInstance().setDsd2Pcm(0);
						resetListView=true;
					}
					LuminController.getInstance().setDigitalAudioEnable(Lumin_DigitalAudioEnable_Off);
				}else if(checkedId==1){
					LuminController.getInstance().setDigitalAudioEnable(Lumin_DigitalAudioEnable_On);
				}
				else if(checkedId==2){
					LuminController.getInstance().setDigitalAudioEnable(Lumin_DigitalAudioEnable_USB);
				}
				// Stored so reloadData, getView and ResamplingCalculation all see the new output.
				editor.putInt("RENDERER_SETTING_DIGITAL_OUT", checkedId).commit();
				// On X1, the resampling title, rows and file type depend on the output, so the
				// list is always rebuilt.
				if(IsLuminX1){
					resetListView=true;
				}
				break;
			}
			case ANALOG_AUDIO_CELL_TAG:{
				LuminController.getInstance().setAnalogOutputLevel(checkedId);
				break;
			}
			case FP_DISPLAY_CELL_TAG:{
				LuminController.getInstance().setFPBrightness(checkedId);
				break;
			}
			case FP_SAVER_CELL_TAG:{
				// Never, 15 minutes and 1 hour are sent as the pairs (0,0), (1,15) and (1,60).
				if(checkedId==0){
					LuminController.getInstance().setScreensaver(0, 0);
				}else if(checkedId==1){
					LuminController.getInstance().setScreensaver(1, 15);
				}else if(checkedId==2){
					LuminController.getInstance().setScreensaver(1, 60);
				}
				break;
			}
			case DEEMPHASIS_CELL_TAG:{
				if(checkedId==0){
					LuminController.getInstance().setDeemphasis(false);
				}else if(checkedId==1){
					LuminController.getInstance().setDeemphasis(true);
				}
				break;
			}
			case MAGICPLAY_CELL_TAG:{
				if(checkedId==0){
					LuminController.getInstance().setMagicPlayEnable(false);
				}else if(checkedId==1){
					LuminController.getInstance().setMagicPlayEnable(true);
				}
				break;
			}
			case INVERTPHASE_CELL_TAG:{
				if(checkedId==0){
					LuminController.getInstance().setInvertPhaseEnable(false);
				
				}else if(checkedId==1){
					LuminController.getInstance().setInvertPhaseEnable(true);
				}
				break;
			}

			case USFILTERDSD_CELL_TAG:{

				if(checkedId==0){
					LuminController.getInstance().setUltraSonicFilterDSDEnable(false);
				}else if(checkedId==1){
					LuminController.getInstance().setUltraSonicFilterDSDEnable(true);
				}
				break;
			}
			case MQA_CELL_TAG:{
				// Undoes the minus-one shift getView applies to the DAC list: radio 1 sends mode
				// 2.
				if(LuminController.getInstance().IsLuminDAC()){
					LuminController.getInstance().setMQAMode(checkedId+1);
				}else{
					LuminController.getInstance().setMQAMode(checkedId);
				}

				break;
			}

			case ROON_CELL_TAG:{
                if (checkedId == 0){
                    LuminController.getInstance().setRAATEnable(false);
                } else if (checkedId == 1){
                    LuminController.getInstance().setRAATEnable(true);
                }
				break;
			}
			case SPOTIFY_CELL_TAG:{
                if (checkedId == 0){
                    LuminController.getInstance().setSpotifyEnable(false);
                } else if (checkedId == 1){
                    LuminController.getInstance().setSpotifyEnable(true);
                }
				break;
			}
			case LED_CTRL_CELL_TAG:{
                if (checkedId == 0) {
                    LuminController.getInstance().setNetworkLED(false);
				}else{
                    LuminController.getInstance().setNetworkLED(true);
				}
				break;
			}
			case VOL_CONTROL_CELL_TAG:{
				if(checkedId==0){
					LuminController.getInstance().setVolControlDisable(0);
				}else{
					LuminController.getInstance().setVolControlDisable(1);
				}
				LuminController.getInstance().getVolControlDisable();
				break;
			}
			case DIGITAL_AUDIO_CELL_TAG:{
				// Stored first, so the rebuild adds or drops the sub-rows for the new state.
				editor.putInt("RENDERER_RESAMPLING_ENABLE", checkedId).commit();

                if(checkedId==0){
					LuminController.getInstance().setResampling(Lumin_RESAMPLING_OFF);
				}else if(checkedId==1){
					LuminController.getInstance().setResampling(Lumin_RESAMPLING_ADVANCE);

					// Scroll so the resampling rows shown after reload come into view
					final int pos = findPosOfIdForType(DIGITAL_AUDIO_CELL_TAG, TYPE_RADIO);
					// -1 means the row is not in the list. Otherwise the host scrolls two rows
					// past it with an offset of 200, posted to the UI thread because this code
					// runs on a worker thread.
					if (pos > -1) {
						mainWindow.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.scrollToPos(pos + 2, 200);
							}
						});
					}
				}
                // The rebuild runs for both Off and Custom, since the sub-rows appear or vanish.
                resetListView=true;

                break;
            }
            case DSD_CELL_TAG:{
                // Stores the checked id plus one (bitstream 1, PCM 2, DoP 3) for reloadData to
                // read back. Choosing PCM or DoP while digital out is off switches the output on
                // first, both in preferences and on the renderer.
                if(checkedId==0) {
                    rendererPref.edit().putInt("RENDERER_RESAMPLING_DSDTOPCM", Lumin_RESAMPLING_ADVANCE).commit();

                }else{
					int digiOut=rendererPref.getInt("RENDERER_SETTING_DIGITAL_OUT", 1);
                    if(digiOut==Lumin_DigitalAudioEnable_Off){
                        rendererPref.edit().putInt("RENDERER_SETTING_DIGITAL_OUT", Lumin_DigitalAudioEnable_On).commit();
						LuminController.getInstance().setDigitalAudioEnable(Lumin_DigitalAudioEnable_On);
                    }

		                if (checkedId == 1) {
		                    rendererPref.edit().putInt("RENDERER_RESAMPLING_DSDTOPCM", 2).commit();

		                } else if (checkedId == 2) {
		                    rendererPref.edit().putInt("RENDERER_RESAMPLING_DSDTOPCM", 3).commit();

		                }
                }
				// The controller receives the raw checked id: 0 bitstream, 1 PCM, 2 DoP.
				LuminController.getInstance().setDsd2Pcm(checkedId);
				resetListView=true;

                break;
            }

            case DSDTOPCM_CELL_TAG:{

                // Rows 0 to 2 become Lumin_SRATE_176K4, 88K2 and 44K1. They are sent as a DSD_PCM
                // rule with no source rate and the stored bit depth, default UNCHANGE.
                int newRate=0;

                if(checkedId==0){
                    newRate=Lumin_SRATE_176K4;
                }else if(checkedId==1){
                    newRate=Lumin_SRATE_88K2;
                }else if(checkedId==2){
                    newRate=Lumin_SRATE_44K1;
                }
                int bit=rendererPref.getInt("RENDERER_RESAMPLING_BIT_DEPTH", Lumin_BITDEPTH_UNCHANGE);

	            LuminController.getInstance().setResamplingDetail(Lumin_RESAMPLING_ADVANCE, Lumin_FILETYPE_DSD_PCM, Lumin_SRATE_NIL, newRate, bit);
                break;
                
            }
            case DSD512_CELL_TAG:{
                ResamplingCalculation(DSD512_CELL_TAG, checkedId);

                break;
            }
			case DSD256_CELL_TAG:{
                ResamplingCalculation(DSD256_CELL_TAG, checkedId);

				break;
			}

			case PCM_OUT_BIT_CELL_TAG: {
				// Rebuilds the DSD-to-PCM target from the stored value with the same 16/32/48
				// mapping as reloadData, falling back to 44.1k.
				int freq=rendererPref.getInt("RENDERER_RESAMPLING_DSD_SAMPLING_FREQ", 0);
				int sRate=Lumin_SRATE_44K1;

				if(freq == 16){
					sRate=Lumin_SRATE_176K4;
				}else if(freq == 32) {
					sRate = Lumin_SRATE_88K2;
				}else if(freq == 48) {
					sRate = Lumin_SRATE_44K1;
				}

				// Committed before the re-sends below, because ResamplingCalculation reads the bit
				// depth from preferences.
				editor.putInt("RENDERER_RESAMPLING_BIT_DEPTH", checkedId).commit();

				// A DAC re-sends its two DSD rows; other renderers re-send the DSD-to-PCM rule
				// with the new depth.
				if(IsLuminDAC) {
					changeRendererSetting(DSD128_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_DSD128", 0));
					changeRendererSetting(DSD64_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_DSD64", 0));
				}else{
					LuminController.getInstance().setResamplingDetail(Lumin_RESAMPLING_ADVANCE, Lumin_FILETYPE_DSD_PCM, Lumin_SRATE_NIL, sRate, checkedId);
				}

				// Every PCM row is re-sent with its stored choice, so each rule carries the new
				// depth. Each call also stores its choice again through ResamplingCalculation.
				changeRendererSetting(PCM_384K_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_384K", 0));
				changeRendererSetting(PCM_352K8_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_352K8", 0));
				changeRendererSetting(PCM_192K_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_192K", 0));
				changeRendererSetting(PCM_176K4_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_176K4", 0));
				changeRendererSetting(PCM_96K_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_96K", 0));
				changeRendererSetting(PCM_88K2_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_88K2", 0));
				changeRendererSetting(PCM_48K_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_48K", 0));
				changeRendererSetting(PCM_44K1_CELL_TAG, rendererPref.getInt("RENDERER_RESAMPLING_RATE_44K1", 0));
				break;
			}

			case DSD128_CELL_TAG:
			case DSD64_CELL_TAG:

			case PCM_384K_CELL_TAG:
			case PCM_352K8_CELL_TAG:
			case PCM_192K_CELL_TAG:
			case PCM_176K4_CELL_TAG:
			case PCM_96K_CELL_TAG:
			case PCM_88K2_CELL_TAG:
			case PCM_48K_CELL_TAG:
			case PCM_44K1_CELL_TAG:{
				// All per-rate rows share one path: viewID picks the source rate and checkedId the
				// target.
				ResamplingCalculation(viewID, checkedId);
				break;
			}

		}
		
		// The 100 ms wait runs on its own thread; reloadData is then posted to the UI thread,
		// where adapter data is changed.
		if(resetListView){
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Thread.sleep(100);
						mainWindow.runOnUiThread(new Runnable(){
							@Override
							public void run() {reloadData();}
						});
					} catch (InterruptedException e) {
				
						e.printStackTrace();
					}
				}		
			}).start();
		}
	}
	
	public void setCallback(RendererOptionInterface callback){
		this.callback=callback;
	}

	/**
	 * Fixed DSD labels plus the localized kHz and Native strings.
	 */
	private void UpdateResampleString(){
        StrkHz=mainWindow.getResourcesString("kHz");
		StrDSD512 = "DSD 512";
		StrDSD256 = "DSD 256";
		StrDSD128 = "DSD 128";
		StrDSD64 = "DSD 64";
		StrDoP64 = "DoP 64";
		Str384k = "384"+StrkHz;
		Str352k8 = "352.8"+StrkHz;
		Str192k = "192"+StrkHz;
		Str176k4 = "176.4"+StrkHz;
		Str96k = "96"+StrkHz;
		Str88k2 = "88.2"+StrkHz;
		Str48k = "48"+StrkHz;
		Str44k1 = "44.1"+StrkHz;

		StrNative = mainWindow.getResourcesString("Native");
	}

    /**
     * Converts a row tag and a ResamplingID into controller rate indexes, sends the rule, and
     * stores the ID so getView can restore it. Example: on X1 with digital out 2, choosing 96k (id
     * 8) on the 48k row sends file type USB, source 1 (48K) and target 3 (96K), and stores 8 under
     * the 48k section key for USB.
     */
    private void ResamplingCalculation(int CellID, int CheckID){
        int SrcRate=-1, NewRate=-1, key=-1;

        // SrcRate is the Lumin_SRATE index of the row's own rate and key its table section. An
        // unknown tag leaves both at -1.
        switch(CellID)
        {


            case PCM_384K_CELL_TAG:
                SrcRate = 7;
                key=TABLE_SEC_PCM_384K;
                break;
            case PCM_352K8_CELL_TAG:
                SrcRate = 6;
                key=TABLE_SEC_PCM_352K8;
                break;
            case PCM_192K_CELL_TAG:
                SrcRate = 5;
                key=TABLE_SEC_PCM_192K;
                break;
            case PCM_176K4_CELL_TAG:
                SrcRate = 4;
                key=TABLE_SEC_PCM_176K4;
                break;
            case PCM_96K_CELL_TAG:
                SrcRate = 3;
                key=TABLE_SEC_PCM_96K;
                break;
            case PCM_88K2_CELL_TAG:
                SrcRate = 2;
                key=TABLE_SEC_PCM_88K2;
                break;
            case PCM_48K_CELL_TAG:
                SrcRate = 1;
                key=TABLE_SEC_PCM_48K;
                break;
            case PCM_44K1_CELL_TAG:
                SrcRate = 0;
                key=TABLE_SEC_PCM_44K1;
                break;
            case DSD128_CELL_TAG:
                SrcRate = 9;
                key=TABLE_SEC_DSD128;
                break;
            case DSD64_CELL_TAG:
                SrcRate = 8;
                key=TABLE_SEC_DSD64;
                break;
            case DSD512_CELL_TAG:
                SrcRate=11;
                key=TABLE_SEC_DSD512;
                break;
            case DSD256_CELL_TAG:
                SrcRate=10;
                key=TABLE_SEC_DSD256;
                break;
        }

        // Maps a ResamplingID to a Lumin_SRATE index, e.g. 0 (DSD128) to 9, 1 (DSD64) to 8, 6
        // (384k) to 7, 11 (DSD512) to 11 and 12 (DSD256) to 10. IDs without a case, such as 10,
        // leave NewRate at -1.
        switch(CheckID)
        {
            case 0:
                NewRate = 9;
                break;
            case 1:
                NewRate = 8;
                break;
            case 2:
                NewRate = 6;
                break;
            case 3:
                NewRate = 4;
                break;
            case 4:
                NewRate = 2;
                break;
            case 5:
                NewRate = 0;
                break;
            case 6:
                NewRate = 7;
                break;
            case 7:
                NewRate = 5;
                break;
            case 8:
                NewRate = 3;
                break;
            case 9:
                NewRate = 1;
            break;
            case 11:
                NewRate = 11;
                break;
            case 12:
                NewRate = 10;
                break;

        }

        SharedPreferences rendererPref = mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE);
        int bit=rendererPref.getInt("RENDERER_RESAMPLING_BIT_DEPTH", Lumin_BITDEPTH_UNCHANGE);
        // The file type stays 0 (lossless) for every renderer except X1, where SPDIF output gives
        // 1 and USB gives 2; analog output keeps 0.
        int filetype=0;
        if(IsLuminX1) {
            int digiout = rendererPref.getInt("RENDERER_SETTING_DIGITAL_OUT", 1);
            if (digiout == 1) {
                filetype = Lumin_FILETYPE_SPDIF;
            } else if (digiout == 2) {
				filetype = Lumin_FILETYPE_USB;
			}
        }


        LuminController.getInstance().setResamplingDetail(Lumin_RESAMPLING_ADVANCE, filetype, SrcRate, NewRate, bit);


        // The key combines section and file type, so each X1 output keeps its own set of choices.
        rendererPref.edit().putInt(UPnP_Manager.ResampleDataKeyForTableID(key, filetype), CheckID).commit();
    }

	// ResamplingID
	// 0 = DSD128, 1 = DSD64, 2 = 352.8K, 3 = 176.4K, 4 = 88.2K,  5 = 44.1K, 6 = 384K, 7 = 192K,  8 = 96K,   9 = 48K
	// 11 = DSD512, 12 = DSD256

	public static int ReampleRateIDConvert(String strRate){
		// Matches a LUMIN_SRATE_* name case-insensitively to its ResamplingID. LUMIN_SRATE_DSD
		// gives 1, the DSD64 id, while NIL or an unknown name gives -1. A null argument throws
		// NullPointerException.
		int rateID=-1;
		if(strRate.equalsIgnoreCase(LUMIN_SRATE_DSD128)){
			rateID=0;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_DSD)){
			rateID=1;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_384K)){
			rateID=6;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_192K)){
			rateID=7;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_96K)){
			rateID=8;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_48K)){
			rateID=9;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_352K8)){
			rateID=2;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_176K4)) {
			rateID = 3;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_88K2)) {
				rateID = 4;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_44K1)){
			rateID=5;
		}else if(strRate.equalsIgnoreCase(LUMIN_SRATE_DSD512)){
            rateID=11;
        }else if(strRate.equalsIgnoreCase(LUMIN_SRATE_DSD256)){
            rateID=12;
        }

		return rateID;
	}

}
