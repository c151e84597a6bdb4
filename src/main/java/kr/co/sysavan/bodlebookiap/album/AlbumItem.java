package kr.co.sysavan.bodlebookiap.album;

import java.io.File;

import kr.co.sysavan.bodlebookiap.BookInfo;
import kr.co.sysavan.bodlebookiap.BookManager;
import kr.co.sysavan.sspatcher.FileUtils;
import kr.co.sysavan.common.Logger;

import org.json.JSONObject;

/**
 * 동화표지 리스트에 사용할 동화표지 객체.
 *
 */
public class AlbumItem {
	private final static String TAG = "AlbumItem";
	
	/** 동화 ID */
	public int bookId;
	
	/** 이미지 정보. */
	private BookInfo.ImageInfo bookImage;
	
	/** 동화 데이터 정보. */
	public BookInfo.ImageInfo bookData;

	private boolean downloaded = false;
	private boolean selected = false;
	
	public AlbumItem(JSONObject jsonObj) {
		try {
			bookId = jsonObj.getInt("book_id");
			bookImage = BookInfo.ImageInfo.fromJson(jsonObj.getJSONObject("book_img"));
			bookImage.path = FileUtils.getFile(bookImage.path).getAbsolutePath();
			// Downloaded only when the file on disk has exactly the size listed in the JSON, so a
			// partial file reads as not downloaded.
			downloaded = new File(bookImage.path).length() == bookImage.size;
			bookData = BookInfo.ImageInfo.fromJson(jsonObj.getJSONObject("book_data"));
			// Runs last so the object passed in already carries its id and image data.
			this.selected = BookManager.getInstance().isItemSelected(this);
		} catch (Exception e) {
			// On any failure, the fields after the failing step keep their defaults and the error
			// is only logged.
			Logger.error(TAG, e.toString());
		}
	}
	
	/** 이미지 파일이 있는 절대경로. */
	public String getImagePath() {
		return bookImage.path;
	}
	
	/** 이미지 이름 */
	public String getImageName() {
		return bookImage.name;
	}
	
	/** 선택 여부 */
	public boolean isSelected() {
		return selected;
	}
	
	/** 다운로드 여부. 파일 크기를 기준으로 설정됩니다. */
	public boolean isDownloaded() {
		return downloaded;
	}
	
	/** 선택 여부 설정 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/** 다운로드 여부 설정 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
