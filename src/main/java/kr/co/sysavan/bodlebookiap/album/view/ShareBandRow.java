/*
 * Shows a shared album as a pooled item view with a share band: the album is looked up by the
 * share's book id, its cover is loaded, the view is put in state 0, and a band drawable is chosen
 * from the share type and content mode.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import kr.co.sysavan.bodlebookiap.AppConfig;
import kr.co.sysavan.bodlebookiap.MyAlbumManager;
import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.bodlebookiap.album.AlbumItem;
import kr.co.sysavan.bodlebookiap.ImageLoader;
import kr.co.sysavan.bodlebookiap.share.ShareManager;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumItemView;

public class ShareBandRow implements AlbumRowElement {

    private ShareManager.ShareInfo shareInfo;
    private AlbumItemView.ItemActionListener shareClickListener;

    public ShareBandRow(ShareManager.ShareInfo shareInfo, AlbumItemView.ItemActionListener shareClickListener) {
        this.shareInfo = shareInfo;
        this.shareClickListener = shareClickListener;
    }

    @Override
    public void accept(AlbumRowAdapter.AlbumRowViewHolder visitor) {
        visitor.bindShareRow(this);
    }

    public void bindShareView(AlbumItemView albumItemView) {
        albumItemView.setAlbumItemViewClickListener(shareClickListener);
        AlbumItem albumItem = MyAlbumManager.getInstance().findAlbum(shareInfo.bookId);
        // Downloaded covers come from the local file; the others go through ImageLoader.
        if (albumItem.isDownloaded()) {
            albumItemView.setIconImageUri("file://" + albumItem.getImagePath());
        } else {
            ImageLoader.getInstance().load(albumItem, albumItemView);
        }
        albumItemView.setState(0);
        // Share types other than the two below leave 0 as the band resource.
        int shareBand = 0;
        if (shareInfo.shareType == ShareManager.ShareType.KakaoLink) {
            // SongMode picks the song band; any other content type picks the story band.
            shareBand = AppConfig.contentType == AppConfig.ContentType.SongMode ? R.drawable.kakaotalk_gift_song
                    : R.drawable.kakaotalk_gift_story;
        } else if (shareInfo.shareType == ShareManager.ShareType.TextShare) {
            shareBand = AppConfig.contentType == AppConfig.ContentType.SongMode ? R.drawable.share_gift_song
                    : R.drawable.share_gift_story;
        }
        albumItemView.setShareBandResource(shareBand);
        albumItemView.setShareEnabled(true);

    }
}
