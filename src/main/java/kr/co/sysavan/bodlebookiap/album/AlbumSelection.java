/*
 * Keeps the set of chosen book ids in static, process-wide state and stores it in
 * SharedPreferences as a JSON array string. init must run first, because load and save read the
 * Context it stores. load replaces the set with the stored one, so changes made since the last
 * save are lost.
 */
package kr.co.sysavan.bodlebookiap.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.sysavan.bodlebookiap.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 동화 선택 화면에서의 선택 처리.
 *  
 * 플레이할 동화를 선택하는것과, 이를 OS 내부에 저장하고 읽는 기능을 제공한다.
 *
 */
public class AlbumSelection {
    private static final String PREFS_NAME = "MyAlbumInfo";

    /**
     * Chosen once when the class loads, so song mode and tale mode keep separate saved selections.
     */
    private static final String PREF_KEY = 
        (AppConfig.contentType == AppConfig.ContentType.SongMode)
        ? "selected_song"
        : "selected_tale";

    private static Context appContext;
    /**
     * Null until the first load.
     */
    private static Set<Integer> selectedIds;
    
    /**
     * Example: with nothing stored and allIds [4, 9], the set becomes {4, 9} and is saved right
     * away.
     */
    public static void init(Context context, List<Integer> allIds) {
        appContext = context;

        load();
        if (selectedIds.isEmpty()) {
            selectedIds.addAll(allIds);
        }
        save();
    }
    
    public static void add(int id) {
        selectedIds.add(id);
    }

    /**
     * Returns without change if load has not run yet.
     */
    public static void addAll(Collection<? extends Integer> ids) {
    	if (selectedIds == null)
    		return;
        selectedIds.addAll(ids);
    }
    
    /**
     * Returns a sorted copy: a set {5, 1, 3} comes back as [1, 3, 5], and changing the list leaves
     * the set untouched.
     */
    public static List<Integer> getSelectedIds() {
    	List<Integer> copy = new ArrayList<>(selectedIds);
    	Collections.sort(copy);
    	return copy;
    }

    /**
     * Keeps the order of ids and drops every occurrence of a selected id.
     */
    public static List<Integer> getUnselected(List<Integer> ids) {
        List<Integer> copy = new ArrayList<>(ids);
        copy.removeAll(selectedIds);
        return copy;
    }
    
    /**
     * Returns true for an empty list.
     */
    public static boolean isAllSelected(List<Integer> ids) {
        return selectedIds.containsAll(ids);
    }
    
    public static boolean isSelected(int id) {
        return selectedIds.contains(id);
    }
    
    public static void load() {
        selectedIds = new HashSet<Integer>();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String selectedIdsStr = prefs.getString(PREF_KEY, "[]");
        
        // A missing key reads as "[]" and leaves the set empty.
        if (TextUtils.isEmpty(selectedIdsStr) || selectedIdsStr.equals("[]"))
            return;
        
        try {
            JSONArray selectedArray = new JSONArray(selectedIdsStr);
            for (int i = 0, len = selectedArray.length(); i < len; i++)
                selectedIds.add(selectedArray.getInt(i));
        } catch (JSONException e) {
            // The parse error is only printed; the set keeps the ids added before the failing
            // element.
            e.printStackTrace();
        }
    }    
    
    public static void remove(int id) {
        selectedIds.remove(id);
    }
    
    public static void clear() {
        selectedIds.clear();
    }

    /**
     * 선택한 동화내역을 OS에 저장한다. (SharePreference)
     */
    public static void save() {
        JSONArray selectedArray = new JSONArray();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String selectedIdsStr = "[]";
        
        // A null or empty set is stored as "[]"; otherwise the ids are written in HashSet
        // iteration order, not sorted.
        if (selectedIds != null && selectedIds.size() != 0) {
            for (Integer i : selectedIds)
                selectedArray.put(i.intValue());
            selectedIdsStr = selectedArray.toString();
        }
        
        // apply writes to disk in the background, while the in-memory preferences change at once.
        prefs.edit().putString(PREF_KEY, selectedIdsStr).apply();
    }
}
