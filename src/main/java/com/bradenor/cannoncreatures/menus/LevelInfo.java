/*
 * Holds one level's record: its zone, level and display names, the gold and silver time
 * thresholds, the total treats, and the player's best time and treat count. get_medal hands these
 * to Statics.getMedal to choose a medal sprite name.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;

/**
 * Holds a level's medal thresholds and the best time/treats collected for it.
 */
public class LevelInfo 
{
	private String _zonename;
	private String _levelName;
	private String _name;
	private float _goldTime;
	private float _silverTime;
	private int _totaltreats;
	private int _bestTreats;
	
	/**
	 * If this Float is null then the value MAX should be returned
	 */
	private Float _bestTime;
	
	/**
	 * The level name comes before the zone name; pass null as time when the level has no best time
	 * yet.
	 */
	public LevelInfo(String level, String zonename,String name, float goldTime,
			float silverTime, int totalTreats, Float time, int treats)
	{
		_levelName=level;
		_zonename= zonename;
		_name = name;
		_goldTime = goldTime;
		_silverTime = silverTime;
		_totaltreats = totalTreats;
		_bestTime = time;
		_bestTreats = treats;
	}

	public String get_levelName() {
		return _levelName;
	}

	public void set_levelName(String _levelName) {
		this._levelName = _levelName;
	}

	public String get_zonename() {
		return _zonename;
	}

	public void set_zonename(String _zonename) {
		this._zonename = _zonename;
	}

	public float get_goldTime() {
		return _goldTime;
	}

	public void set_goldTime(float _goldTime) {
		this._goldTime = _goldTime;
	}

	public float get_silverTime() {
		return _silverTime;
	}

	public void set_silverTime(float _silverTime) {
		this._silverTime = _silverTime;
	}

	public int get_totaltreats() {
		return _totaltreats;
	}

	public void set_totaltreats(int _totaltreats) {
		this._totaltreats = _totaltreats;
	}

	/**
	 * An unset best time reads as Float.MAX_VALUE, so callers always get a number that is larger
	 * than any finite recorded time.
	 */
	public float get_bestTime() {
		if(_bestTime==null)
			return Float.MAX_VALUE;
		
		return _bestTime;
	}

	/**
	 * This float overload always stores a non-null time; use the Float overload below with null to
	 * clear the best time again.
	 */
	public void set_bestTime(float _time) {
		this._bestTime = _time;
	}

	public int get_bestTreats() {
		return _bestTreats;
	}

	public void set_bestTreats(int _treats) {
		this._bestTreats = _treats;
	}
	
	
	/**
	 * Return the medal sprite name for the provided data
	 */
	public String get_medal()
	{
		// Passes the raw _bestTime, which may be null, rather than the Float.MAX_VALUE substitute
		// that get_bestTime returns.
		return Statics.getMedal(this._goldTime, this._silverTime, this._bestTime, this._bestTreats, this._totaltreats);
	}
	
	public String get_name() 
	{
		return _name;
	}

	public void set_name(String _name) 
	{
		this._name = _name;
	}

	/**
	 * A Float argument, including null, picks this overload, while a float literal such as 5f
	 * picks the one above.
	 */
	public void set_bestTime(Float _bestTime) 
	{
		this._bestTime = _bestTime;
	}

}
