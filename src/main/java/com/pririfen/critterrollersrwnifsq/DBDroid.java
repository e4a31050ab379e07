/*
 * Keeps an Android game's level catalogue, per-user best results, critter unlock flags and
 * purchase records in a local SQLite database, and serves them through the DBA interface. onCreate
 * builds the tables, seeds the critter list, then calls onUpgrade so new installs take the same
 * version steps as upgraded ones. updateDatabase rebuilds the world, zone and level tables from
 * one embedded script whenever isRecheckNeeded sees a newer app version. Reads nest: getWorldInfo
 * calls getZoneInfo for each world, which calls getLevelInfo for each zone, which looks up the
 * user's best result for each level, and the totals add up on the way back. Purchases are stored
 * with the product id AES-encrypted, and logging or refunding one also changes critter unlock
 * flags.
 */
package com.pririfen.critterrollersrwnifsq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradenor.cannoncreatures.desktop.DBA;
import com.bradenor.cannoncreatures.desktop.simulation.Random;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.bradenor.cannoncreatures.menus.WorldInfo;
import com.bradenor.cannoncreatures.menus.ZoneInfo;
import com.badlogic.gdx.Gdx;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * No connection is kept in a field; every method gets the helper's database through
 * getReadableDatabase or getWritableDatabase when it runs.
 */
public class DBDroid extends SQLiteOpenHelper implements DBA  {
	private static final String DB_NAME = "crittercannons.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file on open and calls
	 * onUpgrade with both numbers when it is higher; getDBVersion reports the same value.
	 */
	private static final int DB_VERSION = 4;
	
	public DBDroid(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No column is a key, so one row per filename holds only because setLevelInfo updates by
		// filename before it inserts.
		db.execSQL("CREATE  TABLE [level] ([filename] VARCHAR NOT NULL , [zonename] VARCHAR NOT NULL, [name] VARCHAR NOT NULL, " +
				"\t[goldtime] FLOAT NOT NULL, [silvertime] FLOAT NOT NULL, [totaltreats] INT NOT NULL)");

		// One row per user and level, filled by setLevelData; besttime and besttreats may be NULL.
		db.execSQL("CREATE  TABLE [leveldata] ([username] VARCHAR NOT NULL , [filename] VARCHAR NOT NULL " +
				"" +
				", [besttime] FLOAT, [besttreats] INT)");
		
		db.execSQL("CREATE TABLE [zone] ([filename] VARCHAR NOT NULL , [worldname] VARCHAR NOT NULL, " +
				"[name] VARCHAR NOT NULL, [dependencies] VARCHAR NULL, [dlccode] VARCHAR NULL)");
				
		db.execSQL("CREATE TABLE [world] ([filename] VARCHAR NOT NULL, [name] VARCHAR NOT NULL)");
		
		// Meant to hold a single row: setAppversion updates every row and inserts only when the
		// table is empty.
		db.execSQL("CREATE TABLE [version] ([dbversion] int NOT NULL DEFAULT 0, [appversion] int NOT NULL DEFAULT 0)");

		db.execSQL("CREATE TABLE [critters] ( " +
				" [critter] VARCHAR NOT NULL, " +
				" [unlocked] BOOLEAN NOT NULL DEFAULT (0))");
		// animal1 to animal5 start unlocked; animal6 to animal15 start locked and are switched by
		// unlockCritters and lockCritters.
		db.execSQL("INSERT INTO [critters] VALUES ('animal1', 1)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal2', 1)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal3', 1)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal4', 1)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal5', 1)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal6', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal7', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal8', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal9', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal10', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal11', 0)"); 
		db.execSQL("INSERT INTO [critters] VALUES ('animal12', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal13', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal14', 0)");
		db.execSQL("INSERT INTO [critters] VALUES ('animal15', 0)");
		
		// One row per dlccode, kept by logPurchase's update-then-insert; encryptedid holds the
		// encrypted product id that checkPurchase decrypts and compares.
		db.execSQL("CREATE TABLE [p1u3rc3ha5se2s] ( " +
				" [dlccode] VARCHAR NOT NULL, " +
				" [orderid] varchar NOT NULL, " +
				" [purchasestate] varchar NOT NULL, " +
				" [purchasetime] INTEGER NOT NULL, " +
				" [encryptedid] BLOB NOT NULL " +
				" )");		
		
		// With oldVersion 1 the first branch runs and adds animal16 and animal17 locked; the
		// 3-to-4 branch is skipped, and the closing UPDATE changes no row because the version
		// table is still empty here.
		onUpgrade(db, 1, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Example: a file at version 1 opened with DB_VERSION 4 matches here and gets animal16 and
		// animal17 inserted locked.
		if(oldVersion <= 1 && newVersion >= 2){
			db.execSQL("INSERT INTO [critters] VALUES ('animal16', 0)");
			db.execSQL("INSERT INTO [critters] VALUES ('animal17', 0)");
		}
		// Only an exact 3-to-4 step matches, so a 2-to-4 upgrade runs neither branch. This one
		// removes the animal15 and animal16 rows and inserts animal16 and animal17 unlocked; an
		// existing animal17 row is not removed first, so it stays beside the new one.
		if(oldVersion == 3 && newVersion == 4){
			db.execSQL("DELETE FROM [critters] WHERE [critter] = 'animal16'");
			db.execSQL("DELETE FROM [critters] WHERE [critter] = 'animal15'");
			db.execSQL("INSERT INTO [critters] VALUES ('animal16', 1)");
			db.execSQL("INSERT INTO [critters] VALUES ('animal17', 1)");
		}
		// Runs after every upgrade whatever branch ran; with no WHERE it sets every row, and on an
		// empty table it changes nothing.
		db.execSQL("UPDATE version SET dbversion = '4'");
	}

	/**
	 * Creation and upgrade happen inside SQLiteOpenHelper when the database is first opened, so
	 * this hook and the three after it only return fixed values.
	 */
	@Override
	public void init() {
	}

	@Override
	public boolean DBExists() {
		return true;
	}

	@Override
	public boolean createNewDB() {
		return true;
	}

	@Override
	public boolean upgradeDB(int oldVersion, int newVersion) {
		return true;
	}

	@Override
	public int getDBVersion() {
		return DB_VERSION;
	}

	/**
	 * Reads the stored app version, keeping the last row's value. An empty table leaves ver at 0,
	 * so any positive appversion triggers a reload. Example: stored 3 and passed 5 reloads the
	 * catalogue and returns true. Nothing here writes the new version, so the reload repeats on
	 * every call until setAppversion stores it.
	 */
	@Override
	public boolean isRecheckNeeded(int appversion) {
		int ver = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
		cursor = db.rawQuery("select appversion from version", null);
		} catch(Exception e){ }
		while(cursor.moveToNext() ){
			ver = cursor.getInt(0);
		}
		cursor.close();
		
		if(ver < appversion){
			updateDatabase();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean setAppversion(int appversion) {

		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper

		// Create a container for the data
		ContentValues values = new ContentValues();

		values.put("appversion", appversion);
		
		try{
			// A null where clause updates every row; a count of 0 means the table is empty, and
			// one row is inserted instead.
			int res = db.update("version", values, null, null);
			if(res <=0){
				values.clear();
				values.put("appversion", appversion);
				db.insertOrThrow("version", "", values);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Upsert keyed by filename: an existing world only gets its name replaced; otherwise a new row
	 * is inserted. It returns false only when the update or insert throws.
	 */
	@Override
	public boolean setWorldInfo(String fileName, String name) {
		
		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper

		// Create a container for the data
		ContentValues values = new ContentValues();

		values.put("name", name);
		
		try{
			// String concatenation turns a null fileName into the text "null", so a null argument
			// matches or inserts a row whose filename is that text.
			int res = db.update("world", values, "filename = ?", new String[]{fileName+""});
			if(res <=0){
				values.clear();
				values.put("filename", fileName);
				values.put("name", name);
				db.insertOrThrow("world", "", values);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	
	@Override
	public boolean setZoneInfo(String fileName, String worldName, String name, String dependencies, String dlcCode) {

		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper

		// Create a container for the data
		ContentValues values = new ContentValues();

		// All non-key columns are overwritten on update; dependencies and dlcCode may be null
		// because those columns allow NULL.
		values.put("name", name);
		values.put("worldname", worldName);
		values.put("dependencies", dependencies);
		values.put("dlccode", dlcCode);
		
		try{
			int res = db.update("zone", values, "filename = ?", new String[]{fileName+""});
			if(res <=0){
				values.clear();
				values.put("filename", fileName);
				values.put("name", name);
				values.put("worldname", worldName);
				values.put("dependencies", dependencies);
				values.put("dlccode", dlcCode);
				db.insertOrThrow("zone", "", values);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public boolean setLevelInfo(String fileName, String zoneName, String name, float goldTime, float silverTime, int totalTreats) {
		
		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper

		// Create a container for the data
		ContentValues values = new ContentValues();

		// The update changes only the times and treat count; zonename and name are written only
		// when the row is first inserted, so a later call with a different zone leaves the old
		// zonename in place.
		values.put("goldtime", goldTime);
		values.put("silvertime", silverTime);
		values.put("totaltreats", totalTreats);
		
		try{
			int res = db.update("level", values, "filename = ?", new String[]{fileName+""});
			if(res <=0){
				values.clear();
				values.put("filename", fileName);
				values.put("zonename", zoneName);
				values.put("name", name);
				values.put("goldtime", goldTime);
				values.put("silvertime", silverTime);
				values.put("totaltreats", totalTreats);
				db.insertOrThrow("level", "", values);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public boolean setLevelData(String fileName, String userID, float time, int treats) {

		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper

		// Create a container for the data
		ContentValues values = new ContentValues();

		// Best time and best treats are compared separately, so one run can improve one field and
		// leave the other unchanged.
		values.put("besttime", time);
		values.put("filename", fileName);
		values.put("username", userID);
		
		try{
			if(hasLevelDataInfo(fileName, userID)){
				// Only overwrite the stored values when the new result is better
				db.update("leveldata", values, "filename = ? AND username = ? AND ? < besttime", new String[]{fileName+"", userID, time+""});
				values.clear();
				values.put("besttreats", treats);
				values.put("filename", fileName);
				values.put("username", userID);
				// Higher treats win, strictly: stored 2 and new 3 updates, new 2 leaves the row; a
				// NULL besttreats is never replaced.
				db.update("leveldata", values, "filename = ? AND username = ? AND ? > besttreats", new String[]{fileName+"", userID, treats+""});
			}else{
				// The first result for this user and level is stored as given, with no comparison.
				values.clear();
				values.put("username", userID);
				values.put("filename", fileName);
				values.put("besttreats", treats);
				values.put("besttime", time);
				db.insertOrThrow("leveldata", "", values);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Walks every matching row and returns true if there was at least one; the next three methods
	 * do the same for leveldata, zone and world.
	 */
	@Override
	public boolean hasLevelInfo(String fileName) {
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper

		Cursor cursor = null;

		String sSql = "SELECT * FROM level WHERE filename = ?";
		try {
			cursor = db.rawQuery(sSql, new String[] { fileName });
		} catch (Exception e) {
		}

		boolean rtn = false;
		while (cursor.moveToNext()) {
			rtn = true;
		}
		cursor.close();

		return rtn;
	}

	@Override
	public boolean hasLevelDataInfo(String fileName, String userID) {
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper

		Cursor cursor = null;

		String sSql = "SELECT * FROM leveldata WHERE filename = ? AND username = ?";
		try {
			cursor = db.rawQuery(sSql, new String[] { fileName, userID });
		} catch (Exception e) {
		}

		boolean rtn = false;
		while (cursor.moveToNext()) {
			rtn = true;
		}
		cursor.close();

		return rtn;
	}
	
	@Override
	public boolean hasZoneInfo(String fileName) {
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper

		Cursor cursor = null;

		String sSql = "SELECT * FROM zone WHERE filename = ?";
		try {
			cursor = db.rawQuery(sSql, new String[] { fileName });
		} catch (Exception e) {
		}

		boolean rtn = false;
		while (cursor.moveToNext()) {
			rtn = true;
		}
		cursor.close();

		return rtn;
	}

	@Override
	public boolean hasWorldInfo(String fileName) {
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper

		Cursor cursor = null;

		String sSql = "SELECT * FROM world WHERE filename = ?";
		try {
			cursor = db.rawQuery(sSql, new String[] { fileName });
		} catch (Exception e) {
		}

		boolean rtn = false;
		while (cursor.moveToNext()) {
			rtn = true;
		}
		cursor.close();

		return rtn;
	}

	@Override
	public List<LevelInfo> getLevelInfo(String fileName, String zoneName, String userName) {
		List<LevelInfo> linf = new ArrayList<LevelInfo>();
		
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper
		
		Cursor cursor = null;

		try {
			// Placeholders are added in the order filename then zonename, and args below uses the
			// same order. Example: fileName null and zoneName "world1zone1" gives "WHERE  zonename
			// = ?" with the single argument "world1zone1".
			String sSql = "SELECT filename, zonename, name, goldtime, silvertime, totaltreats FROM level WHERE ";
			if(fileName != null)
				sSql += " filename = ?";
			if(fileName != null && zoneName != null)
				sSql += " AND ";
			if(zoneName != null)
				sSql += " zonename = ?";
			String[] args = new String[]{};
			if(fileName != null && zoneName != null)
				args = new String[]{fileName, zoneName};
			else if(fileName != null) 
				args = new String[]{fileName};
			else if(zoneName != null)
				args = new String[]{zoneName};
				
			cursor = db.rawQuery(sSql, args);
		}catch(Exception e){
			cursor.close();
			cursor = null;
		}
		
		while(cursor.moveToNext()){
			
			String levelFile = cursor.getString(0);
			String levelZone = cursor.getString(1);
			String name = cursor.getString(2);
			float gold = cursor.getFloat(3);
			float silver = cursor.getFloat(4);
			int totaltreats = cursor.getInt(5);
			// bestTime stays null when the user has no leveldata row, so LevelInfo can tell a
			// level never finished from one finished; bestTreats then stays 0. If several rows
			// match, the last one read wins.
			Float bestTime = null;
			int bestTreats = 0;
			
			// Runs one extra query per level, so the cost of a zone grows with its level count.
			Cursor cursor2 = db.rawQuery("SELECT besttime, besttreats FROM leveldata WHERE filename = ? AND username = ?", new String[]{levelFile, userName});
			while(cursor2.moveToNext()){
				bestTime = cursor2.getFloat(0);
				bestTreats = cursor2.getInt(1);
			}
			cursor2.close();
			linf.add(new LevelInfo(levelFile, levelZone, name, gold, silver, totaltreats, bestTime, bestTreats));
		}
		cursor.close();
		return linf ;
	}
	
	

	/**
	 * Each zone's medal counts and treat totals are rebuilt from its levels on every call, none of
	 * them stored. Example: ten levels of 3 treats each give a total of 30, and collected treats
	 * are the sum of the user's best counts.
	 */
	@Override
	public List<ZoneInfo> getZoneInfo(String fileName, String worldName, String userName) {
		List<ZoneInfo> zinf = new ArrayList<ZoneInfo>();
		
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper
		
		Cursor cursor = null;

		try {
			String sSql = "SELECT filename, worldname, name, dependencies, dlccode FROM zone WHERE ";
			if(fileName != null)
				sSql += " filename = ?";
			if(fileName != null && worldName != null)
				sSql += " AND ";
			if(worldName != null)
				sSql += " worldname = ?";
			String[] args = new String[]{};
			if(fileName != null && worldName != null)
				args = new String[]{fileName, worldName};
			else if(fileName != null) 
				args = new String[]{fileName};
			else if(worldName != null)
				args = new String[]{worldName};
				
			cursor = db.rawQuery(sSql, args);
		}catch(Exception e){
			
		}
		
		while(cursor.moveToNext()){
			String zoneFile = cursor.getString(0);
			String zoneWorld = cursor.getString(1);
			String name = cursor.getString(2);
			String dependencies = cursor.getString(3);
			String dlcCode = cursor.getString(4);
			
			ZoneInfo ziinf = new ZoneInfo(zoneFile, zoneWorld, name, dependencies, dlcCode);
			// fileName is null, so only the zonename filter applies and every level of this zone
			// is returned.
			List<LevelInfo> levels = getLevelInfo(null, zoneFile, userName);
			for(LevelInfo levelInfo : levels){
				ziinf.addMedal(levelInfo.get_medal());
				ziinf.addTo_collectedTreats(levelInfo.get_bestTreats());
				ziinf.addTo_totalTreats(levelInfo.get_totaltreats());
				ziinf.incrementNoOfLevels();
			}

			zinf.add(ziinf);
		}
		cursor.close();
		return zinf ;
	}

	/**
	 * With a null fileName every world is read, but winf is replaced on each row, so the result
	 * describes the last row the query returns; with no rows it is null. A world's totals are the
	 * sums over its zones.
	 */
	@Override
	public WorldInfo getWorldInfo(String fileName, String userName) {
		WorldInfo winf = null ;
		
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper
		
		Cursor cursor = null;

		try {
			String sSql = "SELECT filename, name FROM world ";
			if(fileName != null)
				sSql += " WHERE filename = ?";
				
			// Null selection args are passed when the SQL has no placeholder.
			cursor = db.rawQuery(sSql, fileName != null ? new String[]{fileName} : null);
		}catch(Exception e){

		}
		
		while(cursor.moveToNext()){
			
			String worldFile = cursor.getString(0);
			String name = cursor.getString(1);
			winf = new WorldInfo(worldFile, name);
			
			List<ZoneInfo> zones = getZoneInfo(null, worldFile, userName);
			for(ZoneInfo zone : zones){
				winf.addTo_collectedTreats(zone.get_collectedTreats());
				winf.addTo_totalTreats(zone.get_totalTreats());
				winf.addTo_noOfBronzes(zone.get_noOfBronzes());
				winf.addTo_noOfSilvers(zone.get_noOfSilvers());
				winf.addTo_noOfGolds(zone.get_noOfGolds());
				winf.addTo_noOfLevels(zone.get_noOfLevels());
			}
		}
		cursor.close();
		return winf ;
	}

	/**
	 * Picks one unlocked critter from the table. Any failure falls back to "animal1": a failed
	 * query returns it at once, and with no unlocked rows get on the empty list throws and the
	 * catch sets it.
	 */
	@Override
	public String getRandomCritter() {
		List<String> critters = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper
		
		String cName = "animal1";
		Cursor cursor = null;
		try{
		String sSql = "SELECT * FROM critters WHERE unlocked = 1 ";	
		cursor = db.rawQuery(sSql, null);
		}catch(Exception e){
			return cName;
		}
		
		try{
		while(cursor.moveToNext()){
			String critter = cursor.getString(cursor.getColumnIndex("critter"));
			critters.add(critter);
		}
		new Random();
		cName = critters.get(Random.Next(0, critters.size()));
		cursor.close();
		
		}catch(Exception e){
			cursor.close();
			cName = "animal1";
		}
		
		return cName;
	}
	

	@Override
	public boolean checkPurchase(String dlcCode) {
		// Must be the same seed that logPurchase uses: the AES key is derived from it, so any
		// change makes every stored encryptedid fail to decrypt and checkPurchase return false.
		String androidId = "android_id";
		if (androidId == null || androidId.equals(""))
			androidId = "xchk43y895nkksvy343";
		String returnedDlcCode = null;
		byte[] encryptedid = null;

		SQLiteDatabase db = this.getReadableDatabase(); // helper is object extends SQLiteOpenHelper

		Cursor cursor = null;
		try{
			String sSql = "SELECT dlcCode, encryptedid FROM p1u3rc3ha5se2s WHERE ";
			if(dlcCode != null)
				sSql += " dlcCode = ?";
			cursor = db.rawQuery(sSql, new String[]{dlcCode});
		}catch(Exception e){
			e.printStackTrace();
		}
		if(cursor != null){
			// If several rows match, the values from the last row read are used.
			while(cursor.moveToNext()){
				returnedDlcCode = cursor.getString(0);
				encryptedid = cursor.getBlob(1);
			}
			cursor.close();
		}
		
		// Returns true only when a row exists and its blob decrypts to exactly dlcCode; a
		// decryption exception is caught and printed, and the method returns false.
		if(returnedDlcCode != null && encryptedid != null){
			try {
				byte[] decrypted = decrypt(encryptedid, androidId);
				// new String and getBytes in encrypt both use the platform's default charset, so
				// the comparison relies on the two sides agreeing on it.
				String decryptedText = new String(decrypted);
				if(dlcCode.equals(decryptedText))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Stores or refreshes the purchase for productId, then unlocks that product's critters and
	 * sets Statics.recheckStoreImages. Only a successful update or insert reaches the unlock step;
	 * a storage failure returns false and unlocks nothing.
	 */
	@Override
	public boolean logPurchase(String orderId, String productId, String developerPayload, String purchaseState,	long purchaseTime) {
		String androidId = "android_id";
		if (androidId == null || androidId.equals(""))
			androidId = "xchk43y895nkksvy343";

		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper

		// Create a container for the data
		ContentValues values = new ContentValues();

		// SQLite matches column names without regard to case, so "orderId" and "purchaseState"
		// address the orderid and purchasestate columns.
		values.put("orderId", orderId);
		values.put("purchaseState", purchaseState);
		values.put("purchaseTime", purchaseTime);
		byte[] encryptedBytes = null;
		try {
			// If encryption throws, encryptedBytes stays null and an insert then breaks the NOT
			// NULL on encryptedid, so insertOrThrow throws and the method returns false.
			encryptedBytes = encrypt(productId, androidId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try{
			// The update leaves encryptedid as it is; only the insert below writes the encrypted
			// product id.
			int res = db.update("p1u3rc3ha5se2s", values, "dlcCode = ?", new String[]{productId+""});
			if(res <=0){
				values.clear();
				values.put("orderId", orderId);
				values.put("dlcCode", productId);
				values.put("purchaseState", purchaseState);
				values.put("purchaseTime", purchaseTime);
				values.put("encryptedid", encryptedBytes);
				db.insertOrThrow("p1u3rc3ha5se2s", "", values);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		unlockCritters(productId);
		Statics.recheckStoreImages = true;
		
		return true;
	}

	/**
	 * Deleting a row that does not exist is not an error, so the critters are locked and the flag
	 * is set even when nothing was stored for productId.
	 */
	@Override
	public boolean refundPurchase(String orderId, String productId, String developerPayload, String purchaseState,	long purchaseTime) {
		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper
		
		try{
			db.delete("p1u3rc3ha5se2s", "dlcCode = ?", new String[]{productId});
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		lockCritters(productId);
		Statics.recheckStoreImages = true;
		return true;
	}

	/**
	 * Two codes unlock animal6 to animal15 and a third unlocks animal16 and animal17; any other
	 * code changes nothing and returns true. A null code throws NullPointerException from equals,
	 * outside any catch.
	 */
	@Override
	public boolean unlockCritters(String dlcCode) {
		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper
	
	    if(dlcCode.equals("bfhwb32gb389djv3tdb3") || dlcCode.equals("xcgh6r3vb3fiy38r3dds")){
	    	try{
	    		ContentValues values = new ContentValues();
	    		values.put("unlocked", 1);
	    		// Each critter is a separate update with no transaction, so an exception partway
	    		// leaves the earlier ones unlocked while the method returns false.
	    		db.update("critters", values, "critter = ?", new String[]{"animal6"}); 
	    		db.update("critters", values, "critter = ?", new String[]{"animal7"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal8"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal9"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal10"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal11"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal12"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal13"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal14"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal15"});
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return false;
	    	}
	    }
	    
	    if(dlcCode.equals("nfdh43hygn4394bk34nk")){
	    	try{
	    		ContentValues values = new ContentValues();
	    		values.put("unlocked", 1);
	    		db.update("critters", values, "critter = ?", new String[]{"animal16"}); 
	    		db.update("critters", values, "critter = ?", new String[]{"animal17"});	    		
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return false;
	    	}
	    }
		return true;
	}

	/**
	 * Reverses only the first pair of codes; animal16 and animal17 are not relocked here.
	 */
	@Override
	public boolean lockCritters(String dlcCode) {
		SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper
	
	    if(dlcCode.equals("bfhwb32gb389djv3tdb3") || dlcCode.equals("xcgh6r3vb3fiy38r3dds")){
	    	try{
	    		ContentValues values = new ContentValues();
	    		values.put("unlocked", 0);
	    		db.update("critters", values, "critter = ?", new String[]{"animal6"}); 
	    		db.update("critters", values, "critter = ?", new String[]{"animal7"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal8"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal9"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal10"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal11"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal12"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal13"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal14"});
	    		db.update("critters", values, "critter = ?", new String[]{"animal15"});
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return false;
	    	}
	    }
		return true;
	}
	
    /**
     * The key is the first 16 bytes of the SHA-256 digest of the seed, an AES-128 key, so the same
     * seed always yields the same key and decrypt must get that seed to recover the text.
     */
    public static byte[] encrypt(String plaintext, String seed) throws Exception {
        // Android's SHA1PRNG ignores a seed, so the 128-bit key is taken from a digest of the seed.
        byte[] rawKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes()), 16);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(plaintext.getBytes());
        return encrypted;
    }

    /**
     * Despite its name, plaintext holds the encrypted bytes; the key is derived exactly as in
     * encrypt, and any exception goes to the caller, which for checkPurchase means false.
     */
    public static byte[] decrypt(byte[] plaintext, String seed) throws Exception {
        byte[] rawKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes()), 16);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(plaintext);
        return encrypted;
    }	
    
    /**
     * Empties world, zone and level and reloads them from one script. leveldata and critters are
     * not touched, so player results survive, linked again by level filename. Zone rows store
     * dlccode either as the text 'null' or as one of the codes unlockCritters knows.
     */
    @Override
    public void updateDatabase(){
    	SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper
    	
    	try{
    		// Split the content into an array of queries
    		String[] updates = "DELETE FROM world; DELETE FROM zone; DELETE FROM level; INSERT INTO world VALUES('world1zones','1: Castle World'); INSERT INTO zone VALUES('world1zone1','world1zones','Toad Soup','','null'); INSERT INTO level VALUES('World1Zone1Level1','world1zone1','Cannons 101: Your fired','38.0','45.0','3'); INSERT INTO level VALUES('World1Zone1Level2','world1zone1','Jumping 101: Sharks','14.0','20.0','3'); INSERT INTO level VALUES('World1Zone1Level3','world1zone1','','27.5','32.0','3'); INSERT INTO level VALUES('World1Zone1Level4','world1zone1','','30.0','40.0','5'); INSERT INTO level VALUES('World1Zone1Level5','world1zone1','','19.0','25.0','4'); INSERT INTO level VALUES('World1Zone1Level6','world1zone1','','23.0','30.0','3'); INSERT INTO level VALUES('World1Zone1Level7','world1zone1','','62.5','70.0','4'); INSERT INTO level VALUES('World1Zone1Level8','world1zone1','','35.8','42.0','5'); INSERT INTO level VALUES('World1Zone1Level9','world1zone1','Slow is fast at the same time','44.0','55.0','3'); INSERT INTO level VALUES('World1Zone1LevelX','world1zone1','','62.0','67.0','3'); INSERT INTO zone VALUES('world1zone2','world1zones','Turret Heights','','bfhwb32gb389djv3tdb3'); INSERT INTO level VALUES('World1Zone2Level1','world1zone2','Guard your well, well.','58.0','68.0','3'); INSERT INTO level VALUES('World1Zone2Level2','world1zone2','','45.0','55.0','3'); INSERT INTO level VALUES('World1Zone2Level3','world1zone2','','52.5','60.0','3'); INSERT INTO level VALUES('World1Zone2Level4','world1zone2','','48.0','55.0','3'); INSERT INTO level VALUES('World1Zone2Level5','world1zone2','','78.0','90.0','3'); INSERT INTO level VALUES('World1Zone2Level6','world1zone2','','78.0','89.0','3'); INSERT INTO level VALUES('World1Zone2Level7','world1zone2','','1.0','2.0','3'); INSERT INTO level VALUES('World1Zone2Level8','world1zone2','','50.0','60.0','3'); INSERT INTO level VALUES('World1Zone2Level9','world1zone2','','80.0','95.0','3'); INSERT INTO level VALUES('World1Zone2LevelX','world1zone2','','39.0','48.0','3'); INSERT INTO world VALUES('','Rate Us'); INSERT INTO world VALUES('world2zones','2: Industrial Zone'); INSERT INTO zone VALUES('world2zone1','world2zones','Smoggie City','','null'); INSERT INTO level VALUES('World2Zone1Level1','world2zone1','Advanced Jumping: On Demand','33.0','40.0','3'); INSERT INTO level VALUES('World2Zone1Level2','world2zone1','New Girl','58.5','66.0','5'); INSERT INTO level VALUES('World2Zone1Level3','world2zone1','','46.0','55.0','3'); INSERT INTO level VALUES('World2Zone1Level4','world2zone1','','55.5','70.0','3'); INSERT INTO level VALUES('World2Zone1Level5','world2zone1','','48.0','60.0','3'); INSERT INTO level VALUES('World2Zone1Level6','world2zone1','','35.0','50.0','3'); INSERT INTO level VALUES('World2Zone1Level7','world2zone1','','53.0','69.0','3'); INSERT INTO level VALUES('World2Zone1Level8','world2zone1','','53.0','70.0','3'); INSERT INTO level VALUES('World2Zone1Level9','world2zone1','','58.0','70.0','4'); INSERT INTO level VALUES('World2Zone1LevelX','world2zone1','','49.0','60.0','3'); INSERT INTO zone VALUES('world2zone2','world2zones','Platinum Playground','','bfhwb32gb389djv3tdb3'); INSERT INTO level VALUES('World2Zone2Level1','world2zone2','','57.0','80.0','3'); INSERT INTO level VALUES('World2Zone2Level2','world2zone2','','64.0','75.0','3'); INSERT INTO level VALUES('World2Zone2Level3','world2zone2','','64.0','75.0','4'); INSERT INTO level VALUES('World2Zone2Level4','world2zone2','','43.0','55.0','3'); INSERT INTO level VALUES('World2Zone2Level5','world2zone2','','38.0','45.0','3'); INSERT INTO level VALUES('World2Zone2Level6','world2zone2','','150.0','190.0','5'); INSERT INTO level VALUES('World2Zone2Level7','world2zone2','','65.5','78.0','3'); INSERT INTO level VALUES('World2Zone2Level8','world2zone2','','58.0','70.0','3'); INSERT INTO level VALUES('World2Zone2Level9','world2zone2','','47.0','65.0','4'); INSERT INTO level VALUES('World2Zone2LevelX','world2zone2','','85.0','115.0','3'); INSERT INTO world VALUES('world3zones','3: Autumn Falls'); INSERT INTO zone VALUES('world3zone1','world3zones','Amber Town','','bfhwb32gb389djv3tdb3'); INSERT INTO level VALUES('World3Zone1Level1','world3zone1','','68.0','85.0','5'); INSERT INTO level VALUES('World3Zone1Level2','world3zone1','','52.0','65.0','3'); INSERT INTO level VALUES('World3Zone1Level3','world3zone1','','60.0','75.0','3'); INSERT INTO level VALUES('World3Zone1Level4','world3zone1','','47.5','60.0','3'); INSERT INTO level VALUES('World3Zone1Level5','world3zone1','','54.0','68.0','3'); INSERT INTO level VALUES('World3Zone1Level6','world3zone1','','58.0','70.0','4'); INSERT INTO level VALUES('World3Zone1Level7','world3zone1','','43.0','58.0','4'); INSERT INTO level VALUES('World3Zone1Level8','world3zone1','','41.0','52.0','4'); INSERT INTO level VALUES('World3Zone1Level9','world3zone1','','50.0','70.0','3'); INSERT INTO level VALUES('World3Zone1LevelX','world3zone1','','70.0','90.0','5'); INSERT INTO world VALUES('','The Store');".split(";");
			// Statements run one by one with no transaction, so if one throws the loop stops,
			// earlier deletes and inserts remain, and the exception is only logged.
			for(int i=0;i<updates.length;i++)
				db.execSQL(updates[i]);
    	}catch(Exception e){
    		Gdx.app.log(Statics.TAG, e.toString());
    	}
    }
    
    /**
     * True if either product code's record decrypts correctly or Statics.unlockAll is set; the
     * second record is checked only when the first fails.
     */
    @Override
    public boolean checkPurchase(){
		return (checkPurchase("xcgh6r3vb3fiy38r3dds") || checkPurchase("bfhwb32gb389djv3tdb3") || Statics.unlockAll);
    }

}
