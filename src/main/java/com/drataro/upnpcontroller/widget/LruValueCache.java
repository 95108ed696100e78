/*
 * Process-wide cache of string and float values keyed by string and tagged with a generation
 * number. A lookup or store under a different generation drops the cached entries. Each
 * LinkedHashMap stays in insertion order, and a hit re-inserts its key, so the first entry is
 * always the least recently used one to evict.
 */
package com.drataro.upnpcontroller.widget;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruValueCache 
{
	public static LruValueCache instance;
	public final int 	MAX_SIZE = 100;
	public int   		generation = -1;
	public final LinkedHashMap <String, String> stringEntries = new LinkedHashMap <> ();
	public final LinkedHashMap <String, Float> floatEntries = new LinkedHashMap <> ();
	
	
	public static LruValueCache getInstance()
	{
		if (instance==null)
			instance=new LruValueCache();
		
		return instance;
	}
	
	
	public String getString(String key, int generation)
	{
		if (generation == this.generation)
		{
			String value = stringEntries.get(key);

			if (value != null)
			{
				stringEntries.remove(key);
				stringEntries.put(key, value);
				return value;
			}
			
			// A miss returns the key itself as the value, which is why putString removes rather
			// than stores a value equal to its key.
			return key;
		}
		else
		{
			// A stale generation forgets which generation is cached, so the next put sets a new
			// one.
			this.generation = -1;
			stringEntries.clear();
			return key;
		}
	}
	
	public Float getFloat(String key, int generation)
	{
		if (generation == this.generation)
		{
			Float value = floatEntries.get(key);
			if (value!=null)
			{
				floatEntries.remove(key);
				floatEntries.put(key, value);
			}
			
			return value;
		}
		else
		{
			this.generation=-1;
			floatEntries.clear();
			return null;
		}
	}
	

	public void putString(String key, String value, int generation)
	{
		if (generation != this.generation)
		{
			stringEntries.clear();
			this.generation = generation;
		}
		
		if (TextUtils.equals(key, value))
		{
			stringEntries.remove(key);
			return;
		}
		else
		{
			int i = 10;
			// Oldest entries are removed until the map is below MAX_SIZE, but at most nine per
			// call, because --i counts 9 down to 1.
			while (stringEntries.size() >= MAX_SIZE && --i > 0)
			{
				String firstKey = stringEntries.entrySet().iterator().next().getKey();
				stringEntries.remove(firstKey);
			}
			
			stringEntries.put(key, value);
		}
	}
	

	public void putFloat(String key, float value, int generation)
	{
		if (generation != this.generation)
		{
			// A new generation here clears the string map too, while putString leaves the floats
			// alone.
			stringEntries.clear();
			floatEntries.clear();
			this.generation = generation;
		}
		
		int i = 10;
		while (floatEntries.size() >= MAX_SIZE && --i > 0)
		{
			String firstKey = floatEntries.entrySet().iterator().next().getKey();
			floatEntries.remove(firstKey);
		}
		
		floatEntries.put(key, value);
	}
}
