/*
 * Binds one album entry onto a pooled AlbumItemView: it registers the view with the download
 * manager, attaches the holder's reusable click handler, loads the cover, then picks a display
 * state. AlbumRowViewHolder reaches it through accept, which calls back bindAlbumRow.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import kr.co.sysavan.bodlebookiap.AppSettings;
import kr.co.sysavan.bodlebookiap.DownloadManager;
import kr.co.sysavan.bodlebookiap.ImageLoader;
import kr.co.sysavan.bodlebookiap.album.AlbumItem;
import kr.co.sysavan.bodlebookiap.album.AlbumSelection;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumItemView;

public class AlbumItemRow implements AlbumRowElement {
    private AlbumItem albumItem;

    public AlbumItemRow(AlbumItem albumItem) {
        this.albumItem = albumItem;
    }

    @Override
    public void accept(AlbumRowAdapter.AlbumRowViewHolder visitor) {
        visitor.bindAlbumRow(this);
    }

    public void bindView(AlbumItemView itemView, DownloadManager downloadManager, AlbumItemView.AlbumItemClickListener clickListener) {
        downloadManager.registerView(itemView, albumItem);
        clickListener.setAlbum(albumItem);
        itemView.setAlbumItemViewClickListener(clickListener);

        // Downloaded items show the local file directly as a file URI; the others go through
        // ImageLoader.
        if (albumItem.isDownloaded()) {
            itemView.setIconImageUri("file://" + albumItem.getImagePath());
        } else {
            ImageLoader.getInstance().load(albumItem, itemView);
        }

        // State codes as used here: 1 or 2 for selected or unselected in edit mode, 0 for
        // isSelected() items, 3 for the item currently downloading, and 4 otherwise.
        int state = 4;

        if (AppSettings.getInstance().isEditMode()) {
            state = AlbumSelection.isSelected(albumItem.bookId) ? 1 : 2;
        } else if (albumItem.isSelected()) {
            state = 0;
        } else {
            // State 4 is applied before the early return below, so items that are not the current
            // download keep it.
            itemView.setState(state);
            long totalSize = albumItem.bookData.fileSize;
            DownloadManager.DownloadTask task = DownloadManager.getInstance()
                    .getTask(albumItem.bookId);
            if (task != null) {
                // Converts bytes to a percentage, e.g. 2,500,000 of 10,000,000 gives 0.25 * 100 =
                // 25.
                itemView.setUpdateProgress((int) (task.request.getDownloadedSize() / (float) totalSize * 100));
            }
            // only the item currently being downloaded switches to the downloading state
            if (downloadManager.getCurrent() != albumItem) {
                return;
            }
            state = 3;
        }
        itemView.setState(state);
    }
}
