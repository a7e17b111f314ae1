/*
 * A mutable record of the photos picked for one upload, read and changed directly by the upload
 * fragments. It keeps two lists, pictures and paths, that share positions, together with the
 * current selection and editing state.
 */
package com.app.dragondrum.shareapp.ui_upload;

import com.app.dragondrum.shareapp.rsp.Item;

import java.util.ArrayList;

public final class PhotoSelection {
	
	String label;
	Item item;
	String selectedPath;
	int selectedIndex;
	boolean editing;
	
	ArrayList<String> paths;
	ArrayList<String> pictures;	
	
	public PhotoSelection() {
		this.paths = new ArrayList<String>();
		this.pictures = new ArrayList<String>();
		// Each instance starts with empty lists and its own fresh Item.
		this.item = new Item();
	}

	/**
	 * Returns a copy, so a caller adding to or removing from the result leaves this selection
	 * unchanged.
	 */
	public final ArrayList<String> getPictures() {
		return new ArrayList<String>(pictures);
	}
	
	/**
	 * Removes the same index from both lists, so they stay aligned. An index outside either list
	 * throws.
	 */
	public final void removePicture(int pos) {
		pictures.remove(pos);
		pictures.trimToSize();
		
		paths.remove(pos);
		paths.trimToSize();
	}
	
	/**
	 * Only pictures changes here. A caller must also call addPath at the same pos, or the later
	 * index-based reads of paths drift.
	 */
	public final void addPicture(int pos, String picture) {
		pictures.add(pos, picture);
	}
	
	public final void setSelectedPath(String path) {
		this.selectedPath = path;
		// Set to the current picture count, which is the index the next appended picture will
		// take; for example, with two pictures it becomes 2.
		this.selectedIndex = pictures.size();
	}
	
	public final String getPicture(int pos) {
		return pictures.get(pos);
	}

	public final void addPath(int pos, String path) {
		paths.add(pos, path);
	}

}
