/*
 * Gathers static helpers used across the library: reading and formatting numbers and dates for
 * form fields, listing vehicle makes and models from a properties resource loaded once when the
 * class initialises, building the web service path, and mapping maintenance categories and month
 * numbers to string resources. Fuel figures are converted between distance and volume units with
 * BigDecimal at seven-digit precision, then rounded to two decimals, and consumption is recomputed
 * after each conversion. The XML helpers each read one simple element from an XmlPullParser that
 * sits on its start tag and leave it on the matching end tag. Other helpers check storage and
 * network state and read text, numbers or preferences.
 */
package com.braderio.carloglibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;
import com.braderio.carloglibrary.activities.profile.UserProfileActivity;
import com.braderio.carloglibrary.model.CarLogPersistentEntity;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils
{

	public static final String SETTINGS_CONSUMPTION_UNITS = "consumptionUnits";
	
	/**
	 * Shared formatter for numbers shown in and parsed from fields: it follows the default
	 * locale's decimal separator, keeps at most two fraction digits and drops grouping, so
	 * 1234.567 formats as 1234.57 with a dot locale or 1234,57 with a comma locale.
	 */
	public static final NumberFormat DOUBLE_VALUE_FORMAT = NumberFormat.getInstance(Locale.getDefault());
	
	/**
	 * Day, month and four-digit year, each separated by a dot.
	 */
	public static final DateFormat UI_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Keys look like the prefix "make." followed by the make with spaces written as '#'; each
	 * value is a comma-separated list of models.
	 */
	public static Properties makeModelProperties;

	static
	{
		DOUBLE_VALUE_FORMAT.setMaximumFractionDigits(2);
		DOUBLE_VALUE_FORMAT.setGroupingUsed(false);
		makeModelProperties = new Properties();
		try
		{
			// The resource is looked up relative to the package of UserProfileActivity; if reading
			// fails the stack trace is printed and the properties stay empty, so the make and
			// model lists come back empty.
			InputStream makesAndModels = UserProfileActivity.class.getResourceAsStream("vehicle_makes_models.properties");
			makeModelProperties.load(makesAndModels);
			makesAndModels.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static List<String> getSortedMakesList(boolean addEmpty)
	{
		Set<Object> keyMakes = makeModelProperties.keySet();
		List<String> makesList = new ArrayList<String>(keyMakes.size());
		for (Object key : keyMakes)
		{
			// Turns '#' back into spaces and drops the five-character "make." prefix, the reverse
			// of the key built in getModelsOfMake.
			makesList.add(((String) key).replace("#", " ").substring(5));
		}
		Collections.sort(makesList, new Comparator<String>()
		{
			@Override
			public int compare(String lhs, String rhs)
			{
				// Natural String order, so the sort is case-sensitive and upper-case makes come
				// before lower-case ones.
				return lhs.compareTo(rhs);
			}
		});

		List<String> makes = new ArrayList<String>();
		if (addEmpty)
		{
			// The empty entry is added before the sorted makes, so it always comes first, as a
			// blank choice for a dropdown.
			makes.add("");
		}
		makes.addAll(makesList);
		return makes;
	}

	public static List<String> getModelsOfMake(String make, boolean addEmpty)
	{
		List<String> currentModels = new ArrayList<String>();
		if (addEmpty)
		{
			currentModels.add("");
		}
		if (isNotEmpty(make))
		{
			// Rebuilds the property key from the display name by putting '#' back in place of
			// spaces.
			String modelsListString = (String) makeModelProperties.get("make." + make.replace(" ", "#"));
			StringTokenizer st = new StringTokenizer(modelsListString, ",");
			while (st.hasMoreTokens())
			{
				String model = st.nextToken();
				// Blank tokens, such as the one between two adjacent commas, are skipped; kept
				// models are added untrimmed.
				if (isNotEmpty(model.trim()))
				{
					currentModels.add(model);
				}
			}
		}
		return currentModels;
	}

	public static final String WEB_CAR_LOG_SERVLET = "carloginteraction";
	public static final String WEB_CAR_LOG_HOST = "fleet-records.example";
	public static final String WEB_CAR_LOG_PORT = "";
	public static final String LOCAL_WEB_CAR_LOG_HOST = "10.0.2.2";
	public static final String LOCAL_WEB_CAR_LOG_PORT = "8080";
	
	private static final Boolean useRemoteHost = true;
	
	public static String getWebCarLogPath()
	{
		String result;
		if (useRemoteHost)
		{
			result = "http://" + System.getProperty("carlog.web.host", WEB_CAR_LOG_HOST);
			String port = System.getProperty("carlog.web.port", WEB_CAR_LOG_PORT);
			if (isNotEmpty(port))
			{
				result += ":" + port;
			}
		}
		else
		{
			result = "http://" + LOCAL_WEB_CAR_LOG_HOST;
			if (isNotEmpty(LOCAL_WEB_CAR_LOG_PORT))
			{
				result += ":" + LOCAL_WEB_CAR_LOG_PORT;
			}
		}
		return result + "/" + WEB_CAR_LOG_SERVLET;
	}

	// translated category label -> category ordinal, filled lazily from resources
	private static Map<String, Integer> categoryItemsMap = new HashMap<String, Integer>(MaintenanceCategory.values().length);

	public static String getTranslatedMaintenanceCategoryString(Resources resources, MaintenanceCategory category)
	{
		// The map is filled only on the first call, so later calls reuse those labels even when
		// given other Resources. Label i maps to index i, so the array order must match the
		// MaintenanceCategory ordinals.
		if (categoryItemsMap.isEmpty())
		{
			String[] categories = resources.getStringArray(R.array.maintenance_record_category_dropdown_values);
			int i = 0;
			for (String cat : categories)
			{
				categoryItemsMap.put(cat, i++);
			}
		}
		String key = "";
		// Reverse lookup by value. If the ordinal has no label, the result is ""; this also
		// happens for a duplicate label, because put overwrites its earlier index.
		for (Map.Entry<String, Integer> entry : categoryItemsMap.entrySet())
		{
			if (category.ordinal() == entry.getValue())
			{
				key = entry.getKey();
				break;
			}
		}
		return key;
	}

	public static final String CALLER_ACTIVITY_INTENT_PARAM = "com.braderio.carlog.caller_activity_param";

	public Utils()
	{
		
	}
	
	public static void showPopup(String text, Context activity)
	{
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	public static void showPopupLong(String text, Context activity)
	{
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	public static int convertDPToPixels(float dp, Context context)
	{
		Resources r = context.getResources();
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5, which is 5.
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	public static Double getDoubleValueFromEditText(Activity activity, int editText)
	{
		EditText text = (EditText)activity.findViewById(editText);
		return getDoubleValueFromEditText(text);
	}

	public static Double getDoubleValueFromTextView(Activity activity, int textView)
	{
		TextView text = (TextView)activity.findViewById(textView);
		return getDoubleValueFromEditText(text);
	}
	
	/**
	 * Returns null for a null view, null text, blank text or text that no parser accepts.
	 */
	public static Double getDoubleValueFromEditText(TextView text)
	{
		Double result = null;
		if (text != null && text.getText() != null)
		{
			String value = text.getText().toString();
			if (StringUtils.isNotEmpty(value.trim()))
			{
				try
				{
					// Tries plain Java number syntax first, with a dot decimal separator.
					result = Double.valueOf(value.trim());
				}
				catch (NumberFormatException e)
				{
					try
					{
						// Falls back to the locale format, so "12,5" parses as 12.5 under a
						// comma-decimal locale. NumberFormat.parse stops at the first character it
						// cannot read and keeps the leading number.
						Number nResult = DOUBLE_VALUE_FORMAT.parse(value);
						result = nResult.doubleValue();
					}
					catch (ParseException e1)
					{
					}
				}
			}
		}
		return result;
	}

	public static Double getDblFromTxtNullToZero(TextView text)
	{
		Double result = getDoubleValueFromEditText(text);
		// A field that is empty or cannot be parsed counts as 0.0.
		return result == null ? 0: result;
	}

	public static String formatDoubleValueForEditText(Double value)
	{
		return value == null ? "" : DOUBLE_VALUE_FORMAT.format(value);
	}

	public static String formatDoubleValueForEditTextZeroToEmpty(Double value)
	{
		// A value of 0 shows as an empty field instead of "0".
		return value == 0 ? "" : formatDoubleValueForEditText(value);
	}

	public static String formatDoubleValueForText(Double value)
	{
		return value == null ? "" : DOUBLE_VALUE_FORMAT.format(value);
	}

	public static String formatDateTime(Context context, String timeToFormat)
	{
		String finalDateTime = "";
		// Input is expected as year-month-day and hours-minutes-seconds; null or text that cannot
		// be parsed yields "".
		SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (timeToFormat != null)
		{
			Date date = null;
			try
			{
				date = iso8601Format.parse(timeToFormat);
			}
			catch (ParseException e)
			{
			}
			if (date != null)
			{
				long when = date.getTime();
				int flags = 0;
				flags |= android.text.format.DateUtils.FORMAT_SHOW_TIME;
				flags |= android.text.format.DateUtils.FORMAT_SHOW_DATE;
				flags |= android.text.format.DateUtils.FORMAT_ABBREV_MONTH;
				flags |= android.text.format.DateUtils.FORMAT_SHOW_YEAR;

				// The default zone's offset at that instant is added to the parsed time before
				// formatting with date, time, year and abbreviated month.
				finalDateTime = android.text.format.DateUtils
						.formatDateTime(context, when + TimeZone.getDefault().getOffset(when), flags);
			}
		}
		return finalDateTime;
	}

	/**
	 * Prints each row as semicolon-separated column strings on its own stdout line. An empty
	 * cursor prints nothing, and afterwards the cursor sits after the last row.
	 */
	public static void printCursor(Cursor cursor)
	{
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			int columnCount = cursor.getColumnCount();
			for (int i = 0; i < columnCount; i++)
			{
				System.out.print(cursor.getString(i) + "; ");
			}
			System.out.println();
			cursor.moveToNext();
		}
	}

	/**
	 * Months are 1-based, 1 for January to 12 for December; any other number returns 0, which is
	 * not a valid resource id.
	 */
	public static int getMonthFromResource(Short month)
	{
		int monthResource;
		switch (month)
		{
			case 1:
				monthResource = R.string.global_month_january;
				break;
			case 2:
				monthResource = R.string.global_month_february;
				break;
			case 3:
				monthResource = R.string.global_month_march;
				break;
			case 4:
				monthResource = R.string.global_month_april;
				break;
			case 5:
				monthResource = R.string.global_month_may;
				break;
			case 6:
				monthResource = R.string.global_month_june;
				break;
			case 7:
				monthResource = R.string.global_month_july;
				break;
			case 8:
				monthResource = R.string.global_month_august;
				break;
			case 9:
				monthResource = R.string.global_month_september;
				break;
			case 10:
				monthResource = R.string.global_month_october;
				break;
			case 11:
				monthResource = R.string.global_month_november;
				break;
			case 12:
				monthResource = R.string.global_month_december;
				break;
			default:
				monthResource = 0;
				break;
		}
		return monthResource;
	}

	/**
	 * Divisor that turns a distance into units of a hundred.
	 */
	public static BigDecimal hundred = new BigDecimal(100);

	/**
	 * this method counts fuel consumption per provided mileage, quantity and
	 * consumption units
	 * 
	 * @param consumptionUnits - expects ConsumptionUnits.miles_per_gallon or ConsumptionUnits.liters_per_100_km
	 * @return consumption, or null if it cannot be counted
	 */
	public static Double countFuelConsumption(Double quantity, Double previousMileage, Double mileage, ConsumptionUnits consumptionUnits)
	{
		if (quantity != null && mileage != null && previousMileage != null)
		{
			// DECIMAL32 keeps seven significant digits, so a reading such as 1234567.8 becomes
			// 1234568 before the subtraction.
			BigDecimal b_quantity = new BigDecimal(quantity, MathContext.DECIMAL32);
			BigDecimal b_mileage = new BigDecimal(mileage, MathContext.DECIMAL32).subtract(
					new BigDecimal(previousMileage, MathContext.DECIMAL32));
			// A zero or negative distance gives null, which also keeps the division below from
			// dividing by zero.
			if (b_mileage.compareTo(BigDecimal.ZERO) > 0)
			{
				BigDecimal consumption = null;
				if (ConsumptionUnits.liters_per_100_km.equals(consumptionUnits))
				{
					// Dividing by 100 only shifts the decimal point, so the exact divide without a
					// MathContext cannot fail. Example: 40 fuel over 10000 to 10500 gives 500 /
					// 100 = 5, then 40 / 5 = 8 per 100.
					consumption = b_quantity.divide(b_mileage.divide(hundred), MathContext.DECIMAL32);
				}
				else if (ConsumptionUnits.miles_per_gallon.equals(consumptionUnits))
				{
					// Distance per unit of fuel: 500 over 40 gives 12.5. Zero quantity makes this
					// divide throw ArithmeticException.
					consumption = b_mileage.divide(b_quantity, MathContext.DECIMAL32);
				}
				if (consumption != null)
				{
					return consumption.doubleValue();
				}
			}
		}
		return null;
	}

	/**
	 * this method allows changing fuel consumption record to show consumption values in 
	 * consumption units, specified as a parameter. If record is still using same units
	 * value isn't updated. All the values are recounted if it's necessary
	 */
	public static void updateFuelConsumptionRecordForUnits(FuelConsumptionEntity entity, ConsumptionUnits consumptionUnits)
	{
		// Does nothing when the record already uses the requested units; otherwise the stored
		// units say which way to convert.
		if (!entity.getConsumptionUnits().equals(consumptionUnits))
		{
			if (ConsumptionUnits.miles_per_gallon.equals(entity.getConsumptionUnits()))
			{
				entity.setMileage(convertMilesToKm(entity.getMileage()));
				entity.setPreviousMileage(convertMilesToKm(entity.getPreviousMileage()));
				if (entity.getQuantity() != null)
				{
					BigDecimal gallons = new BigDecimal(entity.getQuantity(), MathContext.DECIMAL32);
					BigDecimal coefficient = new BigDecimal(3.78541, MathContext.DECIMAL32);
					// Quantity is multiplied by the coefficient and rounded half-up to two
					// decimals: 10 becomes 37.8541, stored as 37.85.
					BigDecimal result = gallons.multiply(coefficient).setScale(2, RoundingMode.HALF_UP);
					entity.setQuantity(result.doubleValue());
				}
			}
			else if (ConsumptionUnits.liters_per_100_km.equals(entity.getConsumptionUnits()))
			{
				entity.setMileage(convertKmToMiles(entity.getMileage()));
				entity.setPreviousMileage(convertKmToMiles(entity.getPreviousMileage()));
				if (entity.getQuantity() != null)
				{
					BigDecimal litres = new BigDecimal(entity.getQuantity(), MathContext.DECIMAL32);
					BigDecimal coefficient = new BigDecimal(0.264172, MathContext.DECIMAL32);
					// 10 becomes 2.64172, stored as 2.64.
					BigDecimal result = litres.multiply(coefficient).setScale(2, RoundingMode.HALF_UP);
					entity.setQuantity(result.doubleValue());
				}
			}
			// Consumption is recomputed from the converted values with the target units, and the
			// units are set only afterwards, so the record never reports the new units with old
			// figures.
			entity.setConsumption(countFuelConsumption(entity.getQuantity(), entity.getPreviousMileage(),
					entity.getMileage(), consumptionUnits));
			entity.setConsumptionUnits(consumptionUnits);
		}
	}

	public static Double convertMilesToKm(Double miles)
	{
		Double d;
		if (miles != null)
		{
			BigDecimal b_miles = new BigDecimal(miles, MathContext.DECIMAL32);
			BigDecimal coefficient = new BigDecimal(1.60934, MathContext.DECIMAL32);
			// 100 becomes 160.934, rounded half-up to 160.93.
			BigDecimal result = b_miles.multiply(coefficient).setScale(2, RoundingMode.HALF_UP);
			d = result.doubleValue();
		}
		else
		{
			d = null;
		}
		return d;
	}

	public static Double convertKmToMiles(Double km)
	{
		Double d;
		if (km != null)
		{
			BigDecimal kilometers = new BigDecimal(km, MathContext.DECIMAL32);
			BigDecimal coefficient = new BigDecimal(0.621371, MathContext.DECIMAL32);
			// 100 becomes 62.1371, rounded half-up to 62.14.
			BigDecimal result = kilometers.multiply(coefficient).setScale(2, RoundingMode.HALF_UP);
			d = result.doubleValue();
		}
		else
		{
			d = null;
		}
		return d;
	}

	/**
	 * updates preferences with Mileage values for necessary units
	 * 
	 * @param sharedPreferences
	 */
	public static void updateSharedPreferencesForUnits(SharedPreferences sharedPreferences, ConsumptionUnits units)
	{
		// The stored value is converted whatever units it is in now, so this should run once for
		// each real change of units, or the value is converted twice.
		Double previousMileage = readDoubleFromSharedPreferences(sharedPreferences, "previousMileage");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (ConsumptionUnits.miles_per_gallon.equals(units))
		{
			if (previousMileage != null)
			{
				// Written back as a string, because readDoubleFromSharedPreferences reads the key
				// as a string.
				editor.putString("previousMileage", convertKmToMiles(previousMileage).toString());
			}
		}
		else if (ConsumptionUnits.liters_per_100_km.equals(units))
		{
			if (previousMileage != null)
			{
				editor.putString("previousMileage", convertMilesToKm(previousMileage).toString());
			}
		}
		// commit writes synchronously; when there is no stored mileage, the editor is committed
		// with no changes.
		editor.commit();
	}

	public static boolean isEmpty(List list)
	{
		return list == null || list.size() == 0;
	}

	public static boolean isEmpty(String list)
	{
		return list == null || list.length() == 0;
	}

	public static boolean isNotEmpty(List list)
	{
		return list != null && list.size() > 0;
	}

	public static boolean isNotEmpty(String list)
	{
		return list != null && list.length() > 0;
	}
	
	/*
	 * Deserialization of XmlPullParser methods
	 */
	
    public static String parseString(XmlPullParser parser, String stringTag) throws XmlPullParserException, IOException
    {
        String result; 
        // A null namespace matches the tag name in any namespace; require throws
        // XmlPullParserException if the parser is not on that start tag, and the second require
        // checks that reading left it on the matching end tag.
        parser.require(XmlPullParser.START_TAG, null, stringTag);
        result = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, stringTag);
        return result;
    }
    
    public static Double parseDouble(XmlPullParser parser, String stringTag) throws XmlPullParserException, IOException
    {
    	Double result; 
        parser.require(XmlPullParser.START_TAG, null, stringTag);
        result = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, null, stringTag);
        return result;		
    }
    
    public static Integer parseInteger(XmlPullParser parser, String stringTag) throws XmlPullParserException, IOException
    {
    	Integer result; 
        parser.require(XmlPullParser.START_TAG, null, stringTag);
        result = readInteger(parser);
        parser.require(XmlPullParser.END_TAG, null, stringTag);
        return result;		
    }
        
    public static Long parseLong(XmlPullParser parser, String stringTag) throws XmlPullParserException, IOException
    {
    	Long result; 
        parser.require(XmlPullParser.START_TAG, null, stringTag);
        result = readLong(parser);
        parser.require(XmlPullParser.END_TAG, null, stringTag);
        return result;		
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        // For an empty element the next event is the end tag itself, so the parser is already
        // where the caller expects and "" is returned. Otherwise nextTag skips past the text to
        // the end tag.
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
    public static Double readDouble(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    	Double result = null;
    	if (parser.next() == XmlPullParser.TEXT)
    	{
    		String textResult = parser.getText();
    		try
    		{
    			// Text that is not a number gives null, but the parser still moves on to the end
    			// tag below.
    			result = Double.parseDouble(textResult);
    		}
    		catch (NumberFormatException e)
    		{
    		}
    		parser.nextTag();
    	}
    	return result;
    }
    
    public static Integer readInteger(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    	Integer result = null;
    	if (parser.next() == XmlPullParser.TEXT)
    	{
    		String textResult = parser.getText();
    		try
    		{
    			result = Integer.parseInt(textResult);
    		}
    		catch (NumberFormatException e)
    		{
    		}    		
    		parser.nextTag();
    	}
    	return result;
    }

    public static Long readLong(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    	Long result = null;
    	if (parser.next() == XmlPullParser.TEXT)
    	{
    		String textResult = parser.getText();
    		try
    		{
    			result = Long.parseLong(textResult);
    		}
    		catch (NumberFormatException e)
    		{
    		}
    		parser.nextTag();
    	}
    	return result;
    }
    
    /**
     * Handles the fields common to every persistent entity and returns false, consuming nothing,
     * for any other tag so the caller can parse it.
     */
    public static boolean parseMainClassFields(String tagName, XmlPullParser parser, CarLogPersistentEntity entity) throws IOException, XmlPullParserException
    {
    	boolean result = true;
    	if (tagName.equals("id"))
    	{
    		entity.setId(parseLong(parser, tagName));
    	}
    	else if (tagName.equals("carId"))
    	{
    		entity.setCarId(parseLong(parser, tagName));
    	}
    	else if (tagName.equals("date"))
    	{
    		Long dateLong = parseLong(parser, tagName);
    		Calendar calendar = Calendar.getInstance();
    		// The date element holds epoch milliseconds, which become a Calendar in the default
    		// time zone.
    		calendar.setTimeInMillis(dateLong);
    		entity.setDate(calendar);
    	}
    	else
    	{
    		result = false;
    	}
    	return result;
    }
    
	public static boolean isExternalStorageReadable()
	{
	    String state = Environment.getExternalStorageState();
	    // Mounted read-only counts as readable.
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean isExternalStorageWritable()
	{
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageWriteable;
	    // Only a fully mounted state allows writing; read-only and every other state return false.
	    if (Environment.MEDIA_MOUNTED.equals(state))
	    {
	        mExternalStorageWriteable = true;
	    }
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	    {
	    	mExternalStorageWriteable = false;
	    }
	    else
	    {
	    	mExternalStorageWriteable = false;
	    }
	    return mExternalStorageWriteable;
	}
	
	public static Double readDoubleFromSharedPreferences(SharedPreferences sharedPreferences, String key)
	{
		String value = sharedPreferences.getString(key, null);
		// Missing and empty strings both give null; any other text that is not a number makes
		// Double.valueOf throw NumberFormatException.
		return (value == null || "".equals(value)) ? null : Double.valueOf(value);
	}
	
	public static boolean isOnline(Activity context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network gives null, which counts as offline.
	    return netInfo != null && netInfo.isConnected();
	}
	
	public static String getTextFromEditText(Activity activity, int id)
	{
		Editable text = ((EditText)activity.findViewById(id)).getText();
		// A null Editable is returned as "" so callers never get null.
		return text != null ? text.toString() : "";
	}

	public static String getTextFromEditText(EditText editText)
	{
		Editable text = editText.getText();
		return text != null ? text.toString() : "";
	}
}
