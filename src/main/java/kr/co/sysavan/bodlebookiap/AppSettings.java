/*
 * Process-wide singleton that holds the album's edit-mode flag, which starts off. Selected-id
 * queries pass through to AlbumSelection. The flag is a plain field with no synchronization.
 */
package kr.co.sysavan.bodlebookiap;

import java.util.List;

import kr.co.sysavan.bodlebookiap.album.AlbumSelection;

/**
 * The album's editing state.
 */
public class AppSettings {
	private static final AppSettings instance = new AppSettings();
	private boolean editMode = false;

	public static AppSettings getInstance() {
		return instance;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public List<Integer> getSelectedIds() {
		return AlbumSelection.getSelectedIds();
	}
}
