/*
 * Sums one zone's progress. It is built with the zone's names and code, then fed once per level
 * through addMedal, incrementNoOfLevels and the two treat adders, after which the getters give the
 * totals. All counters start at zero and only grow, so one instance holds one pass over the zone's
 * levels.
 */
package com.bradenor.cannoncreatures.menus;

/**
 * A zone's totals over its levels, as the database builds them: medals, completed levels and
 * treats.
 */
public class ZoneInfo 
{
	/**
	 * Of the five strings, only _name has a getter here.
	 */
	private String _filename;
	private String _worldname;
	private String _name;
	private String _dependencies;
	private String _DLCCode;
	
	private int _noOfBronzes = 0;
	private int _noOfSilvers = 0;
	private int _noOfGolds = 0;
	private int _levelsCompleted = 0;
	private int _noOfLevels = 0;
	private int _collectedTreats = 0;
	private int _totalTreats = 0;
	
	public ZoneInfo(String filename, String worldname, String name, String dependencies, String dlcCode)
	{
		_filename = filename;
		_worldname = worldname;
		_name = name;
		_dependencies = dependencies;
		_DLCCode = dlcCode;
	}
	
	/**
	 * Counts one level's medal: platinum counts as gold, and any medal but "none" is a completed
	 * level.
	 */
	public void addMedal(String medal)
	{
		// medal must not be null. For example "gold", "platinum", "none" gives 2 golds and 2
		// completed levels; a string outside the four names adds to no medal count, yet still
		// counts as completed.
		if (medal.equals("bronze"))
			_noOfBronzes++;
		else if (medal.equals("silver"))
			_noOfSilvers++;
		else if (medal.equals("gold") || medal.equals("platinum"))
			_noOfGolds++;
		
		if (!medal.equals("none"))
			_levelsCompleted++;
	}

	public void addTo_collectedTreats(int treats) {
		_collectedTreats += treats;
	}

	public void addTo_totalTreats(int treats) {
		_totalTreats += treats;
	}

	public void incrementNoOfLevels() {
		_noOfLevels++;
	}

	public String get_name() {
		return _name;
	}

	public int get_noOfBronzes() {
		return _noOfBronzes;
	}

	public int get_noOfSilvers() {
		return _noOfSilvers;
	}

	public int get_noOfGolds() {
		return _noOfGolds;
	}

	public int get_levelsCompleted() {
		return _levelsCompleted;
	}

	public int get_noOfLevels() {
		return _noOfLevels;
	}

	public int get_collectedTreats() {
		return _collectedTreats;
	}

	public int get_totalTreats() {
		return _totalTreats;
	}
}
