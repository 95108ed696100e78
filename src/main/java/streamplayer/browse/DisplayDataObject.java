/*
 * Serializable value holder that carries a browse view's section tables and its primary and
 * secondary sort modes between components. Every property is a plain getter and setter pair with
 * no validation, so callers are responsible for keeping the four section lists consistent with
 * each other.
 */
package streamplayer.browse;

import java.io.Serializable;
import java.util.ArrayList;

public class DisplayDataObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// Section data
	private ArrayList<ArrayList<String>> sectionKey = null;
	private ArrayList<ArrayList<String>> uniqueSectionKey = null;
	private ArrayList<String> sectionBySectionKey = null;
	private ArrayList<Integer> sectionBySectionIndex = null;
	
	// Sort information
	private DataStorageAndSorting.SortBy SortMode = DataStorageAndSorting.SortBy.kUnsorted;
	/**
	 * Starts at -1 alongside kUnsorted until setSecSortMode is called.
	 */
	private int SecSortMode = -1;
	
	///////////////////////////////////////////////////////////////////////////////
	//                   Getters // Setters for all properties                   //
	///////////////////////////////////////////////////////////////////////////////
	
	public ArrayList<ArrayList<String>> getSectionKey() {
		return sectionKey;
	}

	public void setSectionKey(ArrayList<ArrayList<String>> sectionKey) {
		// Stores the caller's list reference itself, so later changes the caller makes to that
		// list show through this object.
		this.sectionKey = sectionKey;
	}
	
	public ArrayList<ArrayList<String>> getUniqueSectionKey() {
		return uniqueSectionKey;
	}

	public void setUniqueSectionKey(ArrayList<ArrayList<String>> uniqueSectionKey) {
		this.uniqueSectionKey = uniqueSectionKey;
	}

	public ArrayList<String> getSectionBySectionKey() {
		return sectionBySectionKey;
	}

	public void setSectionBySectionKey(ArrayList<String> sectionBySectionKey) {
		this.sectionBySectionKey = sectionBySectionKey;
	}

	public ArrayList<Integer> getSectionBySectionIndex() {
		return sectionBySectionIndex;
	}

	public void setSectionBySectionIndex(ArrayList<Integer> sectionBySectionIndex) {
		this.sectionBySectionIndex = sectionBySectionIndex;
	}
	
	public DataStorageAndSorting.SortBy getSortMode() {
		return SortMode;
	}

	public void setSortMode(DataStorageAndSorting.SortBy sortMode) {
		SortMode = sortMode;
	}

	public int getSecSortMode() {
		return SecSortMode;
	}

	public void setSecSortMode(int secSortMode) {
		SecSortMode = secSortMode;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
