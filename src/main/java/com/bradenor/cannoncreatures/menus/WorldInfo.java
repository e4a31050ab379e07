/*
 * Accumulator for one world's medal, level and treat counts. All counts start at 0 and only grow
 * through the addTo methods, so adding the same zone twice counts it twice.
 */
package com.bradenor.cannoncreatures.menus;

/**
 * A world's totals, summed by the database from its zones.
 */
public class WorldInfo 
{
	private String _filename;
	private String _name;
	
	private int _noOfBronzes = 0;
	private int _noOfSilvers = 0;
	private int _noOfGolds = 0;
	private int _noOfLevels = 0;
	/**
	 * Read together with _totalTreats, for example 12 collected out of 30.
	 */
	private int _collectedTreats = 0;
	private int _totalTreats = 0;
	
	public WorldInfo(String filename, String name)
	{
		_filename = filename;
		_name = name;
	}

	public void addTo_noOfBronzes(int bronzes) {
		_noOfBronzes += bronzes;
	}

	public void addTo_noOfSilvers(int silvers) {
		_noOfSilvers += silvers;
	}

	public void addTo_noOfGolds(int golds) {
		_noOfGolds += golds;
	}

	public void addTo_noOfLevels(int levels) {
		_noOfLevels += levels;
	}

	public void addTo_collectedTreats(int treats) {
		_collectedTreats += treats;
	}

	public void addTo_totalTreats(int treats) {
		_totalTreats += treats;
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

	public int get_collectedTreats() {
		return _collectedTreats;
	}

	public int get_totalTreats() {
		return _totalTreats;
	}
}
