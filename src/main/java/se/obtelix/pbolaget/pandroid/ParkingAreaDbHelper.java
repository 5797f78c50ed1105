/*
 * Stores parking areas in one SQLite table whose columns are derived by reflection from the public
 * getters and boolean is-methods of ParkingArea. setFieldsBasedOnClass fills three parallel static
 * arrays (column names, SQL types, method names) and must run before the table is created or read.
 * onCreate, the write path and the read path all index those arrays by the same position. Writes
 * turn an area into ContentValues through its getters, and reads rebuild an area through setters
 * named after each column. Every query goes through one static database handle that
 * getLocalDatabase opens lazily and reopens once closed.
 */
package se.obtelix.pbolaget.pandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAreaDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "(*) " + ParkingAreaDbHelper.class.getSimpleName();
	/**
	 * Gates only the verbose logging; the plain Log.d calls in onCreate, onUpgrade,
	 * getParkingAreas and getSublocalities run regardless.
	 */
	private static boolean DEBUG = false;
	private Context context;
	/**
	 * Set only by onUpgrade, so a caller can tell that the stored rows were discarded.
	 */
	private boolean databaseWasRecreated = false;

	private final static String DB_NAME = "profile.db";
	private final static String TABLE_NAME = "areas";

	/**
	 * Raising this above the installed version makes onUpgrade drop and recreate the table, losing
	 * every stored row.
	 */
	private final static int DB_VERSION = 13;
	private final static String PRIMARY_KEY = "id";

	private final static String DB_TYPE_BOOL = "BOOL";
	private final static String DB_TYPE_DOUBLE = "REAL";
	private final static String DB_TYPE_INT = "INTEGER";
	private final static String DB_TYPE_STRING = "TEXT";

	/**
	 * Parallel arrays: index i in each describes the same property, and AREA_GET_METHODS[i] names
	 * the ParkingArea method that yields column i's value.
	 */
	public static String[] AREA_COLS;
	public static String[] AREA_TYPES;
	public static String[] AREA_GET_METHODS;

	/**
	 * Static, so every helper instance shares one handle, and closeLocalDatabase on any instance
	 * closes it for all of them.
	 */
	public static SQLiteDatabase database = null;

	public ParkingAreaDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// Computed once per process and reused by later instances. It must come before
		// checkDBCount, because opening the database may run onCreate, which reads AREA_COLS.
		if (AREA_COLS == null || AREA_TYPES == null) {
			setFieldsBasedOnClass(ParkingArea.class);
		}
		// Forces the database open now, so any create or upgrade happens during construction
		// instead of on the first query.
		checkDBCount();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// For example, columns ["id","name"] with types TEXT and TEXT give "create table areas (id
		// TEXT primary key ,name TEXT)".
		String sql = String.format("create table %s (%s)", TABLE_NAME,
				formatColumnsForDb(AREA_COLS, AREA_TYPES, PRIMARY_KEY));
		Log.d(TAG, "onCreate sql: " + sql);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: any version change discards the table, whatever the old version
		// was.
		db.execSQL("drop table if exists " + TABLE_NAME);
		Log.d(TAG, "onUpgrade dropped table " + TABLE_NAME);
		databaseWasRecreated = true;
		this.onCreate(db);
	}

	public boolean isDatabaseRecreated() {
		return databaseWasRecreated;
	}

	public long insertOrUpdateArea(ParkingArea area, boolean update) {
		SQLiteDatabase db = getLocalDatabase();

		ContentValues values = generateContentValuesForInsertOrUpdate(area);
		long res = 0;

		db.beginTransaction();
		try {
			// replace deletes any row that has the same id primary key and then inserts this one,
			// so one call covers both insert and update.
			res = db.replace(TABLE_NAME, null, values);
			values.clear();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// replace returns the new row id or -1; anything at or below 0 becomes -1, so callers test
		// a single failure value.
		if (res <= 0) {
			res = -1;
		}

		return res;

	}

	/**
	 * Expects a JSON object with the optional arrays ParkingAreaNewList and ParkingAreaUpdateList.
	 * New areas are written with replace in one transaction, and updates with update by id in a
	 * second, so update entries only touch rows that already exist. The return value reflects only
	 * the last statement run.
	 */
	public long insertOrUpdateAreasFromJSON(String areaJsonArrayString) {

		SQLiteDatabase db = getLocalDatabase();

		JSONArray newJArr = null;
		JSONArray updJArr = null;

		// If parsing fails or a list is missing, that array stays null, and that list is skipped.
		try {
			JSONObject twoArrays = new JSONObject(areaJsonArrayString);
			newJArr = twoArrays.optJSONArray("ParkingAreaNewList");
			updJArr = twoArrays.optJSONArray("ParkingAreaUpdateList");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ContentValues c;
		JSONObject jParking;

		long res = 0;
		
		// First insert
		db.beginTransaction();
		if (newJArr != null) {
			try {

				if (DEBUG) Log.d(TAG, " insertOrUpdateAreasFromJSON - newJArr = "+newJArr.length()+" objects");

				for (int i = 0; i < newJArr.length(); i++) {
					try {
						jParking = newJArr.getJSONObject(i);
						ParkingArea p = new ParkingArea(jParking);

						// Logs only every hundredth area, at i = 0, 100, 200 and so on.
						if(i % 100 == 0) {
							if (DEBUG) Log.d(TAG, "insertOrUpdateAreasFromJSON INSERT " +p.getId()+" "+p.getName());
						}
						
						c = generateContentValuesForInsertOrUpdate(p);
						res = db.replace(TABLE_NAME, null, c);

					} catch (JSONException e) {
						// A malformed element is logged and skipped, and the rest of the batch
						// still commits.
						Log.e(TAG, "insertOrUpdateAreasFromJSON Error getting JSON parking object from new array.");
					}
				}

				db.setTransactionSuccessful();
			} catch (Throwable e) {
				// Any other failure ends the transaction before setTransactionSuccessful, so every
				// insert from this list rolls back.
				db.endTransaction();
				throw e;
			}
		}

		db.endTransaction();
		
		if (updJArr != null) {
			db.beginTransaction();
			
			if (DEBUG) Log.d(TAG, " insertOrUpdateAreasFromJSON - updJArr = "+updJArr.length()+" objects");
			try {

				for (int i = 0; i < updJArr.length(); i++) {
					try {
						jParking = updJArr.getJSONObject(i);

						ParkingArea p = new ParkingArea(jParking);
						c = generateContentValuesForInsertOrUpdate(p);
						// update returns the number of rows changed, which is 0 when the id is not
						// stored yet; update entries therefore never create rows.
						res = db.update(TABLE_NAME, c, "id=?", new String[] { p.getId() });
						if (DEBUG) Log.d(TAG, " insertOrUpdateAreasFromJSON "+" UPDATE = "+res + " (id="+p.getId() +")");

					} catch (JSONException e) {
						Log.e(TAG, "insertOrUpdateAreasFromJSON Error getting JSON parking object from new array.");
					}
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		}

		// res holds the result of the last replace (a row id) or the last update (a row count). If
		// the final update matched nothing, the method returns -1 even though earlier updates
		// succeeded.
		if (res <= 0) {
			res = -1;
		}

		return res;
	}

	/**
	 * Builds one value per column by calling the method named at the same index and casting its
	 * result by the column's type, with booleans stored as 1 or 0. A lookup or call that fails is
	 * logged, and that column is left out of the values.
	 */
	private ContentValues generateContentValuesForInsertOrUpdate(ParkingArea area) {
		Method m;

		ContentValues c = new ContentValues();
		for (int i = 0; i < AREA_COLS.length; i++) {
			try {
				// getDeclaredMethod finds only methods declared on ParkingArea itself, while the
				// column list came from getMethods. A matching inherited getter would throw
				// NoSuchMethodException here and its column would be skipped.
				m = ParkingArea.class.getDeclaredMethod(AREA_GET_METHODS[i]);

				try {
					Object o = m.invoke(area);
					if (AREA_TYPES[i].equals(DB_TYPE_INT)) {
						c.put(AREA_COLS[i], (Integer) o);
					}
					else if (AREA_TYPES[i].equals(DB_TYPE_DOUBLE)) {
						c.put(AREA_COLS[i], (Double) o);
					}
					else if (AREA_TYPES[i].equals(DB_TYPE_STRING)) {
						c.put(AREA_COLS[i], (String) o);
					}
					else if (AREA_TYPES[i].equals(DB_TYPE_BOOL)) {
						boolean b = (Boolean) o;
						c.put(AREA_COLS[i], (b) ? 1 : 0);
					}
					else {
						Log.w(TAG, " insertOrUpdateArea Unknown Data type (" + AREA_TYPES[i] + ") - skip ");
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		return c;
	}

	/**
	 * Looks up one row by primary key and returns null when no row matches.
	 */
	public ParkingArea getParkingArea(String areaId) {
		SQLiteDatabase db = getLocalDatabase();
		ParkingArea pa = null;
		Cursor cursor = db.query(TABLE_NAME, AREA_COLS, PRIMARY_KEY + "=?", new String[] { areaId }, null, null, null);
		if (DEBUG) Log.d(TAG, " no of results=" + cursor.getCount() + " " + AREA_COLS[0]);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			pa = getParkingAreaForCursor(cursor);
			cursor.close();

		} else {
			cursor.close();
		}

		return pa;
	}


	/**
	 * Hämta alla P-zoner enligt villkor och inom geobox.
	 * 
	 * @param box - kan vara null för alla parkeringar i hela landet.
	 */
	public ConcurrentHashMap<String, ParkingArea> getParkingAreas(PSettings p, GeoBox box) {
		// In residential mode all other settings are ignored. Otherwise motorcycle and bus
		// conditions are ORed as they stand, while the car and handicap conditions also carry the
		// space and area-type limits. For example, showCar, showGarage, showStreet and minNoOfP=5
		// give "(isCarParking=1 AND parkingSpaces>=5 AND (isGarageArea=1 OR isStreetArea=1))".
		ConcurrentHashMap<String, ParkingArea> parkingAreas;
		String query = null;
		String[] q_args = null;
		
		if (p.showResidential) {
			query = "isResidential=? AND isCarParking=?";
			q_args = new String[] {String.valueOf(1), String.valueOf(1)};
			
		} else {
			
			String pAreaTypes = "";
			
			if (p.showGarage) {
				pAreaTypes += ((pAreaTypes.length() > 0) ? " OR " : "" ) + "isGarageArea=1";
			}
			
			if (p.showStreet) {
				pAreaTypes += ((pAreaTypes.length() > 0) ? " OR " : "" ) + "isStreetArea=1";
			}
			
			if (p.showTimelimit) {
				pAreaTypes += ((pAreaTypes.length() > 0) ? " OR " : "" ) + "isTimeLimitedArea=1";
			}
			
			String pSpaces ="";
			if (p.minNoOfP > 0) {
				pSpaces += " AND parkingSpaces>="+p.minNoOfP;
			}
			
			if (pAreaTypes.length() > 0) {
				// The trailing ")" closes the "(" that is opened before isCarParking or
				// isHcpParking. With no area types only that bracket remains, for example
				// "(isCarParking=1)".
				pAreaTypes = " AND (" + pAreaTypes + "))";
			} else {
				pAreaTypes = ")";
			}
			
			// Summary
			pAreaTypes = pSpaces +pAreaTypes;
			
			String pTypes = "";
			if (p.showMc) {
				pTypes += ((pTypes.length() > 0) ? " OR " : "" ) + "isMcParking=1";
			}
			if (p.showBus) {
				pTypes += ((pTypes.length() > 0) ? " OR " : "" ) + "isBusParking=1";
			}
			if (p.showCar) {
				pTypes += ((pTypes.length() > 0) ? " OR " : "" ) + "(isCarParking=1" +pAreaTypes;
			}
			if (p.showHcp) {
				pTypes += ((pTypes.length() > 0) ? " OR " : "" ) + "(isHcpParking=1" +pAreaTypes;
			}
			
			Log.d(TAG, "---->SELECT "+pTypes);
			Log.d(TAG, "----> car:"+p.showCar+" bus:"+p.showBus+" mc:"+p.showMc+" hcp:"+p.showHcp);

			// When no type flag is set this is an empty string, which the box branch below treats
			// as no condition.
			query = pTypes; 
			// The setting values are written into the SQL text itself, so this part has no
			// placeholders and no arguments.
			q_args = new String[0];
			
		}
		
		if (box == null) {
			parkingAreas = getParkingAreas(query, q_args);
		}
		else {
			StringBuffer geoCond = new StringBuffer();
			// AND is only prefixed when a condition exists, so the box can also stand alone. The
			// condition is bracketed, so the box limits every term of an OR chain.
			if (query != null && query.length() > 0) {
				query = "(" + query + ")";
				geoCond.append(" AND ");
			}
			geoCond.append(" latitude>? AND latitude<? AND longitude>? AND longitude<?");
			
			// The order matches the four placeholders: minLat, maxLat, minLong, maxLong. The
			// bounds are strict, so a point lying exactly on an edge is excluded.
			String[] geoCondValues = new String[] { String.valueOf(box.minLat), String.valueOf(box.maxLat),
					String.valueOf(box.minLong), String.valueOf(box.maxLong) };

			System.out.println("SQL :"+query+geoCond);
			
			// The setting arguments come first because their placeholders come before the box's in
			// the SQL.
			parkingAreas = getParkingAreas(query + geoCond, Util.arrayConcat(q_args, geoCondValues));
		}

		return parkingAreas;

	}
	
	/**
	 * Returns "1" for true and "0" for false, the same encoding used to store booleans.
	 */
	private String boolToDbVal(boolean b) {
		return (b) ? String.valueOf(1) : String.valueOf(0);
	}

	/**
	 * Hämta alla P-zoner markerade som pbolaget/bil.
	 * 
	 * @param onlyPbolagetCars
	 */
	public ConcurrentHashMap<String, ParkingArea> getParkingAreas(boolean onlyPbolagetCars) {
		// isGarageArea=1
		String query = null;
		// When both stay null, the query has no WHERE clause and returns every row.
		String[] q_args = null;

		if (onlyPbolagetCars) {
			query = "isCarParking=? AND isGarageArea=?";
			q_args = new String[] { String.valueOf(1), String.valueOf(1) };

		}

		return getParkingAreas(query, q_args);

	}

	/**
	 * Hämta alla P-zoner markerade som pbolaget/bil.
	 * 
	 * @param onlyPbolagetCars
	 * @param box
	 */
	public ConcurrentHashMap<String, ParkingArea> getParkingAreas(boolean onlyPbolagetCars, GeoBox box) {

		String query = null;
		String[] q_args = null;

		if (onlyPbolagetCars) {

			query = "isCarParking=? AND isGarageArea=? AND latitude>? AND latitude<? AND longitude>? AND longitude<?";
			q_args = new String[] { String.valueOf(1), String.valueOf(1), String.valueOf(box.minLat),
					String.valueOf(box.maxLat), String.valueOf(box.minLong), String.valueOf(box.maxLong) };

		}

		// With the flag set, the box is embedded in the query; without it, the call goes to the
		// box-only overload. The box is read in both cases, so it must not be null.
		return onlyPbolagetCars ? getParkingAreas(query, q_args) : getParkingAreas(box);
	}

	/**
	 * Hämta alla P-zoner inom box.
	 * 
	 * @param box
	 */
	public ConcurrentHashMap<String, ParkingArea> getParkingAreas(GeoBox box) {

		String query;
		String[] q_args;
		
		// Strict comparisons: an area lying exactly on a box edge is not returned.
		query = "latitude>? AND latitude<? AND longitude>? AND longitude<?";
		q_args = new String[] { String.valueOf(box.minLat), String.valueOf(box.maxLat),
				String.valueOf(box.minLong), String.valueOf(box.maxLong) };

		return getParkingAreas(query, q_args);

	}

	/**
	 * Every filtered read ends here. Rows are mapped into a map keyed by area id, which stays
	 * empty when nothing matches.
	 */
	public ConcurrentHashMap<String, ParkingArea> getParkingAreas(String conditionString, String[] conditionValues) {

		ConcurrentHashMap<String, ParkingArea> all = new ConcurrentHashMap<String, ParkingArea>();

		SQLiteDatabase db = getLocalDatabase();
		// Försök läsa även uncommited transactions. Motsvarande WITH (NOLOCK)
		db.execSQL("PRAGMA read_uncommitted = true;");

		Cursor cursor = db.query(TABLE_NAME, AREA_COLS, conditionString, conditionValues, null, null, null);

		if (DEBUG) Log.d(TAG,
				" getParkingAreas()" + " result=" + cursor.getCount() + " " + conditionString);
		if (DEBUG) Log.d(TAG,
				" getParkingAreas()" + " lat=" + conditionValues[2] + "," + conditionValues[3]);

		// The count check keeps moveToFirst from running on an empty cursor, and the do-while then
		// visits each row once.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				ParkingArea area = getParkingAreaForCursor(cursor);
				all.put(area.getId(), area);
			} while (cursor.moveToNext());

		}
		cursor.close();

		return all;

	}
	
	/**
	 * TODO Speed: Only map relevant rows
	 * @param cursor
	 */
	private ParkingArea getParkingAreaForCursor(Cursor cursor) {
		// Rebuilds an area by deriving a setter name from each column and choosing the parameter
		// type from AREA_TYPES at the same index, which is why i advances along with the loop. A
		// setter that is missing or fails is logged, and that field keeps its default.
		Class<ParkingArea> c = ParkingArea.class;
		ParkingArea area = new ParkingArea();
		String methodname = null;
		int i = 0;
		for (String cName : AREA_COLS) {

			// Boolean columns keep the "is" prefix, so it is stripped: "isGarageArea" becomes
			// "setGarageArea", while "name" becomes "setName".
			if (cName.startsWith("is")) {
				methodname = "set" + cName.substring(2, 3).toUpperCase() + cName.substring(3);
			} else {
				methodname = "set" + cName.substring(0, 1).toUpperCase() + cName.substring(1);
			}

			try {

				Method m;
				Class<?>[] args1 = new Class[1];
				
				// The cursor was queried with AREA_COLS, so each column name has an index here.
				int colIndex = cursor.getColumnIndex(cName);
				if (AREA_TYPES[i].equals(DB_TYPE_INT)) {
					args1[0] = int.class;
					m = c.getDeclaredMethod(methodname, args1);
					m.invoke(area, cursor.getInt(colIndex));
				}
				else if (AREA_TYPES[i].equals(DB_TYPE_DOUBLE)) {
					args1[0] = double.class;
					m = c.getDeclaredMethod(methodname, args1);
					m.invoke(area, cursor.getDouble(colIndex));
				}
				else if (AREA_TYPES[i].equals(DB_TYPE_STRING)) {
					args1[0] = String.class;
					m = c.getDeclaredMethod(methodname, args1);
					m.invoke(area, cursor.getString(colIndex));
				}
				else if (AREA_TYPES[i].equals(DB_TYPE_BOOL)) {
					args1[0] = boolean.class;
					m = c.getDeclaredMethod(methodname, args1);
					// Booleans are stored as integers, and only 1 reads as true.
					m.invoke(area, cursor.getInt(colIndex) == 1);
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			i++;
		}
		return area;
	}

	/**
	 * Totals parkingSpaces for each sublocalityKey over visible rows and returns a map from key to
	 * total.
	 */
	public ConcurrentHashMap<String, Integer> getSublocalities() {
		ConcurrentHashMap<String, Integer> all = new ConcurrentHashMap<String, Integer>();

		SQLiteDatabase db = getLocalDatabase();
		// Försök läsa even uncommited transactions. Motsvarande WITH (NOLOCK)
		db.execSQL("PRAGMA read_uncommitted = true;");

		String[] cols = { "sublocalityKey", "sum(parkingSpaces)" };

		String[] vals = {"1"};
		Log.d(TAG, "getSublocalities");
		
		Cursor cursor = db.query(TABLE_NAME, cols, "isVisible=? AND sublocalityKey NOT NULL", vals, "sublocalityKey", null, null);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				String key = cursor.getString(0);
				// A group is kept only if its total is above 0 and its key is longer than one
				// character; for example, ("A", 40) is dropped.
				int antal = cursor.getInt(1);
				
				// Exkludera 0
				if (antal > 0 && key.length() > 1) {
					all.put(key, antal);

					Log.d(TAG, cursor.getString(0) + " " + cursor.getInt(1));
				}
			} while (cursor.moveToNext());

		}
		cursor.close();
		
		return all;
	}
	

	/**
	 * 
	 * Format DB Columns.
	 * The column named as PRIMARY_KEY will get primary key defined.
	 * 
	 * @param columnnames
	 * @param columntypes
	 * @param prik
	 */
	public String formatColumnsForDb(String[] columnnames, String[] columntypes, String prik) {
		// Column i takes type i, so columntypes must be at least as long as columnnames. Commas go
		// between entries, with none after the last.
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < columnnames.length; i++) {
			out.append(String.format("%s %s", columnnames[i], columntypes[i]));
			if (columnnames[i].equals(PRIMARY_KEY)) {
				out.append(" primary key ");
			}
			if (columnnames.length - 1 != i) {
				out.append(",");
			}

		}
		return out.toString();
	}

	/**
	 * Dynamic Populate
	 * @param c - A class that have column fields defined as get methods
	 */
	public static void setFieldsBasedOnClass(Class<?> c) {
		// Scans the public methods of c, inherited ones included. getX returning int, double or
		// String becomes column "x", and isX returning boolean becomes column "isX". Other return
		// types, including boxed ones, are ignored. getMethods returns methods in no particular
		// order, so column order can differ between runs, but all three arrays are filled in the
		// same order.
		List<String> areaProperties = new ArrayList<String>();
		List<String> areaPropertiesTypes = new ArrayList<String>();
		List<String> areaGetMethods = new ArrayList<String>();
		for (Method method : c.getMethods()) {
			if (method.getName().startsWith("get")) {
				String propertyType = null;
				// For example, "getParkingSpaces" becomes the column "parkingSpaces".
				String property = method.getName().substring(3, 4).toLowerCase() + method.getName().substring(4);
				if (method.getReturnType() == Integer.TYPE) {
					propertyType = ParkingAreaDbHelper.DB_TYPE_INT;
					areaProperties.add(property);
					areaPropertiesTypes.add(propertyType);
					areaGetMethods.add(method.getName());
				} else if (method.getReturnType() == Double.TYPE) {
					propertyType = ParkingAreaDbHelper.DB_TYPE_DOUBLE;
					areaProperties.add(property);
					areaPropertiesTypes.add(propertyType);
					areaGetMethods.add(method.getName());
				} else if (method.getReturnType() == String.class) {
					propertyType = ParkingAreaDbHelper.DB_TYPE_STRING;
					areaProperties.add(property);
					areaPropertiesTypes.add(propertyType);
					areaGetMethods.add(method.getName());
				}
			} else if (method.getName().startsWith("is")) {
				if (method.getReturnType() == Boolean.TYPE) {
					String propertyType = ParkingAreaDbHelper.DB_TYPE_BOOL;
					// The full method name is the column name, for example "isVisible";
					// getParkingAreaForCursor depends on this when it forms the setter name.
					areaProperties.add(method.getName());
					areaPropertiesTypes.add(propertyType);
					areaGetMethods.add(method.getName());
				}
			}
		}

		AREA_COLS = areaProperties.toArray(new String[areaProperties.size()]);
		AREA_TYPES = areaPropertiesTypes.toArray(new String[areaPropertiesTypes.size()]);
		AREA_GET_METHODS = areaGetMethods.toArray(new String[areaGetMethods.size()]);

	}
	
	/**
	 * The write methods use this handle too. SQLiteOpenHelper's getReadableDatabase returns a
	 * writable database unless the database can only be opened read-only, and the first open runs
	 * onCreate or onUpgrade when needed.
	 */
	public SQLiteDatabase getLocalDatabase() {
		if (database == null) {
			database = this.getReadableDatabase();
		}
		if( !database.isOpen()) {
			database = this.getReadableDatabase();
		}
		return database;
	}
	
	public void closeLocalDatabase() {
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
		}
		// Cleared even when it was already closed, so the next getLocalDatabase opens a fresh
		// handle.
		database = null;
	}
	
	/**
	 * Collects the distinct residentialArea values. Codes of one or two characters that do not end
	 * in "-" are added to the application, together with their first character if that is not
	 * already present. For example, "AB" adds "AB" and "A", while "A-" and "ABC" are skipped.
	 */
	public void retrieveResidentialCodes() {
		PbolagetApplication app = PbolagetApplication.getInstance();
		SQLiteDatabase db = getLocalDatabase();
		// Försök läsa even uncommited transactions. Motsvarande WITH (NOLOCK)
		db.execSQL("PRAGMA read_uncommitted = true;");
		
		Cursor cursor = db.rawQuery("Select residentialArea FROM "+TABLE_NAME +" GROUP BY (residentialArea)", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			do {

				String code = cursor.getString(0);
				
				if (code != null && code.length() > 0 && code.length() <= 2 && !code.endsWith("-")) {
					app.addResidentialCodes(code);
					
					// Lägg till första tecken 
					String first = code.substring(0, 1);
					if( !(app.getResidentialCodes().contains(first))) {
						app.addResidentialCodes(first);
					}
				}				
				
			} while(cursor.moveToNext());
			
		}

		cursor.close();
		
	}
	
	/**
	 * Reads the number of rows in db.
	 */
	public void checkDBCount() {
		
		SQLiteDatabase db = getLocalDatabase();
		// Försök läsa even uncommited transactions. Motsvarande WITH (NOLOCK)
		db.execSQL("PRAGMA read_uncommitted = true;");
		
		// The count is read and then discarded; the effect of the call is that the database gets
		// opened, and created or upgraded if needed.
		Cursor cursor = db.rawQuery("Select count(1) FROM "+TABLE_NAME, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			do {

				cursor.getInt(0);
	
			} while(cursor.moveToNext());
			
		}
		
		cursor.close();
	
	}
	


}
