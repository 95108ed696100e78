/*
 * Serializable holder for list sectioning data: the section keys, their unique form, the section
 * of each key with its index, a primary browse sort and a secondary sort code.
 */
package com.drataro.upnpcontroller.manager.upnp.data;

import com.drataro.upnpcontroller.data.EBrowseSort;

import java.io.Serializable;
import java.util.ArrayList;

public class DisplayDataObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every list starts as null and stays null until its setter is called, so readers must check
     * for null.
     */
    private ArrayList<ArrayList<String>> sectionKey = null;
    private ArrayList<ArrayList<String>> uniqueSectionKey = null;
    private ArrayList<String> sectionBySectionKey = null;
    private ArrayList<Integer> sectionBySectionIndex = null;
    /**
     * Defaults to UNSORTED, and secSortMode defaults to -1 until it is set.
     */
    private EBrowseSort sortMode = EBrowseSort.UNSORTED;
    private int secSortMode = -1;

    public int getSecSortMode() {
        return secSortMode;
    }
    public ArrayList<Integer> getSectionBySectionIndex() {
        return sectionBySectionIndex;
    }

    public ArrayList<String> getSectionBySectionKey() {
        return sectionBySectionKey;
    }
    public ArrayList<ArrayList<String>> getSectionKey() {
        return sectionKey;
    }

    public EBrowseSort getSortMode() {
        return sortMode;
    }
    public ArrayList<ArrayList<String>> getUniqueSectionKey() {
        return uniqueSectionKey;
    }
    public void setSecSortMode(int secSortMode) {
        this.secSortMode = secSortMode;
    }
    /**
     * Setters keep the caller's list reference and getters return that same list, so a change on
     * either side is seen by both.
     */
    public void setSectionBySectionIndex(ArrayList<Integer> sectionBySectionIndex) {
        this.sectionBySectionIndex = sectionBySectionIndex;
    }

    public void setSectionBySectionKey(ArrayList<String> sectionBySectionKey) {
        this.sectionBySectionKey = sectionBySectionKey;
    }

    public void setSectionKey(ArrayList<ArrayList<String>> sectionKey) {
        this.sectionKey = sectionKey;
    }

    public void setSortMode(EBrowseSort sortMode) {
        this.sortMode = sortMode;
    }

    public void setUniqueSectionKey(ArrayList<ArrayList<String>> uniqueSectionKey) {
        this.uniqueSectionKey = uniqueSectionKey;
    }

    /**
     * Exposes the fixed version 1L, which must change if the fields change incompatibly, or older
     * serialized copies will fail to load.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
