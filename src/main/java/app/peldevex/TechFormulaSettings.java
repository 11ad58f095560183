/*
 * Keeps the technical-chart settings: a fixed catalogue of formula entries, the formula groups and
 * selection read from a config file, the user's preferred main and sub formula lists, layout
 * flags, view sizes, and a grid of per-chart TechParam objects, all stored in a preference store.
 * The constructor opens the store and calls loadParams, which loads the config properties if they
 * are not loaded yet, rebuilds the static groups through loadFormulas, and reads the layout and
 * lists either from one JSON entry or from older separate keys. initCharts then builds eight
 * TechParam objects per selected formula and restores each from stored JSON or bytes. The save
 * methods write JSON back and flush; saveAsync runs saveAllParams on an AsyncTask behind a
 * progress dialog and then notifies a listener. Several fields are static and are shared by every
 * instance.
 */
package app.peldevex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

import v4.ActivityCallback;
import v4.AlertNotificationFragment;
import v4.ChipChart301;
import v4.ChipChart302;
import v4.ChipChart303;
import v4.ChipChart304;
import v4.ChipChart307;
import v4.ChipChart308;
import v4.ChipChart309;
import v4.ChipChart310;
import v4.ChipChart311;
import v4.ChipChart312;
import v4.ChipChart313;
import v4.ChipChart314;
import v4.ChipChart315;
import v4.ChipChart316;
import v4.ChipChart317;
import v4.ChipChart318;
import v4.ChipChart319;
import v4.ChipChart320;
import v4.ChipChart321;
import v4.ChipChart325;
import v4.ChipChart326;
import v4.ChipChart327;
import v4.ChipChart328;
import v4.FinanceChart323;
import v4.FinanceChart324;
import v4.ItemDescriptor;
import v4.StockFragment;

import x4.DetailQuoteFragment;
import ui.DialogUtil;
import x4.FinanceAnalysisFragment;
import x4.TechChart100;
import x4.TechChart101;
import x4.TechChart102;
import x4.TechChart103;
import x4.TechChart104;
import x4.TechChart106;
import x4.TechChart107;
import x4.TechChart108;
import x4.TechChart109;
import x4.TechChart110;
import x4.TechChart111;
import x4.TechChart201;
import x4.TechChart202;
import x4.TechChart203;
import x4.TechChart204;
import x4.TechChart205;
import x4.TechChart206;
import x4.TechChart207;
import x4.TechChart208;
import x4.TechChart209;
import x4.TechChart210;
import x4.TechChart211;
import x4.TechChart212;
import x4.TechChart213;
import x4.TechChart215;
import x4.TechChart3;
import x4.TechChartBuilder;
import x4.TechParam;
import x4.ThemeSettings;

import com.drateto.finance.chart.TechChartFactory;
import com.drateto.variable.utility.ConfigLoader;

import storage.PreferenceStore;

import config.PropertyLoader;

import diagram.DiagramListener;

public class TechFormulaSettings {



	/**
	 * Static initializers run in textual order, so these three keys are read before allFormulas is
	 * built, and each catalogue entry keeps the category string read at class load.
	 */
	private static Properties props = PropertyLoader.getProperties() ;
	private static String bargainingChipKey = props.getProperty("BARGAINING_CHIP");
	private static String priceVolumeKey = props.getProperty("PRICE_AND_VOLUME");
	private static String financeKey = props.getProperty("FINANCE");
	private Context context;
	/**
	 * Static, and replaced by every constructor call, so all instances use the store opened most
	 * recently.
	 */
	private static PreferenceStore prefs;
	/**
	 * Appended to every preference key, so each suffix returned by ParamSuffixHelper keeps its own
	 * set of settings.
	 */
	private String paramSuffix;
	private ParamSuffixHelper techHelper;
	private final boolean useDefault = false;
	/**
	 * Loaded lazily by the first loadParams call and then kept for the life of the class;
	 * loadFormulas reads it without a null check.
	 */
	private static Properties settingsProps;

	private final String prefName = "PeldeVexInfo";

	/**
	 * Config lists in loadFormulas refer to these entries by array position, while stored
	 * preference lists and findFormula use formulaId; the two differ, e.g. position 3 holds id 4
	 * (code 101) and position 12 holds id 59, so valid positions run from 0 to 58.
	 */
	private static final TechFormula allFormulas[] = new TechFormula[] {
			new TechFormula((byte)1, 2, null, DialogUtil.TITLE),
			new TechFormula((byte)2, 3, null, TechChart3.TITLE),
			new TechFormula((byte)3, 4, null, ThemeSettings.TITLE),
			new TechFormula((byte)4, 101, null, TechChart101.TITLE),
			new TechFormula((byte)5, 102, null, TechChart102.TITLE),
			new TechFormula((byte)6, 103, null, TechChart103.TITLE),
			new TechFormula((byte)7, 104, null, TechChart104.TITLE),
			new TechFormula((byte)8, 201, priceVolumeKey, TechChart201.TITLE),
			new TechFormula((byte)9, 202, priceVolumeKey, TechChart202.TITLE),
			new TechFormula((byte)10, 203, priceVolumeKey, TechChart203.TITLE),
			new TechFormula((byte)11, 204, priceVolumeKey, TechChart204.TITLE),
			new TechFormula((byte)12, 205, priceVolumeKey, TechChart205.TITLE),
			new TechFormula((byte)59, 206, priceVolumeKey, TechChart206.TITLE),
			new TechFormula((byte)14, 207, priceVolumeKey, TechChart207.TITLE),
			new TechFormula((byte)15, 208, priceVolumeKey, TechChart208.TITLE),
			new TechFormula((byte)16, 209, priceVolumeKey, TechChart209.TITLE),
			new TechFormula((byte)17, 210, priceVolumeKey, TechChart210.TITLE),
			new TechFormula((byte)18, 211, priceVolumeKey, TechChart211.TITLE),
			new TechFormula((byte)19, 212, priceVolumeKey, TechChart212.TITLE),
			new TechFormula((byte)20, 213, priceVolumeKey, TechChart213.TITLE),
			new TechFormula((byte)21, 214, priceVolumeKey, FinanceAnalysisFragment.TITLE),
			
			new TechFormula((byte)22, 301, bargainingChipKey, ChipChart301.TITLE, 1, "01", 1, 1),
			new TechFormula((byte)23, 302, bargainingChipKey, ChipChart302.TITLE, 1, "02", 1, 1),
			new TechFormula((byte)24, 303, bargainingChipKey, ChipChart303.TITLE, 1, "03", 1, 1),
			new TechFormula((byte)25, 304, bargainingChipKey, ChipChart304.TITLE, 1, "04", 1, 1),
			new TechFormula((byte)26, 305, bargainingChipKey, ItemDescriptor.TITLE, 1, "05", 2),
			new TechFormula((byte)27, 306, bargainingChipKey, StockFragment.TITLE, 1, "06", 2),
			new TechFormula((byte)28, 307, bargainingChipKey, ChipChart307.TITLE, 1, "07", 2),
			new TechFormula((byte)29, 308, bargainingChipKey, ChipChart308.TITLE, 1, "08", 2),
			new TechFormula((byte)30, 309, bargainingChipKey, ChipChart309.TITLE, 1, "09", 2, 2),
			new TechFormula((byte)31, 310, bargainingChipKey, ChipChart310.TITLE, 1, "10", 1, 1),
			new TechFormula((byte)32, 311, bargainingChipKey, ChipChart311.TITLE, 1, "11", 1, 1),
			new TechFormula((byte)33, 312, bargainingChipKey, ChipChart312.TITLE, 1, "12", 1, 1),
			new TechFormula((byte)34, 313, bargainingChipKey, ChipChart313.TITLE, 1, "13", 2),
			new TechFormula((byte)35, 314, bargainingChipKey, ChipChart314.TITLE, 1, "14", 2),
			new TechFormula((byte)36, 315, bargainingChipKey, ChipChart315.TITLE, 1, "15", 2),
			new TechFormula((byte)37, 316, bargainingChipKey, ChipChart316.TITLE, 1, "16", 2),
			new TechFormula((byte)38, 317, bargainingChipKey, ChipChart317.TITLE, 1, "17", 2),
			new TechFormula((byte)39, 318, bargainingChipKey, ChipChart318.TITLE, 1, "18", 1),

			new TechFormula((byte)40, 319, bargainingChipKey, ChipChart319.TITLE, 1, "19", 2),
			new TechFormula((byte)41, 320, bargainingChipKey, ChipChart320.TITLE, 1, "20", 1, 1),
			new TechFormula((byte)42, 321, bargainingChipKey, ChipChart321.TITLE, 1, "21", 1, 1),
			
			new TechFormula((byte)43, 325, bargainingChipKey, ChipChart325.TITLE, 1, "25", 1, 1, 1, 1),
			new TechFormula((byte)44, 326, bargainingChipKey, ChipChart326.TITLE, 1, "26", 1, 1, 1, 1),
			new TechFormula((byte)45, 327, bargainingChipKey, ChipChart327.TITLE, 1, "27", 1, 1, 1, 1),
			new TechFormula((byte)46, 328, bargainingChipKey, ChipChart328.TITLE, 1, "28", 1, 1, 1, 1),
			
			new TechFormula((byte)47, 322, financeKey, ActivityCallback.TITLE, 1, "22", 2, 2),
			new TechFormula((byte)48, 323, financeKey, FinanceChart323.TITLE, 1, "23", 2),
			new TechFormula((byte)49, 324, financeKey, FinanceChart324.TITLE, 1, "24", 2),
			
			new TechFormula((byte)50, 215, priceVolumeKey, TechChart215.TITLE),
			
			new TechFormula((byte)51, 100, priceVolumeKey, TechChart100.TITLE),
			new TechFormula((byte)52, 105, priceVolumeKey, DetailQuoteFragment.TITLE),
			new TechFormula((byte)53, 106, priceVolumeKey, TechChart106.TITLE),
			new TechFormula((byte)54, 107, priceVolumeKey, TechChart107.TITLE),
			new TechFormula((byte)55, 108, priceVolumeKey, TechChart108.TITLE),
			new TechFormula((byte)56, 109, priceVolumeKey, TechChart109.TITLE),
			new TechFormula((byte)57, 110, priceVolumeKey, TechChart110.TITLE),
			new TechFormula((byte)58, 111, priceVolumeKey, TechChart111.TITLE),

			new TechFormula((byte)60, 335, null, AlertNotificationFragment.TITLE, 2, "18", 1, 1, 1)
	};
	/**
	 * Index 0 holds the preferred main formulas and index 1 the preferred sub formulas; loadParams
	 * fills both, and the save methods store them as comma-joined formulaIds.
	 */
	public ArrayList<TechFormula>[] formulaLists = new ArrayList[2];

	/**
	 * Main defaults are positions 3 to 5 (ids 4, 5, 6) and sub defaults are positions 7 to 11 (ids
	 * 8 to 12); loadParams, its error path and resetToDefaults fall back on them.
	 */
	private static final TechFormula defaultFormulas[][] = {
			{ allFormulas[3], allFormulas[4], allFormulas[5] },

			{
				allFormulas[7],allFormulas[8], allFormulas[9], allFormulas[10], allFormulas[11]
			},

	};
	
	/**
	 * Built from TECH_FORMULA_ALL; its order defines the techIndex used by the charts grid and
	 * getChart.
	 */
	public static TechFormula selectedFormulas[];
	
	/**
	 * Slot [0][0] holds the main list, [1][0] the main-point list, and [2][0] to [2][2] the three
	 * sub-type lists, all taken from config.
	 */
	public static TechFormula formulaGroups[][][];
	
	/**
	 * Persisted by saveViewParams; loadViewParams defaults them to 1 for main, 4 for main point
	 * and 8 for each sub chart.
	 */
	public byte chartMain, chartSub1, chartSub2, chartSub3;
	public byte chartMainPoint ;
	/**
	 * Sized [selectedFormulas.length][8] by initCharts, with one parameter object per formula and
	 * unit index 0 to 7; it stays null until initCharts runs.
	 */
	private TechParam[][] charts;
	/**
	 * defaultLayout becomes the config value TechDiagramSubChart minus one, so a value of 3 gives
	 * 2; it stays 1 when the setting is missing, empty or "0".
	 */
	private byte defaultLayout = 1, defaultHasFull = 0;
	public byte layout = 0;
	public boolean hasFull = false;
	public boolean deductionCanMove = false;
	
	/**
	 * Defaults to 2 when nothing is stored and after resetToDefaults.
	 */
	public byte refreshType = 0;
	
	/**
	 * Exposed to FormulaPicker with formulaId as the id and displayName as the name.
	 */
	public static class TechFormula implements FormulaPicker.Item {
		protected static Properties props = PropertyLoader.getProperties() ;
		
		public byte formulaId;
		public int code;
		public String category;
		public String displayName;
		public String shortCode;
		public int level;
		/**
		 * Counts the trailing varargs; their values are not kept, so the entry ending in 1, 1, 1,
		 * 1 gets extraCount 4.
		 */
		public int extraCount;

		/**
		 * Delegates with level 0 and a null shortCode; the empty varargs give extraCount 0.
		 */
		public TechFormula(byte formulaId, int code, String category, String displayName) {
			this(formulaId, code, category, displayName, 0, null);
		}
		
		/**
		 * Entries with a null category (ids 1 to 7 and 60) show only the name; all others show
		 * category, a hyphen, then the name.
		 */
		public String getDisplayLabel() {
			if (category == null) {
				return displayName;
			}
			return category + "-" + displayName;
		}

		@Override
		public int getId() {
			return formulaId;
		}

		@Override
		public String getName() {
			return displayName;
		}

		public TechFormula(byte formulaId, int code, String category, String displayName, int level, String shortCode, int... extraLevels) {
			this.formulaId = formulaId;
			this.code = code;
			this.category = category;
			this.displayName = displayName;
			this.level = level;
			this.shortCode = shortCode;
			extraCount = extraLevels.length;
		}
	}
		
	/**
	 * Builds the groups on first use only; after that it returns the cached arrays, which
	 * loadParams replaces on each of its calls.
	 */
	public static TechFormula[][][] getFormulaGroups() {
		if (formulaGroups == null) {
			loadFormulas();
		}
		return formulaGroups;
	}
	
	/**
	 * Needs settingsProps to be loaded already, which loadParams does. A missing property throws
	 * NullPointerException at split, a non-numeric item throws NumberFormatException, and a
	 * position outside 0 to 58 throws ArrayIndexOutOfBoundsException; e.g. TECH_FORMULA_MAIN "0,3"
	 * gives the entries with ids 1 and 4.
	 */
	public static void loadFormulas() {
		String[] techList = settingsProps.getProperty("TECH_FORMULA_ALL").split(",");
		selectedFormulas = new TechFormula[techList.length];
		for (int i = 0; i < techList.length; i++) {
			selectedFormulas[i] = allFormulas[Integer.parseInt(techList[i])];
		}
		
		// New arrays on each call, so callers that still hold the previous groups keep the old
		// contents.
		formulaGroups = new TechFormula[3][][];
		
		String[] mainList = settingsProps.getProperty("TECH_FORMULA_MAIN").split(",");
		String[] mainPointList = settingsProps.getProperty("TECH_FORMULA_MAIN_POINT").split(",");
		String[] subType1List = settingsProps.getProperty("TECH_FORMULA_SUB_TYPE1").split(",");
		String[] subType2List = settingsProps.getProperty("TECH_FORMULA_SUB_TYPE2").split(",");
		String[] subType3List = settingsProps.getProperty("TECH_FORMULA_SUB_TYPE3").split(",");
		
		formulaGroups[0] = new TechFormula[1][mainList.length]; 
		for (int i = 0; i < mainList.length; i++) {
			formulaGroups[0][0][i] = allFormulas[Integer.parseInt(mainList[i])];
		}
		formulaGroups[1] = new TechFormula[1][mainPointList.length]; 
		for (int i = 0; i < mainPointList.length; i++) {
			formulaGroups[1][0][i] = allFormulas[Integer.parseInt(mainPointList[i])];
		}
		formulaGroups[2] = new TechFormula[3][]; 
		formulaGroups[2][0] = new TechFormula[subType1List.length]; 
		for (int i = 0; i < subType1List.length; i++) {
			formulaGroups[2][0][i] = allFormulas[Integer.parseInt(subType1List[i])];
		}
		formulaGroups[2][1] = new TechFormula[subType2List.length]; 
		for (int i = 0; i < subType2List.length; i++) {
			formulaGroups[2][1][i] = allFormulas[Integer.parseInt(subType2List[i])];
		}
		formulaGroups[2][2] = new TechFormula[subType3List.length]; 
		for (int i = 0; i < subType3List.length; i++) {
			formulaGroups[2][2][i] = allFormulas[Integer.parseInt(subType3List[i])];
		}

	}
	
	
	/**
	 * context must be set and the store opened before loadParams, because loadParams passes the
	 * context to ConfigLoader and reads the store. Charts are not built here, so initCharts must
	 * run before getChart, saveAllParams or resetToDefaults.
	 */
	public TechFormulaSettings(Context c) {
		super();
		context = c;
		paramSuffix = ParamSuffixHelper.getSuffix();
		techHelper = new ParamSuffixHelper();
		// Re-reads the same keys; the catalogue entries keep the strings they captured at class
		// load.
		bargainingChipKey = props.getProperty("BARGAINING_CHIP");
		priceVolumeKey = props.getProperty("PRICE_AND_VOLUME");
		financeKey = props.getProperty("FINANCE");
		prefs = new PreferenceStore(context);
		prefs.open("TD_preferences");
		loadParams();
	}

	/**
	 * -1 marks a size that has not been measured or stored; loadViewParams restores both and
	 * saveViewParams stores them.
	 */
	private int heightDnV = -1;
	private int heightDnH = -1;
	
	public int getHeightDnH() {
		return heightDnH;
	}

	public void setHeightDnH(int heightDnH) {
		this.heightDnH = heightDnH;
	}

	public int getHeightDnV() {
		return heightDnV;
	}

	public void setHeightDnV(int heightDnV) {
		this.heightDnV = heightDnV;
	}

	private int unitWidth = -1;
	
	public int getUnitWidth() {
		return unitWidth;
	}

	public void setUnitWidth(int unitWidth) {
		this.unitWidth = unitWidth;
	}
	
	/**
	 * Cycles through the sub list: it returns the id after the entry whose formulaId equals
	 * formulaCode, wraps to the first id when the match is last or there is no match, and returns
	 * -1 for an empty list. With ids 8, 9, 10: 9 gives 10, 10 gives 8, and 99 gives 8.
	 */
	public byte getNextSubType(int formulaCode) {
		byte nextId = -1;
		if (formulaLists[1].size() > 0) {
			// Stops one short of the end so that get(j + 1) stays in range; a match on the last
			// entry falls through to the wrap below.
			for (int j = 0; j < formulaLists[1].size() - 1; j++) {
				if (formulaLists[1].get(j).formulaId == formulaCode) {
					nextId = formulaLists[1].get(j + 1).formulaId;
					break;
				}
			}
			if (nextId == -1) {
				nextId = formulaLists[1].get(0).formulaId;
			}
		}
		return nextId;
	}

	/**
	 * flushPrefs passes on the store's result, while commitPrefs always reports true whatever
	 * commit does.
	 */
	public boolean flushPrefs() {
		return prefs.flush();
	}

	public boolean commitPrefs() {
		prefs.commit();
		return true;
	}

	/**
	 * Creates a missing parameter lazily from the formula code and restores it under the unit
	 * index plus suffix, e.g. unit 5 with suffix "A" uses "5_A". When the factory returns null the
	 * slot stays empty and the next call tries again.
	 */
	public TechParam getChart(int techIndex, int unitIndex) {
		TechFormula formula = selectedFormulas[techIndex];
		if (techIndex >= 0 && charts[techIndex][unitIndex] == null) {
			charts[techIndex][unitIndex] = TechChartFactory.createParam(formula.code);
			if (charts[techIndex][unitIndex] != null) {
				loadChartState(charts[techIndex][unitIndex].getKey(), unitIndex + "_" + paramSuffix, charts[techIndex][unitIndex]);
			}
		}
		return charts[techIndex][unitIndex];
	}

	/**
	 * Searches by formulaId, not by array position, and returns null when no entry matches. A
	 * stored list containing 42 therefore loads as the id 8 entry and is saved back as 8.
	 */
	public TechFormula findFormula(byte formulaId) {
		if (formulaId != 42) {
			for (TechFormula formula : allFormulas) {
				if (formula.formulaId == formulaId) {
					return formula;
				}
			}
			return null;
		} else {
			// id 42 is served by the formula with id 8
			for (TechFormula formula : allFormulas) {
				if (formula.formulaId == 8) {
					return formula;
				}
			}
			return null;
		}
	}

	/**
	 * Reloads the params first so that selectedFormulas, and the number of grid rows, match the
	 * current config. One builder per formula is asked for eight objects, and any existing grid,
	 * along with its unsaved changes, is replaced.
	 */
	public void initCharts() {
		loadParams();
		charts = new TechParam[selectedFormulas.length][8];		
		for (int i = 0; i < selectedFormulas.length; i++) {
			TechChartBuilder chartUnits = TechChartFactory.createBuilder(selectedFormulas[i].code);
			for (int j = 0; j < 8; j++) {
				charts[i][j] = chartUnits.build();
				if (charts[i][j] != null) {
					loadChartState(charts[i][j].getKey(), j + "_" + paramSuffix, charts[i][j]);
				}
			}
		}
	}
	
	
	/**
	 * The stored string's first encoded byte is the value; a missing or empty entry returns
	 * defaultValue.
	 */
	public byte getBytePref(String key, byte defaultValue) {
		byte[] value = prefs.getString(key, "").getBytes();
		if (value == null || value.length == 0) {
			return defaultValue;
		} else {
			return value[0];
		}
		
	}
	

	
	/**
	 * Returns every byte of the stored string in the platform default charset, or defaultValue
	 * when the entry is missing or empty.
	 */
	public byte[] getBytesPref(String key, byte[] defaultValue) {
		byte[] value = prefs.getString(key, "").getBytes();
		if (value == null || value.length == 0) {
			return defaultValue;
		} else {
			return value;
		}
	}
	
	/**
	 * Tries four keys in order: category+selection+"_json", then the class simple name with the
	 * same suffix, then the same two keys without "_json" in byte form. A value found under a
	 * class-name key is copied to the category key without a flush. Returns true once a value is
	 * loaded, and false for a null param or when nothing is stored.
	 */
	public boolean loadChartState(String category, String selection, TechParam param) {
		try {
			if (param != null) {
				String jsonKey = category + selection + "_json";
				String value = prefs.getString(jsonKey, "");
				if (value == null || value.length() == 0) {
					value = prefs.getString(param.getClass().getSimpleName() + selection + "_json", "");
					if (value != null && value.length() > 0) {
						prefs.putString(category + selection + "_json", value);
					}
				}
				if (value != null && value.length() != 0) {
					param.loadJson(value);
					return true;
				}
				
				String key = category + selection;
				// ISO-8859-1 maps each char to one byte from 0 to 255, so bytes stored as a string
				// come back unchanged.
				byte[] data = prefs.getString(key, "").getBytes("ISO-8859-1");
				if (data == null || data.length == 0) {
					data = prefs.getString(param.getClass().getSimpleName() + selection, "").getBytes("ISO-8859-1");
					if (data != null && data.length > 0) {
						prefs.putString(category + selection, new String(data, "ISO-8859-1"));
					}
				}
				if (data != null && data.length != 0) {
					param.loadBytes(data);
					return true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When the value is missing and the key contains "_String", an older byte entry under the key
	 * without "_String" is read, joined as signed decimals (bytes 4, 5, 6 give "4,5,6"), and
	 * removed from the store. The joined text is only returned, so it persists only if a later
	 * save writes it. Empty values also return defaultValue.
	 */
	public String getStringPref(String key, String defaultValue) {
		String value = prefs.getString(key, null);
		if (value == null && key.contains("_String")) {
			byte[] data = getBytesPref(key.replace("_String", ""), null);
			if (data != null && data.length > 0) {
				String joined = "";
				for (int k = 0; k < data.length; k++) {
					joined += "," + (int)data[k];
				}
				joined = joined.substring(1);
				prefs.remove(key.replace("_String", ""));
				return joined;
			}
		}
		if (value == null || value.length() == 0) {
			return defaultValue;
		} else {
			return value;
		}
	}

	/**
	 * Runs loadParams first. It prefers the view JSON entry, and any JSON failure resets every
	 * view field to its default. Without JSON it reads the older per-field keys, which keeps
	 * existing installs working.
	 */
	public void loadViewParams() {
		loadParams();
		
		String json = prefs.getString("TechParam_View_json_" + paramSuffix, "");
		if (json != null && json.length() > 0) {
			try {
				JSONObject jsonRoot = new JSONObject(json);
				heightDnV = jsonRoot.optInt("TechParam_HeightDnV", -1);
				heightDnH = jsonRoot.optInt("TechParam_HeightDnH", -1);
				unitWidth = jsonRoot.optInt("TechParam_UnitWidth", -1);
				// optInt is cast to byte, so only the low eight bits of a stored number survive.
				chartMain = (byte)jsonRoot.optInt("TechParam_ChartMain", 1);
				chartMainPoint = (byte)jsonRoot.optInt("TechParam_ChartMainPoint", 4);
				chartSub1 = (byte)jsonRoot.optInt("TechParam_ChartSub1", 8);
				chartSub2 = (byte)jsonRoot.optInt("TechParam_ChartSub2", 8);
				chartSub3 = (byte)jsonRoot.optInt("TechParam_ChartSub3", 8);
			} catch (Exception e) {
				e.printStackTrace();
				heightDnV = -1;
				heightDnH = -1;
				unitWidth = -1;
				chartMain = 1;
				chartMainPoint = 4;
				chartSub1 = 8;
				chartSub2 = 8;
				chartSub3 = 8;
			}
		} else {
			heightDnV = prefs.getInt("TechParam_HeightDnV_" + paramSuffix, -1);
			heightDnH = prefs.getInt("TechParam_HeightDnH_" + paramSuffix, -1);
			unitWidth = prefs.getInt("TechParam_UnitWidth_" + paramSuffix, -1);
			chartMain = getBytePref("TechParam_ChartMain_" + paramSuffix, (byte)1);
			chartMainPoint = getBytePref("TechParam_ChartMainPoint_" + paramSuffix, (byte)4);
			chartSub1 = getBytePref("TechParam_ChartSub1_" + paramSuffix, (byte)8);
			chartSub2 = getBytePref("TechParam_ChartSub2_" + paramSuffix, (byte)8);
			chartSub3 = getBytePref("TechParam_ChartSub3_" + paramSuffix, (byte)8);
		}
	}
	
	
	/**
	 * Loads config on first use, rebuilds the formula groups, works out the defaults, then reads
	 * layout, flags and both preferred lists from the JSON entry when one exists and from the
	 * older per-field keys otherwise.
	 */
	public void loadParams() {
		String json = "";
		if(settingsProps == null){
			settingsProps = ConfigLoader.loadConfig(context);
		}
		loadFormulas() ;

		String defaultValue = settingsProps.getProperty("TechDiagramSubChart");
		if (defaultValue != null && defaultValue.length() > 0  && !defaultValue.equals("0")) {
			defaultLayout = (byte) (Integer.parseInt(defaultValue) - 1);
		}
		layout = getBytePref("TechParam_Layout_" + paramSuffix, defaultLayout);
		
		defaultValue = settingsProps.getProperty("TechDiagramHasFull");
		if (defaultValue != null && defaultValue.length() > 0) {
			// This parse is outside any try, so a non-numeric TechDiagramHasFull throws out of
			// loadParams and out of the constructor.
			defaultHasFull = Byte.parseByte(defaultValue);
		}
		json = prefs.getString("TechParam_json_" + paramSuffix, "");
		if (json != null && json.length() > 0) {
			try {
				JSONObject jsonRoot = new JSONObject(json);
				jsonRoot.optInt("TechParam_Version");
				
				layout = (byte)jsonRoot.optInt("TechParam_Layout", defaultLayout);
				hasFull = jsonRoot.optBoolean("TechParam_HasFull", (defaultHasFull == 1));
				deductionCanMove = jsonRoot.optBoolean("TechParam_DeductionCanMove", false);
				refreshType = (byte)jsonRoot.optInt("TechParam_Refresh", 2);

				formulaLists[0] = new ArrayList<TechFormula>();
				// optString returns "" for a missing key, so an absent or empty main list takes
				// the else branch and uses the defaults. Ids that findFormula cannot match are
				// dropped.
				String formulaList = jsonRoot.optString("TechParam_String_PreferredMain");
				if (formulaList != null && formulaList.length() != 0) {
					String[] techList = formulaList.split(",");
					for (String idStr : techList) {
						TechFormula formula = findFormula((byte)Integer.parseInt(idStr));
						if (formula != null) {
							formulaLists[0].add(formula);
						}
					}
				} else {
					for (TechFormula formula : defaultFormulas[0]) {
						if (findFormula(formula.formulaId) != null) {
							formulaLists[0].add(formula);
						}
					}
				}

				formulaLists[1] = new ArrayList<TechFormula>();
				// A null fallback here lets a missing key use the defaults. An empty string, which
				// saveParams writes for an empty sub list, splits to one empty item whose parse
				// throws, and the catch below then resets both lists.
				formulaList = jsonRoot.optString("TechParam_String_PreferredSub", null);
				if (formulaList == null) {
					for (TechFormula formula : defaultFormulas[1]) {
						if (findFormula(formula.formulaId) != null) {
							formulaLists[1].add(formula);
						}
					}
				} else {
					String[] techList = formulaList.split(",");
					for (String idStr : techList) {
						TechFormula formula = findFormula((byte)Integer.parseInt(idStr));
						if (formula != null) {
							// A sub formula is kept when either config flag is "Y"; otherwise only
							// entries whose category is priceVolumeKey are kept.
							if ((settingsProps.get("TechDiagramIncludeNewSub") != null && settingsProps.get("TechDiagramIncludeNewSub").equals("Y")
									|| "Y".equals(settingsProps.get("ForceIncludeNewSub"))) || (formula.category == priceVolumeKey && formula.category != bargainingChipKey && formula.category != financeKey)) {
								formulaLists[1].add(formula);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any parse failure replaces both lists with the defaults, while fields already
				// read from the JSON keep their new values.
				e.printStackTrace();
				formulaLists[0] = new ArrayList<TechFormula>();
				for (TechFormula formula : defaultFormulas[0]) {
					formulaLists[0].add(formula);
				}
				formulaLists[1] = new ArrayList<TechFormula>();
				for (TechFormula formula : defaultFormulas[1]) {
					formulaLists[1].add(formula);
				}
			}
		} else {
			getBytePref("TechParam_Version_" + paramSuffix, (byte)1);
			layout = getBytePref("TechParam_Layout_" + paramSuffix, defaultLayout);
			// Any stored byte other than 0 turns the full view on.
			if (getBytePref("TechParam_HasFull_" + paramSuffix, defaultHasFull) == 0) {
				hasFull = false;
			} else {
				hasFull = true;
			}
			
			formulaLists[0] = new ArrayList<TechFormula>();
			// getStringPref returns null for both a missing and an empty value, so either case
			// takes the defaults; an older byte-form list is turned into comma text on the way.
			String formulaList = getStringPref("TechParam_String_PreferredMain_" + paramSuffix, null);
			if (formulaList == null) {
				for (TechFormula formula : defaultFormulas[0]) {
					if (findFormula(formula.formulaId) != null) {
						formulaLists[0].add(formula);
					}
				}
			} else if (formulaList != null && formulaList.length() != 0) {
				String[] techList = formulaList.split(",");
				for (String idStr : techList) {
					TechFormula formula = findFormula((byte)Integer.parseInt(idStr));
					if (formula != null) {
						formulaLists[0].add(formula);
					}
				}
			}
			formulaLists[1] = new ArrayList<TechFormula>();
			formulaList = getStringPref("TechParam_String_PreferredSub_" + paramSuffix, null);
			if (formulaList == null) {
				for (TechFormula formula : defaultFormulas[1]) {
					if (findFormula(formula.formulaId) != null) {
						formulaLists[1].add(formula);
					}
				}
			} else if (formulaList != null && formulaList.length() != 0) {
				String[] techList = formulaList.split(",");
				for (String idStr : techList) {
					TechFormula formula = findFormula((byte)Integer.parseInt(idStr));
					if (formula != null) {
						// Same filter as the JSON branch: keep the formula when either config flag
						// is "Y", otherwise only price-and-volume entries.
						if ((settingsProps.get("TechDiagramIncludeNewSub") != null && settingsProps.get("TechDiagramIncludeNewSub").equals("Y")
								|| settingsProps.get("ForceIncludeNewSub").equals("Y")) || (formula.category == priceVolumeKey && formula.category != bargainingChipKey && formula.category != financeKey)) {
							formulaLists[1].add(formula);
						}
					}
				}
			}

			refreshType = getBytePref("TechParam_Refresh_" + paramSuffix, (byte)2);
		}
	}
	
	/**
	 * Writes to the first key that loadChartState checks and does not flush; it returns false for
	 * a null param or when toJson throws.
	 */
	public boolean saveChartJson(String category, String selection, TechParam param) {
		try {
			if (param != null) {
				String jsonData = param.toJson();
				prefs.putString(category + selection + "_json", jsonData);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Writes format version 2 with both lists as comma-joined formulaIds (ids 4 and 5 give "4,5",
	 * an empty list gives "") and flushes. View sizes and chart parameters are not saved here.
	 */
	public void saveParams() {
		try {
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("TechParam_Version", 2);
			jsonRoot.put("TechParam_DeductionCanMove", deductionCanMove);
			jsonRoot.put("TechParam_Layout", layout);
			jsonRoot.put("TechParam_HasFull", hasFull);
			jsonRoot.put("TechParam_Refresh", refreshType);
			String formulaString = "";
			for (int j = 0; j < formulaLists[0].size(); j++) {
				formulaString += "," + formulaLists[0].get(j).formulaId;
			}
			// Drops the leading comma added by the loop above.
			jsonRoot.put("TechParam_String_PreferredMain", formulaString.startsWith(",") ? formulaString.substring(1) : formulaString);
			formulaString = "";
			for (int j = 0; j < formulaLists[1].size(); j++) {
				formulaString += "," + formulaLists[1].get(j).formulaId;
			}
			jsonRoot.put("TechParam_String_PreferredSub", formulaString.startsWith(",") ? formulaString.substring(1) : formulaString);
			
			prefs.putString("TechParam_json_" + paramSuffix, jsonRoot.toString());

			flushPrefs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Kept under its own key so that loadViewParams can restore view sizes apart from the layout
	 * settings.
	 */
	public void saveViewParams() {
		try {
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("TechParam_HeightDnV", heightDnV);
			jsonRoot.put("TechParam_HeightDnH", heightDnH);
			jsonRoot.put("TechParam_UnitWidth", unitWidth);
			jsonRoot.put("TechParam_ChartMain", chartMain);
			jsonRoot.put("TechParam_ChartMainPoint", chartMainPoint);
			jsonRoot.put("TechParam_ChartSub1", chartSub1);
			jsonRoot.put("TechParam_ChartSub2", chartSub2);
			jsonRoot.put("TechParam_ChartSub3", chartSub3);
			
			prefs.putString("TechParam_View_json_" + paramSuffix, jsonRoot.toString());
						
			flushPrefs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The save runs off the UI thread; the page refresh and the listener call follow in
	 * onPostExecute.
	 */
	public void saveAsync(PeldeVexPage progress, DiagramListener listener, int token) {
		new SaveSettingsTask(progress, listener, token).execute();
	}
	
	/**
	 * Writes the same settings JSON as saveParams plus the JSON of every built chart parameter,
	 * then flushes once at the end. It needs initCharts to have run, because the grid is read
	 * directly.
	 */
	public void saveAllParams() {
		try {
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("TechParam_Version", 2);
			jsonRoot.put("TechParam_DeductionCanMove", deductionCanMove);
			jsonRoot.put("TechParam_Layout", layout);
			jsonRoot.put("TechParam_HasFull", hasFull);
			jsonRoot.put("TechParam_Refresh", refreshType);
			String formulaString = "";
			for (int j = 0; j < formulaLists[0].size(); j++) {
				formulaString += "," + formulaLists[0].get(j).formulaId;
			}
			jsonRoot.put("TechParam_String_PreferredMain", formulaString.startsWith(",") ? formulaString.substring(1) : formulaString);
			formulaString = "";
			for (int j = 0; j < formulaLists[1].size(); j++) {
				formulaString += "," + formulaLists[1].get(j).formulaId;
			}
			jsonRoot.put("TechParam_String_PreferredSub", formulaString.startsWith(",") ? formulaString.substring(1) : formulaString);
			
			prefs.putString("TechParam_json_" + paramSuffix, jsonRoot.toString());
			
			for (int i = 0; i < charts.length; i++) {
				for (int j = 0; j < 8; j++) {
					if (charts[i][j] != null) {
						saveChartJson(charts[i][j].getKey(), j + "_" + paramSuffix, charts[i][j]);
					}
				}
			}
						
			flushPrefs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes memory only; nothing is stored until a save method runs. Only chartMain among the
	 * chart slots is reset, and getChart is used so that missing parameters are created before
	 * they are reset.
	 */
	public void resetToDefaults() {
		layout = defaultLayout;
		hasFull = (defaultHasFull != 0);
		chartMain = 1;

		formulaLists[0].clear();
		for (TechFormula formula : defaultFormulas[0])
		{
			formulaLists[0].add(formula);
		}
		
		formulaLists[1].clear();
		for (TechFormula formula : defaultFormulas[1])
		{
			formulaLists[1].add(formula);
		}
		
		for (int techIndex = 0; techIndex < charts.length; techIndex++)
		{
			for (int chartIndex = 0; chartIndex < 8; chartIndex++)
			{
				TechParam param = getChart(techIndex, chartIndex);
				if (param != null) {
					param.reset();
				}
			}
		}
		
		refreshType = 2;
	}
	
	/**
	 * An inner class, so it uses the outer context for its dialog and calls the outer
	 * saveAllParams; the dialog is created when the task is constructed.
	 */
	private class SaveSettingsTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progDialog = new ProgressDialog(context);
		private PeldeVexPage progress;
		private DiagramListener listener;
		private int token;
		
		public SaveSettingsTask(PeldeVexPage progress, DiagramListener listener, int token) {
			this.progress = progress;
			this.listener = listener;
			this.token = token;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs the full save on the background thread, then marks the dialog complete.
			saveAllParams();
			progDialog.setProgress(100);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.dismiss();
			progress.refresh();
			listener.onSettingsSaved(token, 0);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog.setCancelable(false);
			progDialog.setMessage("設定存入中 ...");
			progDialog.show();
			progDialog.setProgress(0);
		}
	}
	
}
