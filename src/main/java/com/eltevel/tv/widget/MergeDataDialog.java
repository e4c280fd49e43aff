/*
 * Asks whether offline concerns, favorites and play history should be merged, and carries out the
 * choice in the background. With mergeAnonymousUserData true, OK sets the given account on every
 * locally stored record and pushes the records through the three services, while cancel changes
 * nothing. With it false, OK clears the account from that user's stored records and cancel deletes
 * them. Either button dismisses the dialog and calls onBegin at once. An AsyncTask then does the
 * data work and calls onOk or onCancel when it finishes.
 */
package com.eltevel.tv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltevel.tv.c.R;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;

import java.util.ArrayList;
import java.util.List;

/**
 * 是否合并离线数据
 */
public class MergeDataDialog extends Dialog implements android.view.View.OnClickListener {
    
    private static final String TAG = MergeDataDialog.class.getSimpleName();
    private Button mMerge, mCancel;
    private CallBack listener;
    /**
     * True means merge the anonymous local data into the account; false means the logout wording
     * and behaviour apply.
     */
    private boolean mMergeAnonymous;
    private UserConcernService mUserConcernService;
    private UserFavoriteService mUserFavoriteService;
    private PlayHistoryService mPlayHistoryService;
    
    private MyConcernsDatabase myConcernsDatabase;
    private MyFavoritesDatabase myFavorDB;
    private PlayHistoryDatabase mPlayHistoryDatabase;
    
    private String mUsername;
    /**
     * Set on the first button press and never cleared, so each dialog instance acts on one press
     * only; later presses are logged and ignored.
     */
    private boolean mGoingOn = false;
    
    public MergeDataDialog(Context context, boolean mergeAnonymousUserData, int res, String userName) {
        super(context, res);
        mUsername = userName;
        mMergeAnonymous = mergeAnonymousUserData;
        mUserConcernService = new UserConcernService(getContext());
        mUserFavoriteService = new UserFavoriteService(getContext());
        mPlayHistoryService = new PlayHistoryService(getContext());
        
        myConcernsDatabase = new MyConcernsDatabase(getContext());
        myFavorDB = new MyFavoritesDatabase(getContext());
        mPlayHistoryDatabase = new PlayHistoryDatabase(context);
        // Not cancelable, so the back key does not close the dialog and the user must pick a
        // button.
        setCancelable(false);
    }
    
    public MergeDataDialog setCallback(CallBack listener) {
        this.listener = listener;
        return this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merge_data);
        initUI();
    }
    
    private void initUI() {
        mMerge = (Button) findViewById(R.id.ok);
        mCancel = (Button) findViewById(R.id.cancel);
        mMerge.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        TextView label = (TextView) findViewById(R.id.description);
        // Only the logout case replaces the texts; the merge case keeps the ones from the layout.
        if (!mMergeAnonymous) {
            label.setText(R.string.logout_question_savelocal);
            mMerge.setText(R.string.logout_question_save);
            mCancel.setText(R.string.logout_question_notsave);
        }
        
        getWindow().setBackgroundDrawableResource(R.color.translucent_background);
    }
    
    public interface CallBack {
        public void onOk();
        
        public void onCancel();
        
        public void onBegin();
    }
    
    @Override
    public void onClick(View v) {
        if (mGoingOn) {
            Log.w(TAG, "recursive onclick situation, exit.");
            return;
        } else {
            mGoingOn = true;
        }
        switch (v.getId()) {
        case R.id.ok:
            dismiss();
            // onBegin is called without a null check, so setCallback must be called before a
            // button is pressed; the completion calls do check for null.
            listener.onBegin();
            new AsyncTask<Void, Void, Void>() {
                
                @Override
                protected Void doInBackground(Void... params) {
                    mergeData();
                    return null;
                }
                
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onOk();
                    }
                }
                
            }.execute();
            break;
        case R.id.cancel:
            dismiss();
            listener.onBegin();
            new AsyncTask<Void, Void, Void>() {
                
                @Override
                protected Void doInBackground(Void... params) {
                    // In merge mode cancel does no data work and only reports onCancel.
                    if (!mMergeAnonymous) {
                        deleteLoginedUserData();
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }.execute();
            break;
        }
    }
    
    private void deleteLoginedUserData() {
        String userName = mUsername;
        // An empty or null user name deletes nothing.
        if (!TextUtils.isEmpty(userName)) {
            myConcernsDatabase.deleteByAccount(userName);
            myFavorDB.deleteByAccount(userName);
            mPlayHistoryDatabase.deleteByAccount(userName);
        }
    }
    
    private void mergeData() {
        if (mMergeAnonymous) {
            List<Details> concernData = myConcernsDatabase.queryAll();
            for (Details d : concernData) {
                d.accountLocally = mUsername;
            }
            int i;
            //增加数据时要先调换一下顺序
            List<Details> tmpc = new ArrayList<Details>();
            // Builds a reversed copy: with queried records A, B, C, tmpc becomes C, B, A, so the
            // service receives the last queried record first.
            for(i=0;i<concernData.size();i++){
                tmpc.add(concernData.get(concernData.size()-i-1));
            }
            // The service is called only when there is at least one concern to add.
            if(tmpc.size()>0)
                mUserConcernService.addToMyConcerns(tmpc);
            
            List<Favorite> favors = myFavorDB.queryAll();
            // Favorites are taken in the same reversed order but added one by one, each after its
            // account is set.
            for(i=0;i<favors.size();i++){
                Favorite f = favors.get(favors.size()-i-1);
                f.accountLocally = mUsername;
                mUserFavoriteService.addToMyFavorite(f);
            }
            
            List<PlayHistory> histories = mPlayHistoryDatabase.queryAll("");
            for (PlayHistory p : histories) {
                p.accountLocally = mUsername;
            }
            //增加数据要先调换一下顺序
            List<PlayHistory> tmph = new ArrayList<PlayHistory>();
            for(i=0;i<histories.size();i++){
                tmph.add(histories.get(histories.size()-i-1));
            }
            // As with concerns, the reversed history list goes to the service in one call and only
            // when it is not empty.
            if(tmph.size()>0)
                mPlayHistoryService.addToPlayHistory(tmph);
        } else {
            String userName = mUsername;
            // With an empty user name, the logout branch leaves all data as it is.
            if (!TextUtils.isEmpty(userName)) {
                myConcernsDatabase.clearUserSymbolOnVideos(userName);
                
                List<Favorite> favors = myFavorDB.queryAll(userName);
                // Each of the user's favorites is written back with accountLocally blanked, and
                // play history below is handled the same way.
                for (Favorite f : favors) {
                    f.accountLocally = "";
                    myFavorDB.insert(f);
                }
                
                List<PlayHistory> histories = mPlayHistoryDatabase.queryAll(userName);
                for (PlayHistory p : histories) {
                    p.accountLocally = "";
                    mPlayHistoryDatabase.insert(p);
                }
            }
        }
    }
    
}
