/*
 * Plain container for one loaded level: start and goal positions, the lists of cannons, enemies,
 * geometry, collectables, decals and blocks, plus name, description, creator, background and tint.
 * Its dispose releases each geometry's meshes and then empties the other element lists.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

//contains all the level elements
//e.g. cannons, enemies, goal position etc..
public class Level {
	public Vector3 playerStartPos = new Vector3(0,0,0); 
	public List<Cannon> cannons = new ArrayList<Cannon>();
	public List<Enemy> enemies = new ArrayList<Enemy>();
	public List<Geometry> geometry = new ArrayList<Geometry>();
	public List<Collectable> collectables = new ArrayList<Collectable>();
	public List<Decal> decals = new ArrayList<Decal>();
	public List<Decal> decalForeground = new ArrayList<Decal>();
	public List<Block> blocks = new ArrayList<Block>();
	
	public Vector3 goalPos = new Vector3(5,10,0);
	public float levelFloor = -500;
	
	public float goldBelow = 1.0f;
	public float silverBelow = 2;
	public String levelName = "";
	public String levelDescription = "";
	public String creator = "KT";
	public String background = "";
	public Color textureColour = Color.WHITE;
	
	public void dispose()
	{
		// The geometry list itself is not cleared, and positions and text fields keep their
		// values.
		for(Geometry geo: this.geometry)
		{
			geo.dispose();
		}
		
		decals.clear();
		decalForeground.clear();
		collectables.clear();
		enemies.clear();
		cannons.clear();
		blocks.clear();
	}
}
