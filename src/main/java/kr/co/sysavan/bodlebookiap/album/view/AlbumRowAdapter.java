/*
 * Adapts AlbumRowGroup items to recycler rows built from an ItemsRowView. Each holder owns a fixed
 * pool of five AlbumItemViews with matching click handlers, plus lazily created single views for
 * select, music, playlist and illustration rows. bindRowGroup clears the row, rewinds the pool
 * indices and reads edit mode, then lets the group visit the holder. Each element calls its
 * matching bind method, which fills a view and appends it to the row. Recycling unregisters the
 * pooled views from the download manager.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import kr.co.sysavan.bodlebookiap.AppSettings;
import kr.co.sysavan.bodlebookiap.ClickChangeImageView;
import kr.co.sysavan.bodlebookiap.DownloadManager;
import kr.co.sysavan.bodlebookiap.MyAlbumManager;
import kr.co.sysavan.bodlebookiap.NetworkUtil;
import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.bodlebookiap.album.AlbumItem;
import kr.co.sysavan.bodlebookiap.album.AlbumPlayer;
import kr.co.sysavan.bodlebookiap.album.AlbumSelection;
import kr.co.sysavan.bodlebookiap.widget.ItemsRowView;
import kr.co.sysavan.bodlebookiap.widget.RowItem;
import kr.co.sysavan.bodlebookiap.widget.ItemsAdapter;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumItemView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumSelectView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.DividerView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.MusicItemView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.PlaylistItemView;
import kr.co.sysavan.sspatcher.PatcherManager;

public class AlbumRowAdapter implements ItemsAdapter {
    @Override
    public AlbumRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AlbumRowViewHolder(new ItemsRowView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RowItem rowItem, RecyclerView.ViewHolder baseViewHolder) {
        // The casts assume this adapter is only handed AlbumRowGroup items and holders it created
        // itself.
        AlbumRowViewHolder holder = (AlbumRowViewHolder) baseViewHolder;
        AlbumRowGroup albumRowGroup = (AlbumRowGroup) rowItem;
        holder.bindRowGroup(albumRowGroup);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder baseViewHolder) {
        AlbumRowViewHolder holder = (AlbumRowViewHolder) baseViewHolder;
        holder.releaseViews();
    }

    /**
     * Size of each holder's AlbumItemView and click-handler pools; it equals AlbumRowGroup's cap
     * of five rows, so one group can never draw more pooled views than exist.
     */
    private static final int MAX_POOL = 5;

    public static class AlbumRowViewHolder extends RecyclerView.ViewHolder {
        private ItemsRowView rowView;

        /**
         * Static, so shared by all holders; the constructor reassigns the same singleton.
         */
        private static DownloadManager downloadManager = DownloadManager.getInstance();

        private AlbumSelectView albumItemView;
        private MusicItemView musicItemView;
        private PlaylistItemView playlistItemView;
        private ClickChangeImageView changeImageView;

        private DividerView[] dividers;
        /**
         * Cursors into the pools; each is rewound to zero in bindRowGroup.
         */
        private int sectionIndex = 0;
        private int albumViewIndex = 0;
        /**
         * Static and so shared by every holder; bindRowGroup refreshes it from the edit-mode
         * setting before any row is bound, and the single-view binders pass it on.
         */
        private static boolean selectMode;

        public AlbumRowViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            this.rowView = (ItemsRowView) itemView;
            this.downloadManager = DownloadManager.getInstance();

            Context context = itemView.getContext();
            // All five item views and handlers are built up front, so binding only reuses them and
            // never allocates.
            albumItemViews = new AlbumItemView[MAX_POOL];
            clickHandlers = new AlbumItemClickHandler[MAX_POOL];

            for (int i = 0; i < MAX_POOL; ++i) {
                albumItemViews[i] = new AlbumItemView(context);
                clickHandlers[i] = new AlbumItemClickHandler();
            }

            dividers = new DividerView[2];
            dividers[0] = new DividerView(context);
            dividers[1] = new DividerView(context);
        }

        private AlbumItemView[] albumItemViews;
        /**
         * handlerIndex advances only in bindAlbumRow; alpha and share rows take a pooled view but
         * no handler.
         */
        private int handlerIndex = 0;
        private AlbumItemClickHandler[] clickHandlers;

        /**
         * Post-increment hands out the next unused pooled view, so views fill in the order the
         * group visits its rows.
         */
        private AlbumItemView nextAlbumItemView() {
            return albumItemViews[albumViewIndex++];
        }

        private AlbumItemClickHandler nextClickHandler() {
            return clickHandlers[handlerIndex++];
        }

        private DividerView nextDivider() {
            return dividers[sectionIndex++];
        }

        /**
         * Each handler is paired with a pooled view; setAlbum rebinds it to whichever album that
         * view now shows, so a click acts on the current album.
         */
        private static class AlbumItemClickHandler implements AlbumItemView.AlbumItemClickListener {
            private AlbumItem album;

            @Override
            public void setAlbum(AlbumItem album) {
                this.album = album;
            }

            @Override
            public void onItemClick(AlbumItemView albumItemView) {
                // A handler that has never been bound does nothing.
                if (album == null)
                    return;
                if (AppSettings.getInstance().isEditMode()) {
                    boolean state = AlbumSelection.isSelected(album.bookId);
                    // Shows the toggled state before updating the selection set: a selected item
                    // turns to 2 and is removed, an unselected one turns to 1 and is added,
                    // matching the codes bindView uses.
                    albumItemView.setState(state ? 2 : 1);

                    int bookId = album.bookId;
                    if (!state)                   // 체크 상태
                        AlbumSelection.add(bookId);
                    else                               /// 체크 해제
                        AlbumSelection.remove(bookId);
                } else if (album.isSelected()) {
                    tracking.EventTracker.getInstance().track("singlesong");
                    EventBus.getDefault().post(new AlbumPlayer.PlaySingleItemEvent(
                            albumItemView.getContext(), album));
                } else {

                    // Outside edit mode and for items that are not isSelected(), a tap drives the
                    // download: any running download is cancelled first, so at most one is started
                    // from here.
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    AlbumItem curAlbum = downloadManager.getCurrent();
                    if (curAlbum != null) {
                        downloadManager.cancel(curAlbum);
                    }

                    int state = 3;

                    // Tapping the item that was already downloading only cancels it and shows the
                    // hold message, leaving state 4.
                    if (curAlbum == album) {
                        Toast.makeText(albumItemView.getContext(), R.string.download_data_hold,
                                Toast.LENGTH_SHORT).show();
                        state = 4;
                    } else {
                        PatcherManager.NetworkType nwType = NetworkUtil.getNetworkType();
                        // On a 3G connection the download waits for the user's confirmation; the
                        // method returns at once, and the dialog's confirm button starts the
                        // download and sets state 3 itself.
                        if (nwType == PatcherManager.NetworkType.ThreeG) {
                            new AlertDialog.Builder(albumItemView.getContext())
                                    .setMessage(R.string.threeg_download_alert)
                                    .setPositiveButton(R.string.confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    if (downloadManager.canDownload(album)) {
                                                        downloadManager.startDownload(album);
                                                        Toast.makeText(albumItemView.getContext(),R.string.download_data, Toast.LENGTH_SHORT)
                                                                .show();
                                                        albumItemView.setState(3);
                                                    }
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .show();
                            return;
                        } else {
                            // When canDownload refuses, the view is left unchanged.
                            if (downloadManager.canDownload(album)) {
                                downloadManager.startDownload(album);
                                Toast.makeText(albumItemView.getContext(),R.string.download_data, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                return;
                            }
                        }
                    }
                    albumItemView.setState(state);
                }
            }
        }

        public void bindClickRow(ClickListenerRow row) {
            // The select view, like the music, playlist and illustration views, is created once
            // per holder and reused on later binds.
            if (albumItemView == null) {
                albumItemView = new AlbumSelectView(itemView.getContext());
            }
            albumItemView.setSelectMode(selectMode);
            // Locking is only applied when the album manager reports ready; nothing here unlocks a
            // view.
            if(MyAlbumManager.getInstance().isReady()){
                albumItemView.setLocked();
            }
            row.bindClickListener(albumItemView);
            rowView.addView(albumItemView);
        }

        public void bindAlbumRow(AlbumItemRow albumItemRow) {
            AlbumItemView itemView = nextAlbumItemView();
            // Pairs the next pooled view with the next pooled handler and the shared download
            // manager.
            albumItemRow.bindView(itemView, downloadManager, nextClickHandler());
            rowView.addView(itemView);
        }

        public void bindIllustRow(IllustRow illustRow) {
            // Images and size are set only when the view is first created; later binds add the
            // same view without calling bindImages again.
            if (changeImageView == null) {
                changeImageView = new ClickChangeImageView(rowView.getContext());
                illustRow.bindImages(changeImageView);
            }
            rowView.addView(changeImageView);
        }

        public void bindAlphaRow(AlphaRow alphaRow) {
            AlbumItemView itemView = nextAlbumItemView();
            // State 5 with an alpha value marks a slot that holds no album.
            itemView.setState(5);
            itemView.setIconAlpha(alphaRow.getAlpha());
            rowView.addView(itemView);
        }

        public void bindButtonRow(ButtonClickRow clickRow) {
            if (musicItemView == null) {
                musicItemView = new MusicItemView(itemView.getContext());
            }
            musicItemView.setSelectMode(selectMode);
            clickRow.bindClickListener(musicItemView);
            rowView.addView(musicItemView);
        }

        public void bindClickRows(ClickAndLongClickRow clickRow) {
            if (playlistItemView == null) {
                playlistItemView = new PlaylistItemView(itemView.getContext());
            }
            playlistItemView.setSelectMode(selectMode);
            clickRow.bindClickListener(playlistItemView);
            clickRow.bindLongClickListener(playlistItemView);
            rowView.addView(playlistItemView);
        }

        public void bindShareRow(ShareBandRow shareBandRow) {
            AlbumItemView itemView = nextAlbumItemView();
            shareBandRow.bindShareView(itemView);
            rowView.addView(itemView);
        }

        public void bindRowGroup(AlbumRowGroup albumRowGroup) {
            if (albumRowGroup == null)
                return;

            // Clearing and rewinding are needed because a recycled holder is bound again; without
            // the reset the cursors would run past the pools.
            rowView.clear();
            albumViewIndex = 0;
            sectionIndex = 0;
            handlerIndex = 0;

            selectMode = AppSettings.getInstance().isEditMode();
            albumRowGroup.bindRows(this);
        }

        public void releaseViews() {
            // Unregisters all five pooled views, used or not, so the download manager stops
            // updating views that are leaving the screen.
            for (AlbumItemView itemView  : albumItemViews) {
                DownloadManager.getInstance().unregisterView(itemView);
            }
        }

    }
}
