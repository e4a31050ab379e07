/*
 * Keeps the desktop game's save data in a SQLite file: the catalogue of worlds, zones and levels,
 * each user's best time and treats per level, a pool of critters, a version row and recorded
 * purchases. init opens or creates the file through one static connection that every instance
 * shares, then records the schema version; the other methods use that connection without opening
 * it, so init must run first. Reads nest: getWorldInfo calls getZoneInfo for each world, which
 * calls getLevelInfo for each zone, so treat totals and level counts roll up from level rows. Most
 * writes try an UPDATE first and insert a row only when it touched none.
 */
package com.bradenor.cannoncreatures.desktop;

import com.bradenor.cannoncreatures.desktop.simulation.Random;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.bradenor.cannoncreatures.menus.WorldInfo;
import com.bradenor.cannoncreatures.menus.ZoneInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DBJava implements DBA {

	/**
	 * Static, so all instances share one connection. connectToDB replaces it, and the query
	 * methods use it with no null check.
	 */
	private static Connection con;
	public static String NAME = "jamie";
	/**
	 * upgradeDB writes this into the version table. Its version-1 step runs only when the stored
	 * version is 0 or lower, so raising this number does not add a migration by itself.
	 */
	int version = 5;
	/**
	 * Seed that encrypt and decrypt both use to derive the purchase key. Changing it stops
	 * existing encryptedid blobs from decrypting to their codes, so checkPurchase would return
	 * false for them.
	 */
	String androidId = "bjkdfugi44g9wbjiok";

	@Override
	public void init()
	{
		//check if new
		if (!this.DBExists()) 
		{
			// createNewDB opens its own connection, so this branch does not call connectToDB
			// first.
			createNewDB();
		} else {
			connectToDB();
		}
		// A brand-new file has no version row, so this reads 0 and upgradeDB runs the version-1
		// step. A file already at version 5 skips that step and only has its version row
		// rewritten.
		int oldVersion = getDBVersion();
		upgradeDB(oldVersion, version);
	}

	private boolean connectToDB() 
	{		
		boolean rtn = true;
		try {
			// Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL.
			// If it is missing, the method returns false and con keeps its previous value, which
			// may be null.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e)
		{	
			e.printStackTrace();
			return false;
		}

		try {
			// Each call closes the shared connection and replaces it with a new one to the file in
			// the working directory.
			if(con != null)
				con.close();
			// The relative file name must point at the same file that DBExists checks through
			// libGDX internal files, or init takes the wrong branch.
			con = DriverManager.getConnection("jdbc:sqlite:CritterCannon.db");	
			
		} catch (SQLException e) {
			e.printStackTrace();
			rtn = false;
		}
	
		return rtn;
	}

	@Override
	public boolean DBExists() 
	{
		boolean rtn = false;
		try {
			// Any lookup failure counts as "no file", which sends init down the createNewDB path.
			FileHandle fh = Gdx.app.getFiles().internal("CritterCannon.db");
			if(fh != null)
			{
				rtn = fh.exists();
			}
		} catch (GdxRuntimeException err) 
		{
			//file not found
			rtn = false;
		}

		return rtn;
	}

	@Override
	public boolean createNewDB() 
	{		
		boolean rtn = true;
		try 
		{
			// No transaction wraps these statements and JDBC autocommits by default. If a table
			// already exists, its CREATE throws, the statements before it stay applied, and the
			// method returns false.
			connectToDB();	
			Statement stat = con.createStatement();
			stat.executeUpdate(
		"CREATE  TABLE [level] ([filename] VARCHAR NOT NULL , [zonename] VARCHAR NOT NULL, [name] VARCHAR NOT NULL, \t[goldtime] FLOAT NOT NULL, [silvertime] FLOAT NOT NULL, [totaltreats] INT NOT NULL)");		
			// One row per user and level. besttime may be NULL, and getLevelInfo turns that into a
			// null Float.
			stat.executeUpdate(
		"CREATE  TABLE [leveldata] ([username] VARCHAR NOT NULL , [filename] VARCHAR NOT NULL , [besttime] FLOAT, [besttreats] INT)");
			// dependencies and dlcCode are nullable. The list in updateDatabase stores the text
			// 'null' in dlcCode for some zones rather than SQL NULL.
			stat.executeUpdate(
		"CREATE TABLE [zone] ([filename] VARCHAR NOT NULL , [worldname] VARCHAR NOT NULL, [name] VARCHAR NOT NULL, [dependencies] VARCHAR NULL, [dlcCode] VARCHAR NULL)");
			stat.executeUpdate(
		"CREATE TABLE [world] ([filename] VARCHAR NOT NULL, [name] VARCHAR NOT NULL)");
			// Holds a single row in practice, because upgradeDB and setAppversion update every row
			// and insert only when none exists. Both columns default to 0, so an insert that sets
			// one column leaves the other at 0.
			stat.executeUpdate(
		"CREATE TABLE [version] ([dbversion] int NOT NULL DEFAULT 0, [appversion] int NOT NULL DEFAULT 0)");
			// unlocked is stored as 0 or 1, and getRandomCritter picks only from rows with 1.
			stat.executeUpdate(
		"CREATE TABLE [critters] (  [critter] VARCHAR NOT NULL,   [unlocked] BOOLEAN NOT NULL DEFAULT (0))");
			// Seeds animal1 to animal5 as unlocked and animal6 to animal15 as locked. upgradeDB
			// then adds animal16 and animal17 as unlocked for a version-0 file, giving seven
			// critters to pick from.
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal1', 1)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal2', 1)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal3', 1)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal4', 1)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal5', 1)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal6', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal7', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal8', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal9', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal10', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal11', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal12', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal13', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal14', 0)");
			stat.executeUpdate(
		"INSERT INTO [critters] VALUES ('animal15', 0)");
			// logPurchase fills buttonid with the developer payload and encryptedid with the AES
			// ciphertext of the product id. checkPurchase decrypts that ciphertext and compares it
			// with the code it was asked about.
			stat.executeUpdate(
		"CREATE TABLE [purchases] (  [dlccode] VARCHAR NOT NULL,   [buttonid] varchar NOT NULL, [encryptedid] BLOB NOT NULL )");		
		} 
		catch (SQLException e) {
			e.printStackTrace();
			rtn = false;
		}		

		return rtn;		
	}

	@Override
	public boolean upgradeDB(int oldVersion, int newVersion)
	{
		//any move from version 0 to 1 or later needs the version 1 changes
		if(oldVersion <= 0
				&& newVersion >= 1)
		{
			//Added animal16 and animal17
			connectToDB();	
			// Each INSERT commits on its own. If either fails, the method returns before the
			// version row is rewritten, so the next init runs this step again.
			try {
				Statement stat = con.createStatement();				
				stat.executeUpdate("INSERT INTO [critters] VALUES ('animal16', 1)");			
				stat.executeUpdate("INSERT INTO [critters] VALUES ('animal17', 1)");			
								
			} catch (SQLException e) {
				e.printStackTrace();			
				return false;
			}		
		}
		
		// Closes the connection in use and opens a new one. Statements made on the old connection
		// cannot be used after this.
		connectToDB();	
		try {
			Statement stat = con.createStatement();
			// executeUpdate returns the number of rows changed, so 0 means the table is still
			// empty. The quoted number is stored as an integer because of the int column's SQLite
			// type affinity.
			if(stat.executeUpdate("UPDATE version SET dbversion = '"+version+"'") <= 0)
			{
				// A new file has no version row yet.
				PreparedStatement prep = con.prepareStatement("INSERT INTO version (dbversion) VALUES (?);");
				prep.setInt(1, version);
				prep.execute();
				prep.close();
			}
			stat.close();
		} 
		catch (SQLException e) {
			e.printStackTrace();			
			return false;
		}		
		
		return true;
	}
	
	@Override
	public int getDBVersion()
	{
		// Stays 0 when the table is empty or the query fails, and upgradeDB treats 0 as a file
		// that needs the version-1 step.
		int rtn = 0;
		
		try {
			// Uses the open connection directly, so it depends on init or createNewDB having set
			// con.
			Statement stat = con.createStatement();					
			ResultSet res = stat.executeQuery("select dbversion from version");
			// If several rows exist, the last one read decides the result.
			while (res.next())
			{					
				rtn = res.getInt("dbversion");									
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}
		
		
		return rtn;
	}
	
	@Override
	public boolean isRecheckNeeded(int appversion)
	{
		boolean rtn = false;
		int ver = 0;
		
		try {
			Statement stat = con.createStatement();					
			ResultSet res = stat.executeQuery("select appversion from version");
			while (res.next())
			{					
				ver = res.getInt("appversion");									
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}
		
		// A stored appversion lower than the caller's reloads the catalogue through
		// updateDatabase. For example, stored 0 with a caller value of 3 reloads and returns true.
		// The stored value is not raised here, so the reload repeats until setAppversion records
		// the new value.
		if(ver < appversion)
		{
			rtn = true;
			updateDatabase();
		}
		
		return rtn;
		
	}
		
	@Override
	public boolean setAppversion(int appversion)
	{
		boolean rtn = true;
		try
		{
			PreparedStatement prep = con.prepareStatement(
					"UPDATE version SET appversion = ?;");
			// The int is bound as a real. SQLite stores it back as an integer because it has no
			// fraction, so isRecheckNeeded reads the same whole number.
			prep.setFloat(1, appversion);							
			int res = prep.executeUpdate();
			prep.clearBatch();
			prep.close();
			// No row was updated, so the table was empty. The inserted row leaves dbversion at its
			// default of 0 until upgradeDB writes it.
			if(res <= 0)
			{
				prep = con.prepareStatement("INSERT INTO version (appversion) VALUES (?);");
				prep.setInt(1, appversion);		
				prep.execute();
				prep.close();
			}

		} 
		catch (SQLException e) {
			e.printStackTrace();
			rtn = false;						
		}			
		
		return rtn;
	}
	
	@Override
	public boolean setWorldInfo(String fileName, String name)
	{
		boolean rtn = true;
		try
		{
			PreparedStatement prep = con.prepareStatement(
					"UPDATE world SET name = ? WHERE filename = ?;");
			prep.setString(1, name);
			prep.setString(2, fileName);

			int res = prep.executeUpdate();
			prep.clearBatch();
			prep.close();
			// Every call appends an INSERT to the shared Statics script, whether the row was
			// updated or inserted. The values are pasted in quotes as given, in the same form as
			// the statement list in updateDatabase.
			Statics.DBUpdateScript += "INSERT INTO world VALUES('"+fileName+"','"+name+"'); ";

			// The UPDATE matches on filename alone. Zero rows means the world is new, and if
			// several rows share the filename, all of them are renamed.
			if(res <= 0)
			{
				prep = con.prepareStatement("INSERT INTO world VALUES(?,?);");
				prep.setString(1, fileName);
				prep.setString(2, name);					
				prep.execute();
				prep.close();
			}

		} 
		catch (SQLException e) {
			e.printStackTrace();
			rtn = false;						
		}			
		
		return rtn;
	}

	@Override
	public boolean setZoneInfo(String fileName, String worldName, String name, String dependencies, String dlcCode)
	{		
		{
			boolean rtn = true;
			try
			{
				// Every column except filename is rewritten, so a call fully replaces an existing
				// zone. The fallback INSERT must follow the column order: filename, worldname,
				// name, dependencies, dlcCode.
				PreparedStatement prep = con.prepareStatement(
						"UPDATE zone SET name = ?, worldname = ?, dependencies = ?, dlcCode = ? WHERE filename = ?;");
				prep.setString(1, name);
				prep.setString(2, worldName);
				prep.setString(3, dependencies);
				prep.setString(4, dlcCode);
				prep.setString(5, fileName);
				
				int res = prep.executeUpdate();
				prep.clearBatch();
				prep.close();
				Statics.DBUpdateScript += "INSERT INTO zone VALUES('"+fileName+"','"+worldName+"','"+
						name+"','"+dependencies+"','"+dlcCode+"'); ";

				if(res <= 0)
				{
					prep = con.prepareStatement("INSERT INTO zone VALUES(?,?,?,?,?);");
					prep.setString(1, fileName);
					prep.setString(2, worldName);
					prep.setString(3, name);
					prep.setString(4, dependencies);
					prep.setString(5, dlcCode);
					prep.executeUpdate();
					prep.close();
				}

			} 
			catch (SQLException e) {
				e.printStackTrace();
				rtn = false;
				
			}			
			
			return rtn;
		}
	}

	@Override
	public boolean setLevelInfo(String fileName, String zoneName, String name, 
			float goldTime, float silverTime, int totalTreats) 
	{
		{
			boolean rtn = true;
			try
			{
				// Only the times and the treat count are updated. zoneName and name are written
				// only when the row is first inserted, so an existing level keeps its original
				// zone and name.
				PreparedStatement prep = con.prepareStatement(
						"UPDATE level SET goldtime = ?, silvertime = ?, totaltreats = ? WHERE filename = ?;");
				prep.setFloat(1, goldTime);
				prep.setFloat(2, silverTime);
				// The treat count is bound as a float, so 3 is sent as 3.0 and the INT column
				// stores it as 3.
				prep.setFloat(3, totalTreats);
				prep.setString(4, fileName);
				int res = prep.executeUpdate();
				prep.clearBatch();
				prep.close();
				
				// Floats are concatenated in Java's format, so 38.0f becomes '38.0', matching the
				// quoted numbers in updateDatabase.
				Statics.DBUpdateScript += "INSERT INTO level VALUES('"+fileName+"','"+zoneName+"','"+
						name+"','"+goldTime+"','"+silverTime+"','"+totalTreats+"'); ";

				if(res <= 0)
				{
					prep = con.prepareStatement("INSERT INTO level VALUES(?,?,?,?,?,?);");
					prep.setString(1, fileName);
					prep.setString(2, zoneName);
					prep.setString(3, name);
					prep.setFloat(4, goldTime);
					prep.setFloat(5, silverTime);
					prep.setFloat(6, totalTreats);
					prep.execute();
					prep.close();
				}

			} 
			catch (SQLException e) {
				e.printStackTrace();
				rtn = false;						
			}
			
			return rtn;
		}

	}
	
	@Override
	public boolean setLevelData(String fileName, String userID, float time, int treats)
	{
		try
		{
			//check level data exists
			if(hasLevelDataInfo(fileName, userID))
			{
				//existing level
				PreparedStatement prep = con.prepareStatement(
						"UPDATE leveldata SET besttime = ? WHERE filename = ? AND username = ? AND ? < besttime;");
				// The "? < besttime" guard changes the row only when the new time is lower. With
				// 40.0 stored, a time of 35.5 is written and 42.0 is ignored. A NULL besttime
				// makes the comparison not true, so that row is never filled here.
				prep.setFloat(1, time);
				prep.setString(2, fileName);
				prep.setString(3, userID);
				prep.setFloat(4, time);
				prep.executeUpdate();
				prep.clearBatch();
				prep.close();
				// Treats are kept separately: a higher count is stored even when the time did not
				// improve, so the two bests may come from different runs.
				prep = con.prepareStatement(
						"UPDATE leveldata SET besttreats = ? WHERE filename = ? AND username = ? AND ? > besttreats;");
				prep.setFloat(1, treats);
				prep.setString(2, fileName);
				prep.setString(3, userID);
				prep.setFloat(4, treats);
				prep.executeUpdate();
				prep.clearBatch();
				prep.close();
			} else {
				//new level
				PreparedStatement prep = con.prepareStatement("INSERT INTO leveldata VALUES(?,?,?,?);");
				// Column order is username, then filename, the reverse of the method's first two
				// parameters.
				prep.setString(1, userID);
				prep.setString(2, fileName);
				prep.setFloat(3, time);
				prep.setInt(4, treats);					
				prep.execute();
				prep.close();
			}
					
		} 
		catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
		
	}
	
	@Override
	public boolean hasLevelInfo(String fileName)
	{
		// Every matching row is read only to learn that one exists. Duplicate rows still give
		// true, and a failed query gives false as if no row existed.
		boolean rtn = false;
		try {
			PreparedStatement stat = con.prepareStatement("SELECT * FROM level WHERE filename = ?");
			stat.setString(1, fileName);

			ResultSet res = stat.executeQuery();
			while (res.next())
			{					
				rtn = true;									
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}

		return rtn;
	}
	
	@Override
	public boolean hasLevelDataInfo(String fileName, String userID)
	{
		// Same existence test as hasLevelInfo, matching both filename and username.
		boolean rtn = false;
		try {
			PreparedStatement stat = con.prepareStatement(
					"SELECT * FROM leveldata WHERE filename = ? AND username = ?");
			stat.setString(1, fileName);
			stat.setString(2, userID);

			ResultSet res = stat.executeQuery();
			while (res.next())
			{					
				rtn = true;									
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}

		return rtn;
	}
	
	@Override
	public boolean hasZoneInfo(String fileName)
	{
		// Same existence test as hasLevelInfo, against the zone table.
		boolean rtn = false;
		try {
			PreparedStatement stat = con.prepareStatement("SELECT * FROM zone WHERE filename = ?");
			stat.setString(1, fileName);

			ResultSet res = stat.executeQuery();
			while (res.next())
			{					
				rtn = true;									
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}

		return rtn;
	}
	
	@Override
	public boolean hasWorldInfo(String fileName)
	{
		// Same existence test as hasLevelInfo, against the world table.
		boolean rtn = false;
		try {
			PreparedStatement stat = con.prepareStatement("SELECT * FROM world WHERE filename = ?");
			stat.setString(1, fileName);

			ResultSet res = stat.executeQuery();
			while (res.next())
			{					
				rtn = true;									
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}

		return rtn;
	}

	@Override
	public List<LevelInfo> getLevelInfo(String fileName, String zoneName, String userName) {
		List<LevelInfo> linf = new ArrayList<LevelInfo>();
		try {
			// Prepared once and bound again for each level row, so the per-level best lookup
			// reuses one statement for the whole loop.
			PreparedStatement stat2 = con.prepareStatement("SELECT besttime, besttreats FROM leveldata " +
						"WHERE filename = ? AND username = ?");

			String sSql = "SELECT filename, zonename, name, goldtime, silvertime, totaltreats FROM level WHERE ";							

			//filter on whichever values were given
			if(fileName != null)
				sSql += " filename = ?";
			if(fileName != null && zoneName != null)
				sSql += " AND ";
			if(zoneName != null)
				sSql += " zonename = ?";									

			PreparedStatement stat = con.prepareStatement(sSql);
			// param counts up so each bound value lands in the next slot. With only zoneName
			// given, as getZoneInfo calls it, the zone goes in slot 1 and the SQL is "WHERE
			// zonename = ?".
			int param = 1;
			if(fileName != null)
				stat.setString(param++, fileName);
			if(zoneName != null)
				stat.setString(param++, zoneName);

			ResultSet res = stat.executeQuery();

			while (res.next())
			{					
				String filename = res.getString("filename");
				String zonename = res.getString("zonename");
				String name = res.getString("name");
				float gold = res.getFloat("goldtime");
				float silver = res.getFloat("silvertime");
				int totaltreats = res.getInt("totaltreats");
								
				Float bestTime = null;
				// A level with no leveldata row for this user keeps a null best time and 0 treats.
				int bestTreats = 0; 
				//level data is optional
				stat2.setString(1, filename);
				stat2.setString(2, userName);
				ResultSet res2 = stat2.executeQuery();
				while(res2.next())
				{
					bestTime = res2.getFloat("besttime");
					bestTreats = res2.getInt("besttreats");
					// getFloat returns 0 for NULL, so getObject is checked to tell "no recorded
					// time" apart from a real 0.0 and pass null in that case.
					if(res2.getObject("besttime") == null)
						bestTime = null;
				}
				

				LevelInfo levelInfo = new LevelInfo(filename, zonename, name, gold, silver, totaltreats, bestTime, bestTreats);

				linf.add(levelInfo);							
			}
			stat.close();
			stat2.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}

		return linf;
	}		

	@Override
	public List<ZoneInfo> getZoneInfo(String fileName, String worldName, String userName) {
		List<ZoneInfo> zinf = new ArrayList<ZoneInfo>();
		try {
			String sSql = "SELECT filename, worldname, name, dependencies, dlcCode FROM zone WHERE ";							

			//filter on whichever values were given
			if(fileName != null)
				sSql += " filename = ?";
			if(fileName != null && worldName != null)
				sSql += " AND ";
			if(worldName != null)
				sSql += " worldname = ?";									

			PreparedStatement stat = con.prepareStatement(sSql);
			int param = 1;
			if(fileName != null)
				stat.setString(param++, fileName);
			if(worldName != null)
				stat.setString(param++, worldName);

			ResultSet res = stat.executeQuery();

			while (res.next())
			{					
				String filename = res.getString("filename");
				String worldname = res.getString("worldname");
				String name = res.getString("name");
				String dependencies = res.getString("dependencies");
				String dlcCode = res.getString("dlcCode");
				ZoneInfo ziinf = new ZoneInfo(filename, worldname, name, dependencies, dlcCode);

				//get level info
				List<LevelInfo> levels = getLevelInfo(null, filename, userName);
				for(LevelInfo levelInfo : levels)
				{
					ziinf.addMedal(levelInfo.get_medal());
					// Collected and available treats are summed and the level count is raised once
					// per level, so a zone with no levels reports zeros.
					ziinf.addTo_collectedTreats(levelInfo.get_bestTreats());
					ziinf.addTo_totalTreats(levelInfo.get_totaltreats());
					ziinf.incrementNoOfLevels();
				}				

				zinf.add(ziinf);							
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}

		return zinf;
	}

	@Override
	public WorldInfo getWorldInfo(String fileName, String userName) {
		// Stays null when no world matches or the query fails.
		WorldInfo winf = null;
		try {
			String sSql = "SELECT filename, name FROM world ";							

			//filter on the file name if given
			if(fileName != null)
				sSql += " WHERE filename = ?";					

			PreparedStatement stat = con.prepareStatement(sSql);
			if(fileName != null)
				stat.setString(1, fileName);

			ResultSet res = stat.executeQuery();

			// With no fileName, every world row matches and each pass replaces winf, so only the
			// last world read is returned.
			while (res.next())
			{					
				String filename = res.getString("filename");
				String name = res.getString("name");
				winf = new WorldInfo(filename, name);

				//get zone info
				List<ZoneInfo> zones = getZoneInfo(null, filename, userName);

				for(ZoneInfo zone : zones)
				{
					// World totals are sums of the zone totals, which in turn are sums over their
					// levels.
					winf.addTo_collectedTreats(zone.get_collectedTreats());
					winf.addTo_totalTreats(zone.get_totalTreats());
					winf.addTo_noOfBronzes(zone.get_noOfBronzes());
					winf.addTo_noOfSilvers(zone.get_noOfSilvers());
					winf.addTo_noOfGolds(zone.get_noOfGolds());

					winf.addTo_noOfLevels(zone.get_noOfLevels());
				}

			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}

		return winf;
	}

	@Override
	public String getRandomCritter()
	{
		String cName = null;
		try {
			Statement stat = con.createStatement();		

			// Only unlocked critters can be chosen, so locked rows are never returned.
			String sSql = "SELECT * FROM critters WHERE unlocked = 1 ";	

			List<String> critters = new ArrayList<String>();

			ResultSet res = stat.executeQuery(sSql);
			while (res.next())
			{			
				String name = res.getString("critter");
				critters.add(name);
			}

			cName = critters.get(Random.Next(0, critters.size()));
			
			stat.close();
		}
		catch (SQLException e) {
			// A database error falls back to animal1, which createNewDB seeds as unlocked.
			cName = "animal1";
		}
		
		return cName;
	}

	@Override
	public boolean checkPurchase(String dlcCode) 
	{
		String returnedDlcCode = null;		
		byte[] encryptedid = null;
		
		try {
			String sSql = "SELECT dlcCode, buttonID, encryptedid FROM purchases WHERE ";							
			
			//filter on the dlc code if given
			if(dlcCode != null)
				sSql += " dlcCode = ?";					

			PreparedStatement stat = con.prepareStatement(sSql);
			if(dlcCode != null)
				stat.setString(1, dlcCode);

			ResultSet res = stat.executeQuery();

			// If several rows share the code, the last one read is checked.
			while (res.next())
			{
				returnedDlcCode = res.getString("dlcCode");
				res.getString("buttonID");										
				encryptedid = res.getBytes("encryptedid");								
			}
			stat.close();
		}
		catch (SQLException e) {
			e.printStackTrace();				
		}
		
		// A purchase counts only when a row was found and its blob decrypts to exactly the
		// requested code. For example, a row logged for product id X decrypts to X and matches a
		// request for X. A blob that fails to decrypt returns false.
		if(returnedDlcCode != null && encryptedid != null)
		{
			try {
				byte[] decrypted = decrypt(encryptedid, androidId);
				// Uses the platform default charset, the same one encrypt used to turn the product
				// id into bytes.
				String dcpy = new String(decrypted);
				if(dlcCode.equals(dcpy)) return true;
			} catch (Exception e) {				
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}

	@Override
	public boolean logPurchase(String orderId, String productId,
			String developerPayload, String purchaseState, long purchaseTime) {
		try
		{
			PreparedStatement prep = con.prepareStatement(
					"UPDATE purchases SET buttonID = ? WHERE dlcCode = ?;");
			// The indices are set out of order: index 1 is the new buttonID and index 2 is the
			// dlcCode in the WHERE clause. An existing row therefore gets only its payload
			// refreshed and keeps its original encryptedid.
			prep.setString(2, productId);
			prep.setString(1, developerPayload);

			int res = prep.executeUpdate();
			prep.clearBatch();
			prep.close();
			
			//get encrypted id
			byte[] encryptedBytes = null;
			try {
				encryptedBytes = encrypt(productId, androidId);
				new String(encryptedBytes);
			} catch (Exception e1) {				
				e1.printStackTrace();
			}

			// When the row is new, it stores the product id, the payload and the ciphertext. If
			// encryption failed, encryptedBytes is null, the NOT NULL column rejects the insert,
			// and the method returns false.
			if(res <= 0)
			{
				prep = con.prepareStatement("INSERT INTO purchases VALUES(?,?,?);");
				prep.setString(1, productId);
				prep.setString(2, developerPayload);	
				prep.setBytes(3, encryptedBytes);	
				prep.execute();
				prep.close();
			}

		} 
		catch (SQLException e) {
			e.printStackTrace();
			return false;						
		}			
		
		// Reached only after the purchase row was stored or refreshed, because a failed write
		// returns earlier.
		Statics.recheckStoreImages = true;
		return true;
	}

	@Override
	public boolean refundPurchase(String orderId, String productId,
			String developerPayload, String purchaseState, long purchaseTime) {
		
		return true;
	}

	@Override
	public boolean unlockCritters(String dlcCode) {
		
		return true;
	}

	@Override
	public boolean lockCritters(String dlcCode) {
		
		return true;
	}
	
	/**
	 * Derives a 128-bit AES key by seeding a SHA1PRNG SecureRandom with the seed's bytes before
	 * any output and letting KeyGenerator draw from it. It then encrypts the plaintext's
	 * default-charset bytes with the provider's default AES transformation, which on the standard
	 * JDK provider is ECB with PKCS5 padding, so a 20-byte input yields 32 bytes. The same seed
	 * must give the same key for decrypt to reverse it.
	 */
	public static byte[] encrypt(String plaintext, String seed) throws Exception {
	    final KeyGenerator keygen = KeyGenerator.getInstance("AES");
	    final SecureRandom secrand = SecureRandom.getInstance("SHA1PRNG");
	    secrand.setSeed(seed.getBytes());
	    keygen.init(128, secrand);
	    final SecretKey seckey = keygen.generateKey();
	    final byte[] rawKey = seckey.getEncoded();
	    final SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
	    final Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    final byte[] encrypted = cipher.doFinal(plaintext.getBytes());
	    return encrypted;
	}
	 
	/**
	 * Rebuilds the key exactly as encrypt does and reverses the cipher. Here "plaintext" holds the
	 * ciphertext. A different seed or an altered blob makes doFinal throw, which checkPurchase
	 * turns into false.
	 */
	public static byte[] decrypt(byte[] plaintext, String seed) throws Exception {
	    final KeyGenerator keygen = KeyGenerator.getInstance("AES");
	    final SecureRandom secrand = SecureRandom.getInstance("SHA1PRNG");
	    secrand.setSeed(seed.getBytes());
	    keygen.init(128, secrand);
	    final SecretKey seckey = keygen.generateKey();
	    final byte[] rawKey = seckey.getEncoded();
	    final SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
	    final Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    final byte[] encrypted = cipher.doFinal(plaintext);
	    return encrypted;
	}

	@Override
	public void updateDatabase() 
	{
		try {
			Statement stat = con.createStatement();		
			
			// The DELETEs clear only the world, zone and level catalogue before the inserts reload
			// it. leveldata, critters, purchases and version are untouched, so user progress and
			// purchases survive a reload. The string is split on semicolons, so no value in it may
			// contain one.
			String[] updates = "DELETE FROM world; DELETE FROM zone; DELETE FROM level; INSERT INTO world VALUES('world1zones','1: Castle World'); INSERT INTO zone VALUES('world1zone1','world1zones','Toad Soup','','null'); INSERT INTO level VALUES('World1Zone1Level1','world1zone1','Cannons 101: Your fired','38.0','45.0','3'); INSERT INTO level VALUES('World1Zone1Level2','world1zone1','Jumping 101: Sharks','14.0','20.0','3'); INSERT INTO level VALUES('World1Zone1Level3','world1zone1','','27.5','32.0','3'); INSERT INTO level VALUES('World1Zone1Level4','world1zone1','','30.0','40.0','5'); INSERT INTO level VALUES('World1Zone1Level5','world1zone1','','19.0','25.0','4'); INSERT INTO level VALUES('World1Zone1Level6','world1zone1','','23.0','30.0','3'); INSERT INTO level VALUES('World1Zone1Level7','world1zone1','','62.5','70.0','4'); INSERT INTO level VALUES('World1Zone1Level8','world1zone1','','35.8','42.0','5'); INSERT INTO level VALUES('World1Zone1Level9','world1zone1','Slow is fast at the same time','44.0','55.0','3'); INSERT INTO level VALUES('World1Zone1LevelX','world1zone1','','62.0','67.0','3'); INSERT INTO zone VALUES('world1zone2','world1zones','Turret Heights','','bfhwb32gb389djv3tdb3'); INSERT INTO level VALUES('World1Zone2Level1','world1zone2','Guard your well, well.','58.0','68.0','3'); INSERT INTO level VALUES('World1Zone2Level2','world1zone2','','45.0','55.0','3'); INSERT INTO level VALUES('World1Zone2Level3','world1zone2','','52.5','60.0','3'); INSERT INTO level VALUES('World1Zone2Level4','world1zone2','','48.0','55.0','3'); INSERT INTO level VALUES('World1Zone2Level5','world1zone2','','78.0','90.0','3'); INSERT INTO level VALUES('World1Zone2Level6','world1zone2','','78.0','89.0','3'); INSERT INTO level VALUES('World1Zone2Level7','world1zone2','','1.0','2.0','3'); INSERT INTO level VALUES('World1Zone2Level8','world1zone2','','50.0','60.0','3'); INSERT INTO level VALUES('World1Zone2Level9','world1zone2','','80.0','95.0','3'); INSERT INTO level VALUES('World1Zone2LevelX','world1zone2','','39.0','48.0','3'); INSERT INTO world VALUES('','Rate Us'); INSERT INTO world VALUES('world2zones','2: Industrial Zone'); INSERT INTO zone VALUES('world2zone1','world2zones','Smoggie City','','null'); INSERT INTO level VALUES('World2Zone1Level1','world2zone1','Advanced Jumping: On Demand','33.0','40.0','3'); INSERT INTO level VALUES('World2Zone1Level2','world2zone1','New Girl','58.5','66.0','5'); INSERT INTO level VALUES('World2Zone1Level3','world2zone1','','46.0','55.0','3'); INSERT INTO level VALUES('World2Zone1Level4','world2zone1','','55.5','70.0','3'); INSERT INTO level VALUES('World2Zone1Level5','world2zone1','','48.0','60.0','3'); INSERT INTO level VALUES('World2Zone1Level6','world2zone1','','35.0','50.0','3'); INSERT INTO level VALUES('World2Zone1Level7','world2zone1','','53.0','69.0','3'); INSERT INTO level VALUES('World2Zone1Level8','world2zone1','','53.0','70.0','3'); INSERT INTO level VALUES('World2Zone1Level9','world2zone1','','58.0','70.0','4'); INSERT INTO level VALUES('World2Zone1LevelX','world2zone1','','49.0','60.0','3'); INSERT INTO zone VALUES('world2zone2','world2zones','Platinum Playground','','bfhwb32gb389djv3tdb3'); INSERT INTO level VALUES('World2Zone2Level1','world2zone2','','57.0','80.0','3'); INSERT INTO level VALUES('World2Zone2Level2','world2zone2','','64.0','75.0','3'); INSERT INTO level VALUES('World2Zone2Level3','world2zone2','','64.0','75.0','4'); INSERT INTO level VALUES('World2Zone2Level4','world2zone2','','43.0','55.0','3'); INSERT INTO level VALUES('World2Zone2Level5','world2zone2','','38.0','45.0','3'); INSERT INTO level VALUES('World2Zone2Level6','world2zone2','','150.0','190.0','5'); INSERT INTO level VALUES('World2Zone2Level7','world2zone2','','65.5','78.0','3'); INSERT INTO level VALUES('World2Zone2Level8','world2zone2','','58.0','70.0','3'); INSERT INTO level VALUES('World2Zone2Level9','world2zone2','','47.0','65.0','4'); INSERT INTO level VALUES('World2Zone2LevelX','world2zone2','','85.0','115.0','3'); INSERT INTO world VALUES('world3zones','3: Autumn Falls'); INSERT INTO zone VALUES('world3zone1','world3zones','Amber Town','','bfhwb32gb389djv3tdb3'); INSERT INTO level VALUES('World3Zone1Level1','world3zone1','','68.0','85.0','5'); INSERT INTO level VALUES('World3Zone1Level2','world3zone1','','52.0','65.0','3'); INSERT INTO level VALUES('World3Zone1Level3','world3zone1','','60.0','75.0','3'); INSERT INTO level VALUES('World3Zone1Level4','world3zone1','','47.5','60.0','3'); INSERT INTO level VALUES('World3Zone1Level5','world3zone1','','54.0','68.0','3'); INSERT INTO level VALUES('World3Zone1Level6','world3zone1','','58.0','70.0','4'); INSERT INTO level VALUES('World3Zone1Level7','world3zone1','','43.0','58.0','4'); INSERT INTO level VALUES('World3Zone1Level8','world3zone1','','41.0','52.0','4'); INSERT INTO level VALUES('World3Zone1Level9','world3zone1','','50.0','70.0','3'); INSERT INTO level VALUES('World3Zone1LevelX','world3zone1','','70.0','90.0','5'); INSERT INTO world VALUES('','The Store');".split(";");
					
			// Statements run one at a time with autocommit, so an exception stops the loop and
			// leaves the catalogue partly reloaded, and it is only logged.
			for(int i = 0; i < updates.length;i++)
			{
				stat.executeUpdate(updates[i]);
			}
			
			stat.getUpdateCount();
		}
		catch(Exception ex){
			Gdx.app.log(Statics.TAG, ex.toString());
		}
		
	}

	@Override
	public boolean checkPurchase() {
		
		// True if either product code has a verified purchase row. || skips the second check once
		// the first one matches.
		return this.checkPurchase("xcgh6r3vb3fiy38r3dds") ||
				this.checkPurchase("bfhwb32gb389djv3tdb3");
	}

}
