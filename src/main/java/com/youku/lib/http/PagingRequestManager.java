/*
 * Fetches an episode list page by page from a URL template whose "<page>" placeholder is replaced
 * with a page number. The constructor reads the template from the intent's "uri" extra, resets
 * state and at once requests page 1. The navigation methods then write a concrete URL back into
 * "uri" and go through request. request lets one call run at a time, parses episode_total and
 * items from the JSON reply, and reports through ResultsCallBack. The page counter, totals and
 * flags are shared between the navigation methods and the asynchronous callback.
 */
package com.youku.lib.http;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagingRequestManager {
	private static final String TAG="PagingRequestManager";
    /**
     * Template kept unchanged, while the intent's "uri" extra is overwritten with a concrete URL
     * for each request.
     */
    private String url;
    /**
     * One-based page number put into the template.
     */
    private int curPage;
	private HttpIntent httpIntent;
    private IHttpRequest httpRequest;
    private ResultsCallBack resultsCallBack;
    /**
     * Set once a reply carries no items; only init clears it.
     */
    private boolean isReachMaxPage;
    /**
     * True from dispatch until onSuccess or onFailed runs.
     */
    private boolean isRequesting;


    private int total;
    /**
     * Set equal to total on every successful reply, so each valid seq maps to page 1.
     */
    private int pageSize;

    public int getPageSize(){
    	return pageSize;
    }

    private int totalPages;
    
    public PagingRequestManager(HttpIntent httpIntent,ResultsCallBack resultsCallBack){
    	this.httpIntent=httpIntent;
        this.resultsCallBack=resultsCallBack;
        init();
        firstRequest();
    }
    
    /**
     * Must run while "uri" still holds the template, since firstRequest replaces it with a
     * concrete URL.
     */
    public void init(){
    	this.url=httpIntent.getStringExtra("uri");
    	this.curPage=1;
    	this.isReachMaxPage=false;
    	this.isRequesting=false;
    }

    private void firstRequest(){
    	httpIntent.putExtra("uri", url.replace("<page>", curPage+""));
        Logger.d(TAG,"firstRequest url="+httpIntent.getStringExtra("uri"));
        request(httpIntent,curPage);
    }
    
    public void getPreviousPage(){
    	httpIntent.putExtra("uri", getPreviousUrl());
        Logger.d(TAG,"getPreviousPage url="+httpIntent.getStringExtra("uri"));
        request(httpIntent,curPage);
    }

    public void getNextPage(){
        Logger.d(TAG,"getNextPage isReachMaxPage="+isReachMaxPage);
        if(isReachMaxPage){
            resultsCallBack.onReachMaxPage();
        }
        httpIntent.putExtra("uri", getNextUrl());
        Logger.d(TAG,"getNextPage url="+httpIntent.getStringExtra("uri"));
        request(httpIntent,curPage);
    }
    
    public void getPageOf(int seq){
    	if(seq>0 && seq<=total && pageSize!=0){
    		// Ceiling division. With total 40, pageSize 40 and seq 17: 17/40 is 0, the remainder
    		// 17 is not zero, so the result is 0 + 1 = 1.
    		curPage=(seq/pageSize)+(seq%pageSize==0?0:1);
        	httpIntent.putExtra("uri", getAssignedUrl(curPage));
        	Logger.d(TAG,"getPageOf url="+httpIntent.getStringExtra("uri"));
        	request(httpIntent,curPage);
    	}
    }
    
    private String getPreviousUrl(){
        // While a request is in flight the counter stays put, so the URL repeats the current page
        // and request answers with onLoading.
        if(!isRequesting){
            curPage=curPage-1;
        }
        return url.replace("<page>", curPage+"");
    }
    
    private String getNextUrl(){
    	if(!isRequesting){
    		curPage=curPage+1;
    	}
    	return url.replace("<page>", curPage+"");
    }
    
    private String getAssignedUrl(int page){
    	return url.replace("<page>", page+"");
    }
    
    /**
     * page is captured as final, so onAvailable reports the page this call was made for, even if
     * curPage changes before the reply.
     */
    private void request(HttpIntent httpIntent,final int page){
    	Logger.d(TAG,"request isRequesting="+isRequesting+",page="+page);
    	// Only one request runs at a time; an overlapping call reports onLoading and sends
    	// nothing, though getPageOf has already moved the page counter.
    	if(isRequesting){
			resultsCallBack.onLoading();
    	}else{
    		isRequesting=true;
            httpRequest=new HttpRequestManager();
        	httpRequest.request(httpIntent,new IHttpRequest.IHttpRequestCallBack(){
    			@Override
    			public void onSuccess(HttpRequestManager request) {
    				// Cleared before the callbacks below run, so they can start the next request.
    				isRequesting=false;
    				
    				String datastr=request.getDataString();
                    Logger.d(TAG,"onSuccess datastr="+datastr);
    				JSONArray items=null;
    				try {
						JSONObject data=new JSONObject(datastr);
						total=data.optInt("episode_total");
                        // all episodes are delivered as a single page
                        pageSize = total;
						// Because pageSize equals total, this yields 1 whenever total is positive.
						totalPages=(total/pageSize)+(total%pageSize==0?0:1);
						items=data.getJSONArray("items");
                        Logger.d(TAG,"onSuccess pageSize="+pageSize+",total="+total+",totalPages:"+totalPages);
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e){
                        e.printStackTrace();
                    }
    				// items stays null if parsing fails or the "items" key is missing, and both
    				// cases count as the end of paging.
    				if(items!=null && items.length()>0){
                        Logger.d(TAG,"onSuccess size="+items.length());
    					resultsCallBack.onAvailable(datastr,page);
    				}else{
                        resultsCallBack.onReachMaxPage();
                        isReachMaxPage=true;
    				}
    			}
    			@Override
    			public void onFailed(String exception) {
    				isRequesting=false;
    				resultsCallBack.onFailed(exception);
    			}
        	});
    	}
    }

    public void setResultsCallBack(ResultsCallBack resultsCallBack){
        this.resultsCallBack=resultsCallBack;
    }
    
    /**
     * Only the most recent request object is kept, so only that request can be cancelled.
     */
    public void cancel(){
        if (httpRequest!=null) {
            httpRequest.cancel();
        }
    }
    
	public  interface ResultsCallBack{
		public void onLoading();
		public void onAvailable(String datastrs,int page);
		public void onFailed(String exception);
		public void onReachMaxPage();
    }
}
