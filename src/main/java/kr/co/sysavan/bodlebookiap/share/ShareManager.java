package kr.co.sysavan.bodlebookiap.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.bodlebookiap.BookManager;
import kr.co.sysavan.bodlebookiap.R;

/**
 * Gift a song to a friend: through KakaoTalk when it is installed, and as a text share.
 */
public class ShareManager {
	public static final String KAKAO_PACKAGE = "com.kakao.talk";

	public enum ShareType {
		KakaoLink,
		TextShare
	}

	/** The book to share, and how. */
	public static class ShareInfo {
		public final int bookId;
		public final ShareType shareType;

		public ShareInfo(int bookId, ShareType shareType) {
			this.bookId = bookId;
			this.shareType = shareType;
		}
	}

	/** The ways to share the album's first book. */
	public static List<ShareInfo> getShareTargets(Context context) {
		List<ShareInfo> targets = new ArrayList<ShareInfo>();
		List<Integer> ids = BookManager.getInstance().getAlbumIds();
		if (ids.isEmpty()) {
			return targets;
		}
		try {
			context.getPackageManager().getPackageInfo(KAKAO_PACKAGE, 0);
			targets.add(new ShareInfo(ids.get(0), ShareType.KakaoLink));
		} catch (PackageManager.NameNotFoundException e) {
			// no KakaoTalk: text share only
		}
		targets.add(new ShareInfo(ids.get(0), ShareType.TextShare));
		return targets;
	}

	public static void shareSong(Activity activity, ShareInfo info) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
				activity.getString(R.string.share_song_text, BookManager.getInstance().getName(info.bookId)));
		if (info.shareType == ShareType.KakaoLink) {
			activity.startActivity(send.setPackage(KAKAO_PACKAGE));
		} else {
			activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_song_title)));
		}
	}
}
