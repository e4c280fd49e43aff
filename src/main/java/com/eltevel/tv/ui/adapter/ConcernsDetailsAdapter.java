/*
 * Backs a two-kind list: position 0 is a header bound from a PadcastDetailData.Data, and every
 * later position is treated as a PadcastDetailVideoData[] row of COLUMN_NUM cells. getView caches
 * child lookups per view type in holders, then binds the header text and subscribe toggle, or each
 * cell's image, duration and title with click-to-play and focus listeners. Focusing a cell near
 * the end of the list asks the ConcernsDetailsActivity singleton for the next page. Subscription
 * changes go to the server when logged in, or straight to MyConcernsDatabase when not. Both paths
 * end as a message to YHandler, which updates isSub, the button and the database.
 */
package com.eltevel.tv.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.HttpRequestManagerSupportPost;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.ConcernsDetailsActivity;
import com.eltevel.tv.widget.MarqueeTextView;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.PadcastDetailData;
import com.youku.lib.data.PadcastDetailVideoData;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.RequestResult;
import com.youku.lib.data.StatusResultData;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.YoukuUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ConcernsDetailsAdapter extends BaseAdapter {

    private static final String TAG = ConcernsDetailsAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Index 0 must hold a PadcastDetailData.Data, and every other index a PadcastDetailVideoData[]
     * at least COLUMN_NUM long with null for empty cells. getView casts without checking.
     */
    private ArrayList<Object> mmlist;
    private int mId;
    private int mType;

    private LayoutInflater in;

    /**
     * Cells per item row. Both the holder array and the binding loop use it, so the root of
     * activity_concern_detail_item needs at least this many direct children.
     */
    public static final int COLUMN_NUM = 5;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * TYPE_SUM is the view-type count, not a type. With two types the list keeps header views and
     * row views in separate recycle pools, so a recycled view always carries the holder for its
     * own layout.
     */
    private static final int TYPE_SUM = 2;

    private PlayHistoryService playHistoryService;

    private MyConcernsDatabase concernsDB;

    private boolean isSelected;

    private int ivID;

    /**
     * Set through setIsRun. While it is true, focusing a cell never starts a next-page request.
     */
    private boolean mIsRun = false;

    /**
     * Both stay -1 until a next-page request fires. Then they hold the row position and column
     * index of the focused cell that fired it, and they are public so callers can read them.
     */
    public int whichRow = -1; // 下拉item的哪一行item

    public int whichIndex = -1; // 下拉item的该行item的多个item的index

    /**
     * Makes YHandler get created only on the first getView call. The handler stays bound to the
     * holder used by that call.
     */
    private boolean initHandlerOnlyOne = true;

    public ConcernsDetailsAdapter(Context c, ArrayList<Object> list, int id, int type) {
    	
        mContext = c;
        mmlist = list;
        mId = id;
        mType = type;

        playHistoryService = new PlayHistoryService(mContext);
        concernsDB = new MyConcernsDatabase(mContext);

        in = LayoutInflater.from(mContext);

        // Field initializers have already run by this point, so this replaces the isSub default of
        // true with the database lookup for mId.
        isSubscript(mId);

        // Build.VERSION.SDK is the API level as a string. The focus listener compares the parsed
        // value with 17 to choose how to start the title marquee.
        sdk = Integer.valueOf(Build.VERSION.SDK);
    }

    public void setIsRun(boolean isRun) {
        this.mIsRun = isRun;
    }

    /**
     * Filled from the header data each time position 0 binds, and inserted into concernsDB on
     * subscribe. The subscribe button sits in the header, so this is populated before any click
     * can reach it.
     */
    private Details details = new Details();

    /**
     * Set through setLoadIsOver. Once it is true, focus no longer requests more pages.
     */
    private boolean loadIsOver = false;

    /**
     * Looks up mId in the local concerns database under Youku.userName when logged in, or an empty
     * user name otherwise. The answer is stored in isSub, which picks the subscribe button's style
     * and what a click does.
     */
    public void isSubscript(int id) {
        // 先判断页面上显示的是否已订阅
        if (Youku.isLogined) { // 已经登录
            isSub = concernsDB.exist(String.valueOf(mId), Youku.userName);
        } else { // 未登录
            isSub = concernsDB.exist(String.valueOf(mId), "");
        }
    }

    private boolean isSub = true;

    @Override
    public int getCount() {
        return mmlist != null ? mmlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mmlist != null ? mmlist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only position 0 is the header; every other position is an item row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_SUM;
    }

    private YHandler yHandler;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        ParentViewHolder holder = null;

        // A new view gets a holder with all findViewById lookups done once. A recycled view reuses
        // the holder stored in its tag, which matches its type because the two types recycle
        // separately.
        if (convertView == null) {
            holder = new ParentViewHolder();
            holder.ch = new ChildViewHolder[COLUMN_NUM];
            switch (type) {

                case TYPE_HEADER:

                    convertView = in.inflate(R.layout.activity_concern_detail_header, null);

                    holder.iv_cover = (ImageView) convertView
                            .findViewById(R.id.concern_detail_header_cover);
                    holder.btn_subscribe = (Button) convertView
                            .findViewById(R.id.concern_detail_header_subscribe);

                    holder.tv_name = (TextView) convertView
                            .findViewById(R.id.concern_detail_header_name);
                    holder.tv_subscribe_sum = (TextView) convertView
                            .findViewById(R.id.concern_detail_header_subscribed_sum);
                    holder.tv_play_sum = (TextView) convertView
                            .findViewById(R.id.concern_detail_header_played_sum);
                    holder.tv_video_sum = (TextView) convertView
                            .findViewById(R.id.concern_detail_header_video_sum);
                    holder.tv_lasttime = (TextView) convertView
                            .findViewById(R.id.concern_detail_header_lasttime);
                    holder.tv_desc = (TextView) convertView
                            .findViewById(R.id.concern_detail_header_desc);
                    break;

                case TYPE_ITEM:

                    convertView = in.inflate(R.layout.activity_concern_detail_item, null);
                    holder.view = convertView;

                    ViewGroup vg = (ViewGroup) holder.view;

                    // Each of the first COLUMN_NUM children of the row root is one cell. The ids
                    // repeat in every cell, so each lookup is scoped to that cell's own ViewGroup.
                    for (int j = 0; j < COLUMN_NUM; j++) {
                        holder.ch[j] = new ChildViewHolder();
                        holder.ch[j].itemView = (ViewGroup) vg.getChildAt(j);
                        holder.ch[j].image = (ImageView) holder.ch[j].itemView
                                .findViewById(R.id.acd_item_one_image);
                        holder.ch[j].time = (TextView) holder.ch[j].itemView
                                .findViewById(R.id.acd_item_one_time);
                        holder.ch[j].title = (MarqueeTextView) holder.ch[j].itemView
                                .findViewById(R.id.acd_item_one_title);
                        holder.ch[j].bg = (ImageView) holder.ch[j].itemView
                                .findViewById(R.id.acd_item_one_bg);

                    }

                    break;
            }
            convertView.setTag(holder);

        } else {

            holder = (ParentViewHolder) convertView.getTag();
        }

        if (initHandlerOnlyOne) {
            yHandler = new YHandler(holder);
            initHandlerOnlyOne = false;
        }

        if (type == TYPE_HEADER) {

            setHeaderView(holder, ((PadcastDetailData.Data) mmlist.get(0)));
            
            // The header data is also copied into details, so a later subscribe click can insert a
            // complete record. accountLocally takes the user name current at bind time.
            details.accountLocally = Youku.userName;
            details.showid = mId + "";
            details.id = mId;
            details.type = mType;
            details.title = ((PadcastDetailData.Data) mmlist.get(position)).nickname;
            details.img = ((PadcastDetailData.Data) mmlist.get(position)).userpic_220_220;
            details.smallPic = ((PadcastDetailData.Data) mmlist.get(position)).userpic_220_220;

        } else if (type == TYPE_ITEM) {
        	
            Logger.d(TAG, "getview type_item");
            
            // Binds each column. A null slot hides its cell with INVISIBLE rather than GONE, which
            // keeps its space so the remaining cells stay in their columns.
            for (int i = 0; i < COLUMN_NUM; i++) {
            	
                Logger.d(TAG, "getview for " + i);
                
                if (((PadcastDetailVideoData[]) getItem(position))[i] != null) {
                	
                    if (!TextUtils.isEmpty(((PadcastDetailVideoData[]) getItem(position))[i].bigPicUrl)) {
                        Youku.getImageWorker((Activity) mContext).loadImage(((PadcastDetailVideoData[]) getItem(position))[i].bigPicUrl,
                                holder.ch[i].image);
                        
                    } else {
                    	
                        // Setting the default poster also replaces any image left over from a
                        // recycled row.
                        holder.ch[i].image.setImageResource(com.youku.lib.R.drawable.poster_normal_all);
                    }
                    
                    holder.ch[i].time.setText(YoukuUtil.formatDurationMillisecond(Integer.valueOf(((PadcastDetailVideoData[]) getItem(position))[i].totalTime)));
                    holder.ch[i].title.setText(((PadcastDetailVideoData[]) getItem(position))[i].title);
                    holder.ch[i].itemView.setVisibility(View.VISIBLE);

                    // Column index and row position are stored on bg, reusing the resource ids
                    // acd_item_one_image and acd_item_one_time as tag keys. The listeners read the
                    // cell index back from the view instead of the loop variable.
                    holder.ch[i].bg.setTag(R.id.acd_item_one_image, i);
                    holder.ch[i].bg.setTag(R.id.acd_item_one_time, position);

                    holder.ch[i].bg.clearFocus();

                    // A fresh listener is set on every bind and replaces the one from a recycled
                    // view, so each listener captures the current row's position.
                    holder.ch[i].bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int index = (Integer) v.getTag(R.id.acd_item_one_image);

                            Logger.d(TAG,
                                    "subview onClickListener to play, video name is " + ((PadcastDetailVideoData[]) getItem(position))[index].title);

                            if (((PadcastDetailVideoData[]) getItem(position))[index] != null) {

                                if (Util.hasInternet()) {

                                    // An existing play history for the video's icode is reused as
                                    // is. Otherwise a new record is built from the cell's picUrl,
                                    // title, icode and playTimes.
                                    PlayHistory history = playHistoryService
                                            .getHistoryByvideoid(((PadcastDetailVideoData[]) getItem(position))[index].icode);

                                    if (history == null) {

                                        history = new PlayHistory();
                                        
                                        history.setCats("");
                                        
                                        history.setImg(((PadcastDetailVideoData[]) getItem(position))[index].picUrl);
                                        history.setTitle(((PadcastDetailVideoData[]) getItem(position))[index].title);
                                        history.setVideoid(((PadcastDetailVideoData[]) getItem(position))[index].icode);
                                        history.setTotal_pv(((PadcastDetailVideoData[]) getItem(position))[index].playTimes);

                                    }

                                    // The page reference and statistics call sit in a try, so a
                                    // failure there still lets playback start below.
                                    try {
                                        TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                                        pageRef.tag = "CONCERNS_DETAIL_VV";
                                        ((ConcernsDetailsActivity) mContext).setCurPageRef(pageRef);

                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("opt", "点击视频");
                                        YoukuTVBaseApplication.umengStat(mContext,
                                                "CONCERNS_DETAIL_OPT", params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    
                                    Youku.goPlayer(mContext, history);

                                } else {
                                    
                                    ((BaseActivity)mContext).showNoNetworkCancelDialog();
                                }

                            } else {
                                Logger.d(TAG,
                                        "concern PadcastDetailVideoData no data");
                            }
                        }
                    });

                    holder.ch[i].bg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(final View v, final boolean hasFocus) {

                            int wIndex = (Integer) v.getTag(R.id.acd_item_one_image);
                            // Reaches the row's ParentViewHolder by walking three parents up from
                            // bg to the row root that carries the tag. This depends on bg sitting
                            // exactly three levels below that root in
                            // activity_concern_detail_item.
                            ParentViewHolder holder = (ParentViewHolder) ((View) v.getParent()
                                    .getParent().getParent()).getTag();

                            MarqueeTextView childTitleView = holder.ch[wIndex].title;
                            ImageView bg = holder.ch[wIndex].bg;

                            // At API level 17 and below the marquee is switched directly. Newer
                            // levels post a FocusRunable to yHandler, so the selection changes on
                            // a later pass of the main loop instead of inside the focus callback.
                            if (sdk <= 17) {
                                childTitleView.setMarquee(hasFocus);
                            } else {
                                FocusRunable r = new FocusRunable(childTitleView, hasFocus, bg);
                                yHandler.post(r);
                            }

                            // onfocus的时候执行下一页
                            if (hasFocus) {

                                // Paging fires only on a cell whose row position plus 10 equals
                                // the list size. It also needs getSumOneTime() to be at least
                                // pageSize, loadIsOver to be false and mIsRun to be false.
                                // Example: with 31 entries (header plus 30 rows), focusing any
                                // cell in row 21 requests the next page, since 21 + 10 = 31.
                                int pageSize = 60;

                                if (position > 0 &&position + 10 == mmlist.size() && !loadIsOver && ConcernsDetailsActivity
                                        .getInstance().getSumOneTime() >= pageSize && !mIsRun) {

                                    Logger.d(TAG, "loading next page");

                                    int userId = ConcernsDetailsActivity.getInstance().getUserId();

                                    int pageNo = ConcernsDetailsActivity.getInstance().getPg();

                                    Logger.d(TAG, "pageSize=" + pageSize);

                                    // The request goes through the activity singleton, with the
                                    // user id and current page number it supplies. The row and
                                    // column that triggered it are recorded in whichRow and
                                    // whichIndex.
                                    ConcernsDetailsActivity
                                            .getInstance()
                                            .getPodCastVideos(userId + "", "", pageNo + "", pageSize + "");

                                    whichRow = (Integer) v.getTag(R.id.acd_item_one_time);
                                    whichIndex = (Integer) v.getTag(R.id.acd_item_one_image);
                                }

                            }

                        }

                    });

                } else {
                	
                    // Hides the cell for a null slot.
                    holder.ch[i].itemView.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    public void setLoadIsOver(boolean isover) {
        loadIsOver = isover;
    }

    /**
     * Binds the header's cover, counts, update time and description, then sets up the subscribe
     * toggle. The button shows the cancel style while isSub is true and the subscribe style
     * otherwise.
     */
    public void setHeaderView(final ParentViewHolder holder, PadcastDetailData.Data data) {

        Youku.getImageWorker((ConcernsDetailsActivity) mContext).loadImage(data.userpic_220_220,
                holder.iv_cover);

        holder.tv_name.setText(data.nickname);

        long num = Long.valueOf(data.subedNum);
        holder.tv_subscribe_sum.setText(YoukuUtil.fromatNumber(num));

        num = Long.valueOf(data.totalPlayTimes);
        holder.tv_play_sum.setText(YoukuUtil.fromatNumber(num));

        num = Long.valueOf(data.itemNum);
        String sum = YoukuUtil.fromatNumber(num);

        // The last character of the formatted item count is cut off before display.
        holder.tv_video_sum.setText("视频数量：" + sum.substring(0, sum.length() - 1));
        holder.tv_lasttime.setText("最后更新：" + data.updatetime);
        holder.tv_desc.setText("简介：" + data.desc);

        if (isSub) {
            holder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub_cancel);

        } else {
            holder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub);
        }

        // When logged in, the change goes to the server, and only a successful reply posts a
        // message. When logged out, concernsDB changes at once and a success message is posted
        // directly. Either way YHandler makes the final update to isSub and the button.
        holder.btn_subscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isSub) { // 取消订阅

                    if (Youku.isLogined) { // logged
                        
                        Logger.d(TAG, "login, cancel subscript & delete from db");

                        cancelSubscript(mId + "", mType + "");
                        
                    } else { // not logged
                    	
                        Logger.d(TAG, "logout, cancel subscript & delete from db");

                        concernsDB.delete(mId + "");
                        
                        Message msg = new Message();
                        msg.what = ConcernsDetailsAdapter.SUCCESS_CANCEL_SUB;
                        msg.obj = true;
                        yHandler.sendMessage(msg);
                    }

                } else { // 增加订阅

                    if (Youku.isLogined) {// logged
                        
                        Logger.d(TAG, "login, do subscript & insert into db");
                        
                        doSubscript(mId + "", mType + "");
                        
                    } else { // not logged

                        Logger.d(TAG, "logout, cancel subscript & insert into db");

                        // Inserts the details record that was filled when the header was bound.
                        concernsDB.insert(details);
                        
                        Message msg = new Message();
                        msg.what = ConcernsDetailsAdapter.SUCCESS_SUB;
                        msg.obj = true;
                        yHandler.sendMessage(msg);
                    }
                }

            }
        });
        
    }

    /**
     * Sends a POST with the shared cookie. On a "success" status it posts SUCCESS_CANCEL_SUB
     * carrying status.result, which YHandler casts to Boolean to choose between the unsubscribed
     * and still-subscribed states. Other replies and failures leave isSub and the button
     * unchanged.
     */
    public void cancelSubscript(String subid, String subtype) {
        
        HttpRequestManager request = new HttpRequestManagerSupportPost<StatusResultData>();
        
        request.setCookie(YoukuTVBaseApplication.COOKIE);
        
        HttpIntent intent = new HttpIntent(URLContainer.cancelSubscript(subid, subtype), "POST", true);
        request.setMethod("POST");
        
        request.request(intent, new IHttpRequest.IHttpRequestCallBack() {
            
            @Override
            public void onSuccess(HttpRequestManager source) {
                StatusResultData status = (StatusResultData) JSON.parseObject(source.getDataString(),
                        StatusResultData.class);
                if (status != null && status.status.equals("success")) {
                    
                    Message msg = new Message();
                    msg.what = ConcernsDetailsAdapter.SUCCESS_CANCEL_SUB;
                    msg.obj = status.result;
                    yHandler.sendMessage(msg);
                }
            }
            
            @Override
            public void onFailed(String reason) {
            }
            
        });
        
    }

    /**
     * Same flow as cancelSubscript, but for adding: a "success" status posts SUCCESS_SUB with
     * true. Any other reply, or a failed request, changes nothing.
     */
    public void doSubscript(String subid, String subtype) {
        
        HttpRequestManager request = new HttpRequestManagerSupportPost<RequestResult>();
        request.setCookie(YoukuTVBaseApplication.COOKIE);
        
        HttpIntent intent = new HttpIntent(URLContainer.addSubscript(subid, subtype), "POST", true);
        request.setMethod("POST");
        
        request.request(intent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager source) {

                RequestResult result = (RequestResult) JSON.parseObject(source.getDataString(),
                        RequestResult.class);

                if (result != null && result.status.equals("success")) {

                    Message msg = new Message();
                    msg.what = ConcernsDetailsAdapter.SUCCESS_SUB;
                    msg.obj = true;
                    yHandler.sendMessage(msg);
                }
            }
            
            @Override
            public void onFailed(String reason) {
            }
            
        });
    }

    /**
     * Message codes read by YHandler. Cancel and add results share one handler, so the two values
     * must differ.
     */
    public static final int SUCCESS_CANCEL_SUB = 3;
    public static final int SUCCESS_SUB = 4;
    private int sdk;

    /**
     * Applies hasFocus to the title's selected state when yHandler runs it. Used in place of
     * setMarquee above API level 17.
     */
    private class FocusRunable implements Runnable {
        TextView title;
        boolean hasFocus;
        ImageView miv;

        public FocusRunable(TextView v, boolean focus, ImageView iv) {
            title = v;
            hasFocus = focus;
            miv = iv;
        }

        @Override
        public void run() {

            Logger.d(TAG, "setting MarqueeTextView focus, thread is running");

            if (hasFocus) {
                title.setSelected(true);

            } else {
                title.setSelected(false);
            }

            Logger.d(TAG, "hasFocus=" + hasFocus + ", runnable hashCode=" + hashCode()
                    + ", runnable end");
        }
    }

    /**
     * Created in getView with no Looper argument, so it handles messages on the thread that built
     * it, including those sent from network callbacks. It is the one place that updates mHolder's
     * subscribe button, the isSub flag and concernsDB after a subscription change.
     */
    class YHandler extends Handler {

        private ParentViewHolder mHolder;

        public YHandler(ParentViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // True means the user is now unsubscribed: record the statistic, show the
                // subscribe style, clear isSub and delete mId from concernsDB. False restores the
                // subscribed look and flag.
                case SUCCESS_CANCEL_SUB: { // 取消成功

                    boolean isSuccess = (Boolean) msg.obj;

                    if (isSuccess) {
                    	
                    	try {
	                        HashMap<String, String> params = new HashMap<String, String>();
	                        params.put("opt", "取消订阅");
	                        YoukuTVBaseApplication.umengStat(mContext,
	                        		"CONCERNS_DETAIL_OPT", params);
                    	} catch (Exception e) {
                    		e.printStackTrace();
                    	}
                        mHolder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub);
                        isSub = false;

                        concernsDB.delete(mId + "");

                    } else { // 取消失败
                    	
                        mHolder.btn_subscribe
                                .setBackgroundResource(R.drawable.backgroud_padcast_sub_cancel);
                        isSub = true;
                        
                    }
                    break;
                }

                // Mirror of the cancel case. True shows the cancel style, sets isSub and inserts
                // details into concernsDB. False restores the unsubscribed look and flag.
                case SUCCESS_SUB: { // 增加成功

                    boolean isSuccess = (Boolean) msg.obj;

                    if (isSuccess) {
                    	
                    	try {
	                        HashMap<String, String> params = new HashMap<String, String>();
	                        params.put("opt", "增加订阅");
	                        YoukuTVBaseApplication.umengStat(mContext,
	                        		"CONCERNS_DETAIL_OPT", params);
                    	} catch (Exception e) {
                    		e.printStackTrace();
                    	}

                        mHolder.btn_subscribe
                                .setBackgroundResource(R.drawable.backgroud_padcast_sub_cancel);
                        isSub = true;

                        concernsDB.insert(details);

                    } else { // 增加失败
                    	
                        mHolder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub);
                        
                        isSub = false;
                    }
                    break;
                }
            }

        }
    }

    /**
     * Serves both view types. The header fills the cover, button and text fields; item rows fill
     * view and the ch array, one ChildViewHolder per column.
     */
    static class ParentViewHolder {

        View view;

        ImageView iv_cover;

        Button btn_subscribe;

        TextView tv_name;
        TextView tv_subscribe_sum;
        TextView tv_play_sum;
        TextView tv_video_sum;
        TextView tv_lasttime;
        TextView tv_desc;

        ChildViewHolder[] ch;

    }

    /**
     * Views of one cell. bg carries the click and focus listeners and the column and row tags they
     * read back.
     */
    static class ChildViewHolder {
        View itemView;
        ImageView image;
        TextView time;
        MarqueeTextView title;
        ImageView bg;
    }

}
