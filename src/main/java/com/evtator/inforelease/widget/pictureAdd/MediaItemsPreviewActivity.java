/*
 * Shows a full-screen, horizontally paged preview of the media items that the launching intent
 * passes under "mediaitems", opening at the index given under "position". A camera entry at the
 * head of the list is dropped and the start index is shifted to match. The same list backs
 * MediaItemPreviewAdapter and the page-change handler, so both index it alike. PagingScrollHelper
 * snaps the RecyclerView one page at a time. On each page change, non-image items in the shown
 * children start their video and those in hidden children stop it.
 */
package com.evtator.inforelease.widget.pictureAdd;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.widget.pictureAdd.adapter.MediaItemPreviewAdapter;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaItem;
import com.evtator.inforelease.widget.pictureAdd.tools.PagingScrollHelper;

import java.util.ArrayList;

public class MediaItemsPreviewActivity extends CustomTitleActivity{ 

    private RecyclerView recyclerView;
    ArrayList<MediaItem> mediaItems;
    int currentPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.media_preview_layout);
		initTitleBar(R.string.preview_media_title);
		setTitleBackBtnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        setMoveBackEnable(false);

        //Intent data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mediaItems = extras.getParcelableArrayList("mediaitems");
			currentPosition = extras.getInt("position",0);
        }

		// With no extras or no "mediaitems" entry there is nothing to show, so the activity closes
		// before it builds any view.
		if (mediaItems == null){
			finish();
			return ;
		} else {
			// The incoming position counts the camera entry, so removing it shifts every index
			// down by one: position 3 becomes 2, and position 0 would become -1 and is clamped to
			// 0.
			if ((mediaItems != null && mediaItems.size() > 0) && mediaItems.get(0).type == MediaItem.TYPE_PIC_CAMERA) {
				mediaItems.remove(0);
				currentPosition--;
				if (currentPosition < 0) {
					currentPosition = 0;
				}
			}
		}

        //init view
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        MediaItemPreviewAdapter adapter = new MediaItemPreviewAdapter(this, mediaItems);
        recyclerView.setAdapter(adapter);

        //paging
        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecycleView(recyclerView);
		scrollHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
			@Override
			public void onPageChange(int index) {
				int visibleCount = recyclerView.getChildCount();
				for(int i = 0;i <visibleCount;i++) {
					View childView = recyclerView.getChildAt(i);
					int childpos = recyclerView.getChildAdapterPosition(childView);
					// childpos indexes mediaItems directly, which holds because the adapter was
					// built on this same list.
					MediaItem item = mediaItems.get(childpos);
					if (childView.isShown()) {
						// Any non-image item is treated as a video, and its path is loaded into
						// the child's VideoView.
						if (item.type != MediaItem.TYPE_IMAGE) {
							VideoView videoView =  childView.findViewById(R.id.video_view);
							videoView.setVideoPath(item.path);
							videoView.start();
						}
					} else {
						if (item.type != MediaItem.TYPE_IMAGE) {
							VideoView videoView =  childView.findViewById(R.id.video_view);
							videoView.stopPlayback();
						}
					}
				}
			}
		});

		// The range check skips scrolling for an empty list or an out-of-range index, so the pager
		// then opens at its first page.
		if (currentPosition >= 0 && currentPosition < mediaItems.size()) {
			recyclerView.scrollToPosition(currentPosition);
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
