/*
 * Static wrapper over one shared java.util.Random created on first use; both constructors do
 * nothing, so the seed is ignored.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

public class Random {
	
	static java.util.Random rand;
	
	public Random()
	{
		
	}
	
	public Random(long seed)
	{
		
	}	
	
	public static int Next()
	{
		if (rand == null)
		{
			rand = new java.util.Random();
		}
		
		return rand.nextInt();			
	}
	
	public static int Next(int minValue, int maxValue)
	{
		if (rand == null)
		{
			rand = new java.util.Random();
		}
		
		// Next(3, 7) calls nextInt(4) and adds 3, giving 3 to 6; the upper bound is excluded.
		if (minValue == 0 && maxValue == 0)
			return 0;
		else if (minValue == maxValue)
			return minValue;
		else
		       return rand.nextInt(maxValue - minValue) + minValue;			
	}
}
