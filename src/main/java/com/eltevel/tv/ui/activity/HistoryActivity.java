/*
 * Shows the user's play history as pages of poster tiles in a ViewPager and lets a D-pad user open
 * entries or clear them. onResume calls setFirstHistoryPageData, which fetches the full history
 * through PlayHistoryService and stores it in the shared Youku.playHistory array.
 * setDataForViewPaget then sizes the pager, and setData binds one page's tiles from that array
 * whenever a page is selected. Each tile's overall array index is kept as its PlayHistory id,
 * which the focus listener and the clear button use to track the right-most entry and to return
 * focus. mReturnKeyEvent is raised while loading or while the pager settles, so tile key presses
 * are swallowed then.
 */
package com.eltevel.tv.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.From;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.adapter.HistoryViewPagerAdapter;
import com.eltevel.tv.widget.MarqueeTextView;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.image.BitmapManager;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.DialogManager;
import com.youku.lib.widget.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private final static String TAG = "HistoryFragment";
    /**
     * The focused tile's title uses the selected colour and others return to the normal one.
     */
    public static final String TEXT_COLOR_NORMAL = "#d3d3d3";
    public static final String TEXT_COLOR_SELECTED = "#ffffff";
    private RelativeLayout layoutBg;
    private Button btnClear;
    private ImageView mEmptyImage;
    private LayoutInflater mLayoutInflater;
    private  RelativeLayout mLoadingLayout;
    /**
     * True while history loads or the pager is settling; tile key listeners then consume every
     * key.
     */
    private boolean mReturnKeyEvent;
    private ViewPager viewPager;
    /**
     * One slot per page, filled with null placeholders before the adapter is set; setData stops
     * early for a page whose slot is still null.
     */
    private ArrayList<ViewGroup> mViewLists = new ArrayList<ViewGroup>();
    private int mPageNum;
    /**
     * Tiles per page, taken in initUI from the child count of a freshly inflated page layout.
     */
    private int mPageSize;
    private TextView tvCurrentPageNo;
    private HistoryViewPagerAdapter mViewPagerAdapter;
    private ImageView mLeftButton;
    private ImageView mRightButton;
    private TextView tvTitle;
    private ViewGroup mFirstGroup;
    /**
     * Set when the focused tile, or the single tile on the last page, is the last history entry,
     * so a right press there is consumed.
     */
    private boolean isRightMost = false; 
    private RelativeLayout rlLogin;
    /**
     * Overall index of the entry to focus after loading. onCreate replaces the initial 8 with the
     * history_position extra (default 0), and it is reset to 0 once used.
     */
    private int focusPoint=8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_with_pager);
        // Must exist before onResume triggers the first load and before the clear button can be
        // pressed.
        playHistoryService = new PlayHistoryService(this);
        init();
        // Looked up before initUI, which requests focus on the pager and registers its page
        // listener.
        viewPager = (ViewPager) findViewById(R.id.pager);
        initUI();
        // Read before onResume runs, so the first load already sees the requested position.
        focusPoint =this.getIntent().getIntExtra("history_position", 0);	
    }

    @Override
    protected void onCreateTinyMenu(TinyMenu menu) {
        super.onCreateTinyMenu(menu);
        menu.remove(2);
    }

    private PlayHistoryService playHistoryService;

    /**
     * 初始化UI
     */
    protected void initUI() {
        rlLogin = ((RelativeLayout)findViewById(R.id.rlLogin));
        if(From.from != "youku_tv"){
            Youku.getImageWorker(this);
            Youku.isLogined = false;
        }
        tvTitle = (TextView) findViewById(com.youku.lib.R.id.left_title);
        tvTitle.setText(getString(R.string.record_play));
        tvCurrentPageNo = (TextView) findViewById(R.id.tvCurrentPageNo);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading);
        mLeftButton = (ImageView) findViewById(R.id.leftbutton);
        mRightButton = (ImageView) findViewById(R.id.rightbutton);
        mEmptyImage = (ImageView) findViewById(R.id.emptytext);
        mLayoutInflater = LayoutInflater.from(this);
        mFirstGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.history_with_pager_item, null);
        mPageSize = mFirstGroup.getChildCount();
        mReturnKeyEvent = false;
        viewPager.requestFocus();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With no pages both arrows hide. Otherwise the right arrow hides when position
                // equals mPageNum and the left one at position 0. setData then sets the right
                // arrow again from its last-page test whenever the page's group exists.
                if (mPageNum == 0) {
                    mLeftButton.setVisibility(View.INVISIBLE);
                    mRightButton.setVisibility(View.INVISIBLE);
                } else {
                    if (mPageNum == position) {
                        mRightButton.setVisibility(View.INVISIBLE);
                    } else {
                        mRightButton.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) {
                        mLeftButton.setVisibility(View.INVISIBLE);
                    } else {
                        mLeftButton.setVisibility(View.VISIBLE);
                    }
                }
                setData(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 2 is ViewPager.SCROLL_STATE_SETTLING and 0 is SCROLL_STATE_IDLE, so tile keys
                // are blocked until a page change finishes.
                if (state == 2) {
                    mReturnKeyEvent = true;
                } else if (state == 0) {
                    mReturnKeyEvent = false;
                }
            }
        });

    }

    @Override
    public void onResume() {
        setFirstHistoryPageData();
        Logger.e(TAG, "OnResume");
        super.onResume();
    }

    private void loading(){
    	// Showing the spinner also blocks tile key handling; loadingFinish lifts both.
    	mReturnKeyEvent = true;
        if(mLoadingLayout!=null){
        	mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void loadingFinish(){
    	mReturnKeyEvent = false;
        if(mLoadingLayout!=null){
        	mLoadingLayout.setVisibility(View.INVISIBLE);
        }
    }
    private void setFirstHistoryPageData() {
        mEmptyImage.setVisibility(View.GONE);
        loading();
        // Cleared before every reload; setData or a tile gaining focus sets it again.
        isRightMost = false;
        playHistoryService.getAllPlayHistory(new PlayHistoryService.PlayHistoryListener() {
            @Override
            public void onSuccess(PlayHistory[] data) {
            	Youku.playHistory  =  data;
                setDataForViewPaget();
            }
            
            @Override
            public void onFail() {
            	// On failure the no-network dialog is shown, and its cancel closes the activity
            	// through onClickDialogCancel.
            	showNoNetworkCancelDialog();
			}
        });
	}
    /**
     * 请求网络成功填写所有数据
     */
    private void setDataForViewPaget() {
        // Rebuilt on every load, so pages from an earlier result never survive.
        mViewLists.clear();
        // With no history the pager is emptied, the counter reads 0/0, the empty image shows, and
        // focus goes to the clear button as the only control left.
        if (Youku.playHistory.length == 0) {
        	viewPager.removeAllViews();
            if(mViewPagerAdapter!=null){
            	mViewPagerAdapter.notifyDataSetChanged();
            }
            tvCurrentPageNo.setText(0 + "/" + 0);
            mEmptyImage.setVisibility(View.VISIBLE);
            mLeftButton.setVisibility(View.INVISIBLE);
            mRightButton.setVisibility(View.INVISIBLE);
            btnClear.requestFocus();
            loadingFinish();
        } else {
            mEmptyImage.setVisibility(View.GONE);
            // Ceiling division: 13 entries with mPageSize 8 give 13/8 = 1, plus 1 for the
            // remainder 5, so 2 pages.
            mPageNum = Youku.playHistory.length / mPageSize + (Youku.playHistory.length % mPageSize != 0 ? 1 : 0);
            for (int i = 0; i < mPageNum; i++) {
                mViewLists.add(null);
            }
            mViewPagerAdapter = new HistoryViewPagerAdapter(this, mViewLists, R.layout.history_with_pager_item);
            viewPager.setAdapter(mViewPagerAdapter);
            // Posted so the jump and the focus request run after the new adapter is attached.
            viewPager.post(new Runnable() {

                @Override
                public void run() {
                	try{
                		loadingFinish();
                    	// With focusPoint 10 and mPageSize 8, this targets page 1, tile 2.
                    	int focusAtPageIndex = focusPoint/mPageSize;
                    	int focusAtInnerPageIndex = focusPoint%mPageSize;
                		if(viewPager!=null){
                   		 		viewPager.setCurrentItem(focusAtPageIndex);
                		}
                		if(mViewLists!=null&&mViewLists.size()>0){
                			if ( focusAtPageIndex < mViewLists.size() ) {
                	    		((ViewGroup) ( (ViewGroup) mViewLists.get(focusAtPageIndex) ).getChildAt(focusAtInnerPageIndex)).getChildAt(0).requestFocus();
                	    		setData(focusAtPageIndex);
                	    		// Cleared so later reloads, such as after clearing or on returning
                	    		// to the screen, start on the first tile.
                	    		focusPoint = 0;
                    		}
                		}
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                }
            });
        }
        // Runs before the posted block, so the spinner hides as soon as the pager is set up; the
        // block calls loadingFinish again.
        loadingFinish();
	}

	/**
	 * Binds one page's history entries to its tiles and updates the page counter and arrows. When
	 * the page's slot in mViewLists is null, only the counter is updated.
	 */
	private void setData(int pageNum) {
        if (mViewLists == null || tvCurrentPageNo == null) {
            return;
        }
        tvCurrentPageNo.setText((pageNum + 1) + "/" + mPageNum);
        int max = mPageSize - 1;
        final ViewGroup group = mViewLists.get(pageNum);
        if (group == null) {
            return;
        }
        if (pageNum == 0) {
            mLeftButton.setVisibility(View.INVISIBLE);
        }
        if (pageNum == mPageNum - 1) {
            // Index of the last used tile on the final page. For example, 13 entries with
            // mPageSize 8 give (13 - 1) % 8 = 4, so tiles 0 to 4 are bound and the loop below
            // hides tiles 7, 6 and 5.
            max = (Youku.playHistory.length - 1) % mPageSize;
            if ( max < mPageSize-1 ) {
	            for ( int i = mPageSize ; i > max + 1 ; i-- ) {
	            	View view = group.getChildAt(i - 1) ;
	            	if ( view !=null) view.setVisibility(View.INVISIBLE) ;
	            }
            }
            
			// A final page with a single entry makes that entry right-most without waiting for a
			// focus change.
			if (max == 0) {
				isRightMost = true ;
			} else {
				isRightMost = false ;
			}            
            
            mRightButton.setVisibility(View.INVISIBLE);
        } else {
            mRightButton.setVisibility(View.VISIBLE);
        }
        // Each tile holds a layout whose first child is the poster image. It is followed by the
        // title, the episode label, a group whose second child is the time, and a progress bar.
        // The casts below depend on that order.
        for (int i = 0; i <= max; i++) {
            ViewGroup itemLayout = (ViewGroup)group.getChildAt(i);
            itemLayout = (ViewGroup)itemLayout.getChildAt(0);
            final ImageView imageView = (ImageView) itemLayout.getChildAt(0);
            imageView.setOnClickListener(this);
            imageView.setOnFocusChangeListener(this);
            // Replaced on every bind. It consumes all keys while mReturnKeyEvent is set, and a
            // right press while isRightMost is set; otherwise it lets the key through. The key
            // action is not checked, so down and up events are treated alike.
            imageView.setOnKeyListener(new View.OnKeyListener() {
           		@Override
        		public boolean onKey(View v, int keyCode, KeyEvent event) {
           			boolean isEaten = true;
        			if (!mReturnKeyEvent) {
        				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        					Logger.e(TAG, "isRightMost = " + isRightMost) ;
        					if (isRightMost) {
        						return isEaten;
        					}
        				}
        				isEaten = false ;
        			}
        			return isEaten;
        		}
            });
            MarqueeTextView title = (MarqueeTextView) ((ViewGroup) group.getChildAt(i)).getChildAt(1);
            TextView episode = (TextView) ((ViewGroup) group.getChildAt(i)).getChildAt(2);
            TextView time = (TextView)((ViewGroup) ((ViewGroup) group.getChildAt(i)).getChildAt(3)).getChildAt(1);
            ProgressBar progressBar = (ProgressBar) ((ViewGroup) group.getChildAt(i)).getChildAt(4);
            
            // The overall array index is stored as the item's id, so focus handling can find the
            // page and tile again.
            PlayHistory phItem = Youku.playHistory[mPageSize * pageNum + i] ;
            phItem.setId(mPageSize * pageNum + i);
            Youku.getImageWorker(this).loadImage(phItem.getImg(), imageView);
            imageView.setTag(R.id.history_item_tag, phItem);
            title.setText(phItem.getTitle().toString());
            time.setText(" " + PlayHistory.formatTime(phItem.getPoint()));
            int duration = phItem.getDuration() ;
            // Percentage watched: for example, point 300 of duration 1200 gives 25. A zero or
            // negative duration shows 0 instead of dividing.
            if (duration > 0 ) 
            	progressBar.setProgress(phItem.getPoint() * 100 / duration);
            else {
            	progressBar.setProgress(0);
            }  
            
            // The episode label is shown only for non-null, non-empty video info; INVISIBLE keeps
            // the tile layout unchanged.
            if(phItem.getVideoinfo() != null && !"".equals(phItem.getVideoinfo())) {
                episode.setVisibility(View.VISIBLE);
                episode.setText(phItem.getVideoinfo().toString());
            } else {
                episode.setVisibility(View.INVISIBLE);
            }
            // When no restore position is pending, the first tile of each bound page starts with a
            // moving, highlighted title.
            if (focusPoint ==0&& i == 0) {
    			title.setMarquee(true);
    			title.setTextColor(Color.parseColor(TEXT_COLOR_SELECTED));
            }
        }
    }

    private void init() {
		layoutBg = (RelativeLayout)findViewById(R.id.mainframe);
		layoutBg.setBackgroundDrawable(BitmapManager.getBackgroundDrawable(com.youku.lib.R.drawable.bg_tudou));
        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showDialog(HistoryActivity.this, 600,
                        new BaseDialog.ButtonCallback() {
                    @Override
                    public void callback(int btnStringId) {
                        // Only the positive button clears. Success and failure both show a toast,
                        // record a statistic and reload the history.
                        switch (btnStringId) {
                            case DialogInterface.BUTTON_POSITIVE:
                            playHistoryService.clearPlayHistory(new PlayHistoryService.PlayHistoryListener() {
                                @Override
                                public void onSuccess(PlayHistory[] data) {
                                	HashMap<String,String> purchase = new HashMap<String,String>();
                                	purchase.put("操作", "清除历史记录成功");
                                    Youku.umengStat(HistoryActivity.this,"HISTORY", purchase);
                                    Toast.makeText(HistoryActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                                    setFirstHistoryPageData();
                                }
                                
                                @Override
                                public void onFail() {
                                	HashMap<String,String> purchase = new HashMap<String,String>();
                                	purchase.put("操作", "清除历史记录失败");
                                    Youku.umengStat(HistoryActivity.this,"HISTORY", purchase);
                                	Toast.makeText(HistoryActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
                                	setFirstHistoryPageData();
								}
                            });
                            
                            default:
                            break;
                        }
                    }
                });
            }
        });
        btnClear.setOnFocusChangeListener(this);
        btnClear.setOnKeyListener(new View.OnKeyListener() {
	
        		@Override
        		public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// Right on the clear button is swallowed so focus cannot leave it that way.
            	if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            		btnClear.requestFocus();
            		return true;
            	} else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && mViewLists!=null && mViewLists.size()>0) {
	        		ViewGroup group = mViewLists.get( mFocusView.selectIndex / mPageSize );
	        		ViewGroup hisrotyitem = ((ViewGroup) group.getChildAt(mFocusView.selectIndex % mPageSize ));
	        		ViewGroup itemLayout = (ViewGroup)hisrotyitem.getChildAt(0);
	        		ImageView imageView = (ImageView) itemLayout.getChildAt(0);
	        		imageView.requestFocus();
					return true;
            	} else
            		return false;
        		}
          });

    }

    @Override
    public void onDestroy() {
        Logger.e(TAG, "onDestroyView");
        if(layoutBg!=null){
        	layoutBg.setBackgroundDrawable(null);
        	layoutBg = null;
        }
         // Releases the shared page list and the static history array along with the screen.
         Youku.clearList(mViewLists);
         Youku.playHistory = null;
         System.gc();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Without a connection nothing is played, and the no-network dialog appears instead.
        if(!Util.hasInternet()){
            showNoNetworkCancelDialog();
            return;
        }
        // The entry comes from the tag on the first child of the clicked view's parent, which is
        // the poster image that setData tagged.
        PlayHistory item = (PlayHistory) ((ViewGroup)v.getParent()).getChildAt(0).getTag(R.id.history_item_tag);
        // Entries whose paid value is 1 show a dialog instead of opening the player.
        if (item!=null&&item.getPaid() == 1) {
            DialogManager.showDialog(this, 188);
        } else {
            if(item!=null){
                try {
                    // The page reference and statistic are recorded first; a failure there is
                    // printed and does not stop playback.
                    TVBaseActivity.PageRef pageRef=new TVBaseActivity.PageRef();
                    pageRef.tag = "HISTORY_VV";
                    this.setCurPageRef(pageRef);
                    HashMap<String,String> purchase = new HashMap<String,String>();
                    purchase.put("点击视频", "播放视频");
                    YoukuTVBaseApplication.umengStat(this,"HISTORY", purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Youku.goPlayer(this, item);
            }else{
                Logger.d(TAG,"onClick=== nullll");
            }
        }
    }
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.image:
				PlayHistory playHistory = (PlayHistory)v.getTag(R.id.history_item_tag);
				if ( hasFocus ) {
					Logger.e(TAG , "playHistory.getId()=" + playHistory.getId() 
							+ ";Youku.playHistory.length - 1 =" + (Youku.playHistory.length - 1) );
					// Right-most means the entry's id is the last array index, for example id 12
					// of 13 entries.
					boolean rightMost = playHistory!=null&&(playHistory.getId() == (Youku.playHistory.length - 1)) ;
					if ( rightMost ) {
						isRightMost = true ;
					} else {
						isRightMost =false ;
					}
					Logger.e(TAG, "set isRightMost = " + isRightMost);
	                // The image's grandparent is the tile, whose second child is the title.
	                ViewGroup pv = (ViewGroup)v.getParent().getParent() ;
	                MarqueeTextView tv = ((MarqueeTextView)pv.getChildAt(1));
	                tv.setMarquee(true);
	                tv.setTextColor(Color.parseColor(TEXT_COLOR_SELECTED));
				} else {
					// Remembered on focus loss so the clear button's down key can return here.
					mFocusView.focusView = v;
					mFocusView.selectIndex = playHistory.getId();
	                ViewGroup pv = (ViewGroup)v.getParent().getParent() ;
	                MarqueeTextView tv = (MarqueeTextView)pv.getChildAt(1);
	                tv.setMarquee(false);
					tv.setTextColor(Color.parseColor(TEXT_COLOR_NORMAL));
					isRightMost = false ;
				}
			break;
		}
	}

	@Override
	public void onClickDialogRetry() {
		
	}

	@Override
	public void onClickDialogCancel() {
		finish();
	}

}
